/*
 * Entrance effect that turns the view from 90 degrees about the Y axis to flat while sliding it in
 * from 300 pixels left, fading in over 1.5 times the duration.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY",  90,     0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300,     0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0,     1).setDuration(3*mDuration/2)

		);
	}

}
