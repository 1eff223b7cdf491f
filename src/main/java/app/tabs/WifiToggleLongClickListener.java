package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import app.helper.SystemToggles;

/**
 * Collapses the dock before calling SystemToggles.openMobileNetworkSettings, then updates the
 * overlay and consumes the long press.
 */
public class WifiToggleLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;

    public WifiToggleLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        TabStartService.collapseDock(service);
        SystemToggles.openMobileNetworkSettings(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
