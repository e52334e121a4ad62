/*
 * Builds the fall animation. Both scales shrink from 2 to 1 in mDuration while alpha rises over
 * one and a half times that, so the default 700 ms gives a 1050 ms fade.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The dialog drops in from twice its size while fading in.
 */
public class FallEffect extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}
}
