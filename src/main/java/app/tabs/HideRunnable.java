package app.tabs;

import android.content.res.Configuration;

import com.dalrodor.onetouchlauncher.TabStartService;

public class HideRunnable implements Runnable {

    public final TabStartService service;

    public HideRunnable(TabStartService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Runs only setScreenOrientation(ORIENTATION_UNDEFINED), so the call can be queued as a
        // task.
        service.setScreenOrientation(Configuration.ORIENTATION_UNDEFINED);
    }
}
