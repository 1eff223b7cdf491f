package com.dalrodor.onetouchlauncher;

import android.content.DialogInterface;
import android.view.View;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import java.io.File;

/**
 * Runs when the delete is confirmed. It disables the tab, removes its file, syncs links and
 * settings, then refreshes the service and both grids.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final DeleteTabClickListener owner;

    ConfirmDeleteListener(DeleteTabClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final TabCustomizerActivity ctx = owner.adapter.activity;
        final TabGroup t = owner.tab;
        t.setEnabled(ctx, false);
        final int tid = t.id;
        final String lsDir = LinkStore.getStorageDir(ctx);
        // The tab's file is named by its id in the storage dir, for example "<dir>/12" for tab 12.
        // Whether the delete succeeds does not stop the rest.
        final File f = new File(lsDir + File.separator + tid);
        f.delete();
        LinkStore.syncLinks(ctx);
        LinkStore.syncSettings(ctx);
        TabStartService.postRefreshAppGrid();
        owner.adapter.activity.reloadTabs();

        owner.adapter.activity.reloadGrids();

        TabStartService.postReloadGroups();

        final TabGroup n = TabGroup.firstHidden();
        owner.adapter.activity.newBtn.setVisibility(n != null ? View.VISIBLE : View.GONE);
    }
}
