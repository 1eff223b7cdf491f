package com.dalrodor.onetouchlauncher;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import app.helper.SystemToggles;
import app.tabs.BlackScreenDismissTask;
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
import app.tabs.FlashLightClickListener;
import app.tabs.FlashLightLongClickListener;
import app.tabs.FlightModeClickListener;
import app.tabs.HandleLongClickListener;
import app.tabs.HandleTouchListener;
import app.tabs.HideRunnable;
import app.tabs.HomeButtonClickListener;
import app.tabs.HotspotClickListener;
import app.tabs.LinkStore;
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
import app.tabs.TabGroup;
import app.tabs.TextAssistantClickListener;
import app.tabs.TouchForwardListener;
import app.tabs.VoiceAssistantClickListener;
import app.tabs.WallpaperStyle;
import app.tabs.WifiClickListener;
import app.tabs.WifiLongClickListener;
import app.tabs.WifiTetherController;
import app.tabs.WifiToggleLongClickListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that hosts the launcher overlay and reacts to tilt and rotation sensors. The
 * static instance lets the static post helpers reach the running service.
 */
public class TabStartService extends Service {

    /**
     * One entry in the command panel: label, icon and the handler it triggers.
     */
    public class CommandItem {

        public String label = "Command";
        public Drawable icon = null;
        public CommandType type;

        public CommandItem(String label, Drawable icon, CommandType type) {
            this.label = label;
            this.icon = icon;
            this.type = type;
        }
    }

    // 应用背景模式
    public enum BackgroundMode {
        undefined, black, transparent
    }

    // 长按操作
    public enum LongPressAction {
        donothing, thisapp, alarm, pin, shield, home, move
    }

    /**
     * currentAction.ordinal() is compared with 0 and 1 in the sensor listener, so screenoff must
     * stay first and screenshield second. Reordering these constants changes which action a tilt
     * triggers.
     */
    public enum ScreenLockMode {
        screenoff, screenshield, nothing
    }

    /**
     * Stays null until the service sets it. The post helpers below check it and queue nothing
     * while it is null.
     */
    public static TabStartService instance;
    public static WindowManager windowManager;
    public static View overlayView;
    public static WindowManager.LayoutParams overlayParams;
    public static ClipboardManager clipboardManager;
    public static ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    public static long lastEventTime;
    public static boolean coverShown;
    public static boolean handleFaded;
    public static ArrayList<LinkStore.LinkItem> shortcuts;
    public static ArrayList<LinkStore.FileEntry> entries;
    public static Intent cameraIntent;
    public static Intent calendarIntent;
    public static Intent calculatorIntent;
    public static Intent settingsIntent;
    public static Intent lastIntent;
    public static int savedRingVolume = -1;
    public static int savedMediaVolume = -1;
    public static Camera camera;
    public static Camera.Parameters cameraParams;
    public static boolean cameraPreviewing;
    public static boolean cameraFailed;
    public static int savedScreenOffTimeout = -2;
    public static int flashState = -2;
    public static int savedBrightnessMode = -2;
    public static Vibrator vibrator;
    public static Format dateFormat;
    public static Format shortDateFormat;
    public ImageButton barButtonFourth;
    public RelativeLayout bottomPanel;
    public View coverView;
    public String commandLabel8;
    public ImageButton barButtonFifth;
    public LinearLayout bottomContent;
    public View coverTouchView;
    public String commandLabel9;
    public BroadcastReceiver appInstallReceiver;
    public ImageButton barButtonSixth;
    public RelativeLayout.LayoutParams shieldContextMenuParams;
    public WindowManager.LayoutParams coverParams;
    public String commandLabel10;
    public int resultCode;
    public ImageButton barButtonSeventh;
    public ImageButton bottomButtonFirst;
    public Toast coverNoticeToast;
    public String commandLabel11;
    public MediaProjectionManager mediaProjectionManager;
    public Button moveDoneButton;
    public ImageButton bottomButtonSecond;
    public Toast statusToast;
    public String commandLabel12;
    public MediaProjection mediaProjection;
    public TextView statusText;
    public RelativeLayout farTopPanel;
    public int touchDownX;
    public boolean isCapturing;
    public String commandLabel13;
    public VirtualDisplay virtualDisplay;
    public ImageButton toolButtonFirst;
    public LinearLayout farTopContent;
    public int touchDownY;
    public String commandLabel14;
    public ImageReader imageReader;
    public ImageButton toolButtonSecond;
    public RelativeLayout.LayoutParams farTopParams;
    public int touchMoveCount;
    public String commandLabel15;
    public ImageButton toolButtonThird;
    public ImageButton farTopButtonFirst;
    public boolean longPressActive;
    public int handlePinWidth;
    public Drawable commandIcon0;
    public String commandLabel16;
    public SensorManager sensorManager;
    public ImageButton toolButtonFourth;
    public ImageButton farTopButtonSecond;
    public LongPressAction longPressMode;
    public int handlePinHeight;
    public Drawable commandIcon1;
    public String commandLabel17;
    public RelativeLayout sidePanel;
    public RelativeLayout farLeftPanel;
    public String primaryLabel;
    public int handleDotSize;
    public Drawable commandIcon2;
    public String commandLabel18;
    public long lastRotateTime;
    public LinearLayout sideContent;
    public LinearLayout farLeftContent;
    public String secondaryLabel;
    public int handleAlpha;
    public Drawable commandIcon3;
    public String commandLabel19;
    public RelativeLayout.LayoutParams sideParams;
    public RelativeLayout.LayoutParams farLeftParams;
    public String tertiaryLabel;
    public int handleShade;
    public Drawable commandIcon4;
    public ImageButton sideButtonFirst;
    public ImageButton farLeftButtonFirst;
    public Drawable panelBackground;
    public int handleTint;
    public Drawable commandIcon5;
    public ImageButton sideButtonSecond;
    public ImageButton farLeftButtonSecond;
    public Drawable panelBackgroundLeft;
    public Drawable commandIcon6;
    public KeyguardManager keyguardManager;
    public ImageButton sideButtonThird;
    public RelativeLayout farRightPanel;
    public Drawable panelBackgroundRight;
    public Drawable commandIcon7;
    public CommandItem commandItem0;
    public RelativeLayout notifiContextMenuBox;
    public LinearLayout farRightContent;
    public Drawable panelBackgroundTop;
    public int handleLastX;
    public Drawable commandIcon8;
    public CommandItem commandItem1;
    public LinearLayout navLayout;
    public RelativeLayout.LayoutParams farRightParams;
    public Drawable panelBackgroundBottom;
    public int handleLastY;
    public Drawable commandIcon9;
    public CommandItem commandItem2;
    public RelativeLayout.LayoutParams navParams;
    public ImageButton farRightButtonFirst;
    public Drawable panelBackgroundCenter;
    public Drawable commandIcon10;
    public CommandItem commandItem3;
    public ImageButton farRightButtonSecond;
    public Drawable commandIcon11;
    public CommandItem commandItem4;
    public RelativeLayout linkContextMenuBox;
    public ImageButton farRightButtonThird;
    public Drawable handleDrawable;
    public Drawable commandIcon12;
    public CommandItem commandItem5;
    public LinearLayout topContent;
    public ImageButton farRightButtonFourth;
    public Drawable commandIcon13;
    public CommandItem commandItem6;
    public RelativeLayout.LayoutParams topParams;
    public float touchStartX;
    public int currentIconIndex;
    public Drawable commandIcon14;
    public CommandItem commandItem7;
    public ImageButton topButtonFirst;
    public float touchStartY;
    public int handleWidth;
    public Drawable commandIcon15;
    public CommandItem commandItem8;
    public ImageButton topButtonSecond;
    public int panelX;
    public int handleHeight;
    public Drawable commandIcon16;
    public CommandItem commandItem9;
    public ImageButton topButtonThird;
    public int panelY;
    public int animStep;
    public int handleXPercent;
    public Drawable commandIcon17;
    public CommandItem commandItem10;
    public ImageButton topButtonFourth;
    public int panelWidth;
    public int handleYPercent;
    public Drawable commandIcon18;
    public CommandItem commandItem11;
    public GridView[] tabGrids;
    public int panelHeight;
    public Drawable commandIcon19;
    public CommandItem commandItem12;
    public GridView gridView;
    public int iconSize = 120;
    public float dragX;
    public Drawable commandIcon20;
    public CommandItem commandItem13;
    public int brightnessStep = 3;
    public Drawable commandIcon21;
    public CommandItem commandItem14;
    public TextView clockLabel;
    public Drawable commandIcon22;
    public CommandItem commandItem15;
    public long startTime;
    public GridView shortcutGrid;
    public TextView dateLabel;
    public Drawable commandIcon23;
    public CommandItem commandItem16;
    public GridView tabGridView;
    public int screenWidth;
    public int dragOffsetX;
    public Drawable commandIcon24;
    public CommandItem commandItem17;
    public boolean glowActive;
    public GridView searchGrid;
    public int screenHeight;
    public int dragOffsetY;
    public Runnable handleRunnable;
    public Drawable commandIcon25;
    public CommandItem commandItem18;
    public String selectedPackage;
    public RelativeLayout groupPanel;
    public Drawable commandIcon26;
    public CommandItem commandItem19;
    public ImageButton groupButton;
    public Drawable commandIcon27;
    public CommandItem[] commandItems;
    public Drawable stateIcon0;
    public Drawable commandIcon28;
    public ImageButton groupCloseButton;
    public Drawable stateIcon1;
    public Drawable commandIcon29;
    public LayoutInflater layoutInflater;
    public RelativeLayout.LayoutParams groupPanelParams;
    public Drawable stateIcon2;
    public Drawable commandIcon30;
    public boolean screenOn;
    public Handler handler;
    public RelativeLayout appContextMenuBox;
    public Runnable scrollRunnable;
    public Drawable stateIcon3;
    public Drawable commandIcon31;
    public boolean longPressReady;
    public PackageManager packageManager;
    public LinearLayout appContextMenuBoxContent;
    public boolean touchFlag;
    public Timer autoHideTimer;
    public Drawable stateIcon4;
    public Drawable commandIcon32;
    public boolean launchPending;
    public RelativeLayout rootLayout;
    public RelativeLayout.LayoutParams appContextMenuParams;
    public float densityDpi;
    public TimerTask scrollTask;
    public Drawable commandIcon33;
    public boolean wakeLocked;
    public RelativeLayout mainLayout;
    public ImageButton appLaunchButton;
    public int statusBarHeight;
    public Timer pollTimer;
    public Drawable commandIcon34;
    public boolean alive;
    public RelativeLayout contentLayout;
    public ImageButton appSettingsButton;
    public TimerTask pollTask;
    public Drawable commandIcon35;
    public TextView labelTextView;
    public ImageButton appUninstallButton;
    public int displayHeight;
    public Drawable commandIcon36;
    public RelativeLayout headerPanel;
    public ImageButton actionCancelIcon;
    public int gridRows;
    public String commandLabel0;
    public Intent launchIntent;
    public RelativeLayout gridPanel;
    public int gridCols;
    public String commandLabel1;
    public ResolveInfo resolveInfo;
    public RelativeLayout footerPanel;
    public LinearLayout rightContent;
    public ArrayList<CommandItem> cmdGridCommands;
    public String commandLabel2;
    public List<ResolveInfo> resolveInfos;
    public LinearLayout buttonBar;
    public RelativeLayout.LayoutParams rightParams;
    public ArrayList<CommandItem> settingContextCommands;
    public String commandLabel3;
    public ImageButton barButtonFirst;
    public ImageButton rightButtonFirst;
    public ArrayList<TabGroup> tabGroups;
    public String commandLabel4;
    public Object projectionLock;
    public ImageButton barButtonSecond;
    public ImageButton rightButtonSecond;
    public AppGridAdapter[] appAdapters;
    public String commandLabel5;
    public Object projectionResult;
    public ImageButton barButtonThird;
    public ImageButton rightButtonThird;
    public String commandLabel6;
    public boolean torchOn;
    public boolean isEnabled = true;
    public boolean orientationFixEnabled = false;
    public boolean commandsEnabled = true;
    public boolean visible = true;
    public boolean gyroEnabled = false;
    public boolean keyguardLocked = false;
    public ScreenLockMode currentAction = ScreenLockMode.nothing;
    public ImageButton[] settingCommandButtons = new ImageButton[6];
    public int selectedIndex = -1;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int itemWidth = 0;
    public int itemHeight = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int currentGroupId = -1;
    public int previousGroupId = -1;
    public int pageIndex = 0;
    public int pageOffset = 0;
    public int pressedSlot = -1;
    public int hoveredSlot = -1;
    /**
     * ARGB colour whose alpha is 0x88, 136 of 255 or about 53%, so the light grey lets the content
     * beneath show through.
     */
    public final int highlightColor = Color.parseColor("#88cccccc");
    public int mainScrollTicks = 5;
    public int mainScrollCounter = 0;
    public int tabScrollTicks = 1;
    public int tabScrollCounter = 0;
    public int longPressThreshold = 4;
    public long lastTouchTime = -1L;
    public boolean isDragging = false;
    public float dragY = -1.0F;
    public int dragSlot = -1;
    public int dragStep = 0;
    public LinkStore.AppEntry currentConfig = null;
    public LinkStore.LinkItem currentShortcut = null;
    public LinkStore.FileEntry currentEntry = null;
    public LinkStore.NotificationItem currentRecord = null;
    public WallpaperStyle iconConfig = null;
    public int pollCount = 0;
    public int pollLimit = 0;
    public long lastPollTime = 0L;
    public boolean autoHide = false;
    public boolean autoHidePending = false;
    public long animDuration = 200L;
    public long lastHideTime = 0L;
    public long hideDelay = 6000L;
    public BackgroundMode backgroundMode = BackgroundMode.undefined;
    public boolean shieldShown = false;
    public boolean handleHidden = false;
    public boolean handleShown = false;
    public boolean handleMoving = false;
    /**
     * Four slots, so the stored handle icon index has to be 0 to 3 or the lookup in
     * loadHandleSettings throws.
     */
    public final Drawable[] barDrawables = new Drawable[4];
    public int dockSide = -1;
    public int defaultIconSize = 64;
    public int defaultHandleWidth = 316;
    public int defaultHandleHeight = 48;
    public int defaultPanelWidth = 120;
    public int defaultPanelHeight = 130;
    public int handleOffsetX = 0;
    public int handleOffsetY = 0;
    public int handleOffset = 0;
    public ImageButton commandButton0 = null;
    public ImageButton commandButton1 = null;
    public ImageButton commandButton2 = null;
    public ImageButton commandButton3 = null;
    public ImageButton commandButton4 = null;
    public ImageButton commandButton5 = null;
    public ImageButton commandButton6 = null;
    public ImageButton commandButton7 = null;
    public ImageButton commandButton8 = null;
    public ImageButton commandButton9 = null;
    public ImageButton commandButton10 = null;
    public ImageButton commandButton11 = null;
    public ImageButton commandButton12 = null;
    public ImageButton commandButton13 = null;
    public ImageButton commandButton14 = null;
    public ImageButton commandButton15 = null;
    public ImageButton commandButton16 = null;
    public ImageButton commandButton17 = null;
    public ImageButton commandButton18 = null;
    /**
     * Slot indices into the twenty command entries, listed in display order. With the next array
     * they use eighteen distinct indices, 0 to 19 except 7 and 13.
     */
    public int[] primarySlotOrder = {12, 5, 11, 18, 9, 3, 1, 14, 2, 4, 0, 6};
    public int[] secondarySlotOrder = {15, 16, 17, 8, 10, 19};
    public boolean commandsLoaded = false;
    public int commandColumns = 3;
    public boolean resultHandled = false;
    public long screenshotDelay = 150L;
    public Camera.ErrorCallback cameraErrorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            TabStartService.cameraFailed = true;
            TabStartService.cameraPreviewing = false;
        }
    };
    public BroadcastReceiver screenReceiver = new ScreenOnOffReceiver();
    public boolean capturing = false;
    public boolean sensorRegistered = false;
    public boolean isPortrait = false;
    public boolean rolledRight = false;
    /**
     * Handles two sensor types. Type 3 is the orientation sensor, in degrees, and runs the
     * tilt-to-lock action. Type 4 is the gyroscope, in rad/s, and runs the rotation lock.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        // Set again once the device is held level, so that one tilt triggers the action only once
        public boolean armed = true;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // While the service reports the sensor as paused, every event is dropped, including
            // the updates to isPortrait and rolledRight.
            if (!TabStartService.isSensorPaused(TabStartService.this)) {
                int type = event.sensor.getType();
                // Falls through as 3 when the device is in landscape and not rolled right. 0 is
                // set for portrait and 1 for landscape rolled right.
                int orientation = 3;
                if (type == 3) {
                    float[] values = event.values;
                    // Orientation sensor values are azimuth, pitch and roll, in that order.
                    float pitch = values[1];
                    float roll = values[2];
                    // Portrait means |pitch| lies strictly between 45 and 135. For example, pitch
                    // -80 gives |80 - 90| = 10 < 45, so portrait. Pitch 10 gives 80, so not
                    // portrait.
                    TabStartService.this.isPortrait = Math.abs(Math.abs(pitch) - 90.0F) < 45.0F;
                    TabStartService.this.rolledRight = roll > 0.0F;
                    // Acts only while the device lies nearly flat, |pitch| < 30, and a lock mode
                    // other than nothing is set.
                    if (Math.abs(pitch) < 30.0F && TabStartService.this.currentAction != ScreenLockMode.nothing) {
                        // Rolling back under 20 degrees re-arms the action. The gap between 20 and
                        // 60 stops one slow tilt from firing it repeatedly.
                        if (Math.abs(roll) < 20.0F) {
                            armed = true;
                        }
                        // A roll past 60 degrees either way fires the action once. armed then
                        // stays false until the device is held level again.
                        if (armed && Math.abs(roll) > 60.0F) {
                            int ordinal = TabStartService.this.currentAction.ordinal();
                            // Ordinal 1 is screenshield. Ordinal 0 is screenoff, which is done
                            // only if the screen is currently on. nothing never reaches this point
                            // because of the check above.
                            if (ordinal != 0) {
                                if (ordinal == 1) {
                                    TabStartService.this.setBackgroundMode(BackgroundMode.undefined);
                                }
                            } else if (((PowerManager) TabStartService.this.getSystemService("power")).isScreenOn()) {
                                TabStartService.this.performAction(TabStartService.this, CommandType.screenOff);
                            }
                            armed = false;
                        }
                    }
                } else if (event.sensor.getType() == 4 && TabStartService.this.gyroEnabled) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Rate limit: at most one orientation change per second. lastRotateTime moves
                    // only when a rotation actually triggers.
                    if (currentTimeMillis - TabStartService.this.lastRotateTime > 1000L) {
                        float[] values = event.values;
                        float rateY = values[1];
                        // A spin faster than 6 rad/s about the y axis counts as a rotate gesture.
                        // Slower turns are ignored and do not reset the one-second window.
                        if (Math.abs(rateY) > 6.0F) {
                            TabStartService service = TabStartService.this;
                            service.lastRotateTime = currentTimeMillis;
                            TabStartService toastContext;
                            String notice;
                            TabStartService current;
                            // With system auto-rotate on, the display rotation is compared with
                            // how the device is held. Rotations 0 and 2 match portrait, and 1 and
                            // 3 match landscape.
                            if (!service.isAutoRotateOff()) {
                                int rotation = TabStartService.this.getDisplayRotation();
                                if (TabStartService.this.isPortrait && (rotation == 0 || rotation == 2)
                                        || !TabStartService.this.isPortrait && (rotation == 1 || rotation == 3)) {
                                    // Only this path passes true to setOrientation. When the
                                    // display already matches the grip, no fixed orientation is
                                    // computed.
                                    TabStartService.this.applyRotationSettings(true, 0);
                                    toastContext = TabStartService.instance;
                                    notice = TabStartService.this.getString(com.dalrodor.onetouchlauncher.R.string.screen_autorotate_notice);
                                } else {
                                    // The first call builds the cached date formats that the dock label uses.
                                    TabStartService.getCurrentDateTime();
                                    TabStartService self = TabStartService.this;
                                    // Same mapping as the branch above: 0 for portrait, 1 for
                                    // landscape rolled right, otherwise the default 3.
                                    if (self.isPortrait) {
                                        orientation = 0;
                                    } else if (self.rolledRight) {
                                        orientation = 1;
                                    }
                                    self.applyRotationSettings(false, orientation);
                                    toastContext = TabStartService.instance;
                                    current = TabStartService.this;
                                    if (!current.isPortrait) {
                                        notice = current.getString(com.dalrodor.onetouchlauncher.R.string.screen_landscape_notice);
                                    } else {
                                        notice = current.getString(com.dalrodor.onetouchlauncher.R.string.screen_portrait_notice);
                                    }
                                }
                            } else {
                                // The first call builds the cached date formats that the dock label uses.
                                TabStartService.getCurrentDateTime();
                                TabStartService self = TabStartService.this;
                                if (self.isPortrait) {
                                    orientation = 0;
                                } else if (self.rolledRight) {
                                    orientation = 1;
                                }
                                self.applyRotationSettings(false, orientation);
                                toastContext = TabStartService.instance;
                                current = TabStartService.this;
                                if (!current.isPortrait) {
                                    notice = current.getString(com.dalrodor.onetouchlauncher.R.string.screen_landscape_notice);
                                } else {
                                    notice = current.getString(com.dalrodor.onetouchlauncher.R.string.screen_portrait_notice);
                                }
                            }
                            // Duration 0 is Toast.LENGTH_SHORT. The toast uses the static instance
                            // as its context.
                            Toast.makeText(toastContext, notice, 0).show();
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
    /**
     * The poll below runs every 500 ms, so 360 tries cover 180 s, or three minutes.
     */
    public int unlockPollLimit = 360;
    public int unlockPollCount = 0;
    // Polls every 500 ms until the keyguard is gone, then calls onUnlocked()
    public final Runnable unlockPollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The keyguard manager is fetched lazily through the static instance the first
                // time the poll runs.
                if (TabStartService.this.keyguardManager == null) {
                    TabStartService.this.keyguardManager = (KeyguardManager) TabStartService.instance.getSystemService("keyguard");
                }
                if (TabStartService.this.keyguardManager.inKeyguardRestrictedInputMode()) {
                    // Post-increment allows 360 reschedules, for counts 0 to 359. After that
                    // polling stops without calling onUnlocked.
                    if (TabStartService.this.unlockPollCount++ < TabStartService.this.unlockPollLimit) {
                        TabStartService.this.handler.postDelayed(TabStartService.this.unlockPollRunnable, 500L);
                    }
                } else {
                    TabStartService.this.onUnlocked();
                }
            } catch (Exception e) {}
        }
    };

    /**
     * Static form of handler.postDelayed, taking the service explicitly.
     */
    public static void postDelayed(TabStartService service, Runnable runnable, long delay) {
        service.handler.postDelayed(runnable, delay);
    }

    /**
     * The post helpers queue work on the service handler, so callers on any thread get the update
     * on the handler's thread. They do nothing when no instance exists at call time.
     */
    public static void postUpdateViews() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService.instance.updateViews();
                }
            };
            service.handler.post(task);
        }
    }

    public static void postUpdateStatus() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService.instance.refreshTopBar();
                }
            };
            service.handler.post(task);
        }
    }

    public static void postUpdateToggles() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService.instance.updateToggles();
                }
            };
            service.handler.post(task);
        }
    }

    public static void postReloadGroups() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService.instance.reloadGroups();
                }
            };
            service.handler.post(task);
        }
    }

    /**
     * Rebuilds the adapters of all app and recent-app groups, since an app moved between tabs
     * leaves one grid for another, then lays out the current group's grid again. Other group kinds
     * keep their adapter.
     */
    public static void postRefreshAppGrid() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService service = TabStartService.instance;
                    service.rebuildAppAdapters();
                    int groupId = service.currentGroupId;
                    // currentGroupId -1 means no group is selected. An id that TabGroup.indexOf no
                    // longer finds is also skipped.
                    if (groupId > -1) {
                        int index = TabGroup.allTabs.indexOf(TabGroup.findById(groupId));
                        if (index != -1) {
                            TabGroup group = TabGroup.allTabs.get(index);
                            TabGroup.TabType kind = group.type;
                            if (kind == TabGroup.TabType.recentapp || kind == TabGroup.TabType.app) {
                                // The index from TabGroup.allTabs is also used for appAdapters and
                                // tabGrids, so all three must stay in the same order and length.
                                service.appAdapters[index] = service.new AppGridAdapter(group.id);
                                service.tabGrids[index].setAdapter(service.appAdapters[index]);
                                service.tabGrids[index].requestLayout();
                                service.tabGrids[index].invalidate();
                            }
                        }
                    }
                }
            };
            service.handler.post(task);
        }
    }

    public static void postReloadTheme() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService service = TabStartService.instance;
                    int index = 0;
                    // The style loads first and its icon cache is cleared before the grids are
                    // invalidated, so the redraw picks up icons from the new style.
                    service.iconConfig = LinkStore.loadStyle(service, 0);
                    TabStartService.instance.iconConfig.sliceDrawables = null;
                    TabStartService current;
                    while (true) {
                        current = TabStartService.instance;
                        GridView[] grids = current.tabGrids;
                        if (index >= grids.length) {
                            break;
                        }
                        grids[index].invalidateViews();
                        index++;
                    }
                    // The group grid is redrawn after the per-group grids, and applyTheme runs
                    // last, after any notification refresh.
                    current.tabGridView.invalidateViews();
                    // API 18 is the first level with notification listeners. The refresh runs only
                    // if the listener service is running.
                    if (Build.VERSION.SDK_INT >= 18) {
                        MyNotificationListenerService listener = MyNotificationListenerService.instance;
                        if (listener != null) {
                            listener.refresh();
                            TabStartService.postUpdateNotifications();
                        }
                    }
                    TabStartService.instance.refreshButtons();
                }
            };
            service.handler.post(task);
        }
    }

    public static void postUpdateNotifications() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Guards the same API 18 requirement, so updateNotifications never runs on
                    // older devices.
                    if (Build.VERSION.SDK_INT >= 18) {
                        TabStartService.instance.refreshNotificationList();
                    }
                }
            };
            service.handler.post(task);
        }
    }

    /**
     * Reads the handle position, size, icon and dock from preferences. Position defaults to 90, 90
     * and dock to 0.
     */
    public void loadHandleSettings() {
        handleXPercent = LinkStore.getInt(instance, LinkStore.PrefKey.handleXInt.name(), 90);
        handleYPercent = LinkStore.getInt(instance, LinkStore.PrefKey.handleYInt.name(), 90);
        Context context = instance;
        float density = context.getResources().getDisplayMetrics().density;
        float scale = LinkStore.getHandleDensity(context, density);
        // The default width is 316 / (4 / density), that is 316 × density / 4. At density 2 that
        // is 158. The stored or default value is then scaled by density / scale.
        handleWidth = (int) (LinkStore.getInt(context, LinkStore.PrefKey.handleWidthInt.name(), (int) (316.0F / (4.0F / density))) * density / scale);
        // Same rule as the width, with base 48. At density 3 the default is 36 before scaling.
        handleHeight = (int) (LinkStore.getInt(context, LinkStore.PrefKey.handleHeightInt.name(), (int) (48.0F / (4.0F / density))) * density / scale);
        currentIconIndex = LinkStore.getInt(instance, LinkStore.PrefKey.handleIconInt.name(), 0);
        // The stored icon index must be 0 to 3, the size of barDrawables, or this lookup throws.
        handleDrawable = barDrawables[currentIconIndex];
        dockSide = LinkStore.getInt(instance, LinkStore.PrefKey.handleDockInt.name(), 0);
    }

    /**
     * Vibration on long touch is on unless the preference turns it off. The value 100 is passed
     * straight to vibrate.
     */
    public final void vibrateOnLongTouch() {
        if (LinkStore.getBoolean(instance, LinkStore.PrefKey.vibrateOnLongTouchBoolean.name(), true)) {
            vibrateFor((Context) instance, 100);
        }
    }

    /**
     * The groups must load before the adapter is made. tabGroups refers to TabGroup.visibleTabs
     * itself, so a later change to that list shows up here too.
     */
    public void reloadGroups() {
        TabGroup.loadTabs(this);
        tabGroups = TabGroup.visibleTabs;
        TabAdapter adapter = new TabAdapter();
        tabGridView.setAdapter(adapter);
    }
    public RelativeLayout shieldContextMenuBox;
    public ImageButton pinButton;
    public ImageButton shieldButton;
    public ImageButton homeButton;
    public ImageButton moveButton;
    public RelativeLayout shortcutContextMenuBox;
    public ImageButton backIcon;
    public LinearLayout iconBar;
    public RelativeLayout.LayoutParams bottomPanelParams;
    public Drawable calcIcon;
    public ImageButton buttonOpen;
    public Drawable calendarIcon;
    public Drawable screenOffIcon;
    public Drawable cameraIcon;
    public ImageButton startIconButton;
    public Drawable homeTabIcon;
    public CommandItem currentCommand;
    public Drawable screenshotIcon;
    public Drawable voiceAssistantIcon;
    public Drawable textAssistantIcon;
    public GridView commandGrid;
    public int touchX;
    public int touchY;
    public String cameraPackageName;
    public Drawable mediaDrawable;
    public ImageButton cornerButton;
    public GridView tabGrid;
    public Drawable pinOnDrawable;
    public Drawable pinOffDrawable;
    public Drawable ringerDrawable;
    public Drawable shieldDrawable;
    public Drawable moveDrawable;
    public Drawable homeDrawable;
    public RelativeLayout.LayoutParams contentParams;
    public RelativeLayout toolbar;
    public RelativeLayout backPanel;
    public Drawable brightnessIcon;
    public ImageButton changeGroupButton;
    public RelativeLayout centerLayout;
    public ImageButton actionClearDataIcon;
    public RelativeLayout footerLayout;
    public LinearLayout gridContainer;
    public RelativeLayout contentSection;
    public LinearLayout buttonRow;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public boolean enabled = true;
    public boolean dismissOnTap = false;
    public int panelOffsetX = 0;
    public int panelOffsetY = 0;
    public int baseIconSize = 120;
    public int barStyle = 0;
    public int iconIndex = 0;
    public ImageButton orientationButton = null;
    public ImageButton settingButton = null;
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
     * Places shieldContextMenuBox near the touch point and shows it. All view changes are posted to
     * handler, so they run on the handler's thread rather than the caller's.
     */
    public final void showShieldMenu()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                int currentRadius = iconSize;
                // The compound assignment truncates back to int. For example, iconSize 120 gives
                // 180, so a touch at x=500 with panelOffsetX 0 gives leftMargin 320. Touches nearer
                // the left edge clamp to 0.
                currentRadius *= 1.5f;
                int leftMargin = Math.max(menuAnchorX - panelOffsetX - currentRadius, 0);
                shieldContextMenuParams.topMargin = 0;
                shieldContextMenuParams.leftMargin = leftMargin;
                shieldContextMenuBox.setVisibility(RelativeLayout.VISIBLE);
                shieldContextMenuBox.requestLayout();
                shieldContextMenuBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        hideShieldMenuFor(TabStartService.this);
                    }
                });
            }
        };

        handler.post(task);
    }

    /**
     * Positions shortcutContextMenuBox so it is centred on the touch horizontally and sits two grid heights
     * above it. The result is kept at least 10 px from the left and top.
     */
    public final void showShortcutMenu()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                int gridWidth = dpToPx(103.0f);
                int gridHeight = dpToPx(64.0f);
                // Example: if gridWidth is 206 and menuAnchorX 100, 100 - 103 + 10 = 7, which is raised
                // to 10.
                int targetX = Math.max(menuAnchorX - panelOffsetX - gridWidth / 2 + 10, 10);
                // The right-edge clamp runs after the left minimum. On a display narrower than
                // gridWidth + 20, it can push targetX below 10 or negative.
                if(targetX + gridWidth > panelWidth)
                {
                    targetX = panelWidth - gridWidth - 10;
                }
                // Example: if gridHeight is 128 and menuAnchorY 400 with panelOffsetY 0, targetY is 400 -
                // 256 = 144.
                int targetY = Math.max(menuAnchorY - panelOffsetY - gridHeight * 2, 10);
                //set offset to the top of the container.
                shortcutContextMenuParams.topMargin = targetY;
                shortcutContextMenuParams.leftMargin = targetX;
                shortcutContextMenuBox.setVisibility(View.VISIBLE);
                shortcutContextMenuBox.requestLayout();
                shortcutContextMenuBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        hideShortcutMenuFor(TabStartService.this);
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
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(instance);
                    builder.setAutoCancel(true);
                    builder.setChannelId("Screenshot delay notice");
                    builder.setSmallIcon(R.drawable.clock_icon);
                    Notification notification = builder.build();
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
                int densityDpi = (int) TabStartService.this.densityDpi;
                int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
                // mediaProjection must already be set when the delay ends. The display renders
                // straight into imageReader's surface, so frames arrive at ScreenshotListener.
                virtualDisplay = TabStartService.this.mediaProjection.createVirtualDisplay(
                        "ScreenCapture", TabStartService.this.screenWidth, TabStartService.this.screenHeight,
                        densityDpi, flags, TabStartService.this.imageReader.getSurface(), null, null);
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
            String setCalc = LinkStore.getString(instance,
                    LinkStore.SettingKey.preferCalculatorString.name(), "");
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
                    entries = LinkStore.appsByPackage.values().toArray();
                } catch (Exception e) {
                }
                if (entries != null) {
                    for (int k = 0; k < entries.length; k++) {
                        LinkStore.AppEntry app = (LinkStore.AppEntry) entries[k];
                        // The first app whose label or package name contains "calculator",
                        // ignoring case, ends the search. This holds even when that app has no
                        // launch intent, in which case the result stays null.
                        if (app.pkgInfo.applicationInfo != null && (app.label.toLowerCase().contains("calculator")
                                || app.packageName.toLowerCase().contains("calculator"))) {
                            if (app.intent != null) {
                                calculatorIntent =
                                        app.intent.addFlags(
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
            String setCal = LinkStore.getString(instance,
                    LinkStore.SettingKey.preferCalendarString.name(), "");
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
            String setCamera = LinkStore.getString(instance,
                    LinkStore.SettingKey.preferCameraString.name(), "");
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
                // first result is tried, and cameraPackageName is left holding its package.
                resolveInfos = getPackageManager().queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    if(resolveInfos.get(0) != null) {
                        cameraPackageName = resolveInfos.get(0).activityInfo.packageName;
                        try {
                            PackageInfo pi = instance.getPackageManager().getPackageInfo(cameraPackageName, 0);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this,
                        R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWriteSettingsIfNeeded(true, TabStartService.this);
                    }
                });
        // The cancel listener is empty, so cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        String message = getString(R.string.change_system_setting_needed);
        builder.setMessage(message);
        Dialog dialog = builder.create();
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
     * Reapplies the current iconConfig and rebuilds every tab button. iconConfig, the views and
     * overlayView must already be set.
     */
    public final void refreshButtons() {
        labelTextView.setTextColor(iconConfig.textColor);
        labelTextView.setShadowLayer(3, 3, 3, iconConfig.primaryShadowColor);
        // Bar drawables are reloaded only when the stored style differs from the cached barStyle.
        int newStyle = LinkStore.getBarStyleValue(instance,0);
        if (newStyle != barStyle) {
            barStyle = newStyle;
            loadBarDrawables();
        }
        // Slices 0 to 4 of the wallpaper style go to five separate views, in the order assigned
        // below.
        BitmapDrawable d1 = iconConfig.getSlice(this, 0, LinkStore.isMirrored(this));
        BitmapDrawable d2 = iconConfig.getSlice(this, 1, LinkStore.isMirrored(this));
        BitmapDrawable d3 = iconConfig.getSlice(this, 2, LinkStore.isMirrored(this));
        BitmapDrawable d4 = iconConfig.getSlice(this, 3, LinkStore.isMirrored(this));
        BitmapDrawable d5 = iconConfig.getSlice(this, 4, LinkStore.isMirrored(this));
        headerLayout.setBackgroundDrawable(d1);
        tabsContentLayout.setBackgroundDrawable(d2);
        gridView.setBackgroundDrawable(d3);
        upperLeftCornerButton.setBackgroundDrawable(d4);
        overlayView.findViewById(R.id.tabGridParent).setBackgroundDrawable(d5);
        // Runs before the buttons below read the icon fields.
        loadDrawables(true);
        // Each call builds fresh buttons and replaces the field references to the previous ones.
        settingButton = createIconButton();
        settingButton.setImageDrawable(settingIcon);
        settingButton.setOnClickListener(new HomeButtonClickListener(this));
        settingButton.setOnLongClickListener(new ServiceLongClickListener(this));
        calculatorButton = createIconButton();
        calculatorButton.setImageDrawable(calcIcon);
        calculatorButton.setOnClickListener(new CalculatorClickListener(this));
        calculatorButton.setOnLongClickListener(new CalculatorLongClickListener(this));
        calendarButton = createIconButton();
        calendarButton.setImageDrawable(calendarIcon);
        calendarButton.setOnClickListener(new CalendarClickListener(this));
        calendarButton.setOnLongClickListener(new CalendarLongClickListener(this));
        cameraButton = createIconButton();
        cameraButton.setImageDrawable(cameraQuickIcon);
        cameraButton.setOnClickListener(new CameraClickListener(this));
        cameraButton.setOnLongClickListener(new CameraLongClickListener(this));
        // The ring volume, media volume, flashlight, orientation, Wi-Fi, hotspot, Bluetooth,
        // mobile data, flight mode and location buttons get their image from updateToggles below.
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
        screenOffButton.setImageDrawable(screenOffQuickIcon);
        screenOffButton.setOnClickListener(new ScreenOffClickListener(this));
        screenOffButton.setOnLongClickListener(new PowerMenuLongClickListener(this));
        screenshotButton = createIconButton();
        // The screenshot action uses MediaProjection, which needs API 21, matching
        // startScreenCapture. On older versions, the button exists but has no image or click
        // action.
        if (Build.VERSION.SDK_INT >= 21) {
            screenshotButton.setImageDrawable(screenshotDrawable);
            screenshotButton.setOnClickListener(new ScreenshotClickListener(this));
        }
        voiceAssistantButton = createIconButton();
        // Below API 16, the voice and text assistant buttons stay blank and inert.
        if (Build.VERSION.SDK_INT >= 16) {
            voiceAssistantButton.setImageDrawable(voiceAssistIcon);
            voiceAssistantButton.setOnClickListener(new VoiceAssistantClickListener(this));
        }

        textAssistantButton = createIconButton();
        if (Build.VERSION.SDK_INT >= 16) {
            textAssistantButton.setImageDrawable(textAssistIcon);
            textAssistantButton.setOnClickListener(new TextAssistantClickListener(this));
        }
        brightnessButton = createIconButton();
        brightnessButton.setImageDrawable(manualBrightnessIcon);
        brightnessButton.setOnTouchListener(new HandleTouchListener(this));
        brightnessButton.setOnLongClickListener(new DragStartListener(this));
        gridView.setOnTouchListener(new TouchForwardListener(this));
        updateToggles();
        // homeActionShadow == 1 selects a two-colour blend. Any other value selects a single-colour
        // tint with homeActionColor.
        if (iconConfig.homeActionShadow == 1) {
            // 640 is DisplayMetrics.DENSITY_XXXHIGH, so the highest-density bitmap is taken before
            // it is recoloured.
            pinOnDrawable =
                    WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinon7, 640), iconConfig.homeActionColor, iconConfig.primaryShadowColor, 3, false);
            pinOffDrawable =
                    WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinoff, 640), iconConfig.homeActionColor, iconConfig.primaryShadowColor, 3, false);
            // The shield image is never recoloured. Its choice depends only on the shield-hidden
            // setting.
            shieldDrawable = getResources().getDrawable(LinkStore.isBlackBackground(instance, false) ? R.drawable.shield_nosee : R.drawable.transparent_shield);//
            homeDrawable = WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.homeicon2, 640), iconConfig.homeActionColor, iconConfig.primaryShadowColor, 3, false);
            WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.timed_pause, 640), iconConfig.homeActionColor, iconConfig.primaryShadowColor, 3, false);
            moveDrawable = WallpaperStyle.blendDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.moveicon, 640), iconConfig.homeActionColor, iconConfig.primaryShadowColor, 3, false);
        } else {
            pinOnDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinon7, 640), iconConfig.homeActionColor, false);
            pinOffDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.pinoff, 640), iconConfig.homeActionColor, false);
            shieldDrawable = getResources().getDrawable(LinkStore.isBlackBackground(instance, false) ? R.drawable.shield_nosee : R.drawable.transparent_shield);//
            homeDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.homeicon2, 640), iconConfig.homeActionColor, false);
            WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.timed_pause, 640), iconConfig.homeActionColor, false);
            moveDrawable = WallpaperStyle.tintDrawable((BitmapDrawable) this.getResources().getDrawableForDensity(R.drawable.moveicon, 640), iconConfig.homeActionColor, false);

        }

        // The pin button is reset to its "on" image whenever the style is refreshed.
        pinButton.setImageDrawable(pinOnDrawable);
        coverButton.setImageDrawable(shieldDrawable);
        homeButton.setImageDrawable(homeDrawable);
        moveButton.setImageDrawable(moveDrawable);
        // settingCommandButtons has six slots, so getCommands must return at most six items here. A seventh
        // item would throw ArrayIndexOutOfBoundsException.
        settingContextCommands = getCommands(CommandGroup.getSettingContextCommands, true);
        // The six buttons exist only when buildPanel showed the command grid.
        for (int k = 0; this.cmdGridEnabled && cmdGridCommands.size() != 0 && k < settingContextCommands.size(); k++) {
            // Clearing the background lets only the command icon show.
            settingCommandButtons[k].setBackgroundDrawable(null);
            settingCommandButtons[k].setImageDrawable(settingContextCommands.get(k).icon);
        }

        overlayView.requestLayout();
    }//end refreshButtons

    public final void hideGridPanel() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                gridPanel.setVisibility(RelativeLayout.GONE);
                gridPanel.setOnClickListener(null);
            }

        };
        handler.post(task);
    }

    public final void hideBottomPanel() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                bottomPanel.setVisibility(RelativeLayout.GONE);
                bottomPanel.setOnClickListener(null);
            }

        };
        handler.post(task);
    }
    public static ArrayList<LinkStore.LinkItem> savedLinks;

    public ImageButton scrollUpButton;
    public ImageButton scrollDownButton;
    public ImageButton toolButton;
    public ImageButton optionButton;
    public ImageButton infoButton;
    public ImageButton panelButton;

    public ImageButton linkPrimaryButton;
    public ImageButton linkSecondaryButton;
    public ImageButton backButton;
    public ImageButton airplaneButton;
    public ImageButton homeSecondButton;
    public ImageButton homeThirdButton;
    public ImageButton contactPrimaryButton;
    public ImageButton contactSecondaryButton;
    public ImageButton notificationFirstButton;
    public ImageButton notificationSecondButton;
    public ImageButton notificationThirdButton;
    public ImageButton notificationFourthButton;
    public ImageButton moveFirstButton;
    public ImageButton moveSecondButton;
    public ImageButton moveThirdButton;
    public ImageButton moveFourthButton;
    public Drawable autoRotateIcon;
    public ImageButton landscapeIcon;
    public TextView infoText;

    public RelativeLayout secondaryLayout;
    public RelativeLayout.LayoutParams panelParams;
    public RelativeLayout overlayLayout;
    public GridView detailGrid;
    public GridView listGrid;

    public Drawable screenshotDrawable;
    public Drawable buttonBackground;
    public Drawable selectedBackground;
    public Drawable pressedBackground;
    public CommandItem textAssistantCommand;
    public Timer scrollTimer;
    public Timer pollingTimer;

    public String calculatorLabel, screenOffLabel, orientationLabel, ringVolumeLabel, cameraLabel, flashLightLabel, settingLabel,
            notificationLabel, screenshotLabel, mediaVolumeLabel, voiceAssistantLabel, textAssistantLabel, calendarLabel,
            wifiLabel, hotspotLabel, bluetoothLabel, flightModeLabel, mobileDataLabel, locationLabel, brightnessLabel;
    public int scrollDirectionMain = 0; // 0:None, >0:Down, <0:Up
    public int bottomScrollState = 0; // 0:None
    public int pendingSlotTwo = -1;
    /**
     * -1 means no press is being timed. Otherwise this counts 250 ms poll ticks toward
     * longPressThreshold.
     */
    public long lastClickTime = -1L;
    public boolean longPressHandled = false;
    public LinkStore.AppEntry selectedApp = null;
    public LinkStore.LinkItem selectedLink = null;
    public LinkStore.FileEntry selectedShortcut = null;
    public LinkStore.NotificationItem selectedNotification = null;

    public long lastTouchMillis = 0L;
    public long lastBreathMillis = 0L;
    /**
     * Replaced in onStartCommand by the stored setting times 6000.
     */
    public long autoHideDelay = 6000L;
    public int lastCommandIndex = 0;
    public ImageButton activeButton = null;
    public ImageButton extraButton = null;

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
        calculator,
        calendar,
        camera
    }

    /**
     * Sets instance and the system services, lists and style that the other members read before
     * onStartCommand runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        packageManager = getPackageManager();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The app grids read the installed apps sorted into their tabs.
        LinkStore.refreshCache(this, true);
        savedLinks = LinkStore.loadLinks(this, true);
        fileShortcuts = LinkStore.loadFileShortcuts(this, true);
        iconConfig = LinkStore.loadStyle(this, 7);
        if (iconConfig == null) {
            iconConfig = WallpaperStyle.getPresets()[7];
        }
        // The handle images of the stored bar style; refreshButtons reloads them when it changes.
        barStyle = LinkStore.getBarStyleValue(this, 0);
        loadBarDrawables();
        // Stock icons of the link and file shortcut lists
        defaultFileIcon = getResources().getDrawable(R.drawable.fileicon_3);
        defaultFolderIcon = getResources().getDrawable(R.drawable.foldericon);
        baseIcon = getResources().getDrawable(R.drawable.baseicon);
        webLinkIcon = getResources().getDrawable(R.drawable.webicon);
        mailLinkIcon = getResources().getDrawable(R.drawable.mailicon_2);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without the overlay permission onStartCommand started no timers and no overlay, and
        // only instance is left to clear.
        if (scrollTimer != null) {
            destroyService();
        } else {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Reloads settings and sets up timers, listeners and receivers on every start. Statics such as
     * scrollRunnable, clipChangeListener and the install receiver flag are created only once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The chosen language is applied only when one is stored.
        String language = LinkStore.getLanguage(this, "");
        if (!language.equals("")) {
            LinkStore.applyLanguage(this, language, this.getResources().getDisplayMetrics());
        }

        calculatorLabel = getString(R.string.calculator);
        screenOffLabel = getString(R.string.screen_off);
        orientationLabel = getString(R.string.screen_orientation_lock);
        ringVolumeLabel = getString(R.string.ringer_volume_mute);
        cameraLabel = getString(R.string.camera);
        flashLightLabel = getString(R.string.flashlight);
        settingLabel = getString(R.string.setting);

        notificationLabel = getString(R.string.notification);
        screenshotLabel = getString(R.string.screenshot);
        mediaVolumeLabel = getString(R.string.media_volume_mute);
        voiceAssistantLabel = getString(R.string.voice_assistant);
        textAssistantLabel = getString(R.string.text_assistant);
        calendarLabel = getString(R.string.calendar);
        wifiLabel = getString(R.string.wifi);
        hotspotLabel = getString(R.string.hotspot);
        bluetoothLabel = getString(R.string.bluetooth);
        flightModeLabel = getString(R.string.flightmode);
        mobileDataLabel = getString(R.string.mobiledata);
        locationLabel = getString(R.string.locationservice);
        brightnessLabel = getString(R.string.brightness);

        scrollDownHint = getString(R.string.scroll_down);
        scrollUpHint = getString(R.string.scroll_up);
        tabGridHint = getString(R.string.content_select);

        // Without overlay permission there is nothing to show, so the service stops itself.
        if (canDrawOverlays(this)) {
            if (windowManager == null)
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // Get options
            commandsEnabled = LinkStore.getBoolean(this, LinkStore.SettingKey.onetouchboolean.name(), true);
            alignLeft = LinkStore.isMirrored(this);

            cmdGridEnabled = LinkStore.getBoolean(this, LinkStore.SettingKey.showcmdboolean.name(), true);
            saveToSdCard = LinkStore.getBoolean(this, LinkStore.SettingKey.posttogalleryboolean.name(), false);

            currentAction = LinkStore.getScreenLockMode(this);

            gyroEnabled = LinkStore.getBoolean(this, LinkStore.SettingKey.rollShakeBoolean.name(), false);
            // orientationFixEnabled needs both the stored setting and an enabled accessibility
            // service.
            orientationFixEnabled = LinkStore.isOrientationFixEnabled(this, false) && TabStartAccessibilityService.isServiceEnabled(instance);
            screenshotDelay = LinkStore.toMillis(LinkStore.getInt(this, LinkStore.SettingKey.screenshotdelayint.name(), 0));
            // The stored setting is a multiplier of 6000 ms, for example the default 2 gives 12000
            // ms. A stored 0 gives 0, which turns the idle checks in pollTask off.
            autoHideDelay = (LinkStore.getInt(this, LinkStore.SettingKey.breathDurationInt.name(), 2) * 6000);
            // Without the accessibility service the first breath is counted from the start.
            lastBreathMillis = System.currentTimeMillis();

            Runnable resetRunnable = new Runnable() {
                @Override
                public void run() {
                    LinkStore.setScreenLock(getApplicationContext(), false);
                    try {
                        // Remove the view
                        if (TabStartService.windowManager != null && TabStartService.overlayView != null) {
                            // WindowManager.removeView throws if the view is not attached, for
                            // example on a first start. The catch below absorbs that.
                            TabStartService.windowManager.removeView(TabStartService.overlayView);
                        }
                    } catch (Exception e) {
                    }

                    // Rebuild the panel and its intents
                    buildPanel();
                    resolveCameraIntent(false);
                    resolveCalculatorIntent(false);
                    resolveCalendarIntent(false);
                    prepareSettingsIntent();
                    prepareScreenShotIntent();
                }
            };

            // handler must already exist here. The reset runs on the handler so that the old
            // overlay is removed before buildPanel, and a repeated start does not add a second
            // overlay view.
            handler.post(resetRunnable);

            // Scrolls the visible grids while a scroll direction is held
            if (scrollRunnable == null) {
                scrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mainScrollCounter++;
                        if (mainScrollCounter >= mainScrollTicks) {
                            mainScrollCounter = 0;
                            if (contentScrollDirection != 0) {
                                if (overlayLayout.getVisibility() == View.VISIBLE && currentTabGrid != null && currentTabGrid.getVisibility() == View.VISIBLE) {
                                    if (currentTabGrid.canScrollVertically(contentScrollDirection)) {
                                        int offset;
                                        // The list, detail and contact grids move one position per
                                        // step, and any other grid moves four.
                                        if (currentTabGrid == linkGrid || currentTabGrid == notificationGrid || currentTabGrid == shortcutGrid) {
                                            offset = contentScrollDirection > 0 ? 1 : -1;
                                        } else {
                                            offset = contentScrollDirection > 0 ? 4 : -4;
                                        }
                                        currentTabGrid.smoothScrollByOffset(offset);
                                        currentTabGrid.invalidate();
                                    }
                                }

                                updateScrollButtons();
                            }
                        }

                        tabScrollCounter++;
                        if (tabScrollCounter >= tabScrollTicks) {
                            tabScrollCounter = 0;
                            if (tabScrollDirection != 0) {
                                // While the overlay is hidden this returns early, which also skips
                                // updateScrollButtons.
                                if (overlayLayout.getVisibility() != View.VISIBLE) return;
                                if (tabGridView.canScrollVertically(tabScrollDirection)) {
                                    tabGridView.smoothScrollByOffset(tabScrollDirection > 0 ? 3 : -3);
                                    tabGridView.invalidate();
                                }
                            } else if (scrollUpTabButton.getTag() == null || scrollDownTabButton.getTag() == null
                                    || tabGridView.canScrollVertically(1) && tabGridView.canScrollVertically(-1)) {
                                return;
                            }

                            updateScrollButtons();
                        }
                    }
                };
            }

            // A repeated start replaces the timers of the last one.
            if (scrollTimer != null) scrollTimer.cancel();
            if (pollingTimer != null) pollingTimer.cancel();
            scrollTimer = new Timer();
            scrollTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(scrollRunnable);
                }
            };
            // Posts scrollRunnable every 150 ms so that grid scrolling runs on the handler's thread.
            // With mainScrollTicks 5 the main grid moves every 750 ms, and with tabScrollTicks 1 the
            // tab list moves every 150 ms.
            scrollTimer.scheduleAtFixedRate(scrollTask, 0L, 150L);

            pollingTimer = new Timer();
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED. The check fires when
                    // either window forces an orientation and auto-rotate is not off. It posts
                    // again on every 250 ms tick while that holds.
                    if ((coverParams != null && coverParams.screenOrientation != -1)
                            || (overlayParams != null && overlayParams.screenOrientation != -1)) {
                        if (!isAutoRotateOff()) {
                            HideRunnable runnable = new HideRunnable(TabStartService.this);
                            handler.post(runnable);
                        }
                    }

                    // With autoHideDelay 0 neither idle path runs.
                    if (autoHideDelay != 0L) {
                        if (TabStartAccessibilityService.isServiceEnabled(TabStartService.instance)) {
                            // With the accessibility service on, idleness is measured from
                            // lastEventTime. It never counts as idle while handleFaded is set.
                            if (System.currentTimeMillis() - lastEventTime > autoHideDelay && !handleFaded) {
                                scheduleTask(1000L);
                            }
                        } else if (lastBreathMillis != 0L && autoHideDelay != 0L) {
                            long now = System.currentTimeMillis();
                            // Without the accessibility service, idle time runs from the later of
                            // the last breath and the last touch. A touch therefore postpones the
                            // next breath.
                            long max = now - Math.max(lastBreathMillis, lastEventTime);
                            if (max > autoHideDelay) {
                                // Resetting lastBreathMillis makes the next trigger wait a full
                                // autoHideDelay again.
                                lastBreathMillis = System.currentTimeMillis();
                                // The third argument scales with the delay: 12000 / 20 = 600.
                                scheduleTimedTask(0L, 1000L, autoHideDelay / 20L, 1000L);
                            }
                        }
                    }
                    // longPressTime is a tick counter, not a time. At -1 no press is being timed.
                    // Starting from 0, the fifth tick makes it 5, which is greater than
                    // longPressThreshold 4, so a long press fires after about 1.25 s.
                    if (longPressTime != -1L) {
                        longPressTime++;
                        if (longPressTime > longPressThreshold) {
                            // The checks run in a fixed order of priority: a pressed command
                            // button (touchedCmdIndex, -1 when none), then selectedApp, selectedLink,
                            // selectedShortcut, selectedNotification, and last the mode values
                            // shield, home and move.
                            if (touchedCmdIndex >= 0 && touchedCmdIndex <= cmdGridCommands.size()) {
                                final CommandItem command = cmdGridCommands.get(touchedCmdIndex);
                                if (command.type != CommandType.ringVolume && command.type != CommandType.mediaVolume) {
                                    if (command.type == CommandType.brightness) {
                                        // Each handled branch sets the counter back to -1, so it
                                        // fires once per press.
                                        longPressTime = -1L;
                                        lastAdjustY = -1.0F;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                labelTextView.setText(getString(R.string.drag_to_adjust_brightness));
                                            }
                                        });
                                    } else if (command.type == CommandType.orientation) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                portraitButton.setTag(0);
                                                autoRotateButton.setTag(0);
                                                landscapeButton.setTag(0);
                                                portraitButton.setBackgroundDrawable(null);
                                                autoRotateButton.setBackgroundDrawable(null);
                                                landscapeButton.setBackgroundDrawable(null);
                                                showOrientationMenu();
                                            }
                                        });
                                    } else if (command.type == CommandType.wifi) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateOnLongTouch();
                                        isDragging = true;
                                        SystemToggles.openWifiSettings(TabStartService.this, true);
                                    } else if (command.type == CommandType.bluetooth) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateOnLongTouch();
                                        isDragging = true;
                                        SystemToggles.openBluetoothSettings(TabStartService.this, true);
                                    } else if (command.type == CommandType.hotspot) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateOnLongTouch();
                                        isDragging = true;
                                        SystemToggles.openTetherSettings(TabStartService.this, true);
                                    } else if (command.type == CommandType.mobiledata) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateOnLongTouch();
                                        isDragging = true;
                                        SystemToggles.openMobileNetworkSettings(TabStartService.this, true);
                                    } else if (command.type == CommandType.setting) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSettingMenuFor(TabStartService.this);
                                            }
                                        });
                                    } else if (command.type == CommandType.flashLight) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                performAction(TabStartService.this, CommandType.flashLight);
                                            }
                                        });
                                    } else if (command.type == CommandType.calculator) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();
                                        isDragging = true;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                                showAppChooser(PreferredAppType.calculator);
                                            }
                                        });
                                    } else if (command.type == CommandType.calendar) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();
                                        isDragging = true;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                                showAppChooser(PreferredAppType.calendar);
                                            }
                                        });
                                    } else if (command.type == CommandType.camera) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();
                                        isDragging = true;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                                showAppChooser(PreferredAppType.camera);
                                            }
                                        });
                                    } else if (command.type == CommandType.screenOff) {
                                        longPressTime = -1L;
                                        contextMenuActive = true;
                                        vibrateOnLongTouch();
                                        isDragging = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                performAction(TabStartService.this, CommandType.powermenu);
                                            }
                                        });
                                    } else {
                                        // A command type with no long-press action sets the
                                        // counter to 0 instead of -1. Counting starts over, so
                                        // this check repeats about every 1.25 s while the press
                                        // lasts.
                                        longPressTime = 0L;
                                    }
                                } else {
                                    longPressTime = -1L;
                                    // -1 is also the starting value of lastAdjustY.
                                    lastAdjustY = -1.0F;
                                    contextMenuActive = true;
                                    vibrateOnLongTouch();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            labelTextView.setText(getString(command.label.equals(ringVolumeLabel) ? R.string.drag_to_adjust_ringer : R.string.drag_to_adjust_media));
                                        }
                                    });

                                    Context c = TabStartService.instance;
                                    // Ring and media volume are told apart by label, not by type:
                                    // only the ringer label equals ringVolumeLabel. The two label
                                    // strings must stay distinct.
                                    boolean isStream = command.label.equals(ringVolumeLabel);
                                    int volume = LinkStore.getVolume(c, isStream);
                                    int maxVolume = LinkStore.getMaxVolume(c, isStream);
                                    // Below maximum the first call steps up, and at maximum it
                                    // steps down. This keeps the first requested level within
                                    // 0..maxVolume. The second puts the level back and shows the
                                    // panel.
                                    if (volume < maxVolume) {
                                        LinkStore.setVolume(c, isStream, volume + 1, false);
                                        LinkStore.setVolume(c, isStream, volume, true);
                                    } else {
                                        LinkStore.setVolume(c, isStream, volume - 1, false);
                                        LinkStore.setVolume(c, isStream, volume, true);
                                    }
                                }
                            } else if (selectedApp != null) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        appLaunchButton.setTag(0);
                                        appSettingsButton.setTag(0);
                                        appUninstallButton.setTag(0);
                                        changeGroupButton.setTag(0);
                                        appLaunchButton.setBackgroundDrawable(null);
                                        appSettingsButton.setBackgroundDrawable(null);
                                        appUninstallButton.setBackgroundDrawable(null);
                                        changeGroupButton.setBackgroundDrawable(null);
                                        showAppMenu();
                                    }
                                });
                            } else if (selectedLink != null) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchLinkButton.setTag(0);
                                        editLinkButton.setTag(0);
                                        launchLinkButton.setBackgroundDrawable(null);
                                        editLinkButton.setBackgroundDrawable(null);
                                        showLinkMenu();
                                    }
                                });
                            } else if (selectedShortcut != null) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchShortcutButton.setTag(0);
                                        editShortcutButton.setTag(0);
                                        launchShortcutButton.setBackgroundDrawable(null);
                                        editShortcutButton.setBackgroundDrawable(null);
                                        showShortcutMenu();
                                    }
                                });
                            } else if (selectedNotification != null) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchNotificationButton.setTag(0);
                                        openNotifiDetailButton.setTag(0);
                                        clearNotificationButton.setTag(0);
                                        dismissNotificationsButton.setTag(0);
                                        launchNotificationButton.setBackgroundDrawable(null);
                                        openNotifiDetailButton.setBackgroundDrawable(null);
                                        clearNotificationButton.setBackgroundDrawable(null);
                                        dismissNotificationsButton.setBackgroundDrawable(null);
                                        showNotificationMenu();
                                    }
                                });
                            } else if (mode == LongPressAction.shield) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        transparentShieldButton.setTag(0);
                                        blackShieldButton.setTag(0);
                                        transparentShieldButton.setBackgroundDrawable(null);
                                        blackShieldButton.setBackgroundDrawable(null);
                                        showShieldMenu();
                                    }
                                });
                            } else if (mode == LongPressAction.home && Build.VERSION.SDK_INT >= 16) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        backButton.setTag(0);
                                        recentButton.setTag(0);
                                        notificationButton.setTag(0);
                                        backButton.setBackgroundDrawable(null);
                                        recentButton.setBackgroundDrawable(null);
                                        notificationButton.setBackgroundDrawable(null);
                                        showHomeMenu();
                                    }
                                });
                            } else if (mode == LongPressAction.move) {
                                longPressTime = -1L;
                                contextMenuActive = true;
                                vibrateOnLongTouch();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pauseButton.setTag(0);
                                        appButton.setTag(0);
                                        optionButton.setTag(0);
                                        customizeButton.setTag(0);
                                        pauseButton.setBackgroundDrawable(null);
                                        appButton.setBackgroundDrawable(null);
                                        optionButton.setBackgroundDrawable(null);
                                        customizeButton.setBackgroundDrawable(null);
                                        showMoveMenu();
                                    }
                                });
                            } else {
                                // Nothing matched, so the count restarts from 0 and the checks run
                                // again on a later tick.
                                longPressTime = 0L;
                            }
                        }
                    }
                }
            };

            // pollTask runs every 250 ms on the Timer thread, not the main thread, so all view
            // changes inside it go through handler.post. The long-press counter below advances one
            // step per tick.
            pollingTimer.scheduleAtFixedRate(pollTask, 0L, 250L);

            if (clipChangeListener == null) {
                clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        if (TabStartService.this != null) {
                            String url = "";
                            try {
                                ClipData clipData = clipboardManager.getPrimaryClip();
                                // A null clip, an empty clip or a non-text item throws here, which
                                // leaves url empty so that nothing is posted.
                                url = clipData.getItemAt(0).getText().toString();
                                // Lowercasing makes the prefix match case-insensitive. The lookup
                                // below uses exact equals, so a stored link only counts as
                                // existing if it matches the lowercased text.
                                url = url.toLowerCase();
                            } catch (Exception ignored) {}

                            if (!url.isEmpty())
                                if (url.startsWith("http") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                                    boolean exists = false;
                                    for (int i = 0; i < savedLinks.size(); i++) {
                                        if (savedLinks.get(i).url.equals(url))
                                            exists = true;
                                    }

                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    // Notification channels exist from Android O on. Creating one
                                    // with an id that already exists does not add a second
                                    // channel.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        CharSequence name = "Link in clipboard notice";
                                        String description = "Link in clipboard notice";
                                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                        NotificationChannel mChannel = new NotificationChannel("Link in clipboard notice", name, importance);
                                        mChannel.setDescription(description);
                                        mChannel.enableLights(false);
                                        mChannel.enableVibration(false);
                                        mNotificationManager.createNotificationChannel(mChannel);
                                    }
                                    // The two branches differ only in the prompt text.
                                    if (!exists) {
                                        Intent resultIntent = new Intent(TabStartService.this, LinkManagerActivity.class);
                                        resultIntent.putExtra("action", "newfromclipboard");
                                        // Both branches use request code 0 and notification id 0,
                                        // so a newer clipboard notice replaces the previous one.
                                        PendingIntent resultPendingIntent = PendingIntent.getActivity(TabStartService.this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(TabStartService.this);
                                        mBuilder.setContentTitle(getString(R.string.link_copied));
                                        mBuilder.setContentText(getString(R.string.link_open_prompt));
                                        mBuilder.setSmallIcon(R.drawable.linkiconnotification_96x96_w);
                                        mBuilder.setContentIntent(resultPendingIntent);
                                        mBuilder.setAutoCancel(true);
                                        mBuilder.setChannelId("Link in clipboard notice");
                                        mNotificationManager.notify(0, mBuilder.build());

                                    } else {
                                        Intent resultIntent = new Intent(TabStartService.this, LinkManagerActivity.class);
                                        resultIntent.putExtra("action", "newfromclipboard");
                                        PendingIntent resultPendingIntent = PendingIntent.getActivity(TabStartService.this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(TabStartService.this);
                                        mBuilder.setContentTitle(getString(R.string.link_copied));
                                        mBuilder.setContentText(getString(R.string.link_exist_prompt));
                                        mBuilder.setSmallIcon(R.drawable.linkiconnotification_96x96_w);
                                        mBuilder.setContentIntent(resultPendingIntent);
                                        mBuilder.setAutoCancel(true);
                                        mBuilder.setChannelId("Link in clipboard notice");
                                        mNotificationManager.notify(0, mBuilder.build());
                                    }
                                }
                        }
                    }
                };
            }

            clipboardManager.addPrimaryClipChangedListener(clipChangeListener);

            IntentFilter filter = new IntentFilter();
            try {
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenReceiver, filter);
            } catch (Exception ex) {
            }
            registerSensors();
            // From API 23 the torch state reaches torchOn through this callback.
            if (Build.VERSION.SDK_INT >= 23)
                registerTorchCallback();

            // The static flag keeps the receiver from being registered twice across starts. It is
            // set only after registerReceiver succeeds, so a failed attempt is tried again on the
            // next start.
            if (!AppInstallationReceiver.registered) {
                try {
                    if (appInstallReceiver == null) appInstallReceiver = new AppInstallationReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                    // Package broadcasts carry a package: data URI, and without this scheme the
                    // filter would match none of them.
                    intentFilter.addDataScheme("package");
                    registerReceiver(appInstallReceiver, intentFilter);
                    AppInstallationReceiver.registered = true;
                } catch (Exception ex) {
                }
            }

            // Notification listeners exist from API 18 (JELLY_BEAN_MR2) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                MyNotificationListenerService.ensureListening(this, false, false);
        } else {
            // Can not overlay
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed. It may then call
        // this method with a null intent, which this code never reads.
        return Service.START_STICKY;
    }
	public Drawable hotspotOpaqueIcon;
	public RelativeLayout handleRow;
	public LinearLayout bottomRow;
	public int dockMargin = 64;
	public int handleLength = 316;
	public int handleThickness = 48;
	public int floatingHandleHeight = 130;

	/**
	 * The change is posted to the handler, so it runs on the handler's thread rather than the
	 * caller's. Clearing the listener stops a hidden panel from still taking clicks.
	 */
	public final void hideNotificationMenu() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifiContextMenuBox.setVisibility(View.GONE);
				notifiContextMenuBox.setOnClickListener(null);
			}
		});
	}

	public final void hideAppMenu() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posted like the show methods, so hiding runs on the handler's thread in posting
				// order. The listener is cleared so the hidden panel keeps no click handler.
				appContextMenuBox.setVisibility(View.GONE);
				appContextMenuBox.setOnClickListener(null);
			}
		});
	}

	public final void hideLinkMenu() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				linkContextMenuBox.setVisibility(View.GONE);
				linkContextMenuBox.setOnClickListener(null);
			}
		});
	}

	public final void hideShieldMenu() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				shieldContextMenuBox.setVisibility(View.GONE);
				shieldContextMenuBox.setOnClickListener(null);
			}
		});
	}

	public final void hideShortcutMenu() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				shortcutContextMenuBox.setVisibility(View.GONE);
				shortcutContextMenuBox.setOnClickListener(null);
			}
		});
	}

	public final boolean isAutoBrightness() {
	    int mode = -1;
	    try {
	        // If the setting can't be read, mode stays -1, so the method reports not automatic.
	        mode = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	    } catch (Exception e) {}
	    return (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public void updateHandlePosition(int currentX, int currentY) {
		dockSide = -1;
		int iconIndex = 1;
		// The order of these tests decides corners: a point near the bottom is bottom-docked even
		// when it is also near the left or right edge.
		if (currentY > screenHeight - dockMargin) {
			// Docked to the bottom edge
			currentX = Math.max(0, Math.min(screenWidth - handleLength, currentX));
			handleWidth = handleLength;
			handleHeight = handleThickness;
			dockSide = 0;

			// Positions are stored as whole percentages of the screen, truncated. For example, x
			// 900 on a 1080-wide screen with handleLength 316 clamps to 764 and stores 70.
			handleXPercent = (int) (currentX * 100.0f / screenWidth);
			int rawY = screenHeight - statusBarHeight - handleThickness;
			handleYPercent = (int) (rawY * 100.0f / screenHeight);
			iconIndex = 0;
		} else if (currentX < dockMargin) {
			// Docked to the left edge
			currentY = Math.max(0, Math.min(screenHeight - handleLength - statusBarHeight, currentY));
			handleWidth = handleThickness;
			handleHeight = handleLength;
			dockSide = 1;
			iconIndex = 1;
			
			// dockSide keeps the values 0 bottom, 1 left, 2 right, and -1 (set above) when
			// floating. iconIndex 0 to 3 indexes barDrawables.
			handleXPercent = 0;
			handleYPercent = (int) (currentY * 100.0f / screenHeight);
		} else if (currentX > screenWidth - dockMargin) {
			// Docked to the right edge
			currentY = Math.max(0, Math.min(screenHeight - handleLength - statusBarHeight, currentY));
			handleWidth = handleThickness;
			handleHeight = handleLength;
			dockSide = 2;
			
			// The right handle sits flush with the edge, for example (1080 - 48) * 100 / 1080 =
			// 95.
			handleXPercent = (int) ((screenWidth - handleThickness) * 100.0f / screenWidth);
			handleYPercent = (int) (currentY * 100.0f / screenHeight);
			iconIndex = 2;
		} else {
			// Floating handle, not docked
			int centeredX = currentX - (iconSize / 2);
			currentX = Math.max(0, Math.min(screenWidth - iconSize, centeredX));

			int raisedY = currentY - floatingHandleHeight;
			currentY = Math.max(0, Math.min(screenHeight - floatingHandleHeight - statusBarHeight, raisedY));
			iconIndex = 3;

			handleWidth = iconSize;
			handleHeight = floatingHandleHeight;
			handleXPercent = (int) (currentX * 100.0f / screenWidth);
			handleYPercent = (int) (currentY * 100.0f / screenHeight);
		}

		Context context = instance;
		float densityDpi = LinkStore.getDensityDpi(context);
		LinkStore.putInt(context, LinkStore.PrefKey.handleXInt.name(), handleXPercent);
		LinkStore.putInt(context, LinkStore.PrefKey.handleYInt.name(), handleYPercent);
		LinkStore.putInt(context, LinkStore.PrefKey.handleWidthInt.name(), handleWidth);
		LinkStore.putInt(context, LinkStore.PrefKey.handleHeightInt.name(), handleHeight);
		LinkStore.putInt(context, LinkStore.PrefKey.handleIconInt.name(), iconIndex);
		LinkStore.putInt(context, LinkStore.PrefKey.handleDockInt.name(), dockSide);
		String densityKey = LinkStore.PrefKey.handleDensitySmallFloat.name();
		LinkStore.preferences = context.getSharedPreferences("com.dalrodor.onetouchlauncher", Context.MODE_PRIVATE);
		LinkStore.editor = LinkStore.preferences.edit();
		// This stores the dp-to-pixel scale, for example 480 dpi gives 3.0.
		LinkStore.editor.putFloat(densityKey, densityDpi / 160.0f);
		LinkStore.editor.apply();

		// The drawable is only replaced when the handle's shape changes.
		if (iconIndex != currentIconIndex) {
			currentIconIndex = iconIndex;
			startIconButton.setImageDrawable(barDrawables[currentIconIndex]);
		}

		updateLayoutMargins();

	}
	
	public final void showChangeGroupDialog(final String packageName) {
		final ArrayList groups = TabGroup.pinnedAppTabs;
		// The row index given by the adapter and the `which` in the click listener both index the
		// same groups list, so they must not diverge while the dialog is open.
		ArrayAdapter adapter = new ArrayAdapter<TabGroup>(instance, 0, groups) {
			public ViewHolder holder;

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row reuses the holder stored in its tag instead of inflating and
				// looking up views again.
				if (view != null && view.getTag() != null) {
					this.holder = (ViewHolder) view.getTag();
				} else {
					view = TabStartService.this.layoutInflater.inflate(
							com.dalrodor.onetouchlauncher.R.layout.tabcell_changeappgroup, null);
					this.holder = new ViewHolder();
					this.holder.icon = (ImageView) view.findViewById(com.dalrodor.onetouchlauncher.R.id.imgIcon);
					this.holder.label = (TextView) view.findViewById(com.dalrodor.onetouchlauncher.R.id.label);
					view.setTag(this.holder);
				}
				this.holder.label.setText(((TabGroup) groups.get(position)).summary);
				this.holder.icon.setImageDrawable(((TabGroup) groups.get(position)).icon);
				return view;
			}

			public class ViewHolder {
				public ImageView icon;
				public TextView label;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, com.dalrodor.onetouchlauncher.R.style.Theme_AppCompat_Light_Dialog_Alert));
		builder.setCancelable(true);
		final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The group change is saved before the list reloads, so the reload sees the new
				// group.
				LinkStore.moveAppToTab(instance, packageName, ((TabGroup) groups.get(which)).id, true);
				instance.rebuildAppAdapters();
				
			    // Show a toast with the result. 
				String appName = LinkStore.getAppLabel(packageName);
				Toast.makeText(
						instance,
						appName + " (" + packageName + ") "
								+ getString(com.dalrodor.onetouchlauncher.R.string.changed_to_group) + " "
								+ ((TabGroup) groups.get(which)).summary,
						Toast.LENGTH_SHORT)
						.show();
			}
		};
		builder.setAdapter(adapter, onClickListener);
		String title = getString(com.dalrodor.onetouchlauncher.R.string.changegroup_notice);
		builder.setTitle(title);
		final Dialog dialog = builder.create();
		// A service has no activity window, so the dialog needs an overlay window type.
		// TYPE_APPLICATION_OVERLAY is required from Android O, and TYPE_PHONE is used before it.
		// Either needs the draw-over-other-apps permission. The type must be set before show().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		}
		dialog.show();
	}
    public ImageButton scrollDownTabButton;
    public String thirdJellyBeanCommand;
    public ImageButton scrollLineLeft;
    public LinearLayout linkContextMenuBoxContent;
    public String lollipopCommand;
    public ImageButton scrollLineRight;
    public RelativeLayout.LayoutParams linkContextMenuParams;
    public ImageButton upperLeftCornerButton;
    public ImageButton launchLinkButton;
    public String firstJellyBeanCommand;
    public ImageButton editLinkButton;
    public String secondJellyBeanCommand;
    public TextView moveHintText;
    public int touchedItemY;
    public LinearLayout shieldContextMenuBoxContent;
    public int touchedItemX;
    public ImageButton coverButton;
    public int tabGridTop;
    public ImageButton transparentShieldButton;
    public boolean touchInPanel;
    public int scrollMarginSmall;
    public ImageButton blackShieldButton;
    public LongPressAction mode;
    public int scrollMarginLarge;
    public RelativeLayout homeContextMenuBox;
    public String scrollUpHint;
    public LinearLayout homeContextMenuBoxContent;
    public LinearLayout shortcutContextMenuBoxContent;
    public String scrollDownHint;
    public int downX;
    public RelativeLayout.LayoutParams homeContextMenuParams;
    public RelativeLayout.LayoutParams shortcutContextMenuParams;
    public String tabGridHint;
    public int downY;
    public ImageButton launchShortcutButton;
    public Drawable stripesDrawable;
    public int dragThreshold;
    public ImageButton recentButton;
    public ImageButton editShortcutButton;
    public ImageButton notificationButton;
    public RelativeLayout settingContextMenuBox;
    public LinearLayout notifiContextMenuBoxContent;
    public int scrollStartY;
    public LinearLayout settingContextMenuBoxContent;
    public RelativeLayout.LayoutParams notifiContextMenuParams;
    public int lastScrollY;
    public RelativeLayout.LayoutParams settingContextMenuParams;
    public ImageButton launchNotificationButton;
    public ImageButton openNotifiDetailButton;
    public RelativeLayout moveContextMenuBox;
    public ImageButton clearNotificationButton;
    public LinearLayout moveContextMenuBoxContent;
    public ImageButton dismissNotificationsButton;
    public RelativeLayout.LayoutParams moveContextMenuParams;
    public float touchRawX;
    public ImageButton pauseButton;
    public float touchRawY;
    public ImageButton appButton;
    public int volumeStep = 2;
    public ImageButton customizeButton;
    public int topRowHeight;
    public int extraMargin;
    public int startColumnWidth;
    public GridView currentTabGrid;
    public int startButtonHeight;
    public float contextMenuStartY;
    public int contentPadding;
    public Drawable selectionBackground;
    public CommandItem activeCommand;
    public TextView txtNotifisEnabler;
    public Drawable emptySlotDrawable;
    public GridView linkGrid;
    public TextView txtRecentEnabler;
    public CommandItem lastCommand;
    public GridView notificationGrid;
    public int menuAnchorX;
    public boolean tabsDirty;
    public int menuAnchorY;
    public String currentLabel;
    public RelativeLayout rightSection;
    public Drawable defaultAppIcon;
    public ImageButton startButton;
    public RelativeLayout.LayoutParams startIconParams;
    public boolean isLandscape;
    public Timer timer;
    public RelativeLayout headerLayout;
    public RelativeLayout bottomRowLayout;
    public int tabGridHeight;
    public RelativeLayout leftSection;
    public RelativeLayout screenOrientationMenuBox;
    public int bottomRowHeight;
    public RelativeLayout tabsContentLayout;
    public LinearLayout screenOrientationMenuBoxContent;
    public String anchoredCommand;
    public RelativeLayout.LayoutParams screenOrientationMenuParams;
    public ImageButton scrollUpContentButton;
    public ImageButton portraitButton;
    public ImageButton scrollDownContentButton;
    public ImageButton autoRotateButton;
    public ImageButton scrollUpTabButton;
    public ImageButton landscapeButton;
    public String extraCommandLabel;
    public boolean cmdGridEnabled = true;
    public boolean alignLeft = false;
    public boolean dragMode = true;
    public boolean showHints = false;
    public boolean editMode = false;
    public boolean lockOrientation = false;
    public ScreenLockMode screenLockMode = ScreenLockMode.nothing;
    public int visibleTabCount = -1;
    public int cmdGridWidth = 0;
    public int cmdGridHeight = 0;
    public int cmdColumnWidth = 0;
    public int cmdRowHeight = 0;
    public int tabColumnWidth = 0;
    public int tabRowHeight = 0;
    public int currentTabIndex = -1;
    public int touchedItemPosition = -1;
    public int contentScrollDirection = 0;
    public int tabScrollDirection = 0;
    public int touchedChildIndex = -1;
    public int touchedCmdIndex = -1;
    public int scrollSpeed = 5;
    public long longPressTime = -1L;
    public boolean contextMenuActive = false;
    public int cmdAnchorY = -1;
    public int cmdAnchorX = 0;
    public float lastAdjustY = -1.0F;
    public boolean moveMode = false;
    public boolean pinned = false;
    public boolean scrollHoldPending = false;
    public boolean scrollHoldActive = false;
    public boolean swipeChecked = false;
    public boolean swipeOpened = false;
    public boolean touchHandled = false;
    public long touchDownTime = 0L;
    // A lift before the long-press timeout counts as a tap on the handle.
    public long tapTimeout = ViewConfiguration.getLongPressTimeout();
    public long touchBlockedUntil = 0L;
    public int windowOffsetX = 0;
    public int windowOffsetY = 0;
    public int menuPadding, menuOffset, menuMargin, menuSpacing, menuItemSize;
    // Raw Y of the last touch on a command button; buttonRawX holds the raw X.
    public int buttonRawY;
    // State of the brightness and volume slides on the command buttons (HandleTouchListener and
    // the Ring/MediaVolumeTouchListener), shared with TouchForwardListener.
    public boolean brightnessDragging, ringVolumeChanged, mediaVolumeChanged, scrolling, touchEnded, releasedOnButton;

    /**
     * Builds the whole overlay from scratch: sizes from the screen, inflated views, context-menu
     * listeners, command grid, tab grids, the window and the touch handling. It may run again on a
     * live service; the previous overlay view is removed first.
     */
    public final void buildPanel() {
        // Falls back to preset 7 when no color style has been saved for slot 7.
        iconConfig = LinkStore.loadStyle(this, 7);
        if (iconConfig == null) {
            iconConfig = WallpaperStyle.getPresets()[7];
        }
        densityDpi = LinkStore.getDensityDpi(this);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        Resources resources = getResources();
        // getIdentifier returns 0 when the dimension is missing. The status bar height then falls
        // back to 24 dp on API 23+ and 25 dp before that, rounded up. At density 3 that is 72 or
        // 75 px.
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = identifier > 0 ? resources.getDimensionPixelSize(identifier)
                : (int) Math.ceil((Build.VERSION.SDK_INT >= 23 ? 24 : 25) * resources.getDisplayMetrics().density);
        // A square screen counts as portrait.
        isLandscape = screenHeight < screenWidth;
        int min;
        // Landscape puts the panel on a side: the width includes the status bar, and the height is
        // capped at 600 dp and at the screen height minus the status bar. Portrait caps the width
        // at 600 dp and at the screen width, and makes the panel square.
        if (isLandscape) {
            min = Math.min(dpToPx(600.0F), screenHeight - statusBarHeight);
            panelWidth = (int) (min * 1.0F) + statusBarHeight;
        } else {
            // At density 3 on a 1080 px wide screen, 600 dp is 1800 px, so the panel is 1080 ×
            // 1080.
            panelWidth = Math.min(dpToPx(600.0F), screenWidth);
            min = (int) (panelWidth * 1.0F);
        }
        panelHeight = min;
        menuPadding = dpToPx(8.0F);
        menuOffset = dpToPx(79.0F);
        menuMargin = dpToPx(12.0F);
        this.menuSpacing = dpToPx(30.0F);
        this.menuItemSize = dpToPx(33.0F);
        // Row and column sizes are fixed fractions of the panel. For a 1080 × 1080 panel: top row
        // 108, start column 237 (0.22 × 1080 truncated), start button 194 (0.18 × 1080 truncated).
        float height = panelHeight;
        topRowHeight = (int) (0.1F * height);
        startColumnWidth = (int) (panelWidth * 0.22F);
        startButtonHeight = (int) (height * 0.18F);
        contentPadding = dpToPx(10.0F);
        // On a rebuild the old overlay is removed before a new one is inflated. If the view was
        // never attached, removeView throws and the exception is ignored.
        WindowManager manager = windowManager;
        if (manager != null) {
            View view = overlayView;
            if (view != null) {
                try {
                    manager.removeView(view);
                } catch (Exception e) {
                }
            }
        }
        // Inflated with no parent because the view becomes the root of its own window.
        overlayView = layoutInflater.inflate(R.layout.tab, null);
        overlayLayout = (RelativeLayout) overlayView.findViewById(R.id.panelBox);
        mainLayout = (RelativeLayout) overlayView.findViewById(R.id.startBox);
        headerLayout = (RelativeLayout) overlayView.findViewById(R.id.topRow);
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(panelWidth, topRowHeight));
        labelTextView = (TextView) overlayView.findViewById(R.id.txtLabel);
        labelTextView.setTextColor(iconConfig.textColor);
        labelTextView.setShadowLayer(3.0F, 3.0F, 3.0F, iconConfig.primaryShadowColor);
        upperLeftCornerButton = (ImageButton) overlayView.findViewById(R.id.upperLeftCornerBtn);
        bottomRowLayout = (RelativeLayout) overlayView.findViewById(R.id.bottomRow);
        leftSection = (RelativeLayout) overlayView.findViewById(R.id.leftSection);
        tabsContentLayout = (RelativeLayout) overlayView.findViewById(R.id.contentSection);
        gridContainer = (LinearLayout) overlayView.findViewById(R.id.gvContainer);
        scrollUpContentButton = (ImageButton) overlayView.findViewById(R.id.scrollUp);
        scrollDownContentButton = (ImageButton) overlayView.findViewById(R.id.scrollDown);
        scrollUpTabButton = (ImageButton) overlayView.findViewById(R.id.scrollUpTab);
        scrollDownTabButton = (ImageButton) overlayView.findViewById(R.id.scrollDownTab);
        scrollLineLeft = (ImageButton) overlayView.findViewById(R.id.scrollLineLeft);
        scrollLineRight = (ImageButton) overlayView.findViewById(R.id.scrollLineRight);
        gridView = (GridView) overlayView.findViewById(R.id.cmdGrid);
        rightSection = (RelativeLayout) overlayView.findViewById(R.id.rightSection);
        tabGridView = (GridView) overlayView.findViewById(R.id.tabGrid);

        // Link context menu
        linkContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.linkContextMenuBox);
        linkContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.linkContextMenuBoxContent);
        linkContextMenuParams = (RelativeLayout.LayoutParams) linkContextMenuBoxContent.getLayoutParams();
        launchLinkButton = (ImageButton) overlayView.findViewById(R.id.launchLinkIcon);
        editLinkButton = (ImageButton) overlayView.findViewById(R.id.editLinkIcon);
        // Each menu button acts on the item that was current when it was pressed. The panel is
        // then hidden on the side the menu belongs to.
        launchLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.LinkItem link = selectedLink;
                if (link != null) {
                    launchItemByLink(link.url);
                    hideLinkMenu();
                    updateOverlayPosition();
                }
            }
        });
        editLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Links are matched on url and title. Every matching index opens the editor, so
                // duplicates open it more than once.
                if (selectedLink != null) {
                    ArrayList<LinkStore.LinkItem> list = LinkStore.loadLinks(instance, false);
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).url.equals(selectedLink.url)
                                && list.get(index).label.equals(selectedLink.label)) {
                            openLinkEditor(index);
                        }
                    }
                    hideLinkMenu();
                    updateOverlayPosition();
                }
            }
        });

        // Shield context menu
        shieldContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.shieldContextMenuBox);
        shieldContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.shieldContextMenuBoxContent);
        shieldContextMenuParams = (RelativeLayout.LayoutParams) shieldContextMenuBoxContent.getLayoutParams();
        transparentShieldButton = (ImageButton) overlayView.findViewById(R.id.transparentShieldIcon);
        blackShieldButton = (ImageButton) overlayView.findViewById(R.id.blackShieldIcon);
        blackShieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundMode(BackgroundMode.black);
                hideShieldMenu();
            }
        });
        transparentShieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundMode(BackgroundMode.transparent);
                hideShieldMenu();
            }
        });
        coverButton = (ImageButton) overlayView.findViewById(R.id.coverBtn);
        // A long press opens the shield menu anchored under the button's centre. Tags and
        // highlights are cleared first so an entry from an earlier gesture cannot fire on release.
        coverButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int[] location = new int[2];
                coverButton.getLocationOnScreen(location);
                menuAnchorX = coverButton.getWidth() / 2 + location[0];
                menuAnchorY = coverButton.getHeight() + location[1];
                transparentShieldButton.setTag(null);
                blackShieldButton.setTag(null);
                transparentShieldButton.setBackgroundDrawable(null);
                blackShieldButton.setBackgroundDrawable(null);
                vibrateOnLongTouch();
                showShieldMenu();
                return true;
            }
        });

        // Notification context menu
        notifiContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.notifiContextMenuBox);
        notifiContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.notifiContextMenuBoxContent);
        notifiContextMenuParams = (RelativeLayout.LayoutParams) notifiContextMenuBoxContent.getLayoutParams();
        launchNotificationButton = (ImageButton) overlayView.findViewById(R.id.launchNotifiIcon);
        launchNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.NotificationItem notification = selectedNotification;
                if (notification != null) {
                    runNotificationAction(notification);
                    hideNotificationMenu();
                    updateOverlayPosition();
                }
            }
        });
        openNotifiDetailButton = (ImageButton) overlayView.findViewById(R.id.openNotifiDetailIcon);
        openNotifiDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.NotificationItem notification = selectedNotification;
                if (notification != null) {
                    openAppNotificationSettings((Context) TabStartService.this, notification);
                    hideNotificationMenu();
                    updateOverlayPosition();
                }
            }
        });
        clearNotificationButton = (ImageButton) overlayView.findViewById(R.id.clearNotifisIcon);
        clearNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAllNotifications();
                hideNotificationMenu();
                updateOverlayPosition();
            }
        });
        dismissNotificationsButton = (ImageButton) overlayView.findViewById(R.id.dismissNotifiIcon);
        dismissNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.NotificationItem notification = selectedNotification;
                if (notification != null) {
                    dismissNotification(notification);
                    hideNotificationMenu();
                    updateOverlayPosition();
                }
            }
        });

        // Shortcut context menu
        shortcutContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.shortcutContextMenuBox);
        shortcutContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.shortcutContextMenuBoxContent);
        shortcutContextMenuParams = (RelativeLayout.LayoutParams) shortcutContextMenuBoxContent.getLayoutParams();
        launchShortcutButton = (ImageButton) overlayView.findViewById(R.id.launchShortcutIcon);
        editShortcutButton = (ImageButton) overlayView.findViewById(R.id.editShortcutIcon);
        launchShortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.FileEntry shortcut = selectedShortcut;
                if (shortcut != null) {
                    openFile(shortcut);
                    hideShortcutMenu();
                    updateOverlayPosition();
                }
            }
        });
        editShortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedShortcut != null) {
                    ArrayList<LinkStore.FileEntry> list = LinkStore.loadFileShortcuts(instance, false);
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).path.equals(selectedShortcut.path)
                                && list.get(index).title.equals(selectedShortcut.title)) {
                            openFileShortcutEditor(index);
                        }
                    }
                    hideShortcutMenu();
                    updateOverlayPosition();
                }
            }
        });

        // App context menu
        appContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.appContextMenuBox);
        appContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.appContextMenuBoxContent);
        appContextMenuParams = (RelativeLayout.LayoutParams) appContextMenuBoxContent.getLayoutParams();
        appLaunchButton = (ImageButton) overlayView.findViewById(R.id.actionLaunchIcon);
        appSettingsButton = (ImageButton) overlayView.findViewById(R.id.actionAppInfoIcon);
        appUninstallButton = (ImageButton) overlayView.findViewById(R.id.actionUninstallAppIcon);
        changeGroupButton = (ImageButton) overlayView.findViewById(R.id.actionChangeGroupIcon);
        appLaunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.AppEntry app = selectedApp;
                if (app != null) {
                    // FLAG_ACTIVITY_NEW_TASK (268435456) is required for starting activities from
                    // a service.
                    startActivity(app.intent.addFlags(268435456));
                    hideAppMenu();
                    updateOverlayPosition();
                }
            }
        });
        appSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.AppEntry app = selectedApp;
                if (app != null) {
                    openAppDetails(app.packageName);
                    hideAppMenu();
                    updateOverlayPosition();
                }
            }
        });
        // Uninstall goes through the system ACTION_DELETE screen for the package: URI. A failure
        // to start it is ignored, and the panel is hidden anyway.
        appUninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedApp != null) {
                    try {
                        Intent intent = new Intent("android.intent.action.DELETE");
                        intent.setData(Uri.parse("package:" + selectedApp.packageName));
                        intent.addFlags(268435456);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    hideAppMenu();
                    updateOverlayPosition();
                }
            }
        });
        changeGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkStore.AppEntry app = selectedApp;
                if (app != null) {
                    showChangeGroupDialog(app.packageName);
                    hideAppMenu();
                    updateOverlayPosition();
                }
            }
        });

        // Screen orientation menu
        screenOrientationMenuBox = (RelativeLayout) overlayView.findViewById(R.id.screenOrientationMenuBox);
        screenOrientationMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.screenOrientationMenuBoxContent);
        screenOrientationMenuParams = (RelativeLayout.LayoutParams) screenOrientationMenuBoxContent.getLayoutParams();
        portraitButton = (ImageButton) overlayView.findViewById(R.id.portraitIcon);
        autoRotateButton = (ImageButton) overlayView.findViewById(R.id.autoRotateIcon);
        landscapeButton = (ImageButton) overlayView.findViewById(R.id.landscapeIcon);
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments are the context, the auto-rotate flag, and a fixed orientation
                // where 0 is portrait and 1 is landscape.
                applyRotationSettingsFor(TabStartService.this, false, 0);
                hideOrientationMenu();
                updateOverlayPosition();
            }
        });
        autoRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyRotationSettingsFor(TabStartService.this, true, 0);
                hideOrientationMenu();
                updateOverlayPosition();
            }
        });
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyRotationSettingsFor(TabStartService.this, false, 1);
                hideOrientationMenu();
                updateOverlayPosition();
            }
        });

        startButton = (ImageButton) overlayView.findViewById(R.id.startBtn);
        startIconButton = (ImageButton) overlayView.findViewById(R.id.startHandle);
        moveDoneButton = (Button) overlayView.findViewById(R.id.moveDoneBtn);
        // Leaves move mode. The background is cleared, the done button and hint hidden, and the
        // handle returned to its stored size with zero margins.
        moveDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.setBackgroundColor(0);
                moveDoneButton.setVisibility(8);
                moveHintText.setVisibility(8);
                moveMode = false;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startIconButton.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                setLayoutSize(layoutParams, handleWidth, handleHeight);
                updateOverlayPosition();
            }
        });
        moveHintText = (TextView) overlayView.findViewById(R.id.moveHintTv);
        pinButton = (ImageButton) overlayView.findViewById(R.id.pinBtn);
        homeButton = (ImageButton) overlayView.findViewById(R.id.homeBtn);
        moveButton = (ImageButton) overlayView.findViewById(R.id.moveBtn);

        // Home context menu
        homeContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.homeContextMenuBox);
        homeContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.homeContextMenuBoxContent);
        homeContextMenuParams = (RelativeLayout.LayoutParams) homeContextMenuBoxContent.getLayoutParams();
        backButton = (ImageButton) overlayView.findViewById(R.id.backIcon);
        recentButton = (ImageButton) overlayView.findViewById(R.id.recentIcon);
        notificationButton = (ImageButton) overlayView.findViewById(R.id.notificationIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performGlobalBack();
                updateOverlayPosition();
            }
        });
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performGlobalRecents();
                updateOverlayPosition();
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction(instance, CommandType.notification);
                updateOverlayPosition();
            }
        });
        // The home menu exists only on API 16+. On older devices the long press is still consumed
        // but opens nothing.
        homeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (Build.VERSION.SDK_INT >= 16) {
                    int[] location = new int[2];
                    homeButton.getLocationOnScreen(location);
                    menuAnchorX = homeButton.getWidth() / 2 + location[0];
                    menuAnchorY = homeButton.getHeight() + location[1];
                    backButton.setTag(null);
                    recentButton.setTag(null);
                    notificationButton.setTag(null);
                    backButton.setBackgroundDrawable(null);
                    recentButton.setBackgroundDrawable(null);
                    notificationButton.setBackgroundDrawable(null);
                    vibrateOnLongTouch();
                    showHomeMenu();
                }
                return true;
            }
        });

        // Move context menu
        moveContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.moveContextMenuBox);
        moveContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.moveContextMenuBoxContent);
        moveContextMenuParams = (RelativeLayout.LayoutParams) moveContextMenuBoxContent.getLayoutParams();
        pauseButton = (ImageButton) overlayView.findViewById(R.id.pauseIcon);
        appButton = (ImageButton) overlayView.findViewById(R.id.appIcon);
        optionButton = (ImageButton) overlayView.findViewById(R.id.optionIcon);
        customizeButton = (ImageButton) overlayView.findViewById(R.id.customizeIcon);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing re-arms a restart through the accessibility service only when it is
                // enabled. Otherwise a long toast asks the user to enable it. The panel is stopped
                // in either case.
                if (!TabStartAccessibilityService.isServiceEnabled(TabStartService.this)) {
                    Toast.makeText(TabStartService.this,
                            getString(R.string.enable_accessibility_to_restart), 1).show();
                } else {
                    TabStartAccessibilityService.proxyStartPending = true;
                }
                destroyService();
            }
        });
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TabStartService.this, MainActivity.class).addFlags(268435456));
                updateOverlayPosition();
            }
        });
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TabStartService.this, PreferencesActivity.class).addFlags(268435456));
                updateOverlayPosition();
            }
        });
        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TabStartService.this, SkinCustomizerActivity.class).addFlags(268435456));
                updateOverlayPosition();
            }
        });
        moveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int[] location = new int[2];
                moveButton.getLocationOnScreen(location);
                menuAnchorX = moveButton.getWidth() / 2 + location[0];
                menuAnchorY = moveButton.getHeight() + location[1];
                pauseButton.setTag(null);
                appButton.setTag(null);
                optionButton.setTag(null);
                customizeButton.setTag(null);
                pauseButton.setBackgroundDrawable(null);
                appButton.setBackgroundDrawable(null);
                optionButton.setBackgroundDrawable(null);
                customizeButton.setBackgroundDrawable(null);
                vibrateOnLongTouch();
                showMoveMenu();
                return true;
            }
        });
        txtNotifisEnabler = (TextView) overlayView.findViewById(R.id.txtNotifisEnabler);
        txtRecentEnabler = (TextView) overlayView.findViewById(R.id.txtRecentEnabler);

        // The handle size must be loaded before it is applied to the start handle's layout params.
        loadHandleSettings();
        setLayoutSize(startIconButton.getLayoutParams(), handleWidth, handleHeight);
        startIconButton.setImageDrawable(handleDrawable);
        startIconParams = (RelativeLayout.LayoutParams) startIconButton.getLayoutParams();
        setLayoutSize(startButton.getLayoutParams(), startColumnWidth, startButtonHeight);
        loadDrawables(false);
        getCommands(CommandGroup.getAll, false);
        cmdGridCommands = getCommands(CommandGroup.getCmdGridCommands, false);
        settingContextCommands = getCommands(CommandGroup.getSettingContextCommands, false);
        cmdGridWidth = panelWidth - startColumnWidth;
        cmdGridHeight = startButtonHeight;
        cmdColumnWidth = cmdGridWidth / 6;
        cmdRowHeight = cmdGridHeight / 2;
        // The command grid appears only when it is enabled and has at least one command. Otherwise
        // its height is 0 and the tab grid gets that space.
        if (this.cmdGridEnabled && cmdGridCommands.size() != 0) {
            // At density 3 on a 1080 × 1080 panel with 30 px padding: 1080 - 194 - 108 - 60 = 718
            // px for the tab grid.
            tabGridHeight = panelHeight - cmdGridHeight - topRowHeight - contentPadding * 2;
            settingContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.settingContextMenuBox);
            settingContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.settingContextMenuBoxContent);
            settingContextMenuParams = (RelativeLayout.LayoutParams) settingContextMenuBoxContent.getLayoutParams();
            settingCommandButtons[0] = (ImageButton) overlayView.findViewById(R.id.cmd1Icon);
            settingCommandButtons[1] = (ImageButton) overlayView.findViewById(R.id.cmd2Icon);
            settingCommandButtons[2] = (ImageButton) overlayView.findViewById(R.id.cmd3Icon);
            settingCommandButtons[3] = (ImageButton) overlayView.findViewById(R.id.cmd4Icon);
            settingCommandButtons[4] = (ImageButton) overlayView.findViewById(R.id.cmd5Icon);
            settingCommandButtons[5] = (ImageButton) overlayView.findViewById(R.id.cmd6Icon);
            // A single listener serves all six slots and recovers the slot from the view id.
            // Unknown ids map to -1 and run nothing.
            View.OnClickListener commandClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index;
                    switch (view.getId()) {
                        case R.id.cmd1Icon:
                            index = 0;
                            break;
                        case R.id.cmd2Icon:
                            index = 1;
                            break;
                        case R.id.cmd3Icon:
                            index = 2;
                            break;
                        case R.id.cmd4Icon:
                            index = 3;
                            break;
                        case R.id.cmd5Icon:
                            index = 4;
                            break;
                        case R.id.cmd6Icon:
                            index = 5;
                            break;
                        default:
                            index = -1;
                            break;
                    }
                    // The slot index is always below settingContextCommands.size(), because
                    // listeners are attached only for i < size.
                    if (index >= 0 && index <= 5) {
                        performAction(TabStartService.this, settingContextCommands.get(index).type);
                    }
                    updateOverlayPosition();
                }
            };
            // settingCommandButtons has exactly six slots, so settingContextCommands must not hold more than
            // six entries or this loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < settingContextCommands.size(); i++) {
                settingCommandButtons[i].setOnClickListener(commandClickListener);
                settingCommandButtons[i].setBackgroundDrawable(null);
                settingCommandButtons[i].setImageDrawable(settingContextCommands.get(i).icon);
            }
        } else {
            cmdGridHeight = 0;
            gridView.setVisibility(8);
            tabGridHeight = panelHeight - topRowHeight - contentPadding * 2;
        }
        // In both branches the bottom row plus the top row equals the panel height. At density 3:
        // 60 + 718 + 194 = 972 = 1080 - 108.
        bottomRowHeight = contentPadding * 2 + tabGridHeight + cmdGridHeight;
        setLayoutSize(leftSection.getLayoutParams(), panelWidth - startColumnWidth, bottomRowHeight);
        setLayoutSize(gridView.getLayoutParams(), cmdGridWidth, cmdGridHeight);
        setLayoutSize(tabsContentLayout.getLayoutParams(), panelWidth - startColumnWidth, contentPadding * 2 + tabGridHeight);
        if (this.cmdGridEnabled) {
            CommandGridAdapter commandAdapter = new CommandGridAdapter(this);
            gridView.setAdapter(commandAdapter);
        }
        TabGroup.loadTabs(this);
        tabGroups = TabGroup.visibleTabs;
        // At most eight tabs share the tab list height.
        visibleTabCount = Math.min(8, tabGroups.size());
        scrollMarginSmall = dpToPx(10.0F);
        scrollMarginLarge = dpToPx(20.0F);
        iconSize = dpToPx(64.0F);
        // Swipe distance is a tenth of the panel's shorter side, for example 108 px on a 1080 ×
        // 1080 panel.
        dragThreshold = Math.min(panelHeight / 10, panelWidth / 10);
        // The tab list gets what is left after the top row, the start button and the large scroll
        // margin. At density 3 that is 1080 - 108 - 194 - 60 = 718 px, which gives rows of
        // floor(718 / 8) = 89 and a list height of 712. With no visible groups the float division
        // gives infinity, tabRowHeight becomes Integer.MAX_VALUE, and the list height comes out as
        // 0.
        int availableTabHeight = panelHeight - topRowHeight - startButtonHeight - scrollMarginLarge;
        tabColumnWidth = startColumnWidth;
        tabRowHeight = (int) Math.floor(availableTabHeight * 1.0F / visibleTabCount);
        int tabListHeight = Math.min(availableTabHeight, visibleTabCount * tabRowHeight);
        setLayoutSize(tabGridView.getLayoutParams(), startColumnWidth, tabListHeight);
        TabAdapter tabAdapter = new TabAdapter();
        tabGridView.setAdapter(tabAdapter);

        // One grid per tab group; list-like groups use a single column
        tabGrids = new GridView[TabGroup.allTabs.size()];
        // One LayoutParams instance is shared by every tab grid, so all of them have the same
        // size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(panelWidth - startColumnWidth, tabGridHeight);
        for (int i = 0; i < tabGrids.length; i++) {
            tabGrids[i] = new GridView(this);
            tabGrids[i].setVerticalScrollBarEnabled(false);
            tabGrids[i].setLayoutParams(params);
            // Grids are created for all groups, not only visible ones. The array is indexed like
            // TabGroup.allTabs.
            TabGroup.TabType type = TabGroup.allTabs.get(i).type;
            if (type == TabGroup.TabType.notifis) {
                tabGrids[i].setNumColumns(1);
                notificationGrid = tabGrids[i];
            } else if (type == TabGroup.TabType.link) {
                tabGrids[i].setNumColumns(1);
                linkGrid = tabGrids[i];
            } else if (type == TabGroup.TabType.shortcut) {
                tabGrids[i].setNumColumns(1);
                shortcutGrid = tabGrids[i];
            } else {
                tabGrids[i].setNumColumns(4);
            }
            // Every grid starts hidden (GONE). Only the current tab's grid is meant to be shown.
            tabGrids[i].setVisibility(8);
            gridContainer.addView(tabGrids[i]);
        }
        rebuildAppAdapters();
        refreshFileShortcutList();
        refreshLinkList();
        // The notification listener API exists only from API 18, so the notification tab is filled
        // only there.
        if (Build.VERSION.SDK_INT >= 18) {
            refreshNotificationList();
        }
        // Left alignment swaps the sides: the content section is aligned to the parent's end (rule
        // 21) and the start column to its start (rule 20).
        if (this.alignLeft) {
            ((RelativeLayout.LayoutParams) leftSection.getLayoutParams()).addRule(21);
            ((RelativeLayout.LayoutParams) rightSection.getLayoutParams()).addRule(20);
            // the panel itself leaves the right edge (rule 11) for the left, where the hit tests
            // look for it
            ((RelativeLayout.LayoutParams) overlayLayout.getLayoutParams()).addRule(11, 0);
        }
        setLayoutSize(rightSection.getLayoutParams(), startColumnWidth, bottomRowHeight);
        setLayoutSize(bottomRowLayout.getLayoutParams(), panelWidth, bottomRowHeight);
        setLayoutSize(overlayLayout.getLayoutParams(), panelWidth, panelHeight);
        // -1 is MATCH_PARENT for both dimensions.
        setLayoutSize(mainLayout.getLayoutParams(), -1, -1);
        // TYPE_APPLICATION_OVERLAY (2038) is the only overlay type apps may use from API 26. Older
        // versions use TYPE_SYSTEM_ALERT (2003). Flags 40 are FLAG_NOT_FOCUSABLE |
        // FLAG_NOT_TOUCH_MODAL, and -3 is PixelFormat.TRANSLUCENT.
        overlayParams = Build.VERSION.SDK_INT < 26 ? new WindowManager.LayoutParams(-1, -1, 2003, 40, -3)
                : new WindowManager.LayoutParams(-1, -1, 2038, 40, -3);
        // LEFT (3) or RIGHT (5), always combined with BOTTOM (0x50).
        overlayParams.gravity = (this.alignLeft ? 3 : 5) | 0x50;
        overlayParams.x = 0;
        overlayParams.y = 0;
        // With the lock on, user rotation 0 or 2 pins the window to portrait (1). Rotation 1 or 3
        // pins it to landscape (0), unless the accessibility service is enabled and reports the
        // launcher on top.
        if (isAutoRotateOff() && orientationFixEnabled) {
            int rotation = getUserRotation();
            if (rotation != 0 && rotation != 2) {
                if ((rotation == 1 || rotation == 3)
                        && (!TabStartAccessibilityService.isServiceEnabled(instance) || !TabStartAccessibilityService.launcherOnTop)) {
                    overlayParams.screenOrientation = 0;
                }
            } else {
                overlayParams.screenOrientation = 1;
            }
        }
        // If the window cannot be added, for example without overlay permission, the error is
        // shown in a long toast and the build continues.
        try {
            windowManager.addView(overlayView, overlayParams);
            updateOverlayPosition();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.cannot_add_panel) + e.getMessage(), 1).show();
        }
        // The panel's top-left corner on screen, used as the origin for all hit tests. At density
        // 3 with a 2340 px tall, 1080 px wide screen, panelTop is 1260 and a right-aligned
        // panelLeft is 0.
        final int panelTop = screenHeight - panelHeight;
        panelOffsetY = panelTop;
        final int panelLeft;
        if (this.alignLeft) {
            panelLeft = 0;
        } else {
            panelLeft = screenWidth - panelWidth;
        }
        panelOffsetX = panelLeft;
        // In drag mode the whole overlay view handles the gesture. The start buttons are made
        // non-focusable and the handle non-clickable, so it does not consume the touches itself.
        if (this.dragMode) {
            startButton.setFocusable(false);
            startIconButton.setFocusable(false);
            startIconButton.setClickable(false);
            pinButton.setVisibility(0);
            // Screen coordinates of the panel areas used for hit testing while dragging
            final int contentTop = panelTop + topRowHeight;
            // Worked bounds at density 3 (panelTop 1260, top row 108, padding 30, small scroll
            // margin 30, tab grid 718, command grid 194): contentTop 1368, gridTop 1428,
            // gridBottom 2086, cmdTop 2146, cmdBottom 2340, which equals the screen height.
            int gridAreaTop = contentTop + contentPadding;
            final int gridTop = gridAreaTop + scrollMarginSmall;
            final int gridBottom = gridAreaTop + tabGridHeight - scrollMarginSmall;
            final int cmdTop = scrollMarginSmall + gridBottom + contentPadding;
            final int cmdBottom = cmdTop + cmdGridHeight;
            // columnEdge is the boundary between the content area and the tab column.
            // Right-aligned at density 3 it is 1080 + 0 - 237 = 843.
            final int columnEdge = this.alignLeft ? startColumnWidth + panelLeft : panelWidth + panelLeft - startColumnWidth;
            // panelRight is the panel's right edge only for a left-aligned landscape panel. In
            // every other case it is the screen width.
            final int panelRight = isLandscape && this.alignLeft ? panelWidth : screenWidth;
            tabGridTop = contentPadding + contentTop;
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TabStartService service = TabStartService.this;
                    // Raw screen coordinates are shifted by windowOffsetX and windowOffsetY, so
                    // all hit tests below work in the overlay window's own coordinates.
                    service.touchRawX = event.getRawX() - windowOffsetX;
                    service.touchX = (int) service.touchRawX;
                    service.touchRawY = event.getRawY() - windowOffsetY;
                    service.touchY = (int) service.touchRawY;
                    // Highlight state travels in the menu buttons' tags: Integer 1 marks the
                    // highlighted entry and 0 a cleared one. Tags are reset to null when a menu
                    // opens. On release each tag is compared with toString().equals("1"), so any
                    // other tag value counts as not selected.
                    Integer selectedTag = 1;
                    int index = 0;
                    Integer clearedTag = 0;
                    // In move mode the whole gesture only repositions the handle, at the end.
                    if (!moveMode) {
                        // ACTION_DOWN (0): every selection, the long-press clock, the context-menu
                        // state and the swipe check start fresh for each gesture.
                        if (event.getAction() == 0) {
                            scrollHoldPending = false;
                            scrollHoldActive = false;
                            // A faded handle fades back in over one second.
                            if (handleFaded) {
                                fadeInView(1000L);
                            }
                            lastEventTime = System.currentTimeMillis();
                            vibrateFor((Context) service, 50);
                            touchedCmdIndex = -1;
                            selectedApp = null;
                            selectedLink = null;
                            selectedShortcut = null;
                            selectedNotification = null;
                            mode = LongPressAction.donothing;
                            touchedItemPosition = -1;
                            service.labelTextView.setText(getCurrentDateTime());
                            // A touch on the hidden panel shows it and switches the handle to its
                            // idle image.
                            if (service.overlayLayout.getVisibility() != 0) {
                                service.startIconButton.setImageDrawable(handleDrawable);
                                showPanel();
                            }
                            // -1 means no long press pending. The move code sets 0 when a target
                            // with a context menu is touched.
                            longPressTime = -1L;
                            contextMenuActive = false;
                            contextMenuStartY = -1.0F;
                            touchDownTime = System.currentTimeMillis();
                            touchHandled = false;
                            downX = service.touchX;
                            downY = service.touchY;
                            service.txtNotifisEnabler.setVisibility(8);
                            service.txtRecentEnabler.setVisibility(8);
                            swipeChecked = false;
                        } else if (event.getAction() == 2) {
                            // While pinned, moves are ignored entirely. A pin is set from the top
                            // row on release.
                            if (pinned) {
                                return true;
                            }
                            // The swipe check applies only while the panel is hidden. A finger
                            // that travels more than dragThreshold in a straight line from
                            // touch-down (for example dx 80 and dy 80 give about 113 px, above
                            // 108) marks the gesture as a swipe and ends this move.
                            if (service.overlayLayout.getVisibility() != 0) {
                                if (!swipeChecked) {
                                    double dxSquared = Math.pow(downX - service.touchX, 2.0);
                                    double distance = Math.sqrt(Math.pow(downY - service.touchY, 2.0) + dxSquared);
                                    if (distance > dragThreshold) {
                                        swipeOpened = true;
                                        touchHandled = true;
                                        refreshTopBar();
                                        return true;
                                    }
                                }
                            }
                            // While a context menu is open, moves only change which menu entry is
                            // highlighted. The content hit test below is skipped.
                            if (contextMenuActive) {
                                int cmdIndex = touchedCmdIndex;
                                // Starts at 4 because the band chain below never assigns 4. A
                                // touch between bound4 and bound5 fails the negated test
                                // and keeps this value. A touch outside the whole 299 dp menu gets
                                // -1, which highlights no button. Only the setting branch reads
                                // this value; every other context-menu branch ignores it.
                                int selected = 4;
                                ImageButton lastButton;
                                // touchedCmdIndex picks the command-grid menus. With no command
                                // touched, the else branch serves the app, link, shortcut,
                                // notification and top-row menus.
                                if (cmdIndex >= 0 && cmdIndex <= cmdGridCommands.size()) {
                                    CommandType type = cmdGridCommands.get(touchedCmdIndex).type;
                                    // Orientation uses a horizontal menu, setting a vertical one,
                                    // and every other command a vertical slide that adjusts a
                                    // level.
                                    if (type != CommandType.orientation) {
                                        if (type != CommandType.setting) {
                                            // Sliding vertically adjusts volume or brightness
                                            volumeStep = 2;
                                            if (type == CommandType.ringVolume) {
                                                // lastAdjustY of -1 means no reference point yet.
                                                // The first move only records the position
                                                // and changes nothing.
                                                if (lastAdjustY != -1.0F) {
                                                    // One step per volumeStep (2 px) of travel. Upward
                                                    // travel gives positive steps and downward travel
                                                    // gives negative steps. Moving from Y 500 to 489
                                                    // gives round(11 / 2) = round(5.5) = 6 steps. Less
                                                    // than one step returns before lastAdjustY is
                                                    // updated, so slow drags add up until a full step is
                                                    // reached.
                                                    float steps = Math.round((lastAdjustY - service.touchRawY) / volumeStep);
                                                    if (!(Math.abs(steps) >= 1.0F)) {
                                                        return true;
                                                    }
                                                    LinkStore.adjustVolume(service, true, (int) steps);
                                                }
                                            } else if (type == CommandType.mediaVolume) {
                                                if (lastAdjustY != -1.0F) {
                                                    float steps = Math.round((lastAdjustY - service.touchRawY) / volumeStep);
                                                    if (!(Math.abs(steps) >= 1.0F)) {
                                                        return true;
                                                    }
                                                    LinkStore.adjustVolume(service, false, (int) steps);
                                                }
                                            } else {
                                                // Any command type other than the two volumes and
                                                // brightness ends the move here. No label or
                                                // highlight is changed while its context menu is
                                                // active.
                                                if (type != CommandType.brightness) {
                                                    return true;
                                                }
                                                if (lastAdjustY != -1.0F) {
                                                    float steps = Math.round((lastAdjustY - service.touchRawY) / volumeStep);
                                                    if (!(Math.abs(steps) >= 1.0F)) {
                                                        return true;
                                                    }
                                                    adjustBrightness((int) steps);
                                                }
                                            }
                                            // The reference moves only after an adjustment has
                                            // been applied, or on the first move. Partial travel
                                            // is therefore never lost between events.
                                            lastAdjustY = service.touchRawY;
                                            return true;
                                        }
                                        service.labelTextView.setText(getCurrentDateTime());
                                        int topMargin = service.settingContextMenuParams.topMargin;
                                        int menuHeight = dpToPx(299.0F);
                                        int relY = service.touchY - panelTop;
                                        // The setting menu is treated as 299 dp tall and cut into
                                        // six equal bands, one per settingCommandButtons slot, measured from
                                        // its topMargin in panel coordinates (touch Y minus
                                        // panelTop). At density 3 with a topMargin of 100 px the
                                        // menu is 897 px: bound1 = 249, bound2 = 399, bound3 =
                                        // 548, bound4 = 698, bound5 = 847, and the last band ends
                                        // at 997. Integer division truncates each bound, so the
                                        // bands can differ by a pixel.
                                        int bound1 = menuHeight / 6 + topMargin;
                                        int bound2 = menuHeight * 2 / 6 + topMargin;
                                        int bound3 = menuHeight * 3 / 6 + topMargin;
                                        int bound4 = menuHeight * 4 / 6 + topMargin;
                                        int bound5 = menuHeight * 5 / 6 + topMargin;
                                        if (isInRangeFor(service, relY, topMargin, bound1)) {
                                            selected = 0;
                                        } else if (isInRangeFor(service, relY, bound1, bound2)) {
                                            selected = 1;
                                        } else if (isInRangeFor(service, relY, bound2, bound3)) {
                                            selected = 2;
                                        } else if (isInRangeFor(service, relY, bound3, bound4)) {
                                            selected = 3;
                                        } else if (!isInRangeFor(service, relY, bound4, bound5)) {
                                            if (isInRangeFor(service, relY, bound5, topMargin + menuHeight)) {
                                                selected = 5;
                                            } else {
                                                selected = -1;
                                            }
                                        }
                                        // Every slot up to settingContextCommands.size() gets tag
                                        // 1 or 0 here. A lift before any move finds no tag and
                                        // runs nothing.
                                        for (; index < settingContextCommands.size(); index++) {
                                            ImageButton[] buttons = service.settingCommandButtons;
                                            if (index == selected) {
                                                buttons[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.settingCommandButtons[index].setTag(selectedTag);
                                                service.labelTextView.setText(settingContextCommands.get(index).label);
                                            } else {
                                                buttons[index].setBackgroundDrawable(null);
                                                service.settingCommandButtons[index].setTag(clearedTag);
                                            }
                                            service.settingCommandButtons[index].requestLayout();
                                        }
                                    } else {
                                        // The orientation menu is 152 dp wide and split into three
                                        // columns measured from its leftMargin in panel
                                        // coordinates (touch X minus panelLeft). At density 3 that
                                        // is 456 px, so the bounds sit 152 and 304 px from the
                                        // margin. The negated test gives the last column
                                        // to the final else (landscape).
                                        int leftMargin = service.screenOrientationMenuParams.leftMargin;
                                        int menuWidth = dpToPx(152.0F);
                                        int relX = service.touchX - panelLeft;
                                        int bound1 = menuWidth / 3 + leftMargin;
                                        int bound2 = menuWidth * 2 / 3 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isInRangeFor(service, relX, leftMargin, bound1)) {
                                            service.portraitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.autoRotateButton.setBackgroundDrawable(null);
                                            service.landscapeButton.setBackgroundDrawable(null);
                                            service.portraitButton.setTag(selectedTag);
                                            service.autoRotateButton.setTag(clearedTag);
                                            service.landscapeButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.screen_portrait_notice);
                                        } else if (isInRangeFor(service, relX, bound1, bound2)) {
                                            service.portraitButton.setBackgroundDrawable(null);
                                            service.autoRotateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.landscapeButton.setBackgroundDrawable(null);
                                            service.portraitButton.setTag(clearedTag);
                                            service.autoRotateButton.setTag(selectedTag);
                                            service.landscapeButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.screen_autorotate_notice);
                                        } else if (!isInRangeFor(service, relX, bound2, leftMargin + menuWidth)) {
                                            service.portraitButton.setBackgroundDrawable(null);
                                            service.autoRotateButton.setBackgroundDrawable(null);
                                            service.landscapeButton.setBackgroundDrawable(null);
                                            service.portraitButton.setTag(clearedTag);
                                            service.autoRotateButton.setTag(clearedTag);
                                            service.landscapeButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getCurrentDateTime();
                                        } else {
                                            service.portraitButton.setBackgroundDrawable(null);
                                            service.autoRotateButton.setBackgroundDrawable(null);
                                            service.landscapeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.portraitButton.setTag(clearedTag);
                                            service.autoRotateButton.setTag(clearedTag);
                                            service.landscapeButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.screen_landscape_notice);
                                        }
                                        labelView.setText(text);
                                        service.portraitButton.requestLayout();
                                        service.autoRotateButton.requestLayout();
                                        lastButton = service.landscapeButton;
                                        lastButton.requestLayout();
                                    }
                                } else {
                                    // Menus opened from tab items are laid out horizontally and
                                    // tested on touch X relative to panelLeft. Menus from the top
                                    // row are vertical and tested on touch Y relative to panelTop.
                                    int launchNotice = R.string.launch_notice;
                                    if (selectedApp != null) {
                                        int leftMargin = service.appContextMenuParams.leftMargin;
                                        // The app menu is 217 dp wide with four equal columns:
                                        // launch, info, uninstall, change group. At density 3 (651
                                        // px) with leftMargin 200 the bounds are 362, 525 and 688,
                                        // and the menu ends at 851.
                                        int menuWidth = dpToPx(217.0F);
                                        int relX = service.touchX - panelLeft;
                                        int bound1 = menuWidth / 4 + leftMargin;
                                        int bound2 = menuWidth / 2 + leftMargin;
                                        int bound3 = menuWidth * 3 / 4 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isInRangeFor(service, relX, leftMargin, bound1)) {
                                            service.appLaunchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.appSettingsButton.setBackgroundDrawable(null);
                                            service.appUninstallButton.setBackgroundDrawable(null);
                                            service.changeGroupButton.setBackgroundDrawable(null);
                                            service.appLaunchButton.setTag(selectedTag);
                                            service.appSettingsButton.setTag(clearedTag);
                                            service.appUninstallButton.setTag(clearedTag);
                                            service.changeGroupButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(launchNotice);
                                        } else if (isInRangeFor(service, relX, bound1, bound2)) {
                                            service.appLaunchButton.setBackgroundDrawable(null);
                                            service.appSettingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.appUninstallButton.setBackgroundDrawable(null);
                                            service.changeGroupButton.setBackgroundDrawable(null);
                                            service.appLaunchButton.setTag(clearedTag);
                                            service.appSettingsButton.setTag(selectedTag);
                                            service.appUninstallButton.setTag(clearedTag);
                                            service.changeGroupButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.appinfo_notice);
                                        } else if (isInRangeFor(service, relX, bound2, bound3)) {
                                            service.appLaunchButton.setBackgroundDrawable(null);
                                            service.appSettingsButton.setBackgroundDrawable(null);
                                            service.appUninstallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.changeGroupButton.setBackgroundDrawable(null);
                                            service.appLaunchButton.setTag(clearedTag);
                                            service.appSettingsButton.setTag(clearedTag);
                                            service.appUninstallButton.setTag(selectedTag);
                                            service.changeGroupButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.uninstall_notice);
                                        } else if (!isInRangeFor(service, relX, bound3, leftMargin + menuWidth)) {
                                            service.appLaunchButton.setBackgroundDrawable(null);
                                            service.appSettingsButton.setBackgroundDrawable(null);
                                            service.appUninstallButton.setBackgroundDrawable(null);
                                            service.changeGroupButton.setBackgroundDrawable(null);
                                            service.appLaunchButton.setTag(clearedTag);
                                            service.appSettingsButton.setTag(clearedTag);
                                            service.appUninstallButton.setTag(clearedTag);
                                            service.changeGroupButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getCurrentDateTime();
                                        } else {
                                            service.appLaunchButton.setBackgroundDrawable(null);
                                            service.appSettingsButton.setBackgroundDrawable(null);
                                            service.appUninstallButton.setBackgroundDrawable(null);
                                            service.changeGroupButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.appLaunchButton.setTag(clearedTag);
                                            service.appSettingsButton.setTag(clearedTag);
                                            service.appUninstallButton.setTag(clearedTag);
                                            service.changeGroupButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.changegroup_notice);
                                        }
                                        labelView.setText(text);
                                        service.appLaunchButton.requestLayout();
                                        service.appSettingsButton.requestLayout();
                                        service.appUninstallButton.requestLayout();
                                        lastButton = service.changeGroupButton;
                                    } else if (selectedLink != null) {
                                        int leftMargin = service.linkContextMenuParams.leftMargin;
                                        // Link and shortcut menus are 103 dp wide and split in
                                        // half: launch on the left, edit on the right.
                                        int menuWidth = dpToPx(103.0F);
                                        int relX = service.touchX - panelLeft;
                                        int bound1 = menuWidth / 2 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isInRangeFor(service, relX, leftMargin, bound1)) {
                                            service.launchLinkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.editLinkButton.setBackgroundDrawable(null);
                                            service.launchLinkButton.setTag(selectedTag);
                                            service.editLinkButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(launchNotice);
                                        } else if (!isInRangeFor(service, relX, bound1, leftMargin + menuWidth)) {
                                            service.launchLinkButton.setBackgroundDrawable(null);
                                            service.editLinkButton.setBackgroundDrawable(null);
                                            service.launchLinkButton.setTag(clearedTag);
                                            service.editLinkButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getCurrentDateTime();
                                        } else {
                                            service.launchLinkButton.setBackgroundDrawable(null);
                                            service.editLinkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.launchLinkButton.setTag(clearedTag);
                                            service.editLinkButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.edit_notice);
                                        }
                                        labelView.setText(text);
                                        service.launchLinkButton.requestLayout();
                                        lastButton = service.editLinkButton;
                                    } else if (selectedShortcut != null) {
                                        int leftMargin = service.shortcutContextMenuParams.leftMargin;
                                        int menuWidth = dpToPx(103.0F);
                                        int relX = service.touchX - panelLeft;
                                        int bound1 = menuWidth / 2 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isInRangeFor(service, relX, leftMargin, bound1)) {
                                            service.launchShortcutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.editShortcutButton.setBackgroundDrawable(null);
                                            service.launchShortcutButton.setTag(selectedTag);
                                            service.editShortcutButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getString(launchNotice);
                                        } else if (!isInRangeFor(service, relX, bound1, leftMargin + menuWidth)) {
                                            service.launchShortcutButton.setBackgroundDrawable(null);
                                            service.editShortcutButton.setBackgroundDrawable(null);
                                            service.launchShortcutButton.setTag(clearedTag);
                                            service.editShortcutButton.setTag(clearedTag);
                                            labelView = service.labelTextView;
                                            text = getCurrentDateTime();
                                        } else {
                                            service.launchShortcutButton.setBackgroundDrawable(null);
                                            service.editShortcutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.launchShortcutButton.setTag(clearedTag);
                                            service.editShortcutButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.edit_notice);
                                        }
                                        labelView.setText(text);
                                        service.launchShortcutButton.requestLayout();
                                        lastButton = service.editShortcutButton;
                                    } else if (selectedNotification != null) {
                                        int leftMargin = service.notifiContextMenuParams.leftMargin;
                                        // The notification menu is 201 dp wide with four columns.
                                        // Their order is launch, detail, dismiss, then clear in
                                        // the final else, which differs from the button fields'
                                        // declaration order.
                                        int menuWidth = dpToPx(201.0F);
                                        // All four notification buttons are cleared first, so each
                                        // band below only has to highlight its own button.
                                        service.launchNotificationButton.setBackgroundDrawable(null);
                                        service.openNotifiDetailButton.setBackgroundDrawable(null);
                                        service.clearNotificationButton.setBackgroundDrawable(null);
                                        service.dismissNotificationsButton.setBackgroundDrawable(null);
                                        service.launchNotificationButton.setTag(clearedTag);
                                        service.openNotifiDetailButton.setTag(clearedTag);
                                        service.clearNotificationButton.setTag(clearedTag);
                                        service.dismissNotificationsButton.setTag(clearedTag);
                                        int relX = service.touchX - panelLeft;
                                        int bound1 = menuWidth / 4 + leftMargin;
                                        int bound2 = menuWidth * 2 / 4 + leftMargin;
                                        int bound3 = menuWidth * 3 / 4 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isInRangeFor(service, relX, leftMargin, bound1)) {
                                            service.launchNotificationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.launchNotificationButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.notifi_launch);
                                        } else if (isInRangeFor(service, relX, bound1, bound2)) {
                                            service.openNotifiDetailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.openNotifiDetailButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.notifi_detail);
                                        } else if (isInRangeFor(service, relX, bound2, bound3)) {
                                            service.dismissNotificationsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.dismissNotificationsButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.notifi_dismiss);
                                        } else if (!isInRangeFor(service, relX, bound3, leftMargin + menuWidth)) {
                                            labelView = service.labelTextView;
                                            text = getCurrentDateTime();
                                        } else {
                                            service.clearNotificationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            service.clearNotificationButton.setTag(selectedTag);
                                            labelView = service.labelTextView;
                                            text = getString(R.string.notifi_clear);
                                        }
                                        labelView.setText(text);
                                        service.launchNotificationButton.requestLayout();
                                        service.openNotifiDetailButton.requestLayout();
                                        service.clearNotificationButton.requestLayout();
                                        lastButton = service.dismissNotificationsButton;
                                    } else {
                                        // No item or command is selected, so the menu comes from
                                        // the top-row button recorded in mode.
                                        LongPressAction action = mode;
                                        if (action == LongPressAction.shield) {
                                            int topMargin = service.shieldContextMenuParams.topMargin;
                                            // The shield menu is vertical, 103 dp tall, with
                                            // transparent in the upper half and black in the lower
                                            // half.
                                            int menuHeight = dpToPx(103.0F);
                                            int relY = service.touchY - panelTop;
                                            int bound1 = menuHeight / 2 + topMargin;
                                            TextView labelView;
                                            String text;
                                            if (isInRangeFor(service, relY, topMargin, bound1)) {
                                                service.transparentShieldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.blackShieldButton.setBackgroundDrawable(null);
                                                service.transparentShieldButton.setTag(selectedTag);
                                                service.blackShieldButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.transparent_shield);
                                            } else if (!isInRangeFor(service, relY, bound1, topMargin + menuHeight)) {
                                                service.transparentShieldButton.setBackgroundDrawable(null);
                                                service.blackShieldButton.setBackgroundDrawable(null);
                                                service.transparentShieldButton.setTag(clearedTag);
                                                service.blackShieldButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getCurrentDateTime();
                                            } else {
                                                service.transparentShieldButton.setBackgroundDrawable(null);
                                                service.blackShieldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.transparentShieldButton.setTag(clearedTag);
                                                service.blackShieldButton.setTag(selectedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.black_shield);
                                            }
                                            labelView.setText(text);
                                            service.transparentShieldButton.requestLayout();
                                            lastButton = service.blackShieldButton;
                                        } else if (action == LongPressAction.home && Build.VERSION.SDK_INT >= 16) {
                                            int topMargin = service.homeContextMenuParams.topMargin;
                                            // 152 dp tall, three rows: back, recents,
                                            // notification.
                                            int menuHeight = dpToPx(152.0F);
                                            int relY = service.touchY - panelTop;
                                            int bound1 = menuHeight / 3 + topMargin;
                                            int bound2 = menuHeight * 2 / 3 + topMargin;
                                            TextView labelView;
                                            String text;
                                            if (isInRangeFor(service, relY, topMargin, bound1)) {
                                                service.backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.recentButton.setBackgroundDrawable(null);
                                                service.notificationButton.setBackgroundDrawable(null);
                                                service.backButton.setTag(selectedTag);
                                                service.recentButton.setTag(clearedTag);
                                                service.notificationButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.back_action);
                                            } else if (isInRangeFor(service, relY, bound1, bound2)) {
                                                service.backButton.setBackgroundDrawable(null);
                                                service.recentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.notificationButton.setBackgroundDrawable(null);
                                                service.backButton.setTag(clearedTag);
                                                service.recentButton.setTag(selectedTag);
                                                service.notificationButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.recent_action);
                                            } else if (!isInRangeFor(service, relY, bound2, topMargin + menuHeight)) {
                                                service.backButton.setBackgroundDrawable(null);
                                                service.recentButton.setBackgroundDrawable(null);
                                                service.notificationButton.setBackgroundDrawable(null);
                                                service.backButton.setTag(clearedTag);
                                                service.recentButton.setTag(clearedTag);
                                                service.notificationButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getCurrentDateTime();
                                            } else {
                                                service.backButton.setBackgroundDrawable(null);
                                                service.recentButton.setBackgroundDrawable(null);
                                                service.notificationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.backButton.setTag(clearedTag);
                                                service.recentButton.setTag(clearedTag);
                                                service.notificationButton.setTag(selectedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.notification);
                                            }
                                            labelView.setText(text);
                                            service.backButton.requestLayout();
                                            service.recentButton.requestLayout();
                                            lastButton = service.notificationButton;
                                        } else {
                                            // Any mode without a menu closes the context-menu
                                            // state and stops processing this move.
                                            if (mode != LongPressAction.move) {
                                                contextMenuActive = false;
                                                contextMenuStartY = -1.0F;
                                                return true;
                                            }
                                            int topMargin = service.moveContextMenuParams.topMargin;
                                            // The move menu is 201 dp tall with four rows: pause
                                            // or stop, app, options, skin customizer.
                                            int menuHeight = dpToPx(201.0F);
                                            int relY = service.touchY - panelTop;
                                            int bound1 = menuHeight / 4 + topMargin;
                                            int bound2 = menuHeight / 2 + topMargin;
                                            int bound3 = menuHeight * 3 / 4 + topMargin;
                                            TextView labelView;
                                            String text;
                                            if (isInRangeFor(service, relY, topMargin, bound1)) {
                                                service.pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.appButton.setBackgroundDrawable(null);
                                                service.optionButton.setBackgroundDrawable(null);
                                                service.customizeButton.setBackgroundDrawable(null);
                                                service.pauseButton.setTag(selectedTag);
                                                service.appButton.setTag(clearedTag);
                                                service.optionButton.setTag(clearedTag);
                                                service.customizeButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                // The first row reads pause when the accessibility
                                                // service is enabled and stop otherwise. This
                                                // matches the branch run on release.
                                                text = getString(TabStartAccessibilityService.isServiceEnabled(instance)
                                                        ? R.string.pause
                                                        : R.string.stop);
                                            } else if (isInRangeFor(service, relY, bound1, bound2)) {
                                                service.pauseButton.setBackgroundDrawable(null);
                                                service.appButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.optionButton.setBackgroundDrawable(null);
                                                service.customizeButton.setBackgroundDrawable(null);
                                                service.pauseButton.setTag(clearedTag);
                                                service.appButton.setTag(selectedTag);
                                                service.optionButton.setTag(clearedTag);
                                                service.customizeButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.app_name);
                                            } else if (isInRangeFor(service, relY, bound2, bound3)) {
                                                service.pauseButton.setBackgroundDrawable(null);
                                                service.appButton.setBackgroundDrawable(null);
                                                service.optionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.customizeButton.setBackgroundDrawable(null);
                                                service.pauseButton.setTag(clearedTag);
                                                service.appButton.setTag(clearedTag);
                                                service.optionButton.setTag(selectedTag);
                                                service.customizeButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.app_option);
                                            } else if (!isInRangeFor(service, relY, bound3, topMargin + menuHeight)) {
                                                service.pauseButton.setBackgroundDrawable(null);
                                                service.appButton.setBackgroundDrawable(null);
                                                service.optionButton.setBackgroundDrawable(null);
                                                service.customizeButton.setBackgroundDrawable(null);
                                                service.pauseButton.setTag(clearedTag);
                                                service.appButton.setTag(clearedTag);
                                                service.optionButton.setTag(clearedTag);
                                                service.customizeButton.setTag(clearedTag);
                                                labelView = service.labelTextView;
                                                text = getCurrentDateTime();
                                            } else {
                                                service.pauseButton.setBackgroundDrawable(null);
                                                service.appButton.setBackgroundDrawable(null);
                                                service.optionButton.setBackgroundDrawable(null);
                                                service.customizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                service.pauseButton.setTag(clearedTag);
                                                service.appButton.setTag(clearedTag);
                                                service.optionButton.setTag(clearedTag);
                                                service.customizeButton.setTag(selectedTag);
                                                labelView = service.labelTextView;
                                                text = getString(R.string.skin_customizer);
                                            }
                                            labelView.setText(text);
                                            service.pauseButton.requestLayout();
                                            service.appButton.requestLayout();
                                            service.optionButton.requestLayout();
                                            lastButton = service.customizeButton;
                                        }
                                    }
                                    // Each branch leaves its last button in lastButton, so all of
                                    // them get a layout pass here.
                                    lastButton.requestLayout();
                                }
                                service.labelTextView.invalidate();
                                return true;
                            }
                            // Outside a context menu every move recomputes these from scratch. A
                            // direction set on the previous move does not persist unless this move
                            // lands in the same band.
                            touchedItemPosition = -1;
                            contentScrollDirection = 0;
                            tabScrollDirection = 0;
                            mode = LongPressAction.donothing;
                            boolean inPanel;
                            // In landscape the panel occupies a side strip, so membership is
                            // tested on X. In portrait it occupies the bottom, so membership is
                            // tested on Y.
                            if (isLandscape) {
                                if (alignLeft) {
                                    inPanel = service.touchRawX < service.panelWidth;
                                } else {
                                    inPanel = service.touchRawX > screenWidth - service.panelWidth;
                                }
                            } else {
                                inPanel = service.touchRawY > screenHeight - service.panelHeight;
                            }
                            touchInPanel = inPanel;
                            scrollHoldPending = false;
                            // The previously touched item's highlight is replaced with the
                            // transparent frame before this move is hit-tested.
                            if (service.currentTabGrid != null && service.currentTabGrid.getVisibility() == 0) {
                                View childAt = service.currentTabGrid.getChildAt(touchedChildIndex);
                                if (childAt != null) {
                                    childAt.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_square2_transparent));
                                }
                            }
                            // One labelled block splits each move into areas: above the panel, the
                            // top row, the tab list column, the scroll-up band, the current tab's
                            // items, the scroll strip beside the tab column, the command grid, and
                            // the scroll-down band. Each area sets its own label text and
                            // long-press state, then breaks out.
                            touchArea:
                            {
                                // Touches above the panel fall straight through to the block's end.
                                if (service.touchY >= panelTop) {
                                    // Anything inside the panel but outside the top row is
                                    // content. The top row is handled after this if.
                                    if (!isInRangeFor(service, service.touchY, panelTop, contentTop)) {
                                        // The tab column stops 20 dp short of columnEdge so the
                                        // scroll strip gets those pixels. Right-aligned at
                                        // density 3 with a 1080 px wide screen, columnEdge is 843
                                        // and the tab column runs from 903 to 1080.
                                        int tabColumnLeft = alignLeft ? panelLeft : columnEdge + dpToPx(20.0F);
                                        int tabColumnRight = alignLeft ? columnEdge - dpToPx(20.0F) : panelRight;
                                        if (isInRangeFor(service, service.touchX, tabColumnLeft, tabColumnRight)) {
                                            // Touch inside the tab list column
                                            if (service.tabGridView.canScrollVertically(-1)
                                                    && isInRangeFor(service, service.touchY, contentTop, gridTop)) {
                                                longPressTime = -1L;
                                                service.labelTextView.setText(scrollUpHint);
                                                tabScrollDirection = -1;
                                            } else if (isInRangeFor(service, service.touchY,
                                                    service.tabGridView.canScrollVertically(-1) ? gridTop : contentTop,
                                                    service.tabGridView.canScrollVertically(1) ? gridBottom : cmdTop)) {
                                                // pointToPosition needs grid-local coordinates. X is
                                                // taken from the column's left edge (panelLeft or
                                                // columnEdge) and Y from gridTop.
                                                int pointToPosition = service.tabGridView.pointToPosition(
                                                        service.touchX - (alignLeft ? panelLeft : columnEdge),
                                                        service.touchY - gridTop);
                                                if (pointToPosition != -1) {
                                                    // onCurrentTabChanged runs only when the finger
                                                    // crosses onto a different tab, not on every move
                                                    // over the same one. A point between rows (-1) keeps
                                                    // the current tab.
                                                    if (pointToPosition != currentTabIndex) {
                                                        currentTabIndex = pointToPosition;
                                                        updateTabGrids();
                                                    }
                                                }
                                            } else if (service.tabGridView.canScrollVertically(1)) {
                                                if (isInRangeFor(service, service.touchY, gridBottom, cmdTop)) {
                                                    longPressTime = -1L;
                                                    service.labelTextView.setText(scrollDownHint);
                                                    tabScrollDirection = 1;
                                                } else {
                                                    service.labelTextView.setText(getCurrentDateTime());
                                                }
                                            } else {
                                                service.labelTextView.setText(getCurrentDateTime());
                                            }
                                            longPressTime = -1L;
                                            touchedCmdIndex = -1;
                                            selectedApp = null;
                                            selectedLink = null;
                                            selectedShortcut = null;
                                            selectedNotification = null;
                                            break touchArea;
                                        }
                                        // The scroll-up and scroll-down bands respond only while
                                        // the touch is inside the panel as measured above.
                                        if (touchInPanel) {
                                            if (isInRangeFor(service, service.touchY, contentTop, gridTop)) {
                                                longPressTime = -1L;
                                                touchedCmdIndex = -1;
                                                selectedApp = null;
                                                selectedLink = null;
                                                selectedShortcut = null;
                                                selectedNotification = null;
                                                // Speed scales with how far the finger is from the
                                                // column edge, as a fraction of the command grid
                                                // width, times 10. It is at least 1. Right-aligned
                                                // at density 3: edge 843, raw X 400 gives (443 /
                                                // 843) × 10 ≈ 5.3, so 5. X 0 gives 10. At or past
                                                // the edge it is 1.
                                                int edge = alignLeft ? panelRight : columnEdge;
                                                scrollSpeed = Math.max((int) ((edge - service.touchRawX)
                                                        / cmdGridWidth * 10.0F), 1);
                                                // With no visible current grid there is nothing to
                                                // scroll. The label keeps whatever was last set.
                                                if (service.currentTabGrid == null
                                                        || service.currentTabGrid.getVisibility() != 0) {
                                                    break touchArea;
                                                }
                                                if (service.currentTabGrid.canScrollVertically(-1)) {
                                                    service.labelTextView.setText(scrollUpHint);
                                                    contentScrollDirection = -1;
                                                }
                                            } else if (isInRangeFor(service, service.touchY, gridTop, gridBottom)) {
                                                // The scroll strip straddles columnEdge, with the
                                                // wider margin on the tab-column side. Right-aligned
                                                // at density 3 it runs from 813 to 903, ending
                                                // exactly where the tab column begins.
                                                int scrollLeft = columnEdge - (alignLeft ? scrollMarginLarge : scrollMarginSmall);
                                                int scrollRight = columnEdge + (alignLeft ? scrollMarginSmall : scrollMarginLarge);
                                                if (!isInRangeFor(service, service.touchX, scrollLeft, scrollRight)) {
                                                    // Touch on an item of the current tab
                                                    touchedCmdIndex = -1;
                                                    service.labelTextView.setText(tabGridHint);
                                                    try {
                                                        // Item lookup needs a visible grid and a
                                                        // currentTabIndex that still indexes tabGroups. When
                                                        // either is missing the selection from this move
                                                        // stays cleared, apart from touchedCmdIndex.
                                                        if (service.currentTabGrid != null
                                                                && currentTabIndex >= 0
                                                                && currentTabIndex < tabGroups.size()
                                                                && service.currentTabGrid.getVisibility() == 0) {
                                                            float rawX;
                                                            int left;
                                                            if (alignLeft) {
                                                                rawX = service.touchRawX;
                                                                left = service.startColumnWidth;
                                                            } else {
                                                                rawX = service.touchRawX;
                                                                left = screenWidth - service.panelWidth;
                                                            }
                                                            // Item coordinates are relative to the content
                                                            // area's left edge. That edge is startColumnWidth
                                                            // when the tab column sits on the left, and
                                                            // screenWidth - panelWidth otherwise. Y is measured
                                                            // from tabGridTop, which is below the top row and
                                                            // the content padding.
                                                            touchedItemX = (int) (rawX - left);
                                                            touchedItemY = (int) (service.touchRawY - tabGridTop);
                                                            touchedItemPosition = service.currentTabGrid
                                                                    .pointToPosition(touchedItemX, touchedItemY);
                                                            // getChildAt counts only the children currently laid
                                                            // out. The adapter position is shifted by
                                                            // getFirstVisiblePosition. A miss (-1) gives a
                                                            // negative index, which getChildAt answers with
                                                            // null, leading to the else below.
                                                            touchedChildIndex = touchedItemPosition
                                                                    - service.currentTabGrid.getFirstVisiblePosition();
                                                            View childAt = service.currentTabGrid.getChildAt(touchedChildIndex);
                                                            if (childAt != null) {
                                                                childAt.setBackgroundDrawable(getResources()
                                                                        .getDrawable(R.drawable.dotted_square2));
                                                                // The cast follows the tab type: link tabs hold
                                                                // AppEntry, shortcut tabs FileEntry, notification
                                                                // tabs NotificationEntry, and every other tab
                                                                // InstalledAppInfo. A mismatch throws
                                                                // ClassCastException, which the catch below
                                                                // absorbs.
                                                                if (tabGroups.get(currentTabIndex).type == TabGroup.TabType.link) {
                                                                    LinkStore.LinkItem item = (LinkStore.LinkItem) service.currentTabGrid
                                                                            .getItemAtPosition(touchedItemPosition);
                                                                    service.labelTextView.setText(((LinkStore.LinkItem) service.currentTabGrid
                                                                            .getItemAtPosition(touchedItemPosition)).label);
                                                                    // Items are compared by identity. The long-press
                                                                    // clock restarts (0) only when the finger moves to a
                                                                    // different item, so sliding within one item keeps
                                                                    // the pending press.
                                                                    if (item != selectedLink) {
                                                                        longPressTime = 0L;
                                                                        selectedLink = item;
                                                                    }
                                                                    menuAnchorX = service.touchX;
                                                                } else if (tabGroups.get(currentTabIndex).type == TabGroup.TabType.shortcut) {
                                                                    LinkStore.FileEntry item = (LinkStore.FileEntry) service.currentTabGrid
                                                                            .getItemAtPosition(touchedItemPosition);
                                                                    service.labelTextView.setText(((LinkStore.FileEntry) service.currentTabGrid
                                                                            .getItemAtPosition(touchedItemPosition)).title);
                                                                    if (item != selectedShortcut) {
                                                                        longPressTime = 0L;
                                                                        selectedShortcut = item;
                                                                    }
                                                                    menuAnchorX = service.touchX;
                                                                } else {
                                                                    if (tabGroups.get(currentTabIndex).type != TabGroup.TabType.notifis) {
                                                                        LinkStore.AppEntry item = (LinkStore.AppEntry) service.currentTabGrid
                                                                                .getItemAtPosition(touchedItemPosition);
                                                                        service.labelTextView.setText(item.label);
                                                                        // For apps the context menu is anchored under the
                                                                        // icon's centre rather than at the touch point. The
                                                                        // anchor is recomputed only when the selected app
                                                                        // changes.
                                                                        if (item != selectedApp) {
                                                                            longPressTime = 0L;
                                                                            int[] location = new int[2];
                                                                            ImageView icon = (ImageView) childAt.findViewById(R.id.imgIcon);
                                                                            icon.getLocationOnScreen(location);
                                                                            menuAnchorX = location[0] + icon.getWidth() / 2;
                                                                            menuAnchorY = location[1] + icon.getHeight();
                                                                            selectedApp = item;
                                                                        }
                                                                        // Apps leave here so the icon-based anchor is not
                                                                        // overwritten by the touch Y below.
                                                                        break touchArea;
                                                                    }
                                                                    LinkStore.NotificationItem item = (LinkStore.NotificationItem) service.currentTabGrid
                                                                            .getItemAtPosition(touchedItemPosition);
                                                                    service.labelTextView.setText(((LinkStore.NotificationItem) service.currentTabGrid
                                                                            .getItemAtPosition(touchedItemPosition)).text);
                                                                    if (item != selectedNotification) {
                                                                        longPressTime = 0L;
                                                                        selectedNotification = item;
                                                                    }
                                                                    menuAnchorX = service.touchX;
                                                                }
                                                                // Links, shortcuts and notifications anchor the menu
                                                                // at the touch point on both axes.
                                                                menuAnchorY = service.touchY;
                                                            } else {
                                                                selectedApp = null;
                                                                selectedNotification = null;
                                                                selectedShortcut = null;
                                                                selectedLink = null;
                                                                longPressTime = -1L;
                                                            }
                                                        }
                                                        break touchArea;
                                                    } catch (Exception e) {
                                                        break touchArea;
                                                    }
                                                }
                                                // Touch on the scroll strip: hold to drag-scroll the current tab
                                                longPressTime = -1L;
                                                touchedCmdIndex = -1;
                                                selectedApp = null;
                                                selectedLink = null;
                                                selectedShortcut = null;
                                                selectedNotification = null;
                                                scrollHoldPending = true;
                                                // Each move inside the strip posts a fresh 100 ms
                                                // check. The first check that finds the hold still
                                                // pending, and the tab able to scroll either way,
                                                // switches to hold scrolling; later checks see
                                                // scrollHoldActive and do nothing. scrollHoldPending
                                                // is cleared on every move and set again only
                                                // here, so leaving the strip before the
                                                // check runs cancels the hold.
                                                getHandler(service).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (scrollHoldPending && !scrollHoldActive && currentTabGrid != null
                                                                && (currentTabGrid.canScrollVertically(-1)
                                                                || currentTabGrid.canScrollVertically(1))) {
                                                            scrollHoldActive = true;
                                                            // Both scroll anchors start at the latest touchY
                                                            // when the hold activates. The first scroll step is
                                                            // then relative to that point rather than to where
                                                            // the finger first entered the strip.
                                                            lastScrollY = scrollStartY = touchY;
                                                            Runnable showScrollLine = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ImageButton button;
                                                                    if (alignLeft) {
                                                                        scrollLineLeft.setVisibility(0);
                                                                        button = scrollLineLeft;
                                                                    } else {
                                                                        scrollLineRight.setVisibility(0);
                                                                        button = scrollLineRight;
                                                                    }
                                                                    button.invalidate();
                                                                }
                                                            };
                                                            handler.post(showScrollLine);
                                                        }
                                                    }
                                                }, 100L);
                                                // Until the delayed check has set scrollHoldActive,
                                                // moves in the strip only arm the hold. Scrolling
                                                // begins on the first move after activation.
                                                if (!scrollHoldActive || service.currentTabGrid == null
                                                        || service.currentTabGrid.getVisibility() != 0) {
                                                    break touchArea;
                                                }
                                                int currentY = service.touchY;
                                                // The scroll multiplier grows as the finger nears
                                                // the edge it is moving toward and never drops below
                                                // 1. At density 3 gridTop is 1428 and gridBottom is
                                                // 2086. Moving down at Y 1900 gives (472 × 2.5) /
                                                // 186 ≈ 6.3. Moving up at Y 1500 gives (586 × 2.5) /
                                                // 72 ≈ 20. In the middle (Y 1757) either direction
                                                // gives 2.5. At exactly gridTop or gridBottom the
                                                // float division yields infinity or NaN. Math.max
                                                // turns NaN into NaN, so those points rely on the
                                                // band test having excluded them.
                                                double scrollFactor = Math.max(1.0,
                                                        currentY < lastScrollY
                                                        ? (double) ((gridBottom * 1.0F - service.touchY) * 2.5F
                                                        / (service.touchY * 1.0F - gridTop))
                                                        : (service.touchY * 1.0F - gridTop) * 2.5F
                                                        / (gridBottom * 1.0F - service.touchY));
                                                // The delta is measured from the previous hold
                                                // position, not the touch-down point. With a factor
                                                // of 6.3, a 20 px downward move scrolls the grid by
                                                // (int) 126.
                                                double delta = service.touchY - lastScrollY;
                                                // scrollListBy exists only from API 19. Older
                                                // devices fall back to scrollBy on the view.
                                                if (Build.VERSION.SDK_INT >= 19) {
                                                    service.currentTabGrid.scrollListBy((int) (scrollFactor * delta));
                                                } else {
                                                    service.currentTabGrid.scrollBy(0, (int) (scrollFactor * delta));
                                                }
                                                lastScrollY = service.touchY;
                                            } else {
                                                // The negated test routes the band between
                                                // gridBottom and cmdTop to the scroll-down code
                                                // below. Only cmdTop..cmdBottom reaches the command
                                                // grid here.
                                                if (!isInRangeFor(service, service.touchY, gridBottom, cmdTop)) {
                                                    TextView labelView;
                                                    String text;
                                                    // cmdGridEnabled is also checked here. With the grid
                                                    // turned off, cmdGridHeight is 0, so the band is
                                                    // empty anyway.
                                                    if (isInRangeFor(service, service.touchY, cmdTop, cmdBottom) && cmdGridEnabled) {
                                                        // Touch on the command grid
                                                        selectedApp = null;
                                                        selectedLink = null;
                                                        selectedShortcut = null;
                                                        selectedNotification = null;
                                                        float rawX;
                                                        float left;
                                                        if (alignLeft) {
                                                            rawX = service.touchRawX;
                                                            left = service.startColumnWidth;
                                                        } else {
                                                            rawX = service.touchRawX;
                                                            left = screenWidth - service.panelWidth;
                                                        }
                                                        touchedItemX = (int) (rawX - left);
                                                        // The command grid sits at the very bottom of the
                                                        // screen. Its local Y is raw Y minus (screenHeight -
                                                        // cmdGridHeight). At density 3 with screen height
                                                        // 2340 that is raw Y - 2146, matching cmdTop.
                                                        touchedItemY = (int) (service.touchRawY - (screenHeight - cmdGridHeight));
                                                        int pointToPosition = service.gridView.pointToPosition(touchedItemX, touchedItemY);
                                                        // The long press re-arms only when the finger
                                                        // reaches a different command that is inside the
                                                        // list. -1 and positions past the last command fail
                                                        // the range check.
                                                        if (pointToPosition != touchedCmdIndex
                                                                && isInRangeFor(service, pointToPosition, 0, cmdGridCommands.size() - 1)) {
                                                            longPressTime = 0L;
                                                            // The command named by orientationLabel opens its
                                                            // menu under its own anchor view when that view
                                                            // exists. Every other command anchors at the touch X
                                                            // and keeps the earlier cmdAnchorY.
                                                            if (cmdGridCommands.get(pointToPosition).label.equals(orientationLabel)) {
                                                                if (service.orientationButton != null) {
                                                                    int[] location = new int[2];
                                                                    service.orientationButton.getLocationOnScreen(location);
                                                                    cmdAnchorX = service.orientationButton.getWidth() / 2 + location[0];
                                                                    cmdAnchorY = service.orientationButton.getHeight() + location[1];
                                                                } else {
                                                                    cmdAnchorX = service.touchX;
                                                                    cmdAnchorY = service.touchY;
                                                                }
                                                            } else {
                                                                cmdAnchorX = service.touchX;
                                                            }
                                                        }
                                                        touchedCmdIndex = pointToPosition;
                                                        // touchedCmdIndex is stored before this check, so an
                                                        // out-of-range value (including -1) stays recorded.
                                                        // Later readers must range-check it, as the lift does.
                                                        if (touchedCmdIndex < 0 || touchedCmdIndex >= cmdGridCommands.size()) {
                                                            break touchArea;
                                                        }
                                                        CommandItem command = cmdGridCommands.get(touchedCmdIndex);
                                                        if (command == null) {
                                                            break touchArea;
                                                        }
                                                        // && binds tighter than ||. The first clause reads
                                                        // (not first and not second) or API 16+. The
                                                        // notification and assistant commands need API 16
                                                        // and the screenshot one needs API 21. On older
                                                        // devices the label shows the date and time instead
                                                        // of the command name, and the lift repeats the
                                                        // same test so the command is not run on release.
                                                        if ((!command.label.equals(notificationLabel)
                                                                && !command.label.equals(voiceAssistantLabel)
                                                                || Build.VERSION.SDK_INT >= 16)
                                                                && (!command.label.equals(screenshotLabel)
                                                                || Build.VERSION.SDK_INT >= 21)
                                                                && (!command.label.equals(textAssistantLabel)
                                                                || Build.VERSION.SDK_INT >= 16)) {
                                                            labelView = service.labelTextView;
                                                            text = cmdGridCommands.get(touchedCmdIndex).label;
                                                        } else {
                                                            labelView = service.labelTextView;
                                                            text = getCurrentDateTime();
                                                        }
                                                    } else {
                                                        longPressTime = -1L;
                                                        touchedCmdIndex = -1;
                                                        selectedApp = null;
                                                        selectedLink = null;
                                                        selectedShortcut = null;
                                                        selectedNotification = null;
                                                        labelView = service.labelTextView;
                                                        text = getCurrentDateTime();
                                                    }
                                                    labelView.setText(text);
                                                    break touchArea;
                                                }
                                                // Scroll-down band between the tab grid and the
                                                // command grid. It mirrors the scroll-up band but
                                                // sets direction 1.
                                                longPressTime = -1L;
                                                touchedCmdIndex = -1;
                                                selectedApp = null;
                                                selectedLink = null;
                                                selectedShortcut = null;
                                                selectedNotification = null;
                                                int edge = alignLeft ? panelRight : columnEdge;
                                                // Same distance-based speed as the scroll-up band.
                                                scrollSpeed = Math.max((int) ((edge - service.touchRawX)
                                                        / cmdGridWidth * 10.0F), 1);
                                                if (service.currentTabGrid == null
                                                        || service.currentTabGrid.getVisibility() != 0) {
                                                    break touchArea;
                                                }
                                                // The hint and direction are set only while the grid
                                                // can still scroll down. At the end of the list,
                                                // scrolling stops without a message.
                                                if (service.currentTabGrid.canScrollVertically(1)) {
                                                    service.labelTextView.setText(scrollDownHint);
                                                    contentScrollDirection = 1;
                                                }
                                            }
                                            // Reached by every content path that does not break
                                            // earlier, so the scroll buttons reflect the
                                            // directions set on this move.
                                            updateScrollButtonsFor(service);
                                        }
                                        break touchArea;
                                    }
                                    // Touch on the top row: select one of its buttons
                                    int buttonSize = dpToPx(28.0F);
                                    int rowRight = alignLeft ? service.panelWidth : screenWidth;
                                    int x = service.touchX;
                                    // The this-app and alarm ranges overlap between 84 and 129.
                                    // This test comes first, so the overlap goes to this-app.
                                    if (isInRangeFor(service, x, 0, dpToPx(15.0F) + buttonSize)) {
                                        mode = LongPressAction.thisapp;
                                        service.labelTextView.setText(getString(R.string.app_setting));
                                    } else if (isInRangeFor(service, x, buttonSize, rowRight - buttonSize * 4 - dpToPx(15.0F))) {
                                        mode = LongPressAction.alarm;
                                        service.labelTextView.setText(getCurrentDateTime());
                                    } else if (isInRangeFor(service, x, rowRight - buttonSize * 4 - dpToPx(15.0F), rowRight - buttonSize * 3)) {
                                        mode = LongPressAction.pin;
                                        service.labelTextView.setText(getString(R.string.pin_action));
                                    } else if (isInRangeFor(service, x, rowRight - buttonSize * 3, rowRight - buttonSize * 2)) {
                                        mode = LongPressAction.shield;
                                        service.labelTextView.setText(getString(R.string.cover_action));
                                    } else if (isInRangeFor(service, x, rowRight - buttonSize * 2, rowRight - buttonSize * 1)) {
                                        mode = LongPressAction.home;
                                        service.labelTextView.setText(getString(R.string.home_action));
                                    } else if (isInRangeFor(service, x, rowRight - buttonSize, rowRight)) {
                                        mode = LongPressAction.move;
                                        service.labelTextView.setText(getString(R.string.move_action));
                                    }
                                    LongPressAction action = mode;
                                    // Only shield, home (API 16+) and move have long-press menus.
                                    // Any other top-row target cancels a pending long press.
                                    if (action != LongPressAction.shield
                                            && (action != LongPressAction.home || Build.VERSION.SDK_INT < 16)
                                            && mode != LongPressAction.move) {
                                        longPressTime = -1L;
                                    } else if (longPressTime == -1L) {
                                        longPressTime = 0L;
                                        menuAnchorX = service.touchX;
                                        menuAnchorY = service.touchY;
                                    }
                                }
                                // Reached for touches above panelTop and for the top row, which
                                // has no break of its own. Every content-area path leaves through
                                // break touchArea and keeps its selection. A top-row touch
                                // therefore always clears currentTabIndex and any item or command
                                // selection.
                                touchedCmdIndex = -1;
                                selectedApp = null;
                                selectedLink = null;
                                selectedShortcut = null;
                                selectedNotification = null;
                                currentTabIndex = -1;
                            }
                            // scrollHoldPending is true here only when this move ended in the
                            // scroll strip. Any other area drops the hold and hides the scroll
                            // line on the side the panel is aligned to.
                            if (!scrollHoldPending) {
                                scrollHoldActive = false;
                                ImageButton scrollLine;
                                if (alignLeft) {
                                    service.scrollLineLeft.setVisibility(8);
                                    scrollLine = service.scrollLineLeft;
                                } else {
                                    service.scrollLineRight.setVisibility(8);
                                    scrollLine = service.scrollLineRight;
                                }
                                scrollLine.invalidate();
                            }
                        } else {
                            ImageButton scrollLine;
                            // ACTION_UP (1). Any other action, such as a cancel, only drops the
                            // scroll hold.
                            if (event.getAction() == 1) {
                                longPressTime = -1L;
                                // Lifting on the pin button skips updateOverlayPosition.
                                if (mode != LongPressAction.pin) {
                                    updateOverlayPosition();
                                }
                                touchUp:
                                {
                                    if (!contextMenuActive) {
                                        long now = System.currentTimeMillis();
                                        // A lift within tapTimeout of touch-down is a tap. With
                                        // tap-to-open enabled the tap goes home (scheduleGoHome).
                                        // Otherwise only the handle image changes, and no item or
                                        // command is run.
                                        if (now - touchDownTime < tapTimeout) {
                                            if (LinkStore.isTapToOpenEnabled(service, true)) {
                                                touchHandled = true;
                                                swipeOpened = false;
                                                scheduleGoHome((Context) instance);
                                            } else {
                                                service.startIconButton.setImageDrawable(handleDrawable);
                                            }
                                        } else {
                                            // Launching on release is allowed only while
                                            // currentTabIndex still indexes tabGroups and names an
                                            // app group.
                                            if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && TabGroup.isAppTab(currentTabIndex)) {
                                                int position = touchedItemPosition;
                                                // Position equal to the group size is accepted so
                                                // the extra trailing item of group 0 can open the
                                                // dialer.
                                                if (position >= 0 && position <= LinkStore.appGroups[tabGroups.get(currentTabIndex).id].size()) {
                                                    Intent launchIntent;
                                                    // The item after the last app of the first group opens the dialer
                                                    if (tabGroups.get(currentTabIndex).id == 0
                                                            && touchedItemPosition == LinkStore.appGroups[tabGroups.get(currentTabIndex).id].size()) {
                                                        launchIntent = new Intent("android.intent.action.DIAL");
                                                    } else {
                                                        launchIntent = LinkStore.appGroups[tabGroups.get(currentTabIndex).id]
                                                                .get(touchedItemPosition).intent;
                                                    }
                                                    if (launchIntent != null) {
                                                        try {
                                                            // FLAG_ACTIVITY_NEW_TASK (268435456) is required
                                                            // because activities are started from the service's
                                                            // context, not from an Activity. addFlags changes
                                                            // the stored launch intent itself.
                                                            launchIntent.addFlags(268435456);
                                                            instance.startActivity(launchIntent);
                                                        } catch (Exception e) {
                                                            // The dialer cell has no entry of its own.
                                                            Toast.makeText(instance,
                                                                    (touchedItemPosition < LinkStore.appGroups[tabGroups.get(currentTabIndex).id].size()
                                                                    ? LinkStore.appGroups[tabGroups.get(currentTabIndex).id]
                                                                    .get(touchedItemPosition).label : "Phone") + " "
                                                                    + getString(R.string.fail_to_launch_notice),
                                                                    0).show();
                                                        }
                                                    }
                                                    break touchUp;
                                                }
                                            }
                                            // Shortcut, link and notification taps are passed on
                                            // by position to the launch helpers. Notifications are
                                            // also gated on API 18.
                                            if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && tabGroups.get(currentTabIndex).type == TabGroup.TabType.shortcut
                                                    && touchedItemPosition >= 0
                                                    && touchedItemPosition <= getFileEntries().size()) {
                                                service.openFileShortcutAt(touchedItemPosition);
                                            } else if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && tabGroups.get(currentTabIndex).type == TabGroup.TabType.link
                                                    && touchedItemPosition >= 0
                                                    && touchedItemPosition <= getLinkEntries().size()) {
                                                launchLinkFor(service, touchedItemPosition);
                                            } else if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && tabGroups.get(currentTabIndex).type == TabGroup.TabType.notifis
                                                    && Build.VERSION.SDK_INT >= 18
                                                    && touchedItemPosition >= 0
                                                    && touchedItemPosition <= MyNotificationListenerService.notifications.size()) {
                                                openNotificationAtFor(service, touchedItemPosition);
                                            } else {
                                                // A tap on an empty spot of the notification tab
                                                // while the enabler text is showing opens the
                                                // notification-access settings. touchedItemPosition
                                                // of -1 means no item was under the finger. The X
                                                // range is the content column on whichever side the
                                                // panel is aligned.
                                                if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                        && tabGroups.get(currentTabIndex).type == TabGroup.TabType.notifis
                                                        && Build.VERSION.SDK_INT >= 18
                                                        && touchedItemPosition == -1
                                                        && service.txtNotifisEnabler.getVisibility() == 0
                                                        && isInRangeFor(service, service.touchY, gridTop, gridBottom)
                                                        && isInRangeFor(service, service.touchX,
                                                        alignLeft ? columnEdge : panelLeft,
                                                        alignLeft ? panelRight : columnEdge)) {
                                                    MyNotificationListenerService.ensureListening(service, true, false);
                                                    break touchUp;
                                                }
                                                // The same rule for the recent-apps tab: an empty
                                                // tap while its enabler is visible opens the
                                                // accessibility settings.
                                                if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                        && tabGroups.get(currentTabIndex).type == TabGroup.TabType.recentapp
                                                        && touchedItemPosition == -1
                                                        && service.txtRecentEnabler.getVisibility() == 0
                                                        && isInRangeFor(service, service.touchY, gridTop, gridBottom)
                                                        && isInRangeFor(service, service.touchX,
                                                        alignLeft ? columnEdge : panelLeft,
                                                        alignLeft ? panelRight : columnEdge)) {
                                                    instance.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS")
                                                            .addFlags(268435456));
                                                    break touchUp;
                                                }
                                                // A command is performed only when the last move
                                                // left a valid index and the move's API gates
                                                // pass. Commands shown with the date and time are
                                                // never run.
                                                if (touchedCmdIndex >= 0 && touchedCmdIndex < cmdGridCommands.size()) {
                                                    CommandItem command = cmdGridCommands.get(touchedCmdIndex);
                                                    if (command != null && (!command.label.equals(notificationLabel)
                                                            && !command.label.equals(voiceAssistantLabel)
                                                            || Build.VERSION.SDK_INT >= 16)
                                                            && (!command.label.equals(screenshotLabel)
                                                            || Build.VERSION.SDK_INT >= 21)
                                                            && (!command.label.equals(textAssistantLabel)
                                                            || Build.VERSION.SDK_INT >= 16)) {
                                                        executeCommand((Context) instance, touchedCmdIndex);
                                                    }
                                                } else {
                                                    // With nothing selected, the release acts on the
                                                    // top-row button recorded in mode.
                                                    switch (mode) {
                                                        case thisapp: {
                                                            Intent intent = new Intent(instance, MainActivity.class);
                                                            intent.addFlags(268435456);
                                                            startActivity(intent);
                                                            break;
                                                        }
                                                        case alarm:
                                                            // SHOW_ALARMS exists from API 19. Older devices open
                                                            // SET_ALARM instead.
                                                            if (Build.VERSION.SDK_INT >= 19) {
                                                                startActivity(new Intent("android.intent.action.SHOW_ALARMS").addFlags(268435456));
                                                                break;
                                                            }
                                                            startActivity(new Intent("android.intent.action.SET_ALARM").addFlags(268435456));
                                                            break;
                                                        case pin:
                                                            pinned = true;
                                                            service.startIconButton.setImageDrawable(handleDrawable);
                                                            break;
                                                        case shield:
                                                            setBackgroundMode(BackgroundMode.undefined);
                                                            break;
                                                        case home:
                                                            goHome((Context) instance);
                                                            break;
                                                        // Returning here skips the scroll-hold reset and the
                                                        // scroll-line hiding.
                                                        case move:
                                                            startMoveMode();
                                                            return true;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Release over a context menu: run the highlighted entry
                                        contextMenuActive = false;
                                        // The command index comes from the last move. Only
                                        // orientation and setting commands have entries to run on
                                        // release; the level commands already acted while sliding.
                                        int cmdIndex = touchedCmdIndex;
                                        if (cmdIndex != -1) {
                                            CommandType type = cmdGridCommands.get(cmdIndex).type;
                                            if (type == CommandType.orientation) {
                                                service.hideOrientationMenu();
                                                // Exactly one orientation button can carry tag 1. If
                                                // the finger lifted outside the menu, none does and
                                                // nothing changes.
                                                if (service.portraitButton.getTag() != null
                                                        && service.portraitButton.getTag().toString().equals("1")) {
                                                    applyRotationSettingsFor(service, false, 0);
                                                } else if (service.autoRotateButton.getTag() != null
                                                        && service.autoRotateButton.getTag().toString().equals("1")) {
                                                    // The two flags select auto-rotate, or a fixed
                                                    // orientation where 0 is portrait and 1 landscape.
                                                    // The same arguments are used by the orientation
                                                    // buttons' click listeners.
                                                    applyRotationSettingsFor(service, true, 0);
                                                } else if (service.landscapeButton.getTag() != null
                                                        && service.landscapeButton.getTag().toString().equals("1")) {
                                                    applyRotationSettingsFor(service, false, 1);
                                                }
                                            } else if (type == CommandType.setting) {
                                                service.hideSettingMenu();
                                                // A slot the move loop has not tagged yet runs
                                                // nothing.
                                                for (int i = 0; i < settingContextCommands.size(); i++) {
                                                    if (service.settingCommandButtons[i].getTag() != null
                                                            && service.settingCommandButtons[i].getTag().toString().equals("1")) {
                                                        performAction(service, settingContextCommands.get(i).type);
                                                    }
                                                }
                                            }
                                        }
                                        // Each selection kind is checked on its own. Because the
                                        // move code keeps only one kind set, a single release runs
                                        // at most one item action.
                                        if (selectedApp != null) {
                                            hideAppMenuFor(service);
                                            if (service.appSettingsButton.getTag() != null
                                                    && service.appSettingsButton.getTag().toString().equals("1")) {
                                                openAppDetailsFor(service, selectedApp.packageName);
                                            } else if (service.appLaunchButton.getTag() != null
                                                    && service.appLaunchButton.getTag().toString().equals("1")) {
                                                try {
                                                    startActivity(selectedApp.intent.addFlags(268435456));
                                                } catch (Exception e) {
                                                    Toast.makeText(instance,
                                                            selectedApp.label + " " + getString(R.string.fail_to_launch_notice),
                                                            0).show();
                                                }
                                            } else if (service.appUninstallButton.getTag() != null
                                                    && service.appUninstallButton.getTag().toString().equals("1")) {
                                                try {
                                                    Intent intent = new Intent("android.intent.action.DELETE");
                                                    intent.setData(Uri.parse("package:" + selectedApp.packageName))
                                                            .addFlags(268435456);
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            } else if (service.changeGroupButton.getTag() != null
                                                    && service.changeGroupButton.getTag().toString().equals("1")) {
                                                showChangeGroupDialogFor(service, selectedApp.packageName);
                                            }
                                        }
                                        if (selectedLink != null) {
                                            hideLinkMenuFor(service);
                                            if (service.launchLinkButton.getTag() != null
                                                    && service.launchLinkButton.getTag().toString().equals("1")) {
                                                launchItemByLinkFor(service, selectedLink.url);
                                            } else if (service.editLinkButton.getTag() != null
                                                    && service.editLinkButton.getTag().toString().equals("1")) {
                                                ArrayList<LinkStore.LinkItem> links = LinkStore.loadLinks(instance, false);
                                                // Stored links are matched on both url and title. If
                                                // several entries share both, the editor is opened
                                                // once for each match.
                                                for (int i = 0; i < links.size(); i++) {
                                                    if (links.get(i).url.equals(selectedLink.url)
                                                            && links.get(i).label.equals(selectedLink.label)) {
                                                        openLinkEditorFor(service, i);
                                                    }
                                                }
                                            }
                                        }
                                        if (selectedShortcut != null) {
                                            hideShortcutMenuFor(service);
                                            if (service.launchShortcutButton.getTag() != null
                                                    && service.launchShortcutButton.getTag().toString().equals("1")) {
                                                openFileFor(service, selectedShortcut);
                                            } else if (service.editShortcutButton.getTag() != null
                                                    && service.editShortcutButton.getTag().toString().equals("1")) {
                                                ArrayList<LinkStore.FileEntry> shortcuts = LinkStore.loadFileShortcuts(instance, false);
                                                for (int i = 0; i < shortcuts.size(); i++) {
                                                    if (shortcuts.get(i).path.equals(selectedShortcut.path)
                                                            && shortcuts.get(i).title.equals(selectedShortcut.title)) {
                                                        openFileShortcutEditorFor(service, i);
                                                    }
                                                }
                                            }
                                        }
                                        if (selectedNotification != null) {
                                            hideNotificationMenuFor(service);
                                            if (service.launchNotificationButton.getTag() != null
                                                    && service.launchNotificationButton.getTag().toString().equals("1")) {
                                                runNotificationActionFor(service, selectedNotification);
                                            } else if (service.openNotifiDetailButton.getTag() != null
                                                    && service.openNotifiDetailButton.getTag().toString().equals("1")) {
                                                openAppNotificationSettingsFor(service, service, selectedNotification);
                                            } else if (service.clearNotificationButton.getTag() != null
                                                    && service.clearNotificationButton.getTag().toString().equals("1")) {
                                                service.cancelAllNotifications();
                                            } else if (service.dismissNotificationsButton.getTag() != null
                                                    && service.dismissNotificationsButton.getTag().toString().equals("1")) {
                                                dismissNotificationFor(service, selectedNotification);
                                            }
                                        }
                                        // Shield, home and move menus come from the top row and
                                        // are looked up through mode rather than through a
                                        // selected item.
                                        if (mode == LongPressAction.shield) {
                                            hideShieldMenuFor(service);
                                            if (service.transparentShieldButton.getTag() != null
                                                    && service.transparentShieldButton.getTag().toString().equals("1")) {
                                                setBackgroundMode(BackgroundMode.transparent);
                                            } else if (service.blackShieldButton.getTag() != null
                                                    && service.blackShieldButton.getTag().toString().equals("1")) {
                                                setBackgroundMode(BackgroundMode.black);
                                            }
                                        }
                                        if (mode == LongPressAction.home) {
                                            service.hideHomeMenu();
                                            if (service.backButton.getTag() != null
                                                    && service.backButton.getTag().toString().equals("1")) {
                                                performGlobalBack();
                                            } else if (service.recentButton.getTag() != null
                                                    && service.recentButton.getTag().toString().equals("1")) {
                                                performGlobalRecents();
                                            } else if (service.notificationButton.getTag() != null
                                                    && service.notificationButton.getTag().toString().equals("1")) {
                                                performAction(service, CommandType.notification);
                                            }
                                        }
                                        if (mode == LongPressAction.move) {
                                            service.hideMoveMenu();
                                            if (service.pauseButton.getTag() != null
                                                    && service.pauseButton.getTag().toString().equals("1")) {
                                                // Pause re-arms a restart through the accessibility
                                                // service only when that service is enabled.
                                                // Otherwise it tells the user to enable it. The
                                                // panel is stopped in both cases.
                                                if (!TabStartAccessibilityService.isServiceEnabled(service)) {
                                                    Toast.makeText(service,
                                                            getString(R.string.enable_accessibility_to_restart),
                                                            1).show();
                                                } else {
                                                    TabStartAccessibilityService.proxyStartPending = true;
                                                }
                                                destroyService();
                                            } else if (service.appButton.getTag() != null
                                                    && service.appButton.getTag().toString().equals("1")) {
                                                startActivity(new Intent(service, MainActivity.class).addFlags(268435456));
                                            } else if (service.optionButton.getTag() != null
                                                    && service.optionButton.getTag().toString().equals("1")) {
                                                startActivity(new Intent(service, PreferencesActivity.class).addFlags(268435456));
                                            } else if (service.customizeButton.getTag() != null
                                                    && service.customizeButton.getTag().toString().equals("1")) {
                                                startActivity(new Intent(service, SkinCustomizerActivity.class).addFlags(268435456));
                                            }
                                        }
                                    }
                                }
                                scrollHoldPending = false;
                                scrollHoldActive = false;
                                if (!alignLeft) {
                                    scrollLine = service.scrollLineRight;
                                } else {
                                    scrollLine = service.scrollLineLeft;
                                }
                            } else {
                                scrollHoldPending = false;
                                scrollHoldActive = false;
                                if (!alignLeft) {
                                    scrollLine = service.scrollLineRight;
                                } else {
                                    scrollLine = service.scrollLineLeft;
                                }
                            }
                            scrollLine.setVisibility(8);
                        }
                        return true;
                    }
                    // In move mode a move drags the handle, and the lift leaves move mode with the
                    // handle back at its stored size and zero margins. This is the same reset as
                    // moveDoneButton.
                    if (event.getAction() == 2) {
                        updateHandlePosition(service.touchX, service.touchY);
                    } else if (event.getAction() == 1) {
                        service.mainLayout.setBackgroundColor(0);
                        service.moveDoneButton.setVisibility(8);
                        service.moveHintText.setVisibility(8);
                        moveMode = false;
                        RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) startIconButton.getLayoutParams();
                        handleParams.setMargins(0, 0, 0, 0);
                        setLayoutSize(handleParams, handleWidth, handleHeight);
                        updateOverlayPosition();
                    }
                    return true;
                }
            });
        } else {
            // Without drag mode the handle gets its own listener. It only opens the panel, detects
            // a swipe, or passes a quick tap on; item selection by sliding is not available.
            startIconButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    touchRawX = event.getRawX() - windowOffsetX;
                    touchX = (int) touchRawX;
                    touchRawY = event.getRawY() - windowOffsetY;
                    touchY = (int) touchRawY;
                    // Move mode takes over the handle exactly as in the drag-mode listener.
                    if (moveMode) {
                        if (event.getAction() == 2) {
                            updateHandlePosition(touchX, touchY);
                        } else if (event.getAction() == 1) {
                            mainLayout.setBackgroundColor(0);
                            moveDoneButton.setVisibility(8);
                            moveHintText.setVisibility(8);
                            moveMode = false;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startIconButton.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            setLayoutSize(layoutParams, handleWidth, handleHeight);
                            updateOverlayPosition();
                        }
                        return true;
                    }
                    if (event.getAction() == 0) {
                        if (handleFaded) {
                            fadeInView(1000L);
                        }
                        lastEventTime = System.currentTimeMillis();
                        // GONE (8) means the panel is closed, so a touch opens it with a short
                        // vibration. An open panel is instead passed to updateOverlayPosition.
                        if (overlayLayout.getVisibility() == 8) {
                            vibrateFor((Context) TabStartService.this, 50);
                            showPanel();
                        } else {
                            updateOverlayPosition();
                        }
                        touchDownTime = System.currentTimeMillis();
                        touchHandled = false;
                        downX = touchX;
                        downY = touchY;
                        swipeChecked = false;
                    } else if (event.getAction() == 2) {
                        // Same straight-line swipe test as in drag mode, using dragThreshold.
                        if (overlayLayout.getVisibility() != 0) {
                            if (!swipeChecked) {
                                double dxSquared = Math.pow(downX - touchX, 2.0);
                                double distance = Math.sqrt(Math.pow(downY - touchY, 2.0) + dxSquared);
                                if (distance > dragThreshold) {
                                    swipeOpened = true;
                                    touchHandled = true;
                                    refreshTopBar();
                                    return true;
                                }
                            }
                        }
                    } else if (event.getAction() == 1) {
                        long now = System.currentTimeMillis();
                        // Unlike the drag-mode listener, a quick tap does nothing when tap-to-open
                        // is off.
                        if (now - touchDownTime < tapTimeout && LinkStore.isTapToOpenEnabled(TabStartService.this, true)) {
                            touchHandled = true;
                            swipeOpened = false;
                            scheduleGoHome((Context) instance);
                        }
                    }
                    return true;
                }
            });
            // Any touch event on the header starts MainActivity and is consumed.
            headerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (overlayLayout.getVisibility() == 0) {
                        updateOverlayPosition();
                    }
                    Intent intent = new Intent(instance, MainActivity.class);
                    intent.addFlags(268435456);
                    startActivity(intent);
                    return true;
                }
            });
            // In this mode the overlay itself has no hit testing. Outside move mode any touch is
            // passed to updateOverlayPosition.
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    touchRawX = event.getRawX() - windowOffsetX;
                    touchX = (int) touchRawX;
                    touchRawY = event.getRawY() - windowOffsetY;
                    touchY = (int) touchRawY;
                    if (moveMode) {
                        if (event.getAction() == 2) {
                            updateHandlePosition(touchX, touchY);
                        } else if (event.getAction() == 1) {
                            mainLayout.setBackgroundColor(0);
                            moveDoneButton.setVisibility(8);
                            moveHintText.setVisibility(8);
                            moveMode = false;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startIconButton.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            setLayoutSize(layoutParams, handleWidth, handleHeight);
                            updateOverlayPosition();
                        }
                        return true;
                    }
                    updateOverlayPosition();
                    return true;
                }
            });
        }
        // Any touch on the start button is consumed and only passed to updateOverlayPosition.
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                updateOverlayPosition();
                return true;
            }
        });
        upperLeftCornerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOverlayPosition();
                Intent intent = new Intent(instance, MainActivity.class);
                intent.addFlags(268435456);
                startActivity(intent);
            }
        });
        // Tapping the label opens the alarms list from API 19, or the set-alarm screen before
        // that.
        labelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOverlayPosition();
                Intent intent;
                if (Build.VERSION.SDK_INT >= 19) {
                    intent = new Intent("android.intent.action.SHOW_ALARMS");
                } else {
                    intent = new Intent("android.intent.action.SET_ALARM");
                }
                startActivity(intent.addFlags(268435456));
            }
        });
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOverlayPosition();
            }
        });
        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundMode(BackgroundMode.undefined);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome((Context) instance);
                updateOverlayPosition();
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMoveMode();
            }
        });
        txtNotifisEnabler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOverlayPosition();
                MyNotificationListenerService.ensureListening(TabStartService.this, true, false);
            }
        });
        txtRecentEnabler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOverlayPosition();
                instance.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS")
                        .addFlags(268435456));
            }
        });
        refreshButtons();
        // Holds a time 3000 ms after the build finished.
        touchBlockedUntil = System.currentTimeMillis() + 3000L;
        // The handle counts as not faded after every build.
        handleFaded = false;
        stripesDrawable = getResources().getDrawable(R.drawable.horistripes);
    }

    /**
     * Opens the panel: the overlay window covers the screen again, so the touch handling can test
     * screen coordinates, and the handle keeps its place.
     */
    public void showPanel() {
        overlayLayout.setVisibility(View.VISIBLE);
        overlayParams.width = -1;
        overlayParams.height = -1;
        overlayParams.gravity = (this.alignLeft ? 3 : 5) | 0x50;
        overlayParams.x = 0;
        overlayParams.y = 0;
        try {
            windowManager.updateViewLayout(overlayView, overlayParams);
        } catch (Exception e) {
        }
        updateLayoutMargins();
        refreshTopBar();
    }

    /**
     * Collapses the panel back to the handle: the menus and the panel are hidden and the overlay
     * window shrinks to the handle at its stored position, so touches beside it reach the apps
     * below.
     */
    public void updateOverlayPosition() {
        // a pinned panel stays open only until it is closed
        pinned = false;
        resetPanels();
        overlayLayout.setVisibility(View.GONE);
        updateLayoutMargins();
        overlayParams.width = handleWidth;
        overlayParams.height = handleHeight;
        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
        overlayParams.x = startIconParams.leftMargin;
        overlayParams.y = startIconParams.topMargin;
        startIconParams.setMargins(0, 0, 0, 0);
        // The overlay is not attached while the cover is shown; the layout then waits for
        // stopOverlay.
        try {
            windowManager.updateViewLayout(overlayView, overlayParams);
        } catch (Exception e) {
        }
        updateToggles();
    }

    // the date and time in the label of the top row
    public void refreshTopBar() {
        labelTextView.setText(getCurrentDateTime());
        headerLayout.invalidate();
    }

    /**
     * Shows the grid of the tab at currentTabIndex and hides the others. tabGrids is indexed like
     * TabGroup.allTabs. The enabler texts show on the notification and recent tabs while the
     * service they need is off.
     */
    public void updateTabGrids() {
        for (int i = 0; i < tabGrids.length; i++) {
            tabGrids[i].setVisibility(View.GONE);
        }
        txtNotifisEnabler.setVisibility(View.GONE);
        txtRecentEnabler.setVisibility(View.GONE);
        if (currentTabIndex < 0 || currentTabIndex >= tabGroups.size()) {
            currentTabGrid = null;
            return;
        }
        TabGroup group = tabGroups.get(currentTabIndex);
        currentGroupId = group.id;
        // By id: the screens' loadTabs replaces the TabGroup objects that tabGroups still holds.
        currentTabGrid = tabGrids[TabGroup.allTabs.indexOf(TabGroup.findById(group.id))];
        currentTabGrid.setVisibility(View.VISIBLE);
        if (group.type == TabGroup.TabType.notifis && MyNotificationListenerService.instance == null) {
            txtNotifisEnabler.setVisibility(View.VISIBLE);
        } else if (group.type == TabGroup.TabType.recentapp && !TabStartAccessibilityService.isServiceEnabled(this)) {
            txtRecentEnabler.setVisibility(View.VISIBLE);
        }
        tabGridView.invalidateViews();
        updateScrollButtons();
    }

    // move mode: the full layout with the done button, the handle follows the finger
    public void startMoveMode() {
        moveMode = true;
        showFullLayout();
    }

    // leaves move mode, as the done button does
    public void hideFullLayout() {
        layoutShown = false;
        moveMode = false;
        mainLayout.setBackgroundColor(0);
        moveDoneButton.setVisibility(View.GONE);
        moveHintText.setVisibility(View.GONE);
        updateOverlayPosition();
    }

    // hides every context menu; the release that collapses the dock still reads the selection
    public void resetPanels() {
        hideNotificationMenu();
        hideAppMenu();
        hideLinkMenu();
        hideShieldMenu();
        hideShortcutMenu();
        hideOrientationMenu();
        hideHomeMenu();
        hideMoveMenu();
        hideSettingMenu();
    }

    /**
     * Closes the panel from any thread; the collapse is posted to the handler.
     */
    public void closePanel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateOverlayPosition();
            }
        });
    }

    public static void closePanel(TabStartService service) {
        service.closePanel();
    }

    // closes the open menus before a settings screen opens over the dock
    public static void collapseDock(TabStartService service) {
        service.resetPanels();
    }

    /**
     * Shows a context menu box, its content placed at the given margins in panel coordinates and
     * kept inside the panel. A tap on the box beside its buttons closes it. Posted like the hide
     * methods.
     */
    public final void showMenu(final RelativeLayout box, final RelativeLayout.LayoutParams params,
                               final int leftMargin, final int topMargin, final int width) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                params.leftMargin = Math.max(Math.min(leftMargin, panelWidth - width), 0);
                params.topMargin = Math.max(topMargin, 0);
                box.setVisibility(View.VISIBLE);
                box.requestLayout();
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        box.setVisibility(View.GONE);
                        box.setOnClickListener(null);
                    }
                });
            }
        });
    }

    // app menu: launch, info, uninstall, change group, centred over the app
    public final void showAppMenu() {
        int width = dpToPx(217.0F);
        showMenu(appContextMenuBox, appContextMenuParams, menuAnchorX - panelOffsetX - width / 2,
                menuAnchorY - panelOffsetY - menuOffset, width);
    }

    // link menu: launch, edit
    public final void showLinkMenu() {
        int width = dpToPx(103.0F);
        showMenu(linkContextMenuBox, linkContextMenuParams, menuAnchorX - panelOffsetX - width / 2,
                menuAnchorY - panelOffsetY - menuOffset, width);
    }

    // notification menu: launch, detail, clear all, dismiss
    public final void showNotificationMenu() {
        int width = dpToPx(201.0F);
        showMenu(notifiContextMenuBox, notifiContextMenuParams, menuAnchorX - panelOffsetX - width / 2,
                menuAnchorY - panelOffsetY - menuOffset, width);
    }

    // home menu under the home button: back, recent apps, notifications
    public final void showHomeMenu() {
        int width = menuItemSize + menuPadding * 2;
        showMenu(homeContextMenuBox, homeContextMenuParams, menuAnchorX - panelOffsetX - width / 2,
                menuAnchorY - panelOffsetY, width);
    }

    // move menu under the move button: pause, app, options, skin
    public final void showMoveMenu() {
        int width = menuItemSize + menuPadding * 2;
        showMenu(moveContextMenuBox, moveContextMenuParams, menuAnchorX - panelOffsetX - width / 2,
                menuAnchorY - panelOffsetY, width);
    }

    // orientation menu above the orientation command: portrait, auto-rotate, landscape
    public final void showOrientationMenu() {
        int width = dpToPx(152.0F);
        showMenu(screenOrientationMenuBox, screenOrientationMenuParams, cmdAnchorX - panelOffsetX - width / 2,
                cmdAnchorY - panelOffsetY - cmdRowHeight - menuOffset, width);
    }

    // setting menu above the setting command: the six setting commands in a column
    public void showSettingMenu() {
        int width = menuItemSize + menuPadding * 2;
        showMenu(settingContextMenuBox, settingContextMenuParams, cmdAnchorX - panelOffsetX - width / 2,
                cmdAnchorY - panelOffsetY - cmdRowHeight - dpToPx(299.0F), width);
    }

    public final void hideOrientationMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                screenOrientationMenuBox.setVisibility(View.GONE);
                screenOrientationMenuBox.setOnClickListener(null);
            }
        });
    }

    public final void hideHomeMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                homeContextMenuBox.setVisibility(View.GONE);
                homeContextMenuBox.setOnClickListener(null);
            }
        });
    }

    public final void hideMoveMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                moveContextMenuBox.setVisibility(View.GONE);
                moveContextMenuBox.setOnClickListener(null);
            }
        });
    }

    public final void hideSettingMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The setting menu exists only while the command grid is shown.
                if (settingContextMenuBox != null) {
                    settingContextMenuBox.setVisibility(View.GONE);
                    settingContextMenuBox.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Opens the link editor in "edit" mode for linkNo, closing an editor that is already open,
     * as openFileShortcutEditor does for file shortcuts.
     */
    public final void openLinkEditor(int linkNo) {
        if (LinkManagerActivity.currentInstance != null)
            LinkManagerActivity.currentInstance.finish();
        Intent intent = new Intent(instance, LinkManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", "edit");
        intent.putExtra("linkNo", linkNo);
        startActivity(intent);
    }

    // starts the app at index of the recent apps tab (id 8)
    public final void launchRecentItem(int index) {
        if (index >= 0 && index < LinkStore.appGroups[8].size()) {
            startActivity(LinkStore.appGroups[8].get(index).intent);
        }
    }

    // the undimmed colour: alpha set to full
    public final int toOpaqueColor(int color) {
        return color | 0xff000000;
    }

    // a fresh button for the command grid; CommandGridAdapter returns these views
    public ImageButton createIconButton() {
        ImageButton button = new ImageButton(this);
        button.setBackgroundDrawable(null);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setLayoutParams(new AbsListView.LayoutParams(cmdColumnWidth, cmdRowHeight));
        return button;
    }

    // shows the state of the toggle commands on their buttons
    public void updateToggles() {
        if (flashLightButton == null)
            return;
        flashLightButton.setImageDrawable(torchOn ? flashlightOnIcon : flashlightOffIcon);
        ringVolumeButton.setImageDrawable(LinkStore.getVolume(this, true) == 0 ? ringVolumeOpaqueIcon : ringVolumeIcon);
        mediaVolumeButton.setImageDrawable(LinkStore.getVolume(this, false) == 0 ? mediaVolumeOpaqueIcon : mediaVolumeIcon);
        orientationButton.setImageDrawable(isAutoRotateOff() ? rotationLockedIcon : rotationUnlockedIcon);
        wifiButton.setImageDrawable(SystemToggles.isWifiOn(this) ? wifiOpaqueIcon : wifiIcon);
        hotspotButton.setImageDrawable(SystemToggles.isHotspotOn(this) ? hotspotOpaqueIcon : hotspotIcon);
        bluetoothButton.setImageDrawable(SystemToggles.isBluetoothOn() ? bluetoothOpaqueIcon : bluetoothIcon);
        flightModeButton.setImageDrawable(SystemToggles.isFlightModeOn(this) ? flightModeOpaqueIcon : flightModeIcon);
        mobileDataButton.setImageDrawable(mobileDataIcon);
        locationButton.setImageDrawable(locationIcon);
        brightnessButton.setImageDrawable(isAutoBrightness() ? autoBrightnessIcon : manualBrightnessIcon);
    }

    // the lists of the link and file shortcut tabs
    public void updateViews() {
        refreshFileShortcutList();
        refreshLinkList();
    }

    // settingsIntent opens the system settings
    public void prepareSettingsIntent() {
        settingsIntent = new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // screenShotIntent opens ScreenShotActivity, which asks for the capture and starts it
    public void prepareScreenShotIntent() {
        screenShotIntent = new Intent(this, ScreenShotActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Screen off through the timeout: the current timeout, brightness and mode are kept in
     * savedScreenOffTimeout, savedBrightness and savedBrightnessMode for restoreScreenSettings, then the
     * shortest timeout and the lowest manual brightness are set.
     */
    public void setDisplayTimeout() {
        try {
            if (savedScreenOffTimeout == -2) {
                savedScreenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                savedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            }
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
            // A black screen covers the apps until the timeout turns the screen off.
            startActivity(new Intent(this, BlackScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
        }
    }

    // true while auto-rotate is off in the system settings
    public boolean isAutoRotateOff() {
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    // the rotation the user fixed in the system settings, Surface.ROTATION_0 to ROTATION_270
    public int getUserRotation() {
        return Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
    }

    // the current rotation of the display, 0 to 3
    public int getDisplayRotation() {
        return windowManager.getDefaultDisplay().getRotation();
    }

    // sensor events are dropped for a while after the panel was built
    public static boolean isSensorPaused(TabStartService service) {
        return System.currentTimeMillis() < service.touchBlockedUntil;
    }

    // the keyguard is gone: sensor listening starts again
    public void onUnlocked() {
        registerSensors();
    }

    /**
     * Opens the camera for the torch below API 23; cameraReady tells turnOnTorch that camera and
     * cameraParams are set.
     */
    public boolean initCamera() {
        try {
            camera = Camera.open();
            camera.setErrorCallback(cameraErrorCallback);
            cameraParams = camera.getParameters();
            cameraReady = true;
        } catch (RuntimeException e) {
            cameraReady = false;
            Log.e("Camera error: ", e.getMessage());
        }
        return cameraReady;
    }

    // cover notice when the cover goes on (true), uncover notice when it goes off (false)
    public void showToast(boolean cover) {
        Toast toast = cover ? coverNoticeToast : uncoverNoticeToast;
        if (toast != null)
            toast.show();
    }

    /**
     * Takes the cover off (double tap, Back, Home or a screen change) and puts the launcher
     * overlay back.
     */
    public void stopOverlay() {
        try {
            if (windowManager != null && coverView != null && coverShown) {
                windowManager.removeView(coverView);
            }
        } catch (Exception e) {
        }
        coverShown = false;
        TabStartAccessibilityService.consumeKeys = false;
        try {
            if (windowManager != null && overlayView != null) {
                windowManager.addView(overlayView, overlayParams);
                updateOverlayPosition();
            }
        } catch (Exception e) {
        }
    }
    public ImageButton torchButton;
    public ImageButton assistantButton = null, bluetoothButton2 = null;
    public RelativeLayout.LayoutParams downParams;
    public Drawable manualBrightnessIcon, textAssistIcon;
    public CommandItem bluetoothCommand, flightModeCommand;
    /**
     * Typed as Object and filled lazily on the first flashlight press from API 23 on, then cast to
     * CameraManager at each use.
     */
    public Object cameraManager;
    public static Intent screenShotIntent = null;

    public int iconSize2 = 120;

    public boolean portrait = false;

    public boolean orientationAuto = false;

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
        }catch(Exception e){}

    }

    /**
     * Runs one quick command. Every branch ends in a break, and unknown types do nothing.
     */
    public void performAction(Context context, CommandType type) {
        boolean turnOn = false;
        switch (type) {
            case mobiledata:
                if(SystemToggles.isFlightModeOn(this))
                    Toast.makeText(this,
                     getString(R.string.mobile_data_disable_during_flightmode),
                     Toast.LENGTH_SHORT).show();
                else
                    SystemToggles.openMobileNetworkSettings(this, true);
                break;

            case setting:
                if(settingsIntent != null)
                    startActivity(settingsIntent);
                else
                    Toast.makeText(this, getString(R.string.setting_activity_not_found),
                     Toast.LENGTH_SHORT).show();
                break;

            case notification:
                // The shade is opened through the accessibility service. If that service is off,
                // the user is sent to the accessibility settings screen instead.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    if (TabStartAccessibilityService.isServiceEnabled(instance))
                        TabStartAccessibilityService.runGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                    else {
                        Toast.makeText(instance, getString(R.string.accessibility_service_note_notification), Toast.LENGTH_SHORT).show();
                        instance.startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else
                    Toast.makeText(instance, instance.getString(R.string.api_16_required), Toast.LENGTH_SHORT).show();
                break;

            case screenshot:
                // When screenShotIntent is null on Lollipop or later, nothing happens and no toast is
                // shown.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if(screenShotIntent != null)
                        startActivity(screenShotIntent);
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
                        // ROTATION_0). Otherwise it locks to the way the device is held, as the
                        // sensor listener last saw it: 0 when portrait, else 90 if rolled right,
                        // else 270.
                        if (isAutoRotateOff())
                            applyRotationSettings(true, Surface.ROTATION_0);
                        else {
                            applyRotationSettings(false, isPortrait ? Surface.ROTATION_0 : (rolledRight ? Surface.ROTATION_90 : Surface.ROTATION_270));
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
                turnOn = !SystemToggles.isBluetoothOn();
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
                turnOn = !SystemToggles.isFlightModeOn(this);

                // Below API 17 the setting is written and announced by broadcast. From 17, the
                // airplane-mode settings screen opens, falling back to the wireless settings
                // screen if that fails.
                if (Build.VERSION.SDK_INT < 17) {
                    if (canWriteSettings(this))
                        try {
                            Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, turnOn ? 1 : 0);
                            Intent airplaneIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                            airplaneIntent.putExtra("state", turnOn);
                            airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendBroadcast(airplaneIntent);
                        } catch (Exception e) {
                        }
                } else {
                    try {
                        Intent airplaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(airplaneIntent);
                    } catch (Exception e) {
                        try {
                            Intent airplaneIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(airplaneIntent);
                        } catch (Exception e2) {
                        }
                    }
                }

                break;

            case hotspot:
                // Hotspot control needs write-settings permission; any exception inside is
                // swallowed.
                if (canWriteSettings(this)) {
                    turnOn = !SystemToggles.isHotspotOn(this);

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
                            WifiTetherController wifiTetherController = new WifiTetherController(this);
                            if (turnOn && SystemToggles.isWifiOn(this))
                                SystemToggles.setWifiEnabled(this, false);
                            boolean hotspotDisabled = SystemToggles.getHotspotState(this) == 11;
                            if (hotspotDisabled && turnOn)
                                SystemToggles.openTetherSettings(this, true);
                            else if (SystemToggles.isHotspotOn(this) && !turnOn)
                                wifiTetherController.stopTethering();
                        }
                    } catch (Exception e) {}
                } else
                    showChangeSettingDialog();
                break;

            case wifi:
                if (SystemToggles.isHotspotOn(this))
                    Toast.makeText(this, getString(R.string.need_turnoff_hotspot), Toast.LENGTH_SHORT).show();
                else
                    SystemToggles.setWifiEnabled(this, !SystemToggles.isWifiOn(this));
                break;

            case location:
                SystemToggles.openLocationSettings(this, true);
                break;

            case brightness:
                if(isAutoBrightness())
                    setAutoBrightness(false);
                else
                    setAutoBrightness(true);
                break;

            case ringVolume: {
                // Toggles mute: remembers the level before muting and restores it afterwards
                int savedVolume = savedRingVolume;
                if (savedVolume == -1) {
                    savedRingVolume = LinkStore.getVolume(this, true);
                    LinkStore.setVolume(this, true, 0, false);
                } else {
                    if (savedVolume == 0)
                        savedRingVolume = LinkStore.getMaxVolume(this, true) / 2;
                    LinkStore.setVolume(this, true, savedRingVolume, false);
                    savedRingVolume = -1;
                }
                break;
            }

            case mediaVolume: {
                // Same mute toggle as ringVolume, for media volume, using savedMediaVolume as its
                // slot.
                int savedVolume = savedMediaVolume;
                if (savedVolume == -1) {
                    savedMediaVolume = LinkStore.getVolume(this, false);
                    LinkStore.setVolume(this, false, 0, false);
                } else {
                    if (savedVolume == 0)
                        savedMediaVolume = LinkStore.getMaxVolume(this, false) / 2;
                    LinkStore.setVolume(this, false, savedMediaVolume, false);
                    savedMediaVolume = -1;
                }
                break;
            }

            case powermenu:
                // The power dialog needs API 21 and the accessibility service; otherwise the user
                // gets the same toast and settings screen as for notifications.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (TabStartAccessibilityService.isServiceEnabled(instance))
                        TabStartAccessibilityService.runGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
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
        if (!LinkStore.getBoolean(this, LinkStore.SettingKey.glowCoverBoolean.name(), true))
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
                        int alpha = backgroundMode == BackgroundMode.undefined ? LinkStore.isBlackBackground(instance,false) ? 0 : 255 : backgroundMode == BackgroundMode.black ? 0 : 255;
                        // The start color has alpha 50. On, light: argb(50,255,0,0). On, dark:
                        // argb(50,0,0,0). Off: argb(50,0,255,0).
                        int startColor = Color.argb(50, glowActive ? alpha : 0, glowActive ? 0 : 255, 0);
                        // The end color is -16777216 for dark theme or black mode and 0 otherwise;
                        // the animation runs from the start color to this value over 750 ms.
                        alpha = backgroundMode == BackgroundMode.undefined ? LinkStore.isBlackBackground(instance, false) ? -16777216 : 0 : backgroundMode == BackgroundMode.black ? -16777216 : 0;
                        ObjectAnimator.ofObject(coverTouchView, "backgroundColor", new ArgbEvaluator(), new Object[]{Integer.valueOf(startColor), Integer.valueOf(alpha)}).setDuration(750).start();
                    }
                }
            }, on ? 350 : 0);
        } catch (Exception e) {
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
                    holder.icon.setImageDrawable(LinkStore.getAppIcon(pkgInfo));
                } catch (Exception e) {
                }
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setCancelable(true);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, final int which) {
                final String packageName = ((ResolveInfo) apps.get(which)).activityInfo.packageName;

                try {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(instance, R.style.Theme_AppCompat_Light_Dialog_Alert));
                    confirmBuilder.setCancelable(true);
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
                    confirmBuilder.setMessage(message);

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
        // The adapter and click listener go to the builder together, so a tap on row which maps
        // to apps.get(which).
        builder.setAdapter(adapter, clickListener);
        String message = getString(preferred == PreferredAppType.calculator ? R.string.notification_change_prefer_calculator : preferred == PreferredAppType.calendar ? R.string.notification_change_prefer_calendar : R.string.notification_change_prefer_camera);
        builder.setTitle(message);

        Dialog dialog = builder.create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        else
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
    public static boolean fadeInRunning;
    public static ArrayList<LinkStore.FileEntry> fileShortcuts;
    public static Format timeFormat;
    public ImageButton barThirdButton;
    public ImageButton barFourthButton;
    public ImageButton barFifthButton;
    public RelativeLayout.LayoutParams sectionFiveParams;
    public ImageButton barSixthButton;
    public ImageButton sectionFiveFirstButton;
    public ImageButton sectionFiveSecondButton;
    public ImageButton toolFirstButton;
    public ImageButton toolSecondButton;
    public RelativeLayout.LayoutParams sectionSixParams;
    public ImageButton toolThirdButton;
    public ImageButton sectionSixFirstButton;
    public ImageButton toolFourthButton;
    public ImageButton sectionSixSecondButton;
    public RelativeLayout sectionOneLayout;
    public LinearLayout sectionOneBar;
    public RelativeLayout.LayoutParams sectionOneParams;
    public RelativeLayout.LayoutParams sectionSevenParams;
    public ImageButton sectionOneFirstButton;
    public ImageButton sectionSevenFirstButton;
    public ImageButton sectionOneSecondButton;
    public ImageButton sectionSevenSecondButton;
    public ImageButton sectionOneThirdButton;
    public RelativeLayout sectionTwoLayout;
    public LinearLayout sectionTwoBar;
    public RelativeLayout.LayoutParams sectionEightParams;
    public RelativeLayout.LayoutParams sectionTwoParams;
    public ImageButton sectionEightFirstButton;
    public ImageButton sectionEightSecondButton;
    public RelativeLayout sectionThreeLayout;
    public ImageButton sectionEightThirdButton;
    public LinearLayout sectionThreeBar;
    public ImageButton sectionEightFourthButton;
    public RelativeLayout.LayoutParams sectionThreeParams;
    public ImageButton sectionThreeFirstButton;
    public ImageButton sectionThreeSecondButton;
    public int lastTouchX;
    public ImageButton sectionThreeThirdButton;
    public int lastTouchY;
    public ImageButton sectionThreeFourthButton;
    public int displayMode;
    public GridView appGrid;
    public TextView headerText;
    public Drawable voiceAssistIcon;
    public TextView subheaderText;
    public GridView fileGrid;
    public int buttonRawX;
    public int gridRow;
    public ImageButton gridPanelButton;
    public Drawable placeholderIcon;
    public RelativeLayout.LayoutParams gridPanelParams;
    public RelativeLayout.LayoutParams sectionFourParams;
    public ImageButton barFirstButton;
    public ImageButton sectionFourFirstButton;
    public ImageButton barSecondButton;
    public ImageButton sectionFourSecondButton;
    public ImageButton sectionFourThirdButton;
    /**
     * Six slots. getSectionTwoButtons returns this same array, so callers share it.
     */
    public ImageButton[] sectionTwoButtons = new ImageButton[6];
    public boolean layoutShown = false;
    public ImageButton orientationButton2 = null;

    /**
     * Opens a file or folder entry. A missing path only shows a toast. A file gets a VIEW intent,
     * sent to any app when packageName is empty or limited to that package otherwise. A folder
     * gets the "resource/folder" type. An activity starts only when the intent resolves; otherwise
     * a toast explains why. An existing entry that is neither file nor folder does nothing.
     */
    public final void openFile(LinkStore.FileEntry entry) {
        if (!LinkStore.fileExists(entry.path)) {
            Toast.makeText(this, getString(R.string.file_folder_not_exist), Toast.LENGTH_SHORT).show();
        } else if (LinkStore.isFile(entry)) {
            String path = entry.path;
            String packageName = entry.packageName;
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(path);
            Toast toast;
            // packageName must not be null; empty means no preferred app.
            if (packageName.isEmpty()) {
                // A path with a dot is treated as having an extension: the lowercased text after
                // the last dot, e.g. "/sdcard/Song.MP3" gives "mp3".
                if (path.indexOf(".") >= 0) {
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    // Fall back to the first type LinkStore lists for the extension. If that list
                    // is empty too, mimeType stays null and the intent carries the data with no
                    // type.
                    if (mimeType == null) {
                        ArrayList mimeTypes = LinkStore.getMimeTypes(extension);
                        if (!mimeTypes.isEmpty()) {
                            mimeType = mimeTypes.get(0).toString();
                        }
                    }
                    intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
                    // Resolving first means an unhandled type shows a toast instead of
                    // startActivity throwing ActivityNotFoundException.
                    if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            // lets file:// URIs be handed to other apps
                            try {
                                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        startActivity(intent);
                        return;
                    }
                } else {
                    intent.setData(uri);
                    if (intent.resolveActivityInfo(instance.getPackageManager(), 131072) != null) {
                        startActivity(intent);
                        return;
                    }
                }
                toast = Toast.makeText(this, getString(R.string.no_app_found_for_file), Toast.LENGTH_SHORT);
            } else {
                if (path.indexOf(".") >= 0) {
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        ArrayList mimeTypes = LinkStore.getMimeTypes(extension);
                        if (!mimeTypes.isEmpty()) {
                            mimeType = mimeTypes.get(0).toString();
                        }
                    }
                    // setPackage limits resolution to that one app. If it cannot take the file,
                    // the user gets the longer "app does not handle" toast rather than the generic
                    // one.
                    intent.setPackage(packageName);
                    intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
                    if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        startActivity(intent);
                        return;
                    }
                } else {
                    intent.setPackage(packageName);
                    intent.setData(uri);
                    if (intent.resolveActivityInfo(instance.getPackageManager(), 131072) != null) {
                        startActivity(intent);
                        return;
                    }
                }
                toast = Toast.makeText(this, getString(R.string.app_not_handle_file), Toast.LENGTH_LONG);
            }
            // toast is assigned on every path that reaches here without returning.
            toast.show();
        } else if (LinkStore.isDirectory(entry)) {
            String path = entry.path;
            String packageName = entry.packageName;
            Uri uri = Uri.parse(path);
            Intent intent = new Intent();
            // The folder path goes through Uri.parse, not Uri.fromFile, and a package is added
            // only when one was chosen.
            intent.setDataAndType(uri, "resource/folder");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!packageName.isEmpty()) {
                intent.setPackage(packageName);
            }
            if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                startActivity(intent);
            } else {
                // The message depends on whether a specific app was asked to open the folder.
                Toast.makeText(this,
                        getString(!packageName.equals("") ? R.string.app_not_handle_folder
                        : R.string.no_app_to_handle_folder), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static ImageButton getActionAppInfoIcon(TabStartService service) {
        return service.appSettingsButton;
    }

    public static ImageButton getActionUninstallAppIcon(TabStartService service) {
        return service.appUninstallButton;
    }

    public static ImageButton getActionLaunchIcon(TabStartService service) {
        return service.appLaunchButton;
    }

    public static ImageButton getActionChangeGroupIcon(TabStartService service) {
        return service.changeGroupButton;
    }

    public static ImageButton getSectionFiveFirstButton(TabStartService service) {
        return service.sectionFiveFirstButton;
    }

    public static ImageButton getSectionFiveSecondButton(TabStartService service) {
        return service.sectionFiveSecondButton;
    }

    public static ImageButton getSectionSevenFirstButton(TabStartService service) {
        return service.sectionSevenFirstButton;
    }

    public static ImageButton getSectionSevenSecondButton(TabStartService service) {
        return service.sectionSevenSecondButton;
    }

    public static ImageButton getSectionEightFirstButton(TabStartService service) {
        return service.sectionEightFirstButton;
    }

    public static ImageButton getSectionEightSecondButton(TabStartService service) {
        return service.sectionEightSecondButton;
    }

    public static ImageButton getSectionEightThirdButton(TabStartService service) {
        return service.sectionEightThirdButton;
    }

    public static ImageButton getSectionEightFourthButton(TabStartService service) {
        return service.sectionEightFourthButton;
    }

    public static ImageButton getSectionSixFirstButton(TabStartService service) {
        return service.sectionSixFirstButton;
    }

    public static ImageButton getSectionSixSecondButton(TabStartService service) {
        return service.sectionSixSecondButton;
    }

    public static ImageButton getSectionOneFirstButton(TabStartService service) {
        return service.sectionOneFirstButton;
    }

    public static ImageButton getSectionOneSecondButton(TabStartService service) {
        return service.sectionOneSecondButton;
    }

    public static ImageButton getSectionOneThirdButton(TabStartService service) {
        return service.sectionOneThirdButton;
    }

    public static ImageButton getSectionThreeFirstButton(TabStartService service) {
        return service.sectionThreeFirstButton;
    }

    public static ImageButton getSectionThreeSecondButton(TabStartService service) {
        return service.sectionThreeSecondButton;
    }

    public static ImageButton getSectionThreeThirdButton(TabStartService service) {
        return service.sectionThreeThirdButton;
    }

    public static ImageButton getSectionThreeFourthButton(TabStartService service) {
        return service.sectionThreeFourthButton;
    }

    public static RelativeLayout getOverlayLayout(TabStartService service) {
        return service.overlayLayout;
    }

    public static RelativeLayout.LayoutParams getSectionSixParams(TabStartService service) {
        return service.sectionSixParams;
    }

    public static void updateScrollButtonsFor(TabStartService service) {
        service.updateScrollButtons();
    }

    public static RelativeLayout.LayoutParams getSectionOneParams(TabStartService service) {
        return service.sectionOneParams;
    }

    public static void hideGridPanelFor(TabStartService service) {
        service.hideGridPanel();
    }

    /**
     * Like the other setters here, it returns the value stored so a caller can assign and use it
     * in one expression.
     */
    public static float setDragX(TabStartService service, float x) {
        service.dragX = x;
        return x;
    }

    // converts a dp value to pixels for the given screen density
    public static int dpToPx(float densityDpi, float dp) {
        // The result truncates toward zero, e.g. 480 dpi and 10 dp give 480 / 160 * 10 = 30 px,
        // and 240 dpi and 3 dp give 4.5, stored as 4.
        return (int) (densityDpi / 160.0F * dp);
    }

    public static ImageButton getToolFirstButton(TabStartService service) {
        return service.toolFirstButton;
    }

    public static void launchRecentItemFor(TabStartService service, int index) {
        service.launchRecentItem(index);
    }

    public static void openAppNotificationSettingsFor(TabStartService service, Context context,
            LinkStore.NotificationItem entry) {
        service.openAppNotificationSettings(context, entry);
    }

    public static void openFileFor(TabStartService service, LinkStore.FileEntry entry) {
        service.openFile(entry);
    }

    public static void runNotificationActionFor(TabStartService service, LinkStore.NotificationItem entry) {
        service.runNotificationAction(entry);
    }

    public static void showAppChooserFor(TabStartService service, PreferredAppType type) {
        service.showAppChooser(type);
    }

    public static void launchItemByLinkFor(TabStartService service, String link) {
        service.launchItemByLink(link);
    }

    public static void applyRotationSettingsFor(TabStartService service, boolean enabled, int value) {
        service.applyRotationSettings(enabled, value);
    }

    // opens the "modify system settings" screen when the permission differs from the wanted state
    public static void openWriteSettingsIfNeeded(boolean wanted, Context context) {
        boolean granted = canWriteSettings(context);
        // This is true exactly when granted != wanted. The user changes the permission in the
        // settings screen; this method does not wait for the result.
        if (!granted && wanted || granted && !wanted) {
            context.startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static boolean isInRangeFor(TabStartService service, int value, int min, int max) {
        return service.isInRange(value, min, max);
    }

    public static RelativeLayout.LayoutParams getSectionThreeParams(TabStartService service) {
        return service.sectionThreeParams;
    }

    public static float setDragY(TabStartService service, float y) {
        service.dragY = y;
        return y;
    }

    public static TextView getHeaderText(TabStartService service) {
        return service.headerText;
    }

    // fades the view back in; a duration of 0 uses the default animation duration
    public static void fadeInView(final long duration) {
        // The worker thread only posts to the service handler, so the animation itself is started
        // on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TabStartService service = TabStartService.instance;
                if (service != null) {
                    Runnable fadeIn = new Runnable() {
                        @Override
                        public void run() {
                            // The service captured above is used, so a service destroyed before
                            // this runs still has its views.
                            ViewPropertyAnimator animator = service.startIconButton.animate().alpha(1.0F);
                            animator.setDuration(duration == 0L ? service.animDuration : duration)
                                    .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The faded flag is cleared only when the animation ends,
                                    // including when it is cancelled, so the idle check can fade
                                    // the handle again.
                                    TabStartService.handleFaded = false;
                                }
                            });
                        }
                    };
                    service.handler.post(fadeIn);
                }
            }
        }).start();
    }

    public static void goHome(Context context) {
        // System dialogs and shades are closed before HOME starts so the home screen is not left
        // under them.
        Intent closeDialogs = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        Intent home = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(closeDialogs);
        context.startActivity(home);
    }

    public static void vibrateFor(Context context, int duration) {
        if (context != null) {
            // The Vibrator is looked up once and cached statically. A null context does nothing,
            // and so does a device with no vibrator service.
            if (TabStartService.vibrator == null) {
                TabStartService.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            Vibrator vibrator = TabStartService.vibrator;
            if (vibrator != null) {
                // duration is in milliseconds.
                vibrator.vibrate(duration);
            }
        }
    }

    public static void openNotificationAtFor(TabStartService service, int index) {
        service.openNotificationAt(index);
    }

    public static void dismissNotificationFor(TabStartService service, LinkStore.NotificationItem entry) {
        service.dismissNotification(entry);
    }

    public static void openAppDetailsFor(TabStartService service, String packageName) {
        service.openAppDetails(packageName);
    }

    public static void hideShortcutMenuFor(TabStartService service) {
        service.hideShortcutMenu();
    }

    public static TextView getSubheaderText(TabStartService service) {
        return service.subheaderText;
    }

    public static void launchLinkFor(TabStartService service, int index) {
        service.launchLink(index);
    }

    public static void showChangeGroupDialogFor(TabStartService service, String group) {
        service.showChangeGroupDialog(group);
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission is granted at install time, so it always counts as
        // granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static ImageButton[] getSectionTwoButtons(TabStartService service) {
        return service.sectionTwoButtons;
    }

    public static RelativeLayout.LayoutParams getSectionFourParams(TabStartService service) {
        return service.sectionFourParams;
    }

    public static void openLinkEditorFor(TabStartService service, int index) {
        service.openLinkEditor(index);
    }

    public static boolean canWriteSettings(Context context) {
        // Before API 23 writing system settings needs no runtime grant, so it always counts as
        // allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static GridView getGridView(TabStartService service) {
        return service.gridView;
    }

    public static RelativeLayout.LayoutParams getAppContextMenuParams(TabStartService service) {
        return service.appContextMenuParams;
    }

    public static void openFileShortcutEditorFor(TabStartService service, int index) {
        service.openFileShortcutEditor(index);
    }

    public static RelativeLayout.LayoutParams getSectionTwoParams(TabStartService service) {
        return service.sectionTwoParams;
    }

    public static int setLastTouchX(TabStartService service, int x) {
        service.lastTouchX = x;
        return x;
    }

    public static RelativeLayout.LayoutParams getSectionFiveParams(TabStartService service) {
        return service.sectionFiveParams;
    }

    public static void hideShieldMenuFor(TabStartService service) {
        service.hideShieldMenu();
    }

    public static int setLastTouchY(TabStartService service, int y) {
        service.lastTouchY = y;
        return y;
    }

    public static RelativeLayout.LayoutParams getSectionSevenParams(TabStartService service) {
        return service.sectionSevenParams;
    }

    public static void hideAppMenuFor(TabStartService service) {
        service.hideAppMenu();
    }

    public static RelativeLayout.LayoutParams getSectionEightParams(TabStartService service) {
        return service.sectionEightParams;
    }

    public static void hideNotificationMenuFor(TabStartService service) {
        service.hideNotificationMenu();
    }

    public static int getGridRow(TabStartService service) {
        return service.gridRow;
    }

    // 0: restart sensor listening after a delay; 1 and 2: stop it if enabled and close the panel
    public static void onScreenStateChanged(int state) {
        // Any exception here is swallowed, so a failure in stopping sensors or closing the panel
        // is silent.
        try {
            if (instance != null) {
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        return;
                    }
                    // Whether sensor listening stops depends on LinkStore.isRollShakeEnabled; the
                    // panel is closed either way, with the black screen of a screen-off command,
                    // whose timeout and brightness go back now.
                    if (LinkStore.isRollShakeEnabled(instance, false)) {
                        instance.stopSensorListening();
                    }
                    instance.restoreScreenSettings();
                    instance.handler.post(new BlackScreenDismissTask(instance));
                } else {
                    // The restart waits 5000 ms and reads instance when it fires, not when it was
                    // scheduled.
                    // A service destroyed by then registers nothing.
                    instance.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (TabStartService.instance != null)
                                TabStartService.instance.registerSensors();
                        }
                    }, 5000L);
                }
            }
        } catch (Exception e) {
        }
    }

    public static ArrayList getFileEntries() {
        return fileShortcuts;
    }

    public static void hideLinkMenuFor(TabStartService service) {
        service.hideLinkMenu();
    }

    public static void buildPanelFor(TabStartService service) {
        service.buildPanel();
    }

    public static ArrayList getLinkEntries() {
        return savedLinks;
    }

    public static void updateTabGridsFor(TabStartService service) {
        service.updateTabGrids();
    }

    public static int getButtonRawX(TabStartService service) {
        return service.buttonRawX;
    }

    public static ImageButton getBarFourthButton(TabStartService service) {
        return service.barFourthButton;
    }

    /**
     * Runs the global action through the accessibility service when it is enabled. Otherwise it
     * opens accessibility settings and shows a note. Below API 16 it only shows the API 16 note.
     */
    public static void performGlobalBack() {
        Service service;
        int messageId;
        if (Build.VERSION.SDK_INT >= 16) {
            if (TabStartAccessibilityService.isServiceEnabled(instance)) {
                TabStartAccessibilityService.runGlobalAction(1);
                return;
            }
            instance.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            service = instance;
            messageId = R.string.accessibility_service_note;
        } else {
            service = instance;
            messageId = R.string.api_16_required;
        }
        Toast.makeText(service, service.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public static void stopOverlayFor(TabStartService service) {
        service.stopOverlay();
    }

    public static ImageButton getBarFifthButton(TabStartService service) {
        return service.barFifthButton;
    }

    public static RelativeLayout getMainLayout(TabStartService service) {
        return service.mainLayout;
    }

    public static Handler getHandler(TabStartService service) {
        return service.handler;
    }

    public static Button getApplyButton(TabStartService service) {
        return service.moveDoneButton;
    }

    public static int getDisplayMode(TabStartService service) {
        return service.displayMode;
    }

    public static TextView getInfoText(TabStartService service) {
        return service.infoText;
    }

    public static GridView getBookmarkGrid(TabStartService service) {
        return service.gridView;
    }

    public static float getDragX(TabStartService service) {
        return service.dragX;
    }

    /**
     * Does nothing while the cover view is shown. Otherwise it removes the overlay, ignoring
     * removal errors, and still resets panels, restores screen settings and hides the full layout
     * if a service is running.
     */
    public static void hideOverlay() {
        if (!coverShown) {
            try {
                if (windowManager != null && overlayView != null) {
                    windowManager.removeView(overlayView);
                }
            } catch (Exception e) {
            }
            // These steps run even when removing the overlay threw.
            TabStartService service = instance;
            if (service != null) {
                service.resetPanels();
                instance.restoreScreenSettings();
                if (service.layoutShown) {
                    service.hideFullLayout();
                }
            }
        }
    }

    public static ImageButton getOrientationButton(TabStartService service) {
        return service.orientationButton;
    }

    public static int getLastTouchX(TabStartService service) {
        return service.lastTouchX;
    }

    // removes all overlays and listeners, releases resources and stops the service
    public static void destroyService() {
        TabStartService service = instance;
        if (service != null) {
            try {
                if (windowManager != null && service.coverView != null && coverShown) {
                    windowManager.removeView(service.coverView);
                }
                coverShown = false;
            } catch (Exception e) {
            }
            try {
                if (windowManager != null && overlayView != null) {
                    windowManager.removeView(overlayView);
                }
            } catch (Exception e) {
            }
            windowManager = null;
            overlayView = null;
            overlayParams = null;
            if (Build.VERSION.SDK_INT >= 18) {
                // The notification list is cleared only on API 18 and above, where notification
                // listener services exist.
                MyNotificationListenerService.notifications = null;
            }
            try {
                if (clipChangeListener != null && clipboardManager != null) {
                    clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
                }
            } catch (Exception e) {
            }
            clipChangeListener = null;
            clipboardManager = null;
            try {
                // Below API 23 the flashlight holds a camera that must be released; from API 23 a
                // torch callback is unregistered instead.
                if (Build.VERSION.SDK_INT < 23) {
                    instance.releaseCamera();
                } else {
                    instance.releaseTorchCallback();
                }
            } catch (Exception e) {
            }
            try {
                instance.unregisterInstallReceiver();
            } catch (Exception e) {
            }
            try {
                instance.stopSensorListening();
            } catch (Exception e) {
            }
            try {
                // Unregistering throws if the receiver was never registered; the try keeps
                // shutdown going.
                instance.unregisterReceiver(instance.screenReceiver);
            } catch (Exception e) {
            }
            instance.scrollTimer.cancel();
            instance.pollingTimer.cancel();
            // stopSelf is called while instance still points at the service.
            instance.stopSelf();
            instance = null;
        }
    }

    public static GridView getTabGridView(TabStartService service) {
        return service.tabGridView;
    }

    public static float getDragY(TabStartService service) {
        return service.dragY;
    }

    /**
     * Builds "<short weekday> <system date> <HH:mm>" from the default locale and the user's date
     * format. The first call needs instance to be set.
     */
    public static String getCurrentDateTime() {
        String weekDay = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        // Both formats are built on first use and then reused for every later call.
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateFormat(instance);
        }
        if (timeFormat == null) {
            // HH:mm always gives a 24-hour clock, whatever the device's 12/24-hour setting.
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        return weekDay + " " + dateFormat.format(Calendar.getInstance().getTime()) + " "
                + timeFormat.format(Calendar.getInstance().getTime());
    }

    public static void showFullLayoutFor(TabStartService service) {
        service.showFullLayout();
    }

    public static int getLastTouchY(TabStartService service) {
        return service.lastTouchY;
    }

    /**
     * Same flow as performGlobalBack, with action code 3.
     */
    public static void performGlobalRecents() {
        Service service;
        int messageId;
        if (Build.VERSION.SDK_INT >= 16) {
            if (TabStartAccessibilityService.isServiceEnabled(instance)) {
                TabStartAccessibilityService.runGlobalAction(3);
                return;
            }
            instance.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            service = instance;
            messageId = R.string.accessibility_service_note;
        } else {
            service = instance;
            messageId = R.string.api_16_required;
        }
        Toast.makeText(service, service.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public static boolean isKeyguardLockedFor(TabStartService service) {
        return service.isKeyguardLocked();
    }

    public static void vibrateIfEnabledFor(TabStartService service) {
        service.vibrateOnLongTouch();
    }

    public static TextView getClockLabel(TabStartService service) {
        return service.clockLabel;
    }

    public static ImageButton getSectionFourFirstButton(TabStartService service) {
        return service.sectionFourFirstButton;
    }

    public static ImageButton getSectionFourSecondButton(TabStartService service) {
        return service.sectionFourSecondButton;
    }

    public static ImageButton getSectionFourThirdButton(TabStartService service) {
        return service.sectionFourThirdButton;
    }
	public static int savedBrightness = -2;
	public ImageButton buttonA;
	public String commandLabelA;
	public String commandLabelB;
	public String commandLabelC;
	public ImageButton buttonD;
	public String commandLabelD;
	public Toast uncoverNoticeToast;
	public String commandLabelE;
	public ImageButton buttonG;
	public String commandLabelG;
	public ImageButton buttonH;
	public String commandLabelH;
	public ImageButton buttonI;
	public String commandLabelJ;
	public String commandLabelK;
	public LinearLayout bottomBar;
	public String commandLabelL;
	public Drawable iconDrawableOne;
	public ImageButton buttonO;
	public Drawable flashlightOnIcon;
	public CommandItem calculatorCommand;
	public CommandItem screenOffCommand;
	public CommandItem orientationCommand;
	public Drawable ringVolumeIcon;
	public CommandItem ringVolumeCommand;
	public CommandItem cameraCommand;
	public Drawable mediaVolumeIcon;
	public CommandItem flashLightCommand;
	public LinearLayout cmdBarTop;
	public CommandItem settingCommand;
	public CommandItem notificationCommand;
	public CommandItem screenshotCommand;
	public ImageButton buttonY;
	public Drawable screenOffQuickIcon;
	public CommandItem mediaVolumeCommand;
	public ImageButton buttonZ;
	public Drawable cameraQuickIcon;
	public CommandItem voiceAssistantCommand;
	public Drawable settingIcon;
	public CommandItem calendarCommand;
	public Drawable pulldownIcon;
	public CommandItem wifiCommand;
	public CommandItem hotspotCommand;
	public Drawable wifiIcon;
	public CommandItem mobileDataCommand;
	public CommandItem locationCommand;
	public Drawable hotspotIcon;
	public CommandItem brightnessCommand;
	public Drawable bluetoothIcon;
	public CommandItem[] allCommands;
	public Drawable flightModeIcon;
	public Drawable mobileDataIcon;
	public Drawable locationIcon;
	public Drawable autoBrightnessIcon;
	public ImageButton buttonX2;
	public Object torchCallback;
	public ImageButton buttonZTwo;
	/**
	 * ARGB color: a half-transparent light gray behind the full layout.
	 */
	public final int coverColor = Color.parseColor("#88cccccc");
	public ImageButton bottomRightButton = null;
	/**
	 * Each value indexes allCommands, which holds 20 items, so every entry here and in
	 * settingCommandOrder must stay between 0 and 19 or getCommands throws; 12 picks wifiCommand,
	 * whose type is wifi.
	 */
	public int[] gridCommandOrder = new int[]{12, 5, 11, 18, 9, 3, 1, 14, 2, 4, 0, 6};
	public int[] settingCommandOrder = new int[]{15, 16, 17, 8, 10, 19};
	public boolean goHomeCancelled = false;
	public long goHomeDelay = 150L;
	public boolean sensorsRegistered = false;
	
	public static void showSettingMenuFor(TabStartService tabStartService)
	{
		tabStartService.showSettingMenu();
	}
	
	public final boolean isKeyguardLocked()
	{
		boolean result = false;
		try
		{
			// Any exception gives false, so the keyguard is then treated as unlocked.
			KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
			result = keyguardManager.inKeyguardRestrictedInputMode();
		} catch (Exception ex)
		{
		}
		return result;
	}
	
	// Highlights the scroll arrows of both grids while more content can be scrolled in their direction
	public final void updateScrollButtons()
	{
		if (this.currentTabGrid != null)
		{
			if (this.currentTabGrid.canScrollVertically(1))
			{
				// The tag marks an arrow as highlighted so the background is only swapped when the
				// state changes, not on every scroll.
				if (this.scrollDownContentButton.getTag() == null)
				{
					this.scrollDownContentButton.setBackgroundDrawable(stripesDrawable);
					this.scrollDownContentButton.setTag(new Object());
				}
			} else
			{
				if (this.scrollDownContentButton.getTag() != null)
				{
					this.scrollDownContentButton.setBackgroundColor(0);
					this.scrollDownContentButton.setTag(null);
				}
				// Reaching the end resets a scroll running toward it, so it does not keep going.
				if (scrollDirectionMain == 1)
				{
					scrollDirectionMain = 0;
				}
			}
			if (this.currentTabGrid.canScrollVertically(-1))
			{
				if (this.scrollUpContentButton.getTag() == null)
				{
					this.scrollUpContentButton.setBackgroundDrawable(stripesDrawable);
					this.scrollUpContentButton.setTag(new Object());
				}
			} else
			{
				if (this.scrollUpContentButton.getTag() != null)
				{
					this.scrollUpContentButton.setBackgroundColor(0);
					this.scrollUpContentButton.setTag(null);
				}
				if (scrollDirectionMain == -1)
				{
					scrollDirectionMain = 0;
				}
			}
		}
		
		if (this.tabGridView != null)
		{
			if (this.tabGridView.canScrollVertically(1))
			{
				if (this.scrollDownTabButton.getTag() == null)
				{
					this.scrollDownTabButton.setBackgroundDrawable(stripesDrawable);
					this.scrollDownTabButton.setTag(new Object());
				}
			} else
			{
				if (this.scrollDownTabButton.getTag() != null)
				{
					this.scrollDownTabButton.setBackgroundColor(0);
					this.scrollDownTabButton.setTag(null);
					this.scrollDownTabButton.invalidate();
				}
				if (bottomScrollState == 1)
				{
					bottomScrollState = 0;
				}
			}
			if (this.tabGridView.canScrollVertically(-1))
			{
				if (this.scrollUpTabButton.getTag() == null)
				{
					this.scrollUpTabButton.setBackgroundDrawable(stripesDrawable);
					this.scrollUpTabButton.setTag(new Object());
				}
			} else
			{
				if (this.scrollUpTabButton.getTag() != null)
				{
					this.scrollUpTabButton.setBackgroundColor(0);
					this.scrollUpTabButton.setTag(null);
					this.scrollUpTabButton.invalidate();
				}
				if (bottomScrollState == -1)
				{
					bottomScrollState = 0;
				}
			}
		}
	}
	
	public boolean registerSensors()
	{
		boolean result = false;
		if (sensorManager == null)
		{
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}
		// Pushed 3000 ms ahead on every call, even when the listeners are already registered.
		this.lastRotateTime = System.currentTimeMillis() + 3000;
		
		// The flag is set before registering, so it stays set even when a registration returns
		// false, and later calls register nothing and return false.
		if (this.sensorsRegistered == false)
		{
			this.sensorsRegistered = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// The fourth argument is the maximum report latency in microseconds (50000 = 50
				// ms), an overload only available from KitKat.
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL, 50000)) return false;
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL, 50000)) return false;
			} else
			{
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL)) return false;
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL)) return false;
			}
			result = true;
		}
		return result;
	}
	
	@TargetApi(23)
	public void registerTorchCallback()
	{
		if (cameraManager == null) cameraManager = getSystemService(Context.CAMERA_SERVICE);
		
		if (torchCallback == null)
		{
			// The callback object is created only once, but it is registered again on every call.
			torchCallback = new CameraManager.TorchCallback()
			{
				@Override
				public void onTorchModeChanged ( String cameraId, boolean enabled )
				{
					super.onTorchModeChanged(cameraId, enabled);
					// This keeps torchOn in step with torch changes made outside this service as
					// well.
					TabStartService.this.torchOn = enabled;
					if (flashLightButton != null)
						flashLightButton.setImageResource(torchOn ? R.drawable.flashlight_on : R.drawable.flashlight_off);
				}
				
				@Override
				public void onTorchModeUnavailable (String cameraId)
				{
					super.onTorchModeUnavailable(cameraId);
				}
			};
		}
		
		((CameraManager)cameraManager).registerTorchCallback((CameraManager.TorchCallback) torchCallback, null);
	}
	
	public void releaseCamera()
	{
		if (camera != null)
		{
			// Callbacks are cleared before release so none reach this service afterward; the
			// static fields and flags are reset so the next open starts from scratch.
			camera.setPreviewCallback(null);
			camera.setErrorCallback(null);
			camera.release();
			cameraParams = null;
			camera = null;
			cameraFailed = false;
			cameraPreviewing = false;
			System.gc();
		}
	}
	
	public void reapplyRotationSettings()
	{
		boolean reapply = false;
		// The rotation settings are reapplied only when auto-rotate is off and the user rotation
		// is 90 or 270 degrees.
		if (isAutoRotateOff())
		{
			int userRotation = getUserRotation();
			if (userRotation == Surface.ROTATION_90 || userRotation == Surface.ROTATION_270)
			{
				reapply = true;
			}
			if (reapply == true)
			{
				applyRotationSettings(true, userRotation);
			}
		}
	}
	
	public void updateLayoutMargins()
	{
		int top;
		int left;
		// dockSide 0 puts the handle at the bottom above the status bar height, 1 against the left
		// edge and 2 against the right edge; any other value places it by percentage, e.g.
		// handleYPercent 25 on a 2000 px screen gives top 500.
		if (dockSide == 0)
		{
			top = screenHeight - handleHeight - statusBarHeight;
		} else
		{
			top = (int) (handleYPercent * screenHeight / 100.0f);
		}
		if (dockSide == 1)
		{
			left = 0;
		} else if (dockSide == 2)
		{
			left = screenWidth - handleWidth;
		} else
		{
			left = (int) (handleXPercent * screenWidth / 100.0f);
		}
		startIconParams.setMargins(left, top, 0, 0);
		setLayoutSize(startIconParams, handleWidth, handleHeight);
		mainLayout.requestLayout();
	}
	
	public final void restoreScreenSettings ()
	{
		// restore settings
		if (savedScreenOffTimeout != -2 && canWriteSettings(this))
		{
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenOffTimeout);
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
			TabStartService.savedScreenOffTimeout = -2;
		}
	}
	
	public void loadBarDrawables()
	{
		// Styles 0 to 4 have their own set; every other value falls back to style 5.
		switch (barStyle)
		{
			case 0:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar0_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar0_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar0_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar0_65x60_home);
				break;
				
			case 1:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar1_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar1_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar1_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar1_65x60_home);
				break;
				
			case 2:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar2_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar2_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar2_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar2_65x60_home);
				break;
				
			case 3:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar3_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar3_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar3_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar3_65x60_home);
				break;
				
			case 4:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar4_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar4_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar4_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar4_65x60_home);
				break;
			
			default:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar5_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar5_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar5_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar5_65x60_home);
				break;
		}
	}
	
	public void showCoverOverlay()
	{
		// system UI visibility flags hiding the bars, as far as the API level allows
		int flags = 4871;
		// Every branch overwrites the initial value, so only the API level decides the flags.
		if (Build.VERSION.SDK_INT >= 19) {
			flags = 4871;
		} else if (Build.VERSION.SDK_INT >= 16) {
			flags = 775;
		} else {
			flags = 3;
		}
		
		if (coverView == null) {
			coverView = layoutInflater.inflate(R.layout.glass_cover, null);
		}
		if (coverNoticeToast == null) {
			coverNoticeToast = Toast.makeText(this, getString(R.string.notice_cover), Toast.LENGTH_SHORT);
		}
		if (uncoverNoticeToast == null) {
			uncoverNoticeToast = Toast.makeText(this, getString(R.string.notice_uncover), Toast.LENGTH_SHORT);
		}
		if (coverParams == null) {
			// From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions take
			// the numeric type.
			if (Build.VERSION.SDK_INT < 26) {
				coverParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 2003, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
			} else {
				coverParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
			}
			coverParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			coverParams.x = 0;
			coverParams.y = 0;
		}
		
		// The cover's orientation is pinned only while auto-rotate is off and the orientation fix is on;
		// landscape is not forced while the accessibility service is enabled and the launcher is
		// on top.
		if (isAutoRotateOff() && orientationFixEnabled)
		{
			if (this.screenHeight > screenWidth) {
				coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				if (!(TabStartAccessibilityService.isServiceEnabled(TabStartService.instance) && TabStartAccessibilityService.launcherOnTop)) {
					coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			}
		}
		
		// The gesture detector and touch listener are built only once because coverTouchView is
		// cached, while the background and key listener below are set again on each call.
		if (this.coverTouchView == null) {
			coverTouchView = coverView.findViewById(R.id.view);
			final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					TabStartService.this.stopOverlay();
					return true;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}
				
				@Override
				public boolean onDown (MotionEvent e) {
					TabStartService.this.animateGlow(true);
					return true;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					
					super.onLongPress(e);
				}
				
			});
			coverTouchView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		boolean isBlack = false;
		// Undefined means no mode was chosen here, so the stored preference decides.
		if (backgroundMode == BackgroundMode.undefined) {
			isBlack = LinkStore.isBlackBackground(TabStartService.instance, false);
		} else {
			isBlack = backgroundMode == BackgroundMode.black;
		}
		coverTouchView.setBackgroundColor(isBlack ? Color.BLACK : Color.TRANSPARENT);
		
		coverTouchView.setFocusableInTouchMode(true);
		coverTouchView.requestFocus();
		coverTouchView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This fires for both key down and key up, so stopOverlay can run twice per press;
				// returning false lets the key event continue to other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HOME) {
					stopOverlay();
				}
				
				return false;
			}
		});
		
		// The launcher overlay is taken off before the cover goes on; a failed removal, such as
		// for a view that is not attached, is ignored so the cover is still added.
		try {
			if (windowManager != null && overlayView != null) {
				windowManager.removeView(overlayView);
			}
		} catch (Exception ex) {
		}
		
		// If addView throws, for instance without overlay permission, coverShown and consumeKeys
		// stay unset and no toast or glow is shown.
		try {
			windowManager.addView(coverView, coverParams);
			coverView.setSystemUiVisibility(flags);
			coverTouchView.setSystemUiVisibility(flags);
			coverShown = true;
			TabStartAccessibilityService.consumeKeys = true;
			showToast(true);
			animateGlow(true);
		} catch (Exception ex) {
		}
	}
	
	public void showFullLayout()
	{
		this.layoutShown = true;
		// Unlike showSimpleLayout, this also tints the background and shows the apply button and
		// text.
		this.mainLayout.setBackgroundColor(this.coverColor);
		this.moveDoneButton.setVisibility(View.VISIBLE);
		this.moveHintText.setVisibility(View.VISIBLE);
		this.mainLayout.setVisibility(View.VISIBLE);
		this.overlayLayout.setVisibility(View.GONE);
		// The overlay window is stretched to the full screen at the origin before the handle
		// margins are recomputed against the new size.
		overlayParams.height = this.screenHeight;
		overlayParams.width = this.screenWidth;
		overlayParams.x = 0;
		overlayParams.y = 0;
		windowManager.updateViewLayout(overlayView, overlayParams);
		updateLayoutMargins();
	}
	
	public void showSimpleLayout()
	{
		this.layoutShown = true;
		this.mainLayout.setVisibility(View.VISIBLE);
		this.overlayLayout.setVisibility(View.GONE);
		overlayParams.height = this.screenHeight;
		overlayParams.width = this.screenWidth;
		overlayParams.x = 0;
		overlayParams.y = 0;
		windowManager.updateViewLayout(overlayView, overlayParams);
		updateLayoutMargins();
	}
	
	public int dpToPx(float dp)
	{
		// The formula divides by 160, so densityDpi must hold the screen's dots per inch rather than
		// a scale factor: at 480 dpi, 10 dp gives 480 / 160 * 10 = 30 px.
		return (int) (densityDpi / 160.0f * dp);
	}
	
	// builds the command items once, or anew when fromPreset is set
	public ArrayList<CommandItem> getCommands(CommandGroup group, boolean fromPreset)
	{
		// With fromPreset false, existing items are kept and later label or icon changes are not
		// picked up; passing true rebuilds every item and the array.
		this.calculatorCommand = (this.calculatorCommand == null || fromPreset) ? new CommandItem(this.calculatorLabel, this.calcIcon, CommandType.calculator) : this.calculatorCommand;
		this.screenOffCommand = (this.screenOffCommand == null || fromPreset) ? new CommandItem(this.screenOffLabel, this.screenOffQuickIcon, CommandType.screenOff) : this.screenOffCommand;
		this.orientationCommand = (this.orientationCommand == null || fromPreset) ? new CommandItem(this.orientationLabel, this.autoRotateIcon, CommandType.orientation) : this.orientationCommand;
		this.ringVolumeCommand = (this.ringVolumeCommand == null || fromPreset) ? new CommandItem(this.ringVolumeLabel, this.ringVolumeIcon, CommandType.ringVolume) : this.ringVolumeCommand;
		this.cameraCommand = (this.cameraCommand == null || fromPreset) ? new CommandItem(this.cameraLabel, this.cameraQuickIcon, CommandType.camera) : this.cameraCommand;
		this.flashLightCommand = (this.flashLightCommand == null || fromPreset) ? new CommandItem(this.flashLightLabel, this.flashlightOnIcon, CommandType.flashLight) : this.flashLightCommand;
		this.settingCommand = (this.settingCommand == null || fromPreset) ? new CommandItem(this.settingLabel, this.settingIcon, CommandType.setting) : this.settingCommand;
		this.notificationCommand = (this.notificationCommand == null || fromPreset) ? new CommandItem(this.notificationLabel, this.pulldownIcon, CommandType.notification) : this.notificationCommand;
		this.screenshotCommand = (this.screenshotCommand == null || fromPreset) ? new CommandItem(this.screenshotLabel, this.screenshotDrawable, CommandType.screenshot) : this.screenshotCommand;
		this.mediaVolumeCommand = (this.mediaVolumeCommand == null || fromPreset) ? new CommandItem(this.mediaVolumeLabel, this.mediaVolumeIcon, CommandType.mediaVolume) : this.mediaVolumeCommand;
		this.voiceAssistantCommand = (this.voiceAssistantCommand == null || fromPreset) ? new CommandItem(this.voiceAssistantLabel, this.voiceAssistIcon, CommandType.voiceAssistant) : this.voiceAssistantCommand;
		this.calendarCommand = (this.calendarCommand == null || fromPreset) ? new CommandItem(this.calendarLabel, this.calendarIcon, CommandType.calendar) : this.calendarCommand;
		this.wifiCommand = (this.wifiCommand == null || fromPreset) ? new CommandItem(this.wifiLabel, this.wifiIcon, CommandType.wifi) : this.wifiCommand;
		this.hotspotCommand = (this.hotspotCommand == null || fromPreset) ? new CommandItem(this.hotspotLabel, this.hotspotIcon, CommandType.hotspot) : this.hotspotCommand;
		this.bluetoothCommand = (this.bluetoothCommand == null || fromPreset) ? new CommandItem(this.bluetoothLabel, this.bluetoothIcon, CommandType.bluetooth) : this.bluetoothCommand;
		this.flightModeCommand = (this.flightModeCommand == null || fromPreset) ? new CommandItem(this.flightModeLabel, this.flightModeIcon, CommandType.flighmode) : this.flightModeCommand;
		this.mobileDataCommand = (this.mobileDataCommand == null || fromPreset) ? new CommandItem(this.mobileDataLabel, this.mobileDataIcon, CommandType.mobiledata) : this.mobileDataCommand;
		this.locationCommand = (this.locationCommand == null || fromPreset) ? new CommandItem(this.locationLabel, this.locationIcon, CommandType.location) : this.locationCommand;
		this.brightnessCommand = (this.brightnessCommand == null || fromPreset) ? new CommandItem(this.brightnessLabel, this.autoBrightnessIcon, CommandType.brightness) : this.brightnessCommand;
		this.textAssistantCommand = (this.textAssistantCommand == null || fromPreset) ? new CommandItem(this.textAssistantLabel, this.textAssistIcon, CommandType.textAssistant) : this.textAssistantCommand;
		
		// The order of this array fixes the indices used by gridCommandOrder and settingCommandOrder,
		// so reordering or inserting items changes which commands those slots show.
		this.allCommands = (this.allCommands == null || fromPreset) ? new CommandItem[]{this.calculatorCommand, this.screenOffCommand, this.orientationCommand, this.ringVolumeCommand, this.cameraCommand, this.flashLightCommand, this.settingCommand,
				this.notificationCommand, this.screenshotCommand, this.mediaVolumeCommand, this.voiceAssistantCommand, this.calendarCommand,
				this.wifiCommand, this.hotspotCommand, this.bluetoothCommand, this.flightModeCommand,
				this.mobileDataCommand, this.locationCommand, this.brightnessCommand, this.textAssistantCommand} : this.allCommands;
		
		ArrayList<CommandItem> commands = new ArrayList<>();
		if (group == CommandGroup.getCmdGridCommands)
		{
			for (int i = 0; i < this.gridCommandOrder.length; i++)
			{
				commands.add(this.allCommands[this.gridCommandOrder[i]]);
			}
		} else if (group == CommandGroup.getSettingContextCommands)
		{
			for (int i = 0; i < this.settingCommandOrder.length; i++)
			{
				commands.add(this.allCommands[this.settingCommandOrder[i]]);
			}
		} else
		{
			for (int i = 0; i < this.allCommands.length; i++)
			{
				commands.add(this.allCommands[i]);
			}
		}
		return commands;
	}
	
	public void scheduleTask(long duration)
	{
		(new Thread(new PostFade(this, duration))).start();
	}
	
	public final void scheduleTimedTask (final long postDelay, final long duration, final long fadeDelay, final long fadeDuration)
	{
		(new Thread(new ScheduledAction(this, duration, fadeDelay, fadeDuration, postDelay))).start();
	}
	
	public void scheduleGoHome(final Context context)
	{
		this.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is read when the runnable runs, so cancelling only works if it is set
				// within goHomeDelay of scheduling.
				if (!goHomeCancelled)
				{
					TabStartService.goHome(context);
				}
			}
		}, this.goHomeDelay);
	}
	
	public void executeCommand(Context context, int index)
	{
		// The index must be within cmdGridCommands or get throws.
		CommandItem ci = this.cmdGridCommands.get(index);
		performAction(context, ci.type);
	}
    public static boolean cameraReady;
    public ImageButton actionButton;
    public GridView mainGrid;

    public boolean serviceStarted = false;
    public boolean hideOptionsMenu = true;
    public int offset = 0;
    public long shortDelay = 200L;
    public long lastTime = 0L;
    public long longDelay = 6000L;
    public ImageButton button18 = null;
    public ImageButton button19 = null;

    public void setLayoutSize(ViewGroup.LayoutParams lp, int w, int h){
        lp.width = w;
        lp.height = h;
    }

    // 1 = portrait, 2 = landscape, anything else lets the system decide
    public void setScreenOrientation(int orientation) {

        if(windowManager==null){
            return ;
        }

        // While the cover is shown, only the cover window is reoriented and the overlay keeps its
        // orientation. A missing view or params makes this a silent no-op.
        if(coverShown){
            if(coverView==null){
                return;
            }
            if (coverParams == null){
                return ;
            }
            switch (orientation){
                case Configuration.ORIENTATION_LANDSCAPE:
                    coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    break;
            }
            // Changing the params alone does nothing to an attached window; updateViewLayout
            // applies them.
            windowManager.updateViewLayout(coverView, coverParams);

            return;
        }

        if(overlayView==null){
            return;
        }
        if (overlayParams == null){
            return ;
        }
        switch (orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }
        windowManager.updateViewLayout(overlayView, overlayParams);
    }

    public boolean ensureCallPermission(boolean enqueue, String phoneNumberToCallOnSucess){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if(enqueue) {
                    final Intent intent = new Intent(this, RegisterCallActivity.class);
                    // A service has no task of its own, so activities started from it need
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extra key is spelled as it is here; the reading side must use the same
                    // string.
                    intent.putExtra("phoneNumberToCallOnSucess", phoneNumberToCallOnSucess);
                    startActivity(intent);
                }
            return false;
        }
        return true;
    }

    public boolean ensureCameraPermission(boolean enqueue){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if(enqueue) {
                final Intent intent = new Intent(this, RegisterCameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return false;
        }
        return true;
    }

    public boolean turnOnTorch() {

        try {
            // initCamera is only attempted when the camera is not ready. Its failure, or
            // still-missing camera or params, ends in false.
            if (!cameraReady && !initCamera())
                return false;
            if (camera != null && cameraParams != null) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
                cameraPreviewing = true;

                return true;
            }
        } catch (RuntimeException e) {
            // Clearing cameraReady makes the next turnOnTorch call initCamera again.
            cameraReady = false;
            cameraPreviewing = false;
            Log.e("Camera error: ", e.getMessage());
        }
        return false;
    }

    public void turnOffTorch() {
        // Does nothing if the camera was never set up.
        if (cameraParams == null || camera == null) return;
        try {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
            cameraPreviewing = false;

        } catch (Exception e) {

            // A failure here also marks the camera not ready, so the torch is reinitialised on the
            // next turn-on.
            cameraReady = false;
            cameraPreviewing = false;
        }
    }

    public void unregisterInstallReceiver(){
        try {
            if(AppInstallationReceiver.registered && appInstallReceiver != null){
                unregisterReceiver(appInstallReceiver);
            }
        }catch (Exception e){

        }
        // The flag is cleared even when unregistering threw or was skipped, so the next check sees
        // the receiver as unregistered.
        AppInstallationReceiver.registered = false;
    }

    public final void openNotificationAt(int i) {
        // i must be a valid index into activeNotifications; no bounds check is made here.
        runNotificationAction(MyNotificationListenerService.notifications.get(i));
    }

    public final void openAppDetails(String packageName) {
        try {
            startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Falls back to the general application list when no activity handles the details
            // screen.
            startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public final void openAppNotificationSettings(Context context, LinkStore.NotificationItem notificationItem) {
        String packageName = notificationItem.packageName;
        try {
            Intent intent = new Intent();
            // API 26 and up use the public package extra. API 21 to 25 use the "app_package" and
            // "app_uid" extras. API 19 opens the app details screen. Any other level returns
            // without opening anything, and failures are swallowed.
            if (Build.VERSION.SDK_INT > 26 || Build.VERSION.SDK_INT == 26) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            } else if (Build.VERSION.SDK_INT >= 21) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", context.getPackageManager().getApplicationInfo(packageName, 0).uid);
            } else if (Build.VERSION.SDK_INT == 19) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + packageName));
            } else {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public final void runNotificationAction(LinkStore.NotificationItem n) {
        try {
            n.pendingIntent.send();
        } catch (PendingIntent.CanceledException ignored) {
        } catch (Exception error) {
        } finally {

            // The notification is removed from the list whether sending succeeded, was cancelled
            // or failed.
            MyNotificationListenerService.removeNotification(n);
        }
    }

    public final void dismissNotification(LinkStore.NotificationItem n) {
        MyNotificationListenerService.removeNotification(n);
    }

    public final void launchLink(int i) {
        LinkStore.LinkItem item = savedLinks.get(i);
        // "tel:" is checked first and case-sensitively, so a call link is never routed through a
        // package. Without CALL_PHONE nothing is dialled here. RegisterCallActivity is started
        // with the number instead.
        if (item.url.startsWith("tel:")){
            if(ensureCallPermission(true, item.url)){
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(item.url));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(callIntent);
                    return;
                }catch (SecurityException se){
                    Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + se.getMessage(), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        PackageInfo packageInfo = null;
        // An empty package name or a failed lookup leaves packageInfo null, which sends the link
        // down the package-less routes below.
        if (!item.packageName.isEmpty()) {
            try {
                packageInfo = packageManager.getPackageInfo(item.packageName, 0);
            } catch (Exception exception) {
            }
        }
        if (packageInfo != null) {//launch app && open link from it
            if (item.url.toLowerCase().startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setPackage(packageInfo.packageName);
                    intent.setData(Uri.parse(item.url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // ACTION_SENDTO is tried first, then ACTION_SEND. If the package handles
                    // neither, the method returns without a toast.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setAction(Intent.ACTION_SEND);
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            return;
                        }
                    }
                    startActivity(intent);
                    return;

                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (item.url.toLowerCase().startsWith("mailto:")) {
                try {
                    String[] as = item.url.replaceAll("mailto://", "").replaceAll("mailto:", "").split("[,;]");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setPackage(packageInfo.packageName);
                    intent.putExtra(Intent.EXTRA_EMAIL, as);
                    intent.setType("message/rfc822");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For mail the order is reversed: ACTION_SEND with an rfc822 type first, then
                    // ACTION_SENDTO.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setAction(Intent.ACTION_SENDTO);
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            return;
                        }
                    }
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            try {
                // Any other link opens the package's launch intent with the link as data. A
                // package with no launch intent does nothing.
                Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                if (intent != null) {
                    intent.setData(Uri.parse(item.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }catch (Exception e) {

                Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }//launch app

        if (item.url.toLowerCase().startsWith("sms:")) {//let the user choose the SMS app
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(item.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                String str = getString(R.string.link_cannot_open);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
        } else if(item.url.toLowerCase().startsWith("mailto:")){
            try {
                String[] as = item.url.replaceAll("mailto://", "").replaceAll("mailto:", "").split("[,;]");
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The addresses travel in EXTRA_EMAIL, so the data URI carries only the bare
                // scheme.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, as);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.link_cannot_open), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {// let the user choose any app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e2) {
                    // Last resort: a chooser over a data-only intent.
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(item.url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, getString(R.string.pick_an_action)));
                    } catch (Exception e3) {

                        String str = getString(R.string.link_cannot_open) + " : " + e.getMessage();
                        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public final void launchItemByLink(String link) {
        // Every shortcut whose link matches exactly is launched, so duplicate links launch more
        // than once.
        for (int i = 0; i < savedLinks.size(); i++) {
            if (savedLinks.get(i).url.equals(link)) {
                launchLink(i);
            }
        }
    }

    public final void refreshLinkList() {
        final GridView linkGrid = this.linkGrid;
        // The static shortcut list is only reloaded when the grid exists; otherwise it keeps its
        // old contents.
        if (linkGrid != null) {
            savedLinks = LinkStore.loadLinks((Context) instance, true);
            LinkAdapter2 adapter = new LinkAdapter2();
            linkGrid.setAdapter(adapter);
        }
    }

    public final void refreshFileShortcutList() {
        final GridView shortcutGrid = this.shortcutGrid;
        // As with links, fileShortcuts are reloaded only when their grid exists.
        if (shortcutGrid != null) {
            fileShortcuts = LinkStore.loadFileShortcuts((Context) instance, true);
            LinksAdapter adapter = new LinksAdapter();
            shortcutGrid.setAdapter(adapter);
        }
    }

    public final void openFileShortcutAt(int i) {
        // Out-of-range indices are ignored.
        if (i >= 0 && i < fileShortcuts.size()) {
            openFile(fileShortcuts.get(i));
        }
    }

    public final void refreshNotificationList() {
        final GridView notificationGrid = this.notificationGrid;
        if (notificationGrid != null) {
            NotificationAdapter adapter = new NotificationAdapter();
            notificationGrid.setAdapter(adapter);
        }
    }

    // inverts the RGB channels and forces full opacity
    public final int invertColor(int color) {
        // Example: 0x80123456 becomes 0x7FEDCBA9 after ~, then 0xFFEDCBA9 after the alpha mask.
        return ~color | 0xff000000;
    }

    // whether value lies between the two bounds, in either order
    public final boolean isInRange(int value, int lower, int upper) {
        // Both bounds are inclusive. Example: isInRange(5, 10, 0) and isInRange(10, 0, 10) are
        // both true.
        return value >= lower && value <= upper || value <= lower && value >= upper;
    }

    public final void rebuildAppAdapters() {
        // The array is sized to all tabs so indices line up with TabGroup.allTabs and tabGrids.
        // Slots for non-app tabs stay null. tabGrids must have at least as many entries as
        // allTabs.
        appAdapters = new AppGridAdapter[TabGroup.allTabs.size()];
        for (int i = 0; i < appAdapters.length; i++) {
            if (TabGroup.allTabs.get(i).type == TabGroup.TabType.app || TabGroup.allTabs.get(i).type == TabGroup.TabType.recentapp) {
                appAdapters[i] = new AppGridAdapter(TabGroup.allTabs.get(i).id);
                tabGrids[i].setAdapter(appAdapters[i]);
            }
        }
    }

    public final void applyRotationSettings(boolean autoRotate, int rotation){


        try {

           if(canWriteSettings((Context) instance)){
               // autoRotate maps to ACCELEROMETER_ROTATION as 1 or 0. rotation is written to USER_ROTATION and
               // is expected to be a Surface.ROTATION_* value.
               android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotate ? 1 : 0);
               android.provider.Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, rotation);


               // The window orientation is pinned only while the orientation fix is on with
               // auto-rotate off. In every other case it goes back to unspecified.
               // ORIENTATION_UNDEFINED reaches the default branch of setScreenOrientation.
               if(orientationFixEnabled && !autoRotate) {
                   switch (rotation) {
                       case Surface.ROTATION_0:
                       case Surface.ROTATION_180:
                           setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                           break;
                       case Surface.ROTATION_90:
                       case Surface.ROTATION_270:
                           // For 90 and 270 the window is forced to landscape only when the
                           // accessibility service is off or the launcher is not on top. Otherwise
                           // it is left unchanged.
                           if (!TabStartAccessibilityService.isServiceEnabled(instance) || !TabStartAccessibilityService.launcherOnTop ) {
                               setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
                           }



                           break;
                   }

               }else{

                   setScreenOrientation(Configuration.ORIENTATION_UNDEFINED);
               }
           }else{
               Toast.makeText(instance, getString(R.string.change_system_setting_needed), Toast.LENGTH_SHORT).show();
               openWriteSettingsIfNeeded(true, this);
           }

        } catch (Exception e) {
        }
    }

    public void stopSensorListening(){
        if(sensorManager!=null && sensorListener!=null){
            try {

                // The registered flag is cleared before unregistering, so it is reset even if
                // unregistering throws.
                sensorsRegistered=false;
                sensorManager.unregisterListener(sensorListener);
            }catch (Exception exception){
            }

            // Nulling the manager makes later calls no-ops until it is set again.
            sensorManager=null;
        }
    }

    public void setBackgroundMode(final BackgroundMode mode){
        // Every mode change re-runs showCoverOverlay, even when the mode is the same.
        this.backgroundMode=mode;
        this.showCoverOverlay();
    }
    public boolean isRunning = false;
    public boolean isAllowed = true;
    /**
     * These icon fields stay null until loadDrawables runs. After that each call replaces them
     * with freshly loaded, restyled copies.
     */
    public Drawable screenLockPortraitIcon;
    public Drawable screenPortraitIcon;
    public Drawable screenLockLandscapeIcon;
    public Drawable screenLandscapeIcon;
    public Drawable rotationLockedIcon;
    public Drawable rotationUnlockedIcon;
    public Drawable flashlightOffIcon;
    public Drawable flashlightOffOpaqueIcon;
    public Drawable ringVolumeOpaqueIcon;
    public Drawable mediaVolumeOpaqueIcon;
    public Drawable wifiOpaqueIcon;
    public Drawable bluetoothOpaqueIcon;
    public Drawable flightModeOpaqueIcon;
    public Drawable mobileDataOpaqueIcon;
    public Drawable locationOpaqueIcon;

    /**
     * Reloads every icon from resources and restyles it from iconConfig, replacing whatever the
     * fields held before. Requires iconConfig to be set, since its colors are read without a null
     * check. forceAll only adds a rebuild of the command grid afterwards; the icons are reloaded
     * either way.
     */
    public final void loadDrawables(boolean forceAll) {

        // Icons are blended from cmdColor and secondaryShadowColor only when cmdShadow is exactly
        // 1. Any other value, including 0 and negatives, takes the single-color tint branch below.
        // Each branch assigns the same set of fields, so every icon ends up styled one way or the
        // other, never mixed.
        if (iconConfig.cmdShadow == 1) {
            // The casts need these resources to decode as bitmaps; a non-bitmap drawable would
            // throw ClassCastException. Loading at XXXHIGH density gives the largest variant
            // whatever the device density.
            screenLockPortraitIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlockportrait, DisplayMetrics.DENSITY_XXXHIGH);
            // The field first holds the raw resource and is then overwritten with the styled
            // drawable that blendDrawable returns. Only the styled one is kept.
            screenLockPortraitIcon = WallpaperStyle.blendDrawable((BitmapDrawable) screenLockPortraitIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            screenLockLandscapeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlocklandscape, DisplayMetrics.DENSITY_XXXHIGH);
            screenLockLandscapeIcon = WallpaperStyle.blendDrawable((BitmapDrawable) screenLockLandscapeIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            screenPortraitIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_portrait, DisplayMetrics.DENSITY_XXXHIGH);
            screenPortraitIcon = WallpaperStyle.blendDrawable((BitmapDrawable) screenPortraitIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            screenLandscapeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_landscape, DisplayMetrics.DENSITY_XXXHIGH);
            screenLandscapeIcon = WallpaperStyle.blendDrawable((BitmapDrawable) screenLandscapeIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            autoRotateIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenautorotate, DisplayMetrics.DENSITY_XXXHIGH);
            autoRotateIcon = WallpaperStyle.blendDrawable((BitmapDrawable) autoRotateIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            flashlightOnIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_on, DisplayMetrics.DENSITY_XXXHIGH);
            flashlightOnIcon = WallpaperStyle.blendDrawable((BitmapDrawable) flashlightOnIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            flashlightOffIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH);
            flashlightOffIcon = WallpaperStyle.blendDrawable((BitmapDrawable) flashlightOffIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            ringVolumeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH);
            ringVolumeIcon = WallpaperStyle.blendDrawable((BitmapDrawable) ringVolumeIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            mediaVolumeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH);
            mediaVolumeIcon = WallpaperStyle.blendDrawable((BitmapDrawable) mediaVolumeIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            calcIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calc, DisplayMetrics.DENSITY_XXXHIGH);
            calcIcon = WallpaperStyle.blendDrawable((BitmapDrawable) calcIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            calendarIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calendar, DisplayMetrics.DENSITY_XXXHIGH);
            calendarIcon = WallpaperStyle.blendDrawable((BitmapDrawable) calendarIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            screenOffQuickIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenoffquickset, DisplayMetrics.DENSITY_XXXHIGH);
            screenOffQuickIcon = WallpaperStyle.blendDrawable((BitmapDrawable) screenOffQuickIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            cameraQuickIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.cameraonquickset, DisplayMetrics.DENSITY_XXXHIGH);
            cameraQuickIcon = WallpaperStyle.blendDrawable((BitmapDrawable) cameraQuickIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            settingIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.setting, DisplayMetrics.DENSITY_XXXHIGH);
            settingIcon = WallpaperStyle.blendDrawable((BitmapDrawable) settingIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            // Below API 16 the plain wincolor_5x5 drawable stands in for the pulldown icon, and it
            // is used as returned, with no blend applied. The same rule covers voiceAssistIcon,
            // textAssistIcon and the two rotation icons in this branch.
            pulldownIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pulldown, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            screenshotDrawable = (Build.VERSION.SDK_INT < 23) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenshot, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            voiceAssistIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.voiceassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            textAssistIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.textassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            rotationLockedIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationlocked, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            rotationUnlockedIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationunlocked, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            wifiIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.wifi_144, DisplayMetrics.DENSITY_XXXHIGH);
            wifiIcon = WallpaperStyle.blendDrawable((BitmapDrawable) wifiIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            hotspotIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.hotspot_144, DisplayMetrics.DENSITY_XXXHIGH);
            hotspotIcon = WallpaperStyle.blendDrawable((BitmapDrawable) hotspotIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            bluetoothIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.bluetooth_144, DisplayMetrics.DENSITY_XXXHIGH);
            bluetoothIcon = WallpaperStyle.blendDrawable((BitmapDrawable) bluetoothIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            flightModeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flightmode_144, DisplayMetrics.DENSITY_XXXHIGH);
            flightModeIcon = WallpaperStyle.blendDrawable((BitmapDrawable) flightModeIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            mobileDataIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mobiledata_144, DisplayMetrics.DENSITY_XXXHIGH);
            mobileDataIcon = WallpaperStyle.blendDrawable((BitmapDrawable) mobileDataIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            locationIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.location_144, DisplayMetrics.DENSITY_XXXHIGH);
            locationIcon = WallpaperStyle.blendDrawable((BitmapDrawable) locationIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            autoBrightnessIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness_auto, DisplayMetrics.DENSITY_XXXHIGH);
            autoBrightnessIcon = WallpaperStyle.blendDrawable((BitmapDrawable) autoBrightnessIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
            manualBrightnessIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness, DisplayMetrics.DENSITY_XXXHIGH);
            manualBrightnessIcon = WallpaperStyle.blendDrawable((BitmapDrawable) manualBrightnessIcon, iconConfig.cmdColor, iconConfig.secondaryShadowColor, 3, false);
        } else {

            screenLockPortraitIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlockportrait, DisplayMetrics.DENSITY_XXXHIGH);
            screenLockPortraitIcon = WallpaperStyle.tintDrawable((BitmapDrawable) screenLockPortraitIcon, iconConfig.cmdColor, false);
            screenLockLandscapeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenlocklandscape, DisplayMetrics.DENSITY_XXXHIGH);
            screenLockLandscapeIcon = WallpaperStyle.tintDrawable((BitmapDrawable) screenLockLandscapeIcon, iconConfig.cmdColor, false);
            screenPortraitIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_portrait, DisplayMetrics.DENSITY_XXXHIGH);
            screenPortraitIcon = WallpaperStyle.tintDrawable((BitmapDrawable) screenPortraitIcon, iconConfig.cmdColor, false);
            screenLandscapeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screen_landscape, DisplayMetrics.DENSITY_XXXHIGH);
            screenLandscapeIcon = WallpaperStyle.tintDrawable((BitmapDrawable) screenLandscapeIcon, iconConfig.cmdColor, false);
            autoRotateIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenautorotate, DisplayMetrics.DENSITY_XXXHIGH);
            autoRotateIcon = WallpaperStyle.tintDrawable((BitmapDrawable) autoRotateIcon, iconConfig.cmdColor, false);
            flashlightOnIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_on, DisplayMetrics.DENSITY_XXXHIGH);
            flashlightOnIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flashlightOnIcon, iconConfig.cmdColor, false);
            flashlightOffIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH);
            flashlightOffIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flashlightOffIcon, iconConfig.cmdColor, false);
            ringVolumeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH);
            ringVolumeIcon = WallpaperStyle.tintDrawable((BitmapDrawable) ringVolumeIcon, iconConfig.cmdColor, false);
            mediaVolumeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH);
            mediaVolumeIcon = WallpaperStyle.tintDrawable((BitmapDrawable) mediaVolumeIcon, iconConfig.cmdColor, false);
            calcIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calc, DisplayMetrics.DENSITY_XXXHIGH);
            calcIcon = WallpaperStyle.tintDrawable((BitmapDrawable) calcIcon, iconConfig.cmdColor, false);
            calendarIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calendar, DisplayMetrics.DENSITY_XXXHIGH);
            calendarIcon = WallpaperStyle.tintDrawable((BitmapDrawable) calendarIcon, iconConfig.cmdColor, false);
            screenOffQuickIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenoffquickset, DisplayMetrics.DENSITY_XXXHIGH);
            screenOffQuickIcon = WallpaperStyle.tintDrawable((BitmapDrawable) screenOffQuickIcon, iconConfig.cmdColor, false);
            cameraQuickIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.cameraonquickset, DisplayMetrics.DENSITY_XXXHIGH);
            cameraQuickIcon = WallpaperStyle.tintDrawable((BitmapDrawable) cameraQuickIcon, iconConfig.cmdColor, false);
            settingIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.setting, DisplayMetrics.DENSITY_XXXHIGH);
            settingIcon = WallpaperStyle.tintDrawable((BitmapDrawable) settingIcon, iconConfig.cmdColor, false);
            pulldownIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pulldown, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, false);
            screenshotDrawable = (Build.VERSION.SDK_INT < 23) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenshot, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, false);
            voiceAssistIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.voiceassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, false);
            textAssistIcon = (Build.VERSION.SDK_INT < 16) ? getResources().getDrawable(R.drawable.wincolor_5x5) : WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.textassistant, DisplayMetrics.DENSITY_XXXHIGH), iconConfig.cmdColor, false);
            // In this branch the rotation icons load with no SDK check, unlike the blended branch,
            // so they are always real tinted bitmaps here.
            rotationLockedIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationlocked, DisplayMetrics.DENSITY_XXXHIGH);
            rotationLockedIcon = WallpaperStyle.tintDrawable((BitmapDrawable) rotationLockedIcon, iconConfig.cmdColor, false);
            rotationUnlockedIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.rotationunlocked, DisplayMetrics.DENSITY_XXXHIGH);
            rotationUnlockedIcon = WallpaperStyle.tintDrawable((BitmapDrawable) rotationUnlockedIcon, iconConfig.cmdColor, false);
            wifiIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.wifi_144, DisplayMetrics.DENSITY_XXXHIGH);
            wifiIcon = WallpaperStyle.tintDrawable((BitmapDrawable) wifiIcon, iconConfig.cmdColor, false);
            hotspotIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.hotspot_144, DisplayMetrics.DENSITY_XXXHIGH);
            hotspotIcon = WallpaperStyle.tintDrawable((BitmapDrawable) hotspotIcon, iconConfig.cmdColor, false);
            bluetoothIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.bluetooth_144, DisplayMetrics.DENSITY_XXXHIGH);
            bluetoothIcon = WallpaperStyle.tintDrawable((BitmapDrawable) bluetoothIcon, iconConfig.cmdColor, false);
            flightModeIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flightmode_144, DisplayMetrics.DENSITY_XXXHIGH);
            flightModeIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flightModeIcon, iconConfig.cmdColor, false);
            mobileDataIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mobiledata_144, DisplayMetrics.DENSITY_XXXHIGH);
            mobileDataIcon = WallpaperStyle.tintDrawable((BitmapDrawable) mobileDataIcon, iconConfig.cmdColor, false);
            locationIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.location_144, DisplayMetrics.DENSITY_XXXHIGH);
            locationIcon = WallpaperStyle.tintDrawable((BitmapDrawable) locationIcon, iconConfig.cmdColor, false);
            autoBrightnessIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness_auto, DisplayMetrics.DENSITY_XXXHIGH);
            autoBrightnessIcon = WallpaperStyle.tintDrawable((BitmapDrawable) autoBrightnessIcon, iconConfig.cmdColor, false);
            manualBrightnessIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenbrightness, DisplayMetrics.DENSITY_XXXHIGH);
            manualBrightnessIcon = WallpaperStyle.tintDrawable((BitmapDrawable) manualBrightnessIcon, iconConfig.cmdColor, false);
        }
        // Second set of icons, tinted with the opaque variant of the base color
        flashlightOffOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH);
        flashlightOffOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flashlightOffOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        ringVolumeOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH);
        ringVolumeOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) ringVolumeOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        mediaVolumeOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH);
        mediaVolumeOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) mediaVolumeOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        locationOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.location_144, DisplayMetrics.DENSITY_XXXHIGH);
        locationOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) locationOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        wifiOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.wifi_144, DisplayMetrics.DENSITY_XXXHIGH);
        wifiOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) wifiOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        hotspotOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.hotspot_144, DisplayMetrics.DENSITY_XXXHIGH);
        hotspotOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) hotspotOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        bluetoothOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.bluetooth_144, DisplayMetrics.DENSITY_XXXHIGH);
        bluetoothOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) bluetoothOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        flightModeOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flightmode_144, DisplayMetrics.DENSITY_XXXHIGH);
        flightModeOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) flightModeOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);
        mobileDataOpaqueIcon = (BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mobiledata_144, DisplayMetrics.DENSITY_XXXHIGH);
        mobileDataOpaqueIcon = WallpaperStyle.tintDrawable((BitmapDrawable) mobileDataOpaqueIcon, toOpaqueColor(iconConfig.cmdColor), false);

        // Rebuilds the grid's command list and redraws it. When forceAll is true, gridView
        // must already exist or invalidateViews throws. cmdGridCommands is replaced, not changed in
        // place.
        if (forceAll) {
            cmdGridCommands = getCommands(CommandGroup.getCmdGridCommands, true);
            gridView.invalidateViews();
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
    public GridView gridF;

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
        }
    }

    /**
     * Starts as null and must be assigned before loadDrawables, which reads its colors directly.
     */
    public static Intent savedIntent;
    public static int savedCode = -1;
    public static Camera.Parameters cameraParameters;
    public ImageButton primaryButton;
    public ImageButton secondaryButton;
    public ImageButton firstPopupButton;
    public ImageButton secondPopupButton;
    public Drawable defaultFileIcon;
    public Drawable defaultFolderIcon;
    public Drawable baseIcon;
    public LinearLayout commandLayout;
    public Drawable toggleOnIcon;
    public Drawable toggleOffIcon;
    public Drawable activeIcon;
    public Drawable inactiveIcon;
    public CommandItem pendingCommand;
    public int anchorX;
    public int anchorY;
    public Drawable enabledIcon;
    public Drawable disabledIcon;
    public Drawable highlightIcon;
    public RelativeLayout dragLayout;
    public TimerTask timerTask;
    public Drawable normalIcon;
    public boolean expanded = false;
    public boolean active = true;
    public boolean saveToSdCard = false;
    public ImageButton[] slotButtons = new ImageButton[6];
    public int currentPage = 0;
    public LinkStore.NotificationItem selectedGroup = null;
    public boolean longPressed = false;
    public long delayMillis = 200L;
    public int defaultSize = 120;


    public class LinksAdapter extends BaseAdapter {

        public class LinkViewHolder {
            public TextView labelView;
            public ImageView iconView;
        }

        public LinksAdapter() {

        }

        @Override
        public int getCount() {
            // A null list reports zero rows. getItem and getView assume a non-null list and are
            // only reached when the count is positive.
            return fileShortcuts == null ? 0 : fileShortcuts.size();
        }

        @Override
        public Object getItem(int i) {
            return fileShortcuts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final LinkStore.FileEntry entry = fileShortcuts.get(i);

            View cur = convertView;
            LinkViewHolder holder = null;
            if (cur == null) {
                cur = TabStartService.this.layoutInflater.inflate(R.layout.linkcell, null);
                holder = new LinkViewHolder();
                holder.labelView = (TextView) cur.findViewById(R.id.label);
                holder.iconView = (ImageView) cur.findViewById(R.id.imgIcon);
                cur.setTag(holder);
            } else {
                holder = (LinkViewHolder) cur.getTag();
            }

            // iconConfig must be set before any cell is bound. Its colours are applied on every
            // bind because recycled cells are reused.
            holder.labelView.setTextColor(TabStartService.this.iconConfig.textColor);
            holder.labelView.setShadowLayer(3, 3, 3, TabStartService.this.iconConfig.primaryShadowColor);

            // Image files show their own content as the icon
            boolean iconSet = false;
            // The extension check is case-insensitive and covers only .png, .jpg and .gif. Other
            // image names such as .jpeg fall through to the package or type icons.
            if (entry.path.toLowerCase().endsWith(".png") ||
                    entry.path.toLowerCase().endsWith(".jpg") ||
                    entry.path.toLowerCase().endsWith(".gif")) {
                try {
                    int padding = TabStartService.this.dpToPx(32.0F);
                    Drawable drawable = LinkStore.loadThumbnail(entry.path, padding);
                    holder.iconView.setImageDrawable(drawable);
                    iconSet = true;
                } catch (Exception e) {
                    // On failure the icon view is left as it was, so a recycled cell keeps its
                    // previous image until the fallbacks below run.
                }
            }

            if (!iconSet) {
                // An empty packageName selects a stock icon by item kind: link, folder, or base.
                if (entry.packageName.isEmpty()) {
                    if (LinkStore.isFile(entry)) {
                        holder.iconView.setImageDrawable(defaultFileIcon);
                    } else if (LinkStore.isDirectory(entry)) {
                        holder.iconView.setImageDrawable(defaultFolderIcon);
                    } else {
                        holder.iconView.setImageDrawable(TabStartService.this.baseIcon);
                    }
                } else {
                    try {
                        // An uninstalled package makes getPackageInfo throw, and the cell shows the
                        // base icon.
                        PackageInfo pkg = TabStartService.this.packageManager.getPackageInfo(entry.packageName, 0);
                        if (pkg != null) {
                            Drawable pkgIcon = LinkStore.getAppIcon(pkg);
                            if (pkgIcon != null) {
                                holder.iconView.setImageDrawable(pkgIcon);
                            } else {
                                holder.iconView.setImageDrawable(defaultFileIcon);
                            }
                        } else {
                            if (LinkStore.isFile(entry)) {
                                holder.iconView.setImageDrawable(defaultFileIcon);
                            } else {
                                if (LinkStore.isDirectory(entry)) {
                                    holder.iconView.setImageDrawable(defaultFolderIcon);
                                } else {
                                    holder.iconView.setImageDrawable(TabStartService.this.baseIcon);
                                }
                            }
                        }

                    } catch (Exception e2) {
                        holder.iconView.setImageDrawable(TabStartService.this.baseIcon);
                    }
                }
            }

            holder.iconView.invalidate();
            holder.labelView.setText(entry.title);

            // Listeners are reattached on every bind so that a recycled cell acts on the item it
            // currently shows.
            cur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabStartService.openFileFor(TabStartService.this, entry);

                    TabStartService.this.updateOverlayPosition();
                }
            });

            cur.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    // Anchor the popup below the horizontal center of the pressed cell
                    TabStartService.this.menuAnchorX = location[0] + (v.getWidth() / 2);
                    TabStartService.this.menuAnchorY = location[1] + v.getHeight();
                    TabStartService.this.selectedShortcut = entry;
                    // The popup buttons' tags and backgrounds are cleared so that no state from an
                    // earlier long press carries into the new popup.
                    TabStartService.this.launchShortcutButton.setTag(null);
                    TabStartService.this.editShortcutButton.setTag(null);
                    TabStartService.this.launchShortcutButton.setBackgroundDrawable(null);
                    TabStartService.this.editShortcutButton.setBackgroundDrawable(null);
                    vibrateOnLongTouch();
                    TabStartService.this.showShortcutMenu();
                    // Returning true consumes the long press, so the click listener does not also
                    // launch the item.
                    return true;
                }
            });
            return cur;
        }
    }


    @TargetApi(21)
    public class ScreenshotListener implements ImageReader.OnImageAvailableListener {
        public ScreenshotListener() {
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Overlay visibility is restored through the handler rather than directly from this
            // reader callback.
            TabStartService.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    TabStartService.overlayView.setVisibility(View.VISIBLE);
                }
            });
            // The projection and virtual display are torn down on the first available image, so
            // each projection yields a single frame.
            if (TabStartService.this.mediaProjection != null) {
                TabStartService.this.mediaProjection.stop();
                TabStartService.this.mediaProjection = null;
            }
            if (TabStartService.this.virtualDisplay != null) {
                TabStartService.this.virtualDisplay.release();
                TabStartService.this.virtualDisplay = null;
            }
            if (TabStartService.this.mediaProjectionManager != null) {
                TabStartService.this.mediaProjectionManager = null;
            }
            // Allow file:// URIs in the notification intent
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Class.forName("android.os.StrictMode").getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean saveToSDCard = TabStartService.this.saveToSdCard;
            // The permission check only runs when saving to the SD card. App-specific storage
            // needs no check. A result of 0 lets the capture proceed.
            if (!saveToSDCard || ContextCompat.checkSelfPermission(TabStartService.instance, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                // isCapturing is cleared at the end of the finally block below and in the denied
                // branch. A frame that arrives while it is false is not acquired or saved.
                if (TabStartService.this.isCapturing) {
                    String folderName = TabStartService.this.getString(R.string.app_name);
                    // File names have one-second resolution. A second capture within the same
                    // second overwrites the earlier file.
                    String dateString = DateFormat.format("yy-MM-dd HH:mm:ss", new Date()).toString();
                    File innerFolder = new File(new StringBuilder().append(saveToSDCard ?
                            Environment.getExternalStorageDirectory() : TabStartService.this.getExternalFilesDir(null).getPath()).append(File.separator).append(folderName).toString());
                    if (!innerFolder.exists()) {
                        // mkdir creates only the last directory level and its result is ignored. A
                        // failure surfaces when the output stream is opened, which the catch below
                        // absorbs.
                        innerFolder.mkdir();
                    }
                    String screenshotName = innerFolder.getAbsolutePath() + "/" + dateString + ".png";
                    Bitmap bitmap = null;
                    FileOutputStream fOut = null;
                    Image image = null;
                    boolean saved = false;
                    try {
                        image = TabStartService.this.imageReader.acquireLatestImage();
                        if (image != null) {
                            final Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            // Each row in the buffer is rowStride bytes, which can exceed
                            // screenWidth * pixelStride. For example, width 1080, pixelStride 4
                            // and rowStride 4352 give rowPadding 32 bytes, or 8 extra pixels per
                            // row.
                            int rowPadding = planes[0].getRowStride() - (TabStartService.this.screenWidth * pixelStride);
                            // The bitmap is widened by the padding, in pixels, so that its byte
                            // size matches the buffer for copyPixelsFromBuffer. In the example
                            // above it is 1088 pixels wide. This only lines up when the bitmap's 4
                            // bytes per pixel equals pixelStride.
                            bitmap = Bitmap.createBitmap(TabStartService.this.screenWidth + (rowPadding / pixelStride), TabStartService.this.screenHeight, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);
                            // The padding columns are cut off again before saving.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, TabStartService.this.screenWidth, TabStartService.this.screenHeight);
                            fOut = new FileOutputStream(screenshotName);
                            // PNG is lossless, so the quality value 100 has no effect.
                            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                            }

                        }
                        if (bitmap != null) {
                            // The bitmap is recycled only after compress has finished writing it
                            // to the stream.
                            bitmap.recycle();
                        }
                        if (image != null) {
                            // Closing the image returns its buffer to the ImageReader.
                            // acquireLatestImage can only hand out a limited number of open
                            // images.
                            image.close();
                        }

                        // Only a written image is registered and announced.
                        Uri screenshotUri = null;
                        if (saved && saveToSDCard) {
                            ContentValues values = new ContentValues();
                            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                            values.put("mime_type", "image/png");
                            values.put("_data", screenshotName);
                            // The file is registered with MediaStore by its path. insert returns
                            // null on failure, and then no notification is posted.
                            screenshotUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else if (saved) {
                            screenshotUri = Uri.fromFile(new File(screenshotName));
                        }

                        if (screenshotUri != null) {
                            Intent screenshotIntent;
                            if (saveToSDCard) {
                                screenshotIntent = new Intent(Intent.ACTION_VIEW, screenshotUri);
                            } else {
                                screenshotIntent = new Intent()
                                        .setAction(Intent.ACTION_VIEW)
                                        .setDataAndType(screenshotUri, "image/*");
                            }
                            NotificationManager notificationManager =
                                    (NotificationManager) TabStartService.instance.getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                            // The request code and the notification id are both 9998, so each new
                            // screenshot notification replaces the previous one. FLAG_ONE_SHOT
                            // lets the tap intent fire only once.
                            PendingIntent contentIntent = PendingIntent.getActivity(
                                    TabStartService.instance, 9998, screenshotIntent, PendingIntent.FLAG_ONE_SHOT);

                            String channelId = "Screenshot done notice";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                // Creating a channel that already exists leaves it unchanged, so
                                // this is repeated on every capture. The id must stay equal to the
                                // one passed to setChannelId below.
                                NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
                                channel.setDescription(channelId);
                                channel.enableLights(false);
                                channel.enableVibration(false);
                                notificationManager.createNotificationChannel(channel);
                            }

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(TabStartService.this);
                            builder.setContentTitle(TabStartService.this.getString(R.string.screen_captured));
                            builder.setContentText(screenshotUri.toString());
                            builder.setSmallIcon(R.drawable.screenshot_w);
                            builder.setContentIntent(contentIntent);
                            builder.setAutoCancel(true);
                            builder.setChannelId("Screenshot done notice");

                            notificationManager.notify(9998,
                                    builder.build());
                        }

                        TabStartService.this.isCapturing = false;
                    }


                }
            } else {
                Toast.makeText(instance, getString(R.string.remind_write_external_storage_permission), Toast.LENGTH_SHORT).show();
                TabStartService.this.isCapturing = false;
            }
        }
    }

    public class CommandGridAdapter extends BaseAdapter {

        public CommandGridAdapter(Context context) {
        }

        @Override
        public int getCount() {
            if (TabStartService.this.cmdGridCommands == null) {
                return 0;
            }
            return TabStartService.this.cmdGridCommands.size();
        }

        @Override
        public Object getItem(int position) {
            return TabStartService.this.cmdGridCommands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView ignores convertView and returns one shared, prebuilt button per command
            // type. cmdGridCommands must only hold types that have a case here; any other type yields
            // null.
            switch (TabStartService.this.cmdGridCommands.get(position).type) {
                default:
                    return null;
                case orientation:
                    return TabStartService.this.orientationButton;
                case voiceAssistant:
                    return TabStartService.this.voiceAssistantButton;
                case flashLight:
                    return TabStartService.this.flashLightButton;
                case ringVolume:
                    return TabStartService.this.ringVolumeButton;
                case mediaVolume:
                    return TabStartService.this.mediaVolumeButton;
                case calculator:
                    return TabStartService.this.calculatorButton;
                case calendar:
                    return TabStartService.this.calendarButton;
                case screenOff:
                    return TabStartService.this.screenOffButton;
                case camera:
                    return TabStartService.this.cameraButton;
                case setting:
                    return TabStartService.this.settingButton;
                case screenshot:
                    return TabStartService.this.screenshotButton;
                case wifi:
                    return TabStartService.this.wifiButton;
                case hotspot:
                    return TabStartService.this.hotspotButton;
                case bluetooth:
                    return TabStartService.this.bluetoothButton;
                case flighmode:
                    return TabStartService.this.flightModeButton;
                case mobiledata:
                    return TabStartService.this.mobileDataButton;
                case location:
                    return TabStartService.this.locationButton;
                case brightness:
                    return TabStartService.this.brightnessButton;
            }
        }
    }

    public boolean verticalLayout = true;


    // 布局
    public LinearLayout panelLayout;
    public Drawable webLinkIcon,extraDrawable,mailLinkIcon;
    public Drawable handleDrawableAlt;


    public Runnable pendingRunnable;




    public ImageButton thirdNotificationButton, bluetoothToggleButton, firstNotificationButton, secondNotificationButton;

    public ImageButton menuButton, linkActionButton;



    /**
     * Grid of one app group from LinkStore.appGroups. Tapping an entry launches it, and a long
     * press opens the app menu for that entry.
     */
    public class AppGridAdapter extends BaseAdapter {
        public int groupIndex;


        public AppGridAdapter(int groupIndex) {

            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            try {

                if (LinkStore.appGroups[groupIndex] == null) return 0;
                // 第一页的自定义拨号器占位
                return groupIndex == 0
                        ? LinkStore.appGroups[groupIndex].size() + 1
                        : LinkStore.appGroups[groupIndex].size();
            } catch (Exception ignore) {
           // Any failure here, such as appGroups being null or groupIndex outside the array, shows
           // an empty grid instead of crashing the adapter.
           return 0;
            }

        }

        @Override
        public Object getItem(int position) {

            return LinkStore.appGroups[groupIndex].get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppHolder holder;
            if (convertView == null) {
                // The cell layout follows verticalLayout only at inflation time. The text label is
                // filled only in the vertical layout.
                int layout =verticalLayout ?  R.layout.appcell_vertical : R.layout.appcell ;
                convertView = layoutInflater.inflate(layout, parent,false);
                holder = new AppHolder();
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);
            } else {
                holder = (AppHolder) convertView.getTag();
            }
            holder.label.setTextColor(iconConfig.textColor);
            holder.label.setShadowLayer(3, 3, 3, iconConfig.primaryShadowColor);
            // The dialer is always the last cell of group 0, after every stored entry.
            if (groupIndex == 0 && position == getCount() - 1) {
                // 第一页最后一格：拨号器
                if(verticalLayout) holder.label.setText("Phone");
                holder.icon.setImageDrawable(instance.getResources().getDrawable(R.drawable.dialer5));
                // Listeners are set on every bind because convertView is recycled; a stale
                // listener would act on whichever item last used the view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting an activity from a Service context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        instance.startActivity(new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        updateOverlayPosition();
                    }

                });
                convertView.setOnLongClickListener(null);
            } else {
                final LinkStore.AppEntry item = LinkStore.appGroups[groupIndex].get(position);
                if(verticalLayout) holder.label.setText(item.label);
                holder.icon.setImageDrawable(LinkStore.getAppIcon(item.pkgInfo));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An entry with no intent ignores the tap and leaves the overlay where it
                        // is.
                        Intent intent = item.intent;
                        if (null != intent) {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK is required because the context is a
                                // Service. A failed launch only shows a toast, and the overlay is
                                // still repositioned.
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Exception e) {
                                Toast.makeText(instance, item.label + " "
                                        + getString(R.string.fail_to_launch_notice), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            updateOverlayPosition();
                        }
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        ImageView icon = v.findViewById(R.id.imgIcon);
                        int[] location = new int[2];
                        icon.getLocationOnScreen(location);
                        // The panel is anchored at the icon's horizontal centre and bottom edge,
                        // in screen coordinates.
                        menuAnchorX = location[0] + icon.getWidth() / 2;
                        menuAnchorY = location[1] + icon.getHeight();
                        selectedApp = item;
                        // The tags and backgrounds of the action buttons are cleared so no
                        // highlight from an earlier long press carries over to this item.
                        appSettingsButton.setTag(null);
                        appLaunchButton.setTag(null);
                        appUninstallButton.setTag(null);
                        changeGroupButton.setTag(null);
                        appLaunchButton.setBackgroundDrawable(null);
                        appSettingsButton.setBackgroundDrawable(null);
                        appUninstallButton.setBackgroundDrawable(null);
                        changeGroupButton.setBackgroundDrawable(null);

                        vibrateOnLongTouch();
                        showAppMenu();

                        return true;
                    }
                });
            }
            return convertView;

        }

        public class AppHolder {
            public TextView label;
            public ImageView icon;
        }
    }



    /**
     * Row of tab groups. Tapping one selects it by position and refreshes the grids.
     */
    public class TabAdapter extends BaseAdapter {

        public final int padding = dpToPx(4.0F);

        @Override
        public int getCount() {

            return tabGroups == null ? 0 : tabGroups.size();

        }

        @Override
        public Object getItem(int position) {

            return tabGroups.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TabGroup curEntry = tabGroups.get(position);

            TabHolder holder;

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.tabcell, parent, false);
                holder = new TabHolder();
                holder.label = convertView.findViewById(R.id.label);

                // The label gets 3/4 of the cell width and the icon gets 1/4. The padding is
                // removed first unless aligned left. For example, with tabColumnWidth 200 and padding 10,
                // the label is 142 and the icon 47. These sizes are set only when a cell is
                // inflated, so recycled cells keep the sizes from when they were created.
                setLayoutSize(holder.label.getLayoutParams(),
                        (int) (1.0f * 3 / 4 * (tabColumnWidth - (alignLeft ? 0 : padding))),
                        tabRowHeight);

                holder.icon = convertView.findViewById(R.id.imgIcon);
                setLayoutSize(holder.icon.getLayoutParams(),
                        (int) (1.0f * 1 / 4 * (tabColumnWidth - (alignLeft ? 0 : padding))),
                        tabRowHeight);
                ViewGroup.LayoutParams layout = convertView.getLayoutParams();
                if (layout != null) {

                    setLayoutSize(layout, tabColumnWidth, tabRowHeight);

                }
                // Cells are padded on the left, and on the right when aligned left.
                convertView.setPadding(alignLeft?0:padding,0,alignLeft?padding:0,0);
                convertView.setTag(holder);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_square2_transparent));

            } else {
                holder = (TabHolder) convertView.getTag();
            }

            holder.label.setText(curEntry.summary);
            holder.label.setMaxLines(1);
            holder.icon.setImageDrawable(curEntry.icon);
            holder.label.setTextColor(iconConfig.tabTextColor);
            holder.label.setShadowLayer(3, 3, 3, iconConfig.secondaryShadowColor);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Selecting the tab that is already selected does nothing, which avoids
                    // rebuilding the grids.
                    if (position != currentTabIndex) {

                        currentTabIndex = position;

                        updateTabGrids();

                    }
                }
            });

            return convertView;
        }

        public class TabHolder {
            public TextView label;

            public ImageView icon;
        }
    }

    // 通知栏数据
    public class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return MyNotificationListenerService.notifications == null ? 0 : MyNotificationListenerService.notifications.size();

        }

        @Override
        public Object getItem(int position) {

            return MyNotificationListenerService.notifications.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LinkStore.NotificationItem item = (LinkStore.NotificationItem) getItem(position);

            NotificationHolder holder;

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.notification_cell, null);
                holder = new NotificationHolder();
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);

            } else {

                holder = (NotificationHolder) convertView.getTag();
            }
            holder.label.setTextColor(iconConfig.textColor);
            holder.label.setShadowLayer(3, 3, 3, iconConfig.primaryShadowColor);
            holder.icon.setImageDrawable(item.icon);

            holder.label.setText(item.title+" - "+item.text);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // A failed launch is swallowed, and the overlay is repositioned either
                        // way.
                        runNotificationActionFor(TabStartService.this, item);
                    } catch (Exception ex) {
                    }
                    updateOverlayPosition();
                }
            });


            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The panel is anchored at the horizontal centre and bottom edge of the whole
                    // row, not of its icon.
                    menuAnchorX = location[0] + v.getWidth() / 2;
                    menuAnchorY = location[1] + v.getHeight();
                    selectedNotification = item;
                    // Every notification action button is reset so the panel opens with no button
                    // marked.
                    launchNotificationButton.setTag(null);
                    openNotifiDetailButton.setTag(null);
                    clearNotificationButton.setTag(null);
                    dismissNotificationsButton.setTag(null);
                    launchNotificationButton.setBackgroundDrawable(null);
                    openNotifiDetailButton.setBackgroundDrawable(null);
                    clearNotificationButton.setBackgroundDrawable(null);
                    dismissNotificationsButton.setBackgroundDrawable(null);
                    vibrateOnLongTouch();
                    showNotificationMenu();

                    return true;
                }
            });

            return convertView;
        }

        public class NotificationHolder {
            public TextView label;

            public ImageView icon;
        }
    }

    /**
     * List of savedLinks. It shows a contact photo or default icon for tel/sms links, an app
     * icon when the package resolves, and otherwise an icon picked by url scheme.
     */
    public class LinkAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {

            return savedLinks == null ? 0 : savedLinks.size();

        }

        @Override
        public Object getItem(int position) {

            return savedLinks.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LinkStore.LinkItem item = savedLinks.get(position);

            LinkHolder holder;

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.linkcell, null);
                holder = new LinkHolder();
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);

            } else {

                holder = (LinkHolder) convertView.getTag();
            }
            // Set drawable
            boolean withDrawable = false;
            if (item.url.toLowerCase().startsWith("tel:") || item.url.toLowerCase().startsWith("sms:")) {// Phone/SMS link
                try {
                    // 获取联系人头像
                    int commaIndex = item.url.indexOf(",");
                    // Both "tel:" and "sms:" are four characters, so the number starts at index 4
                    // and ends at the first comma if that comma lies past index 4. For example,
                    // "tel:5551234,9" gives "5551234". With no comma, or a comma inside the
                    // scheme, the rest of the url is used.
                    String phoneNumber = item.url.substring(4, commaIndex > 4 ? commaIndex : item.url.length());
                    Drawable icon = LinkStore.getContactPhoto(TabStartService.instance, phoneNumber);
                    // A result that is not a BitmapDrawable, or a null result, throws here; the
                    // catch below then falls back to the default contact icon.
                    if (((BitmapDrawable) icon).getBitmap() == null) {// Use default Icon
                        icon = getResources().getDrawable(
                                item.url.toLowerCase().startsWith("tel:") ? R.drawable.contact_tel : R.drawable.contact_sms);
                        holder.icon.setImageDrawable(icon);
                        withDrawable = true;
                    } else {// Use contact photo
                        // 修改头像的形状
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // 创建一个圆形掩码
                        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas maskCanvas = new Canvas(mask);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.BLACK);
                        maskCanvas.drawRect(new RectF(0, 0, width, height), paint);
                        // 使用Porter-Duff模式创建一个圆掩码
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        maskCanvas.drawOval(new RectF(0, 0, width, height), paint);
                        // 应用掩码
                        bitmap = WallpaperStyle.maskBitmap(mask, bitmap, true);

                        // 添加电话或信息图标
                        Canvas canvas = new Canvas(bitmap);
                        Bitmap badge = BitmapFactory.decodeResource(getResources(),
                                item.url.toLowerCase().startsWith("tel:") ? R.drawable.tel_3 : R.drawable.sms_3);

                        Rect src = new Rect(0, 0, badge.getWidth(), badge.getHeight());
                        // The phone or SMS badge covers the bottom-right quarter of the photo. For
                        // a 96x96 photo it is drawn into (48,48)-(96,96).
                        Rect dst = new Rect(width / 2, height / 2, width, height);
                        canvas.drawBitmap(badge, src, dst, null);

                        holder.icon.setImageBitmap(bitmap);
                        withDrawable = true;
                    }
                } catch (Exception ex) {
                    withDrawable = false;
                }

                if (!withDrawable) {
                    // 默认联系人图标
                    holder.icon.setImageDrawable(getResources().getDrawable(
                            item.url.toLowerCase().startsWith("tel:") ? R.drawable.contact_tel : R.drawable.contact_sms));
                }
            } else {
                String packageName = item.packageName;
                // An app icon is tried only when the link names a package. An unknown package
                // throws, and the code drops to the url-based defaults.
                if (!packageName.isEmpty()) {
                    try { // packageName should exists
                        PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
                        if (null != pi) {// 应用图标
                            holder.icon.setImageDrawable(LinkStore.getAppIcon(pi));
                            withDrawable = true;
                        }

                    } catch (Exception ex) {
                        // Can not get app icon via PackageMananer
                        withDrawable = false;
                    }
                }

                if (!withDrawable) {
                    // 默认图标
                    if (item.url.toLowerCase().startsWith("http")) {
                        holder.icon.setImageDrawable(webLinkIcon);
                    } else if (item.url.toLowerCase().startsWith("mailto:")) {
                        holder.icon.setImageDrawable(mailLinkIcon);
                    } else {
                        holder.icon.setImageDrawable(baseIcon);
                    }
                }
            }

            holder.label.setText(item.label);
            holder.label.setTextColor(iconConfig.textColor);
            holder.label.setShadowLayer(3, 3, 3, iconConfig.primaryShadowColor);
            // Clears any background colour left on a recycled icon view.
            holder.icon.setBackgroundColor(0x00000000);
            holder.icon.invalidate();

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchItemByLinkFor(TabStartService.this, item.url);
                    updateOverlayPosition();

                }
            });


            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The anchor is the row's centre and bottom edge, as in the notification list.
                    menuAnchorX = location[0] + v.getWidth() / 2;
                    menuAnchorY = location[1] + v.getHeight();
                    selectedLink = item;
                    // Both link action buttons are reset before the link menu is shown.
                    launchLinkButton.setTag(null);
                    editLinkButton.setTag(null);
                    launchLinkButton.setBackgroundDrawable(null);
                    editLinkButton.setBackgroundDrawable(null);
                    vibrateOnLongTouch();
                    showLinkMenu();

                    return true;
                }
            });

            return convertView;
        }

        public class LinkHolder {
            public TextView label;
            public ImageView icon;
        }
    }
}
