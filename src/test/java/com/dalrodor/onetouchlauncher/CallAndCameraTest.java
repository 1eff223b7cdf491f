/*
 * Robolectric tests covering the two permission screens that TabStartService starts. A saved tel:
 * link is launched without CALL_PHONE, and the test checks that RegisterCallActivity asks for it
 * and then issues an ACTION_CALL only after a grant. The torch path is checked the same way
 * through RegisterCameraActivity, which works on the service's static camera fields. setUp clears
 * those static fields and tearDown destroys the service, so no camera or instance carries over
 * from one test to the next.
 */
package com.dalrodor.onetouchlauncher;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.tabs.LinkStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two permission screens the service starts: a call link without CALL_PHONE, and the torch without CAMERA.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAndCameraTest {
    /**
     * The test application; shadowOf(app) records the activities it starts and the permissions
     * granted to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TabStartService> controller;

    @Before
    public void setUp() {
        // Static fields outlive a single service object, so each test begins with no instance and
        // the torch off.
        TabStartService.instance = null;
        TabStartService.camera = null;
        TabStartService.cameraParams = null;
        TabStartService.cameraReady = false;
        TabStartService.cameraPreviewing = false;
        // Lets the service start as if it may draw overlays.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // The controller stays null in tests that never start the service.
        if (controller != null) controller.destroy();
    }

    private TabStartService start() {
        // Creates the service and delivers one start command; idling the main looper then runs
        // anything the service posted, so it is ready before the test calls it.
        controller = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent nextStarted() {
        // Pops the queue of started activities, so each call returns the next one, or null once
        // none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aCallLinkWithoutThePermissionAsksForItAndCallsOnceGranted() {
        // The link is saved first so that launchItemByLink can find an item with this tel: link.
        LinkStore.saveLink(app, new LinkStore.LinkItem("Home", "tel:0123456789", "", true));
        TabStartService s = start();
        s.launchItemByLink("tel:0123456789");
        Intent ask = nextStarted();
        // CALL_PHONE has not been granted yet, so the service opens the permission screen instead
        // of calling.
        assertEquals(RegisterCallActivity.class.getName(), ask.getComponent().getClassName());

        RegisterCallActivity activity = Robolectric.buildActivity(RegisterCallActivity.class, ask).setup().get();
        // setup() runs the activity's creation, and that is where it requests CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(9997, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0123456789"), call.getData());
        // After placing the call the screen closes itself.
        assertTrue(activity.isFinishing());

        // With the permission the link calls at once.
        s.launchItemByLink("tel:0123456789");
        // The grant now holds for the whole app, so the same link starts ACTION_CALL directly.
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());

        // Started with no number, a grant only closes the screen.
        RegisterCallActivity bare = Robolectric.buildActivity(RegisterCallActivity.class).setup().get();
        bare.onRequestPermissionsResult(9997, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(bare.isFinishing());
    }

    @Test
    public void aRefusedCallPermissionPointsToTheSettingsAndCallsNobody() {
        // The number reaches the screen through this extra key, spelled as the activity reads it.
        Intent ask = new Intent(app, RegisterCallActivity.class).putExtra("phoneNumberToCallOnSucess", "tel:0123456789");
        RegisterCallActivity activity = Robolectric.buildActivity(RegisterCallActivity.class, ask).setup().get();
        activity.onRequestPermissionsResult(9997, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Drains every started activity; none of them may be a call.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, next.getAction());
        }
        assertEquals(app.getString(R.string.please_grant_call_permission_on_setting_phonecall), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCameraPermissionScreenTogglesTheTorchOnceGranted() {
        TabStartService s = start();
        // Below API 23 the flashlight command asks through this screen when CAMERA is missing.
        assertFalse(s.ensureCameraPermission(true));
        Intent ask = nextStarted();
        assertEquals(RegisterCameraActivity.class.getName(), ask.getComponent().getClassName());

        // CAMERA is granted before the screen is built, matching a user who accepts the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RegisterCameraActivity activity = Robolectric.buildActivity(RegisterCameraActivity.class, ask).setup().get();
        activity.onRequestPermissionsResult(9999, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The first grant turns the torch on: the flash mode is TORCH and the shadow camera
        // reports a running preview.
        assertTrue(TabStartService.cameraPreviewing);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TabStartService.cameraParams.getFlashMode());
        assertTrue(shadowOf(TabStartService.camera).isPreviewing());
        assertTrue(activity.isFinishing());

        // A second grant on the same intent toggles the torch back off.
        RegisterCameraActivity again = Robolectric.buildActivity(RegisterCameraActivity.class, ask).setup().get();
        again.onRequestPermissionsResult(9999, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(TabStartService.cameraPreviewing);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, TabStartService.cameraParams.getFlashMode());
        // With CAMERA now granted, the check succeeds without opening the screen.
        assertTrue(s.ensureCameraPermission(true));
    }
}
