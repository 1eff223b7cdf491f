/*
 * Handles a click by passing CommandType.camera to the service's performAction, then calling
 * updateOverlayPosition on the same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class CameraClickListener implements View.OnClickListener
{
    public final TabStartService service;

    public CameraClickListener(TabStartService service)
    {
        this.service = service;
    }
    public void onClick(View v)
    {
        service.performAction(service, TabStartService.CommandType.camera);
        service.updateOverlayPosition();
    }
}
