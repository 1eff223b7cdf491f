/*
 * Handles screen off and screen on broadcasts for the running overlay service. On screen off, when
 * the showPowerIconBoolean setting (default true) is on, it posts notification 113, whose tap
 * opens EmptyActivity to cancel it. It then refreshes the date formats, reports state 1 and stops
 * sensor listening. On screen on it cancels notification 113 and reports state 0. After any
 * broadcast it receives, a shown cover overlay is stopped.
 */
package com.dalrodor.onetouchlauncher;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.tabs.LinkStore;

public class ScreenOnOffReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (TabStartService.instance != null) {
				if (LinkStore.getBoolean(TabStartService.instance, LinkStore.PrefKey.showPowerIconBoolean.name(), true)) {
					if (TabStartService.instance != null) {
						NotificationManager notificationManager =
								(NotificationManager) TabStartService.instance.getSystemService(Context.NOTIFICATION_SERVICE);
						// Notification channels exist from API 26 on, and creating one that
						// already exists again leaves it as it is.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							NotificationChannel notificationChannel = new NotificationChannel("Power icon", "Power icon", NotificationManager.IMPORTANCE_LOW);
							notificationChannel.setDescription("Power icon");
							notificationChannel.enableLights(false);
							notificationChannel.enableVibration(false);
							notificationManager.createNotificationChannel(notificationChannel);
						}
						Intent resultIntent = new Intent(TabStartService.instance, EmptyActivity.class);
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent =
								PendingIntent.getActivity(TabStartService.instance, 9999, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(TabStartService.instance);
						mBuilder.setContentTitle(TabStartService.instance.getString(R.string.app_name));
						mBuilder.setContentText("Turn screen on!");
						mBuilder.setSmallIcon(R.drawable.screenoff_w_96x96);
						mBuilder.setChannelId("Power icon");
						mBuilder.setContentIntent(pendingIntent);
						// Id 113 is shared with the cancel in the screen-on branch below and in
						// EmptyActivity, so all three must match.
						notificationManager
								.notify(113, mBuilder.build());
					}
				}
				// The first call builds the cached date formats that the dock label uses.
				TabStartService.getCurrentDateTime();
				// 1 marks the screen as off; the screen-on branch passes 0.
				TabStartService.onScreenStateChanged(1);
				TabStartService.instance.stopSensorListening();
			}
		}
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			if (TabStartService.instance != null) {
				NotificationManager notificationManager =
						(NotificationManager) TabStartService.instance.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(113);
			}
			if (TabStartService.instance != null) {
				// The first call builds the cached date formats that the dock label uses.
				TabStartService.getCurrentDateTime();
				TabStartService.onScreenStateChanged(0);
			}
		}
		if (TabStartService.instance != null)
			if (TabStartService.coverShown)
				TabStartService.instance.stopOverlay();
	}
}
