package com.dalrodor.onetouchlauncher;

import app.tabs.AlphaFadeListener;

public class FadeRunnable implements Runnable {
    public final ScheduledAction scheduled;

    public FadeRunnable(ScheduledAction action) {
        scheduled = action;
    }

    @Override
    public void run() {
        TabStartService service = scheduled.service;

        long duration = scheduled.duration;
        long fadeDelay = scheduled.fadeDelay;
        long fadeDuration = scheduled.fadeDuration;

        // Fades startIconButton to transparent, where a duration of 0 means service.animDuration.
        // fadeDuration and fadeDelay go to the listener for the next step.
        service.startIconButton.animate().alpha(0)
                .setDuration(duration == 0 ? service.animDuration : duration)
                .setListener(new AlphaFadeListener(service, fadeDuration, fadeDelay));
    }
}
