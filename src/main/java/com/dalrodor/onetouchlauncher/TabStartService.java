package com.dalrodor.onetouchlauncher;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.helper.LauncherUtils;
import app.tabs.Prefs;
import app.tabs.TabGroup;
import app.tabs.Theme;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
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
        public ActionHandler type;

        public CommandItem(String label, Drawable icon, ActionHandler type) {
            this.label = label;
            this.icon = icon;
            this.type = type;
        }
    }

    public enum BackgroundMode {
        undefined, black, transparent
    }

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
    public static boolean cameraOn;
    public static ArrayList<Prefs.Shortcut> shortcuts;
    public static ArrayList<Prefs.Entry> entries;
    public static Intent cameraIntent;
    public static Intent calendarIntent;
    public static Intent calculatorIntent;
    public static Intent settingsIntent;
    public static Intent lastIntent;
    public static int lastOrientation = -1;
    public static int lastRotation = -1;
    public static Camera camera;
    public static Camera.Parameters cameraParams;
    public static boolean cameraPreviewing;
    public static boolean cameraFailed;
    public static int cameraState = -2;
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
    public RelativeLayout.LayoutParams bottomParams;
    public WindowManager.LayoutParams coverParams;
    public String commandLabel10;
    public int resultCode;
    public ImageButton barButtonSeventh;
    public ImageButton bottomButtonFirst;
    public Toast coverNoticeToast;
    public String commandLabel11;
    public MediaProjectionManager mediaProjectionManager;
    public Button applyButton;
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
    public RelativeLayout navPanel;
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
    public RelativeLayout topPanel;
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
    public int handleIconIndex;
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
    public int handleX;
    public Drawable commandIcon17;
    public CommandItem commandItem10;
    public ImageButton topButtonFourth;
    public int panelWidth;
    public int handleY;
    public Drawable commandIcon18;
    public CommandItem commandItem11;
    public GridView[] gridViews;
    public int panelHeight;
    public Drawable commandIcon19;
    public CommandItem commandItem12;
    public GridView gridView;
    public int iconSize;
    public float dragX;
    public Drawable commandIcon20;
    public CommandItem commandItem13;
    public int columnCount;
    public Drawable commandIcon21;
    public CommandItem commandItem14;
    public GridView bookmarkGrid;
    public TextView clockLabel;
    public Drawable commandIcon22;
    public CommandItem commandItem15;
    public long startTime;
    public GridView contactGrid;
    public TextView dateLabel;
    public Drawable commandIcon23;
    public CommandItem commandItem16;
    public GridView allAppsGrid;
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
    public GridView groupGrid;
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
    public Runnable hideRunnable;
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
    public float density;
    public TimerTask autoHideTask;
    public Drawable commandIcon33;
    public boolean wakeLocked;
    public RelativeLayout mainLayout;
    public ImageButton actionLaunchIcon;
    public int statusBarHeight;
    public Timer pollTimer;
    public Drawable commandIcon34;
    public boolean alive;
    public RelativeLayout contentLayout;
    public ImageButton actionAppInfoIcon;
    public int displayWidth;
    public TimerTask pollTask;
    public Drawable commandIcon35;
    public TextView titleText;
    public ImageButton actionUninstallAppIcon;
    public int displayHeight;
    public Drawable commandIcon36;
    public RelativeLayout headerPanel;
    public ImageButton actionCancelIcon;
    public int gridRows;
    public String commandLabel0;
    public Intent launchIntent;
    public RelativeLayout gridPanel;
    public RelativeLayout rightPanel;
    public int gridCols;
    public String commandLabel1;
    public ResolveInfo resolveInfo;
    public RelativeLayout footerPanel;
    public LinearLayout rightContent;
    public ArrayList<CommandItem> buttonItems;
    public String commandLabel2;
    public List<ResolveInfo> resolveInfos;
    public LinearLayout buttonBar;
    public RelativeLayout.LayoutParams rightParams;
    public ArrayList<CommandItem> shortcutItems;
    public String commandLabel3;
    public ImageButton barButtonFirst;
    public ImageButton rightButtonFirst;
    public ArrayList<TabGroup> appItems;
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
    public boolean isAnimating = false;
    public boolean commandsEnabled = true;
    public boolean isLocked = false;
    public boolean visible = true;
    public boolean gyroEnabled = false;
    public boolean keyguardLocked = false;
    public ScreenLockMode currentAction = ScreenLockMode.nothing;
    public ImageButton[] buttonArray = new ImageButton[6];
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
    public int panelStep = 1;
    public int panelOffset = 0;
    public int longPressThreshold = 4;
    public long lastTouchTime = -1L;
    public boolean isDragging = false;
    public float dragY = -1.0F;
    public int dragSlot = -1;
    public int dragStep = 0;
    public Prefs.Config currentConfig = null;
    public Prefs.Shortcut currentShortcut = null;
    public Prefs.Entry currentEntry = null;
    public Prefs.Record currentRecord = null;
    public Theme theme = null;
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
    public final Drawable[] handleIcons = new Drawable[4];
    public int handleDock = -1;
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
            TabStartService.cameraFailed = false;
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
                    float yaw = values[0];
                    String pitchText = "pitch = " + pitch + " degrees";
                    String rollText = "roll = " + roll + " degrees";
                    String yawText = "yaw = " + yaw + " degrees";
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
                                    TabStartService.this.showShield(BackgroundMode.undefined);
                                }
                            } else if (((PowerManager) TabStartService.this.getSystemService("power")).isScreenOn()) {
                                TabStartService.this.turnScreenOff();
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
                        float rateX = values[0];
                        float rateY = values[1];
                        float rateZ = values[2];
                        String rateXText = "xAcc = " + rateX + " rad/sec";
                        String rateYText = "yAcc = " + rateY + " rad/sec";
                        String rateZText = "zAcc = " + rateZ + " rad/sec";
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
                            if (service.isAutoRotateEnabled()) {
                                int rotation = TabStartService.this.getDisplayRotation();
                                if (TabStartService.this.isPortrait && (rotation == 0 || rotation == 2)
                                        || !TabStartService.this.isPortrait && (rotation == 1 || rotation == 3)) {
                                    // Only this path passes true to setOrientation. When the
                                    // display already matches the grip, no fixed orientation is
                                    // computed.
                                    TabStartService.this.setOrientation(true, 0);
                                    toastContext = TabStartService.instance;
                                    notice = TabStartService.this.getString(com.dalrodor.onetouchlauncher.R.string.screen_autorotate_notice);
                                } else {
                                    TabStartService instanceRef = TabStartService.instance;
                                    LauncherUtils.builder("Lock (not autorotate) screen orientation from gyroscope: code A, at:")
                                            .append(TabStartService.currentTimeString()).toString();
                                    TabStartService self = TabStartService.this;
                                    // Same mapping as the branch above: 0 for portrait, 1 for
                                    // landscape rolled right, otherwise the default 3.
                                    if (self.isPortrait) {
                                        orientation = 0;
                                    } else if (self.rolledRight) {
                                        orientation = 1;
                                    }
                                    self.setOrientation(false, orientation);
                                    toastContext = TabStartService.instance;
                                    current = TabStartService.this;
                                    if (!current.isPortrait) {
                                        notice = current.getString(com.dalrodor.onetouchlauncher.R.string.screen_landscape_notice);
                                    } else {
                                        notice = current.getString(com.dalrodor.onetouchlauncher.R.string.screen_portrait_notice);
                                    }
                                }
                            } else {
                                TabStartService instanceRef = TabStartService.instance;
                                LauncherUtils.builder("Lock (not autorotate) screen orientation from gyroscope: code B, at: ")
                                        .append(TabStartService.currentTimeString()).toString();
                                TabStartService self = TabStartService.this;
                                if (self.isPortrait) {
                                    orientation = 0;
                                } else if (self.rolledRight) {
                                    orientation = 1;
                                }
                                self.setOrientation(false, orientation);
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
                    TabStartService.instance.updateStatus();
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
     * Rebuilds the adapter only for the current group, and only if it is an app or recent-app
     * group. Other group kinds keep their adapter.
     */
    public static void postRefreshAppGrid() {
        TabStartService service = instance;
        if (service != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TabStartService service = TabStartService.instance;
                    int groupId = service.currentGroupId;
                    // currentGroupId -1 means no group is selected. An id that TabGroup.indexOf no
                    // longer finds is also skipped.
                    if (groupId > -1) {
                        int index = TabGroup.indexOf(groupId);
                        if (index != -1) {
                            TabGroup group = TabGroup.groups.get(index);
                            TabGroup.Kind kind = group.kind;
                            if (kind == TabGroup.Kind.recentapp || kind == TabGroup.Kind.app) {
                                // The index from TabGroup.groups is also used for appAdapters and
                                // gridViews, so all three must stay in the same order and length.
                                service.appAdapters[index] = service.new AppGridAdapter(group.items);
                                service.gridViews[index].setAdapter(service.appAdapters[index]);
                                service.gridViews[index].requestLayout();
                                service.gridViews[index].invalidate();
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
                    // The theme loads first and its icon cache is cleared before the grids are
                    // invalidated, so the redraw picks up icons from the new theme.
                    service.theme = Prefs.loadTheme(service, 0);
                    TabStartService.instance.theme.iconCache = null;
                    TabStartService current;
                    while (true) {
                        current = TabStartService.instance;
                        GridView[] grids = current.gridViews;
                        if (index >= grids.length) {
                            break;
                        }
                        grids[index].invalidateViews();
                        index++;
                    }
                    // The group grid is redrawn after the per-group grids, and applyTheme runs
                    // last, after any notification refresh.
                    current.groupGrid.invalidateViews();
                    // API 18 is the first level with notification listeners. The refresh runs only
                    // if the listener service is running.
                    if (Build.VERSION.SDK_INT >= 18) {
                        MyNotificationListenerService listener = MyNotificationListenerService.instance;
                        if (listener != null) {
                            listener.refresh();
                            TabStartService.postUpdateNotifications();
                        }
                    }
                    TabStartService.instance.applyTheme();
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
                        TabStartService.instance.updateNotifications();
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
        handleX = Prefs.getInt(instance, Prefs.Key.handleXInt.name(), 90);
        handleY = Prefs.getInt(instance, Prefs.Key.handleYInt.name(), 90);
        Context context = instance;
        float density = context.getResources().getDisplayMetrics().density;
        float scale = Prefs.getScale(context, density);
        // The default width is 316 / (4 / density), that is 316 × density / 4. At density 2 that
        // is 158. The stored or default value is then scaled by density / scale.
        handleWidth = (int) (Prefs.getInt(context, Prefs.Key.handleWidthInt.name(), (int) (316.0F / (4.0F / density))) * density / scale);
        Context context1 = instance;
        float density1 = context1.getResources().getDisplayMetrics().density;
        float scale1 = Prefs.getScale(context1, density1);
        // Same rule as the width, with base 48. At density 3 the default is 36 before scaling.
        handleHeight = (int) (Prefs.getInt(context1, Prefs.Key.handleHeightInt.name(), (int) (48.0F / (4.0F / density1))) * density1 / scale1);
        handleIconIndex = Prefs.getInt(instance, Prefs.Key.handleIconInt.name(), 0);
        // The stored icon index must be 0 to 3, the size of handleIcons, or this lookup throws.
        handleDrawable = handleIcons[handleIconIndex];
        handleDock = Prefs.getInt(instance, Prefs.Key.handleDockInt.name(), 0);
    }

    /**
     * Vibration on long touch is on unless the preference turns it off. The value 100 is passed
     * straight to vibrate.
     */
    public final void vibrateOnLongTouch() {
        if (Prefs.getBoolean(instance, Prefs.Key.vibrateOnLongTouchBoolean.name(), true)) {
            vibrate((Context) instance, 100);
        }
    }

    /**
     * The groups must load before the adapter is made. appItems refers to TabGroup.visibleGroups
     * itself, so a later change to that list shows up here too.
     */
    public void reloadGroups() {
        TabGroup.load(this);
        appItems = TabGroup.visibleGroups;
        GroupGridAdapter adapter = new GroupGridAdapter();
        groupGrid.setAdapter(adapter);
    }
}
