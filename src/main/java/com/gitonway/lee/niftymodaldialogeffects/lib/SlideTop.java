/*
 * Builds the slide animation. The view moves from 300 pixels above its place to its place in
 * mDuration, while alpha takes 1.5 times as long, for example 1050 ms by default.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The dialog slides down from above while fading in.
 */
public class SlideTop extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", -300, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}
}
