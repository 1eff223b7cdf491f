/*
 * Long press on the handle opens the orientation menu: it records an anchor point under the
 * orientation button, clears the three choice buttons, vibrates and shows the menu.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class HandleLongClickListener implements View.OnLongClickListener {
    public final TabStartService service;

    public HandleLongClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        // Anchors the drag at the orientation button's horizontal centre and bottom edge. For
        // example, left 100 and width 60 give cmdAnchorX 130.
        int[] locs = new int[2];
        service.orientationButton.getLocationOnScreen(locs);
        service.cmdAnchorX = locs[0] + service.orientationButton.getWidth() / 2;
        service.cmdAnchorY = locs[1] + service.orientationButton.getHeight();
        // Tags and backgrounds are cleared on the portrait, auto-rotate and landscape buttons, so
        // the menu opens with none of them marked.
        service.portraitButton.setTag(null);
        service.autoRotateButton.setTag(null);
        service.landscapeButton.setTag(null);
        service.portraitButton.setBackgroundDrawable(null);
        service.autoRotateButton.setBackgroundDrawable(null);
        service.landscapeButton.setBackgroundDrawable(null);
        service.vibrateOnLongTouch();
        service.showOrientationMenu();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
