package com.dalrodor.onetouchlauncher;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import app.tabs.LinkStore;

/**
 * Polls every 500 ms, up to 60 times (about 30 s), for the permission named by currentCheck. Once
 * it is granted, opens PreferencesActivity at the matching page and stops polling.
 */
public class PermissionCheckService extends Service {
	public static enum CheckType {
		nocheck,
		accessibility,
		accessibility2,
		phonecall,
		writestorage
	}
	/**
	 * Holds the running service while it exists. Null means startPermissionCheck must start the
	 * service rather than restart the poll.
	 */
	public static Context appContext = null;
	public static CheckType currentCheck = CheckType.nocheck;
	
	public Handler handler;
	public static int maxCheckAttempts = 60;
	public static int checkAttempts = 0;
	public static void startPermissionCheck(Context context) {
		if (appContext == null) {
			context.startService(new Intent(context, PermissionCheckService.class));
		} else {
			((PermissionCheckService) appContext).restartPermissionCheck();
		}
	}
	/**
	 * Resets the counter and removes any pending check before posting, so repeated calls leave
	 * only one polling chain.
	 */
	public void restartPermissionCheck() {
		try {
			checkAttempts = 0;
			handler.removeCallbacks(checkRunnable);
			handler.postDelayed(checkRunnable, 500);
		}
		catch(Exception error) {
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void  onCreate() {
		super.onCreate();
		appContext = this;
		handler = new Handler();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		appContext = null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		restartPermissionCheck();
        return Service.START_NOT_STICKY;
	}
	public final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			boolean accessibilityServiceEnabled = false;
			// Pages opened: accessibility 0, phonecall 1, writestorage 2, accessibility2 3.
			final int callPage = 3;
			// page of PreferencesActivity to open once the permission is granted
			int pageToShowStart = -1;
			if (currentCheck != CheckType.nocheck) {
				switch(currentCheck) {
					case accessibility : 
						if (TabStartAccessibilityService.isServiceEnabled(appContext)) {
							pageToShowStart = callPage - 3;
							accessibilityServiceEnabled = true;
							currentCheck = CheckType.nocheck;
							LinkStore.setAccessibilityChecked(appContext, true);
						}
						break;
					case accessibility2 : 
						if (TabStartAccessibilityService.isServiceEnabled(appContext)) {
							pageToShowStart = callPage;
							accessibilityServiceEnabled = true;
							currentCheck = CheckType.nocheck;						
							LinkStore.setAccessibility2Checked(appContext, true);
						}
						break;					
					case phonecall : 
						if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
							pageToShowStart = callPage - 2;
							// Despite its name, accessibilityServiceEnabled marks any check that
							// succeeded, not only accessibility.
							accessibilityServiceEnabled = true;
							currentCheck = CheckType.nocheck;						
							LinkStore.setPhoneStatePermissionChecked(appContext, true);
						}
						break;
					case writestorage: 
						if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							pageToShowStart = callPage - 1;
							accessibilityServiceEnabled = true;
							currentCheck = CheckType.nocheck;						
							LinkStore.setStoragePermissionChecked(appContext, true);
						}
						break;						
				}
			}
			if (accessibilityServiceEnabled) {
				Intent dialogIntent = new Intent(appContext, PreferencesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("showView", pageToShowStart);
				appContext.startActivity(dialogIntent);
			}
			else {
				checkAttempts++;
				// Polling stops once the check is cleared or the 60th attempt fails. If
				// currentCheck is nocheck at the start, the service stops after one run.
				if ((currentCheck != CheckType.nocheck) &(checkAttempts < maxCheckAttempts))
					handler.postDelayed(checkRunnable, 500);
				else
					stopSelf();
			}
		}
	};

}
