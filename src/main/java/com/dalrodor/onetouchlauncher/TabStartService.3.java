package com.dalrodor.onetouchlauncher;

import a.b.k.v;
import a.e.d.e;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tabs.HideRunnable;
import app.helper.LauncherUtils;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground overlay service. It builds the panel, polls for scrolling, auto-hide and long presses
 * on two timers, and watches the clipboard, screen and package events. onStartCommand can run many
 * times, so the one-time pieces are guarded.
 */
public class TabStartService extends Service {
    public static TabStartService instance;
    public static WindowManager windowManager;
    public static View overlayView;
    public static WindowManager.LayoutParams overlayParams;
    public static ClipboardManager clipboardManager;
    public static ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    public static long lastEventTime;
    public static boolean cameraOn;
    public static ArrayList<LauncherUtils.LinkItem> clipboardItems;
    public static int lastOrientation = -1;
    public static Format dateFormat;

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
    public ImageButton backIcon;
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
    public ImageButton actionLaunchIcon;
    public ImageButton actionAppInfoIcon;
    public ImageButton actionUninstallAppIcon;
    public ImageButton actionChangeGroupIcon;
    public ImageButton orientationButton;
    public ImageButton autoRotateIcon;
    public ImageButton landscapeIcon;

    public BroadcastReceiver appInstallReceiver;
    public WindowManager.LayoutParams coverParams;
    public TextView infoText;
    public TextView titleText;
    public LongPressAction longPressMode;

    public RelativeLayout secondaryLayout;
    public LinearLayout contentLayout;
    public RelativeLayout.LayoutParams panelParams;
    public RelativeLayout bottomPanel;
    public RelativeLayout.LayoutParams bottomPanelParams;
    public RelativeLayout overlayLayout;
    public LinearLayout toolbar;

    public GridView gridView;
    public GridView detailGrid;
    public GridView listGrid;
    public GridView contactGrid;
    public GridView allAppsGrid;

    public Drawable defaultIcon;
    public Drawable panelBackground;
    public Drawable buttonBackground;
    public Drawable selectedBackground;
    public Drawable pressedBackground;

    public long screenshotDelay;
    public CommandItem farTopSlot;
    public Handler handler;
    public Runnable hideRunnable;
    public Timer timer1;
    public TimerTask autoHideTask;
    public Timer timer2;
    public TimerTask pollTask;
    public ArrayList<CommandItem> buttonItems;

    public String calculatorLabel, screenOffLabel, activityLabel, actionLabel, cameraLabel, extraLabel, categoryLabel,
            notificationLabel, screenshotLabel, mediaVolumeLabel, voiceAssistantLabel, textAssistantLabel, calendarLabel,
            wifiLabel, hotspotLabel, bluetoothLabel, flightModeLabel, mobileDataLabel, locationLabel, brightnessLabel;

    public boolean enabled = true;
    public boolean isLocked = false;
    public boolean commandsEnabled = true;
    public boolean dismissOnTap = false;
    public boolean isEnabled = true;
    public boolean gyroEnabled = false;
    public boolean isAnimating = false;

    public ScreenLockMode currentAction = ScreenLockMode.nothing;

    public int itemHeight = 0;
    public int scrollDirectionMain = 0; // 0:None, >0:Down, <0:Up
    public int bottomScrollState = 0; // 0:None
    public int pendingSlotTwo = -1;
    public int mainScrollTicks = 5; // check if need scroll for main grid
    public int mainScrollCounter = 0; // counter for scroll start
    public int panelStep = 1; // step counter (lower=faster)
    public int panelOffset = 0; // offset for checking bottom buttons for scroll

    // longpress stuff
    public int longPressThreshold = 4;
    /**
     * -1 means no press is being timed. Otherwise this counts 250 ms poll ticks toward
     * longPressThreshold.
     */
    public long lastClickTime = -1L;
    public boolean longPressHandled = false;
    public float alphaValue = -1.0F;
    public LauncherUtils.AppEntry configItem = null;
    public LauncherUtils.LinkItem appItem = null;
    public LauncherUtils.ContactItem draggedCommand = null;
    public LauncherUtils.NotificationItem draggedItem = null;

    public long lastTouchMillis = 0L;
    public boolean isDragging = false;
    public long lastBreathMillis = 0L;
    /**
     * Replaced in onStartCommand by the stored setting times 6000.
     */
    public long autoHideDelay = 6000L;
    public int iconSize = 120;
    public int lastCommandIndex = 0;
    public int barStyle = 0;
    public ImageButton activeButton = null;
    public ImageButton bottomButton = null;
    public ImageButton extraButton = null;
    public BroadcastReceiver screenReceiver = new ScreenOnOffReceiver();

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

    /**
     * Inner class, so each item is tied to the service instance that created it.
     */
    public class CommandItem {
        public String label = "Command";
        public Drawable icon = null;
        public CommandType type;

        public CommandItem(String p_label, Drawable p_icon, CommandType p_type) {
            label = p_label;
            icon = p_icon;
            type = p_type;
        }
    }

    public enum PreferredAppType {
        calculator,
        calendar,
        camera
    }

    /**
     * In pollTask only shield, home and move are acted on.
     */
    public enum LongPressAction {
        donothing,
        thisapp,
        alarm,
        pin,
        shield,
        home,
        move
    }

    /**
     * Reloads settings and sets up timers, listeners and receivers on every start. Statics such as
     * hideRunnable, clipChangeListener and the install receiver flag are created only once.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        Calendar calendar = Calendar.getInstance();
        String now = "onStartCommand at: " + new SimpleDateFormat("dd MM yyyy, HH:mm:ss").format(calendar.getTime());

        // Saved links are restored only when some link data is stored.
        String json = LauncherUtils.getLinkData(this, "");
        if (!json.equals("")) {
            LauncherUtils.restoreLinks(this, json, this.getResources().getDisplayMetrics());
        }

        calculatorLabel = getString(R.string.calculator);
        screenOffLabel = getString(R.string.screen_off);
        activityLabel = getString(R.string.screen_orientation_lock);
        actionLabel = getString(R.string.ringer_volume_mute);
        cameraLabel = getString(R.string.camera);
        extraLabel = getString(R.string.flashlight);
        categoryLabel = getString(R.string.setting);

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

        getString(R.string.scroll_down);
        getString(R.string.scroll_up);
        getString(R.string.content_select);

        // Without overlay permission there is nothing to show, so the service stops itself.
        if (canDrawOverlays(this)) {
            if (windowManager == null)
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // Get options
            commandsEnabled = LauncherUtils.getBoolean(this, LauncherUtils.SettingKey.onetouchboolean.name(), true);
            isLocked = LauncherUtils.isLockEnabled(this);

            enabled = LauncherUtils.getBoolean(this, LauncherUtils.SettingKey.showcmdboolean.name(), true);
            dismissOnTap = LauncherUtils.getBoolean(this, LauncherUtils.SettingKey.posttogalleryboolean.name(), false);

            currentAction = LauncherUtils.getScreenLockMode(this);

            gyroEnabled = LauncherUtils.getBoolean(this, LauncherUtils.SettingKey.rollShakeBoolean.name(), false);
            // isAnimating needs both the stored flag and an enabled accessibility service.
            isAnimating = LauncherUtils.getFlag(this, false) && TabStartAccessibilityService.isServiceEnabled(instance);
            screenshotDelay = LauncherUtils.toMillis(LauncherUtils.getInt(this, LauncherUtils.SettingKey.screenshotdelayint.name(), 0));
            // The stored setting is a multiplier of 6000 ms, for example the default 2 gives 12000
            // ms. A stored 0 gives 0, which turns the idle checks in pollTask off.
            autoHideDelay = (LauncherUtils.getInt(this, LauncherUtils.SettingKey.breathDurationInt.name(), 2) * 6000);

            Runnable resetRunnable = new Runnable() {
                @Override
                public void run() {
                    LauncherUtils.setScreenLock(getApplicationContext(), false);
                    try {
                        // Remove the view
                        if (TabStartService.windowManager != null && TabStartService.overlayView != null) {
                            // WindowManager.removeView throws if the view is not attached, for
                            // example on a first start. The catch below absorbs that.
                            TabStartService.windowManager.removeView(TabStartService.overlayView);
                        }
                    } catch (Exception e) {
                        e.getMessage();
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
            if (hideRunnable == null) {
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mainScrollCounter++;
                        if (mainScrollCounter >= mainScrollTicks) {
                            mainScrollCounter = 0;
                            if (scrollDirectionMain != 0) {
                                if (overlayLayout.getVisibility() == View.VISIBLE && gridView != null && gridView.getVisibility() == View.VISIBLE) {
                                    if (gridView.canScrollVertically(scrollDirectionMain)) {
                                        int offset;
                                        // The list, detail and contact grids move one position per
                                        // step, and any other grid moves four.
                                        if (gridView == listGrid || gridView == detailGrid || gridView == contactGrid) {
                                            offset = scrollDirectionMain > 0 ? 1 : -1;
                                        } else {
                                            offset = scrollDirectionMain > 0 ? 4 : -4;
                                        }
                                        gridView.smoothScrollByOffset(offset);
                                        gridView.invalidate();
                                    }
                                }

                                updateScrollButtons();
                            }
                        }

                        panelOffset++;
                        if (panelOffset >= panelStep) {
                            panelOffset = 0;
                            if (bottomScrollState != 0) {
                                // While the overlay is hidden this returns early, which also skips
                                // updateScrollButtons.
                                if (overlayLayout.getVisibility() != View.VISIBLE) return;
                                if (allAppsGrid.canScrollVertically(bottomScrollState)) {
                                    allAppsGrid.smoothScrollByOffset(bottomScrollState > 0 ? 3 : -3);
                                    allAppsGrid.invalidate();
                                }
                            } else if (scrollUpButton.getTag() == null || scrollDownButton.getTag() == null
                                    || allAppsGrid.canScrollVertically(1) && allAppsGrid.canScrollVertically(-1)) {
                                return;
                            }

                            updateScrollButtons();
                        }
                    }
                };
            }

            timer1 = new Timer();
            autoHideTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(hideRunnable);
                }
            };
            // Posts hideRunnable every 150 ms so that grid scrolling runs on the handler's thread.
            // With mainScrollTicks 5 the main grid moves every 750 ms, and with panelStep 1 the
            // bottom grid moves every 150 ms.
            timer1.scheduleAtFixedRate(autoHideTask, 0L, 150L);

            timer2 = new Timer();
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    int i;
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
                            // lastEventTime. It never counts as idle while cameraOn is set.
                            i = System.currentTimeMillis() - lastEventTime > autoHideDelay && !cameraOn ? 1 : 0;
                            if (i == 1) {
                                scheduleTask(1000L);
                            }
                        } else if (lastBreathMillis != 0L && autoHideDelay != 0L) {
                            long now = System.currentTimeMillis();
                            // Without the accessibility service, idle time runs from the later of
                            // the last breath and the last touch. A touch therefore postpones the
                            // next breath.
                            long max = now - Math.max(lastBreathMillis, lastTouchMillis);
                            if (max > autoHideDelay) {
                                // Resetting lastBreathMillis makes the next trigger wait a full
                                // autoHideDelay again.
                                lastBreathMillis = System.currentTimeMillis();
                                // The third argument scales with the delay: 12000 / 20 = 600.
                                scheduleTimedTask(0L, 1000L, autoHideDelay / 20L, 1000L);
                            }
                        }
                    }
                    // lastClickTime is a tick counter, not a time. At -1 no press is being timed.
                    // Starting from 0, the fifth tick makes it 5, which is greater than
                    // longPressThreshold 4, so a long press fires after about 1.25 s.
                    if (lastClickTime != -1L) {
                        String s = "Longpress= " + lastClickTime;
                        lastClickTime++;
                        if (lastClickTime > longPressThreshold) {
                            // The checks run in a fixed order of priority: a pressed command
                            // button (pendingSlotTwo, -1 when none), then configItem, appItem,
                            // draggedCommand, draggedItem, and last the longPressMode values
                            // shield, home and move.
                            if (pendingSlotTwo >= 0 && pendingSlotTwo <= buttonItems.size()) {
                                final CommandItem p_item = buttonItems.get(pendingSlotTwo);
                                if (p_item.type != CommandType.ringVolume && p_item.type != CommandType.mediaVolume) {
                                    if (p_item.type == CommandType.brightness) {
                                        // Each handled branch sets the counter back to -1, so it
                                        // fires once per press.
                                        lastClickTime = -1L;
                                        alphaValue = -1.0F;
                                        longPressHandled = true;
                                        vibrateIfEnabled();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                titleText.setText(getString(R.string.drag_to_adjust_brightness));
                                            }
                                        });
                                    } else if (p_item.type == CommandType.orientation) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                orientationButton.setTag(0);
                                                autoRotateIcon.setTag(0);
                                                landscapeIcon.setTag(0);
                                                orientationButton.setBackgroundDrawable(null);
                                                autoRotateIcon.setBackgroundDrawable(null);
                                                landscapeIcon.setBackgroundDrawable(null);
                                                showWindowPanel();
                                            }
                                        });
                                    } else if (p_item.type == CommandType.wifi) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateIfEnabled();
                                        isDragging = true;
                                        v.d(TabStartService.this, true);
                                    } else if (p_item.type == CommandType.bluetooth) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateIfEnabled();
                                        isDragging = true;
                                        v.a(TabStartService.this, true);
                                    } else if (p_item.type == CommandType.hotspot) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateIfEnabled();
                                        isDragging = true;
                                        v.c(TabStartService.this, true);
                                    } else if (p_item.type == CommandType.mobiledata) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                            }
                                        });
                                        vibrateIfEnabled();
                                        isDragging = true;
                                        v.f(TabStartService.this, true);
                                    } else if (p_item.type == CommandType.setting) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshView(TabStartService.this);
                                            }
                                        });
                                    } else if (p_item.type == CommandType.flashLight) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();
                                        performAction(TabStartService.this, CommandType.flashLight);
                                    } else if (p_item.type == CommandType.calculator) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();
                                        isDragging = true;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                                showAppChooser(PreferredAppType.calculator);
                                            }
                                        });
                                    } else if (p_item.type == CommandType.calendar) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();
                                        isDragging = true;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                                showAppChooser(PreferredAppType.calendar);
                                            }
                                        });
                                    } else if (p_item.type == CommandType.camera) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();
                                        isDragging = true;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateOverlayPosition();
                                                showAppChooser(PreferredAppType.camera);
                                            }
                                        });
                                    } else if (p_item.type == CommandType.screenOff) {
                                        lastClickTime = -1L;
                                        longPressHandled = true;
                                        vibrateIfEnabled();
                                        isDragging = true;
                                        performAction(TabStartService.this, CommandType.powermenu);
                                    } else {
                                        // A command type with no long-press action sets the
                                        // counter to 0 instead of -1. Counting starts over, so
                                        // this check repeats about every 1.25 s while the press
                                        // lasts.
                                        lastClickTime = 0L;
                                    }
                                } else {
                                    lastClickTime = -1L;
                                    // -1 is also the starting value of alphaValue.
                                    alphaValue = -1.0F;
                                    longPressHandled = true;
                                    vibrateIfEnabled();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            titleText.setText(getString(p_item.label.equals(actionLabel) ? R.string.drag_to_adjust_ringer : R.string.drag_to_adjust_media));
                                        }
                                    });

                                    Context c = TabStartService.instance;
                                    // Ring and media volume are told apart by label, not by type:
                                    // only the ringer label equals actionLabel. The two label
                                    // strings must stay distinct.
                                    boolean isStream = p_item.label.equals(actionLabel);
                                    int volume = LauncherUtils.getVolume(c, isStream);
                                    int maxVolume = LauncherUtils.getMaxVolume(c, isStream);
                                    // Below maximum the first call steps up, and at maximum it
                                    // steps down. This keeps the first requested level within
                                    // 0..maxVolume.
                                    if (volume < maxVolume) {
                                        LauncherUtils.setVolume(c, isStream, volume + 1, false);
                                        LauncherUtils.setVolume(c, isStream, volume - 1, true);
                                    } else {
                                        LauncherUtils.setVolume(c, isStream, volume - 1, false);
                                        LauncherUtils.setVolume(c, isStream, volume + 1, true);
                                    }
                                }
                            } else if (configItem != null) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionLaunchIcon.setTag(0);
                                        actionAppInfoIcon.setTag(0);
                                        actionUninstallAppIcon.setTag(0);
                                        actionChangeGroupIcon.setTag(0);
                                        actionLaunchIcon.setBackgroundDrawable(null);
                                        actionAppInfoIcon.setBackgroundDrawable(null);
                                        actionUninstallAppIcon.setBackgroundDrawable(null);
                                        actionChangeGroupIcon.setBackgroundDrawable(null);
                                        showTopPanel();
                                    }
                                });
                            } else if (appItem != null) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        linkPrimaryButton.setTag(0);
                                        linkSecondaryButton.setTag(0);
                                        linkPrimaryButton.setBackgroundDrawable(null);
                                        linkSecondaryButton.setBackgroundDrawable(null);
                                        showBottomPanel();
                                    }
                                });
                            } else if (draggedCommand != null) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contactPrimaryButton.setTag(0);
                                        contactSecondaryButton.setTag(0);
                                        contactPrimaryButton.setBackgroundDrawable(null);
                                        contactSecondaryButton.setBackgroundDrawable(null);
                                        showPopupPanel();
                                    }
                                });
                            } else if (draggedItem != null) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notificationFirstButton.setTag(0);
                                        notificationSecondButton.setTag(0);
                                        notificationThirdButton.setTag(0);
                                        notificationFourthButton.setTag(0);
                                        notificationFirstButton.setBackgroundDrawable(null);
                                        notificationSecondButton.setBackgroundDrawable(null);
                                        notificationThirdButton.setBackgroundDrawable(null);
                                        notificationFourthButton.setBackgroundDrawable(null);
                                        showAnchoredPanel();
                                    }
                                });
                            } else if (longPressMode == LongPressAction.shield) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        backButton.setTag(0);
                                        airplaneButton.setTag(0);
                                        backButton.setBackgroundDrawable(null);
                                        airplaneButton.setBackgroundDrawable(null);
                                        showFloatingPanel();
                                    }
                                });
                            } else if (longPressMode == LongPressAction.home && Build.VERSION.SDK_INT >= 16) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        backIcon.setTag(0);
                                        homeSecondButton.setTag(0);
                                        homeThirdButton.setTag(0);
                                        backIcon.setBackgroundDrawable(null);
                                        homeSecondButton.setBackgroundDrawable(null);
                                        homeThirdButton.setBackgroundDrawable(null);
                                        showSidePanel();
                                    }
                                });
                            } else if (longPressMode == LongPressAction.move) {
                                lastClickTime = -1L;
                                longPressHandled = true;
                                vibrateIfEnabled();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        moveFirstButton.setTag(0);
                                        moveSecondButton.setTag(0);
                                        moveThirdButton.setTag(0);
                                        moveFourthButton.setTag(0);
                                        moveFirstButton.setBackgroundDrawable(null);
                                        moveSecondButton.setBackgroundDrawable(null);
                                        moveThirdButton.setBackgroundDrawable(null);
                                        moveFourthButton.setBackgroundDrawable(null);
                                        showMovePanel();
                                    }
                                });
                            } else {
                                // Nothing matched, so the count restarts from 0 and the checks run
                                // again on a later tick.
                                lastClickTime = 0L;
                            }
                        }
                    }
                }
            };

            // pollTask runs every 250 ms on the Timer thread, not the main thread, so all view
            // changes inside it go through handler.post. The long-press counter below advances one
            // step per tick.
            timer2.scheduleAtFixedRate(pollTask, 0L, 250L);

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
                                    for (int i = 0; i < clipboardItems.size(); i++) {
                                        if (clipboardItems.get(i).url.equals(url))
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

                                        e mBuilder = new e(TabStartService.this);
                                        mBuilder.b(getString(R.string.link_copied));
                                        mBuilder.a(getString(R.string.link_open_prompt));
                                        mBuilder.N.icon = R.drawable.linkiconnotification_96x96_w;
                                        mBuilder.f = resultPendingIntent;
                                        mBuilder.a(true);
                                        mBuilder.I = "Link in clipboard notice";
                                        mNotificationManager.notify(0, mBuilder.a());

                                    } else {
                                        Intent resultIntent = new Intent(TabStartService.this, LinkManagerActivity.class);
                                        resultIntent.putExtra("action", "newfromclipboard");
                                        PendingIntent resultPendingIntent = PendingIntent.getActivity(TabStartService.this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                                        e mBuilder = new e(TabStartService.this);
                                        mBuilder.b(getString(R.string.link_copied));
                                        mBuilder.a(getString(R.string.link_exist_prompt));
                                        mBuilder.N.icon = R.drawable.linkiconnotification_96x96_w;
                                        mBuilder.f = resultPendingIntent;
                                        mBuilder.a(true);
                                        mBuilder.I = "Link in clipboard notice";
                                        mNotificationManager.notify(0, mBuilder.a());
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
}
