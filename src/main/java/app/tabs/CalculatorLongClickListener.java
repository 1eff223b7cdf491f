/*
 * Long-press handler that opens the app chooser for the preferred calculator app and updates the
 * overlay position. It returns true, so the press is consumed and no click follows.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class CalculatorLongClickListener implements View.OnLongClickListener {
    public final TabStartService service;

    public CalculatorLongClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View v) {
        TabStartService.showAppChooserFor(service, TabStartService.PreferredAppType.calculator);
        service.updateOverlayPosition();
        return true;
    }
}
