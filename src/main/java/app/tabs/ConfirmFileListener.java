/*
 * Confirm-button handler: notifies the owner's dirSelectListeners with a
 * FileShortcutSelectNotifier for owner.currentDir, then cancels and dismisses the dialog.
 */
package app.tabs;

import android.content.DialogInterface;

public class ConfirmFileListener implements DialogInterface.OnClickListener {
    public final FileDialog owner;

    public ConfirmFileListener(FileDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dirSelectListeners.notifyEach(new FileShortcutSelectNotifier(owner, owner.currentDir));
        dialog.cancel();
        dialog.dismiss();
    }
}
