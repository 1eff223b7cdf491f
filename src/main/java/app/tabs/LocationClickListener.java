/*
 * Handles a click by passing CommandType.location to the service's performAction, then calling
 * updateOverlayPosition on the same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class LocationClickListener implements View.OnClickListener
{
    public final TabStartService service;

    public LocationClickListener(TabStartService service)
    {
        this.service = service;
    }
    public void onClick(View v)
    {
        service.performAction(service, TabStartService.CommandType.location);
        service.updateOverlayPosition();
    }
}
