package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class ServiceLongClickListener implements View.OnLongClickListener {

    public final TabStartService service;

    public ServiceLongClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {

        // Remember the bottom centre of the button as the anchor point
        int[] location = new int[2];
        service.button11.getLocationOnScreen(location);

        // anchorX is the button's horizontal centre and touchSlot is its bottom edge, in screen
        // pixels. For example, left 100 and width 60 give anchorX 130.
        service.anchorX = (int) (location[0]) + (service.button11.getWidth() / 2);
        service.touchSlot = (int) (location[1]) + (service.button11.getHeight());
        // Clears the tag and background of the first shortcutItems.size() buttons, then vibrates
        // and refreshes. Returning true consumes the long press.
        for (int btcount = 0; btcount < service.shortcutItems.size(); btcount++) {
            service.buttonArray[btcount].setTag(null);
            service.buttonArray[btcount].setBackgroundDrawable(null);
        }
        service.vibrateIfEnabled();
        TabStartService.refreshView(service);
        return true;
    }
}
