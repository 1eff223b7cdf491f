/*
 * Sends the user to the system to pick a home app. The settings screen is tried first; when no
 * activity handles it, the thrown ActivityNotFoundException switches to a plain HOME intent.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * Lets the user make this app the home app. MainActivity carries the HOME category, so the system
 * offers it as a home app.
 */
public class Launcher {
	/**
	 * Opens the system's home app settings (API 21 and later). Where there is no such screen, a
	 * HOME intent brings up the system's choice of home apps.
	 */
	public static void setAsDefaultHome(Activity activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(intent);
		}
	}
}
