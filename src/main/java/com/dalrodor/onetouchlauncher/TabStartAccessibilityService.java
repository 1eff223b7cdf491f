/*
 * Tracks the foreground app and watches hardware keys for the launcher overlay run by
 * TabStartService. On each window-state change from a real activity, onAccessibilityEvent records
 * the package in LinkStore and posts a ButtonRefreshTask. On every such change it also starts
 * TabStartProxyService if proxyStartPending is set, and notes whether the home app is on top. When
 * key control is on and the overlay cover is shown, onKeyEvent glows the overlay on system keys,
 * may swallow them, and stops the overlay on a quick double press. Static fields share this state
 * with other classes, and instance holds the live service for runGlobalAction.
 */
package com.dalrodor.onetouchlauncher;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import app.tabs.ButtonRefreshTask;
import app.tabs.LinkStore;

import java.util.List;

public class TabStartAccessibilityService extends AccessibilityService {
	
	/**
	 * -1 means no key-down has been seen yet, so the very first press can never count as the
	 * second half of a double press.
	 */
	public long lastKeyTime = -1;

    public static TabStartAccessibilityService instance;
	
	/**
	 * When true, system keys pressed while the cover is shown are swallowed; onServiceConnected
	 * sets it back to false on each connection.
	 */
	public static boolean consumeKeys = false;
	
	/**
	 * Recomputed on every window-state change as whether the event's package is the one that
	 * resolves as the default home app.
	 */
	public static boolean launcherOnTop = false;

    /**
     * One-shot request: the next window-state change starts TabStartProxyService and clears this
     * flag.
     */
    public static boolean proxyStartPending = false;
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
        // Any accessibility event while handleFaded fades the overlay back in over 1000 ms.
        if (TabStartService.handleFaded) {
			TabStartService.fadeInView(1000);
		}
		// Set for every event before the type check, so events of any type update the time.
		TabStartService.lastEventTime = System.currentTimeMillis();

        // Any exception in this block, such as a null package or class name on the event, ends
        // handling of the event without effect.
        try {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                String packageName = event.getPackageName().toString();
                String className = event.getClassName().toString();

                ComponentName eventComponent = new ComponentName(packageName, className);

                // Only real activities count as the foreground app
                boolean actualActivity = true;
                // Events can name classes that are not activities, such as dialogs or views;
                // getActivityInfo throws for those, and such events leave the foreground package
                // and button refresh alone.
                try {
                    ActivityInfo activityInfo = getPackageManager().getActivityInfo(eventComponent, 0);
                    actualActivity = activityInfo != null;
                } catch (PackageManager.NameNotFoundException e) {
                    actualActivity = false;
                }

                if (actualActivity) {
                    LinkStore.setForegroundPackage(packageName);

                    TabStartService service = TabStartService.instance;
                    if (service != null) {
                        // Posting to the service's handler runs the refresh on that handler's
                        // thread rather than in this callback.
                        ButtonRefreshTask task = new ButtonRefreshTask();
                        service.handler.post(task);
                    }
                }

                // The flag is cleared before starting, so one request starts the proxy service
                // once.
                if (proxyStartPending) {
                    proxyStartPending = false;

                    Intent startIntent = new Intent(this, TabStartProxyService.class);
                    this.startService(startIntent);
                }

                PackageManager pm = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);

                // If no home activity resolves, launcherInfo is null and the outer catch ends
                // handling here.
                ResolveInfo launcherInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // For example, if the event comes from the package that owns the default home
                // activity, launcherOnTop becomes true; any other package sets it to false.
                launcherOnTop = launcherInfo.activityInfo.packageName.equals(packageName);

                boolean orientationFix = LinkStore.isOrientationFixEnabled(this, false);

                // The orientation reset needs all three: the setting on, a live TabStartService,
                // and the home app in front.
                if (orientationFix && (TabStartService.instance != null) && (launcherOnTop)) {
					TabStartService.instance.setScreenOrientation(0);
                }
            }
        } catch (Exception e) {
        }
	}
	  
    /**
     * Returning true consumes the key. Every other path, including any exception, falls through to
     * super.onKeyEvent.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {

        try {
            // The setting is read again on every key event, so changes take effect on the next
            // key.
            boolean keyControl = LinkStore.isKeyControlEnabled(this, false);

            if (TabStartService.instance != null) {
                boolean serviceRunning = false;
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // A non-null static instance is not taken as proof that the service is running;
                // the running-service list must also contain TabStartService.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (TabStartService.class.getName().equals(service.service.getClassName())) {
                        serviceRunning = true;
                        break;
                    }
                }

                if (serviceRunning) {
                    if (keyControl) {
                        if (TabStartService.coverShown) {
                            //Double tap to cancel:
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                long nowTime = System.currentTimeMillis();
                                long sinceLastKey = nowTime - lastKeyTime;

                                // Example: key-downs at 1000 ms and 1200 ms are 200 ms apart,
                                // under 250, so the overlay stops; at 1000 and 1300 it does not.
                                // The two presses need not be the same key, and each press is
                                // compared only with the one before it.
                                if ((lastKeyTime != -1) && (sinceLastKey < 250)) {
                                    TabStartService.instance.showToast(false);
                                    TabStartService.instance.stopOverlay();
                                }

                                lastKeyTime = nowTime;
                            }

                            int code = event.getKeyCode();

                            // Only these system keys trigger the glow and can be swallowed; other
                            // keys pass through even while the cover is shown.
                            if ((code == KeyEvent.KEYCODE_HOME)
                			|| (code == KeyEvent.KEYCODE_BACK)
                			|| (code == KeyEvent.KEYCODE_MENU)
                			|| (code == KeyEvent.KEYCODE_SEARCH)
                			|| (code == KeyEvent.KEYCODE_SETTINGS)
                			|| (code == KeyEvent.KEYCODE_APP_SWITCH)) {

                				if (event.getAction() == KeyEvent.ACTION_DOWN) {
                					TabStartService.instance.animateGlow(true);
                				}

                                // Without consumeKeys, the glow still plays but the system also
                                // acts on the key.
                                if (consumeKeys) {
                                    return true;
                                }
                            }

                        }
                    } else {
                        // With key control off, any key event while the cover is shown removes the
                        // overlay.
                        if (TabStartService.coverShown) {
                            TabStartService.instance.stopOverlay();
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

		// AccessibilityService's default returns false, so the key is passed on.
		return  super.onKeyEvent(event);
    }
    
    @Override
	public void onInterrupt() {}

    @Override
    public void onCreate() {
        // Set here and cleared in onDestroy; runGlobalAction does nothing while it is null.
        instance = this;
    }
	
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
		// A fresh connection always starts with keys passed through.
		consumeKeys = false;
    }
	
    /**
     * performGlobalAction exists from Jelly Bean on. With no live instance the call does nothing,
     * and any exception is ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void runGlobalAction(int action) {
        AccessibilityService service = TabStartAccessibilityService.instance;
        if (service != null) {
            try {
                service.performGlobalAction(action);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Matches by the hard-coded package name, so any enabled accessibility service from this
     * package counts, not only this class. Entries whose resolve info throws are skipped.
     */
    public static boolean isServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        for (AccessibilityServiceInfo service : enabledServices) {
            try {
                if (service.getResolveInfo().serviceInfo.packageName.equals("com.dalrodor.onetouchlauncher")) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing instance makes later runGlobalAction calls do nothing.
        instance = null;
    }
}
