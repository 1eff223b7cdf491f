/*
 * Click handler that runs the service's setting command and then moves the overlay to its updated
 * position.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class HomeButtonClickListener implements View.OnClickListener {
    public final TabStartService service;

    public HomeButtonClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.performAction(service, TabStartService.CommandType.setting);
        service.updateOverlayPosition();
    }
}
