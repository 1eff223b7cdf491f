/*
 * Acts on the answer to the delete dialog from DeleteClickListener: only the positive button (-1)
 * does anything. That removes the link by its label, rebuilds the grid from storage, hides the
 * edit pad and calls TabStartService.postUpdateViews.
 */
package com.dalrodor.onetouchlauncher;

import android.content.DialogInterface;

import app.tabs.LinkStore;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener clickListener;

    public DeleteConfirmListener(final DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        switch (which) {
            case -1: {
                LinkStore.removeLink(this.clickListener.adapter.activity, this.clickListener.link.label);
                // Read before the reload, because installing a new adapter resets the scroll.
                final int firstVisiblePosition = this.clickListener.adapter.activity.gridView.getFirstVisiblePosition();
                this.clickListener.adapter.activity.reloadLinks(true);
                this.clickListener.adapter.activity.gridView.setSelection(firstVisiblePosition);
                LinkManagerActivity.hideEditPad(this.clickListener.adapter.activity);
                TabStartService.postUpdateViews();
            }
        }
    }
}
