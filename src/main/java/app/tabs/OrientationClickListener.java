/*
 * Handles a click by passing CommandType.orientation to the service's performAction, then calling
 * updateOverlayPosition on the same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class OrientationClickListener implements View.OnClickListener
{
    public final TabStartService service;

    public OrientationClickListener(TabStartService service)
    {
        this.service = service;
    }
    public void onClick(View v)
    {
        service.performAction(service, TabStartService.CommandType.orientation);
        service.updateOverlayPosition();
    }
}
