/*
 * Click handler that runs the service's calculator command and then moves the overlay to its
 * updated position.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class CalculatorClickListener implements View.OnClickListener {
    public final TabStartService service;

    public CalculatorClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.performAction(service, TabStartService.CommandType.calculator);
        service.updateOverlayPosition();
    }
}
