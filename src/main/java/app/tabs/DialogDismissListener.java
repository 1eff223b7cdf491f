/*
 * Dialog button handler that only cancels and then dismisses the dialog; the FileDialog passed to
 * the constructor is not kept.
 */
package app.tabs;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener(FileDialog owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }
}
