package com.braterix.www.sharefly.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.umeng.fb.example.proguard.DisplayUtils;
import com.braterix.www.sharefly.application.APP;

public class AnimationUtils
{
	public static void slideIn(View view)
	{
		// Starts 48dp below its resting place and slides to translationY 0 over 500 ms.
		ObjectAnimator  objectAnimator = ObjectAnimator.ofFloat(view, "translationY", DisplayUtils.dpToPx(48.0F, APP.getInstance()), 0);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}

	/**
	 * First visibleView turns 0→90 on the X axis until it is edge-on. Then invisibleView turns
	 * 90→0. invisibleView is GONE while the first half runs and becomes VISIBLE only when the
	 * first half ends.
	 */
	public static void flipViews(final View visibleView, final View invisibleView)
	{
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(visibleView, "rotationX", 0, 90);
		objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator1.setDuration(200);
		objectAnimator1.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				invisibleView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				invisibleView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(invisibleView, "rotationX", 90, 0);
		objectAnimator2.setInterpolator(new LinearInterpolator());
		objectAnimator2.setDuration(200);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(objectAnimator1, objectAnimator2);
		// setDuration on the set applies to every child. Each half therefore runs 400 ms, not the
		// 200 ms set above, and the full flip takes 800 ms.
		set.setDuration(400);
		set.start();
	}
	/**
	 * Runs in the opposite order: invisibleView turns 0→90, then visibleView turns 90→0. Nothing
	 * here changes visibility, so callers must handle it.
	 */
	public static void flipViewsReverse(final View visibleView, final View invisibleView){
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(visibleView, "rotationX", 90, 0);
        objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator1.setDuration(200);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(invisibleView, "rotationX", 0, 90);
        objectAnimator2.setInterpolator(new LinearInterpolator());
        objectAnimator2.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(objectAnimator2, objectAnimator1);
        set.setDuration(400);
        set.start();

    }
}
