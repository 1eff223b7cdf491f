package com.dalrodor.onetouchlauncher;

import a.b.k.k;
import a.e.d.e;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.service.notification.NotificationListenerService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tabs.BluetoothClickListener;
import app.tabs.BluetoothLongClickListener;
import app.tabs.CalculatorClickListener;
import app.tabs.CalculatorLongClickListener;
import app.tabs.CalendarClickListener;
import app.tabs.CalendarLongClickListener;
import app.tabs.CameraClickListener;
import app.tabs.CameraLongClickListener;
import app.tabs.DataToggleLongClickListener;
import app.tabs.DragStartListener;
import com.dalrodor.onetouchlauncher.FileHelper;
import app.tabs.FlashLightClickListener;
import app.tabs.FlashLightLongClickListener;
import app.tabs.FlightModeClickListener;
import app.tabs.HandleLongClickListener;
import app.tabs.HandleTouchListener;
import app.tabs.HomeButtonClickListener;
import app.tabs.HotspotClickListener;
import app.tabs.LocationClickListener;
import app.tabs.MediaVolumeLongClickListener;
import app.tabs.MediaVolumeTouchListener;
import app.tabs.MobileDataClickListener;
import app.tabs.OrientationClickListener;
import app.tabs.PowerMenuLongClickListener;
import app.tabs.ResetLongClickListener;
import app.tabs.RingVolumeLongClickListener;
import app.tabs.RingVolumeTouchListener;
import app.tabs.ScreenOffClickListener;
import app.tabs.ScreenshotClickListener;
import app.tabs.ServiceLongClickListener;
import app.tabs.TextAssistantClickListener;
import app.tabs.TouchForwardListener;
import app.tabs.VoiceAssistantClickListener;
import app.tabs.WallpaperStyle;
import app.tabs.WifiClickListener;
import app.tabs.WifiLongClickListener;
import app.tabs.WifiToggleLongClickListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TabStartService extends Service {

    /**
     * Set elsewhere. The resolvers, the notification builder and the dialogs use it as their
     * Context, so it must be non-null before they run.
     */
    public static TabStartService instance;
    public static View overlayView;
    public static Intent cameraIntent;
    public static Intent calendarIntent;
    public static Intent calculatorIntent;
    public RelativeLayout topPanel;
    public MediaProjection mediaProjection;
    public RelativeLayout floatingPanel;
    public VirtualDisplay virtualDisplay;
    public ImageButton pinButton;
    public ImageReader imageReader;
    public ImageButton shieldButton;
    public RelativeLayout.LayoutParams bottomParams;
    public ImageButton homeButton;
    public ImageButton moveButton;
    public RelativeLayout gridPanel;
    public RelativeLayout panelCenter;
    public int iconSize;
    public LinearLayout buttonBar;
    public RelativeLayout.LayoutParams farLeftParams;
    public ImageButton backIcon;
    public LinearLayout iconBar;
    public RelativeLayout bottomPanel;
    public RelativeLayout.LayoutParams bottomPanelParams;
    public Drawable calcIcon;
    public ImageButton buttonOpen;
    public Drawable calendarIcon;
    public Drawable screenOffIcon;
    public Drawable cameraIcon;
    public ImageButton fadingView;
    public Drawable homeTabIcon;
    public CommandItem currentCommand;
    public Drawable screenshotIcon;
    public Drawable voiceAssistantIcon;
    public GridView allAppsGrid;
    public Drawable textAssistantIcon;
    public long screenshotDelay;
    public GridView contactGrid;
    public GridView commandGrid;
    public int touchX;
    public GridView bookmarkGrid;
    public int displayWidth;
    public int touchY;
    public String appName;
    public RelativeLayout headerPanel;
    public Drawable mediaDrawable;
    public ImageButton cornerButton;
    public GridView tabGrid;
    public Drawable pinOnDrawable;
    public ImageButton actionLaunchIcon;
    public Drawable pinOffDrawable;
    public Drawable ringerDrawable;
    public LayoutInflater layoutInflater;
    public RelativeLayout.LayoutParams appContextMenuParams;
    public Drawable shieldDrawable;
    public Handler handler;
    public RelativeLayout appContextMenuBox;
    public Drawable moveDrawable;
    public PackageManager packageManager;
    public LinearLayout appContextMenuBoxContent;
    public Drawable homeDrawable;
    public RelativeLayout rootLayout;
    public RelativeLayout.LayoutParams contentParams;
    public float density;
    public RelativeLayout toolbar;
    public ImageButton actionAppInfoIcon;
    public int screenWidth;
    public RelativeLayout backPanel;
    public ImageButton actionUninstallAppIcon;
    public int screenHeight;
    public TimerTask pollTask;
    public Drawable brightnessIcon;
    public TextView titleText;
    public ImageButton actionChangeGroupIcon;
    public RelativeLayout centerLayout;
    public ImageButton actionClearDataIcon;
    public Intent launchIntent;
    public RelativeLayout footerLayout;
    public RelativeLayout gridContainer;
    public ResolveInfo resolveInfo;
    public RelativeLayout contentSection;
    public List<ResolveInfo> resolveInfos;
    public LinearLayout buttonRow;
    public ArrayList<CommandItem> shortcutItems;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public boolean enabled = true;
    public boolean isLocked = false;
    public boolean commandsEnabled = true;
    public boolean dismissOnTap = false;
    public boolean isEnabled = true;
    public boolean gyroEnabled = false;
    public boolean isAnimating = false;
    public ScreenLockMode currentAction = ScreenLockMode.nothing;
    /**
     * Fixed at six. This caps the number of setting-context commands refreshButtons can show.
     */
    public ImageButton[] buttonArray = new ImageButton[6];
    public int selectedIndex = -1;
    public WallpaperStyle wallStyle = null;
    public int leftOffset = 0;
    public int topOffset = 0;
    public int baseIconSize = 120;
    public int barStyle = 0;
    public int iconIndex = 0;
    public ImageButton orientationButton = null;
    public ImageButton homeTabButton = null;
    public ImageButton calculatorButton = null;
    public ImageButton calendarButton = null;
    public ImageButton cameraButton = null;
    public ImageButton ringVolumeButton = null;
    public ImageButton mediaVolumeButton = null;
    public ImageButton flashLightButton = null;
    public ImageButton wifiButton = null;
    public ImageButton hotspotButton = null;
    public ImageButton bluetoothButton = null;
    public ImageButton mobileDataButton = null;
    public ImageButton brightnessButton = null;
    public ImageButton flightModeButton = null;
    public ImageButton locationButton = null;
    public ImageButton screenOffButton = null;
    public ImageButton screenshotButton = null;
    public ImageButton voiceAssistantButton = null;
    public ImageButton textAssistantButton = null;
    public boolean isCapturing = false;

    /**
     * Selects the command set passed to getCommands. refreshButtons uses
     * getSettingContextCommands.
     */
    public enum CommandGroup
    {
        getAll,
        getCmdGridCommands,
        getSettingContextCommands
    }

    /**
     * Places floatingPanel near the touch point and shows it. All view changes are posted to
     * handler, so they run on the handler's thread rather than the caller's.
     */
    public final void showFloatingPanel()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                int currentRadius = iconSize;
                // The compound assignment truncates back to int. For example, iconSize 120 gives
                // 180, so a touch at x=500 with leftOffset 0 gives leftMargin 320. Touches nearer
                // the left edge clamp to 0.
                currentRadius *= 1.5f;
                int leftMargin = Math.max(touchX - leftOffset - currentRadius, 0);
                bottomParams.topMargin = 0;
                bottomParams.leftMargin = leftMargin;
                floatingPanel.setVisibility(RelativeLayout.VISIBLE);
                floatingPanel.requestLayout();
                floatingPanel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        refreshPanel(TabStartService.this);
                    }
                });
            }
        };

        handler.post(task);
    }

    /**
     * Positions panelCenter so it is centred on the touch horizontally and sits two grid heights
     * above it. The result is kept at least 10 px from the left and top.
     */
    public final void showPopupPanel()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                int gridWidth = dpToPx(103.0f);
                int gridHeight = dpToPx(64.0f);
                // Example: if gridWidth is 206 and touchX 100, 100 - 103 + 10 = 7, which is raised
                // to 10.
                int targetX = Math.max(touchX - leftOffset - gridWidth / 2 + 10, 10);
                // The right-edge clamp runs after the left minimum. On a display narrower than
                // gridWidth + 20, it can push targetX below 10 or negative.
                if(targetX + gridWidth > displayWidth)
                {
                    targetX = displayWidth - gridWidth - 10;
                }
                // Example: if gridHeight is 128 and touchY 400 with topOffset 0, targetY is 400 -
                // 256 = 144.
                int targetY = Math.max(touchY - topOffset - gridHeight * 2, 10);
                //set offset to the top of the container.
                farLeftParams.topMargin = targetY;
                farLeftParams.leftMargin = targetX;
                panelCenter.setVisibility(View.VISIBLE);
                panelCenter.requestLayout();
                panelCenter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        updateLayout(TabStartService.this);
                    }
                });
            }
        };
        handler.post(task);
    }

    @TargetApi(21)
    public void startScreenCapture() {
        // Repeat calls return at once while isCapturing is true, so only one capture runs at a
        // time. Nothing in this method clears the flag.
        if (isCapturing) return;
        isCapturing = true;

        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        // A null handler makes ImageReader deliver frames on the calling thread's Looper. So
        // startScreenCapture must be called from a thread that has one, or this throws. The reader
        // holds at most 2 images.
        imageReader.setOnImageAvailableListener(new ScreenshotListener(), null);

        Runnable hideOverlayTask = new Runnable() {
            @Override
            public void run() {
                overlayView.setVisibility(View.GONE);
            }
        };
        // The overlay is hidden through the handler before the background wait starts. The wait
        // gives the hide time to run before the virtual display starts mirroring the screen.
        handler.post(hideOverlayTask);

        // Waits for the delay (with a countdown notification), then starts the capture.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no delay, a fixed 500 ms pause is the only time the posted hide gets before
                // capture begins.
                if (screenshotDelay == 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ignored) {}
                } else {
                    int num = 12;
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("Screenshot delay notice",
                                "Screenshot delay notice", NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription("Screenshot delay notice");
                        channel.enableLights(false);
                        channel.enableVibration(false);
                        // Creating a channel whose id already exists is allowed, so this runs on
                        // every delayed capture.
                        manager.createNotificationChannel(channel);
                    }
                    e builder = new e(instance);
                    builder.a(true);
                    builder.I = "Screenshot delay notice";
                    builder.N.icon = R.drawable.clock_icon;
                    Notification notification = builder.a();
                    // The delay is split into 13 slices, but only 12 are slept before capture. For
                    // example, a 3900 ms delay gives 300 ms per tick, so the countdown sleeps 3600
                    // ms and then 100 ms more.
                    int sleepInterval = (int) screenshotDelay / (num + 1);
                    // The level starts at 12 and drops by one after each sleep. Notifications are
                    // posted at 12, 11, ... 1, and the loop ends when the level reaches 0.
                    notification.iconLevel = 12;
                    while (num > 0) {
                        // Reusing id 9995 updates the same notification on each tick. The cancel
                        // below removes it by that same id.
                        manager.notify(9995, notification);
                        try {
                            Thread.sleep(sleepInterval);
                        } catch (Exception ignored) {}
                        notification.iconLevel = --num;
                    }
                    manager.cancel(9995);
                    // 延时 100ms
                    try {
                        Thread.sleep(100);
                    } catch (Exception ignored) {}
                }
                // createVirtualDisplay takes an int, so any fraction in density is dropped.
                int density1 = (int) TabStartService.this.density;
                int flags = 17;
                // mediaProjection must already be set when the delay ends. The display renders
                // straight into imageReader's surface, so frames arrive at ScreenshotListener.
                virtualDisplay = TabStartService.this.mediaProjection.createVirtualDisplay(
                        "ScreenCapture", TabStartService.this.screenWidth, TabStartService.this.screenHeight,
                        density1, flags, TabStartService.this.imageReader.getSurface(), null, null);
            }
        }).start();
    }//end start screen capture


    /**
     * Fills the shared calculatorIntent. Without force, an intent that is already resolved is
     * kept. With force, or when it is still null, the intent is reset and resolved again. First
     * the stored preferred package is tried, then a name search over installed apps.
     */
    public final void resolveCalculatorIntent(boolean force) {
        if (force | calculatorIntent == null) {
            // Cleared first, so a failed lookup leaves null rather than an intent for an app that
            // may be gone.
            calculatorIntent = null;
            //First, try resolve through name.
            String setCalc = FileHelper.getSetting(instance,
                    FileHelper.SettingKey.preferCalculatorString.name(), "");
            if (!setCalc.equals("")) {
                try {
                    // getPackageInfo throws for a package that is not installed. The empty catch
                    // then falls through to the search below.
                    PackageInfo pi = instance.getPackageManager().getPackageInfo(setCalc, 0);
                    if (pi != null) {
                        Intent launchCalc = packageManager.getLaunchIntentForPackage(pi.packageName);
                        if (launchCalc != null) {
                            calculatorIntent = launchCalc.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (calculatorIntent == null) {
                //If resolve failed, search available apps.
                Object[] entries = null;
                try {
                    // The values are copied to an array before iterating. If that copy throws,
                    // entries stays null and calculatorIntent stays null.
                    entries = FileHelper.allPInfo.values().toArray();
                } catch (Exception e) {
                    new StringBuilder("May be conncurrent exception here if Worker.allPInfo is accessed concurrently: ")
                            .append(e.getMessage()).toString();
                }
                if (entries != null) {
                    for (int k = 0; k < entries.length; k++) {
                        FileHelper.InstalledAppInfo f = (FileHelper.InstalledAppInfo) entries[k];
                        // The first app whose label or package name contains "calculator",
                        // ignoring case, ends the search. This holds even when that app has no
                        // launch intent, in which case the result stays null.
                        if (f.pkgInfo.applicationInfo != null && (f.label.toLowerCase().contains("calculator")
                                || f.packageName.toLowerCase().contains("calculator"))) {
                            if (f.launchIntent != null) {
                                calculatorIntent =
                                        f.launchIntent.addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same contract as resolveCalculatorIntent. The fallback asks the system for the activity that
     * handles the calendar app category.
     */
    public void resolveCalendarIntent(boolean force) {
        if (force | calendarIntent == null) {
            calendarIntent = null;
            //启动日历 Launch calendar.
            String setCal = FileHelper.getSetting(instance,
                    FileHelper.SettingKey.preferCalendarString.name(), "");
            if (!setCal.equals("")) {
                //配置中设置了，解析。 The setting is set, analyse it.
                try {
                    PackageInfo pi = instance.getPackageManager().getPackageInfo(setCal, 0);
                    if (pi != null) {
                        Intent launchCal = packageManager.getLaunchIntentForPackage(pi.packageName);
                        if (launchCal != null) {
                            calendarIntent = launchCal.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // This fallback writes the shared launchIntent and resolveInfo fields, replacing
            // whatever the camera lookup left there.
            if (calendarIntent == null) {
                //接下来试图启动一个APP_CALENDAR
                launchIntent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_APP_CALENDAR);
                resolveInfo = packageManager.resolveActivity(launchIntent, 0);
                if (resolveInfo != null) {
                    try {
                        // Only the package of the resolved activity is used. The intent launched
                        // is that package's main launcher intent, not the category intent.
                        PackageInfo pi = instance.getPackageManager().getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                        if (pi != null) {
                            Intent launchCal = packageManager.getLaunchIntentForPackage(pi.packageName);
                            if (launchCal != null) {
                                calendarIntent = launchCal.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Same contract as the other resolvers. The fallback uses the first activity that can handle
     * an image capture request.
     */
    public final void resolveCameraIntent(boolean force) {
        if (force | cameraIntent == null) {
            cameraIntent = null;
            //First, try resolve through name.
            String setCamera = FileHelper.getSetting(instance,
                    FileHelper.SettingKey.preferCameraString.name(), "");
            if (!setCamera.equals("")) {
                try {
                    PackageInfo pi = instance.getPackageManager().getPackageInfo(setCamera, 0);
                    if (pi != null) {
                        Intent launchCamera = packageManager.getLaunchIntentForPackage(pi.packageName);
                        if (launchCamera != null) {
                            cameraIntent = launchCamera.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (cameraIntent == null) {
                launchIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents. Only the
                // first result is tried, and appName is left holding its package.
                resolveInfos = getPackageManager().queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    if(resolveInfos.get(0) != null) {
                        appName = resolveInfos.get(0).activityInfo.packageName;
                        try {
                            PackageInfo pi = instance.getPackageManager().getPackageInfo(appName, 0);
                            if (pi != null) {
                                // As with the calendar, the camera app's launcher intent is
                                // stored, not the capture intent. This opens the app normally
                                // instead of returning a photo.
                                Intent launchCamera = packageManager.getLaunchIntentForPackage(pi.packageName);
                                if (launchCamera != null) {
                                    cameraIntent = launchCamera.addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless MyNotificationListenerService.instance is set.
     */
    public final void cancelAllNotifications() {
        NotificationListenerService nls = MyNotificationListenerService.instance;
        if (nls != null) {
            nls.cancelAllNotifications();
        }
    }

    public final void showChangeSettingDialog() {
        k.a_2 builder = new k.a_2(
                new a.b.o.c(this,
                        R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.a_4.r = true;

        builder.b(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestWriteSettings(true, TabStartService.this);
                    }
                });
        // The cancel listener is empty, so cancel only dismisses the dialog.
        builder.a(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        String message = getString(R.string.change_system_setting_needed);
        builder.a_4.h = message;
        Dialog dialog = builder.a();
        // A dialog started from a service needs an overlay window type. TYPE_APPLICATION_OVERLAY
        // is required from API 26, and TYPE_SYSTEM_ALERT is used before that. Either way, show()
        // needs the overlay permission.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }//end showDialog

    /**
     * Reapplies the current wallStyle and rebuilds every tab button. wallStyle, the views and
     * overlayView must already be set.
     */
    public final void refreshButtons() {
        titleText.setTextColor(wallStyle.colorStart);
        titleText.setShadowLayer(3, 3, 3, wallStyle.colorStartAlt);
        // Bar drawables are reloaded only when the stored style differs from the cached barStyle.
        int newStyle = FileHelper.getBarStyleValue(instance,0);
        if (newStyle != barStyle) {
            barStyle = newStyle;
            loadBarDrawables();
        }
        // Slices 0 to 4 of the wallpaper style go to five separate views, in the order assigned
        // below.
        BitmapDrawable d1 = wallStyle.getSlice(this, 0, FileHelper.isDarkMode(this));
        BitmapDrawable d2 = wallStyle.getSlice(this, 1, FileHelper.isDarkMode(this));
        BitmapDrawable d3 = wallStyle.getSlice(this, 2, FileHelper.isDarkMode(this));
        BitmapDrawable d4 = wallStyle.getSlice(this, 3, FileHelper.isDarkMode(this));
        BitmapDrawable d5 = wallStyle.getSlice(this, 4, FileHelper.isDarkMode(this));
        backPanel.setBackgroundDrawable(d1);
        contentSection.setBackgroundDrawable(d2);
        bookmarkGrid.setBackgroundDrawable(d3);
        cornerButton.setBackgroundDrawable(d4);
        overlayView.findViewById(R.id.tabGridParent).setBackgroundDrawable(d5);
        // Runs before the buttons below read the icon fields.
        loadDrawables(true);
        // Each call builds fresh buttons and replaces the field references to the previous ones.
        homeTabButton = createIconButton();
        homeTabButton.setImageDrawable(homeTabIcon);
        homeTabButton.setOnClickListener(new HomeButtonClickListener(this));
        homeTabButton.setOnLongClickListener(new ServiceLongClickListener(this));
        calculatorButton = createIconButton();
        calculatorButton.setImageDrawable(calcIcon);
        calculatorButton.setOnClickListener(new CalculatorClickListener(this));
        calculatorButton.setOnLongClickListener(new CalculatorLongClickListener(this));
        calendarButton = createIconButton();
        calendarButton.setImageDrawable(calendarIcon);
        calendarButton.setOnClickListener(new CalendarClickListener(this));
        calendarButton.setOnLongClickListener(new CalendarLongClickListener(this));
        cameraButton = createIconButton();
        cameraButton.setImageDrawable(cameraIcon);
        cameraButton.setOnClickListener(new CameraClickListener(this));
        cameraButton.setOnLongClickListener(new CameraLongClickListener(this));
        // The ring volume, media volume, flashlight, orientation, Wi-Fi, hotspot, Bluetooth,
        // mobile data, flight mode and location buttons get no image here.
        ringVolumeButton = createIconButton();
        ringVolumeButton.setOnTouchListener(new RingVolumeTouchListener(this));
        ringVolumeButton.setOnLongClickListener(new RingVolumeLongClickListener(this));
        mediaVolumeButton = createIconButton();
        mediaVolumeButton.setOnTouchListener(new MediaVolumeTouchListener(this));
        mediaVolumeButton.setOnLongClickListener(new MediaVolumeLongClickListener(this));
        flashLightButton = createIconButton();
        flashLightButton.setOnClickListener(new FlashLightClickListener(this));
        flashLightButton.setOnLongClickListener(new FlashLightLongClickListener(this));
        orientationButton = createIconButton();
        orientationButton.setOnClickListener(new OrientationClickListener(this));
        orientationButton.setOnLongClickListener(new HandleLongClickListener(this));
        wifiButton = createIconButton();
        wifiButton.setOnClickListener(new WifiClickListener(this));
        wifiButton.setOnLongClickListener(new ResetLongClickListener(this));
        hotspotButton = createIconButton();
        hotspotButton.setOnClickListener(new HotspotClickListener(this));
        hotspotButton.setOnLongClickListener(new WifiLongClickListener(this));
        bluetoothButton = createIconButton();
        bluetoothButton.setOnClickListener(new BluetoothClickListener(this));
        bluetoothButton.setOnLongClickListener(new BluetoothLongClickListener(this));
        mobileDataButton = createIconButton();
        mobileDataButton.setOnClickListener(new MobileDataClickListener(this));
        mobileDataButton.setOnLongClickListener(new WifiToggleLongClickListener(this));
        flightModeButton = createIconButton();
        flightModeButton.setOnClickListener(new FlightModeClickListener(this));
        locationButton = createIconButton();
        locationButton.setOnClickListener(new LocationClickListener(this));
        locationButton.setOnLongClickListener(new DataToggleLongClickListener(this));
        screenOffButton = createIconButton();
        screenOffButton.setImageDrawable(screenOffIcon);
        screenOffButton.setOnClickListener(new ScreenOffClickListener(this));
        screenOffButton.setOnLongClickListener(new PowerMenuLongClickListener(this));
        screenshotButton = createIconButton();
        // The screenshot action uses MediaProjection, which needs API 21, matching
        // startScreenCapture. On older versions, the button exists but has no image or click
        // action.
        if (Build.VERSION.SDK_INT >= 21) {
            screenshotButton.setImageDrawable(screenshotIcon);
            screenshotButton.setOnClickListener(new ScreenshotClickListener(this));
        }
        voiceAssistantButton = createIconButton();
        // Below API 16, the voice and text assistant buttons stay blank and inert.
        if (Build.VERSION.SDK_INT >= 16) {
            voiceAssistantButton.setImageDrawable(voiceAssistantIcon);
            voiceAssistantButton.setOnClickListener(new VoiceAssistantClickListener(this));
        }

        textAssistantButton = createIconButton();
        if (Build.VERSION.SDK_INT >= 16) {
            textAssistantButton.setImageDrawable(textAssistantIcon);
            textAssistantButton.setOnClickListener(new TextAssistantClickListener(this));
        }
        brightnessButton = createIconButton();
        brightnessButton.setImageDrawable(brightnessIcon);
        brightnessButton.setOnTouchListener(new HandleTouchListener(this));
        brightnessButton.setOnLongClickListener(new DragStartListener(this));
        bookmarkGrid.setOnTouchListener(new TouchForwardListener(this));
        // colorSideAlt == 1 selects a two-colour blend. Any other value selects a single-colour
        // tint with colorSide.
        if (wallStyle.colorSideAlt == 1) {
            // 640 is DisplayMetrics.DENSITY_XXXHIGH, so the highest-density bitmap is taken before
            // it is recoloured.
            pinOnDrawable =
                    WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinon7, 640), wallStyle.colorSide, wallStyle.colorStartAlt, 3, false);
            pinOffDrawable =
                    WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinoff, 640), wallStyle.colorSide, wallStyle.colorStartAlt, 3, false);
            // The shield image is never recoloured. Its choice depends only on the shield-hidden
            // setting.
            shieldDrawable = getResources().getDrawable(FileHelper.isShieldHidden(instance, false) ? R.drawable.shield_nosee : R.drawable.transparent_shield);//
            homeDrawable = WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.homeicon2, 640), wallStyle.colorSide, wallStyle.colorStartAlt, 3, false);
            WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.timed_pause, 640), wallStyle.colorSide, wallStyle.colorStartAlt, 3, false);
            moveDrawable = WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.moveicon, 640), wallStyle.colorSide, wallStyle.colorStartAlt, 3, false);
        } else {
            pinOnDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinon7, 640), wallStyle.colorSide, false);
            pinOffDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinoff, 640), wallStyle.colorSide, false);
            shieldDrawable = getResources().getDrawable(FileHelper.isShieldHidden(instance, false) ? R.drawable.shield_nosee : R.drawable.transparent_shield);//
            homeDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.homeicon2, 640), wallStyle.colorSide, false);
            WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.timed_pause, 640), wallStyle.colorSide, false);
            moveDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.moveicon, 640), wallStyle.colorSide, false);

        }

        // The pin button is reset to its "on" image whenever the style is refreshed.
        pinButton.setImageDrawable(pinOnDrawable);
        shieldButton.setImageDrawable(shieldDrawable);
        homeButton.setImageDrawable(homeDrawable);
        moveButton.setImageDrawable(moveDrawable);
        // buttonArray has six slots, so getCommands must return at most six items here. A seventh
        // item would throw ArrayIndexOutOfBoundsException.
        shortcutItems = getCommands(CommandGroup.getSettingContextCommands, true);
        for (int k = 0; k < shortcutItems.size(); k++) {
            // Clearing the background lets only the command icon show.
            buttonArray[k].setBackgroundDrawable(null);
            buttonArray[k].setImageDrawable(shortcutItems.get(k).icon);
        }

        overlayView.requestLayout();
    }//end refreshButtons

    /**
     * 隐藏 appContextMenuBox 面板
     *
     */
    public final void hideSecondaryPanel() {
        Runnable enabledRunnable = new Runnable() {

            @Override
            public void run() {
                // Posted like the show methods, so hiding runs on the handler's thread in posting
                // order. The listener is cleared so the hidden panel keeps no click handler.
                appContextMenuBox.setVisibility(RelativeLayout.GONE);
                appContextMenuBox.setOnClickListener(null);
            }

        };
        handler.post(enabledRunnable);
    }

    public final void hideGridPanel() {
        Runnable enabledRunnable = new Runnable() {

            @Override
            public void run() {
                gridPanel.setVisibility(RelativeLayout.GONE);
                gridPanel.setOnClickListener(null);
            }

        };
        handler.post(enabledRunnable);
    }

    public final void hideTopPanel() {
        Runnable enabledRunnable = new Runnable() {

            @Override
            public void run() {
                topPanel.setVisibility(RelativeLayout.GONE);
                topPanel.setOnClickListener(null);
            }

        };
        handler.post(enabledRunnable);
    }

    public final void hideBottomPanel() {
        Runnable enabledRunnable = new Runnable() {

            @Override
            public void run() {
                bottomPanel.setVisibility(RelativeLayout.GONE);
                bottomPanel.setOnClickListener(null);
            }

        };
        handler.post(enabledRunnable);
    }

}//end class TabStartService
