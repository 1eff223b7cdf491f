package com.dalrodor.onetouchlauncher;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.Toast;
import app.tabs.WallpaperStyle;
import java.util.ArrayList;

/**
 * Service holding the launcher's shared state: styled icon drawables, grid views and their command
 * list, and helpers for settings and editors. The static instance lets other components reach the
 * running service.
 */
public class TabStartService extends Service {

    public static TabStartService instance;
    public boolean isRunning = false;
    public boolean isEnabled = true;
    public boolean isAllowed = true;
    /**
     * These icon fields stay null until loadDrawables runs. After that each call replaces them
     * with freshly loaded, restyled copies.
     */
    public Drawable drawableOne;
    public Drawable drawableTwo;
    public Drawable drawableThree;
    public Drawable drawableFour;
    public Drawable drawableSix;
    public Drawable drawableSeven;
    public Drawable drawableEight;
    public Drawable drawableNine;
    public Drawable flashlightOffOpaqueIcon;
    public Drawable drawableTen;
    public Drawable drawableEleven;
    public Drawable drawableTwelve;
    public Drawable drawableThirteen;
    public Drawable drawableSeventeen;
    public Drawable handleDrawableA;
    public Drawable handleDrawableB;
    public Drawable defaultIcon;
    public Drawable fallbackIcon;
    public Drawable appDrawable;
    public Drawable handleDrawableF;
    public Drawable handleDrawableG;
    public Drawable handleDrawableH;
    public Drawable bluetoothIcon;
    public Drawable handleDrawableK;
    public Drawable flightModeIcon;
    public Drawable handleDrawableM;
    public Drawable handleDrawableN;
    public Drawable handleDrawableO;
    public Drawable handleDrawableP;
    public Drawable handleDrawableQ;
    public Drawable handleDrawableR;
    public int pageIndex = 0;

    public Drawable autoRotateIcon;
    public Drawable activeDrawable;

    public Drawable calcIcon;
    public Drawable calendarIcon;
    public Drawable calendarDrawable;

    public Drawable currentDrawable;

    /**
     * Kept as Object and cast to CameraManager and TorchCallback only inside releaseTorchCallback.
     * A value of any other type there fails the cast at run time.
     */
    public Object cameraManager;

    public Object torchCallback;

    /**
     * Reloads every icon from resources and restyles it from iconConfig, replacing whatever the
     * fields held before. Requires iconConfig to be set, since its colors are read without a null
     * check. forceAll only adds a rebuild of the command grid afterwards; the icons are reloaded
     * either way.
     */
    public final void loadDrawables(boolean forceAll) {

        // Icons are blended from colorBottom and colorMidAlt only when colorBottomAlt is exactly
        // 1. Any other value, including 0 and negatives, takes the single-color tint branch below.
        // Each branch assigns the same set of fields, so every icon ends up styled one way or the
        // other, never mixed.
        if (iconConfig.colorBottomAlt == 1) {
            // The casts need these resources to decode as bitmaps; a non-bitmap drawable would
            // throw ClassCastException. Loading at XXXHIGH density gives the largest variant
            // whatever the device density.
            drawableOne = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlockportrait, DisplayMetrics.DENSITY_XXXHIGH);
            // The field first holds the raw resource and is then overwritten with the styled
            // drawable that blendDrawable returns. Only the styled one is kept.
            drawableOne = WallpaperStyle.blendDrawable((BitmapDrawable) drawableOne, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableThree = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlocklandscape, DisplayMetrics.DENSITY_XXXHIGH);
            drawableThree = WallpaperStyle.blendDrawable((BitmapDrawable) drawableThree, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableTwo = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_portrait, DisplayMetrics.DENSITY_XXXHIGH);
            drawableTwo = WallpaperStyle.blendDrawable((BitmapDrawable) drawableTwo, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableFour = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_landscape, DisplayMetrics.DENSITY_XXXHIGH);
            drawableFour = WallpaperStyle.blendDrawable((BitmapDrawable) drawableFour, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            autoRotateIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenautorotate, DisplayMetrics.DENSITY_XXXHIGH);
            autoRotateIcon = WallpaperStyle.blendDrawable((BitmapDrawable) autoRotateIcon, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableEight = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_on, DisplayMetrics.DENSITY_XXXHIGH);
            drawableEight = WallpaperStyle.blendDrawable((BitmapDrawable) drawableEight, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableNine = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH);
            drawableNine = WallpaperStyle.blendDrawable((BitmapDrawable) drawableNine, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableEleven = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH);
            drawableEleven = WallpaperStyle.blendDrawable((BitmapDrawable) drawableEleven, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableThirteen = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH);
            drawableThirteen = WallpaperStyle.blendDrawable((BitmapDrawable) drawableThirteen, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            calcIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calc, DisplayMetrics.DENSITY_XXXHIGH);
            calcIcon = WallpaperStyle.blendDrawable((BitmapDrawable) calcIcon, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            calendarIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calendar, DisplayMetrics.DENSITY_XXXHIGH);
            calendarIcon = WallpaperStyle.blendDrawable((BitmapDrawable) calendarIcon, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableSeventeen = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenoffquickset, DisplayMetrics.DENSITY_XXXHIGH);
            drawableSeventeen = WallpaperStyle.blendDrawable((BitmapDrawable) drawableSeventeen, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            calendarDrawable = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.cameraonquickset, DisplayMetrics.DENSITY_XXXHIGH);
            calendarDrawable = WallpaperStyle.blendDrawable((BitmapDrawable) calendarDrawable, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            handleDrawableA = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.setting, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableA = WallpaperStyle.blendDrawable((BitmapDrawable) handleDrawableA, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            // Below API 16 the plain wincolor_5x5 drawable stands in for the pulldown icon, and it
            // is used as returned, with no blend applied. The same rule covers fallbackIcon,
            // appDrawable and the two rotation icons in this branch.
            handleDrawableB = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pulldown, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            defaultIcon = (Build.VERSION.SDK_INT < 23) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenshot, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            fallbackIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.voiceassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            appDrawable = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.textassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableSix = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationlocked, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            drawableSeven = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationunlocked, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            handleDrawableF = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.wifi_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableF = WallpaperStyle.blendDrawable((BitmapDrawable) handleDrawableF, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            handleDrawableH = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.hotspot_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableH = WallpaperStyle.blendDrawable((BitmapDrawable) handleDrawableH, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            bluetoothIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.bluetooth_144, DisplayMetrics.DENSITY_XXXHIGH);
            bluetoothIcon = WallpaperStyle.blendDrawable((BitmapDrawable) bluetoothIcon, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            flightModeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flightmode_144, DisplayMetrics.DENSITY_XXXHIGH);
            flightModeIcon = WallpaperStyle.blendDrawable((BitmapDrawable) flightModeIcon, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            handleDrawableN = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mobiledata_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableN = WallpaperStyle.blendDrawable((BitmapDrawable) handleDrawableN, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            handleDrawableP = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.location_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableP = WallpaperStyle.blendDrawable((BitmapDrawable) handleDrawableP, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            handleDrawableR = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness_auto, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableR = WallpaperStyle.blendDrawable((BitmapDrawable) handleDrawableR, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
            activeDrawable = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness, DisplayMetrics.DENSITY_XXXHIGH);
            activeDrawable = WallpaperStyle.blendDrawable((BitmapDrawable) activeDrawable, iconConfig.colorBottom, iconConfig.colorMidAlt, 3, false);
        } else {

            drawableOne = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlockportrait, DisplayMetrics.DENSITY_XXXHIGH);
            drawableOne = WallpaperStyle.tintDrawable((BitmapDrawable) drawableOne, iconConfig.colorBottom, false);
            drawableThree = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlocklandscape, DisplayMetrics.DENSITY_XXXHIGH);
            drawableThree = WallpaperStyle.tintDrawable((BitmapDrawable) drawableThree, iconConfig.colorBottom, false);
            drawableTwo = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_portrait, DisplayMetrics.DENSITY_XXXHIGH);
            drawableTwo = WallpaperStyle.tintDrawable((BitmapDrawable) drawableTwo, iconConfig.colorBottom, false);
            drawableFour = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_landscape, DisplayMetrics.DENSITY_XXXHIGH);
            drawableFour = WallpaperStyle.tintDrawable((BitmapDrawable) drawableFour, iconConfig.colorBottom, false);
            autoRotateIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenautorotate, DisplayMetrics.DENSITY_XXXHIGH);
            autoRotateIcon = WallpaperStyle.tintDrawable((BitmapDrawable) autoRotateIcon, iconConfig.colorBottom, false);
            drawableEight = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_on, DisplayMetrics.DENSITY_XXXHIGH);
            drawableEight = WallpaperStyle.tintDrawable((BitmapDrawable) drawableEight, iconConfig.colorBottom, false);
            drawableNine = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH);
            drawableNine = WallpaperStyle.tintDrawable((BitmapDrawable) drawableNine, iconConfig.colorBottom, false);
            drawableEleven = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH);
            drawableEleven = WallpaperStyle.tintDrawable((BitmapDrawable) drawableEleven, iconConfig.colorBottom, false);
            drawableThirteen = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH);
            drawableThirteen = WallpaperStyle.tintDrawable((BitmapDrawable) drawableThirteen, iconConfig.colorBottom, false);
            calcIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calc, DisplayMetrics.DENSITY_XXXHIGH);
            calcIcon = WallpaperStyle.tintDrawable((BitmapDrawable) calcIcon, iconConfig.colorBottom, false);
            calendarIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calendar, DisplayMetrics.DENSITY_XXXHIGH);
            calendarIcon = WallpaperStyle.tintDrawable((BitmapDrawable) calendarIcon, iconConfig.colorBottom, false);
            drawableSeventeen = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenoffquickset, DisplayMetrics.DENSITY_XXXHIGH);
            drawableSeventeen = WallpaperStyle.tintDrawable((BitmapDrawable) drawableSeventeen, iconConfig.colorBottom, false);
            calendarDrawable = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.cameraonquickset, DisplayMetrics.DENSITY_XXXHIGH);
            calendarDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) calendarDrawable, iconConfig.colorBottom, false);
            handleDrawableA = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.setting, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableA = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableA, iconConfig.colorBottom, false);
            handleDrawableB = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pulldown, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, false);
            defaultIcon = (Build.VERSION.SDK_INT < 23) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenshot, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, false);
            fallbackIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.voiceassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, false);
            appDrawable = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.textassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.colorBottom, false);
            // In this branch the rotation icons load with no SDK check, unlike the blended branch,
            // so they are always real tinted bitmaps here.
            drawableSix = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationlocked, DisplayMetrics.DENSITY_XXXHIGH);
            drawableSix = WallpaperStyle.tintDrawable((BitmapDrawable) drawableSix, iconConfig.colorBottom, false);
            drawableSeven = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationunlocked, DisplayMetrics.DENSITY_XXXHIGH);
            drawableSeven = WallpaperStyle.tintDrawable((BitmapDrawable) drawableSeven, iconConfig.colorBottom, false);
            handleDrawableF = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.wifi_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableF = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableF, iconConfig.colorBottom, false);
            handleDrawableH = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.hotspot_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableH = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableH, iconConfig.colorBottom, false);
            bluetoothIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.bluetooth_144, DisplayMetrics.DENSITY_XXXHIGH);
            bluetoothIcon = WallpaperStyle.tintDrawable((BitmapDrawable) bluetoothIcon, iconConfig.colorBottom, false);
            flightModeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flightmode_144, DisplayMetrics.DENSITY_XXXHIGH);
            flightModeIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flightModeIcon, iconConfig.colorBottom, false);
            handleDrawableN = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mobiledata_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableN = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableN, iconConfig.colorBottom, false);
            handleDrawableP = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.location_144, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableP = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableP, iconConfig.colorBottom, false);
            handleDrawableR = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness_auto, DisplayMetrics.DENSITY_XXXHIGH);
            handleDrawableR = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableR, iconConfig.colorBottom, false);
            activeDrawable = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness, DisplayMetrics.DENSITY_XXXHIGH);
            activeDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) activeDrawable, iconConfig.colorBottom, false);
        }
        // Second set of icons, tinted with the opaque variant of the base color
        flashlightOffOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH);
        flashlightOffOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flashlightOffOpaqueIcon, toOpaqueColor(iconConfig.colorBottom), false);
        drawableTen = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH);
        drawableTen = WallpaperStyle.tintDrawable((BitmapDrawable) drawableTen, toOpaqueColor(iconConfig.colorBottom), false);
        drawableTwelve = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH);
        drawableTwelve = WallpaperStyle.tintDrawable((BitmapDrawable) drawableTwelve, toOpaqueColor(iconConfig.colorBottom), false);
        handleDrawableQ = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.location_144, DisplayMetrics.DENSITY_XXXHIGH);
        handleDrawableQ = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableQ, toOpaqueColor(iconConfig.colorBottom), false);
        handleDrawableG = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.wifi_144, DisplayMetrics.DENSITY_XXXHIGH);
        handleDrawableG = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableG, toOpaqueColor(iconConfig.colorBottom), false);
        currentDrawable = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.hotspot_144, DisplayMetrics.DENSITY_XXXHIGH);
        currentDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) currentDrawable, toOpaqueColor(iconConfig.colorBottom), false);
        handleDrawableK = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.bluetooth_144, DisplayMetrics.DENSITY_XXXHIGH);
        handleDrawableK = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableK, toOpaqueColor(iconConfig.colorBottom), false);
        handleDrawableM = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flightmode_144, DisplayMetrics.DENSITY_XXXHIGH);
        handleDrawableM = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableM, toOpaqueColor(iconConfig.colorBottom), false);
        handleDrawableO = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mobiledata_144, DisplayMetrics.DENSITY_XXXHIGH);
        handleDrawableO = WallpaperStyle.tintDrawable((BitmapDrawable) handleDrawableO, toOpaqueColor(iconConfig.colorBottom), false);

        // Rebuilds the grid's command list and redraws it. When forceAll is true, bookmarkGrid
        // must already exist or invalidateViews throws. buttonItems is replaced, not changed in
        // place.
        if (forceAll) {
            buttonItems = getCommands(CommandGroup.getCmdGridCommands, true);
            bookmarkGrid.invalidateViews();
        }
    }

    /**
     * TargetApi only silences the lint check for API 23 calls such as unregisterTorchCallback. It
     * adds no runtime guard, so callers must not reach this method on older releases.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void releaseTorchCallback() {
        // Unregisters only when both the manager and the callback were stored. With either one
        // null the call is skipped and no exception is raised.
        if (cameraManager != null && torchCallback != null) {
            ((CameraManager) cameraManager).unregisterTorchCallback((CameraManager.TorchCallback) torchCallback);
        }
    }

    /**
     * Filled from getCommands with the grid command group when loadDrawables runs with forceAll.
     */
    public ArrayList<ShortcutItem> buttonItems;
    public GridView gridF;
    public GridView bookmarkGrid;

    public final void openFileShortcutEditor(int fileNo) {
        // Closes any editor that is already open before starting a new one, so at most one is
        // tracked through currentInstance.
        if (FileShortcutManagerActivity.currentInstance != null)
            FileShortcutManagerActivity.currentInstance.finish();

        // Uses the static instance as the Context, so it must be set before this is called.
        Intent intent = new Intent(instance, FileShortcutManagerActivity.class);
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The editor is opened in "edit" mode for the given fileNo; no check is made here that
        // fileNo exists.
        intent.putExtra("action", "edit");
        intent.putExtra("fileNo", fileNo);
        startActivity (intent);
    }

    /**
     * Selects which commands getCommands returns; loadDrawables uses getCmdGridCommands for the
     * main grid.
     */
    public enum CommandGroup {
        getAll,
        getCmdGridCommands,
        getSettingContextCommands
    }

    public final void setAutoBrightness(boolean auto) {
        try {
            // Writing Settings.System values needs write-settings permission. Without it the mode
            // is left unchanged and only a toast is shown.
            if (canWriteSettings((Context) this)) {
                // In SCREEN_BRIGHTNESS_MODE, 1 means automatic and 0 means manual, so true
                // switches to automatic.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        auto ? 1 : 0);
            } else {
                Toast.makeText(this, getResources().getString(R.string.change_system_setting_needed), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Starts as null and must be assigned before loadDrawables, which reads its colors directly.
     */
    public WallpaperStyle iconConfig = null;

    public int iconSize2 = 120;
}
