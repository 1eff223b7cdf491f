/*
 * Robolectric tests drive LinkManagerActivity through its own views and check the results in two
 * places: the links stored through LinkStore, and the labels in the link grid of a running
 * TabStartService dock. Each test first clears the static fields the activity and service keep, so
 * an instance, listener or link list from an earlier test cannot leak in. Tests that check the
 * dock call startDock before opening the activity, so that a service instance already exists when
 * the activity saves, deletes or switches a link. Most clicks post work to the main looper, so the
 * helpers idle it before anything is asserted.
 */
package com.dalrodor.onetouchlauncher;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. Without it, a dock or activity built by an earlier test stays
     * reachable through these static fields, and the dialog and toast shadows would still hold
     * that test's latest dialog and toast.
     */
    @Before
    public void clearStatics() {
        LinkManagerActivity.currentInstance = null;
        LinkManagerActivity.lastLanguage = null;
        TabStartService.instance = null;
        TabStartService.clipChangeListener = null;
        TabStartService.savedLinks = null;
        ShadowDialog.reset();
        ShadowToast.reset();
    }

    /**
     * Runs every task queued on the main looper. Clicks, saves and clipboard changes post
     * follow-up work there, and this call is what makes that work run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity through create, start and resume with the given intent. If loading takes
     * longer than the 300 ms sleep, the assertions see a grid that has not yet been filled.
     */
    private LinkManagerActivity open(Intent intent) throws InterruptedException {
        LinkManagerActivity activity = Robolectric.buildActivity(LinkManagerActivity.class, intent).setup().get();
        // The links load on a thread of their own, then come back to the main thread.
        Thread.sleep(300);
        idle();
        return activity;
    }

    private LinkManagerActivity open() throws InterruptedException {
        return open(new Intent(app, LinkManagerActivity.class));
    }

    /**
     * Seeds a link straight into LinkStore with an empty package name. This skips the editor's
     * checks, so a test can store values the save button would refuse.
     */
    private static void save(String label, String url, boolean active) {
        LinkStore.saveLink(RuntimeEnvironment.getApplication(), new LinkStore.LinkItem(label, url, "", active));
    }

    /**
     * Returns the stored link with exactly this label, or null when none matches, and tests use
     * the null to prove a link is gone. The false argument is needed because links that are
     * switched off must be found as well: the switch test reads an inactive Alpha through this
     * helper.
     */
    private LinkStore.LinkItem stored(String label) {
        for (LinkStore.LinkItem link : LinkStore.loadLinks(app, false))
            if (link.label.equals(label))
                return link;
        return null;
    }

    /**
     * Overlay permission is granted before the service is built, and the looper is idled so the
     * setup the service posts has finished before the test reads its grid.
     */
    private TabStartService startDock() {
        ShadowSettings.setCanDrawOverlays(true);
        TabStartService service = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** The labels the dock's link tab lists. */
    private static List<String> dockLinks(TabStartService service) {
        // A grid with no adapter yields an empty list instead of failing, so "the dock shows
        // nothing" can be asserted the same way in every case.
        ArrayList<String> labels = new ArrayList<>();
        GridView grid = service.linkGrid;
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            labels.add(((LinkStore.LinkItem) grid.getAdapter().getItem(i)).label);
        return labels;
    }

    /**
     * Idles first because the grid rebuilds its children after a data change. The argument n is a
     * child index, so 0 is the first link in the order the grid shows.
     */
    private static View cell(LinkManagerActivity activity, int n, int id) {
        idle();
        return activity.gridView.getChildAt(n).findViewById(id);
    }

    /**
     * Fills the editor and presses save, but never opens the editor itself: the caller must first
     * press addNewBtn or come in through an edit.
     */
    private static void type(LinkManagerActivity activity, String label, String url, boolean active) {
        ((EditText) activity.findViewById(R.id.linkLabelEt)).setText(label);
        ((EditText) activity.findViewById(R.id.linkURLEt)).setText(url);
        activity.activeCheckBox.setChecked(active);
        activity.findViewById(R.id.saveBtn).performClick();
        idle();
    }

    /**
     * Clicks a button, given as a DialogInterface constant, on the newest dialog. The cast
     * requires that dialog to be an androidx AlertDialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Idles after the change so that clipboard listeners, such as the dock's notice, have run
     * before the caller asserts.
     */
    private void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
        idle();
    }

    @Test
    public void aNewLinkIsSavedWithItsAppAndShowsInTheDock() throws Exception {
        // Old is stored active before the dock starts, so the dock first lists only it.
        save("Old", "https://old.org/", true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Registers one activity for the exact VIEW intent of the lowercased URL. That gives the
        // open-with list a single app between its first and last rows.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        PackageInfo browserPackage = new PackageInfo();
        browserPackage.packageName = "org.example.browser";
        browserPackage.applicationInfo = new ApplicationInfo();
        browserPackage.applicationInfo.packageName = "org.example.browser";
        // Also installs the package itself, so the package manager knows the app.
        shadowOf(app.getPackageManager()).installPackage(browserPackage);
        TabStartService service = startDock();
        assertEquals(Arrays.asList("Old"), dockLinks(service));

        LinkManagerActivity activity = open();
        activity.findViewById(R.id.addNewBtn).performClick();
        assertEquals(View.VISIBLE, activity.editPad.getVisibility());
        ((EditText) activity.findViewById(R.id.linkURLEt)).setText("HTTPS://Example.com/");
        activity.findViewById(R.id.openWithBtn).performClick();
        // Row 0 is "any", the last row "other": the browser sits between them.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("org.example.browser", activity.openWithPackageTextView.getText().toString());
        type(activity, "Example", "HTTPS://Example.com/", true);

        LinkStore.LinkItem link = stored("Example");
        assertEquals("https://example.com/", link.url);
        assertEquals("org.example.browser", link.packageName);
        assertTrue(link.active);
        assertEquals(View.GONE, activity.editPad.getVisibility());
        assertEquals(2, activity.gridView.getAdapter().getCount());
        // The dock updates without being restarted. Its expected lists, here and in the other
        // tests, follow label order.
        assertEquals(Arrays.asList("Example", "Old"), dockLinks(service));
    }

    @Test
    public void editFromTheDockOpensTheEditorOnThatLinkAndSavesItUnderItsNewLabel() throws Exception {
        save("Alpha", "https://alpha.org/", true);
        save("Beta", "sms:0123", true);
        TabStartService service = startDock();
        // Picks index 1 among the active links, which in label order is Beta, as though the user
        // had chosen it on the dock.
        service.selectedLink = LinkStore.loadLinks(app, true).get(1);
        service.editLinkButton.performClick();
        // The dock's edit button starts the link screen. That intent is passed to open so the
        // activity receives whatever the dock put into it.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkManagerActivity.class.getName(), edit.getComponent().getClassName());

        LinkManagerActivity activity = open(edit);
        assertEquals(View.VISIBLE, activity.editPad.getVisibility());
        // The checked edit box marks the editor as changing an existing link rather than adding a
        // new one.
        assertTrue(activity.editCheckBox.isChecked());
        assertEquals("Beta", activity.linkLabelEditText.getText().toString());
        assertEquals("sms:0123", activity.linkUrlEditText.getText().toString());
        // The new label "Beta/2" is stored as "Beta2", so the slash is dropped, and the URL keeps
        // both numbers after the comma.
        type(activity, "Beta/2", "sms:0123,0456", true);

        // The old label no longer exists, so the save renamed Beta instead of keeping a copy
        // beside it.
        assertNull(stored("Beta"));
        assertEquals("sms:0123,0456", stored("Beta2").url);
        assertEquals(Arrays.asList("Alpha", "Beta2"), dockLinks(service));
        // The cell's edit icon opens the same editor.
        cell(activity, 0, R.id.imgEdit).performClick();
        assertEquals("Alpha", activity.linkLabelEditText.getText().toString());
    }

    @Test
    public void saveRefusesAnEmptyLabelAnActiveLinkWithoutSchemeAndATakenLabel() throws Exception {
        save("Taken", "tel:1", true);
        LinkManagerActivity activity = open();
        activity.findViewById(R.id.addNewBtn).performClick();
        // An empty label is refused even though the URL is valid.
        type(activity, "", "https://a.org/", true);
        assertEquals(app.getString(R.string.please_enter_label), ShadowToast.getTextOfLatestToast());
        // An active link whose URL has no scheme is refused, and nothing is stored.
        type(activity, "Plain", "www.a.org", true);
        assertEquals(app.getString(R.string.active_link_prefix_note), ShadowToast.getTextOfLatestToast());
        assertNull(stored("Plain"));
        // The label check compares against the stored labels. The toast is the label followed by
        // the already_exist text, and the first link keeps its URL.
        type(activity, "Taken", "tel:2", true);
        assertEquals("Taken" + app.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("tel:1", stored("Taken").url);
        // An inactive link may hold any text.
        type(activity, "Plain", "www.a.org", false);
        assertFalse(stored("Plain").active);

        // The prefix buttons put the scheme in front; a call link has no open-with app.
        activity.findViewById(R.id.addNewBtn).performClick();
        activity.linkUrlEditText.setText("http://0123");
        activity.findViewById(R.id.telBtn).performClick();
        assertEquals("tel:0123", activity.linkUrlEditText.getText().toString());
        assertEquals(View.GONE, activity.openWithRow.getVisibility());
        // The mail button in turn replaces "tel:", which brings the open-with row back.
        activity.findViewById(R.id.mailBtn).performClick();
        assertEquals("mailto:0123", activity.linkUrlEditText.getText().toString());
        assertEquals(View.VISIBLE, activity.openWithRow.getVisibility());
    }

    @Test
    public void deleteAsksFirstAndLongPressDeletesAtOnceBothTellingTheDock() throws Exception {
        save("Alpha", "https://alpha.org/", true);
        save("Beta", "https://beta.org/", true);
        TabStartService service = startDock();
        LinkManagerActivity activity = open();

        // Cell 0 is Alpha. Its delete icon only asks, and the negative answer leaves both links in
        // place.
        cell(activity, 0, R.id.imgDel).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, LinkStore.loadLinks(app, false).size());
        cell(activity, 0, R.id.imgDel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("Alpha"));
        assertEquals(Arrays.asList("Beta"), dockLinks(service));

        // After Alpha is gone, cell 0 is Beta. The long press deletes it with no dialog, and the
        // idle lets the dock update.
        cell(activity, 0, R.id.imgDel).performLongClick();
        idle();
        assertTrue(LinkStore.loadLinks(app, false).isEmpty());
        assertEquals(0, activity.gridView.getAdapter().getCount());
        assertTrue(dockLinks(service).isEmpty());
    }

    @Test
    public void aLinkSwitchedOffLeavesTheDockAndOnlyAKnownSchemeSwitchesOn() throws Exception {
        save("Alpha", "https://alpha.org/", true);
        save("Bare", "www.bare.org", false);
        TabStartService service = startDock();
        LinkManagerActivity activity = open();

        // A tap on the cell's box saves the change at once, with no save button, and the dock
        // drops the link.
        cell(activity, 0, R.id.activeCB).performClick();
        idle();
        assertFalse(stored("Alpha").active);
        assertTrue(dockLinks(service).isEmpty());
        cell(activity, 0, R.id.activeCB).performClick();
        idle();
        assertTrue(stored("Alpha").active);
        assertEquals(Arrays.asList("Alpha"), dockLinks(service));

        // Cell 1 is Bare, whose URL has no scheme. Switching it on is refused with the prefix
        // note.
        cell(activity, 1, R.id.activeCB).performClick();
        assertEquals(app.getString(R.string.active_link_prefix_note), ShadowToast.getTextOfLatestToast());
        assertFalse(stored("Bare").active);
        // Reading the cell again, after an idle, shows the box unchecked, so the view follows the
        // stored value and not the tap.
        assertFalse(((android.widget.CheckBox) cell(activity, 1, R.id.activeCB)).isChecked());
    }

    /** Starred phone rows, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column "data1" is the value of ContactsContract.CommonDataKinds.Phone.NUMBER.
            // Every query returns a cursor, empty when nothing matches.
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "display_name"});
            // The starred rows come back only when the selection is exactly "starred=1" on the
            // phone URI, so any other selection gets an empty list.
            if ("starred=1".equals(selection) && uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"0111", "Ann"});
                cursor.addRow(new Object[]{"0222", "Bob"});
                cursor.addRow(new Object[]{"0333", "Cid"});
            } else if (uri.getPath().startsWith("/data/phones/")) {
                cursor.addRow(new Object[]{"0999", "Dan"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void starredContactsBecomeCallLinks() throws Exception {
        // Registering under the contacts authority routes the activity's content resolver queries
        // to the provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Known already contains 0222, Bob's number, so the import must skip Bob.
        save("Known", "tel:0999,0222", true);
        TabStartService service = startDock();
        LinkManagerActivity activity = open();

        // Without the contacts permission the button asks for it first.
        activity.findViewById(R.id.addNewFromFavContactBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The test calls the activity's result callback itself, with the request code the activity
        // used.
        assertEquals(556, request.requestCode);
        // A refusal shows a toast and keeps the confirm pad hidden. The grant on the following
        // line opens it, even though the shadow app itself never received the permission.
        activity.onRequestPermissionsResult(556, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.please_grant_contact_permission_on_setting), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.confirmPad.getVisibility());
        activity.onRequestPermissionsResult(556, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, activity.confirmPad.getVisibility());

        // Asking for each: only the contact answered with yes is added, and shows at once. No
        // count is shown for links not yet answered.
        ShadowToast.reset();
        activity.confirmEachCheckBox.setChecked(true);
        activity.findViewById(R.id.confirmYes).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The dialog shadow is reset so that answer() clicks the dialog this second press opens
        // and not the one already answered.
        ShadowDialog.reset();
        activity.findViewById(R.id.confirmYes).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // An imported contact is labelled with name, dash and number, and its URL is "tel:"
        // followed by the number.
        assertEquals("tel:0333", stored("Cid-0333").url);
        assertEquals(2, activity.gridView.getAdapter().getCount());
        assertEquals(Arrays.asList("Cid-0333", "Known"), dockLinks(service));
        assertNull(ShadowToast.getTextOfLatestToast());

        // All at once: a number already inside a call link is skipped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.addNewFromFavContactBtn).performClick();
        activity.confirmEachCheckBox.setChecked(false);
        // Nothing asks per contact this time. Ann is new, Bob's 0222 is inside Known and Cid is
        // already stored, so the toast reports a count of 1.
        activity.findViewById(R.id.confirmYes).performClick();
        idle();
        LinkStore.LinkItem ann = stored("Ann-0111");
        assertEquals("tel:0111", ann.url);
        assertEquals("", ann.packageName);
        assertTrue(ann.active);
        assertNull(stored("Bob-0222"));
        assertEquals("1 " + app.getString(R.string.link_added_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.confirmPad.getVisibility());
        assertEquals(Arrays.asList("Ann-0111", "Cid-0333", "Known"), dockLinks(service));

        // The contact button picks a number and adds it to the link being edited.
        activity.findViewById(R.id.addNewBtn).performClick();
        activity.findViewById(R.id.telBtn).performClick();
        activity.findViewById(R.id.addContactBtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Request code 1 with -1, the value of Activity.RESULT_OK. The data URI reaches the
        // provider's second branch and returns 0999.
        activity.onActivityResult(1, -1, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/7")));
        assertEquals("tel:0999", activity.linkUrlEditText.getText().toString());
        activity.onActivityResult(1, -1, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/7")));
        // A second pick is added after a comma, and the same number is not filtered out.
        assertEquals("tel:0999,0999", activity.linkUrlEditText.getText().toString());
    }

    @Test
    public void anEmptyListOffersTheSampleLinks() throws Exception {
        // No links are seeded, so opening the screen raises the sample-links question.
        TabStartService service = startDock();
        LinkManagerActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.generate_sample_link_confirm),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        List<String> urls = new ArrayList<>();
        for (LinkStore.LinkItem link : LinkStore.loadLinks(app, true))
            urls.add(link.url);
        assertTrue(urls.containsAll(Arrays.asList("tel:0123456789", "sms:0123456789,9876543210",
                "mailto:someone@server.com,someones@server.com", "https://play.google.com/")));
        // Exactly four links are created, all active: loadLinks(app, true) returns four, and the
        // activity and the dock each show four.
        assertEquals(4, urls.size());
        assertEquals(4, activity.gridView.getAdapter().getCount());
        assertEquals(4, dockLinks(service).size());
    }

    @Test
    public void aCopiedLinkOpensAFilledEditorFromTheButtonAndFromTheNotification() throws Exception {
        save("Alpha", "https://alpha.org/", true);
        setClipboard("https://alpha.org/");
        LinkManagerActivity activity = open();
        // A link that is stored already is not offered.
        assertEquals(View.GONE, activity.addFromClipboardButton.getVisibility());

        // A second open builds a new activity, which reads the changed clipboard.
        setClipboard("HTTPS://Example.com/Page");
        activity = open();
        assertEquals(View.VISIBLE, activity.addFromClipboardButton.getVisibility());
        assertEquals(View.GONE, activity.editPad.getVisibility());
        activity.addFromClipboardButton.performClick();
        assertEquals(View.VISIBLE, activity.editPad.getVisibility());
        assertEquals("https:example.compage", activity.linkLabelEditText.getText().toString());
        assertEquals("https://example.com/page", activity.linkUrlEditText.getText().toString());

        // The "newfromclipboard" action skips the button and opens the editor already filled. The
        // unchecked edit box marks the link as new.
        activity = open(new Intent(app, LinkManagerActivity.class).putExtra("action", "newfromclipboard"));
        assertEquals(View.VISIBLE, activity.editPad.getVisibility());
        assertFalse(activity.editCheckBox.isChecked());
        assertEquals("https://example.com/page", activity.linkUrlEditText.getText().toString());
    }

    @Test
    public void activeCallLinksAskForTheCallPermissionOnLoadAndOnExit() throws Exception {
        // An active call link makes the screen ask for the call permission as soon as its links
        // load.
        save("Home", "tel:0123", true);
        LinkManagerActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(557, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Refused for good: a dialog leads to the app's settings page.
        activity.onRequestPermissionsResult(557, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        assertFalse(activity.isFinishing());

        // A call link added on a screen that had none is checked on exit.
        LinkStore.removeLink(app, "Home");
        save("Web", "https://web.org/", true);
        activity = open();
        activity.findViewById(R.id.addNewBtn).performClick();
        type(activity, "Home", "tel:0123", true);
        activity.findViewById(R.id.exitBtn).performClick();
        // Exit asks with its own request code and does not finish until that request is answered.
        assertEquals(558, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
        // The refusal reuses the permission array from the first request. Answering the dialog
        // negatively lets the screen finish.
        activity.onRequestPermissionsResult(558, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Once the permission is held, exit finishes at once without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity = open();
        activity.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkCopiedWhileTheDockRunsPostsANoticeThatOpensTheLinkScreen() throws Exception {
        save("Alpha", "https://alpha.org/", true);
        // The running dock is what watches the clipboard, so it must be started before the
        // clipboard changes.
        startDock();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        setClipboard("just some words");
        // Text that is not a link posts no notice with id 0.
        assertNull(shadowOf(notifications).getNotification(0));

        setClipboard("https://example.com/");
        // A link that is not stored posts notice 0. Its content intent opens the link screen with
        // the same action extra the clipboard test uses.
        Notification notice = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.link_open_prompt), shadowOf(notice).getContentText().toString());
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(LinkManagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("newfromclipboard", opened.getStringExtra("action"));

        setClipboard("https://alpha.org/");
        // A stored link replaces notice 0, which now carries the "already exists" prompt.
        notice = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.link_exist_prompt), shadowOf(notice).getContentText().toString());
    }
}
