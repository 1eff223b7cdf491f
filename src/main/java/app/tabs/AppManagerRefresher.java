package app.tabs;

import com.dalrodor.onetouchlauncher.AppManagerActivity;

public final class AppManagerRefresher implements Runnable {

    @Override
    public void run() {
        AppManagerActivity service = AppManagerActivity.instance;
        // The first visible position is read before setAdapter resets the grid. It is restored
        // only in list view mode.
        int savedScroll = service.appGrid.getFirstVisiblePosition(); service.appGrid.setAdapter(service.appAdapters[service.selectedTab]);
        if (service.viewMode == AppManagerActivity.EnumViewMode.listview) service.appGrid.setSelection(savedScroll);
        service.appGrid.requestLayout();
        service.appGrid.invalidate();
    }
}
