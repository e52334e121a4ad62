/*
 * Entrance effect that tips the view from 90 degrees about the X axis to flat while sliding it up
 * 300 pixels; alpha fades in over 1.5 times the duration.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationX",   90,   0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationY", 300,   0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha",  0 ,   1).setDuration(mDuration*3/2)
		);
	}

}
