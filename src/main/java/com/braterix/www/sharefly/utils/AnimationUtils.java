/*
 * Static helpers that run property animations on views: a short upward slide into place and
 * two-step flips around the X axis. Each flip chains two ObjectAnimators in an AnimatorSet, so the
 * second view starts turning only after the first has reached 90 degrees, where it is edge-on and
 * unseen. Each call starts its animation at once and returns, and nothing is kept between calls.
 */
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
		// Starts 48 dp below its layout position, converted to pixels with the application
		// context, and ends at its resting offset of 0.
		ObjectAnimator  objectAnimator = ObjectAnimator.ofFloat(view, "translationY", DisplayUtils.dpToPx(48.0F, APP.getInstance()), 0);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}

	public static void flipViews(final View visibleView, final View invisibleView)
	{
		// First half: the shown view turns from flat to edge-on, so the swap can happen while it
		// is invisible.
		ObjectAnimator turnAway = ObjectAnimator.ofFloat(visibleView, "rotationX", 0, 90);
		turnAway.setInterpolator(new AccelerateDecelerateInterpolator());
		turnAway.setDuration(200);
		// Hides the incoming view while the first half runs and reveals it, still at 90 degrees,
		// once the outgoing view is edge-on. Cancel and repeat do nothing, so a cancelled flip
		// leaves the incoming view GONE.
		turnAway.addListener(new Animator.AnimatorListener()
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
		ObjectAnimator turnIn = ObjectAnimator.ofFloat(invisibleView, "rotationX", 90, 0);
		turnIn.setInterpolator(new LinearInterpolator());
		turnIn.setDuration(200);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(turnAway, turnIn);
		// The set's duration replaces each child's 200 ms, so each half runs 400 ms and the whole
		// flip takes 800 ms.
		set.setDuration(400);
		set.start();
	}
	public static void flipViewsReverse(final View visibleView, final View invisibleView){
        ObjectAnimator turnIn = ObjectAnimator.ofFloat(visibleView, "rotationX", 90, 0);
        turnIn.setInterpolator(new AccelerateDecelerateInterpolator());
        turnIn.setDuration(200);

        ObjectAnimator turnAway = ObjectAnimator.ofFloat(invisibleView, "rotationX", 0, 90);
        turnAway.setInterpolator(new LinearInterpolator());
        turnAway.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        // Plays invisibleView turning away first, then visibleView turning in from edge-on. No
        // visibility is changed here, so both views must already be shown for the flip to be seen.
        set.playSequentially(turnAway, turnIn);
        set.setDuration(400);
        set.start();

    }
}
