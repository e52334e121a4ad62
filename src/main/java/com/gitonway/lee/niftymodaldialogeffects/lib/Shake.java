/*
 * Shakes the view sideways; ofFloat spaces all listed values evenly in time, so the view
 * alternates between about 0 and ±25 pixels before ending at 0.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationX", 0, 0.10f, -25, 0.26f, 25,
						0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0).setDuration(mDuration)

		);
	}

}
