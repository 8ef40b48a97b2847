/*
 * Shows a dialog whose content is a frame animation on the iv_anim image, started as soon as the
 * view is created. A static instance field tracks the dialog on screen, so other code can close it
 * through dismissCurrent without holding a reference to it.
 */
package com.braterix.www.sharefly.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.shandao.www.sharefly.activity.R;
import com.braterix.www.sharefly.base.BaseDialogFragment;

/**
 * 加载动画的dialogfragment
 */
public class AnimLoadingDialogFragment extends BaseDialogFragment{
    private AnimationDrawable  animation = null;
    @Bind(R.id.iv_anim)
    ImageView ivAnim;
    public static AnimLoadingDialogFragment instance = null;

    public static AnimLoadingDialogFragment newInstance(int style){
        AnimLoadingDialogFragment dialogFragment = new AnimLoadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("style",style);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
    public static void dismissCurrent() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_join,container);
        ButterKnife.bind(this,view);
        instance=this;
        // The cast requires the layout to give the image an AnimationDrawable background; any
        // other drawable throws ClassCastException here.
        animation= (AnimationDrawable) ivAnim.getBackground();
        animation.start();
    return view;}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Clears the static handle only if it still points at this dialog, so a newer dialog that
        // replaced it can still be closed by dismissCurrent.
        if (instance == this) {
            instance = null;
        }
    }
}
