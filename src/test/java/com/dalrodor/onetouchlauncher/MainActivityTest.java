/*
 * Robolectric tests of MainActivity, the hub screen: starting and stopping the TabStartService
 * overlay, the overlay permission flow, the rows and buttons that open other screens or send
 * intents, the folders created on first start, and the restart that follows a change of the stored
 * language. Each test clears TabStartService.instance, which the start button reads to choose
 * between starting and stopping, and the lastLanguage field of every screen, so no language is
 * carried over from an earlier test. Intents are read one at a time from the shadow application's
 * queue, so the order of clicks decides which intent each assertion sees.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStatics() {
        MainActivity.lastLanguage = null;
        TabStartService.instance = null;
        LinkManagerActivity.lastLanguage = null;
        FileShortcutManagerActivity.lastLanguage = null;
        AppManagerActivity.lastLanguage = null;
        TabCustomizerActivity.lastLanguage = null;
        SkinCustomizerActivity.lastLanguage = null;
    }

    /**
     * Runs create, start and resume, then idles so that posted work such as the first-start dialog
     * has run.
     */
    private MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Gives the activity's background thread time to finish, then runs the results it posted to
     * the main thread.
     */
    private static void waitForThreads() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes and returns the oldest activity intent not yet read, so each call consumes one.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startButtonStartsTheOverlayAndStopsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open();
        // With overlay permission, the start button sends the service intent and closes the hub.
        activity.findViewById(R.id.startBtn).performClick();
        waitForThreads();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TabStartService.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The service is built from the intent the activity sent. Creating it sets
        // TabStartService.instance, which a new hub then shows as the stop icon.
        TabStartService service = Robolectric.buildService(TabStartService.class, started).create().startCommand(0, 1).get();
        assertNotNull(TabStartService.instance);
        MainActivity again = open();
        assertEquals(R.drawable.stopicon, iconOf(again));
        // Pressing again stops the service, which clears the instance, and the icon goes back to
        // the start drawable.
        again.findViewById(R.id.startBtn).performClick();
        assertNull(TabStartService.instance);
        assertEquals(R.drawable.starticon, iconOf(again));
    }

    /**
     * Compares icons by the resource the button's drawable was created from.
     */
    private static int iconOf(MainActivity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.startBtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startWithoutThePermissionAsksAndStartsOnceItIsGranted() throws Exception {
        // The first-start flag is cleared so the only dialog is the one the start button raises.
        LinkStore.setBooleanSetting(app, LinkStore.PrefKey.firstTimeUseBoolean.name(), false);
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        activity.findViewById(R.id.startBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());

        // Back without the permission: nothing starts.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        // The second result arrives with the permission granted and RESULT_OK, and the service
        // starts.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(TabStartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAStoreOrHomeSettingsTheWebPageAndTheHomeChoiceOpen() {
        ShadowSettings.setCanDrawOverlays(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, an intent that no activity resolves cannot start. Only the
        // browser registered for the store web page is known, so the rate button falls back to
        // that URL and the home button to the system home chooser.
        shadowOf(app).checkActivities(true);
        MainActivity activity = open();
        activity.findViewById(R.id.rateAppBtn).performClick();
        assertEquals(web, nextStarted().getDataString());
        activity.findViewById(R.id.setHomeBtn).performClick();
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void firstStartAsksForTheOverlayPermission() {
        // No first-start flag is stored, so opening the hub shows the overlay question.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The settings intent names this package in a "package:" URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        // Only the first start asks.
        ShadowDialog.reset();
        // The first open recorded the first start, so a second open shows no dialog.
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startCreatesTheLinkAndFileFolders() throws Exception {
        MainActivity activity = open();
        waitForThreads();
        // The folders are created on a background thread, under the app-specific external files
        // dir, in a folder named after the app.
        File root = new File(app.getExternalFilesDir(null), app.getString(R.string.app_name));
        assertTrue(new File(root, "Links").isDirectory());
        assertTrue(new File(root, "Files").isDirectory());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingGroup).getVisibility());
    }

    @Test
    public void rowsAndButtonsOpenTheirScreens() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open();
        // Row and button ids paired by index with the screen each should open. Both option entries
        // lead to PreferencesActivity.
        int[] ids = {R.id.linkTvParent, R.id.appTvParent, R.id.tabTvParent, R.id.optionTvParent, R.id.optionBtn, R.id.clubBtn};
        Class<?>[] screens = {LinkManagerActivity.class, AppManagerActivity.class, TabCustomizerActivity.class,
                PreferencesActivity.class, PreferencesActivity.class, ClubActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // The file row asks for storage first; the answer opens the file screen.
        activity.findViewById(R.id.fileTvParent).performClick();
        // The file row first asks for storage. Feeding the answer with empty arrays is enough to
        // open the file screen.
        activity.onRequestPermissionsResult(2345, new String[0], new int[0]);
        assertEquals(FileShortcutManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareRateAndHomeSendTheirIntents() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open();
        activity.findViewById(R.id.shareAppBtn).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps the real SEND intent, which carries the store URL as its text.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.playstore_app_full_url), send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.rateAppBtn).performClick();
        // Without activity checks, the market URI and the home settings action start directly,
        // with no fallback.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        activity.findViewById(R.id.setHomeBtn).performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextStarted().getAction());

        activity.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewLanguageRestartsTheScreenInIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // German is stored before the first setup, so the hub starts in it and does not restart.
        LinkStore.putString(app, LinkStore.SettingKey.languageString.name(), "de");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(controller.get().isFinishing());
        LinkStore.putString(app, LinkStore.SettingKey.languageString.name(), "fr");
        // After French is stored, a pause and resume makes the hub finish and start itself again.
        // The new instance runs in French.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        MainActivity restarted = open();
        assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void theClubOpensWithItsTitle() {
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class).setup().get();
        assertEquals(app.getString(R.string.club_title), club.getTitle().toString());
    }

    @Test
    public void everyScreenShowsTheStoredLanguageAndRestartsWhenItChanges() {
        ShadowSettings.setCanDrawOverlays(true);
        Class<?>[] screens = {LinkManagerActivity.class, FileShortcutManagerActivity.class, AppManagerActivity.class,
                TabCustomizerActivity.class, SkinCustomizerActivity.class, ClubActivity.class};
        for (Class<?> screen : screens) {
            // The screens share one Resources: each starts from English and must apply "de" itself.
            LinkStore.applyLanguage(app, "en", app.getResources().getDisplayMetrics());
            // Stored after English is applied, so a screen can only show German by applying the
            // stored language itself.
            LinkStore.putString(app, LinkStore.SettingKey.languageString.name(), "de");
            @SuppressWarnings("unchecked")
            ActivityController<? extends android.app.Activity> controller =
                    Robolectric.buildActivity((Class<? extends android.app.Activity>) screen).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getSimpleName(), "de", controller.get().getResources().getConfiguration().locale.getLanguage());
            // The club screen is only checked for the language, not for a restart.
            if (screen == ClubActivity.class)
                continue;
            // Clears earlier intents so nextStarted returns the restart of this screen. The
            // assertion messages name the screen that failed.
            shadowOf(app).clearNextStartedActivities();
            LinkStore.putString(app, LinkStore.SettingKey.languageString.name(), "fr");
            controller.pause().resume();
            assertTrue(screen.getSimpleName(), controller.get().isFinishing());
            assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
        }
    }
}
