/*
 * Keeps the launcher's app data in step with package changes. Each broadcast first rebuilds
 * LinkStore's cache, and only then do the dock and, when it is open, the app manager redraw from
 * it, so neither redraws from the old list.
 */
package com.dalrodor.onetouchlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tabs.AppManagerRefresher;
import app.tabs.LinkStore;

/**
 * Registered by AppManagerActivity and by TabStartService for package added, changed and removed
 * broadcasts. It rebuilds the app cache, then refreshes the dock's app lists and the app manager's
 * grid.
 */
public class AppInstallationReceiver extends BroadcastReceiver {
    /**
     * Shared by both registrations, so only one receiver is registered at a time.
     */
    public static boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        LinkStore.refreshCache(context.getApplicationContext(), true);
        TabStartService.postRefreshAppGrid();
        // instance is non-null only while the app manager is resumed.
        AppManagerActivity activity = AppManagerActivity.instance;
        if (activity != null) {
            // The refresh is posted to the activity's handler, so it runs on that handler's thread
            // after onReceive has returned.
            activity.handler.post(new AppManagerRefresher());
        }
    }
}
