/*
 * Stand-in for Effectstype of the NiftyDialogEffects library (com.gitonway.lee.niftymodaldialogeffects.lib):
 * the dialog effects the code names, each giving a fresh effect to play.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

public enum Effectstype {
    Fall, Slidetop;

    public BaseEffects getAnimator() {
        return this == Fall ? new FallEffect() : new SlideTop();
    }
}
