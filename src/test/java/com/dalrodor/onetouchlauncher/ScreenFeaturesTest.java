/*
 * Robolectric tests drive TabStartService through its command grid, cover button, screen
 * broadcasts, sensor events and an ImageReader, then read back system settings, started
 * activities, notifications, the window list and toasts. setUp puts back the static fields that
 * the service, the accessibility service and BlackScreenActivity share, so each test starts with
 * no instance and no cover. start() builds the service and drains the main looper before any
 * check, and tearDown destroys it again. Where the service waits on a timer, the tests clear the
 * blocking fields directly instead of waiting.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the service does to the screen: screen off, the screen receiver's notice, the cover, the screenshot and the
 * tilt and spin sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFeaturesTest {
    /**
     * The service writes system settings through this same application, so the assertions read
     * them back through its content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = app.getContentResolver();
    /**
     * Kept so tearDown can destroy the service. A test that destroys it itself sets it to null so
     * it is not destroyed twice.
     */
    private ServiceController<TabStartService> controller;

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same process, so each is reset before a new
        // service is built.
        TabStartService.instance = null;
        TabStartService.coverShown = false;
        TabStartService.savedScreenOffTimeout = -2;
        TabStartService.screenShotIntent = null;
        TabStartAccessibilityService.consumeKeys = false;
        BlackScreenActivity.instance = null;
        // Every test here runs with the overlay permission granted.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private TabStartService start() {
        // Creates the service and delivers one start command with flags 0 and start id 1. The
        // following idle runs whatever the service posted to the main thread while starting.
        controller = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes the next activity start off the queue, so two calls in a row return two
     * different starts, or null once the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Looks up the position of the first command of the given type and asks the grid's adapter for
     * a fresh view at that position, so clicking the view exercises the adapter's own click
     * handling. A type that is not in the grid fails with an AssertionError naming it.
     */
    private static View command(TabStartService s, TabStartService.CommandType type) {
        for (int i = 0; i < s.cmdGridCommands.size(); i++) {
            if (s.cmdGridCommands.get(i).type == type) {
                return s.gridView.getAdapter().getView(i, null, s.gridView);
            }
        }
        throw new AssertionError(type + " is not in the command grid");
    }

    /**
     * A view counts as on screen while the window manager holds it as a root view, that is, after
     * it was added as a window and before it was removed.
     */
    private static boolean onScreen(View view) {
        return WindowManagerGlobal.getInstance().getWindowViews().contains(view);
    }

    /** Two quick taps at one point of the view. */
    private static void doubleTap(View view) {
        // Produces two taps at (10, 10), 100 ms apart, with each finger touch lasting 30 ms.
        long now = SystemClock.uptimeMillis();
        for (long t : new long[] {now, now + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    @Test
    public void screenOffDimsAndShortensTheTimeoutUntilTheScreenIsOff() throws Exception {
        // The starting values all differ from zero, so the test can tell a zeroed value from one
        // that was restored afterwards.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        TabStartService s = start();
        command(s, TabStartService.CommandType.screenOff).performClick();
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // The command only asks for BlackScreenActivity to start, so the test builds the activity
        // itself from the same intent in order to watch it finish.
        Intent black = nextStarted();
        assertEquals(BlackScreenActivity.class.getName(), black.getComponent().getClassName());
        Activity blackScreen = Robolectric.buildActivity(BlackScreenActivity.class, black).setup().get();

        // The screen-off broadcast is what puts the three settings back to 60000, 120 and 1 and
        // finishes the black screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(120, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(blackScreen.isFinishing());
    }

    @Test
    public void screenOffPostsTheTurnOnNoticeAndScreenOnTakesItBack() throws Exception {
        // Both sensor types must exist before start(), or the service has nothing to register
        // sensorListener with.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        TabStartService s = start();
        assertTrue(shadowOf(sensors).hasListener(s.sensorListener));
        s.coverButton.performClick();
        idle();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The cover goes with the screen.
        assertFalse(TabStartService.coverShown);
        assertFalse(onScreen(s.coverView));
        // The screen-off notice has id 113, and its tap intent opens EmptyActivity.
        Notification notice = shadowOf(notifications()).getNotification(113);
        assertEquals("Turn screen on!", shadowOf(notice).getContentText());
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(shadowOf(sensors).hasListener(s.sensorListener));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The looper is advanced six seconds because the notice is removed and the sensors are
        // registered again only after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(notifications()).getNotification(113));
        assertTrue(shadowOf(sensors).hasListener(s.sensorListener));

        // Stopped before the delayed restart, the service registers nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Nulled so tearDown does not destroy the service a second time.
        controller.destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shadowOf(sensors).hasListener(s.sensorListener));
    }

    @Test
    public void tappingTheNoticeOpensAnEmptyScreenThatRemovesIt() {
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The intent saved in the notice's pending intent is what a tap would launch, so building
        // EmptyActivity from it stands for the tap.
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(113).contentIntent).getSavedIntent();
        ActivityController<EmptyActivity> empty = Robolectric.buildActivity(EmptyActivity.class, tap).create();
        assertNull(shadowOf(notifications()).getNotification(113));
        assertTrue(empty.get().isFinishing());
    }

    @Test
    public void theCoverHidesTheDockAndADoubleTapTakesItOff() {
        // Showing the cover swaps windows: coverView is added, the dock's overlayView is removed,
        // and a toast explains the cover. A double tap on coverTouchView swaps them back.
        TabStartService s = start();
        s.coverButton.performClick();
        idle();
        assertTrue(TabStartService.coverShown);
        assertTrue(onScreen(s.coverView));
        assertFalse(onScreen(TabStartService.overlayView));
        assertEquals(app.getString(R.string.notice_cover), ShadowToast.getTextOfLatestToast());

        doubleTap(s.coverTouchView);
        idle();
        assertFalse(TabStartService.coverShown);
        assertFalse(onScreen(s.coverView));
        assertTrue(onScreen(TabStartService.overlayView));
    }

    @Test
    public void theShieldMenuChoosesABlackOrAClearCover() {
        // The long press comes after showPanel, and the shield menu box becomes visible only then.
        TabStartService s = start();
        s.showPanel();
        idle();
        s.coverButton.performLongClick();
        idle();
        assertEquals(View.VISIBLE, s.shieldContextMenuBox.getVisibility());
        s.blackShieldButton.performClick();
        idle();
        assertEquals(Color.BLACK, ((ColorDrawable) s.coverTouchView.getBackground()).getColor());
        // Even after stopOverlay, choosing the clear shield still adds the cover window, this time
        // with a transparent background.
        s.stopOverlay();
        s.transparentShieldButton.performClick();
        idle();
        assertTrue(onScreen(s.coverView));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) s.coverTouchView.getBackground()).getColor());
    }

    @Test
    public void underTheCoverTheAccessibilityServiceTakesKeys() {
        // Key control is switched on in the stored settings before the service reads them.
        LinkStore.setBooleanSetting(app, LinkStore.SettingKey.keyControlBoolean.name(), true);
        TabStartService s = start();
        // The accessibility service is given a running-services list that names TabStartService,
        // and it sees the service through that list.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TabStartService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        TabStartAccessibilityService keys = Robolectric.setupService(TabStartAccessibilityService.class);
        s.coverButton.performClick();
        idle();
        // A navigation key is swallowed while the cover is on.
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(TabStartService.coverShown);
        // A second key-down soon after the first takes the cover off.
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(TabStartService.coverShown);
        assertFalse(onScreen(s.coverView));
        assertEquals(app.getString(R.string.notice_uncover), ShadowToast.getTextOfLatestToast());

        // Without key control any key takes the cover off.
        LinkStore.setBooleanSetting(app, LinkStore.SettingKey.keyControlBoolean.name(), false);
        s.coverButton.performClick();
        idle();
        // Without key control the key is not consumed, so onKeyEvent returns false, yet the cover
        // still comes off.
        assertFalse(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle();
        assertFalse(TabStartService.coverShown);
    }

    @Test
    public void screenshotAsksForCaptureConsentAndARefusalEndsIt() {
        TabStartService s = start();
        // A screenshot goes through ScreenShotActivity, which asks for capture consent with
        // request code 1 and the same component as the system's screen-capture intent.
        s.performAction(s, TabStartService.CommandType.screenshot);
        Intent screenshot = nextStarted();
        assertEquals(ScreenShotActivity.class.getName(), screenshot.getComponent().getClassName());
        ActivityController<ScreenShotActivity> consent = Robolectric.buildActivity(ScreenShotActivity.class, screenshot).create();
        ShadowActivity.IntentForResult ask = shadowOf(consent.get()).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), ask.intent.getComponent());
        // A RESULT_CANCELED answer finishes the consent screen and leaves isCapturing false.
        shadowOf(consent.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(consent.get().isFinishing());
        assertFalse(s.isCapturing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCapturedFrameIsAnnouncedAsAPictureInTheAppFolder() throws Exception {
        TabStartService s = start();
        // The state startScreenCapture leaves while the projection mirrors the screen.
        s.isCapturing = true;
        // The overlay is hidden, as it is during capture. Once the frame is saved, the listener
        // has to make it visible again.
        TabStartService.overlayView.setVisibility(View.GONE);
        // Rows 8 pixels longer than the screen is wide, as some devices pad them.
        s.imageReader = ImageReader.newInstance(s.screenWidth + 8, s.screenHeight, PixelFormat.RGBA_8888, 1);
        s.imageReader.setOnImageAvailableListener(s.new ScreenshotListener(), null);
        // Drawing one blue frame into the reader's surface makes an image available. Because the
        // handler is null, the listener runs on the main looper when idle() drains it.
        Canvas frame = s.imageReader.getSurface().lockCanvas(null);
        frame.drawColor(Color.BLUE);
        s.imageReader.getSurface().unlockCanvasAndPost(frame);
        idle();

        // Notification 9998 announces the saved file and opens it with ACTION_VIEW.
        Notification done = shadowOf(notifications()).getNotification(9998);
        assertNotNull(done);
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File folder = new File(app.getExternalFilesDir(null), app.getString(R.string.app_name));
        assertEquals(folder.getPath(), new File(view.getData().getPath()).getParent());
        assertTrue(view.getData().getPath().endsWith(".png"));
        // The reader was screenWidth + 8 pixels wide, but the saved PNG is exactly screenWidth
        // wide, so the padding is cut off before saving.
        assertEquals(s.screenWidth, ImageIO.read(new File(view.getData().getPath())).getWidth());
        assertTrue(folder.isDirectory());
        assertEquals(View.VISIBLE, TabStartService.overlayView.getVisibility());
        assertFalse(s.isCapturing);
    }

    @Test
    public void tiltingTheFlatPhoneRunsTheChosenLockAndASpinLocksTheRotation() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(orientation);
        shadowOf(sensors).addSensor(gyroscope);
        // The chosen lock mode is screenoff and roll-shake is on. The three settings start at
        // 30000, 120 and 0 so that a change is visible.
        LinkStore.putString(app, LinkStore.SettingKey.screenLockModeString.name(), TabStartService.ScreenLockMode.screenoff.name());
        LinkStore.setBooleanSetting(app, LinkStore.SettingKey.rollShakeBoolean.name(), true);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        TabStartService s = start();

        // Right after the dock is built the sensors are paused.
        shadowOf(sensors).sendSensorEventToListeners(tilt(orientation, 10, 70));
        assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        // Clearing the block lets the next identical reading through. With pitch 10 and roll 70,
        // it runs the screen-off lock: the timeout drops to 0 and the black screen starts.
        s.touchBlockedUntil = 0;
        shadowOf(sensors).sendSensorEventToListeners(tilt(orientation, 10, 70));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(BlackScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Held in portrait with auto-rotate off, a fast spin locks portrait.
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(settings, Settings.System.USER_ROTATION, 1);
        // Cleared before the spin, as touchBlockedUntil was before the tilt.
        s.lastRotateTime = 0;
        // The device is held upright with a -80 degree pitch, and then a gyroscope reading of 7
        // about the y axis follows. Together they move USER_ROTATION from 1 to 0, the portrait
        // rotation, and show the portrait toast.
        shadowOf(sensors).sendSensorEventToListeners(tilt(orientation, -80, 0));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[] {0, 7, 0}).setTimestamp(1).build());
        assertEquals(0, Settings.System.getInt(settings, Settings.System.USER_ROTATION));
        assertEquals(app.getString(R.string.screen_portrait_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheShieldChosenATiltPutsTheCoverOn() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // With the shield chosen, a tilt the other way (roll -65) puts the cover on instead of
        // turning the screen off.
        LinkStore.putString(app, LinkStore.SettingKey.screenLockModeString.name(), TabStartService.ScreenLockMode.screenshield.name());
        TabStartService s = start();
        s.touchBlockedUntil = 0;
        shadowOf(sensors).sendSensorEventToListeners(tilt(orientation, 5, -65));
        idle();
        assertTrue(TabStartService.coverShown);
        assertTrue(onScreen(s.coverView));
    }

    /** An orientation sensor reading: pitch and roll in degrees. */
    private static SensorEvent tilt(Sensor sensor, float pitch, float roll) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, pitch, roll}).setTimestamp(1).build();
    }
}
