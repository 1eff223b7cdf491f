/*
 * When the fade animation it listens to ends, sets the static TabStartService.handleFaded flag,
 * which lets the next accessibility event fade the overlay back in.
 */
package com.dalrodor.onetouchlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FadeEndListener extends AnimatorListenerAdapter {
    public FadeEndListener(FadeAnimRunnable source) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TabStartService.handleFaded = true;
    }
}
