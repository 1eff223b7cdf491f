package com.dalrodor.onetouchlauncher;

import a.b.k.k;
import a.b.o.c;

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
class DeleteClickListener implements View.OnClickListener {
    final TabCustomizerActivity.HiddenTabAdapter adapter;

    final TabGroup tab;

    DeleteClickListener(TabCustomizerActivity.HiddenTabAdapter adapter, TabGroup tab) {
        this.adapter = adapter;
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        final DialogInterface.OnClickListener dlgListener = new ConfirmDeleteListener(this);
        k.a_2 build = new k.a_2(
                new c(adapter.activity, R.style.Theme_AppCompat_Light_Dialog_Alert));
        build.b(R.string.ok, dlgListener);
        build.a(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        build.a_4.r = true;
        final String string = adapter.activity.getString(R.string.delete_group);
        build.a_4.h = string;

        final Dialog dlgAlert = build.a();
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
