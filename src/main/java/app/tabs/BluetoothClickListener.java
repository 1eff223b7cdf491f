/*
 * Handles a click by passing CommandType.bluetooth to the held service's performAction, then
 * calling updateOverlayPosition on that same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class BluetoothClickListener implements View.OnClickListener
{
    public final TabStartService service;

    public BluetoothClickListener(TabStartService service)
    {
        this.service = service;
    }
    public void onClick(View v)
    {
        service.performAction(service, TabStartService.CommandType.bluetooth);
        service.updateOverlayPosition();
    }
}
