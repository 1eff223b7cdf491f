/*
 * Long-press handler that, while the touch is still down, vibrates and marks a brightness drag,
 * with lastAdjustY reset to -1 so the next move records a fresh start Y.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class DragStartListener implements View.OnLongClickListener {
    public final TabStartService service;

    public DragStartListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!service.touchEnded) {
            service.vibrateOnLongTouch();
            service.lastAdjustY = -1.0F;
            service.brightnessDragging = true;
        }

        // Returning false leaves the long press unconsumed.
        return false;
    }
}
