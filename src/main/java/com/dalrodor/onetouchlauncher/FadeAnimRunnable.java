package com.dalrodor.onetouchlauncher;

public class FadeAnimRunnable implements Runnable {
    public final PostFade postFade;

    public FadeAnimRunnable(PostFade postFade) {
        this.postFade = postFade;
    }

    @Override
    public void run() {
        TabStartService service = postFade.service;

        long duration = postFade.duration;

        // A duration of 0 falls back to animDuration. When the fade ends, FadeEndListener sets
        // handleFaded.
        service.startIconButton.animate().alpha(0)
                .setDuration(duration == 0L ? service.animDuration : duration)
                .setListener(new FadeEndListener(this));
    }
}
