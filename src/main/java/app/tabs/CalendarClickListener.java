/*
 * Handles a click by passing CommandType.calendar to the service's performAction, then calling
 * updateOverlayPosition on the same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class CalendarClickListener implements View.OnClickListener
{
    public final TabStartService service;

    public CalendarClickListener(TabStartService service)
    {
        this.service = service;
    }

    public void onClick(View v)
    {
        service.performAction(service, TabStartService.CommandType.calendar);
        service.updateOverlayPosition();
    }
}
