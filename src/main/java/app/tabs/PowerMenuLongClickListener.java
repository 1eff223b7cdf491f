/*
 * On a long press, calls collapseDock first, then passes CommandType.powermenu to performAction
 * and updates the overlay position; returning true marks the press as consumed.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class PowerMenuLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;

    public PowerMenuLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        TabStartService.collapseDock(service);
        service.performAction(service, TabStartService.CommandType.powermenu);
        service.updateOverlayPosition();
        return true;
    }
}
