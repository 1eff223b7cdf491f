/*
 * Tests startup. A boot broadcast, when the overlay permission is granted, reloads LinkStore's
 * launcher apps from the package manager and starts TabStartProxyService. The proxy either finds
 * TabStartService already running or starts it, and then waits for it. Both services end up with
 * foreground notification 1133, after which the proxy leaves the foreground and stops itself.
 * Before each test, the static service instance and the app map are cleared.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStatics() {
        TabStartService.instance = null;
        // Cleared so the test can check that the boot refresh filled the map again.
        LinkStore.appsByPackage = new HashMap<String, LinkStore.AppEntry>();
    }

    /**
     * Some of the work runs off the main thread. A fixed 300 ms sleep gives it time to finish, and
     * idle() then runs what it posted back.
     */
    private static void waitForThreads() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRefreshesTheAppsAndStartsTheProxy() throws Exception {
        // Registers an installed package with one launcher activity labelled Mail, so the refresh
        // has something to load.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.mail";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.mail";
        launcher.activityInfo.name = "org.example.mail.Inbox";
        launcher.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        // Without the overlay permission there is nothing to put on screen.
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitForThreads();
        // Without the permission, no service is started.
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitForThreads();
        assertEquals("Mail", LinkStore.appsByPackage.get("org.example.mail").label);
        assertEquals(TabStartProxyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void assertForegroundTogether(TabStartService service, TabStartProxyService proxy) {
        ShadowService shadowService = shadowOf(service);
        Notification notification = shadowService.getLastForegroundNotification();
        assertEquals(1133, shadowService.getLastForegroundNotificationId());
        // The proxy shares the id, then leaves the foreground to the overlay and stops.
        assertEquals(1133, shadowOf(proxy).getLastForegroundNotificationId());
        assertTrue(shadowOf(proxy).isForegroundStopped());
        // The notification must have a real small-icon resource and an existing channel, as a
        // foreground notification on current Android requires.
        assertNotEquals(0, notification.getSmallIcon().getResId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(proxy).isStoppedBySelf());
    }

    @Test
    public void theProxyPutsTheRunningOverlayInTheForeground() {
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay service is created first, so the proxy finds it already running and goes to
        // the foreground straight away.
        TabStartService service = Robolectric.buildService(TabStartService.class).create().get();
        TabStartProxyService proxy = Robolectric.buildService(TabStartProxyService.class).create().startCommand(0, 1).get();
        assertForegroundTogether(service, proxy);
    }

    @Test
    public void theProxyStartsTheOverlayAndWaitsForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        TabStartProxyService proxy = Robolectric.buildService(TabStartProxyService.class).create().startCommand(0, 1).get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TabStartService.class.getName(), started.getComponent().getClassName());
        waitForThreads();
        // Until the overlay service exists, the proxy posts no foreground notification, even after
        // its threads have had time to run.
        assertNull(shadowOf(proxy).getLastForegroundNotification());

        TabStartService service = Robolectric.buildService(TabStartService.class, started).create().get();
        waitForThreads();
        assertForegroundTogether(service, proxy);
    }
}
