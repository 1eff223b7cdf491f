/*
 * On any broadcast it receives, reloads the LinkStore cache on a background thread. When overlays
 * are allowed, it also starts TabStartProxyService, as a foreground service from API 26 on.
 */
package com.dalrodor.onetouchlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.tabs.LinkStore;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The thread is started but not waited for, so the service may start before the cache
        // reload has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkStore.refreshCache(context.getApplicationContext(), true);
            }
        }).start();
        if (TabStartService.canDrawOverlays(context)) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(new Intent(context, TabStartProxyService.class));
            } else {
                context.startService(new Intent(context, TabStartProxyService.class));
            }
        }
    }
}
