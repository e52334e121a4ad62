/*
 * Entrance effect that shrinks the view from double size through 1.5 to normal, straightens it
 * from 25 degrees and slides it 80 pixels left into place; with mDuration 600 the fade takes 900
 * ms.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view,"scaleX",2,1.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view,"scaleY",2,1.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "rotation", 25,  0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", 80, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2)
		);
	}

}
