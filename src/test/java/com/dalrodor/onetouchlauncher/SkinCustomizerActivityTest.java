/*
 * Tests SkinCustomizerActivity, the skin editor. Seek bars set the swatch colours, the panel
 * transparency and the background index. Apply saves style 0 to LinkStore and pushes it to a
 * running dock. Leaving with changes asks whether to apply them. A storage permission gates the
 * custom-background file picker. A picked image is cropped into the background file. Before each
 * test, the activity's remembered language and directory, the receiver flag, the dock instance and
 * the dialog history are reset.
 */
package com.dalrodor.onetouchlauncher;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.tabs.LinkStore;
import app.tabs.WallpaperStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinCustomizerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TabStartService> dockController;

    @Before
    public void clearStatics() {
        SkinCustomizerActivity.lastLanguage = null;
        SkinCustomizerActivity.lastDirectory = "";
        AppInstallationReceiver.registered = false;
        TabStartService.instance = null;
        ShadowDialog.reset();
    }

    @After
    public void stopDock() {
        if (dockController != null)
            dockController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the service's static instance, which is the running dock that apply updates.
     */
    private TabStartService startDock() {
        ShadowSettings.setCanDrawOverlays(true);
        dockController = Robolectric.buildService(TabStartService.class).create().startCommand(0, 1);
        idle();
        return TabStartService.instance;
    }

    private static SkinCustomizerActivity open() {
        SkinCustomizerActivity activity = Robolectric.buildActivity(SkinCustomizerActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Moves the seek bar as a finger does, through the listener the screen installed on it. */
    private static void slide(SeekBar bar, int value) {
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, value, true);
    }

    /** Opens the colour editor of a swatch and sets the colour with the four seek bars. */
    private static void pickColour(SkinCustomizerActivity activity, View swatch, int colour) {
        // The click must open the colour picker before the bars mean anything. The colour int is
        // split into its alpha, red, green and blue bytes, one per bar.
        swatch.performClick();
        assertEquals(View.VISIBLE, activity.colorPicker.getVisibility());
        slide(activity.alphaSeek, Color.alpha(colour));
        slide(activity.redSeek, Color.red(colour));
        slide(activity.greenSeek, Color.green(colour));
        slide(activity.blueSeek, Color.blue(colour));
        activity.colorCloseBtn.performClick();
    }

    /**
     * Color.rgb makes both colours fully opaque, so the alpha bar is slid to 255.
     */
    private static final int RED = Color.rgb(200, 10, 10);
    private static final int GREEN = Color.rgb(10, 200, 10);

    @Test
    public void appliedColoursTransparencyAndBackgroundReachTheRunningDock() {
        TabStartService dock = startDock();
        SkinCustomizerActivity activity = open();

        pickColour(activity, activity.textColorTv, RED);
        pickColour(activity, activity.cmdColorTv, GREEN);
        activity.cmdShadowCheck.setChecked(true);
        activity.panelTransparencyTv.performClick();
        // The three opacity bars end up as alphaMin 100, alphaMid 150 and alphaMax 200 in the
        // saved style.
        slide(activity.startOpacitySeek, 100);
        slide(activity.midOpacitySeek, 150);
        slide(activity.endOpacitySeek, 200);
        activity.closeTransBtn.performClick();
        activity.moreTv.performClick();
        int background = activity.skin.backgroundIndex;
        // Each press of the right arrow moves backgroundIndex up by one.
        activity.bgRightBtn.performClick();
        assertEquals(background + 1, activity.skin.backgroundIndex);
        // The preview follows the edits.
        assertEquals(RED, activity.txtLabel.getCurrentTextColor());

        activity.applyButton.performClick();
        idle();
        assertTrue(activity.isFinishing());
        WallpaperStyle saved = LinkStore.loadStyle(app, 0);
        assertEquals(RED, saved.textColor);
        assertEquals(GREEN, saved.cmdColor);
        assertEquals(1, saved.cmdShadow);
        assertEquals(100, saved.alphaMin);
        assertEquals(150, saved.alphaMid);
        assertEquals(200, saved.alphaMax);
        assertEquals(background + 1, saved.backgroundIndex);
        // After apply, the dock's iconConfig matches the saved style and its label already uses
        // the new colour.
        assertFalse(WallpaperStyle.differs(saved, dock.iconConfig));
        assertEquals(RED, dock.labelTextView.getCurrentTextColor());
    }

    @Test
    public void leavingWithChangesAsksToApplyOrDiscard() {
        SkinCustomizerActivity unchanged = open();
        // With nothing changed, exit finishes at once and shows no dialog.
        unchanged.exitButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(unchanged.isFinishing());

        SkinCustomizerActivity discarded = open();
        pickColour(discarded, discarded.tabTextColorTv, RED);
        discarded.exitButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(discarded.isFinishing());
        // The negative button discards the changes: the activity finishes and skinString stays
        // empty.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(discarded.isFinishing());
        assertEquals("", LinkStore.getString(app, LinkStore.PrefKey.skinString.name(), ""));

        SkinCustomizerActivity applied = open();
        pickColour(applied, applied.tabTextColorTv, RED);
        // Back behaves like exit, and the positive button saves the change to style 0.
        applied.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(applied.isFinishing());
        assertEquals(RED, LinkStore.loadStyle(app, 0).tabTextColor);
    }

    @Test
    public void theCustomBackgroundPickerOpensOnlyWithStoragePermission() {
        ActivityController<SkinCustomizerActivity> screen = Robolectric.buildActivity(SkinCustomizerActivity.class).setup();
        SkinCustomizerActivity activity = screen.get();
        activity.customBgPickTv.performClick();
        // With no permission, the tap only requests it with code 2345 and opens no picker.
        assertEquals(2345, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // The permission dialog in front pauses the editor, which stays open.
        screen.pause();
        assertFalse(activity.isFinishing());
        screen.resume();

        activity.onRequestPermissionsResult(2345, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        // A denied result opens nothing, and a granted result opens the picker dialog.
        activity.onRequestPermissionsResult(2345, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ShadowDialog.getLatestDialog());

        // Once granted, the tap opens the picker straight away.
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.customBgPickTv.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageIsCroppedIntoTheCustomBackground() throws Exception {
        SkinCustomizerActivity activity = open();
        activity.moreTv.performClick();
        // The right arrow moves away from background 0, so the test can later see the crop select
        // the custom picture again.
        activity.bgRightBtn.performClick();
        // A file that is not a picture leaves the crop editor hidden.
        File notes = new File(app.getExternalFilesDir(null), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        activity.fileSelectedListener.onFileSelected(notes);
        assertEquals(View.GONE, activity.bmpPickerEdit.getVisibility());
        File picture = new File(app.getExternalFilesDir(null), "holiday.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);

        // A 400 by 300 PNG opens the crop editor, and its folder is remembered as lastDirectory.
        activity.fileSelectedListener.onFileSelected(picture);
        idle();
        assertEquals(View.VISIBLE, activity.bmpPickerEdit.getVisibility());
        assertEquals(picture.getParent(), SkinCustomizerActivity.lastDirectory);
        // Dragging the frame takes both handles along.
        int right = activity.centerView.getRight();
        int bottom = activity.centerView.getBottom();
        // Moving from (5, 5) to (15, 12) shifts the frame by dx 10 and dy 7, so the right handle's
        // left margin becomes right + 10 - handleMargin and the bottom handle's top margin becomes
        // bottom + 7 - handleMargin.
        activity.centerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.centerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 12, 0));
        assertEquals(right + 10 - activity.handleMargin, activity.rightLayoutParams.leftMargin);
        assertEquals(bottom + 7 - activity.handleMargin, activity.bottomLayoutParams.topMargin);
        idle();
        activity.okBtn.performClick();
        // The crop finishes off the main thread, so the loop polls for up to 50 times 100 ms,
        // running the looper each time, until the editor is hidden.
        for (int i = 0; i < 50 && activity.bmpPickerEdit.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }

        assertEquals(View.VISIBLE, activity.bmpPickerContent.getVisibility());
        // A non-empty file now exists at the background path, and the index and its seek bar both
        // point at background 0.
        assertTrue(new File(LinkStore.getBackgroundPath(app)).length() > 0);
        // Background 0 is the custom picture.
        assertEquals(0, activity.skin.backgroundIndex);
        assertEquals(0, activity.bgImageSeek.getProgress());
    }
}
