package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import a.b.k.v;

/**
 * Collapses the dock before calling v.a, then updates the overlay and consumes the long press.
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
        a.b.k.v.a(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
