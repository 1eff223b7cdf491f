/*
 * Holds the timings for a fade and, when run, schedules a FadeRunnable after postDelay through
 * TabStartService.postDelayed. FadeRunnable then reads duration, fadeDelay and fadeDuration back
 * from this object, so all four values must be set at construction.
 */
package com.dalrodor.onetouchlauncher;

public class ScheduledAction implements Runnable {

    public final long postDelay;
    public final long duration;
    public final long fadeDelay;
    public final long fadeDuration;

    public final TabStartService service;

    public ScheduledAction(TabStartService service, long duration, long fadeDelay, long fadeDuration, long postDelay) {
        this.service = service;
        this.duration = duration;
        this.fadeDelay = fadeDelay;
        this.fadeDuration = fadeDuration;
        this.postDelay = postDelay;
    }

    @Override
    public void run() {
        FadeRunnable runnable = new FadeRunnable(this);

        TabStartService.postDelayed(service, runnable, postDelay);
    }
}
