/*
 * Turns touches on mediaVolumeButton into either a tap, which runs CommandType.mediaVolume on
 * release, or a vertical drag that calls LinkStore.adjustVolume with false. All state lives in
 * service fields shared with MediaVolumeLongClickListener and the ring volume listeners: down
 * clears the flags, a drag or long press sets mediaVolumeChanged, and up runs the tap only if that
 * flag stayed false.
 */
package app.tabs;

import android.view.MotionEvent;
import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class MediaVolumeTouchListener implements View.OnTouchListener
{
    public final TabStartService service;
    public MediaVolumeTouchListener(TabStartService service)
    {
        this.service = service;
    }

    /**
     * Mirrors the ring listener, but uses mediaVolumeButton and mediaVolumeChanged and passes false to
     * adjustVolume. Actions 0, 1 and 2 are down, up and move.
     */
    public boolean onTouch(View v, MotionEvent m)
    {
        service.buttonRawX = (int) m.getRawX();
        service.buttonRawY = (int) m.getRawY();
        if (m.getAction() == 0)
        {
            service.brightnessDragging = false;
            service.ringVolumeChanged = false;
            service.mediaVolumeChanged = false;
            service.lastAdjustY = -1;
            service.scrolling = false;
            service.touchEnded = false;
            // Returning false lets the view's own touch handling run, which is what can later fire
            // the long-click listener.
            return false;
        }
        else if (m.getAction() == 1)
        {
            int[] location = new int[2];
            service.mediaVolumeButton.getLocationOnScreen(location);
            // A tap counts only when the finger is released inside mediaVolumeButton's screen bounds.
            service.releasedOnButton = service.isInRange(service.buttonRawX, location[0],
                    (location[0] + service.mediaVolumeButton.getWidth()))
                    && service.isInRange(service.buttonRawY, location[1],
                    (location[1] + service.mediaVolumeButton.getHeight()));
            // After any drag step or long press mediaVolumeChanged is true, so releasing on the
            // button then does not also run the tap action.
            if ((service.releasedOnButton) && (!service.mediaVolumeChanged))
            {
                service.performAction(service, TabStartService.CommandType.mediaVolume);
                service.updateOverlayPosition();
            }
            service.brightnessDragging = false;
            service.ringVolumeChanged = false;
            service.mediaVolumeChanged = false;
            service.touchEnded = true;
            return true;
        }
        else if (m.getAction() == 2)
        {
            // -1 means no anchor yet: the first move, or the first after a long press, only
            // records the position.
            if (service.lastAdjustY == -1.0F)
            {
                service.lastAdjustY = service.buttonRawY;
            }
            else
            {
                // one volume step per volumeStep of vertical movement
                float steps = Math.round((service.lastAdjustY - service.buttonRawY) / service.volumeStep);
                // With anchor 500, finger at 470 and a volumeStep of 10, steps is 3; moving down
                // makes it negative. Once scrolling, every move applies steps and re-anchors.
                if (service.scrolling)
                {
                    LinkStore.adjustVolume(service, false, (int)steps);
                    service.lastAdjustY = service.buttonRawY;
                    service.mediaVolumeChanged = true;
                    return true;
                }
                // Before scrolling starts, travel must exceed 7 pixels; smaller moves fall through
                // and return true without changing volume.
                if (Math.abs(service.lastAdjustY - service.buttonRawY) > 7.0F)
                {
                    service.scrolling = true;
                    LinkStore.beginVolumeChange(service);
                    LinkStore.adjustVolume(service, false, (int)steps);
                    service.lastAdjustY = service.buttonRawY;
                    service.mediaVolumeChanged = true;
                    return true;
                }
            }
        }
        else
        {
            // Cancel and other actions return false and leave the flags as they are.
            return false;
        }
        return true;
    }
}
