/*
 * Defers a fade-out of the start button: when run, it posts a FadeAnimRunnable built from this
 * object onto the service's handler, and that runnable reads service and duration back from here.
 */
package com.dalrodor.onetouchlauncher;

public class PostFade implements Runnable {
    public final TabStartService service;
    public final long duration;

    public PostFade(TabStartService service, long duration) {
        this.service = service;
        this.duration = duration;
    }

    @Override
    public void run() {
        FadeAnimRunnable action = new FadeAnimRunnable(this);

        service.handler.post(action);
    }
}
