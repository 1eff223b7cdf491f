/*
 * On a long press, calls TabStartService.showAppChooserFor with PreferredAppType.camera, then
 * updateOverlayPosition, and returns true so the press counts as consumed.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class CameraLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;

    public CameraLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        TabStartService.showAppChooserFor(service, TabStartService.PreferredAppType.camera);
        service.updateOverlayPosition();
        return true;
    }
}
