/*
 * Each test starts TabStartService through one controller that tearDown destroys. It finds a
 * command's button through the service's grid adapter or setting-menu array, then acts on it
 * either with performClick and performLongClick or with finger events sent through the overlay
 * window, so the grid's and the drag mode's own touch handling sees them as it would a real
 * finger. Helpers fake the phone around the service: installed apps with given intent filters, a
 * refused write-settings app op, a hotspot state answered by a proxy, and an enabled accessibility
 * service. Static fields and cached intents are reset first, and timer-driven steps wait in real
 * time and then idle the main looper.
 */
package com.dalrodor.onetouchlauncher;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dock's quick commands: each command button the service builds, tapped and long-pressed as the user does, and
 * the result on the phone's state.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickCommandsTest {
    /**
     * Robolectric's application for this test; system services, settings and started activities
     * are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and destroyed after each test; null when a test never starts the service.
     */
    private ServiceController<TabStartService> controller;

    /**
     * Clears what the service keeps in static fields between starts: the saved ring and media
     * levels, the accessibility service instance and the cached calculator, calendar and camera
     * intents. As a result, no level saved by an earlier test is restored, and each test resolves
     * its apps afresh. Overlays are allowed before any service starts.
     */
    @Before
    public void setUp() {
        TabStartService.instance = null;
        TabStartService.savedRingVolume = -1;
        TabStartService.savedMediaVolume = -1;
        TabStartAccessibilityService.instance = null;
        TabStartService.calculatorIntent = null;
        TabStartService.calendarIntent = null;
        TabStartService.cameraIntent = null;
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private TabStartService start() {
        // Creates the service and sends one start command (flags 0, start id 1), then idles so the
        // views it posts are in place; a later start() in the same test replaces the controller
        // that tearDown destroys.
        controller = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The button the command grid shows for the command. */
    private static View command(TabStartService s, TabStartService.CommandType type) {
        // Positions in cmdGridCommands and in the grid's adapter match, so the command's index
        // picks its cell; the adapter is asked with no view to reuse, and the tests act on
        // whatever view it returns.
        for (int i = 0; i < s.cmdGridCommands.size(); i++) {
            if (s.cmdGridCommands.get(i).type == type) {
                return s.gridView.getAdapter().getView(i, null, s.gridView);
            }
        }
        throw new AssertionError(type + " is not in the command grid");
    }

    /** A finger event dy pixels below the view's centre, delivered through the overlay window. */
    private static void slide(View view, int action, float dy) {
        // Coordinates start on screen and are then shifted into the overlay root's own space,
        // where the root dispatches. For a view at screen (100, 400) sized 80 by 80, a window at
        // (0, 300) and dy -4, the event lands at screen (140, 436) and is delivered at (140, 136).
        // Dispatching at the root lets each parent, the grid included, intercept the event as it
        // would a real touch.
        View root = TabStartService.overlayView;
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f + dy, 0);
        event.offsetLocation(-window[0], -window[1]);
        root.dispatchTouchEvent(event);
    }

    /** A finger's tap on the button, with the panel open. */
    private static void tap(TabStartService s, View view) {
        // The panel is shown first so that the button is laid out where slide() aims; a down and
        // an up at the same point with no move between them count as a tap, not a slide.
        s.showPanel();
        idle();
        slide(view, MotionEvent.ACTION_DOWN, 0);
        slide(view, MotionEvent.ACTION_UP, 0);
        idle();
    }

    /** The button of the setting menu that runs the command. */
    private static View menuItem(TabStartService s, TabStartService.CommandType type) {
        // settingCommandButtons runs parallel to settingContextCommands, so the command's index in
        // the list picks its button.
        for (int i = 0; i < s.settingContextCommands.size(); i++) {
            if (s.settingContextCommands.get(i).type == type) {
                return s.settingCommandButtons[i];
            }
        }
        throw new AssertionError(type + " is not in the setting menu");
    }

    private void denyWriteSettings() {
        // Sets the write-settings app op to errored for this app's uid and package; the tests that
        // call it then expect the permission dialog or toast instead of a written setting.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** An installed app with a launcher activity that also handles the given action and category. */
    private void installApp(String pkg, String action, String category) {
        // The extra filter goes on the same .Main activity, so the app is found both as a launcher
        // entry and by the given action and category.
        installApp(pkg);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /** An installed app with a launcher activity. */
    private void installApp(String pkg) {
        // Installs the package and gives it one activity, pkg + ".Main", that answers ACTION_MAIN
        // with CATEGORY_LAUNCHER.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The system's Wi-Fi hotspot state, as WifiManager reports it (11 disabled, 13 enabled). */
    private void setHotspotState(final int state) throws Exception {
        // WifiManager's mService is swapped, by reflection, for a dynamic proxy of the hidden
        // IWifiManager interface: only getWifiApEnabledState answers, with the given state, and
        // every other call through the proxy returns null.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Class<?> service = Class.forName("android.net.wifi.IWifiManager");
        Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (object, method, args) -> method.getName().equals("getWifiApEnabledState") ? state : null);
        ReflectionHelpers.setField(wifi, "mService", proxy);
    }

    /** The user has turned on the app's accessibility service. */
    private TabStartAccessibilityService enableAccessibility() {
        // The enabled list holds one service naming this package and TabStartAccessibilityService;
        // the service is then created, and the returned instance is the one whose global actions
        // the tests read back.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = app.getPackageName();
        resolve.serviceInfo.name = TabStartAccessibilityService.class.getName();
        info.setResolveInfo(resolve);
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        return Robolectric.setupService(TabStartAccessibilityService.class);
    }

    /** A finger event on the view's centre, as the drag mode takes it. */
    private static void finger(int action, View view) {
        // Each drag-mode step is idled so that work posted by the touch handling runs before the
        // next event.
        slide(view, action, 0);
        idle();
    }

    /** Keeps the finger still until the service's poll timer has counted a long press. */
    private static void hold(View menu) throws InterruptedException {
        // Runs up to 40 rounds of a real 100 ms sleep, about 4 s, each followed by an idle so that
        // whatever the timer posts to the main looper runs; it stops as soon as the menu shows.
        for (int i = 0; i < 40 && menu.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void wifiAndBluetoothTapsSwitchTheRadiosAndLongPressesOpenTheirSettings() {
        TabStartService s = start();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        ImageButton wifiCell = (ImageButton) command(s, TabStartService.CommandType.wifi);
        // The cell shows the radio's state from the start, and the new state after a tap.
        Drawable icon = wifiCell.getDrawable();
        assertNotNull(icon);
        // The tap flips the radio from whatever state it started in, and the drawable must change
        // too, so the icon follows the new state.
        wifiCell.performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertNotEquals(icon, wifiCell.getDrawable());
        // A long press does not toggle the radio; it opens the Wi-Fi settings instead.
        wifiCell.performLongClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = bluetooth.isEnabled();
        command(s, TabStartService.CommandType.bluetooth).performClick();
        assertEquals(!bluetoothOn, bluetooth.isEnabled());
        command(s, TabStartService.CommandType.bluetooth).performLongClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        // The settings activity is started from a service, not from an activity, so the intent has
        // to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void flashlightTapsTurnTheTorchOnAndOff() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is registered before the service starts, so the torch command has a camera to
        // switch; each click is idled so the torch change reaches the shadow before it is read.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        TabStartService s = start();
        View torch = command(s, TabStartService.CommandType.flashLight);
        torch.performClick();
        idle();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(s.torchOn);
        torch.performClick();
        idle();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void volumeTapsMuteAndRestoreAndSlidesStepTheVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ring at 5 and media at 3 before the start, so a restored level can be told apart from
        // the mute.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        TabStartService s = start();
        View ring = command(s, TabStartService.CommandType.ringVolume);
        // Tapped through the overlay rather than performClick: a first tap mutes the ring to 0,
        // and a second tap puts the saved 5 back.
        tap(s, ring);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        tap(s, ring);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        View media = command(s, TabStartService.CommandType.mediaVolume);
        tap(s, media);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(s, media);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A slide upwards steps the media volume up: one step per 2 px once the finger is 7 px away; past the touch
        // slop the grid takes the slide over and hands it on to the button. The release is no tap.
        s.showPanel();
        idle();
        slide(media, MotionEvent.ACTION_DOWN, 0);
        for (int dy = -2; dy >= -24; dy -= 2) {
            slide(media, MotionEvent.ACTION_MOVE, dy);
        }
        // Twelve moves of 2 px each, ending 24 px above the start, take the media level from the
        // restored 3 to 14, eleven steps up.
        slide(media, MotionEvent.ACTION_UP, -24);
        assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void brightnessTapSwitchesAutoModeAndASlideSetsTheLevel() throws Exception {
        // Manual mode (0) at level 100 to start with; the tap then turns automatic mode (1) on.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        TabStartService s = start();
        View brightness = command(s, TabStartService.CommandType.brightness);
        tap(s, brightness);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        s.showPanel();
        idle();
        slide(brightness, MotionEvent.ACTION_DOWN, 0);
        for (int dy = -2; dy >= -24; dy -= 2) {
            slide(brightness, MotionEvent.ACTION_MOVE, dy);
        }
        slide(brightness, MotionEvent.ACTION_UP, -24);
        // The slide turned auto brightness off and stepped the level up: 3 for the first 8 px, then 1 per move, the
        // grid handing the moves past the touch slop on to the button.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // After twelve 2 px moves the level ends nine above the starting 100.
        assertEquals(109, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void orientationTapLocksOrFreesTheRotationAndTheMenuPicksOne() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        TabStartService s = start();
        // Set directly so that the lock takes the portrait rotation; USER_ROTATION 0 is the
        // natural rotation.
        s.isPortrait = true;
        command(s, TabStartService.CommandType.orientation).performClick();
        // Auto-rotate on: the tap locks the rotation the device is held in.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
        // A second tap turns auto-rotate back on.
        command(s, TabStartService.CommandType.orientation).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        s.showPanel();
        idle();
        // Once the panel is open, a long press opens the orientation menu instead; its landscape
        // button locks rotation 1 with auto-rotate off and closes the menu.
        command(s, TabStartService.CommandType.orientation).performLongClick();
        idle();
        assertEquals(View.VISIBLE, s.screenOrientationMenuBox.getVisibility());
        s.landscapeButton.performClick();
        idle();
        assertEquals(View.GONE, s.screenOrientationMenuBox.getVisibility());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
    }

    @Test
    public void commandsThatWriteSystemSettingsAskForThatPermissionFirst() throws Exception {
        // With the app op refused, each command that writes a system setting stops before writing:
        // orientation and screen off show a dialog, and brightness shows a toast.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        denyWriteSettings();
        TabStartService s = start();
        command(s, TabStartService.CommandType.orientation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button sends the user to the page that grants this app the
        // write-settings permission.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());

        // Cleared so that the dialog checked next is the one screen off shows, not the orientation
        // dialog.
        ShadowDialog.reset();
        command(s, TabStartService.CommandType.screenOff).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Screen off leaves the 30 s timeout as it was and starts nothing while the permission is
        // missing.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertNull(nextStarted());

        // Brightness is tapped through the overlay; with the setting unwritable, the mode stays
        // manual and a toast explains why.
        tap(s, command(s, TabStartService.CommandType.brightness));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(app.getString(R.string.change_system_setting_needed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWindowOrientationForcedWhileRotationIsLockedIsFreedWhenAutoRotateReturns() throws Exception {
        // The orientation fix with the accessibility service on pins the dock's window.
        LinkStore.setBooleanSetting(app, LinkStore.SettingKey.orientationFixBoolean.name(), true);
        enableAccessibility();
        TabStartService s = start();
        s.showPanel();
        idle();
        command(s, TabStartService.CommandType.orientation).performLongClick();
        s.landscapeButton.performClick();
        idle();
        // With the fix on and the accessibility service running, choosing landscape sets the
        // overlay window's own orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, TabStartService.overlayParams.screenOrientation);
        // The service notices on its own when auto-rotate is turned back on; the loop waits up to
        // 20 rounds of 100 ms, about 2 s, for the window to return to unspecified (-1).
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        for (int i = 0; i < 20 && TabStartService.overlayParams.screenOrientation != -1; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, TabStartService.overlayParams.screenOrientation);
    }

    @Test
    public void preferredCalculatorIsChosenByLongPressAndStartedByTap() {
        installApp("org.example.sums");
        TabStartService s = start();
        View calculator = command(s, TabStartService.CommandType.calculator);
        // A long press opens a chooser whose adapter items are ResolveInfo rows; the installed
        // app's row is found by package name and clicked, and the confirming dialog's positive
        // button stores the choice.
        calculator.performLongClick();
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        int row = -1;
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            if ("org.example.sums".equals(((ResolveInfo) chooser.getListView().getAdapter().getItem(i)).activityInfo.packageName)) row = i;
        }
        chooser.getListView().performItemClick(null, row, row);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Drains every activity started so far, so the next nextStarted() returns only the one the
        // tap starts.
        while (nextStarted() != null) { }

        command(s, TabStartService.CommandType.calculator).performClick();
        assertEquals("org.example.sums", nextStarted().getComponent().getPackageName());
        // The choice outlives the service: a new start resolves the same app.
        controller.destroy();
        // The cached intent is cleared as setUp would do, so the new service has to find the app
        // from the stored choice.
        TabStartService.calculatorIntent = null;
        s = start();
        command(s, TabStartService.CommandType.calculator).performClick();
        assertEquals("org.example.sums", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void withoutAChosenAppTheToolsAreFoundByNameCategoryAndCapture() {
        // Three apps: one found only by name, one by the calendar category and one by handling
        // image capture; none has been chosen beforehand.
        installApp("org.example.calculator");
        installApp("org.example.days", Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
        installApp("org.example.lens", MediaStore.ACTION_IMAGE_CAPTURE, Intent.CATEGORY_DEFAULT);
        TabStartService s = start();
        command(s, TabStartService.CommandType.calculator).performClick();
        assertEquals("org.example.calculator", nextStarted().getComponent().getPackageName());
        command(s, TabStartService.CommandType.calendar).performClick();
        assertEquals("org.example.days", nextStarted().getComponent().getPackageName());
        command(s, TabStartService.CommandType.camera).performClick();
        Intent camera = nextStarted();
        assertEquals("org.example.lens", camera.getComponent().getPackageName());
        // The camera is started as the capture app's main entry, with ACTION_MAIN, not with the
        // capture action.
        assertEquals(Intent.ACTION_MAIN, camera.getAction());
    }

    @Test
    public void settingsTapOpensSettingsAndItsMenuRunsTheSixCommands() {
        TabStartService s = start();
        // A tap opens the main system settings; a long press with the panel open shows the setting
        // menu, whose six items each start their own settings page or action.
        command(s, TabStartService.CommandType.setting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

        s.showPanel();
        idle();
        command(s, TabStartService.CommandType.setting).performLongClick();
        idle();
        assertEquals(View.VISIBLE, s.settingContextMenuBox.getVisibility());
        menuItem(s, TabStartService.CommandType.flighmode).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        menuItem(s, TabStartService.CommandType.mobiledata).performClick();
        // The mobile data item opens the data roaming settings page.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextStarted().getAction());
        menuItem(s, TabStartService.CommandType.location).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        menuItem(s, TabStartService.CommandType.voiceAssistant).performClick();
        assertEquals(Intent.ACTION_VOICE_ASSIST, nextStarted().getAction());
        menuItem(s, TabStartService.CommandType.textAssistant).performClick();
        assertEquals(Intent.ACTION_ASSIST, nextStarted().getAction());
        menuItem(s, TabStartService.CommandType.screenshot).performClick();
        // The screenshot item starts ScreenShotActivity, and after an idle the menu is closed.
        assertEquals(ScreenShotActivity.class.getName(), nextStarted().getComponent().getClassName());
        idle();
        assertEquals(View.GONE, s.settingContextMenuBox.getVisibility());
    }

    @Test
    public void hotspotTapOpensTetheringWithWifiOffAndLongPressOpensIt() throws Exception {
        // With the hotspot reported off (11) and Wi-Fi on, a tap turns Wi-Fi off and opens the
        // tethering settings, named by its action string.
        setHotspotState(11);
        TabStartService s = start();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        s.hotspotButton.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals("android.settings.TETHER_SETTINGS", nextStarted().getAction());
        s.hotspotButton.performLongClick();
        assertEquals("android.settings.TETHER_SETTINGS", nextStarted().getAction());
    }

    @Test
    public void togglesRefuseWhatTheRadioStateForbids() throws Exception {
        // Wi-Fi stays as it is while the hotspot is on.
        setHotspotState(13);
        TabStartService s = start();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        // With the hotspot reported on (13), the Wi-Fi tap changes nothing and shows a toast
        // giving the reason.
        command(s, TabStartService.CommandType.wifi).performClick();
        assertEquals(wifiOn, wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.need_turnoff_hotspot), ShadowToast.getTextOfLatestToast());
        // Mobile data has nothing to open in flight mode.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        menuItem(s, TabStartService.CommandType.mobiledata).performClick();
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.mobile_data_disable_during_flightmode), ShadowToast.getTextOfLatestToast());
        // The hotspot switch needs the write-settings permission.
        denyWriteSettings();
        // The app op is refused after the service has started, so the permission is checked when
        // the button is tapped, not at start.
        s.hotspotButton.performClick();
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void assistantsWithoutAnAppToHandleThemSayNoAppCan() {
        // From here on Robolectric fails any start whose intent no activity answers, as with both
        // assistant actions here; each failed start ends in the no-app toast, and the toast is
        // reset between the two so the second is checked on its own.
        shadowOf(app).checkActivities(true);
        TabStartService s = start();
        menuItem(s, TabStartService.CommandType.voiceAssistant).performClick();
        assertEquals(app.getString(R.string.no_app_process_command), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menuItem(s, TabStartService.CommandType.textAssistant).performClick();
        assertEquals(app.getString(R.string.no_app_process_command), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeMenuAndPowerMenuRunGlobalActionsThroughTheAccessibilityService() {
        TabStartService s = start();
        // The home tap starts an intent with the home category and needs no accessibility service.
        s.homeButton.performClick();
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Without the accessibility service the user is sent to turn it on.
        s.showPanel();
        idle();
        s.homeButton.performLongClick();
        idle();
        assertEquals(View.VISIBLE, s.homeContextMenuBox.getVisibility());
        // While no accessibility service runs, Back in the home menu goes to the accessibility
        // settings and shows a note.
        s.backButton.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertEquals(app.getString(R.string.accessibility_service_note), ShadowToast.getTextOfLatestToast());

        // Once the service is enabled, back, recents, notifications and the screen-off long press
        // each reach it as a global action, in this order, and no activity is started.
        TabStartAccessibilityService accessibility = enableAccessibility();
        s.backButton.performClick();
        s.recentButton.performClick();
        s.notificationButton.performClick();
        command(s, TabStartService.CommandType.screenOff).performLongClick();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(accessibility).getGlobalActionsPerformed());
        assertNull(nextStarted());
    }

    @Test
    public void inDragModeLiftingOverACommandRunsItAndHoldingOpensItsMenu() throws Exception {
        TabStartService s = start();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        // A drag starts with a finger down on the start icon; moving onto a cell and lifting after
        // the long-press timeout runs that cell's command.
        finger(MotionEvent.ACTION_DOWN, s.startIconButton);
        View wifiCell = command(s, TabStartService.CommandType.wifi);
        finger(MotionEvent.ACTION_MOVE, wifiCell);
        // A lift sooner than this would be a tap on the handle.
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 50);
        finger(MotionEvent.ACTION_UP, wifiCell);
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        // Held without the accessibility service, screen off says so and opens its settings.
        finger(MotionEvent.ACTION_DOWN, s.startIconButton);
        View screenOff = command(s, TabStartService.CommandType.screenOff);
        finger(MotionEvent.ACTION_MOVE, screenOff);
        // The screen-off hold is counted by the service's timer, so the test waits in real time,
        // up to 40 rounds of 100 ms, for a toast to appear.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(app.getString(R.string.accessibility_service_note_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        finger(MotionEvent.ACTION_UP, screenOff);

        // A hold on the ring volume readies the slide and leaves the level as it was.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        finger(MotionEvent.ACTION_DOWN, s.startIconButton);
        View ring = command(s, TabStartService.CommandType.ringVolume);
        finger(MotionEvent.ACTION_MOVE, ring);
        String slideHint = app.getString(R.string.drag_to_adjust_ringer);
        // Waits up to about 4 s for the label to show the ring's slide hint, which the timer posts
        // while the finger stays on the cell.
        for (int i = 0; i < 40 && !s.labelTextView.getText().toString().equals(slideHint); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(slideHint, s.labelTextView.getText().toString());
        // the timer sets the level right after it posts the hint
        Thread.sleep(250);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        finger(MotionEvent.ACTION_UP, ring);

        // Later long presses still work; a lift from the setting menu before any move runs none of it.
        finger(MotionEvent.ACTION_DOWN, s.startIconButton);
        View setting = command(s, TabStartService.CommandType.setting);
        finger(MotionEvent.ACTION_MOVE, setting);
        hold(s.settingContextMenuBox);
        // Lifting on the setting cell itself while its menu is up closes the menu and starts
        // nothing.
        finger(MotionEvent.ACTION_UP, setting);
        assertEquals(View.GONE, s.settingContextMenuBox.getVisibility());
        assertNull(nextStarted());
        // A second hold on the same cell opens the menu again; moving onto its location item and
        // lifting there runs that item and closes the menu.
        finger(MotionEvent.ACTION_DOWN, s.startIconButton);
        finger(MotionEvent.ACTION_MOVE, setting);
        hold(s.settingContextMenuBox);
        View location = menuItem(s, TabStartService.CommandType.location);
        finger(MotionEvent.ACTION_MOVE, location);
        finger(MotionEvent.ACTION_UP, location);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        assertEquals(View.GONE, s.settingContextMenuBox.getVisibility());
    }
}
