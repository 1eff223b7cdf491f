/*
 * Runnable that, when run, calls setScreenOrientation with 0 on the held service.
 */
package app.tabs;

import com.dalrodor.onetouchlauncher.TabStartService;

public class HideRunnable implements Runnable {

    public final TabStartService service;

    public HideRunnable(TabStartService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.setScreenOrientation(0);
    }
}
