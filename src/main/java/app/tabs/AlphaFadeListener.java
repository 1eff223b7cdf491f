package app.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import com.dalrodor.onetouchlauncher.TabStartService;

public class AlphaFadeListener extends AnimatorListenerAdapter {

    public final TabStartService service;
    public final long duration;
    public final long delay;

    public AlphaFadeListener(TabStartService service, long duration, long delay)
    {
        this.service = service;
        this.duration = duration;
        this.delay = delay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // After the animation ends, waits delay ms and then fades startIconButton back to full opacity.
        // A duration of 0 means service.animDuration is used. The listener is cleared so the
        // fade-in does not trigger this again.
        TabStartService.postDelayed(service, new Runnable() {
            public void run() {
                ViewPropertyAnimator animator = service.startIconButton.animate().alpha(1);
                animator.setDuration(duration == 0?service.animDuration:duration).setListener(null);
            }
        }, delay);
    }
}
