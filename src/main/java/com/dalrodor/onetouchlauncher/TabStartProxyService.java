package com.dalrodor.onetouchlauncher;

import a.e.d.e;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Short-lived service that puts TabStartService into the foreground with a shared notification,
 * then stops itself.
 */
public class TabStartProxyService extends Service {
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        Context context = getBaseContext();

        String channelName = "Service Notice";
        int notificationId = android.os.Build.VERSION.SDK_INT;

        NotificationManager mNotificationManager =
                (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only on O_MR1 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelName, channelName, NotificationManager.IMPORTANCE_LOW);

            mChannel.setDescription("Service Notice");
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            try {
                mNotificationManager.createNotificationChannel(mChannel);
            } catch (NullPointerException e) {
                e.getMessage();
            }
		}


		e mBuilder = new e(context);
		mBuilder.b(getString(R.string.app_name));
		mBuilder.a(getString(R.string.app_name));

		// The channel id must equal the name used to create the channel above.
		mBuilder.I = channelName;

		final Notification notification = mBuilder.a();

        Service bugFixService = TabStartService.instance;

		if (bugFixService != null) {

			// Both services use id 1133 and the same notification. This service then leaves the
			// foreground and stops.
			bugFixService.startForeground(1133, notification);

			startForeground(1133, notification);
			stopForeground(true);
			stopSelf();

		} else {
            // Start the main service from here:
            Intent serviceIntent = new Intent(context, TabStartService.class);
            context.startService(serviceIntent);
            // Wait on a new thread until the main service exists, then move it to the foreground:
            new Thread (new Runnable() {
                public void run() {
                    TabStartService abbaService = TabStartService.instance;
                    while (abbaService == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        abbaService = TabStartService.instance;
                    }

                    abbaService.startForeground(1133, notification);

                    startForeground(1133, notification);
                    stopForeground(true);
                    stopSelf();
                }
            }).start();
        }

		// The system does not restart this service if it is killed.
		return START_NOT_STICKY;
	}

  	@Override
  	public IBinder onBind(Intent intent) {
    	return null;
  	}
}
