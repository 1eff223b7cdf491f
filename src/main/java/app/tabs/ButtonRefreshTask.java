/*
 * Rebinds grid 8 of the running service to adapter 8 and forces a relayout and redraw.
 * TabStartService.instance must be set before this runs.
 */
package app.tabs;

import com.dalrodor.onetouchlauncher.TabStartService;

public final class ButtonRefreshTask implements Runnable {

    @Override
    public void run() {
        TabStartService.instance.tabGrids[8].setAdapter(TabStartService.instance.appAdapters[8]);
        TabStartService.instance.tabGrids[8].requestLayout();
        TabStartService.instance.tabGrids[8].invalidate();
    }
}
