package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import app.helper.SystemToggles;

public class ResetLongClickListener implements View.OnLongClickListener {

    public final TabStartService service;

    public ResetLongClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        // Collapses the dock before SystemToggles.openWifiSettings and the overlay update.
        // Returning true consumes the long press, so no click follows it.
        TabStartService.collapseDock(service);
        SystemToggles.openWifiSettings(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
