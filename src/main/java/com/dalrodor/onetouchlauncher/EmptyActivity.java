/*
 * Cancels the screen-off notification (id 113) through the running overlay service when it is
 * tapped, then closes at once without showing any content.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;

import android.app.NotificationManager;
import android.os.Bundle;

public class EmptyActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TabStartService.instance != null) {
            NotificationManager notificationManager =
                    (NotificationManager) TabStartService.instance.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(113);
        }
        finish();
    }
}
