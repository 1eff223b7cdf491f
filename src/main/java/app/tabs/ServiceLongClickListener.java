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
        service.settingButton.getLocationOnScreen(location);

        // cmdAnchorX is the button's horizontal centre and cmdAnchorY is its bottom edge, in screen
        // pixels. For example, left 100 and width 60 give cmdAnchorX 130.
        service.cmdAnchorX = location[0] + (service.settingButton.getWidth() / 2);
        service.cmdAnchorY = location[1] + (service.settingButton.getHeight());
        // Clears the tag and background of the first settingContextCommands.size() buttons, then vibrates
        // and refreshes. Returning true consumes the long press.
        for (int btcount = 0; btcount < service.settingContextCommands.size(); btcount++) {
            service.settingCommandButtons[btcount].setTag(null);
            service.settingCommandButtons[btcount].setBackgroundDrawable(null);
        }
        service.vibrateOnLongTouch();
        TabStartService.showSettingMenuFor(service);
        return true;
    }
}
