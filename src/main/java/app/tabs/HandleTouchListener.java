/*
 * Touch handler for the brightness button that tells a tap from a vertical drag. Each event stores
 * its raw screen position on the service. DOWN clears the drag flags, MOVE turns vertical movement
 * past 7 pixels into brightness steps, and UP runs the brightness command only when the finger
 * lifts over the button with no drag or long press. The flags it sets are also read and set by
 * DragStartListener and TouchForwardListener.
 */
package app.tabs;

import android.view.MotionEvent;
import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class HandleTouchListener implements View.OnTouchListener {
    public final TabStartService service;

    public HandleTouchListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are screen-absolute, so they compare directly with getLocationOnScreen
        // below.
        service.buttonRawX = (int) event.getRawX();
        service.buttonRawY = (int) event.getRawY();
        int[] locs;
        // DOWN resets all drag state, and lastAdjustY -1 means no previous Y yet. Returning false
        // lets the view's own click and long-press handling see the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            service.brightnessDragging = false;
            service.ringVolumeChanged = false;
            service.mediaVolumeChanged = false;
            service.lastAdjustY = -1.0F;
            service.scrolling = false;
            service.touchEnded = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            locs = new int[2];
            service.brightnessButton.getLocationOnScreen(locs);
            // The release point counts as on the button when isInRange accepts it on both axes of
            // the button's on-screen box.
            service.releasedOnButton = service.isInRange(service.buttonRawX, locs[0], locs[0] + service.brightnessButton.getWidth()) && service.isInRange(service.buttonRawY, locs[1], locs[1] + service.brightnessButton.getHeight());
            if (service.releasedOnButton && !service.brightnessDragging) {
                service.performAction(service, TabStartService.CommandType.brightness);
                service.updateOverlayPosition();
            }
            service.brightnessDragging = false;
            service.ringVolumeChanged = false;
            service.mediaVolumeChanged = false;
            service.touchEnded = true;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first MOVE after DOWN or a long press only records the start Y and changes
            // nothing.
            if (service.lastAdjustY == -1.0F) {
                service.lastAdjustY = (float) service.buttonRawY;
            } else {
                // Steps are the Y distance moved divided by brightnessStep, positive when moving up.
                // For example, 500 to 460 with brightnessStep 10 gives +4.
                float delta = Math.round((service.lastAdjustY - service.buttonRawY) / service.brightnessStep);
                if (service.scrolling) {
                    service.adjustBrightness((int) delta);
                } else {
                    // Before scrolling starts, moves of 7 pixels or less return early and keep
                    // lastAdjustY, so small moves add up: 500 to 494 is ignored, then 492 starts
                    // scrolling with a distance of 8.
                    if (!(Math.abs((float) service.lastAdjustY - (float) service.buttonRawY) > 7.0F)) {
                        return true;
                    } else {
                        service.scrolling = true;
                        service.adjustBrightness((int) delta);
                    }
                }
                // Each step resets the base Y, so moves shorter than half of brightnessStep round
                // to 0 and are lost. Setting brightnessDragging also keeps UP from treating the
                // gesture as a tap.
                service.lastAdjustY = (float) service.buttonRawY;
                service.brightnessDragging = true;
            }
            return true;
        } else {
            // Other actions, such as CANCEL, leave every flag as it was.
            return false;
        }
    }
}
