/*
 * Drives the options screen under Robolectric and checks what its choices do elsewhere. A setting
 * stored through LinkStore is read by TabStartService, and a language choice restarts the screen
 * and reaches the main menu. A permission or accessibility entry starts PermissionCheckService,
 * which polls until the grant and then reopens the screen at that entry. The screens and services
 * share static fields on several classes, so every test starts from reset values. Work that the
 * activity or service posts runs only when the main looper is idled, so each step is followed by
 * idle or idleFor before its effects are checked.
 */
package com.dalrodor.onetouchlauncher;

import android.Manifest;
import android.app.Application;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import java.time.Duration;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Robolectric's application for the current test; every screen, service and LinkStore read
     * here goes through it, so a value stored by one screen is seen by the next one in the same
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These static fields can outlive a single test; without the reset, a language, service
     * instance or permission check left by an earlier test would change what the screens do here,
     * for example when the polling check gives up.
     */
    @Before
    public void clearStatics() {
        PreferencesActivity.lastLanguage = null;
        MainActivity.lastLanguage = null;
        MainActivity.languageLabel = "";
        TabStartService.instance = null;
        PermissionCheckService.instance = null;
        // No check is recorded and the count is zero, so any check a test finds afterwards comes
        // from its own click.
        PermissionCheckService.currentCheck = PermissionCheckService.CheckType.nocheck;
        PermissionCheckService.checkAttempts = 0;
    }

    /**
     * Builds the screen through create, start, resume and visible, then idles the looper so that
     * work posted during setup, such as scrolling to a requested entry, has run before the test
     * looks at it.
     */
    private PreferencesActivity open(Intent intent) {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Looks only at the direct children of the list and returns the first check box whose text
     * equals the string resource; a missing or renamed entry fails the test with its text instead
     * of returning null.
     */
    private CheckBox checkBox(PreferencesActivity activity, int textId) {
        for (int i = 0; i < activity.list.getChildCount(); i++) {
            View child = activity.list.getChildAt(i);
            if (child instanceof CheckBox && ((CheckBox) child).getText().toString().equals(app.getString(textId)))
                return (CheckBox) child;
        }
        throw new AssertionError("no check box " + app.getString(textId));
    }

    @Test
    public void aSettingWrittenHereIsReadByTheService() {
        // Set before the screen opens, so the screen and the service both run with the overlay
        // permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        // The show-commands entry starts checked with nothing stored; one click unchecks it and
        // stores the new value.
        CheckBox showCommands = checkBox(activity, R.string.pref_show_commands);
        assertTrue(showCommands.isChecked());
        showCommands.performClick();

        // A fresh service, sent flags 0 and start id 1, reads the stored value; cmdGridEnabled
        // being false shows that the click reached storage and not just the check box.
        ServiceController<TabStartService> service = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        assertFalse(service.get().cmdGridEnabled);
        service.destroy();
        // Reopened, the screen shows what is stored.
        assertFalse(checkBox(open(new Intent(app, PreferencesActivity.class)), R.string.pref_show_commands).isChecked());
    }

    @Test
    public void aChosenLanguageRestartsTheScreenAndTheMainMenuShowsIt() {
        // Built without an intent, unlike open(), and kept as a controller so this first screen
        // can be checked for finishing after the choice.
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesActivity activity = controller.get();
        // The list's second child is the language spinner; position 0 is the system-language
        // entry, which stores an empty language, as the end of this test shows.
        Spinner languages = (Spinner) activity.list.getChildAt(1);
        assertEquals(0, languages.getSelectedItemPosition());
        // Looked up in the screen's own language list, so the test does not depend on its order; a
        // position above 0 rules out the system entry.
        int french = activity.languages.indexOf("fr");
        assertTrue(french > 0);
        languages.setSelection(french);
        // The spinner's selection callback is posted, so the choice takes effect only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fr", LinkStore.getLanguage(app, ""));
        // The choice stores "fr", finishes this screen and starts a new one of the same class,
        // which then opens with French resources.
        assertTrue(activity.isFinishing());
        assertEquals(PreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PreferencesActivity restarted = open(new Intent(app, PreferencesActivity.class));
        assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
        assertFalse(restarted.isFinishing());
        // The screens share one Resources: back to English, so the main menu must apply "fr" itself.
        LinkStore.applyLanguage(app, "en", app.getResources().getDisplayMetrics());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("fr", main.get().getResources().getConfiguration().locale.getLanguage());

        // A language changed elsewhere restarts the options screen when it comes back.
        LinkStore.putString(app, LinkStore.SettingKey.languageString.name(), "de");
        ActivityController<PreferencesActivity> again = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Coming back through pause and resume while "de" is stored makes the screen finish
        // itself.
        again.pause().resume();
        assertTrue(again.get().isFinishing());

        // "System language" puts the phone's own locale back on the screens opened after it.
        PreferencesActivity german = open(new Intent(app, PreferencesActivity.class));
        ((Spinner) german.list.getChildAt(1)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", LinkStore.getLanguage(app, ""));
        // Once the stored language is empty, both a newly opened options screen and a new main
        // menu must show the phone's own locale, read from the system resources.
        String system = Resources.getSystem().getConfiguration().locale.getLanguage();
        assertEquals(system, open(new Intent(app, PreferencesActivity.class)).getResources().getConfiguration().locale.getLanguage());
        assertEquals(system, Robolectric.buildActivity(MainActivity.class).setup().get().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aPermissionEntryWaitsForTheGrantAndReopensItsPage() {
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        CheckBox storage = checkBox(activity, R.string.pref_permission_storage);
        // Instead of checking the box, a click asks for the storage permission, records
        // writestorage as the current check and starts PermissionCheckService.
        storage.performClick();
        assertFalse(storage.isChecked());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PermissionCheckService.CheckType.writestorage, PermissionCheckService.currentCheck);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(PermissionCheckService.class.getName(), check.getComponent().getClassName());

        Robolectric.buildService(PermissionCheckService.class, check).create().startCommand(0, 1);
        // Cleared so that only an activity the service starts while polling can show up below.
        shadowOf(app).clearNextStartedActivities();
        // For two seconds without the grant, the service keeps polling and reopens nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, a poll within the next 500 ms sees it, stores the checked flag and
        // starts the options screen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(LinkStore.getBoolean(app, LinkStore.PrefKey.storagePermissionCheckedBoolean.name(), false));
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), reopen.getComponent().getClassName());

        // The options come back scrolled to the storage page, its entry now checked.
        PreferencesActivity page = open(reopen);
        CheckBox granted = checkBox(page, R.string.pref_permission_storage);
        assertTrue(granted.isChecked());
        // The entry's top is measured from the current scroll position and must fall inside the
        // visible height, so the reopened screen has scrolled down to the storage entry instead of
        // showing the top.
        int onScreen = granted.getTop() - page.scrollView.getScrollY();
        assertTrue(page.scrollView.getScrollY() > 0);
        assertTrue(onScreen >= 0 && onScreen < page.scrollView.getHeight());
    }

    @Test
    public void theCheckGivesUpAfterSixtyTries() {
        // Set directly with no screen involved; startPermissionCheck only starts the service for
        // whatever check is current.
        PermissionCheckService.currentCheck = PermissionCheckService.CheckType.phonecall;
        PermissionCheckService.startPermissionCheck(app);
        Intent check = shadowOf(app).getNextStartedService();
        ServiceController<PermissionCheckService> service = Robolectric.buildService(PermissionCheckService.class, check).create().startCommand(0, 1);
        // Sixty tries that end between 29 s and 31 s put the polls about half a second apart: at
        // 29 s the service still runs, and by 31 s it has stopped itself without opening the
        // screen or storing the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(LinkStore.getBoolean(app, LinkStore.PrefKey.phoneStatePermissionCheckedBoolean.name(), false));
    }

    @Test
    public void theAccessibilityEntryOpensItsSettingsAndComesBackWhenTheServiceIsOn() {
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        // The accessibility entry opens the system accessibility settings, records the
        // accessibility check and starts the polling service.
        activity.accessibilityCheckBox.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(PermissionCheckService.CheckType.accessibility, PermissionCheckService.currentCheck);
        Robolectric.buildService(PermissionCheckService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // One second of polling while the app's service is still off starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The user turns the app's accessibility service on.
        ResolveInfo resolveInfo = new ResolveInfo();
        // The enabled list is faked with one service whose ResolveInfo, set by reflection, carries
        // only the app's package name; that is enough for the check to count the app's service as
        // on.
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(LinkStore.getBoolean(app, LinkStore.PrefKey.accessibilityCheckedBoolean.name(), false));
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), reopen.getComponent().getClassName());
        // The reopening intent carries a showView extra of 0, distinct from the -1 default used
        // here to detect a missing extra; once reopened, the accessibility entry is checked.
        assertEquals(0, reopen.getIntExtra("showView", -1));
        assertTrue(open(reopen).accessibilityCheckBox.isChecked());
    }
}
