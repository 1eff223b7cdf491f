/*
 * Touch handler that sends each event on to whichever control is mid-gesture. It always returns
 * true, so the view it is attached to consumes every event, even when none is forwarded.
 */
package app.tabs;

import android.view.MotionEvent;
import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class TouchForwardListener implements View.OnTouchListener {

    public final TabStartService service;

    public TouchForwardListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The checks run in order: ring volume, then media volume, then brightness. When both
        // volume flags are set, only the ring button gets the event.
        if (service.ringVolumeChanged) {
            service.ringVolumeButton.dispatchTouchEvent(event);
            return true;
        }
        if (service.mediaVolumeChanged) {
            service.mediaVolumeButton.dispatchTouchEvent(event);
            return true;
        }
        if (service.brightnessDragging) {
            service.brightnessButton.dispatchTouchEvent(event);
        }
        return true;
    }
}
