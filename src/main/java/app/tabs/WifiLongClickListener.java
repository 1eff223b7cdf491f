package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import app.helper.SystemToggles;

/**
 * Collapses the dock before calling SystemToggles.openTetherSettings, then updates the overlay and
 * consumes the press.
 */
public class WifiLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;

    public WifiLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        TabStartService.collapseDock(service);
        SystemToggles.openTetherSettings(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
