/*
 * Dialog button handler. On the positive button it opens the system screen where this package can
 * be granted permission to draw over other apps, and waits for the result under the activity's
 * overlayRequestCode.
 */
package app.tabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dalrodor.onetouchlauncher.MainActivity;

public class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OverlayPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE){
            // The package: URI points the settings screen at this app. Any other button does
            // nothing.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
            activity.startActivityForResult(intent, activity.overlayRequestCode);
        }
    }
}
