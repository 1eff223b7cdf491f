/*
 * Rebinds the app manager's grid to the adapter of the selected tab and redraws it. The scroll
 * position is restored only in list view mode.
 */
package app.tabs;

import com.dalrodor.onetouchlauncher.AppManagerActivity;

public final class AppManagerRefresher implements Runnable {

    @Override
    public void run() {
        AppManagerActivity activity = AppManagerActivity.instance;
        // Read before setAdapter so that the first visible row can be restored after the adapter
        // changes.
        int savedScroll = activity.appGrid.getFirstVisiblePosition();
        activity.appGrid.setAdapter(activity.appAdapters[activity.selectedTab]);
        if (activity.viewMode == AppManagerActivity.EnumViewMode.listview) activity.appGrid.setSelection(savedScroll);
        activity.appGrid.requestLayout();
        activity.appGrid.invalidate();
    }
}
