/*
 * Handles a click by passing CommandType.screenOff to the service's performAction, then calling
 * updateOverlayPosition on the same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class ScreenOffClickListener implements View.OnClickListener
{
    public final TabStartService service;

    public ScreenOffClickListener(TabStartService service)
    {
        this.service = service;
    }
    public void onClick(View v)
    {
        service.performAction(service, TabStartService.CommandType.screenOff);
        service.updateOverlayPosition();
    }
}
