package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import app.helper.SystemToggles;

/**
 * Collapses the dock before calling SystemToggles.openBluetoothSettings, then updates the overlay
 * and consumes the long press.
 */
public class BluetoothLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;

    public BluetoothLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        TabStartService.collapseDock(service);
        SystemToggles.openBluetoothSettings(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
