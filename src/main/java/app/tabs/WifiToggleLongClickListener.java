package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

import a.b.k.v;

/**
 * Collapses the dock before calling v.f, then updates the overlay and consumes the long press.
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
        a.b.k.v.f(service, true);
        service.updateOverlayPosition();
        return true;
    }
}
