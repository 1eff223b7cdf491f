/*
 * Robolectric tests for the file-shortcut manager screen, its file picker dialog, and how saved
 * shortcuts show up in the dock's file tab. Shortcuts are written through LinkStore, and real
 * files are created under external storage. The tests click the screen's buttons, grid cells and
 * dialogs, then check both the stored entries and the items in the dock grid's adapter. Shortcut
 * loading and thumbnail loading both run on threads of their own. Helpers therefore sleep briefly
 * and then idle the main looper, and one helper scans live threads to find the picker's loader.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.tabs.FileDialog;
import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileShortcutManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * External storage root; every test path sits under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Clears the screen's and the service's static fields and the thumbnail cache. Resetting
        // the dialog and toast shadows makes sure getLatestDialog and the latest toast come from
        // the current test.
        FileShortcutManagerActivity.currentInstance = null;
        FileShortcutManagerActivity.lastLanguage = null;
        FileShortcutManagerActivity.currentBrowseDir = "";
        TabStartService.instance = null;
        TabStartService.clipChangeListener = null;
        TabStartService.fileShortcuts = null;
        FileDialog.thumbnailCache = null;
        ShadowDialog.reset();
        ShadowToast.reset();
        // Builds the folders used below: Music holds two empty .mp3 files, and Photos holds a real
        // 64x64 PNG so a thumbnail can actually be decoded from it.
        root = Environment.getExternalStorageDirectory();
        new File(root, "Music").mkdirs();
        new File(root, "Music/song.mp3").createNewFile();
        new File(root, "Music/tune.mp3").createNewFile();
        new File(root, "Photos").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(root, "Photos/cat.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fixed 300 ms sleep gives the loader thread time to finish before idle() delivers its
     * result to the main thread.
     */
    private FileShortcutManagerActivity open(Intent intent) throws InterruptedException {
        FileShortcutManagerActivity activity = Robolectric.buildActivity(FileShortcutManagerActivity.class, intent).setup().get();
        // The shortcuts load on a thread of their own, then come back to the main thread.
        Thread.sleep(300);
        idle();
        return activity;
    }

    private FileShortcutManagerActivity open() throws InterruptedException {
        return open(new Intent(app, FileShortcutManagerActivity.class));
    }

    /**
     * Stores a shortcut whose path is root plus path, with an empty package name and the given
     * active flag.
     */
    private void save(String title, String path, boolean active) {
        LinkStore.saveShortcut(app, new LinkStore.FileEntry(title, new File(root, path).getPath(), "", active));
    }

    /**
     * Returns null when no stored entry has this title; tests use that to show a delete or rename
     * took effect.
     */
    private LinkStore.FileEntry stored(String title) {
        for (LinkStore.FileEntry entry : LinkStore.loadFileShortcuts(app, false))
            if (entry.title.equals(title))
                return entry;
        return null;
    }

    /**
     * Starts the dock service with overlay drawing allowed; idle() lets its setup finish before
     * the grid is read.
     */
    private TabStartService startDock() {
        ShadowSettings.setCanDrawOverlays(true);
        TabStartService service = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** The titles the dock's file tab lists. */
    private static List<String> dockFiles(TabStartService service) {
        // Reads titles straight from the grid's adapter and returns an empty list when no adapter
        // is set yet.
        ArrayList<String> titles = new ArrayList<>();
        GridView grid = service.shortcutGrid;
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            titles.add(((LinkStore.FileEntry) grid.getAdapter().getItem(i)).title);
        return titles;
    }

    /**
     * Idles first so the grid has laid out child views for its current adapter; n counts the
     * children on screen.
     */
    private static View cell(FileShortcutManagerActivity activity, int n, int id) {
        idle();
        return activity.shortcutGrid.getChildAt(n).findViewById(id);
    }

    /**
     * Fills in the editor fields, sets the active box, presses save, then idles so the follow-up
     * work runs.
     */
    private static void type(FileShortcutManagerActivity activity, String title, String path, boolean active) {
        ((EditText) activity.findViewById(R.id.fileTitleEt)).setText(title);
        ((EditText) activity.findViewById(R.id.fileLocationEt)).setText(path);
        activity.activeCheckBox.setChecked(active);
        activity.findViewById(R.id.saveBtn).performClick();
        idle();
    }

    /**
     * Presses a button on the latest androidx AlertDialog, which in these tests is the delete
     * confirmation.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The picker the browse button opened, and its grid. */
    private static android.app.AlertDialog picker() {
        idle();
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static GridView pickerGrid() {
        return (GridView) picker().findViewById(R.id.contentGv);
    }

    /**
     * Adapter items are plain names, including ".." for the parent folder once inside a subfolder.
     */
    private static List<String> pickerNames() {
        ArrayList<String> names = new ArrayList<>();
        GridView grid = pickerGrid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add((String) grid.getAdapter().getItem(i));
        return names;
    }

    /** Taps the picker row with this name. */
    private static void tap(String name) {
        idle();
        GridView grid = pickerGrid();
        // Matches rows on their visible label text; the AssertionError lists the names that are on
        // screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + pickerNames());
    }

    @Test
    public void aFilePickedInTheBrowserIsSavedWithItsAppAndShowsInTheDock() throws Exception {
        // Notes is stored before the service starts, so the dock shows it first.
        save("Notes", "Music", true);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(new File(root, "Music/song.mp3")), "audio/mpeg");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "org.example.player";
        player.activityInfo.name = "org.example.player.Main";
        // A fake player is registered for the mp3's view intent and installed, so the open-with
        // list has an app to offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, player);
        PackageInfo playerPackage = new PackageInfo();
        playerPackage.packageName = "org.example.player";
        playerPackage.applicationInfo = new ApplicationInfo();
        playerPackage.applicationInfo.packageName = "org.example.player";
        shadowOf(app.getPackageManager()).installPackage(playerPackage);
        TabStartService service = startDock();
        assertEquals(Arrays.asList("Notes"), dockFiles(service));

        FileShortcutManagerActivity activity = open();
        activity.findViewById(R.id.addNewBtn).performClick();
        assertEquals(View.VISIBLE, activity.editPad.getVisibility());
        // Browsing starts at the root; tapping Music opens that folder, and tapping song.mp3 fills
        // the location field and closes the picker.
        activity.findViewById(R.id.browseBtn).performClick();
        tap("Music");
        tap("song.mp3");
        String song = new File(root, "Music/song.mp3").getAbsolutePath();
        assertEquals(song, activity.fileLocationEdit.getText().toString());
        assertFalse(picker().isShowing());
        activity.findViewById(R.id.openWithBtn).performClick();
        // Item 1 of the open-with list is expected to be the registered player.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("org.example.player", activity.openWithPackageText.getText().toString());
        type(activity, "Song", song, true);

        LinkStore.FileEntry entry = stored("Song");
        assertEquals(song, entry.path);
        assertEquals("org.example.player", entry.packageName);
        assertTrue(entry.active);
        assertEquals(View.GONE, activity.editPad.getVisibility());
        // The manager grid now has two entries, and the running dock picked up the new one without
        // a restart.
        assertEquals(2, activity.shortcutGrid.getAdapter().getCount());
        assertEquals(Arrays.asList("Notes", "Song"), dockFiles(service));
    }

    @Test
    public void editFromTheDockOpensTheEditorOnThatShortcutAndSavesItUnderItsNewTitle() throws Exception {
        save("Alpha", "Music", true);
        save("Beta", "Photos/cat.png", true);
        TabStartService service = startDock();
        // Selects the second shortcut, Beta, directly on the service before pressing its edit
        // button.
        service.selectedShortcut = LinkStore.loadFileShortcuts(app, true).get(1);
        service.editShortcutButton.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(FileShortcutManagerActivity.class.getName(), edit.getComponent().getClassName());

        FileShortcutManagerActivity activity = open(edit);
        assertEquals(View.VISIBLE, activity.editPad.getVisibility());
        // The editor opens in edit mode already filled with Beta's fields.
        assertTrue(activity.editCheckBox.isChecked());
        assertEquals("Beta", activity.fileTitleEdit.getText().toString());
        // Saving under "Cat/s" replaces Beta: Beta is gone and the entry is stored as "Cats", so
        // the slash is removed from the title.
        type(activity, "Cat/s", new File(root, "Photos").getPath(), true);

        assertNull(stored("Beta"));
        assertEquals(new File(root, "Photos").getPath(), stored("Cats").path);
        assertEquals(Arrays.asList("Alpha", "Cats"), dockFiles(service));
        // The cell's edit icon opens the same editor, and the browser starts in the shortcut's folder.
        cell(activity, 0, R.id.imgEdit).performClick();
        assertEquals("Alpha", activity.fileTitleEdit.getText().toString());
        activity.findViewById(R.id.browseBtn).performClick();
        // The picker's title shows the folder it opened in, here the Alpha shortcut's Music
        // folder.
        assertEquals(new File(root, "Music").getPath(), shadowOf(picker()).getTitle().toString());
    }

    @Test
    public void saveRefusesAMissingPathAnEmptyTitleAndATakenTitle() throws Exception {
        save("Taken", "Music", true);
        FileShortcutManagerActivity activity = open();
        activity.findViewById(R.id.addNewBtn).performClick();
        // Three saves are refused in turn: a path that does not exist, an empty title, and a title
        // already taken.
        type(activity, "Gone", new File(root, "nothing.txt").getPath(), true);
        assertEquals(app.getString(R.string.file_folder_not_exist), ShadowToast.getTextOfLatestToast());
        type(activity, "", new File(root, "Photos").getPath(), true);
        assertEquals(app.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast());
        type(activity, "Taken", new File(root, "Photos").getPath(), true);
        // The duplicate-title toast is the title followed by the already_exist text.
        assertEquals("Taken" + app.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LinkStore.loadFileShortcuts(app, false).size());
        // The refused saves left the one stored entry untouched, still pointing at Music.
        assertEquals(new File(root, "Music").getPath(), stored("Taken").path);
        // Open-with needs an existing location too.
        activity.fileLocationEdit.setText(new File(root, "nothing.txt").getPath());
        activity.findViewById(R.id.openWithBtn).performClick();
        assertEquals(app.getString(R.string.file_folder_not_exist_check_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstLongPressDeletesAtOnceAndASwitchedOffShortcutLeavesTheDock() throws Exception {
        save("Alpha", "Music", true);
        save("Beta", "Photos", true);
        save("Gamma", "Photos/cat.png", true);
        TabStartService service = startDock();
        FileShortcutManagerActivity activity = open();

        // Cancelling the confirmation keeps all three entries; confirming deletes Alpha, which
        // then also leaves the dock.
        cell(activity, 0, R.id.imgDel).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, LinkStore.loadFileShortcuts(app, false).size());
        cell(activity, 0, R.id.imgDel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("Alpha"));
        assertEquals(Arrays.asList("Beta", "Gamma"), dockFiles(service));

        // A long press deletes at once with no dialog; Beta is now cell 0 because Alpha is gone.
        cell(activity, 0, R.id.imgDel).performLongClick();
        idle();
        assertNull(stored("Beta"));
        assertEquals(Arrays.asList("Gamma"), dockFiles(service));

        // The active box rewrites the stored flag; an inactive entry drops out of the dock and
        // returns when switched back on.
        cell(activity, 0, R.id.activeCB).performClick();
        idle();
        assertFalse(stored("Gamma").active);
        assertTrue(dockFiles(service).isEmpty());
        cell(activity, 0, R.id.activeCB).performClick();
        idle();
        assertTrue(stored("Gamma").active);
        assertEquals(Arrays.asList("Gamma"), dockFiles(service));
    }

    @Test
    public void thePickerFiltersByNameShowsThumbnailsAndHandsAFolderToTheScreen() throws Exception {
        FileShortcutManagerActivity activity = open();
        activity.findViewById(R.id.addNewBtn).performClick();
        // Comparing thread snapshots taken before and after opening the picker isolates its
        // loader; exactly one is started per opening.
        Set<Thread> before = loaders();
        activity.findViewById(R.id.browseBtn).performClick();
        Set<Thread> loader = loaders();
        loader.removeAll(before);
        assertEquals(1, loader.size());
        assertTrue(pickerNames().containsAll(Arrays.asList("Music", "Photos")));

        // Filter by name, then open a folder: the filter is dropped there.
        ((EditText) picker().findViewById(R.id.filterET)).setText("PHO");
        assertFalse(pickerNames().contains("Music"));
        assertTrue(pickerNames().contains("Photos"));
        tap("Photos");
        // Inside Photos the list is ".." then cat.png; the filter is not applied there.
        assertEquals(Arrays.asList("..", "cat.png"), pickerNames());

        // The image row gets its thumbnail from the loader thread.
        Thread.sleep(600);
        idle();
        // Row 1 is cat.png, and its icon must be the very bitmap cached under the file's absolute
        // path.
        ImageView icon = (ImageView) pickerGrid().getChildAt(1).findViewById(R.id.imgIcon);
        Bitmap thumb = FileDialog.thumbnailCache.get(new File(root, "Photos/cat.png").getAbsolutePath());
        assertTrue(thumb != null);
        assertEquals(thumb, ((BitmapDrawable) icon.getDrawable()).getBitmap());

        // "Select this folder" hands the folder to the screen and ends the loader.
        picker().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new File(root, "Photos").getAbsolutePath(), activity.fileLocationEdit.getText().toString());
        // After this selection the stored browse folder is the root the picker opened at, not
        // Photos.
        assertEquals(root.getAbsolutePath(), FileShortcutManagerActivity.currentBrowseDir);
        // The wait gives the loader thread time to exit before the test checks that it is no
        // longer alive.
        Thread.sleep(600);
        assertFalse(loader.iterator().next().isAlive());

        // Cancel just closes the picker, and ends its loader too.
        before = loaders();
        activity.findViewById(R.id.browseBtn).performClick();
        loader = loaders();
        loader.removeAll(before);
        assertEquals(1, loader.size());
        picker().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Thread.sleep(600);
        assertFalse(loader.iterator().next().isAlive());
        // Cancelling leaves the location field as it was.
        assertEquals(new File(root, "Photos").getAbsolutePath(), activity.fileLocationEdit.getText().toString());
    }

    /** The threads running a picker's thumbnail loader. */
    private static Set<Thread> loaders() throws InterruptedException {
        // A thread just started may not have reached its run() yet.
        Thread.sleep(100);
        // Collects every live thread that has a ThumbnailLoader frame anywhere in its stack.
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().equals("app.tabs.ThumbnailLoader"))
                    threads.add(thread.getKey());
        return threads;
    }
}
