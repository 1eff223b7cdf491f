package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import a.b.k.v;

/**
 * Collapses the dock before calling v.c, then updates the overlay and consumes the press.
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
        a.b.k.v.c(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
