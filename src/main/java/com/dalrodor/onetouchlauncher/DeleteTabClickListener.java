/*
 * Handles the delete control of a hidden tab in the tab customizer. The click builds an alert
 * dialog themed on the adapter's activity and turns it into an overlay window. On OK it hands the
 * work to ConfirmDeleteListener, which is given this listener and so reaches both the adapter and
 * the tab.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.tabs.TabGroup;

/**
 * Opens a confirmation dialog for deleting a hidden tab. OK runs ConfirmDeleteListener, and cancel
 * does nothing.
 */
class DeleteTabClickListener implements View.OnClickListener {
    /**
     * Supplies the activity that themes the dialog and provides its message string.
     */
    final TabCustomizerActivity.HiddenTabAdapter adapter;

    /**
     * The tab the dialog offers to delete.
     */
    final TabGroup tab;

    DeleteTabClickListener(TabCustomizerActivity.HiddenTabAdapter adapter, TabGroup tab) {
        this.adapter = adapter;
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        final DialogInterface.OnClickListener dlgListener = new ConfirmDeleteListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(adapter.activity, R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setPositiveButton(R.string.ok, dlgListener);
        // Cancel only dismisses the dialog and leaves the tab in place.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        // The back key also closes the dialog without deleting.
        builder.setCancelable(true);
        builder.setMessage(adapter.activity.getString(R.string.delete_group));

        final Dialog dlgAlert = builder.create();
        // The window type must be set before show(). From API 26, overlay windows must use
        // TYPE_APPLICATION_OVERLAY, and older versions use TYPE_SYSTEM_ALERT. Both types need the
        // overlay permission.
        if (Build.VERSION.SDK_INT >= 26) {
            dlgAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dlgAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlgAlert.show();
    }
}
