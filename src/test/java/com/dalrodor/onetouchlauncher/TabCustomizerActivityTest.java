/*
 * Robolectric tests check that each edit on the tab customizer screen is written to LinkStore
 * preferences and reaches a running TabStartService. Statics survive between tests in one JVM, so
 * clearStatics resets them before each test. startDock runs the dock with overlay permission
 * granted, and open builds the activity. The cell and click helpers find a grid cell by the label
 * it shows, press a button inside it, and drain the main looper so posted work has landed before
 * any assertion. stopDock destroys the dock after each test.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabCustomizerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TabStartService> dockController;

    @Before
    public void clearStatics() {
        TabCustomizerActivity.lastLanguage = null;
        AppManagerActivity.lastLanguage = null;
        AppManagerActivity.instance = null;
        AppInstallationReceiver.registered = false;
        TabStartService.instance = null;
        // The enabled and visible id strings are reset to these defaults, because the move and
        // hide tests compare exact strings derived from this visible order.
        TabGroup.enabledIds = "0,1,2,3,4,5,6,7,8";
        TabGroup.visibleIds = "0,1,2,3,4,7,6,5";
        ShadowDialog.reset();
    }

    /**
     * Runs every task queued on the main looper, so updates that the activity or the dock posted
     * are done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabStartService startDock() {
        // Without overlay permission the service stops itself at once, so the permission is
        // granted before it is built.
        ShadowSettings.setCanDrawOverlays(true);
        dockController = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        idle();
        // Reads the static instance, which the service sets when it starts.
        return TabStartService.instance;
    }

    @After
    public void stopDock() {
        // Tests that never start the dock leave this null.
        if (dockController != null)
            dockController.destroy();
    }

    private static TabCustomizerActivity open(Intent intent) {
        TabCustomizerActivity activity = Robolectric.buildActivity(TabCustomizerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private TabCustomizerActivity open() {
        return open(new Intent(app, TabCustomizerActivity.class));
    }

    /** The cell of the tab in one of the two grids, found by the label it shows. */
    private static View cell(GridView grid, int tabId) {
        // Idles first so the grid has laid out its children after an adapter change. The match is
        // on the tab's summary text, so the first cell with that label wins. The AssertionError
        // also makes a bare call serve as a check that the tab sits in this grid.
        idle();
        String label = TabGroup.findById(tabId).summary;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.label)).getText().toString().equals(label))
                return cell;
        }
        throw new AssertionError("tab " + tabId + " not in the grid");
    }

    private static void click(GridView grid, int tabId, int buttonId) {
        cell(grid, tabId).findViewById(buttonId).performClick();
        idle();
    }

    private static GridView dockGrid(TabStartService dock, int tabId) {
        // The dock's grids are indexed by the tab's position in allTabs, not by its id.
        return dock.tabGrids[TabGroup.allTabs.indexOf(TabGroup.findById(tabId))];
    }

    /** The ids of the tabs the running dock lists, in its order. */
    private static ArrayList<Integer> dockTabs(TabStartService dock) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The dock lists tabs in the reverse of the visible string: the visible string
        // 0,1,2,3,7,4,6,5 is listed as 5,6,4,7,3,2,1,0.
        for (TabGroup tab : dock.tabGroups)
            ids.add(tab.id);
        return ids;
    }

    @Test
    public void movingATabUpOrDownIsStoredAndTheDockFollows() {
        TabStartService dock = startDock();
        TabCustomizerActivity activity = open();

        // Tab 4 starts at index 4 of 0,1,2,3,4,7,6,5. Up swaps it with the later 7, which puts it
        // earlier in the reversed dock list. The two Downs that follow go from 0,1,2,3,7,4,6,5 to
        // 0,1,2,3,4,7,6,5 and then to 0,1,2,4,3,7,6,5.
        click(activity.grid, 4, R.id.btnUp);
        assertEquals("0,1,2,3,7,4,6,5", LinkStore.getString(app, LinkStore.PrefKey.visibleTabString.name(), ""));
        assertEquals(Arrays.asList(5, 6, 4, 7, 3, 2, 1, 0), dockTabs(dock));
        click(activity.grid, 4, R.id.btnDown);
        click(activity.grid, 4, R.id.btnDown);
        assertEquals("0,1,2,4,3,7,6,5", LinkStore.getString(app, LinkStore.PrefKey.visibleTabString.name(), ""));
        assertEquals(Arrays.asList(5, 6, 7, 3, 4, 2, 1, 0), dockTabs(dock));
    }

    @Test
    public void hidingAndShowingATabMovesItBetweenTheGrids() {
        TabStartService dock = startDock();
        TabCustomizerActivity activity = open();

        // Unchecking removes 7 from the visible string and puts its cell in the hidden grid,
        // hgrid.
        click(activity.grid, 7, R.id.chkEnabled);
        assertEquals("0,1,2,3,4,6,5", LinkStore.getString(app, LinkStore.PrefKey.visibleTabString.name(), ""));
        cell(activity.hgrid, 7);
        assertFalse(dockTabs(dock).contains(7));

        click(activity.hgrid, 7, R.id.chkEnabled);
        // Showing the tab again appends it at the end of the string. Because the dock list is
        // reversed, that makes it the dock's first tab.
        assertEquals("0,1,2,3,4,6,5,7", LinkStore.getString(app, LinkStore.PrefKey.visibleTabString.name(), ""));
        cell(activity.grid, 7);
        assertEquals(7, (int) dockTabs(dock).get(0));
    }

    @Test
    public void aNewTabIsNamedGivenAnIconAndShownInTheDock() {
        TabStartService dock = startDock();
        TabCustomizerActivity activity = open();

        // The new tab gets the next id, 9, and is added to the enabled string only. It waits in
        // the hidden grid until its box is checked.
        activity.newBtn.performClick();
        idle();
        assertEquals("0,1,2,3,4,5,6,7,8,9", LinkStore.getString(app, LinkStore.PrefKey.enableTabString.name(), ""));
        click(activity.hgrid, 9, R.id.chkEnabled);
        assertEquals(9, (int) dockTabs(dock).get(0));

        // A plain click on a cell opens the edit panel. The icon is picked by its tag inside the
        // R.id.ib container, and Save stores the name under key "9" and the icon under "9:icon".
        cell(activity.grid, 9).performClick();
        assertEquals(View.VISIBLE, activity.epLayout.getVisibility());
        activity.labelEt.setText("Work");
        activity.findViewById(R.id.ib).findViewWithTag("gameicon_2").performClick();
        activity.findViewById(R.id.saveBtn).performClick();
        idle();
        assertEquals(View.GONE, activity.epLayout.getVisibility());
        assertEquals("Work", LinkStore.getString(app, "9", ""));
        assertEquals("gameicon_2", LinkStore.getString(app, "9:icon", ""));
        cell(activity.grid, 9);
        TabGroup shown = dock.tabGroups.get(0);
        assertEquals("Work", shown.summary);
        // The resource id the shadow drawable was created from shows that the dock rebuilt its
        // icon from the saved name.
        assertEquals(R.drawable.gameicon_2, shadowOf(shown.icon).getCreatedFromResId());

        // The next edit starts with no icon picked: a new name alone keeps that tab's icon.
        cell(activity.grid, 5).performClick();
        activity.labelEt.setText("Web");
        activity.findViewById(R.id.saveBtn).performClick();
        idle();
        assertEquals("Web", LinkStore.getString(app, "5", ""));
        assertEquals("", LinkStore.getString(app, "5:icon", ""));
        assertEquals(R.drawable.lightning, shadowOf(TabGroup.findById(5).icon).getCreatedFromResId());
    }

    @Test
    public void deletingACustomTabAfterItsDialogDropsItsFileAndName() throws Exception {
        TabStartService dock = startDock();
        TabCustomizerActivity activity = open();
        activity.newBtn.performClick();
        idle();
        // The name is written straight to LinkStore, so the activity is made to reload its tabs
        // and then its grids to show it.
        LinkStore.putString(app, "9", "Work");
        activity.reloadTabs();
        activity.reloadGrids();
        // The app itself is a launcher app; it is sorted into the new tab.
        LinkStore.moveAppToTab(app, app.getPackageName(), 9, true);
        // Sorting an app into tab 9 gives the tab a file named after its id in the storage dir.
        File tabFile = new File(LinkStore.getStorageDir(app), "9");
        assertTrue(tabFile.exists());

        // The new tab is still hidden, so its delete button is pressed in hgrid. The AlertDialog
        // it opens must be confirmed with the positive button before anything is removed.
        click(activity.hgrid, 9, R.id.btnDel);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(TabGroup.findById(9).isEnabled());
        assertEquals("0,1,2,3,4,5,6,7,8", LinkStore.getString(app, LinkStore.PrefKey.enableTabString.name(), ""));
        assertFalse(tabFile.exists());
        assertEquals("", LinkStore.getString(app, "9", ""));
        assertEquals(View.VISIBLE, activity.newBtn.getVisibility());
        assertFalse(activity.hiddenTabs.contains(TabGroup.findById(9)));
        // Its apps go back to tab 4, "other", in the running dock too.
        assertTrue(LinkStore.appGroups[4].contains(LinkStore.appsByPackage.get(app.getPackageName())));
        // The dock's grid for tab 4 must hold the same number of entries as appGroups[4], which
        // shows the dock's adapter was refreshed.
        assertEquals(LinkStore.appGroups[4].size(), dockGrid(dock, 4).getCount());
    }

    @Test
    public void aLongPressOnATabInTheAppScreenOpensItsEditor() {
        // The name is stored before the manager is built so that its tab view shows it.
        LinkStore.putString(app, "3", "Play");
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        idle();
        for (View tab : manager.tabViews) {
            // The tabViews array can hold null entries. Each label's tag holds a tab id as an
            // Integer, so equals(3) matches tab 3.
            if (tab != null && tab.findViewById(R.id.label).getTag().equals(3))
                tab.performLongClick();
        }
        // The long press starts the customizer, and the Intent it started is used to open it on
        // tab 3.
        TabCustomizerActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.epLayout.getVisibility());
        assertEquals("Play", activity.labelEt.getText().toString());
        assertEquals(3, activity.currentTab);

        activity.findViewById(R.id.cancelBtn).performClick();
        assertEquals(View.GONE, activity.epLayout.getVisibility());
        // Cancel hides the panel and sets currentTab back to -1, meaning no tab is being edited.
        assertEquals(-1, activity.currentTab);
    }
}
