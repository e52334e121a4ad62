/*
 * Each call to getAnimator builds a new effect: Fall gives a FallEffect, and every other constant
 * gives a SlideTop.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

/**
 * The dialog effects the code names, each giving a fresh effect to play.
 */
public enum Effectstype {
	Fall, Slidetop;

	public BaseEffects getAnimator() {
		return this == Fall ? new FallEffect() : new SlideTop();
	}
}
