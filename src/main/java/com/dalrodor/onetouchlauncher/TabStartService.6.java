package com.dalrodor.onetouchlauncher;

import a.b.k.v;
import android.accessibilityservice.AccessibilityService;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import app.tabs.LinkStore;
import app.tabs.WifiTetherController;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that owns the launcher panel and runs its quick commands. It starts activities with
 * FLAG_ACTIVITY_NEW_TASK and shows its dialogs as overlay windows, because a Service has no
 * activity of its own.
 */
public class TabStartService extends Service {

    /**
     * Static handle to the running service. Several commands use it as their Context, and the
     * delayed glow runnable does nothing once it is null.
     */
    public static TabStartService instance;

    public GridView[] gridViews;
    public LinearLayout contentLayout;
    public ImageButton torchButton, bluetoothButton, buttonOpen;
    public ImageButton orientationButton = null, assistantButton = null, bluetoothButton2 = null;
    public static ArrayList<LinkStore.LinkItem> clipboardItems;
    public RelativeLayout.LayoutParams downParams;
    public boolean glowActive = false;
    public Drawable activeDrawable, currentDrawable, defaultIcon, appDrawable;
    /**
     * These two also hold the volumes saved by the ringVolume and mediaVolume toggles; -1 means
     * nothing is saved, so the next press mutes.
     */
    public static int lastOrientation = -1, lastRotation = -1;
    public static boolean cameraPreviewing = false;
    public boolean torchOn = false;
    public PageTimerTask bottomSlot, commandPage;
    /**
     * Typed as Object and filled lazily on the first flashlight press from API 23 on, then cast to
     * CameraManager at each use.
     */
    public Object cameraManager;
    public View coverTouchView;
    public Handler handler;
    public PackageManager packageManager;
    public LayoutInflater layoutInflater;
    public LinearLayout toolbar;
    public RelativeLayout backPanel;
    public static Intent cameraIntent = null, calendarIntent = null, settingsIntent = null, intentFive = null, calculatorIntent = null;


    public boolean enabled = true;
    public boolean isLocked = false, commandsEnabled = true;

    public boolean dismissOnTap = false;

    public boolean isEnabled = true;

    public boolean isAnimating = false;

    public GridView gridView;

    public BackgroundMode backgroundMode = BackgroundMode.undefined;

    /**
     * undefined makes the glow follow LinkStore.isDarkTheme; black and transparent force one color
     * set.
     */
    public enum BackgroundMode {
        undefined,
        black,
        transparent
    }

    public int iconSize2 = 120;

    public int pageIndex = 0;

    public boolean portrait = false;

    public boolean orientationAuto = false;

    public enum CommandType {
        orientation,
        textAssistant,
        voiceAssistant,
        flashLight,
        ringVolume,
        mediaVolume,
        calculator,
        calendar,
        screenOff,
        camera,
        setting,
        screenshot,
        notification,
        wifi,
        hotspot,
        bluetooth,
        flighmode,
        mobiledata,
        location,
        powermenu,
        brightness
    }

    public enum PreferredAppType {
        calculator, calendar, camera
    }

    /**
     * value is a step added to the current brightness, not an absolute level. Auto brightness is
     * turned off first so the manual level is the one applied.
     */
    public void adjustBrightness(int value) {
        if(isAutoBrightness())
            setAutoBrightness(false);
        int brightness = -1;
        try {
            brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        }catch(Exception e){}
        // The result is clamped to 0..255, for example 200 + 80 gives 255. If the read throws, the
        // base stays -1, so a step of +10 gives 9.
        value = Math.max(0, Math.min(255, brightness + value));
        if (value > 255)
            value = 255;
        if (value < 0)
            value = 0;
        try {
            // Without write-settings permission nothing is written and only a toast is shown.
            if (canWriteSettings(instance))
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, value);
            else
                Toast.makeText(instance, getResources().getString(R.string.change_system_setting_needed),
                        Toast.LENGTH_SHORT).show();
        }catch(Exception e){e.getMessage();}

        String message = "Adjust Brightness to value: " + value;

    }

    /**
     * Runs one quick command. Every branch ends in a break, and unknown types do nothing.
     */
    public void performAction(Context context, CommandType type) {
        boolean turnOn = false;
        switch (type) {
            case mobiledata:
                if(v.c(TabStartService.this))
                    Toast.makeText(TabStartService.this,
                     getString(R.string.mobile_data_disable_during_flightmode),
                     Toast.LENGTH_SHORT).show();
                else
                    v.f(TabStartService.this, true);
                break;

            case setting:
                if(settingsIntent != null)
                    startActivity(settingsIntent);
                else
                    Toast.makeText(TabStartService.this, getString(R.string.setting_activity_not_found),
                     Toast.LENGTH_SHORT).show();
                break;

            case notification:
                // The shade is opened through the accessibility service. If that service is off,
                // the user is sent to the accessibility settings screen instead.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    if (TabStartAccessibilityService.isServiceEnabled(instance))
                        TabStartAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                    else {
                        Toast.makeText(instance, getString(R.string.accessibility_service_note_notification), Toast.LENGTH_SHORT).show();
                        instance.startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else
                    Toast.makeText(instance, instance.getString(R.string.api_16_required), Toast.LENGTH_SHORT).show();
                break;

            case screenshot:
                // When intentFive is null on Lollipop or later, nothing happens and no toast is
                // shown.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if(intentFive != null)
                        startActivity(intentFive);
                } else {
                    Toast.makeText(this, getString(R.string.screen_shot_need_android_m),
                     Toast.LENGTH_SHORT).show();
                }
                break;

            case orientation:
                // Acts only when the panel has an orientation button, and needs write-settings
                // permission.
                if (orientationButton != null) {
                    if (canWriteSettings(instance)) {
                        // With auto-rotate off, this calls applyRotationSettings(true,
                        // ROTATION_0). Otherwise it locks to a fixed rotation: 0 when portrait,
                        // else 90 if orientationAuto, else 270.
                        if (isAutoRotateOff())
                            applyRotationSettings(true, Surface.ROTATION_0);
                        else {
                            applyRotationSettings(false, portrait ? Surface.ROTATION_0 : (orientationAuto ? Surface.ROTATION_90 : Surface.ROTATION_270));
                        }
                    } else
                        showChangeSettingDialog();
                }
                break;

            case textAssistant:
                // The catch turns a missing assistant, or any other start failure, into a toast.
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        Intent intentAssist = new Intent(Intent.ACTION_ASSIST).addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentAssist);
                    } else
                        Toast.makeText(instance, instance.getString(R.string.api_16_required),
                         Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, context.getString(R.string.no_app_process_command),
                     Toast.LENGTH_SHORT).show();
                    e.getMessage();
                }
                break;

            case voiceAssistant:
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        Intent intentVoiceAssist = new Intent(Intent.ACTION_VOICE_ASSIST).addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentVoiceAssist);
                    } else
                        Toast.makeText(instance, instance.getString(R.string.api_16_required),
                         Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, context.getString(R.string.no_app_process_command),
                     Toast.LENGTH_SHORT).show();
                    e.getMessage();
                }
                break;

            case calculator:
                // A null preferred-app intent is ignored silently, here and for calendar and
                // camera.
                if(calculatorIntent != null)
                    startActivity(calculatorIntent);
                break;

            case calendar:
                if(calendarIntent != null)
                    startActivity(calendarIntent);
                break;

            case camera:
                if(cameraIntent != null)
                    startActivity(cameraIntent);
                break;

            case flashLight:
                // Below API 23, cameraPreviewing alone decides on or off. From 23, the torch goes
                // on the first camera id, and an empty id list throws into the toast below.
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    if (ensureCameraPermission(true)) {
                        if (cameraPreviewing)
                            turnOffTorch();
                        else {
                            turnOnTorch();
                        }
                    }
                } else {
                    try {
                        if (cameraManager == null)
                            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                        String camId = ((CameraManager) (cameraManager)).getCameraIdList()[0];
                        // The requested state is the inverse of torchOn; this branch does not
                        // assign torchOn.
                        turnOn = !torchOn;
                        ((CameraManager) (cameraManager)).setTorchMode(camId, turnOn);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.error_activating_flashlight), Toast.LENGTH_SHORT).show();
                        e.getMessage();
                    }
                }
                break;

            case screenOff:
                if (canWriteSettings(this))
                    setDisplayTimeout();
                else
                    showChangeSettingDialog();
                break;

            case bluetooth:
                turnOn = !v.a();
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // Nothing happens without an adapter. enable or disable is called only when the
                // adapter's state differs from the requested one.
                if (bluetoothAdapter != null) {
                    boolean adapterStatus = bluetoothAdapter.isEnabled();
                    if (turnOn && !adapterStatus)
                        bluetoothAdapter.enable();
                    else if (!turnOn && adapterStatus)
                        bluetoothAdapter.disable();
                }
                break;

            case flighmode:
                turnOn = !v.c(TabStartService.this);

                // Below API 17 the setting is written and announced by broadcast. From 17, the
                // airplane-mode settings screen opens, falling back to the wireless settings
                // screen if that fails.
                if (Build.VERSION.SDK_INT < 17) {
                    if (canWriteSettings(TabStartService.this))
                        try {
                            Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, turnOn ? 1 : 0);
                            Intent airplaneIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                            airplaneIntent.putExtra("state", turnOn ? false : true);
                            airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendBroadcast(airplaneIntent);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                } else {
                    try {
                        Intent airplaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(airplaneIntent);
                    } catch (Exception e) {
                        e.getMessage();
                        try {
                            Intent airplaneIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(airplaneIntent);
                        } catch (Exception e2) {
                            e2.getMessage();
                        }
                    }
                }

                break;

            case hotspot:
                // Hotspot control needs write-settings permission; any exception inside is
                // swallowed.
                if (canWriteSettings(this)) {
                    turnOn = !v.f(TabStartService.this);

                    int apiVersion = Build.VERSION.SDK_INT;
                    try {
                        if (apiVersion < 26) {
                            // Before Android O the access point is switched through hidden WifiManager methods
                            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                            WifiConfiguration netConfig = null;
                            Method getConfigMethod = wifimanager.getClass().getMethod("getWifiApConfiguration");
                            // The current AP configuration is fetched only when switching on;
                            // switching off passes null.
                            if (turnOn)
                                netConfig = (WifiConfiguration) getConfigMethod.invoke(wifimanager);

                            Method setWifiApEnabled = wifimanager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                            // setWifiApEnabled is looked up with getDeclaredMethod, so it is made
                            // accessible before invoke.
                            setWifiApEnabled.setAccessible(true);
                            setWifiApEnabled.invoke(wifimanager, netConfig, turnOn);
                        } else {
                            // The controller is used here only to stop tethering.
                            WifiTetherController wifiTetherController = new WifiTetherController(TabStartService.this);
                            if (turnOn && v.g(TabStartService.this))
                                v.e(TabStartService.this, false);
                            boolean adapterEnabled = v.b(TabStartService.this) == 11;
                            if (adapterEnabled && turnOn)
                                v.c(TabStartService.this, true);
                            else if (v.f(TabStartService.this) && !turnOn)
                                wifiTetherController.stopTethering();
                        }
                    } catch (Exception e) {e.getMessage();}
                } else
                    showChangeSettingDialog();
                break;

            case wifi:
                if (v.f(this))
                    Toast.makeText(TabStartService.this, getString(R.string.need_turnoff_hotspot), Toast.LENGTH_SHORT).show();
                else
                    v.e(TabStartService.this, !v.g(TabStartService.this));
                break;

            case location:
                v.b(this, true);
                break;

            case brightness:
                if(isAutoBrightness())
                    setAutoBrightness(false);
                else
                    setAutoBrightness(true);
                break;

            case ringVolume: {
                // Toggles mute: remembers the level before muting and restores it afterwards
                int savedVolume = lastOrientation;
                if (savedVolume == -1) {
                    lastOrientation = LinkStore.getVolume(this, true);
                    LinkStore.setVolume(this, true, 0, false);
                } else {
                    if (savedVolume == 0)
                        lastOrientation = LinkStore.getMaxVolume(this, true) / 2;
                    LinkStore.setVolume(this, true, lastOrientation, false);
                    lastOrientation = -1;
                }
                break;
            }

            case mediaVolume: {
                // Same mute toggle as ringVolume, for media volume, using lastRotation as its
                // slot.
                int savedVolume = lastRotation;
                if (savedVolume == -1) {
                    lastRotation = LinkStore.getVolume(this, false);
                    LinkStore.setVolume(this, false, 0, false);
                } else {
                    if (savedVolume == 0)
                        lastRotation = LinkStore.getMaxVolume(this, false) / 2;
                    LinkStore.setVolume(this, false, lastRotation, false);
                    lastRotation = -1;
                }
                break;
            }

            case powermenu:
                // The power dialog needs API 21 and the accessibility service; otherwise the user
                // gets the same toast and settings screen as for notifications.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (TabStartAccessibilityService.isServiceEnabled(instance))
                        TabStartAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                    else {
                        Toast.makeText(instance, getString(R.string.accessibility_service_note_notification), Toast.LENGTH_SHORT).show();
                        instance.startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else
                    Toast.makeText(instance, instance.getString(R.string.api_21_required), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * Flashes the cover view's background and fades it back. Nothing happens when the
     * glowCoverBoolean setting is off.
     */
    public void animateGlow(final boolean on) {
        if (!LinkStore.getBoolean(TabStartService.this, LinkStore.SettingKey.glowCoverBoolean.name(), true))
            return;
        try {
            glowActive = on;
            // Switching on waits 350 ms, switching off runs at once. glowActive is read when the
            // runnable runs, so a later call within the delay decides the colors.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (instance != null) {
                        // In this statement, alpha holds a color channel: red 0 for dark or black,
                        // 255 otherwise.
                        int alpha = backgroundMode == BackgroundMode.undefined ? LinkStore.isDarkTheme(instance,false) ? 0 : 255 : backgroundMode == BackgroundMode.black ? 0 : 255;
                        // The start color has alpha 50. On, light: argb(50,255,0,0). On, dark:
                        // argb(50,0,0,0). Off: argb(50,0,255,0).
                        int end_color = Color.argb(50, glowActive ? alpha : 0, glowActive ? 0 : 255, 0);
                        // The end color is -16777216 for dark theme or black mode and 0 otherwise;
                        // the animation runs from the start color to this value over 750 ms.
                        alpha = backgroundMode == BackgroundMode.undefined ? LinkStore.isDarkTheme(instance, false) ? -16777216 : 0 : backgroundMode == BackgroundMode.black ? -16777216 : 0;
                        ObjectAnimator.ofObject(coverTouchView, "backgroundColor", new ArgbEvaluator(), new Object[]{Integer.valueOf(end_color), Integer.valueOf(alpha)}).setDuration(750).start();
                    }
                }
            }, on ? 350 : 0);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Lists every launcher activity and lets the user pick the preferred calculator, calendar or
     * camera app. The choice is saved only after a second confirmation dialog.
     */
    public final void showAppChooser(final PreferredAppType preferred) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List apps = getPackageManager().queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);

        // The layout resource is 0 because getView inflates its own cell and never uses it.
        ArrayAdapter adapter = new ArrayAdapter<ResolveInfo>(instance, 0, apps) {
            class AppViewHolder {
                ImageView icon;
                TextView label;
            }
            AppViewHolder holder;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are reused only when they carry a holder tag; otherwise a new cell is
                // inflated.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = layoutInflater.inflate(R.layout.appcell2, null);
                    holder = new AppViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                    holder.label = (TextView) convertView.findViewById(R.id.label);
                    convertView.setTag(holder);
                } else
                    holder = (AppViewHolder) convertView.getTag();

                // A failed package lookup is swallowed and the row is still returned.
                try {
                    ResolveInfo info = (ResolveInfo) apps.get(position);
                    String pkgName = info.activityInfo.packageName;
                    PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName,0);
                    holder.label.setText(pkgInfo.applicationInfo.loadLabel(packageManager));
                    holder.icon.setImageDrawable(LinkStore.getIcon(pkgInfo));
                } catch (Exception e) {
                }
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.P.mCancelable = true;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, final int which) {
                final String packageName = ((ResolveInfo) apps.get(which)).activityInfo.packageName;

                try {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(instance, R.style.Theme_AppCompat_Light_Dialog_Alert));
                    confirmBuilder.P.mCancelable = true;
                    confirmBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface confirmDialog, int button) {
                            // Any type other than calendar or calculator is stored as the camera
                            // preference. Each branch saves the package name and then re-resolves
                            // that intent.
                            if (preferred == PreferredAppType.calendar) {
                                LinkStore.putString(instance, LinkStore.SettingKey.preferCalendarString.name(), packageName);
                                resolveCalendarIntent(true);
                            } else if (preferred == PreferredAppType.calculator) {
                                LinkStore.putString(instance, LinkStore.SettingKey.preferCalculatorString.name(), packageName);
                                resolveCalculatorIntent(true);
                            } else {
                                LinkStore.putString(instance, LinkStore.SettingKey.preferCameraString.name(), packageName);
                                resolveCameraIntent(true);
                            }
                        }
                    });

                    confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface confirmDialog, int button) {
                        }
                    });
                    String message = getString(preferred == PreferredAppType.calculator ? R.string.confirm_change_prefer_calculator : preferred == PreferredAppType.calendar ? R.string.confirm_change_prefer_calendar : R.string.confirm_change_prefer_camera) + " " + LinkStore.getAppLabel(packageName) + " ?";
                    confirmBuilder.P.mMessage = message;

                    Dialog dialog2 = confirmBuilder.create();

                    // From Android O on, a Service dialog needs TYPE_APPLICATION_OVERLAY; before O
                    // it needs TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        dialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    else
                        dialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog2.show();
                } catch (Exception e) {

                }
            }
        };
        // The adapter and click listener go straight into the builder's params, so a tap on row
        // which maps to apps.get(which).
        builder.P.mAdapter = adapter;
        builder.P.mOnClickListener = clickListener;
        String message = getString(preferred == PreferredAppType.calculator ? R.string.notification_change_prefer_calculator : preferred == PreferredAppType.calendar ? R.string.notification_change_prefer_calendar : R.string.notification_change_prefer_camera);
        builder.P.mTitle = message;

        Dialog dialog = builder.create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        else
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
