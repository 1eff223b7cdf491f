package com.dalrodor.onetouchlauncher;

import android.content.DialogInterface;
import android.view.View;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import java.io.File;

/**
 * Runs when the delete is confirmed. It disables the tab, removes its file, rebuilds the app
 * groups, syncs settings, then refreshes the service and both grids.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final DeleteTabClickListener owner;

    ConfirmDeleteListener(DeleteTabClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final TabCustomizerActivity activity = owner.adapter.activity;
        final TabGroup tab = owner.tab;
        tab.setEnabled(activity, false);
        final String storageDir = LinkStore.getStorageDir(activity);
        // The tab's file is named by its id in the storage dir, for example "<dir>/12" for tab 12.
        // Whether the delete succeeds does not stop the rest.
        final File tabFile = new File(storageDir + File.separator + tab.id);
        tabFile.delete();
        LinkStore.refreshCache(activity, false);
        LinkStore.syncSettings(activity);
        TabStartService.postRefreshAppGrid();
        owner.adapter.activity.reloadTabs();

        owner.adapter.activity.reloadGrids();

        TabStartService.postReloadGroups();

        final TabGroup firstHidden = TabGroup.firstHidden();
        owner.adapter.activity.newBtn.setVisibility(firstHidden != null ? View.VISIBLE : View.GONE);
    }
}
