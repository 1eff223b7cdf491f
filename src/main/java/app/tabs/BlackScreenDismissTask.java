/*
 * Closes the service's panel, then finishes the black screen activity if one is registered. The
 * static reference is cleared afterwards so the same activity is not finished twice.
 */
package app.tabs;

import android.app.Activity;

import com.dalrodor.onetouchlauncher.BlackScreenActivity;
import com.dalrodor.onetouchlauncher.TabStartService;

public class BlackScreenDismissTask implements Runnable {
    public final TabStartService service;
    public BlackScreenDismissTask(TabStartService service) {
        this.service = service;
    }
    @Override
    public void run() {
        TabStartService.closePanel(service);
        Activity blackScreen = BlackScreenActivity.instance;
        if (blackScreen != null) {
            blackScreen.finish();
            BlackScreenActivity.instance = null;
        }
    }
}
