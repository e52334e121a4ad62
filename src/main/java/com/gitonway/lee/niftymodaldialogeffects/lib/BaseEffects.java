/*
 * Base for the dialog effects. A subclass adds its animators to the shared set in setupAnimation,
 * and start builds the set and then plays it on the given view.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An effect fills its AnimatorSet in setupAnimation and plays it on the dialog's view.
 */
public abstract class BaseEffects {

	/**
	 * Milliseconds. Subclasses read it when they build their animators, so setDuration must be
	 * called before start to take effect.
	 */
	protected long mDuration = 700;

	private final AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		mDuration = duration;
		return this;
	}
}
