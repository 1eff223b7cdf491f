/*
 * Polls in the background until the permission named by currentCheck is granted, then opens
 * PreferencesActivity at the page that belongs to it. startPermissionCheck starts the service, or,
 * on a running instance, resets the attempt count and reschedules; either way checkRunnable runs
 * 500 ms later on the handler. A run that finds the grant records it in LinkStore, clears
 * currentCheck and launches the settings screen. Otherwise it retries until maxCheckAttempts and
 * then stops the service. currentCheck must be set before starting, since with nocheck the first
 * run stops the service.
 */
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

public class PermissionCheckService extends Service {
	public static enum CheckType {
		nocheck,
		accessibility,
		accessibility2,
		phonecall,
		writestorage
	}
	/**
	 * Holds the running service while it exists, cleared in onDestroy; startPermissionCheck casts
	 * it back to reach restartPermissionCheck.
	 */
	public static Context instance = null;
	public static CheckType currentCheck = CheckType.nocheck;
	
	public Handler handler;
	public static int maxCheckAttempts = 60;
	public static int checkAttempts = 0;
	public static void startPermissionCheck(Context context) {
		if (instance == null) {
			context.startService(new Intent(context, PermissionCheckService.class));
		} else {
			((PermissionCheckService) instance).restartPermissionCheck();
		}
	}
	public void restartPermissionCheck() {
		try {
			checkAttempts = 0;
			// Removing any pending run first keeps repeated starts from queuing two polling loops
			// at once.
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
		instance = this;
		handler = new Handler();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		restartPermissionCheck();
        return Service.START_NOT_STICKY;
	}
	public final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			boolean granted = false;
			// The pages map as accessibility to 0, phonecall to 1, writestorage to 2 and
			// accessibility2 to 3, passed as the showView extra.
			final int lastPage = 3;
			// page of PreferencesActivity to open once the permission is granted
			int pageToShowStart = -1;
			if (currentCheck != CheckType.nocheck) {
				switch(currentCheck) {
					case accessibility : 
						if (TabStartAccessibilityService.isServiceEnabled(instance)) {
							pageToShowStart = lastPage - 3;
							granted = true;
							currentCheck = CheckType.nocheck;
							LinkStore.setAccessibilityChecked(instance, true);
						}
						break;
					case accessibility2 : 
						if (TabStartAccessibilityService.isServiceEnabled(instance)) {
							pageToShowStart = lastPage;
							granted = true;
							currentCheck = CheckType.nocheck;						
							LinkStore.setAccessibility2Checked(instance, true);
						}
						break;					
					case phonecall : 
						if (ContextCompat.checkSelfPermission(instance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
							pageToShowStart = lastPage - 2;
							granted = true;
							currentCheck = CheckType.nocheck;						
							LinkStore.setPhoneStatePermissionChecked(instance, true);
						}
						break;
					case writestorage: 
						if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							pageToShowStart = lastPage - 1;
							granted = true;
							currentCheck = CheckType.nocheck;						
							LinkStore.setStoragePermissionChecked(instance, true);
						}
						break;						
				}
			}
			if (granted) {
				Intent dialogIntent = new Intent(instance, PreferencesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("showView", pageToShowStart);
				instance.startActivity(dialogIntent);
			}
			else {
				checkAttempts++;
				// Each failed run counts one attempt. With 60 attempts at 500 ms the wait lasts
				// about 30 seconds before the service stops itself.
				if ((currentCheck != CheckType.nocheck) &(checkAttempts < maxCheckAttempts))
					handler.postDelayed(checkRunnable, 500);
				else
					stopSelf();
			}
		}
	};

}
