/*
 * Asks for confirmation when a link cell's delete icon is tapped; nothing is removed here. It
 * keeps the adapter and the link, then passes itself to a DeleteConfirmListener that serves both
 * dialog buttons, so the answer can reach the activity and the label. The message is the confirm
 * text with the label appended.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

import app.tabs.LinkStore;

public class DeleteClickListener implements View.OnClickListener {
    public final LinkManagerActivity.LinkListAdapter adapter;
    public final LinkStore.LinkItem link;

    public DeleteClickListener(final LinkManagerActivity.LinkListAdapter adapter, final LinkStore.LinkItem link) {
        this.adapter = adapter;
        this.link = link;
    }

    @Override
    public void onClick(final View view) {
        final DeleteConfirmListener listener = new DeleteConfirmListener(this);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity);
        dialogBuilder.setMessage(adapter.activity.getString(R.string.delete_link_confirm) + link.label);
        dialogBuilder.setPositiveButton(adapter.activity.getString(R.string.yes), listener);
        dialogBuilder.setNegativeButton(adapter.activity.getString(R.string.no), listener);
        dialogBuilder.show();
    }
}
