package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import app.helper.SystemToggles;

/**
 * Calls SystemToggles.openLocationSettings without collapsing the dock first, then updates the
 * overlay position.
 */
public class DataToggleLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;

    public DataToggleLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        SystemToggles.openLocationSettings(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
