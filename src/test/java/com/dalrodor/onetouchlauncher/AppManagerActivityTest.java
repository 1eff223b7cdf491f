/*
 * Exercises the app manager screen under Robolectric with fake launcher apps, through its real
 * click and drag listeners. Every test starts from reset statics, because the screen, the
 * receiver, the dock and LinkStore keep state in static fields. install registers an app with the
 * shadow package manager, open builds and resumes the screen, and startDock runs TabStartService
 * when a test needs the dock's grids. The helpers find cells by tab id or by label and replay a
 * drag as four events, idling the main looper so posted work has run before anything is asserted.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppManagerActivity> controller;
    private ServiceController<TabStartService> dockController;

    @Before
    @SuppressWarnings("unchecked")
    public void clearStatics() {
        // Cleared so a screen left from an earlier test is not treated as open and sent refreshes.
        AppManagerActivity.instance = null;
        AppManagerActivity.lastLanguage = null;
        // Reset so the next open registers the receiver again instead of seeing it as already
        // registered.
        AppInstallationReceiver.registered = false;
        TabStartService.instance = null;
        LinkStore.appsByPackage = new HashMap<String, LinkStore.AppEntry>();
        // A raw array, because Java cannot create an array of a generic type; this is the
        // unchecked warning being suppressed.
        LinkStore.appGroups = new ArrayList[16];
        // Fixed tab ids, so each test sees the same tabs in the same order.
        TabGroup.enabledIds = "0,1,2,3,4,5,6,7,8";
        TabGroup.visibleIds = "0,1,2,3,4,7,6,5";
    }

    /** Installs a launcher app the way the package manager lists it. */
    private void install(String pkg, String label) {
        // The PackageInfo makes the package count as installed, and the ResolveInfo makes it
        // answer the MAIN and LAUNCHER query.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        // nonLocalizedLabel is the label the cells show.
        resolve.nonLocalizedLabel = label;
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    private void startDock() {
        ShadowSettings.setCanDrawOverlays(true);
        dockController = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        idle();
    }

    @After
    public void stopDock() {
        // Only tests that called startDock have a dock to stop.
        if (dockController != null)
            dockController.destroy();
    }

    /** The running dock's app grid of a tab; its count is what the grid lays out. */
    private static GridView dockGrid(int tabId) {
        // tabGrids follows the order of TabGroup.allTabs, so the tab id is first mapped to its
        // position there.
        return TabStartService.instance.tabGrids[TabGroup.allTabs.indexOf(TabGroup.findById(tabId))];
    }

    private AppManagerActivity open() {
        controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab cell of the given tab id; TabAdapter tags each label with its tab's id. */
    private static View tabCell(AppManagerActivity activity, int tabId) {
        for (int i = 0; i < activity.tabViews.length; i++) {
            // Null entries are skipped. The tag is an Integer, so equals against the boxed tabId
            // compares values.
            if (activity.tabViews[i] != null
                    && activity.tabViews[i].findViewById(R.id.label).getTag().equals(tabId))
                return activity.tabViews[i];
        }
        throw new AssertionError("no cell for tab " + tabId);
    }

    /** Selects the tab by tapping its cell, then returns the app cell showing the label. */
    private static View appCell(AppManagerActivity activity, int tabId, String label) {
        // The click loads that tab into appGrid, and idle lets the grid lay out its children
        // before they are read.
        tabCell(activity, tabId).performClick();
        idle();
        GridView grid = activity.appGrid;
        // Only laid-out children are searched, so an app scrolled out of view is not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.label)).getText().toString().equals(label))
                return cell;
        }
        throw new AssertionError(label + " not shown in tab " + tabId);
    }

    private static ArrayList<String> labels(GridView grid) {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.label)).getText().toString());
        return labels;
    }

    /** Drops the dragged cell on the target through the drag listener the screen installed on it. */
    private static void drop(View dragged, View target) {
        // Each event carries the dragged cell as local state, as a drag started from that view
        // would.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(dragged).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENTERED)
                .setLocalState(dragged).build());
        // DROP follows ENTERED, and ENDED closes the drag, so listeners that reset the screen at
        // the end run too.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(dragged).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setLocalState(dragged).build());
        idle();
    }

    @Test
    public void draggingAnAppOntoATabMovesItThere() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.chess", "Chess");
        startDock();
        AppManagerActivity activity = open();
        // New apps sit in tab 4, "other".
        View chess = appCell(activity, 4, "Chess");
        // A long click starts the drag and must show the command layout with its action buttons.
        assertTrue(chess.performLongClick());
        assertEquals(View.VISIBLE, activity.commandLayout.getVisibility());

        drop(chess, tabCell(activity, 3));

        // Each tab's apps are stored in a file named by the tab id, one package per line, and
        // Chess is the first line.
        File stored = new File(LinkStore.getStorageDir(app), "3");
        assertEquals("com.example.chess", Files.readAllLines(stored.toPath()).get(0));
        // The grid still shows tab 4, which no longer lists Chess.
        assertFalse(labels(activity.appGrid).contains("Chess"));
        appCell(activity, 3, "Chess");
        // The running dock's grids of both tabs follow.
        assertEquals(LinkStore.appGroups[3].size(), dockGrid(3).getCount());
        assertEquals(LinkStore.appGroups[4].size(), dockGrid(4).getCount());

        // Dropped on its own tab, then on another, it stands in that one tab alone.
        drop(appCell(activity, 3, "Chess"), tabCell(activity, 3));
        drop(appCell(activity, 3, "Chess"), tabCell(activity, 1));
        assertFalse(Files.readAllLines(stored.toPath()).contains("com.example.chess"));
        appCell(activity, 1, "Chess");
    }

    @Test
    public void droppingOnTheActionButtonsLaunchesInspectsOrUninstalls() {
        install("com.example.mail", "Mail");
        AppManagerActivity activity = open();
        // Opened from the main menu with no dock running, the screen lists the installed apps itself.
        View mail = appCell(activity, 4, "Mail");

        // Each drop on an action button starts one activity, which is read back in order from the
        // shadow application.
        drop(mail, activity.launchButton);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail.Main", launch.getComponent().getClassName());
        drop(mail, activity.appInfoButton);
        Intent info = shadowOf(app).getNextStartedActivity();
        // App info opens the system details screen for the package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());
        drop(mail, activity.uninstallButton);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());
        // The end of the drag hides the action buttons again.
        assertEquals(View.GONE, activity.commandLayout.getVisibility());

        // A plain tap on the cell launches the app directly, without a drag.
        mail.performClick();
        assertEquals("com.example.mail.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppThatCannotStartShowsTheFailureNotice() {
        install("com.example.mail", "Mail");
        AppManagerActivity activity = open();
        View mail = appCell(activity, 4, "Mail");
        // With checkActivities on, Robolectric throws for an intent that no installed activity
        // resolves, so the launch fails.
        shadowOf(app).checkActivities(true);
        String notice = app.getString(R.string.fail_to_launch_notice);

        mail.performClick();
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        drop(mail, activity.launchButton);
        // A failed launch from the drop puts the app's label and a space before the notice.
        assertEquals("Mail " + notice, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewModeButtonSwitchesBetweenListAndThumbnails() {
        install("com.example.longname", "A Very Long Application Name");
        AppManagerActivity activity = open();
        appCell(activity, 4, "A Very Long Application Name");

        activity.viewModeButton.performClick();
        idle();
        assertEquals(4, activity.appGrid.getNumColumns());
        // Thumbnail cells cut labels to 18 characters.
        assertTrue(labels(activity.appGrid).contains("A Very Long Applic"));

        // The button toggles, so a second click goes back to one column and full labels.
        activity.viewModeButton.performClick();
        idle();
        assertEquals(1, activity.appGrid.getNumColumns());
        assertTrue(labels(activity.appGrid).contains("A Very Long Application Name"));
    }

    @Test
    public void aPackageAddedWhileTheScreenIsOpenShowsUp() {
        install("com.example.mail", "Mail");
        AppManagerActivity activity = open();
        appCell(activity, 4, "Mail");

        install("com.example.chess", "Chess");
        // The screen's receiver rebuilds the cache and posts a refresh, and idle runs that
        // refresh.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        idle();
        appCell(activity, 4, "Chess");

        // Removed while the uninstaller covers the screen, which unregisters the receiver: back on
        // the screen, the app is gone.
        controller.pause();
        shadowOf(app.getPackageManager()).removePackage("com.example.chess");
        // No broadcast is sent for the removal, so only the resume can pick it up.
        controller.resume();
        idle();
        // Tapping the tab redraws the grid from the current groups.
        tabCell(activity, 4).performClick();
        idle();
        assertFalse(labels(activity.appGrid).contains("Chess"));
    }

    @Test
    public void aPackageAddedReachesTheRunningDock() {
        // No screen is open, so only the dock's receiver gets the broadcast.
        startDock();
        install("com.example.chess", "Chess");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        idle();
        // The cache holds the new package, and the dock's grid for tab 4 matches the size of its
        // group.
        assertTrue(LinkStore.appsByPackage.containsKey("com.example.chess"));
        assertEquals(LinkStore.appGroups[4].size(), dockGrid(4).getCount());
    }
}
