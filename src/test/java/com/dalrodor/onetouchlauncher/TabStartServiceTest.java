/*
 * Robolectric tests drive the overlay dock of TabStartService the way a finger does, with
 * MotionEvents given in screen pixels to the overlay's root view. The class-level Config fixes a
 * 360x640 dp screen at xhdpi, that is 720x1280 px; the edge-docking test relies on these numbers.
 * The service counts long presses, scrolls and fading on java.util.Timer threads that run in real
 * time, so the tests sleep with Thread.sleep and then advance the main looper to deliver what
 * those threads posted. clearStatics resets the service, LinkStore and listener statics before
 * each test, and stop destroys the service after it.
 */
package com.dalrodor.onetouchlauncher;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.GridView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The dock, driven as a finger drives it: touches go to the overlay window's root view in screen coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabStartServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TabStartService> controller;
    /**
     * Kept from the last ACTION_DOWN so that later MOVE and UP events belong to the same gesture.
     */
    private long downTime;

    @Before
    @SuppressWarnings("unchecked")
    public void clearStatics() {
        TabStartService.instance = null;
        TabStartService.handleFaded = false;
        // The idle clock starts now so the handle does not fade in tests that do not expect it to.
        TabStartService.lastEventTime = System.currentTimeMillis();
        AppInstallationReceiver.registered = false;
        TabStartAccessibilityService.proxyStartPending = false;
        MyNotificationListenerService.instance = null;
        MyNotificationListenerService.notifications = null;
        LinkStore.appsByPackage = new HashMap<String, LinkStore.AppEntry>();
        // A fresh array of sixteen empty slots for LinkStore's app groups, so apps sorted in one
        // test don't leak into the next.
        LinkStore.appGroups = new ArrayList[16];
        TabGroup.enabledIds = "0,1,2,3,4,5,6,7,8";
        TabGroup.visibleIds = "0,1,2,3,4,7,6,5";
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (controller != null) controller.destroy();
    }

    private TabStartService start() {
        // Flags 0 and start id 1. A second startCommand with id 2 gives a restart.
        controller = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances the looper clock by 50 ms instead of draining it, so delayed posts that fall
        // within that window run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Installs a launcher app the way the package manager lists it. */
    private void install(String pkg, String label) {
        // The app needs both a PackageInfo and a ResolveInfo for the MAIN/LAUNCHER intent. The
        // ResolveInfo is what makes the package show as a launcher app, and its label is the one
        // the dock shows.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ResolveInfo resolve = new ResolveInfo();
        resolve.nonLocalizedLabel = label;
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {resolve.activityInfo};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    /** A finger event at screen point (x, y), delivered through the overlay window. */
    private void touch(int action, float x, float y) {
        View root = TabStartService.overlayView;
        int[] window = new int[2];
        // Subtracting the window's screen offset turns screen coordinates into the root view's
        // local ones, which is what dispatchTouchEvent expects.
        root.getLocationOnScreen(window);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        event.offsetLocation(-window[0], -window[1]);
        root.dispatchTouchEvent(event);
        idle();
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre in screen pixels, using float halves so odd sizes are not rounded down.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private void touchOn(int action, View view) {
        float[] c = centre(view);
        touch(action, c[0], c[1]);
    }

    private void tap(View view) {
        touchOn(MotionEvent.ACTION_DOWN, view);
        touchOn(MotionEvent.ACTION_UP, view);
    }

    /** Puts the finger on the handle: the dock opens. */
    private void pressHandle(TabStartService s) {
        touchOn(MotionEvent.ACTION_DOWN, s.startIconButton);
    }

    /** Slides onto the tab with this id in the tab column. */
    private GridView slideToTab(TabStartService s, int tabId) {
        // The tab column's child index equals the tab's index in visibleTabs.
        int position = TabGroup.visibleTabs.indexOf(TabGroup.findById(tabId));
        touchOn(MotionEvent.ACTION_MOVE, s.tabGridView.getChildAt(position));
        // The grid that the slide made current.
        return s.currentTabGrid;
    }

    /** Lifts the finger where it is after a slide longer than a tap. */
    private void liftAfterSlide(View over) throws InterruptedException {
        // Waits past the long-press timeout in real time so the lift counts as the end of a slide,
        // not a tap. The extra 50 ms is a margin over that timeout.
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 50);
        touchOn(MotionEvent.ACTION_MOVE, over);
        touchOn(MotionEvent.ACTION_UP, over);
    }

    /** Keeps the finger still until the long-press opens this menu (the service's poll timer counts the press). */
    private static void holdUntilShown(View menu) throws InterruptedException {
        // Gives up after 40 rounds of 100 ms, about four seconds, and then lets the assertion
        // fail.
        for (int i = 0; i < 40 && menu.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** Long-presses the item, slides onto the menu entry and lifts there. */
    private void chooseFromMenu(View item, View menu, View entry) throws InterruptedException {
        // A MOVE onto the item starts the still press that the timer counts. The finger then moves
        // onto the entry and lifts there.
        touchOn(MotionEvent.ACTION_MOVE, item);
        holdUntilShown(menu);
        touchOn(MotionEvent.ACTION_MOVE, entry);
        touchOn(MotionEvent.ACTION_UP, entry);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsTheHandleAndATouchOnItOpensTheDock() {
        TabStartService s = start();
        assertSame(s, TabStartService.instance);
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(TabStartService.overlayView));
        // collapsed: the window is just the handle, the panel is hidden
        assertEquals(s.handleWidth, TabStartService.overlayParams.width);
        assertEquals(View.GONE, s.overlayLayout.getVisibility());

        pressHandle(s);
        assertEquals(View.VISIBLE, s.overlayLayout.getVisibility());
        // Once opened, the window spans the full width, and the tab column holds one child per
        // visible tab.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, TabStartService.overlayParams.width);
        assertEquals(TabGroup.visibleTabs.size(), s.tabGridView.getChildCount());
    }

    @Test
    public void aQuickTapOnTheHandleGoesHomeUnlessTheOneTouchSettingIsOff() {
        TabStartService s = start();
        pressHandle(s);
        touchOn(MotionEvent.ACTION_UP, s.startIconButton);
        // A 200 ms advance lets the delayed home action run before the Intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(View.GONE, s.overlayLayout.getVisibility());

        // With the one-touch setting off, the same tap must start nothing.
        LinkStore.setBooleanSetting(app, LinkStore.SettingKey.onetouchboolean.name(), false);
        pressHandle(s);
        touchOn(MotionEvent.ACTION_UP, s.startIconButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(nextStarted());
    }

    @Test
    public void aSecondStartReplacesTheTimersOfTheFirst() {
        TabStartService s = start();
        Timer[] first = {s.scrollTimer, s.pollingTimer};
        // Start id 2 restarts the running service.
        controller.startCommand(0, 2);
        idle();
        for (Timer timer : first) {
            try {
                // java.util.Timer.schedule throws IllegalStateException once the timer has been
                // cancelled. Reaching fail therefore means the first start's timer was left
                // running.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0L);
                fail("a timer of the first start still runs");
            } catch (IllegalStateException cancelled) {
                // as wanted
            }
        }
    }

    @Test
    public void withoutOverlayPermissionTheServiceStopsItselfAndLetsGoOfInstance() {
        ShadowSettings.setCanDrawOverlays(false);
        TabStartService s = start();
        // Without the permission the service stops itself and adds no window. After destroy it
        // must have cleared its static instance.
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().isEmpty());
        controller.destroy();
        controller = null;
        assertNull(TabStartService.instance);
    }

    @Test
    public void slidingOntoATabShowsItsAppsAndLiftingOverOneLaunchesIt() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.game", "Game");
        // Mail and Maps go to tab 0 in that order; Game stays unsorted.
        LinkStore.moveAppToTab(app, "com.example.mail", 0, false);
        LinkStore.moveAppToTab(app, "com.example.maps", 0, false);
        TabStartService s = start();

        pressHandle(s);
        GridView grid = slideToTab(s, 0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // the two apps of the tab and the dialer cell
        assertEquals(3, grid.getChildCount());
        // Child 1 is Maps, the second app moved in, so the lift launches it.
        liftAfterSlide(grid.getChildAt(1));
        Intent launched = nextStarted();
        assertEquals("com.example.maps", launched.getComponent().getPackageName());
        assertEquals(View.GONE, s.overlayLayout.getVisibility());

        pressHandle(s);
        grid = slideToTab(s, 0);
        liftAfterSlide(grid.getChildAt(2));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        // where no app dials, the dialer cell says so
        shadowOf(app).checkActivities(true);
        pressHandle(s);
        grid = slideToTab(s, 0);
        liftAfterSlide(grid.getChildAt(2));
        assertEquals("Phone " + app.getString(R.string.fail_to_launch_notice), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // lifting where there is no item only closes the dock
        pressHandle(s);
        slideToTab(s, 0);
        // tabsContentLayout is the area behind the cells, so the finger lifts over no item.
        liftAfterSlide(s.tabsContentLayout);
        assertNull(nextStarted());
        assertEquals(View.GONE, s.overlayLayout.getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void inLandscapeAMirroredDockStandsAtTheLeftAndLaunchesToo() throws Exception {
        install("com.example.mail", "Mail");
        LinkStore.moveAppToTab(app, "com.example.mail", 2, false);
        LinkStore.setBooleanSetting(app, LinkStore.SettingKey.mirrorLayoutBoolean.name(), true);
        TabStartService s = start();
        pressHandle(s);
        int[] at = new int[2];
        s.tabGridView.getLocationOnScreen(at);
        // With the mirror setting on, the tab column starts at the screen's left edge.
        assertEquals(0, at[0]);
        GridView grid = slideToTab(s, 2);
        liftAfterSlide(grid.getChildAt(0));
        assertEquals("com.example.mail", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void holdingTheFingerOnTheLowerBandScrollsTheTabDown() throws Exception {
        // Forty apps fill tab 1 beyond the screen, so its grid has room to scroll.
        for (int i = 0; i < 40; i++) {
            install("com.example.app" + i, "App " + i);
            LinkStore.moveAppToTab(app, "com.example.app" + i, 1, false);
        }
        TabStartService s = start();
        pressHandle(s);
        // before any tab is open, a finger held on the scroll strip scrolls nothing
        int[] column = new int[2];
        s.tabGridView.getLocationOnScreen(column);
        // Two pixels left of the tab column, level with its centre.
        touch(MotionEvent.ACTION_MOVE, column[0] - 2, centre(s.tabGridView)[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(s.scrollHoldActive);
        GridView grid = slideToTab(s, 1);
        assertEquals(0, grid.getFirstVisiblePosition());
        touchOn(MotionEvent.ACTION_MOVE, s.scrollDownContentButton);
        // Polls for up to 30 rounds of 100 ms until the scroll timer has moved the first visible
        // position past 0.
        for (int i = 0; i < 30 && grid.getFirstVisiblePosition() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(grid.getFirstVisiblePosition() > 0);
    }

    @Test
    public void theAppMenuOpensInfoAndMovesTheAppToAnotherTab() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        LinkStore.moveAppToTab(app, "com.example.mail", 0, false);
        LinkStore.moveAppToTab(app, "com.example.maps", 0, false);
        TabStartService s = start();

        pressHandle(s);
        GridView grid = slideToTab(s, 0);
        // Child 0 is Mail, the first app moved into tab 0. Its settings entry opens the app
        // details screen with a package: URI.
        chooseFromMenu(grid.getChildAt(0), s.appContextMenuBox, s.appSettingsButton);
        Intent info = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());

        pressHandle(s);
        grid = slideToTab(s, 0);
        chooseFromMenu(grid.getChildAt(0), s.appContextMenuBox, s.changeGroupButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the dialog offers the app tabs; pick "Office" (id 1)
        int office = TabGroup.pinnedAppTabs.indexOf(TabGroup.findById(1));
        // The list rows follow the order of pinnedAppTabs, so the click uses tab 1's index in that
        // list.
        shadowOf(dialog.getListView()).performItemClick(office);
        idle();
        assertEquals("com.example.mail", LinkStore.appGroups[1].get(0).packageName);

        pressHandle(s);
        grid = slideToTab(s, 1);
        assertEquals(1, grid.getChildCount());
        grid = slideToTab(s, 0);
        // Maps and the dialer are left in the first tab
        assertEquals(2, grid.getChildCount());
        // a cell the grid reuses for the dialer no longer opens the app's menu
        View reused = grid.getChildAt(0);
        // Rebinds child 0's view to position 1, the dialer cell, the way a scrolling grid reuses
        // views.
        grid.getAdapter().getView(1, reused, grid);
        s.selectedApp = null;
        reused.performLongClick();
        // selectedApp staying null shows that rebinding the cell also replaced its long-click
        // handling.
        assertNull(s.selectedApp);
    }

    @Test
    public void aTabChangeAfterTheAppManagerReloadedTheTabsShowsTheMovedApp() throws Exception {
        install("com.example.mail", "Mail");
        TabStartService s = start();
        // Opened and closed while the dock runs, the app manager reloads the tabs; its drop moves Mail to "Office".
        ActivityController<AppManagerActivity> manager = Robolectric.buildActivity(AppManagerActivity.class).setup();
        // The drop is made while the manager is open, and postRefreshAppGrid queues the dock's
        // refresh. Only after the manager is destroyed does idle let the queued work run.
        LinkStore.moveAppToTab(app, "com.example.mail", 1, true);
        TabStartService.postRefreshAppGrid();
        manager.pause().stop().destroy();
        idle();

        pressHandle(s);
        GridView grid = slideToTab(s, 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid of tab 1 must show Mail even after the manager reloaded the tabs.
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void theLinkTabOpensALinkAndItsMenuEditsOne() throws Exception {
        // The link tab is id 5. One link exists before the start; the second is added while the
        // dock runs and is picked up through postUpdateViews.
        LinkStore.saveLink(app, new LinkStore.LinkItem("Home page", "http://example.com", "", true));
        TabStartService s = start();
        // saved while the dock runs, as the link manager does it
        LinkStore.saveLink(app, new LinkStore.LinkItem("Write Bob", "mailto:bob@example.com", "", true));
        TabStartService.postUpdateViews();
        idle();

        pressHandle(s);
        GridView grid = slideToTab(s, 5);
        assertEquals(2, grid.getChildCount());
        liftAfterSlide(grid.getChildAt(0));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com", view.getDataString());

        pressHandle(s);
        grid = slideToTab(s, 5);
        // The edit Intent passes the link's position in the list, 1 for the second cell, as
        // linkNo.
        chooseFromMenu(grid.getChildAt(1), s.linkContextMenuBox, s.editLinkButton);
        Intent edit = nextStarted();
        assertEquals(LinkManagerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("action"));
        assertEquals(1, edit.getIntExtra("linkNo", -1));
    }

    @Test
    public void theFileTabOpensAFileWithItsTypeAndItsMenuEditsOne() throws Exception {
        File notes = new File(app.getFilesDir(), "notes.log");
        // An empty file is enough; only its path and name matter.
        new FileOutputStream(notes).close();
        LinkStore.saveShortcut(app, new LinkStore.FileEntry("Notes", notes.getPath(), "", true));
        // The second shortcut points at a directory.
        LinkStore.saveShortcut(app, new LinkStore.FileEntry("Pictures", app.getFilesDir().getPath(), "", true));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        // A viewer is registered for exactly this Uri with type text/plain. The asserts then check
        // that the dock's VIEW Intent carries that Uri and type.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/plain"), viewer);
        TabStartService s = start();

        pressHandle(s);
        GridView grid = slideToTab(s, 6);
        assertEquals(2, grid.getChildCount());
        liftAfterSlide(grid.getChildAt(0));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(notes), view.getData());

        pressHandle(s);
        grid = slideToTab(s, 6);
        chooseFromMenu(grid.getChildAt(1), s.shortcutContextMenuBox, s.editShortcutButton);
        Intent edit = nextStarted();
        assertEquals(FileShortcutManagerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("fileNo", -1));
    }

    private static Notification notice(Context context, String title, Class<?> opens) {
        // The request code comes from the title's hash so that each notice gets its own
        // PendingIntent. FLAG_IMMUTABLE is passed because recent Android versions require a
        // mutability flag.
        PendingIntent open = PendingIntent.getActivity(context, title.hashCode(), new Intent(context, opens),
                PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context, "test").setSmallIcon(R.drawable.bell)
                .setContentTitle(title).setContentText("text").setContentIntent(open).build();
    }

    @Test
    public void theNotificationTabRunsAPostedNotificationAndItsMenuShowsDetailsDismissesAndClears() throws Exception {
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        shadowOf(listener).addActiveNotification("com.example.mail", 1, notice(app, "Mail", EmptyActivity.class));
        shadowOf(listener).addActiveNotification("com.example.maps", 2, notice(app, "Maps", ClubActivity.class));
        shadowOf(listener).addActiveNotification("com.example.news", 3, notice(app, "News", ClubActivity.class));
        // On connect the listener reads the three active notifications into its static list.
        listener.onListenerConnected();
        TabStartService s = start();

        pressHandle(s);
        GridView grid = slideToTab(s, 7);
        // Tab 7 is the notification tab. With notifications loaded, the enabler text stays hidden.
        assertEquals(3, grid.getChildCount());
        assertEquals(View.GONE, s.txtNotifisEnabler.getVisibility());
        liftAfterSlide(grid.getChildAt(0));
        assertEquals(EmptyActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Running the first notice opens EmptyActivity and removes it, leaving two.
        assertEquals(2, MyNotificationListenerService.notifications.size());

        pressHandle(s);
        grid = slideToTab(s, 7);
        // The first cell is now the Maps notice, so the details Intent names its package.
        chooseFromMenu(grid.getChildAt(0), s.notifiContextMenuBox, s.openNotifiDetailButton);
        Intent details = nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", details.getAction());
        assertEquals("com.example.maps", details.getStringExtra("android.provider.extra.APP_PACKAGE"));

        pressHandle(s);
        grid = slideToTab(s, 7);
        chooseFromMenu(grid.getChildAt(0), s.notifiContextMenuBox, s.dismissNotificationsButton);
        // Dismiss removes one notice from both the listener and the static list. Clear then
        // removes all that remain.
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(1, MyNotificationListenerService.notifications.size());

        pressHandle(s);
        grid = slideToTab(s, 7);
        chooseFromMenu(grid.getChildAt(0), s.notifiContextMenuBox, s.clearNotificationButton);
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void withoutNotificationAccessTheEnablerTextOpensItsSettings() throws Exception {
        TabStartService s = start();
        pressHandle(s);
        slideToTab(s, 7);
        // With no listener connected, the enabler text shows, and a lift on it opens the
        // notification access settings.
        assertEquals(View.VISIBLE, s.txtNotifisEnabler.getVisibility());
        liftAfterSlide(s.txtNotifisEnabler);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void theRecentTabShowsTheAppsTheAccessibilityServiceSawInFront() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        // Tab 8 is added to the visible string before the start so the column shows the recent
        // tab.
        LinkStore.putString(app, LinkStore.PrefKey.visibleTabString.name(), "0,1,2,3,4,7,6,5,8");
        TabStartService s = start();
        pressHandle(s);
        slideToTab(s, 8);
        // accessibility is off: the enabler text leads to its settings
        assertEquals(View.VISIBLE, s.txtRecentEnabler.getVisibility());
        liftAfterSlide(s.txtRecentEnabler);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());

        TabStartAccessibilityService accessibility = Robolectric.buildService(TabStartAccessibilityService.class).create().get();
        // Maps is seen in front first and Mail last. Mail then fills the first cell, which puts
        // the newest app first.
        for (String pkg : new String[] {"com.example.maps", "com.example.mail"}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName(pkg);
            event.setClassName(pkg + ".Main");
            accessibility.onAccessibilityEvent(event);
        }
        idle();
        pressHandle(s);
        GridView grid = slideToTab(s, 8);
        assertEquals(2, grid.getChildCount());
        liftAfterSlide(grid.getChildAt(0));
        assertEquals("com.example.mail", nextStarted().getComponent().getPackageName());
    }

    /** Tells the app that its accessibility service is switched on. */
    private void enableAccessibility() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = app.getPackageName();
        // The resolve info is set by reflection, with a service package equal to the app's own, so
        // the enabled-services list appears to include this app's service.
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    @Test
    public void theTopRowOpensThisAppAndTheAlarmsAndThePinKeepsTheDockOpenForTaps() throws Exception {
        install("com.example.mail", "Mail");
        LinkStore.moveAppToTab(app, "com.example.mail", 0, false);
        TabStartService s = start();
        pressHandle(s);
        // In the top row, the corner button opens MainActivity and the label opens the alarms
        // screen.
        liftAfterSlide(s.upperLeftCornerButton);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        pressHandle(s);
        liftAfterSlide(s.labelTextView);
        assertEquals("android.intent.action.SHOW_ALARMS", nextStarted().getAction());

        pressHandle(s);
        // The pin keeps the panel open after the lift, and single taps then choose a tab and an
        // app.
        liftAfterSlide(s.pinButton);
        assertEquals(View.VISIBLE, s.overlayLayout.getVisibility());
        // the pinned dock takes taps: a tab, then an app, which closes it
        tap(s.tabGridView.getChildAt(TabGroup.visibleTabs.indexOf(TabGroup.findById(0))));
        tap(s.currentTabGrid.getChildAt(0));
        assertEquals("com.example.mail", nextStarted().getComponent().getPackageName());
        assertEquals(View.GONE, s.overlayLayout.getVisibility());
        // and sliding works again after it
        pressHandle(s);
        assertEquals(View.VISIBLE, slideToTab(s, 5).getVisibility());
    }

    @Test
    public void theMoveButtonMovesTheHandleAndTheHandleKeepsItsPlaceAfterARestart() throws Exception {
        TabStartService s = start();
        pressHandle(s);
        liftAfterSlide(s.moveButton);
        // moveDoneButton showing means move mode is on, and the next press on the handle drags it.
        assertEquals(View.VISIBLE, s.moveDoneButton.getVisibility());

        pressHandle(s);
        touch(MotionEvent.ACTION_MOVE, 300, 400);
        touch(MotionEvent.ACTION_UP, 300, 400);
        assertEquals(View.GONE, s.moveDoneButton.getVisibility());
        // The handle's new place after the drop to screen point (300, 400).
        int x = TabStartService.overlayParams.x, y = TabStartService.overlayParams.y;
        assertEquals(230, x);
        assertEquals(268, y);

        View handleWindow = TabStartService.overlayView;
        controller.destroy();
        // Destroying the service removes its window. A fresh start must bring the handle back at
        // the same x and y, collapsed to the handle width.
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(handleWindow));
        start();
        assertEquals(x, TabStartService.overlayParams.x);
        assertEquals(y, TabStartService.overlayParams.y);
        assertEquals(s.handleWidth, TabStartService.overlayParams.width);
    }

    /** Opens the move mode from the top row and drops the handle at (x, y). */
    private void moveHandleTo(TabStartService s, float x, float y) throws InterruptedException {
        pressHandle(s);
        liftAfterSlide(s.moveButton);
        pressHandle(s);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void aHandleDroppedNearAnEdgeDocksAlongIt() throws Exception {
        TabStartService s = start();
        WindowManager.LayoutParams window = TabStartService.overlayParams;
        // The screen is 720x1280 px. Near the bottom edge the handle turns to lie along it: its
        // width becomes handleLength, and y is 1280 minus handleThickness minus statusBarHeight.
        moveHandleTo(s, 300, 1270);
        assertEquals(s.handleLength, window.width);
        assertEquals(1280 - s.handleThickness - s.statusBarHeight, window.y);

        // Near the left edge the handle sits at x 0 and stands upright, handleLength tall.
        moveHandleTo(s, 10, 500);
        assertEquals(0, window.x);
        assertEquals(s.handleLength, window.height);

        // Near the right edge x is 720 minus handleThickness, and the width shrinks to that
        // thickness.
        moveHandleTo(s, 715, 500);
        assertEquals(720 - s.handleThickness, window.x);
        assertEquals(s.handleThickness, window.width);
    }

    @Test
    public void pauseInTheMoveMenuArmsTheRestartAndStopsTheDock() throws Exception {
        enableAccessibility();
        TabStartService s = start();
        View handleWindow = TabStartService.overlayView;
        pressHandle(s);
        // Pause is found in the move button's own long-press menu. With accessibility on, it arms
        // proxyStartPending, clears the instance, removes the window and stops the service.
        chooseFromMenu(s.moveButton, s.moveContextMenuBox, s.pauseButton);
        assertTrue(TabStartAccessibilityService.proxyStartPending);
        assertNull(TabStartService.instance);
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(handleWindow));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void whenIdleTheHandleFadesAndTheNextAccessibilityEventBringsItBack() throws Exception {
        enableAccessibility();
        TabStartService s = start();
        // nothing happened for a minute
        TabStartService.lastEventTime = System.currentTimeMillis() - 60000;
        // Polls for up to 40 rounds until the timer has marked the handle faded and its alpha has
        // reached 0.
        for (int i = 0; i < 40 && !(TabStartService.handleFaded && s.startIconButton.getAlpha() == 0f); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(0f, s.startIconButton.getAlpha(), 0f);

        TabStartAccessibilityService accessibility = Robolectric.buildService(TabStartAccessibilityService.class).create().get();
        // Any accessibility event counts as activity. The handle fades back to alpha 1 and
        // handleFaded is cleared.
        accessibility.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        for (int i = 0; i < 40 && s.startIconButton.getAlpha() < 1f; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(1f, s.startIconButton.getAlpha(), 0f);
        assertFalse(TabStartService.handleFaded);
    }

    @Test
    public void withoutAccessibilityTheIdleHandleBreathesOutAndIn() throws Exception {
        TabStartService s = start();
        // started a minute ago and not touched since
        s.lastBreathMillis = System.currentTimeMillis() - 60000;
        // A lastEventTime of 0 together with the old lastBreathMillis makes the handle idle enough
        // to breathe.
        TabStartService.lastEventTime = 0;
        boolean faded = false;
        // Polls for up to 60 rounds, first watching for alpha 0 and then waiting for alpha to come
        // back to 1.
        for (int i = 0; i < 60 && !(faded && s.startIconButton.getAlpha() == 1f); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            faded |= s.startIconButton.getAlpha() == 0f;
        }
        assertTrue(faded);
        assertEquals(1f, s.startIconButton.getAlpha(), 0f);
    }
}
