/*
 * Moves TabStartService into the foreground by building a low-importance notification and calling
 * startForeground on that service with it. If TabStartService already exists, this happens at
 * once. Otherwise the proxy starts that service, and a background thread checks every 100 ms until
 * TabStartService.instance appears. In both paths the proxy then enters and leaves the foreground
 * with the same id and stops itself.
 */
package com.dalrodor.onetouchlauncher;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class TabStartProxyService extends Service {
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        Context context = getBaseContext();

        // The same string serves as channel id, name and description; setChannelId below must use
        // this exact value.
        String channelName = "Service Notice";

        NotificationManager mNotificationManager =
                (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from O (API 26) on, and a notification there needs one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelName, channelName, NotificationManager.IMPORTANCE_LOW);

            mChannel.setDescription("Service Notice");
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            // A null NotificationManager shows up here as a NullPointerException and is ignored,
            // so the notification is still built.
            try {
                mNotificationManager.createNotificationChannel(mChannel);
            } catch (NullPointerException e) {
            }
		}


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(getString(R.string.app_name));
		mBuilder.setContentText(getString(R.string.app_name));
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);

		// On versions before O there is no channel, and the id is not used there.
		mBuilder.setChannelId(channelName);

		final Notification notification = mBuilder.build();

        Service mainService = TabStartService.instance;

		if (mainService != null) {

			// Both services use id 1133. The proxy enters the foreground with it, then leaves with
			// its notification removed (true), and stops itself.
			mainService.startForeground(1133, notification);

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
                    TabStartService startedService = TabStartService.instance;
                    // The wait has no time limit: if TabStartService never sets instance, this
                    // thread keeps polling forever, and interrupts are ignored.
                    while (startedService == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        startedService = TabStartService.instance;
                    }

                    // These calls run on the polling thread, not the main thread, after the
                    // service has been seen.
                    startedService.startForeground(1133, notification);

                    startForeground(1133, notification);
                    stopForeground(true);
                    stopSelf();
                }
            }).start();
        }

		// START_NOT_STICKY keeps the system from recreating this proxy after it is killed.
		return START_NOT_STICKY;
	}

  	@Override
  	public IBinder onBind(Intent intent) {
    	// Binding is not offered; only started use is handled.
    	return null;
  	}
}
