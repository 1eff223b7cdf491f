/*
 * Arms a drag-to-adjust on long press by calling beginVolumeChange and setting mediaVolumeChanged,
 * which MediaVolumeTouchListener reads to skip the tap on release.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class MediaVolumeLongClickListener implements View.OnLongClickListener
{
    public final TabStartService service;
    public MediaVolumeLongClickListener(TabStartService service)
    {
        this.service = service;
    }
    public boolean onLongClick(View v)
    {
        // Acts only while touchEnded is false, that is between down and up.
        if (!service.touchEnded)
        {
            service.vibrateOnLongTouch();
            LinkStore.beginVolumeChange(service);
            service.lastAdjustY = -1;
            service.mediaVolumeChanged = true;
        }
        return false;
    }
}
