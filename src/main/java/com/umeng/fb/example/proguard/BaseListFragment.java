/*
 * Base for the media list fragments. It builds the view through subclass hooks in a fixed order,
 * counts view creations, toggles a loading overlay, mirrors the user-visible hint and passes
 * selections to one optional OnItemSelectListener. Subclasses supply the content view, set up
 * their widgets in onViewCreated and report selections through notifyItemSelected and
 * notifyItemsChanged.
 */
package com.umeng.fb.example.proguard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

public abstract class BaseListFragment  extends Fragment{
    private View rootView ;
    /**
     * Optional: both notify methods do nothing while it is null.
     */
    public OnItemSelectListener listener;
    RelativeLayout loadingLayout;
    /**
     * How many times onCreateView has run on this instance. It is passed to onLoadStateChanged
     * after each run.
     */
    private int loadCount =0;
    protected boolean userVisible ;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState);

    protected abstract void onLoadStateChanged(int loadCount);

    public abstract void onViewCreated(View view);


    public void setListener(OnItemSelectListener l) {
        this.listener = l;
    }

    void notifyItemSelected(MediaItem item) {
        if (this.listener != null) {
            this.listener.onItemSelected(item);
        }
    }

    void notifyItemsChanged(List<MediaItem> data) {
        if (this.listener != null) {
            this.listener.onItemsChanged(data);
        }
    }
    /**
     * The sticky grid draws its headers outside the view tree, so a tap on a header reaches the
     * grid, which hands it here to the header's select-all view.
     */
    static void forwardHeaderClicks(GridView gridView) {
        ((StickyGridHeadersGridView) gridView).setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View header, long id) {
                // Fires the select-all view's own click listener, so a header tap acts like a tap
                // on that view. The header must contain app_select, and the grid must be a
                // StickyGridHeadersGridView for the cast to succeed.
                header.findViewById(R.id.app_select).performClick();
            }
        });
    }

    protected void incrementLoadCount() {
        this.loadCount += 1;
        this.onLoadStateChanged(this.loadCount);
    }

    protected void onHiddenChanged() {
    }


    /**
     * Needs rootView already set and a loading_rel view inside it. The lookup is cached until the
     * view is created again.
     */
    public void showLoading(){
        if(loadingLayout == null){
            loadingLayout=(RelativeLayout)rootView.findViewById(R.id.loading_rel);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        if(loadingLayout == null){
            loadingLayout=(RelativeLayout)rootView.findViewById(R.id.loading_rel);
        }
        loadingLayout.setVisibility(View.INVISIBLE);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * rootView is set before onViewCreated so the subclass can call showLoading there. The cached
     * loading view is dropped first so it is looked up in the new tree. The load count rises only
     * after setup finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        loadingLayout = null;
        onViewCreated(rootView);
        incrementLoadCount();
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // userVisible follows the hint once super has stored it. Only becoming hidden calls
        // onHiddenChanged, which does nothing unless a subclass overrides it.
        if(getUserVisibleHint()){
            userVisible=true;
        }else{
            userVisible=false;
            onHiddenChanged();
        }
    }


    public interface OnItemSelectListener {
        void onItemSelected(MediaItem item);

        void onItemsChanged(List<MediaItem> data);
    }
}
