package com.dalrodor.onetouchlauncher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodor.onetouchlauncher.FileHelper;
import app.tabs.TabGroup;
import app.tabs.WallpaperStyle;
import java.util.ArrayList;
import java.util.Timer;

public class TabStartService extends Service {
    public static TabStartService instance;
    public static WindowManager windowManager;
    public static View overlayView;
    public static WindowManager.LayoutParams overlayParams;
    public static long lastEventTime;
    public static boolean cameraOn;
    public static Intent cameraIntent;
    public ImageButton scrollDownTabButton;
    public RelativeLayout optionsContextMenuBox;
    public String thirdJellyBeanCommand;
    public ImageButton scrollLineLeft;
    public LinearLayout optionsContextMenuBoxContent;
    public String lollipopCommand;
    public ImageButton scrollLineRight;
    public RelativeLayout.LayoutParams linkContextMenuParams;
    public ImageButton fillButton;
    public ImageButton optionLaunchButton;
    public String firstJellyBeanCommand;
    public Button moveDoneButton;
    public ImageButton phoneContactButton;
    public String secondJellyBeanCommand;
    public TextView moveHintText;
    public RelativeLayout contactMenuBox;
    public int touchedItemY;
    public ImageButton pinButton;
    public LinearLayout contactMenuBoxContent;
    public int touchedItemX;
    public ImageButton coverButton;
    public RelativeLayout.LayoutParams shieldContextMenuParams;
    public int tabGridTop;
    public ImageButton homeButton;
    public ImageButton transparentShieldButton;
    public boolean touchInPanel;
    public int scrollMarginSmall;
    public ImageButton moveButton;
    public ImageButton blackShieldButton;
    public LongPressAction mode;
    public int scrollMarginLarge;
    public RelativeLayout homeContextMenuBox;
    public RelativeLayout shortcutContextMenuBox;
    public String scrollUpHint;
    public int iconSize;
    public LinearLayout homeContextMenuBoxContent;
    public LinearLayout shortcutContextMenuBoxContent;
    public String scrollDownHint;
    public int downX;
    public RelativeLayout.LayoutParams homeContextMenuParams;
    public RelativeLayout.LayoutParams shortcutContextMenuParams;
    public String tabGridHint;
    public int downY;
    public ImageButton backButton;
    public ImageButton launchShortcutButton;
    public Drawable stripesDrawable;
    public int dragThreshold;
    public ImageButton recentButton;
    public ImageButton editShortcutButton;
    public ImageButton notificationButton;
    public RelativeLayout notifiContextMenuBox;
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
    public Drawable handleDrawable;
    public LinearLayout moveContextMenuBoxContent;
    public ImageButton dismissNotificationsButton;
    public RelativeLayout.LayoutParams moveContextMenuParams;
    public float touchRawX;
    public ImageButton pauseButton;
    public float touchRawY;
    public int handleWidth;
    public ImageButton appButton;
    public int touchX;
    public int handleHeight;
    public ImageButton optionButton;
    public int touchY;
    public int volumeStep;
    public ImageButton customizeButton;
    public int topRowHeight;
    public int extraMargin;
    public GridView[] tabGrids;
    public int startColumnWidth;
    public GridView currentTabGrid;
    public int startButtonHeight;
    public float contextMenuStartY;
    public Drawable panelBackground;
    public int contentPadding;
    public Drawable selectionBackground;
    public CommandInfo activeCommand;
    public GridView shortcutGrid;
    public TextView txtNotifisEnabler;
    public Drawable emptySlotDrawable;
    public GridView linkGrid;
    public TextView txtRecentEnabler;
    public CommandInfo lastCommand;
    public GridView notificationGrid;
    public int panelHeight;
    public int menuAnchorX;
    public boolean tabsDirty;
    public GridView gridView;
    public int panelWidth;
    public int menuAnchorY;
    public String currentLabel;
    public RelativeLayout rightSection;
    public Drawable defaultAppIcon;
    public ImageButton startShotButton;
    public GridView tabGridView;
    public Drawable handleActiveDrawable;
    public ImageButton startIconButton;
    public Drawable handleIdleDrawable;
    public LayoutInflater layoutInflater;
    public RelativeLayout.LayoutParams startIconParams;
    public Handler handler;
    public RelativeLayout appContextMenuBox;
    public PackageManager packageManager;
    public LinearLayout appContextMenuBoxContent;
    public boolean isLandscape;
    public Drawable shieldDrawable;
    public RelativeLayout mainLayout;
    public RelativeLayout.LayoutParams appContextMenuParams;
    public float density;
    public RelativeLayout overlayLayout;
    public ImageButton appLaunchButton;
    public int screenWidth;
    public Timer timer;
    public RelativeLayout headerLayout;
    public ImageButton appSettingsButton;
    public int screenHeight;
    public TextView labelTextView;
    public ImageButton appUninstallButton;
    public int statusBarHeight;
    public RelativeLayout rowTabs;
    public ImageButton changeGroupButton;
    public int tabGridHeight;
    public RelativeLayout bottomLayoutUp;
    public RelativeLayout screenOrientationMenuBox;
    public int bottomRowHeight;
    public RelativeLayout tabsContentLayout;
    public LinearLayout screenOrientationMenuBoxContent;
    public ArrayList<CommandInfo> cmdGridCommands;
    public String anchoredCommand;
    public LinearLayout gridContainer;
    public RelativeLayout.LayoutParams screenOrientationMenuParams;
    public ArrayList<CommandInfo> settingContextCommands;
    public ImageButton leftButton1;
    public ImageButton portraitButton;
    public ArrayList<TabGroup> tabGroups;
    public ImageButton rightButton1;
    public ImageButton autoRotateButton;
    public ImageButton scrollUpTabButton;
    public ImageButton landscapeButton;
    public String extraCommandLabel;
    public boolean cmdGridEnabled = true;
    public boolean alignLeft = false;
    public boolean dragMode = true;
    public boolean showHints = false;
    public boolean autoHide = true;
    public boolean editMode = false;
    public boolean lockOrientation = false;
    public ScreenLockMode screenLockMode = ScreenLockMode.nothing;
    public ImageButton[] appButtons = new ImageButton[6];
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
    public float lastAdjustY = -1.0F;
    public int cmdAnchorY = -1;
    public int cmdAnchorX = 0;
    public FileHelper.InstalledAppInfo selectedApp = null;
    public FileHelper.AppEntry selectedLink = null;

    /**
     * Builds the whole overlay from scratch: sizes from the screen, inflated views, context-menu
     * listeners, command grid, tab grids, the window and the touch handling. It may run again on a
     * live service; the previous overlay view is removed first at 256.
     */
    public final void buildPanel() {
        long currentTimeMillis = System.currentTimeMillis();
        // Falls back to preset 7 when no color style has been saved for slot 7.
        colorStyle = FileHelper.loadColorStyle(this, 7);
        if (colorStyle == null) {
            colorStyle = WallpaperStyle.getPresets()[7];
        }
        density = FileHelper.getDensity(this);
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
            panelWidth = (int) (panelHeight * 1.0F) + statusBarHeight;
            min = Math.min(dpToPx(600.0F), screenHeight - statusBarHeight);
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
                    e.getMessage();
                }
            }
        }
        // Inflated with no parent because the view becomes the root of its own window at 819.
        overlayView = layoutInflater.inflate(R.layout.tab, null);
        overlayLayout = (RelativeLayout) overlayView.findViewById(R.id.panelBox);
        mainLayout = (RelativeLayout) overlayView.findViewById(R.id.startBox);
        headerLayout = (RelativeLayout) overlayView.findViewById(R.id.topRow);
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(panelWidth, topRowHeight));
        labelTextView = (TextView) overlayView.findViewById(R.id.txtLabel);
        labelTextView.setTextColor(colorStyle.colorStart);
        labelTextView.setShadowLayer(3.0F, 3.0F, 3.0F, colorStyle.colorStartAlt);
        fillButton = (ImageButton) overlayView.findViewById(R.id.upperLeftCornerBtn);
        rowTabs = (RelativeLayout) overlayView.findViewById(R.id.bottomRow);
        bottomLayoutUp = (RelativeLayout) overlayView.findViewById(R.id.leftSection);
        tabsContentLayout = (RelativeLayout) overlayView.findViewById(R.id.contentSection);
        gridContainer = (LinearLayout) overlayView.findViewById(R.id.gvContainer);
        leftButton1 = (ImageButton) overlayView.findViewById(R.id.scrollUp);
        rightButton1 = (ImageButton) overlayView.findViewById(R.id.scrollDown);
        scrollUpTabButton = (ImageButton) overlayView.findViewById(R.id.scrollUpTab);
        scrollDownTabButton = (ImageButton) overlayView.findViewById(R.id.scrollDownTab);
        scrollLineLeft = (ImageButton) overlayView.findViewById(R.id.scrollLineLeft);
        scrollLineRight = (ImageButton) overlayView.findViewById(R.id.scrollLineRight);
        ImageButton scrollLineTabLeft = (ImageButton) overlayView.findViewById(R.id.scrollLineTabLeft);
        ImageButton scrollLineTabRight = (ImageButton) overlayView.findViewById(R.id.scrollLineTabRight);
        gridView = (GridView) overlayView.findViewById(R.id.cmdGrid);
        rightSection = (RelativeLayout) overlayView.findViewById(R.id.rightSection);
        tabGridView = (GridView) overlayView.findViewById(R.id.tabGrid);

        // Link context menu
        optionsContextMenuBox = (RelativeLayout) overlayView.findViewById(R.id.linkContextMenuBox);
        optionsContextMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.linkContextMenuBoxContent);
        linkContextMenuParams = (RelativeLayout.LayoutParams) optionsContextMenuBoxContent.getLayoutParams();
        optionLaunchButton = (ImageButton) overlayView.findViewById(R.id.launchLinkIcon);
        phoneContactButton = (ImageButton) overlayView.findViewById(R.id.editLinkIcon);
        // Each menu button acts on the item that was current when it was pressed. The panel is
        // then hidden on the side the menu belongs to.
        optionLaunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.AppEntry link = selectedLink;
                if (link != null) {
                    launchItemByLink(link.url);
                    hideTopPanel();
                    updateOverlayPosition();
                }
            }
        });
        phoneContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Links are matched on url and title. Every matching index opens the editor, so
                // duplicates open it more than once.
                if (selectedLink != null) {
                    ArrayList<FileHelper.AppEntry> list = FileHelper.getLinks(instance, false);
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).url.equals(selectedLink.url)
                                && list.get(index).title.equals(selectedLink.title)) {
                            openLinkEditor(index);
                        }
                    }
                    hideTopPanel();
                    updateOverlayPosition();
                }
            }
        });

        // Shield context menu
        contactMenuBox = (RelativeLayout) overlayView.findViewById(R.id.shieldContextMenuBox);
        contactMenuBoxContent = (LinearLayout) overlayView.findViewById(R.id.shieldContextMenuBoxContent);
        shieldContextMenuParams = (RelativeLayout.LayoutParams) contactMenuBoxContent.getLayoutParams();
        transparentShieldButton = (ImageButton) overlayView.findViewById(R.id.transparentShieldIcon);
        blackShieldButton = (ImageButton) overlayView.findViewById(R.id.blackShieldIcon);
        blackShieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundMode(BackgroundMode.black);
                hidePanelBottom();
            }
        });
        transparentShieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundMode(BackgroundMode.transparent);
                hidePanelBottom();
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
                vibrateIfEnabled();
                showFloatingPanel();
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
                FileHelper.NotificationEntry notification = selectedNotification;
                if (notification != null) {
                    launchNotification(notification);
                    hidePanelLeft();
                    updateOverlayPosition();
                }
            }
        });
        openNotifiDetailButton = (ImageButton) overlayView.findViewById(R.id.openNotifiDetailIcon);
        openNotifiDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.NotificationEntry notification = selectedNotification;
                if (notification != null) {
                    openAppNotificationSettings((Context) TabStartService.this, notification);
                    hidePanelLeft();
                    updateOverlayPosition();
                }
            }
        });
        clearNotificationButton = (ImageButton) overlayView.findViewById(R.id.clearNotifisIcon);
        clearNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearNotifications(TabStartService.this);
                hidePanelLeft();
                updateOverlayPosition();
            }
        });
        dismissNotificationsButton = (ImageButton) overlayView.findViewById(R.id.dismissNotifiIcon);
        dismissNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.NotificationEntry notification = selectedNotification;
                if (notification != null) {
                    dismissNotification(notification);
                    hidePanelLeft();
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
                FileHelper.FileEntry shortcut = selectedShortcut;
                if (shortcut != null) {
                    openFile(shortcut);
                    hidePanelCenter();
                    updateOverlayPosition();
                }
            }
        });
        editShortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedShortcut != null) {
                    ArrayList<FileHelper.FileEntry> list = FileHelper.getShortcuts(instance, false);
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).path.equals(selectedShortcut.path)
                                && list.get(index).label.equals(selectedShortcut.label)) {
                            openShortcutEditor(index);
                        }
                    }
                    hidePanelCenter();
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
                FileHelper.InstalledAppInfo app = selectedApp;
                if (app != null) {
                    // FLAG_ACTIVITY_NEW_TASK (268435456) is required for starting activities from
                    // a service.
                    startActivity(app.launchIntent.addFlags(268435456));
                    hidePanelRight();
                    updateOverlayPosition();
                }
            }
        });
        appSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.InstalledAppInfo app = selectedApp;
                if (app != null) {
                    openAppDetails(app.packageName);
                    hidePanelRight();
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
                        e.getMessage();
                    }
                    hidePanelRight();
                    updateOverlayPosition();
                }
            }
        });
        changeGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.InstalledAppInfo app = selectedApp;
                if (app != null) {
                    changeAppGroup(app.packageName);
                    hidePanelRight();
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
                setScreenOrientation(TabStartService.this, false, 0);
                hideOrientationMenu();
                updateOverlayPosition();
            }
        });
        autoRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenOrientation(TabStartService.this, true, 0);
                hideOrientationMenu();
                updateOverlayPosition();
            }
        });
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenOrientation(TabStartService.this, false, 1);
                hideOrientationMenu();
                updateOverlayPosition();
            }
        });

        startShotButton = (ImageButton) overlayView.findViewById(R.id.startBtn);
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
                performBack();
                updateOverlayPosition();
            }
        });
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRecents();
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
                    vibrateIfEnabled();
                    showTopPanel();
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
                    TabStartAccessibilityService.restartPending = true;
                }
                stopPanel();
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
                vibrateIfEnabled();
                showSidePanel();
                return true;
            }
        });
        txtNotifisEnabler = (TextView) overlayView.findViewById(R.id.txtNotifisEnabler);
        txtRecentEnabler = (TextView) overlayView.findViewById(R.id.txtRecentEnabler);

        // The handle size must be loaded before it is applied to the start handle's layout params.
        loadHandleSize();
        setLayoutSize(startIconButton.getLayoutParams(), handleWidth, handleHeight);
        startIconButton.setImageDrawable(handleDrawable);
        startIconParams = (RelativeLayout.LayoutParams) startIconButton.getLayoutParams();
        setLayoutSize(startShotButton.getLayoutParams(), startColumnWidth, startButtonHeight);
        loadDrawables(false);
        getCommands(CommandListType.getAll, false);
        cmdGridCommands = getCommands(CommandListType.getCmdGridCommands, false);
        settingContextCommands = getCommands(CommandListType.getSettingContextCommands, false);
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
            appButtons[0] = (ImageButton) overlayView.findViewById(R.id.cmd1Icon);
            appButtons[1] = (ImageButton) overlayView.findViewById(R.id.cmd2Icon);
            appButtons[2] = (ImageButton) overlayView.findViewById(R.id.cmd3Icon);
            appButtons[3] = (ImageButton) overlayView.findViewById(R.id.cmd4Icon);
            appButtons[4] = (ImageButton) overlayView.findViewById(R.id.cmd5Icon);
            appButtons[5] = (ImageButton) overlayView.findViewById(R.id.cmd6Icon);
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
                    // listeners are attached only for i < size at 730.
                    if (index >= 0 && index <= 5) {
                        performAction(TabStartService.this, settingContextCommands.get(index).type);
                    }
                    updateOverlayPosition();
                }
            };
            // appButtons has exactly six slots, so settingContextCommands must not hold more than
            // six entries or this loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < settingContextCommands.size(); i++) {
                appButtons[i].setOnClickListener(commandClickListener);
                appButtons[i].setBackgroundDrawable(null);
                appButtons[i].setImageDrawable(settingContextCommands.get(i).icon);
            }
        } else {
            cmdGridHeight = 0;
            gridView.setVisibility(8);
            tabGridHeight = panelHeight - topRowHeight - contentPadding * 2;
        }
        // In both branches the bottom row plus the top row equals the panel height. At density 3:
        // 60 + 718 + 194 = 972 = 1080 - 108.
        bottomRowHeight = contentPadding * 2 + tabGridHeight + cmdGridHeight;
        setLayoutSize(bottomLayoutUp.getLayoutParams(), panelWidth - startColumnWidth, bottomRowHeight);
        setLayoutSize(gridView.getLayoutParams(), cmdGridWidth, cmdGridHeight);
        ViewGroup.LayoutParams layoutParams = tabsContentLayout.getLayoutParams();
        setLayoutSize(layoutParams, panelWidth - startColumnWidth, contentPadding * 2 + tabGridHeight);
        if (this.cmdGridEnabled) {
            CommandGridAdapter commandAdapter = new CommandGridAdapter(this);
            gridView.setAdapter(commandAdapter);
        }
        TabGroup.load(this);
        tabGroups = TabGroup.visibleGroups;
        // At most eight tabs share the tab list height.
        visibleTabCount = Math.min(8, tabGroups.size());
        dpToPx(5.0F);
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
        TabGridAdapter tabAdapter = new TabGridAdapter();
        tabGridView.setAdapter(tabAdapter);

        // One grid per tab group; list-like groups use a single column
        tabGrids = new GridView[TabGroup.allGroups.size()];
        // One LayoutParams instance is shared by every tab grid, so all of them have the same
        // size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(panelWidth - startColumnWidth, tabGridHeight);
        for (int i = 0; i < tabGrids.length; i++) {
            tabGrids[i] = new GridView(this);
            tabGrids[i].setVerticalScrollBarEnabled(false);
            tabGrids[i].setLayoutParams(params);
            // Grids are created for all groups, not only visible ones. The array is indexed like
            // TabGroup.allGroups.
            TabGroup.TabType type = TabGroup.allGroups.get(i).type;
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
        refreshAppTabs();
        refreshShortcutTab();
        refreshLinkTab();
        // The notification listener API exists only from API 18, so the notification tab is filled
        // only there.
        if (Build.VERSION.SDK_INT >= 18) {
            refreshNotificationTab();
        }
        // Left alignment swaps the sides: the content section is aligned to the parent's end (rule
        // 21) and the start column to its start (rule 20).
        if (this.alignLeft) {
            ((RelativeLayout.LayoutParams) bottomLayoutUp.getLayoutParams()).addRule(21);
            ((RelativeLayout.LayoutParams) rightSection.getLayoutParams()).addRule(20);
        }
        setLayoutSize(rightSection.getLayoutParams(), startColumnWidth, bottomRowHeight);
        setLayoutSize(rowTabs.getLayoutParams(), panelWidth, bottomRowHeight);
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
        if (canLockOrientation() && lockOrientation) {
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
            startShotButton.setFocusable(false);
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
            View view = overlayView;
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view2, MotionEvent event) {
                    TabStartService service = TabStartService.this;
                    // Raw screen coordinates are shifted by windowOffsetX and windowOffsetY, so
                    // all hit tests below work in the overlay window's own coordinates.
                    setTouchRawX(service, event.getRawX() - windowOffsetX);
                    setTouchX(service, (int) getTouchRawX(service));
                    setTouchRawY(service, event.getRawY() - windowOffsetY);
                    setTouchY(service, (int) getTouchRawY(service));
                    // Highlight state travels in the menu buttons' tags: Integer 1 marks the
                    // highlighted entry and 0 a cleared one. Tags are reset to null when a menu
                    // opens. On release each tag is compared with toString().equals("1"), so any
                    // other tag value counts as not selected.
                    Integer selectedTag = 1;
                    int index = 0;
                    Integer clearedTag = 0;
                    // In move mode the whole gesture only repositions the handle, at 2072.
                    if (!moveMode) {
                        // ACTION_DOWN (0): every selection, the long-press clock, the context-menu
                        // state and the swipe check start fresh for each gesture.
                        if (event.getAction() == 0) {
                            scrollHoldPending = false;
                            scrollHoldActive = false;
                            // While cameraOn is set, touches are held off for one second.
                            if (cameraOn) {
                                delayTouch(1000L);
                            }
                            lastEventTime = System.currentTimeMillis();
                            vibrate((Context) service, 50);
                            touchedCmdIndex = -1;
                            selectedApp = null;
                            selectedLink = null;
                            selectedShortcut = null;
                            selectedNotification = null;
                            mode = LongPressAction.donothing;
                            touchedItemPosition = -1;
                            getLabelView(service).setText(getCurrentDateTime());
                            // A touch on the hidden panel shows it and switches the handle to its
                            // idle image.
                            if (getPanelBox(service).getVisibility() != 0) {
                                getStartHandle(service).setImageDrawable(handleIdleDrawable);
                                showPanel();
                            }
                            // -1 means no long press pending. The move code sets 0 when a target
                            // with a context menu is touched.
                            longPressTime = -1L;
                            contextMenuActive = false;
                            contextMenuStartY = -1.0F;
                            touchDownTime = System.currentTimeMillis();
                            touchHandled = false;
                            downX = getTouchX(service);
                            downY = getTouchY(service);
                            getNotifisEnabler(service).setVisibility(8);
                            getRecentEnabler(service).setVisibility(8);
                            swipeChecked = false;
                        } else if (event.getAction() == 2) {
                            // While pinned, moves are ignored entirely. A pin is set from the top
                            // row on release at 1880.
                            if (pinned) {
                                return true;
                            }
                            // The swipe check applies only while the panel is hidden. A finger
                            // that travels more than dragThreshold in a straight line from
                            // touch-down (for example dx 80 and dy 80 give about 113 px, above
                            // 108) marks the gesture as a swipe and ends this move.
                            if (getPanelBox(service).getVisibility() != 0) {
                                if (!swipeChecked) {
                                    double pow = Math.pow(downX - getTouchX(service), 2.0);
                                    double sqrt = Math.sqrt(Math.pow(downY - getTouchY(service), 2.0) + pow);
                                    String distanceLog = "Travel distance = " + sqrt;
                                    if (sqrt > dragThreshold) {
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
                                // touch between bound4 and bound5 fails the negated test at 966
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
                                                // The first move only records the position at 946
                                                // and changes nothing.
                                                if (lastAdjustY != -1.0F) {
                                                    // One step per volumeStep (2 px) of travel. Upward
                                                    // travel gives positive steps and downward travel
                                                    // gives negative steps. Moving from Y 500 to 489
                                                    // gives round(11 / 2) = round(5.5) = 6 steps. Less
                                                    // than one step returns before lastAdjustY is
                                                    // updated, so slow drags add up until a full step is
                                                    // reached.
                                                    float steps = Math.round((lastAdjustY - getTouchRawY(service)) / volumeStep);
                                                    if (!(Math.abs(steps) >= 1.0F)) {
                                                        return true;
                                                    }
                                                    FileHelper.adjustVolume(service, true, (int) steps);
                                                }
                                            } else if (type == CommandType.mediaVolume) {
                                                if (lastAdjustY != -1.0F) {
                                                    float steps = Math.round((lastAdjustY - getTouchRawY(service)) / volumeStep);
                                                    if (!(Math.abs(steps) >= 1.0F)) {
                                                        return true;
                                                    }
                                                    FileHelper.adjustVolume(service, false, (int) steps);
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
                                                    float steps = Math.round((lastAdjustY - getTouchRawY(service)) / volumeStep);
                                                    if (!(Math.abs(steps) >= 1.0F)) {
                                                        return true;
                                                    }
                                                    adjustBrightness((int) steps);
                                                }
                                            }
                                            // The reference moves only after an adjustment has
                                            // been applied, or on the first move. Partial travel
                                            // is therefore never lost between events.
                                            lastAdjustY = getTouchRawY(service);
                                            return true;
                                        }
                                        getLabelView(service).setText(getCurrentDateTime());
                                        int topMargin = getSettingMenuParams(service).topMargin;
                                        int menuHeight = dpToPx(299.0F);
                                        int relY = getTouchY(service) - panelTop;
                                        // The setting menu is treated as 299 dp tall and cut into
                                        // six equal bands, one per appButtons slot, measured from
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
                                        if (isBetween(service, relY, topMargin, bound1)) {
                                            selected = 0;
                                        } else if (isBetween(service, relY, bound1, bound2)) {
                                            selected = 1;
                                        } else if (isBetween(service, relY, bound2, bound3)) {
                                            selected = 2;
                                        } else if (isBetween(service, relY, bound3, bound4)) {
                                            selected = 3;
                                        } else if (!isBetween(service, relY, bound4, bound5)) {
                                            if (isBetween(service, relY, bound5, topMargin + menuHeight)) {
                                                selected = 5;
                                            } else {
                                                selected = -1;
                                            }
                                        }
                                        String indexLog = "AAAAAA: cmd index = " + selected;
                                        // Every slot up to settingContextCommands.size() gets tag
                                        // 1 or 0 here. The release loop at 1919 calls
                                        // getTag().toString() without a null check, so at least
                                        // one move must run through this loop before the finger
                                        // lifts.
                                        for (; index < settingContextCommands.size(); index++) {
                                            ImageButton[] buttons = getAppButtons(service);
                                            if (index == selected) {
                                                buttons[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getAppButtons(service)[index].setTag(selectedTag);
                                                getLabelView(service).setText(settingContextCommands.get(index).label);
                                            } else {
                                                buttons[index].setBackgroundDrawable(null);
                                                getAppButtons(service)[index].setTag(clearedTag);
                                            }
                                            getAppButtons(service)[index].requestLayout();
                                        }
                                    } else {
                                        // The orientation menu is 152 dp wide and split into three
                                        // columns measured from its leftMargin in panel
                                        // coordinates (touch X minus panelLeft). At density 3 that
                                        // is 456 px, so the bounds sit 152 and 304 px from the
                                        // margin. The negated test at 1012 gives the last column
                                        // to the final else (landscape).
                                        int leftMargin = getOrientationMenuParams(service).leftMargin;
                                        int menuWidth = dpToPx(152.0F);
                                        int relX = getTouchX(service) - panelLeft;
                                        int bound1 = menuWidth / 3 + leftMargin;
                                        int bound2 = menuWidth * 2 / 3 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isBetween(service, relX, leftMargin, bound1)) {
                                            getPortraitButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getAutoRotateButton(service).setBackgroundDrawable(null);
                                            getLandscapeButton(service).setBackgroundDrawable(null);
                                            getPortraitButton(service).setTag(selectedTag);
                                            getAutoRotateButton(service).setTag(clearedTag);
                                            getLandscapeButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.screen_portrait_notice);
                                        } else if (isBetween(service, relX, bound1, bound2)) {
                                            getPortraitButton(service).setBackgroundDrawable(null);
                                            getAutoRotateButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getLandscapeButton(service).setBackgroundDrawable(null);
                                            getPortraitButton(service).setTag(clearedTag);
                                            getAutoRotateButton(service).setTag(selectedTag);
                                            getLandscapeButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.screen_autorotate_notice);
                                        } else if (!isBetween(service, relX, bound2, leftMargin + menuWidth)) {
                                            getPortraitButton(service).setBackgroundDrawable(null);
                                            getAutoRotateButton(service).setBackgroundDrawable(null);
                                            getLandscapeButton(service).setBackgroundDrawable(null);
                                            getPortraitButton(service).setTag(clearedTag);
                                            getAutoRotateButton(service).setTag(clearedTag);
                                            getLandscapeButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getCurrentDateTime();
                                        } else {
                                            getPortraitButton(service).setBackgroundDrawable(null);
                                            getAutoRotateButton(service).setBackgroundDrawable(null);
                                            getLandscapeButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getPortraitButton(service).setTag(clearedTag);
                                            getAutoRotateButton(service).setTag(clearedTag);
                                            getLandscapeButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.screen_landscape_notice);
                                        }
                                        labelView.setText(text);
                                        getPortraitButton(service).requestLayout();
                                        getAutoRotateButton(service).requestLayout();
                                        lastButton = getLandscapeButton(service);
                                        lastButton.requestLayout();
                                    }
                                } else {
                                    // Menus opened from tab items are laid out horizontally and
                                    // tested on touch X relative to panelLeft. Menus from the top
                                    // row are vertical and tested on touch Y relative to panelTop.
                                    int launchNotice = R.string.launch_notice;
                                    if (selectedApp != null) {
                                        int leftMargin = getAppMenuParams(service).leftMargin;
                                        // The app menu is 217 dp wide with four equal columns:
                                        // launch, info, uninstall, change group. At density 3 (651
                                        // px) with leftMargin 200 the bounds are 362, 525 and 688,
                                        // and the menu ends at 851.
                                        int menuWidth = dpToPx(217.0F);
                                        int relX = getTouchX(service) - panelLeft;
                                        int bound1 = menuWidth / 4 + leftMargin;
                                        int bound2 = menuWidth / 2 + leftMargin;
                                        int bound3 = menuWidth * 3 / 4 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isBetween(service, relX, leftMargin, bound1)) {
                                            getAppLaunchButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getAppInfoButton(service).setBackgroundDrawable(null);
                                            getAppUninstallButton(service).setBackgroundDrawable(null);
                                            getChangeGroupButton(service).setBackgroundDrawable(null);
                                            getAppLaunchButton(service).setTag(selectedTag);
                                            getAppInfoButton(service).setTag(clearedTag);
                                            getAppUninstallButton(service).setTag(clearedTag);
                                            getChangeGroupButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(launchNotice);
                                        } else if (isBetween(service, relX, bound1, bound2)) {
                                            getAppLaunchButton(service).setBackgroundDrawable(null);
                                            getAppInfoButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getAppUninstallButton(service).setBackgroundDrawable(null);
                                            getChangeGroupButton(service).setBackgroundDrawable(null);
                                            getAppLaunchButton(service).setTag(clearedTag);
                                            getAppInfoButton(service).setTag(selectedTag);
                                            getAppUninstallButton(service).setTag(clearedTag);
                                            getChangeGroupButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.appinfo_notice);
                                        } else if (isBetween(service, relX, bound2, bound3)) {
                                            getAppLaunchButton(service).setBackgroundDrawable(null);
                                            getAppInfoButton(service).setBackgroundDrawable(null);
                                            getAppUninstallButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getChangeGroupButton(service).setBackgroundDrawable(null);
                                            getAppLaunchButton(service).setTag(clearedTag);
                                            getAppInfoButton(service).setTag(clearedTag);
                                            getAppUninstallButton(service).setTag(selectedTag);
                                            getChangeGroupButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.uninstall_notice);
                                        } else if (!isBetween(service, relX, bound3, leftMargin + menuWidth)) {
                                            getAppLaunchButton(service).setBackgroundDrawable(null);
                                            getAppInfoButton(service).setBackgroundDrawable(null);
                                            getAppUninstallButton(service).setBackgroundDrawable(null);
                                            getChangeGroupButton(service).setBackgroundDrawable(null);
                                            getAppLaunchButton(service).setTag(clearedTag);
                                            getAppInfoButton(service).setTag(clearedTag);
                                            getAppUninstallButton(service).setTag(clearedTag);
                                            getChangeGroupButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getCurrentDateTime();
                                        } else {
                                            getAppLaunchButton(service).setBackgroundDrawable(null);
                                            getAppInfoButton(service).setBackgroundDrawable(null);
                                            getAppUninstallButton(service).setBackgroundDrawable(null);
                                            getChangeGroupButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getAppLaunchButton(service).setTag(clearedTag);
                                            getAppInfoButton(service).setTag(clearedTag);
                                            getAppUninstallButton(service).setTag(clearedTag);
                                            getChangeGroupButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.changegroup_notice);
                                        }
                                        labelView.setText(text);
                                        getAppLaunchButton(service).requestLayout();
                                        getAppInfoButton(service).requestLayout();
                                        getAppUninstallButton(service).requestLayout();
                                        lastButton = getChangeGroupButton(service);
                                    } else if (selectedLink != null) {
                                        int leftMargin = getLinkMenuParams(service).leftMargin;
                                        // Link and shortcut menus are 103 dp wide and split in
                                        // half: launch on the left, edit on the right.
                                        int menuWidth = dpToPx(103.0F);
                                        int relX = getTouchX(service) - panelLeft;
                                        int bound1 = menuWidth / 2 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isBetween(service, relX, leftMargin, bound1)) {
                                            getLinkLaunchButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getLinkEditButton(service).setBackgroundDrawable(null);
                                            getLinkLaunchButton(service).setTag(selectedTag);
                                            getLinkEditButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(launchNotice);
                                        } else if (!isBetween(service, relX, bound1, leftMargin + menuWidth)) {
                                            getLinkLaunchButton(service).setBackgroundDrawable(null);
                                            getLinkEditButton(service).setBackgroundDrawable(null);
                                            getLinkLaunchButton(service).setTag(clearedTag);
                                            getLinkEditButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getCurrentDateTime();
                                        } else {
                                            getLinkLaunchButton(service).setBackgroundDrawable(null);
                                            getLinkEditButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getLinkLaunchButton(service).setTag(clearedTag);
                                            getLinkEditButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.edit_notice);
                                        }
                                        labelView.setText(text);
                                        getLinkLaunchButton(service).requestLayout();
                                        lastButton = getLinkEditButton(service);
                                    } else if (selectedShortcut != null) {
                                        int leftMargin = getShortcutMenuParams(service).leftMargin;
                                        int menuWidth = dpToPx(103.0F);
                                        int relX = getTouchX(service) - panelLeft;
                                        int bound1 = menuWidth / 2 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isBetween(service, relX, leftMargin, bound1)) {
                                            getShortcutLaunchButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getShortcutEditButton(service).setBackgroundDrawable(null);
                                            getShortcutLaunchButton(service).setTag(selectedTag);
                                            getShortcutEditButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getString(launchNotice);
                                        } else if (!isBetween(service, relX, bound1, leftMargin + menuWidth)) {
                                            getShortcutLaunchButton(service).setBackgroundDrawable(null);
                                            getShortcutEditButton(service).setBackgroundDrawable(null);
                                            getShortcutLaunchButton(service).setTag(clearedTag);
                                            getShortcutEditButton(service).setTag(clearedTag);
                                            labelView = getLabelView(service);
                                            text = getCurrentDateTime();
                                        } else {
                                            getShortcutLaunchButton(service).setBackgroundDrawable(null);
                                            getShortcutEditButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getShortcutLaunchButton(service).setTag(clearedTag);
                                            getShortcutEditButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.edit_notice);
                                        }
                                        labelView.setText(text);
                                        getShortcutLaunchButton(service).requestLayout();
                                        lastButton = getShortcutEditButton(service);
                                    } else if (selectedNotification != null) {
                                        int leftMargin = getNotifiMenuParams(service).leftMargin;
                                        // The notification menu is 201 dp wide with four columns.
                                        // Their order is launch, detail, dismiss, then clear in
                                        // the final else, which differs from the button fields'
                                        // declaration order.
                                        int menuWidth = dpToPx(201.0F);
                                        // All four notification buttons are cleared first, so each
                                        // band below only has to highlight its own button.
                                        getNotifiLaunchButton(service).setBackgroundDrawable(null);
                                        getNotifiDetailButton(service).setBackgroundDrawable(null);
                                        getNotifiClearButton(service).setBackgroundDrawable(null);
                                        getNotifiDismissButton(service).setBackgroundDrawable(null);
                                        getNotifiLaunchButton(service).setTag(clearedTag);
                                        getNotifiDetailButton(service).setTag(clearedTag);
                                        getNotifiClearButton(service).setTag(clearedTag);
                                        getNotifiDismissButton(service).setTag(clearedTag);
                                        int relX = getTouchX(service) - panelLeft;
                                        int bound1 = menuWidth / 4 + leftMargin;
                                        int bound2 = menuWidth * 2 / 4 + leftMargin;
                                        int bound3 = menuWidth * 3 / 4 + leftMargin;
                                        TextView labelView;
                                        String text;
                                        if (isBetween(service, relX, leftMargin, bound1)) {
                                            getNotifiLaunchButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getNotifiLaunchButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.notifi_launch);
                                        } else if (isBetween(service, relX, bound1, bound2)) {
                                            getNotifiDetailButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getNotifiDetailButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.notifi_detail);
                                        } else if (isBetween(service, relX, bound2, bound3)) {
                                            getNotifiDismissButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getNotifiDismissButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.notifi_dismiss);
                                        } else if (!isBetween(service, relX, bound3, leftMargin + menuWidth)) {
                                            labelView = getLabelView(service);
                                            text = getCurrentDateTime();
                                        } else {
                                            getNotifiClearButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                            getNotifiClearButton(service).setTag(selectedTag);
                                            labelView = getLabelView(service);
                                            text = getString(R.string.notifi_clear);
                                        }
                                        labelView.setText(text);
                                        getNotifiLaunchButton(service).requestLayout();
                                        getNotifiDetailButton(service).requestLayout();
                                        getNotifiClearButton(service).requestLayout();
                                        lastButton = getNotifiDismissButton(service);
                                    } else {
                                        // No item or command is selected, so the menu comes from
                                        // the top-row button recorded in mode.
                                        LongPressAction action = mode;
                                        if (action == LongPressAction.shield) {
                                            int topMargin = getShieldMenuParams(service).topMargin;
                                            // The shield menu is vertical, 103 dp tall, with
                                            // transparent in the upper half and black in the lower
                                            // half.
                                            int menuHeight = dpToPx(103.0F);
                                            int relY = getTouchY(service) - panelTop;
                                            int bound1 = menuHeight / 2 + topMargin;
                                            TextView labelView;
                                            String text;
                                            if (isBetween(service, relY, topMargin, bound1)) {
                                                getTransparentShieldButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getBlackShieldButton(service).setBackgroundDrawable(null);
                                                getTransparentShieldButton(service).setTag(selectedTag);
                                                getBlackShieldButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.transparent_shield);
                                            } else if (!isBetween(service, relY, bound1, topMargin + menuHeight)) {
                                                getTransparentShieldButton(service).setBackgroundDrawable(null);
                                                getBlackShieldButton(service).setBackgroundDrawable(null);
                                                getTransparentShieldButton(service).setTag(clearedTag);
                                                getBlackShieldButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getCurrentDateTime();
                                            } else {
                                                getTransparentShieldButton(service).setBackgroundDrawable(null);
                                                getBlackShieldButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getTransparentShieldButton(service).setTag(clearedTag);
                                                getBlackShieldButton(service).setTag(selectedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.black_shield);
                                            }
                                            labelView.setText(text);
                                            getTransparentShieldButton(service).requestLayout();
                                            lastButton = getBlackShieldButton(service);
                                        } else if (action == LongPressAction.home && Build.VERSION.SDK_INT >= 16) {
                                            int topMargin = getHomeMenuParams(service).topMargin;
                                            // 152 dp tall, three rows: back, recents,
                                            // notification.
                                            int menuHeight = dpToPx(152.0F);
                                            int relY = getTouchY(service) - panelTop;
                                            int bound1 = menuHeight / 3 + topMargin;
                                            int bound2 = menuHeight * 2 / 3 + topMargin;
                                            TextView labelView;
                                            String text;
                                            if (isBetween(service, relY, topMargin, bound1)) {
                                                getBackButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getRecentButton(service).setBackgroundDrawable(null);
                                                getNotificationButton(service).setBackgroundDrawable(null);
                                                getBackButton(service).setTag(selectedTag);
                                                getRecentButton(service).setTag(clearedTag);
                                                getNotificationButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.back_action);
                                            } else if (isBetween(service, relY, bound1, bound2)) {
                                                getBackButton(service).setBackgroundDrawable(null);
                                                getRecentButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getNotificationButton(service).setBackgroundDrawable(null);
                                                getBackButton(service).setTag(clearedTag);
                                                getRecentButton(service).setTag(selectedTag);
                                                getNotificationButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.recent_action);
                                            } else if (!isBetween(service, relY, bound2, topMargin + menuHeight)) {
                                                getBackButton(service).setBackgroundDrawable(null);
                                                getRecentButton(service).setBackgroundDrawable(null);
                                                getNotificationButton(service).setBackgroundDrawable(null);
                                                getBackButton(service).setTag(clearedTag);
                                                getRecentButton(service).setTag(clearedTag);
                                                getNotificationButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getCurrentDateTime();
                                            } else {
                                                getBackButton(service).setBackgroundDrawable(null);
                                                getRecentButton(service).setBackgroundDrawable(null);
                                                getNotificationButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getBackButton(service).setTag(clearedTag);
                                                getRecentButton(service).setTag(clearedTag);
                                                getNotificationButton(service).setTag(selectedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.notification);
                                            }
                                            labelView.setText(text);
                                            getBackButton(service).requestLayout();
                                            getRecentButton(service).requestLayout();
                                            lastButton = getNotificationButton(service);
                                        } else {
                                            // Any mode without a menu closes the context-menu
                                            // state and stops processing this move.
                                            if (mode != LongPressAction.move) {
                                                contextMenuActive = false;
                                                contextMenuStartY = -1.0F;
                                                return true;
                                            }
                                            int topMargin = getMoveMenuParams(service).topMargin;
                                            // The move menu is 201 dp tall with four rows: pause
                                            // or stop, app, options, skin customizer.
                                            int menuHeight = dpToPx(201.0F);
                                            int relY = getTouchY(service) - panelTop;
                                            int bound1 = menuHeight / 4 + topMargin;
                                            int bound2 = menuHeight / 2 + topMargin;
                                            int bound3 = menuHeight * 3 / 4 + topMargin;
                                            TextView labelView;
                                            String text;
                                            if (isBetween(service, relY, topMargin, bound1)) {
                                                getPauseButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getAppIconButton(service).setBackgroundDrawable(null);
                                                getOptionButton(service).setBackgroundDrawable(null);
                                                getCustomizeButton(service).setBackgroundDrawable(null);
                                                getPauseButton(service).setTag(selectedTag);
                                                getAppIconButton(service).setTag(clearedTag);
                                                getOptionButton(service).setTag(clearedTag);
                                                getCustomizeButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                // The first row reads pause when the accessibility
                                                // service is enabled and stop otherwise. This
                                                // matches the branch at 2031.
                                                text = getString(TabStartAccessibilityService.isServiceEnabled(instance)
                                                        ? R.string.pause
                                                        : R.string.stop);
                                            } else if (isBetween(service, relY, bound1, bound2)) {
                                                getPauseButton(service).setBackgroundDrawable(null);
                                                getAppIconButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getOptionButton(service).setBackgroundDrawable(null);
                                                getCustomizeButton(service).setBackgroundDrawable(null);
                                                getPauseButton(service).setTag(clearedTag);
                                                getAppIconButton(service).setTag(selectedTag);
                                                getOptionButton(service).setTag(clearedTag);
                                                getCustomizeButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.app_name);
                                            } else if (isBetween(service, relY, bound2, bound3)) {
                                                getPauseButton(service).setBackgroundDrawable(null);
                                                getAppIconButton(service).setBackgroundDrawable(null);
                                                getOptionButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getCustomizeButton(service).setBackgroundDrawable(null);
                                                getPauseButton(service).setTag(clearedTag);
                                                getAppIconButton(service).setTag(clearedTag);
                                                getOptionButton(service).setTag(selectedTag);
                                                getCustomizeButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.app_option);
                                            } else if (!isBetween(service, relY, bound3, topMargin + menuHeight)) {
                                                getPauseButton(service).setBackgroundDrawable(null);
                                                getAppIconButton(service).setBackgroundDrawable(null);
                                                getOptionButton(service).setBackgroundDrawable(null);
                                                getCustomizeButton(service).setBackgroundDrawable(null);
                                                getPauseButton(service).setTag(clearedTag);
                                                getAppIconButton(service).setTag(clearedTag);
                                                getOptionButton(service).setTag(clearedTag);
                                                getCustomizeButton(service).setTag(clearedTag);
                                                labelView = getLabelView(service);
                                                text = getCurrentDateTime();
                                            } else {
                                                getPauseButton(service).setBackgroundDrawable(null);
                                                getAppIconButton(service).setBackgroundDrawable(null);
                                                getOptionButton(service).setBackgroundDrawable(null);
                                                getCustomizeButton(service).setBackgroundDrawable(getResources().getDrawable(R.drawable.dottedrec));
                                                getPauseButton(service).setTag(clearedTag);
                                                getAppIconButton(service).setTag(clearedTag);
                                                getOptionButton(service).setTag(clearedTag);
                                                getCustomizeButton(service).setTag(selectedTag);
                                                labelView = getLabelView(service);
                                                text = getString(R.string.skin_customizer);
                                            }
                                            labelView.setText(text);
                                            getPauseButton(service).requestLayout();
                                            getAppIconButton(service).requestLayout();
                                            getOptionButton(service).requestLayout();
                                            lastButton = getCustomizeButton(service);
                                        }
                                    }
                                    // Each branch leaves its last button in lastButton, so all of
                                    // them get a layout pass here.
                                    lastButton.requestLayout();
                                }
                                getLabelView(service).invalidate();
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
                                    inPanel = getTouchRawX(service) < getPanelWidth(service);
                                } else {
                                    inPanel = getTouchRawX(service) > screenWidth - getPanelWidth(service);
                                }
                            } else {
                                inPanel = getTouchRawY(service) > screenHeight - getPanelHeight(service);
                            }
                            touchInPanel = inPanel;
                            scrollHoldPending = false;
                            // The previously touched item's highlight is replaced with the
                            // transparent frame before this move is hit-tested.
                            if (getCurrentTabGrid(service) != null && getCurrentTabGrid(service).getVisibility() == 0) {
                                View childAt = getCurrentTabGrid(service).getChildAt(touchedChildIndex);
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
                                // Touches above the panel fall straight through to 1745.
                                if (getTouchY(service) >= panelTop) {
                                    // Anything inside the panel but outside the top row is
                                    // content. The top row is handled after this if, at 1712.
                                    if (!isBetween(service, getTouchY(service), panelTop, contentTop)) {
                                        // The tab column stops 20 dp short of columnEdge so the
                                        // scroll strip at 1473 gets those pixels. Right-aligned at
                                        // density 3 with a 1080 px wide screen, columnEdge is 843
                                        // and the tab column runs from 903 to 1080.
                                        int tabColumnLeft = alignLeft ? panelLeft : columnEdge + dpToPx(20.0F);
                                        int tabColumnRight = alignLeft ? columnEdge - dpToPx(20.0F) : panelRight;
                                        if (isBetween(service, getTouchX(service), tabColumnLeft, tabColumnRight)) {
                                            // Touch inside the tab list column
                                            if (getTabGrid(service).canScrollVertically(-1)
                                                    && isBetween(service, getTouchY(service), contentTop, gridTop)) {
                                                longPressTime = -1L;
                                                getLabelView(service).setText(scrollUpHint);
                                                tabScrollDirection = -1;
                                            } else if (isBetween(service, getTouchY(service),
                                                    getTabGrid(service).canScrollVertically(-1) ? gridTop : contentTop,
                                                    getTabGrid(service).canScrollVertically(1) ? gridBottom : cmdTop)) {
                                                // pointToPosition needs grid-local coordinates. X is
                                                // taken from the column's left edge (panelLeft or
                                                // columnEdge) and Y from gridTop.
                                                int pointToPosition = getTabGrid(service).pointToPosition(
                                                        getTouchX(service) - (alignLeft ? panelLeft : columnEdge),
                                                        getTouchY(service) - gridTop);
                                                if (pointToPosition != -1) {
                                                    // onCurrentTabChanged runs only when the finger
                                                    // crosses onto a different tab, not on every move
                                                    // over the same one. A point between rows (-1) keeps
                                                    // the current tab.
                                                    if (pointToPosition != currentTabIndex) {
                                                        currentTabIndex = pointToPosition;
                                                        onCurrentTabChanged();
                                                    }
                                                    String tabLog = "AAAAA:curTab=" + currentTabIndex;
                                                }
                                            } else if (getTabGrid(service).canScrollVertically(1)) {
                                                if (isBetween(service, getTouchY(service), gridBottom, cmdTop)) {
                                                    longPressTime = -1L;
                                                    getLabelView(service).setText(scrollDownHint);
                                                    tabScrollDirection = 1;
                                                } else {
                                                    getLabelView(service).setText(getCurrentDateTime());
                                                }
                                            } else {
                                                getLabelView(service).setText(getCurrentDateTime());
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
                                        // the touch is inside the panel as measured at 1391.
                                        if (touchInPanel) {
                                            if (isBetween(service, getTouchY(service), contentTop, gridTop)) {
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
                                                scrollSpeed = Math.max((int) ((edge - getTouchRawX(service))
                                                        / cmdGridWidth * 10.0F), 1);
                                                // With no visible current grid there is nothing to
                                                // scroll. The label keeps whatever was last set.
                                                if (getCurrentTabGrid(service) == null
                                                        || getCurrentTabGrid(service).getVisibility() != 0) {
                                                    break touchArea;
                                                }
                                                if (getCurrentTabGrid(service).canScrollVertically(-1)) {
                                                    getLabelView(service).setText(scrollUpHint);
                                                    contentScrollDirection = -1;
                                                }
                                            } else if (isBetween(service, getTouchY(service), gridTop, gridBottom)) {
                                                // The scroll strip straddles columnEdge, with the
                                                // wider margin on the tab-column side. Right-aligned
                                                // at density 3 it runs from 813 to 903, ending
                                                // exactly where the tab column begins at 1412.
                                                int scrollLeft = columnEdge - (alignLeft ? scrollMarginLarge : scrollMarginSmall);
                                                int scrollRight = columnEdge + (alignLeft ? scrollMarginSmall : scrollMarginLarge);
                                                if (!isBetween(service, getTouchX(service), scrollLeft, scrollRight)) {
                                                    // Touch on an item of the current tab
                                                    touchedCmdIndex = -1;
                                                    getLabelView(service).setText(tabGridHint);
                                                    try {
                                                        // Item lookup needs a visible grid and a
                                                        // currentTabIndex that still indexes tabGroups. When
                                                        // either is missing the selection from this move
                                                        // stays cleared, apart from touchedCmdIndex.
                                                        if (getCurrentTabGrid(service) != null
                                                                && currentTabIndex >= 0
                                                                && currentTabIndex < tabGroups.size()
                                                                && getCurrentTabGrid(service).getVisibility() == 0) {
                                                            float rawX;
                                                            int left;
                                                            if (alignLeft) {
                                                                rawX = getTouchRawX(service);
                                                                left = getStartColumnWidth(service);
                                                            } else {
                                                                rawX = getTouchRawX(service);
                                                                left = screenWidth - getPanelWidth(service);
                                                            }
                                                            // Item coordinates are relative to the content
                                                            // area's left edge. That edge is startColumnWidth
                                                            // when the tab column sits on the left, and
                                                            // screenWidth - panelWidth otherwise. Y is measured
                                                            // from tabGridTop, which is below the top row and
                                                            // the content padding.
                                                            touchedItemX = (int) (rawX - left);
                                                            touchedItemY = (int) (getTouchRawY(service) - tabGridTop);
                                                            touchedItemPosition = getCurrentTabGrid(service)
                                                                    .pointToPosition(touchedItemX, touchedItemY);
                                                            // getChildAt counts only the children currently laid
                                                            // out. The adapter position is shifted by
                                                            // getFirstVisiblePosition. A miss (-1) gives a
                                                            // negative index, which getChildAt answers with
                                                            // null, leading to the else at 1550.
                                                            touchedChildIndex = touchedItemPosition
                                                                    - getCurrentTabGrid(service).getFirstVisiblePosition();
                                                            View childAt = getCurrentTabGrid(service).getChildAt(touchedChildIndex);
                                                            if (childAt != null) {
                                                                childAt.setBackgroundDrawable(getResources()
                                                                        .getDrawable(R.drawable.dotted_square2));
                                                                // The cast follows the tab type: link tabs hold
                                                                // AppEntry, shortcut tabs FileEntry, notification
                                                                // tabs NotificationEntry, and every other tab
                                                                // InstalledAppInfo. A mismatch throws
                                                                // ClassCastException, which the catch at 1559
                                                                // absorbs.
                                                                if (tabGroups.get(currentTabIndex).type == TabGroup.TabType.link) {
                                                                    FileHelper.AppEntry item = (FileHelper.AppEntry) getCurrentTabGrid(service)
                                                                            .getItemAtPosition(touchedItemPosition);
                                                                    getLabelView(service).setText(((FileHelper.AppEntry) getCurrentTabGrid(service)
                                                                            .getItemAtPosition(touchedItemPosition)).title);
                                                                    // Items are compared by identity. The long-press
                                                                    // clock restarts (0) only when the finger moves to a
                                                                    // different item, so sliding within one item keeps
                                                                    // the pending press.
                                                                    if (item != selectedLink) {
                                                                        longPressTime = 0L;
                                                                        selectedLink = item;
                                                                    }
                                                                    menuAnchorX = getTouchX(service);
                                                                } else if (tabGroups.get(currentTabIndex).type == TabGroup.TabType.shortcut) {
                                                                    FileHelper.FileEntry item = (FileHelper.FileEntry) getCurrentTabGrid(service)
                                                                            .getItemAtPosition(touchedItemPosition);
                                                                    getLabelView(service).setText(((FileHelper.FileEntry) getCurrentTabGrid(service)
                                                                            .getItemAtPosition(touchedItemPosition)).label);
                                                                    if (item != selectedShortcut) {
                                                                        longPressTime = 0L;
                                                                        selectedShortcut = item;
                                                                    }
                                                                    menuAnchorX = getTouchX(service);
                                                                } else {
                                                                    if (tabGroups.get(currentTabIndex).type != TabGroup.TabType.notifis) {
                                                                        FileHelper.InstalledAppInfo item = (FileHelper.InstalledAppInfo) getCurrentTabGrid(service)
                                                                                .getItemAtPosition(touchedItemPosition);
                                                                        getLabelView(service).setText(item.label);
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
                                                                        // overwritten by the touch Y at 1549.
                                                                        break touchArea;
                                                                    }
                                                                    FileHelper.NotificationEntry item = (FileHelper.NotificationEntry) getCurrentTabGrid(service)
                                                                            .getItemAtPosition(touchedItemPosition);
                                                                    getLabelView(service).setText(((FileHelper.NotificationEntry) getCurrentTabGrid(service)
                                                                            .getItemAtPosition(touchedItemPosition)).text);
                                                                    if (item != selectedNotification) {
                                                                        longPressTime = 0L;
                                                                        selectedNotification = item;
                                                                    }
                                                                    menuAnchorX = getTouchX(service);
                                                                }
                                                                // Links, shortcuts and notifications anchor the menu
                                                                // at the touch point on both axes.
                                                                menuAnchorY = getTouchY(service);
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
                                                        e.getMessage();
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
                                                // is cleared at 1401 on every move and set again
                                                // only at 1571, so leaving the strip before the
                                                // check runs cancels the hold.
                                                getHandler(service).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (scrollHoldPending && !scrollHoldActive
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
                                                if (!scrollHoldActive || getCurrentTabGrid(service) == null
                                                        || getCurrentTabGrid(service).getVisibility() != 0) {
                                                    break touchArea;
                                                }
                                                int currentY = getTouchY(service);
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
                                                        ? (double) ((gridBottom * 1.0F - getTouchY(service)) * 2.5F
                                                        / (getTouchY(service) * 1.0F - gridTop))
                                                        : (getTouchY(service) * 1.0F - gridTop) * 2.5F
                                                        / (gridBottom * 1.0F - getTouchY(service)));
                                                // The delta is measured from the previous hold
                                                // position, not the touch-down point. With a factor
                                                // of 6.3, a 20 px downward move scrolls the grid by
                                                // (int) 126.
                                                double delta = getTouchY(service) - lastScrollY;
                                                // scrollListBy exists only from API 19. Older
                                                // devices fall back to scrollBy on the view.
                                                if (Build.VERSION.SDK_INT >= 19) {
                                                    getCurrentTabGrid(service).scrollListBy((int) (scrollFactor * delta));
                                                } else {
                                                    getCurrentTabGrid(service).scrollBy(0, (int) (scrollFactor * delta));
                                                }
                                                lastScrollY = getTouchY(service);
                                            } else {
                                                // The negated test routes the band between
                                                // gridBottom and cmdTop to the scroll-down code at
                                                // 1689. Only cmdTop..cmdBottom reaches the command
                                                // grid here.
                                                if (!isBetween(service, getTouchY(service), gridBottom, cmdTop)) {
                                                    TextView labelView;
                                                    String text;
                                                    // cmdGridEnabled is also checked here. With the grid
                                                    // turned off, cmdGridHeight is 0, so the band is
                                                    // empty anyway.
                                                    if (isBetween(service, getTouchY(service), cmdTop, cmdBottom) && cmdGridEnabled) {
                                                        // Touch on the command grid
                                                        selectedApp = null;
                                                        selectedLink = null;
                                                        selectedShortcut = null;
                                                        selectedNotification = null;
                                                        float rawX;
                                                        float left;
                                                        if (alignLeft) {
                                                            rawX = getTouchRawX(service);
                                                            left = getStartColumnWidth(service);
                                                        } else {
                                                            rawX = getTouchRawX(service);
                                                            left = screenWidth - getPanelWidth(service);
                                                        }
                                                        touchedItemX = (int) (rawX - left);
                                                        // The command grid sits at the very bottom of the
                                                        // screen. Its local Y is raw Y minus (screenHeight -
                                                        // cmdGridHeight). At density 3 with screen height
                                                        // 2340 that is raw Y - 2146, matching cmdTop.
                                                        touchedItemY = (int) (getTouchRawY(service) - (screenHeight - cmdGridHeight));
                                                        int pointToPosition = getCmdGrid(service).pointToPosition(touchedItemX, touchedItemY);
                                                        // The long press re-arms only when the finger
                                                        // reaches a different command that is inside the
                                                        // list. -1 and positions past the last command fail
                                                        // the range check.
                                                        if (pointToPosition != touchedCmdIndex
                                                                && isBetween(service, pointToPosition, 0, cmdGridCommands.size() - 1)) {
                                                            longPressTime = 0L;
                                                            // The command named by anchoredCommand opens its
                                                            // menu under its own anchor view when that view
                                                            // exists. Every other command anchors at the touch X
                                                            // and keeps the earlier cmdAnchorY.
                                                            if (cmdGridCommands.get(pointToPosition).label.equals(anchoredCommand)) {
                                                                if (getCmdAnchorView(service) != null) {
                                                                    int[] location = new int[2];
                                                                    getCmdAnchorView(service).getLocationOnScreen(location);
                                                                    cmdAnchorX = getCmdAnchorView(service).getWidth() / 2 + location[0];
                                                                    cmdAnchorY = getCmdAnchorView(service).getHeight() + location[1];
                                                                } else {
                                                                    cmdAnchorX = getTouchX(service);
                                                                    cmdAnchorY = getTouchY(service);
                                                                }
                                                            } else {
                                                                cmdAnchorX = getTouchX(service);
                                                            }
                                                        }
                                                        touchedCmdIndex = pointToPosition;
                                                        // touchedCmdIndex is stored before this check, so an
                                                        // out-of-range value (including -1) stays recorded.
                                                        // Later readers must range-check it, as 1854 does.
                                                        if (touchedCmdIndex < 0 || touchedCmdIndex >= cmdGridCommands.size()) {
                                                            break touchArea;
                                                        }
                                                        CommandInfo command = cmdGridCommands.get(touchedCmdIndex);
                                                        if (command == null) {
                                                            break touchArea;
                                                        }
                                                        // && binds tighter than ||. The first clause reads
                                                        // (not first and not second) or API 16+. The three
                                                        // JellyBean-named commands need API 16 and the
                                                        // lollipop one needs API 21. On older devices the
                                                        // label shows the date and time instead of the
                                                        // command name, and 1856 repeats the same test so
                                                        // the command is not run on release.
                                                        if ((!command.label.equals(firstJellyBeanCommand)
                                                                && !command.label.equals(secondJellyBeanCommand)
                                                                || Build.VERSION.SDK_INT >= 16)
                                                                && (!command.label.equals(lollipopCommand)
                                                                || Build.VERSION.SDK_INT >= 21)
                                                                && (!command.label.equals(thirdJellyBeanCommand)
                                                                || Build.VERSION.SDK_INT >= 16)) {
                                                            labelView = getLabelView(service);
                                                            text = cmdGridCommands.get(touchedCmdIndex).label;
                                                        } else {
                                                            labelView = getLabelView(service);
                                                            text = getCurrentDateTime();
                                                        }
                                                    } else {
                                                        longPressTime = -1L;
                                                        touchedCmdIndex = -1;
                                                        selectedApp = null;
                                                        selectedLink = null;
                                                        selectedShortcut = null;
                                                        selectedNotification = null;
                                                        labelView = getLabelView(service);
                                                        text = getCurrentDateTime();
                                                    }
                                                    labelView.setText(text);
                                                    break touchArea;
                                                }
                                                // Scroll-down band between the tab grid and the
                                                // command grid. It mirrors the scroll-up band at
                                                // 1454 but sets direction 1.
                                                longPressTime = -1L;
                                                touchedCmdIndex = -1;
                                                selectedApp = null;
                                                selectedLink = null;
                                                selectedShortcut = null;
                                                selectedNotification = null;
                                                int edge = alignLeft ? panelRight : columnEdge;
                                                // Same distance-based speed as 1462.
                                                scrollSpeed = Math.max((int) ((edge - getTouchRawX(service))
                                                        / cmdGridWidth * 10.0F), 1);
                                                if (getCurrentTabGrid(service) == null
                                                        || getCurrentTabGrid(service).getVisibility() != 0) {
                                                    break touchArea;
                                                }
                                                // The hint and direction are set only while the grid
                                                // can still scroll down. At the end of the list,
                                                // scrolling stops without a message.
                                                if (getCurrentTabGrid(service).canScrollVertically(1)) {
                                                    getLabelView(service).setText(scrollDownHint);
                                                    contentScrollDirection = 1;
                                                }
                                            }
                                            // Reached by every content path that does not break
                                            // earlier, so the scroll buttons reflect the
                                            // directions set on this move.
                                            updateScrollButtons(service);
                                        }
                                        break touchArea;
                                    }
                                    // Touch on the top row: select one of its buttons
                                    int buttonSize = dpToPx(28.0F);
                                    int rowRight = alignLeft ? getPanelWidth(service) : screenWidth;
                                    int x = getTouchX(service);
                                    // The this-app and alarm ranges overlap between 84 and 129.
                                    // This test comes first, so the overlap goes to this-app.
                                    if (isBetween(service, x, 0, dpToPx(15.0F) + buttonSize)) {
                                        mode = LongPressAction.thisapp;
                                        getLabelView(service).setText(getString(R.string.app_setting));
                                    } else if (isBetween(service, x, buttonSize, rowRight - buttonSize * 4 - dpToPx(15.0F))) {
                                        mode = LongPressAction.alarm;
                                        getLabelView(service).setText(getCurrentDateTime());
                                    } else if (isBetween(service, x, rowRight - buttonSize * 4 - dpToPx(15.0F), rowRight - buttonSize * 3)) {
                                        mode = LongPressAction.pin;
                                        getLabelView(service).setText(getString(R.string.pin_action));
                                    } else if (isBetween(service, x, rowRight - buttonSize * 3, rowRight - buttonSize * 2)) {
                                        mode = LongPressAction.shield;
                                        getLabelView(service).setText(getString(R.string.cover_action));
                                    } else if (isBetween(service, x, rowRight - buttonSize * 2, rowRight - buttonSize * 1)) {
                                        mode = LongPressAction.home;
                                        getLabelView(service).setText(getString(R.string.home_action));
                                    } else if (isBetween(service, x, rowRight - buttonSize, rowRight)) {
                                        mode = LongPressAction.move;
                                        getLabelView(service).setText(getString(R.string.move_action));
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
                                        menuAnchorX = getTouchX(service);
                                        menuAnchorY = getTouchY(service);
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
                                    getScrollLineLeft(service).setVisibility(8);
                                    scrollLine = getScrollLineLeft(service);
                                } else {
                                    getScrollLineRight(service).setVisibility(8);
                                    scrollLine = getScrollLineRight(service);
                                }
                                scrollLine.invalidate();
                            }
                        } else {
                            ImageButton scrollLine;
                            // ACTION_UP (1). Any other action, such as a cancel, goes to 2059 and
                            // only drops the scroll hold.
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
                                        // tap-to-open enabled the tap is passed to handleQuickTap.
                                        // Otherwise only the handle image changes, and no item or
                                        // command is run.
                                        if (now - touchDownTime < tapTimeout) {
                                            if (FileHelper.isTapToOpenEnabled(service, true)) {
                                                touchHandled = true;
                                                swipeOpened = false;
                                                handleQuickTap((Context) instance);
                                            } else {
                                                getStartHandle(service).setImageDrawable(handleActiveDrawable);
                                            }
                                        } else {
                                            // Launching on release is allowed only while
                                            // currentTabIndex still indexes tabGroups and names an
                                            // app group.
                                            if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && TabGroup.isAppGroup(currentTabIndex)) {
                                                int position = touchedItemPosition;
                                                // Position equal to the group size is accepted so
                                                // the extra trailing item of group 0 can open the
                                                // dialer.
                                                if (position >= 0 && position <= FileHelper.appGroups[tabGroups.get(currentTabIndex).index].size()) {
                                                    Intent launchIntent;
                                                    // The item after the last app of the first group opens the dialer
                                                    if (tabGroups.get(currentTabIndex).index == 0
                                                            && touchedItemPosition == FileHelper.appGroups[tabGroups.get(currentTabIndex).index].size()) {
                                                        launchIntent = new Intent("android.intent.action.DIAL");
                                                    } else {
                                                        launchIntent = FileHelper.appGroups[tabGroups.get(currentTabIndex).index]
                                                                .get(touchedItemPosition).launchIntent;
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
                                                            e.getMessage();
                                                            Toast.makeText(instance,
                                                                    FileHelper.appGroups[tabGroups.get(currentTabIndex).index]
                                                                    .get(touchedItemPosition).label + " "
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
                                                    && touchedItemPosition <= getShortcutList().size()) {
                                                launchShortcutAt(service, touchedItemPosition);
                                            } else if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && tabGroups.get(currentTabIndex).type == TabGroup.TabType.link
                                                    && touchedItemPosition >= 0
                                                    && touchedItemPosition <= getLinkList().size()) {
                                                launchLinkAt(service, touchedItemPosition);
                                            } else if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                    && tabGroups.get(currentTabIndex).type == TabGroup.TabType.notifis
                                                    && Build.VERSION.SDK_INT >= 18
                                                    && touchedItemPosition >= 0
                                                    && touchedItemPosition <= MyNotificationListenerService.notifications.size()) {
                                                launchNotificationAt(service, touchedItemPosition);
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
                                                        && getNotifisEnabler(service).getVisibility() == 0
                                                        && isBetween(service, getTouchY(service), gridTop, gridBottom)
                                                        && isBetween(service, getTouchX(service),
                                                        alignLeft ? columnEdge : panelLeft,
                                                        alignLeft ? panelRight : columnEdge)) {
                                                    MyNotificationListenerService.openAccessSettings(service, true, false);
                                                    break touchUp;
                                                }
                                                // The same rule for the recent-apps tab: an empty
                                                // tap while its enabler is visible opens the
                                                // accessibility settings.
                                                if (currentTabIndex >= 0 && currentTabIndex < tabGroups.size()
                                                        && tabGroups.get(currentTabIndex).type == TabGroup.TabType.recentapp
                                                        && touchedItemPosition == -1
                                                        && getRecentEnabler(service).getVisibility() == 0
                                                        && isBetween(service, getTouchY(service), gridTop, gridBottom)
                                                        && isBetween(service, getTouchX(service),
                                                        alignLeft ? columnEdge : panelLeft,
                                                        alignLeft ? panelRight : columnEdge)) {
                                                    instance.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS")
                                                            .addFlags(268435456));
                                                    break touchUp;
                                                }
                                                // A command is performed only when the last move
                                                // left a valid index and the same API gates as 1663
                                                // pass. Commands shown with the date and time are
                                                // never run.
                                                if (touchedCmdIndex >= 0 && touchedCmdIndex < cmdGridCommands.size()) {
                                                    CommandInfo command = cmdGridCommands.get(touchedCmdIndex);
                                                    if (command != null && (!command.label.equals(firstJellyBeanCommand)
                                                            && !command.label.equals(secondJellyBeanCommand)
                                                            || Build.VERSION.SDK_INT >= 16)
                                                            && (!command.label.equals(lollipopCommand)
                                                            || Build.VERSION.SDK_INT >= 21)
                                                            && (!command.label.equals(thirdJellyBeanCommand)
                                                            || Build.VERSION.SDK_INT >= 16)) {
                                                        performCommand((Context) instance, touchedCmdIndex);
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
                                                            getStartHandle(service).setImageDrawable(handleActiveDrawable);
                                                            break;
                                                        case shield:
                                                            setBackgroundMode(BackgroundMode.undefined);
                                                            break;
                                                        case home:
                                                            goHome((Context) instance);
                                                            break;
                                                        // Returning here skips the scroll-hold reset and the
                                                        // scroll-line hiding at 2052–2068.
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
                                                hideOrientationMenuOf(service);
                                                // Exactly one orientation button can carry tag 1. If
                                                // the finger lifted outside the menu, none does and
                                                // nothing changes.
                                                if (getPortraitButton(service).getTag() != null
                                                        && getPortraitButton(service).getTag().toString().equals("1")) {
                                                    setScreenOrientation(service, false, 0);
                                                } else if (getAutoRotateButton(service).getTag() != null
                                                        && getAutoRotateButton(service).getTag().toString().equals("1")) {
                                                    // The two flags select auto-rotate, or a fixed
                                                    // orientation where 0 is portrait and 1 landscape.
                                                    // The same arguments are used by the click listeners
                                                    // at 517–533.
                                                    setScreenOrientation(service, true, 0);
                                                } else if (getLandscapeButton(service).getTag() != null
                                                        && getLandscapeButton(service).getTag().toString().equals("1")) {
                                                    setScreenOrientation(service, false, 1);
                                                }
                                            } else if (type == CommandType.setting) {
                                                hideSettingMenuOf(service);
                                                // Unlike the other menus, these tags are read
                                                // without a null check. This relies on the move loop
                                                // at 974 having tagged every slot.
                                                for (int i = 0; i < settingContextCommands.size(); i++) {
                                                    if (getAppButtons(service)[i].getTag().toString().equals("1")) {
                                                        performAction(service, settingContextCommands.get(i).type);
                                                    }
                                                }
                                            }
                                        }
                                        // Each selection kind is checked on its own. Because the
                                        // move code keeps only one kind set, a single release runs
                                        // at most one item action.
                                        if (selectedApp != null) {
                                            hideAppMenuOf(service);
                                            if (getAppInfoButton(service).getTag() != null
                                                    && getAppInfoButton(service).getTag().toString().equals("1")) {
                                                openAppDetailsOf(service, selectedApp.packageName);
                                            } else if (getAppLaunchButton(service).getTag() != null
                                                    && getAppLaunchButton(service).getTag().toString().equals("1")) {
                                                try {
                                                    startActivity(selectedApp.launchIntent.addFlags(268435456));
                                                } catch (Exception e) {
                                                    e.getMessage();
                                                    Toast.makeText(instance,
                                                            selectedApp.label + " " + getString(R.string.fail_to_launch_notice),
                                                            0).show();
                                                }
                                            } else if (getAppUninstallButton(service).getTag() != null
                                                    && getAppUninstallButton(service).getTag().toString().equals("1")) {
                                                try {
                                                    Intent intent = new Intent("android.intent.action.DELETE");
                                                    intent.setData(Uri.parse("package:" + selectedApp.packageName))
                                                            .addFlags(268435456);
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.getMessage();
                                                }
                                            } else if (getChangeGroupButton(service).getTag() != null
                                                    && getChangeGroupButton(service).getTag().toString().equals("1")) {
                                                changeAppGroupOf(service, selectedApp.packageName);
                                            }
                                        }
                                        if (selectedLink != null) {
                                            hideLinkMenuOf(service);
                                            if (getLinkLaunchButton(service).getTag() != null
                                                    && getLinkLaunchButton(service).getTag().toString().equals("1")) {
                                                launchLinkOf(service, selectedLink.url);
                                            } else if (getLinkEditButton(service).getTag() != null
                                                    && getLinkEditButton(service).getTag().toString().equals("1")) {
                                                ArrayList<FileHelper.AppEntry> links = FileHelper.getLinks(instance, false);
                                                // Stored links are matched on both url and title. If
                                                // several entries share both, the editor is opened
                                                // once for each match.
                                                for (int i = 0; i < links.size(); i++) {
                                                    if (links.get(i).url.equals(selectedLink.url)
                                                            && links.get(i).title.equals(selectedLink.title)) {
                                                        openLinkEditorAt(service, i);
                                                    }
                                                }
                                            }
                                        }
                                        if (selectedShortcut != null) {
                                            hideShortcutMenuOf(service);
                                            if (getShortcutLaunchButton(service).getTag() != null
                                                    && getShortcutLaunchButton(service).getTag().toString().equals("1")) {
                                                launchShortcutOf(service, selectedShortcut);
                                            } else if (getShortcutEditButton(service).getTag() != null
                                                    && getShortcutEditButton(service).getTag().toString().equals("1")) {
                                                ArrayList<FileHelper.FileEntry> shortcuts = FileHelper.getShortcuts(instance, false);
                                                for (int i = 0; i < shortcuts.size(); i++) {
                                                    if (shortcuts.get(i).path.equals(selectedShortcut.path)
                                                            && shortcuts.get(i).label.equals(selectedShortcut.label)) {
                                                        openShortcutEditorAt(service, i);
                                                    }
                                                }
                                            }
                                        }
                                        if (selectedNotification != null) {
                                            hideNotifiMenuOf(service);
                                            if (getNotifiLaunchButton(service).getTag() != null
                                                    && getNotifiLaunchButton(service).getTag().toString().equals("1")) {
                                                launchNotificationOf(service, selectedNotification);
                                            } else if (getNotifiDetailButton(service).getTag() != null
                                                    && getNotifiDetailButton(service).getTag().toString().equals("1")) {
                                                openNotificationDetailOf(service, service, selectedNotification);
                                            } else if (getNotifiClearButton(service).getTag() != null
                                                    && getNotifiClearButton(service).getTag().toString().equals("1")) {
                                                clearNotifications(service);
                                            } else if (getNotifiDismissButton(service).getTag() != null
                                                    && getNotifiDismissButton(service).getTag().toString().equals("1")) {
                                                dismissNotificationOf(service, selectedNotification);
                                            }
                                        }
                                        // Shield, home and move menus come from the top row and
                                        // are looked up through mode rather than through a
                                        // selected item.
                                        if (mode == LongPressAction.shield) {
                                            hideShieldMenuOf(service);
                                            if (getTransparentShieldButton(service).getTag() != null
                                                    && getTransparentShieldButton(service).getTag().toString().equals("1")) {
                                                setBackgroundMode(BackgroundMode.transparent);
                                            } else if (getBlackShieldButton(service).getTag() != null
                                                    && getBlackShieldButton(service).getTag().toString().equals("1")) {
                                                setBackgroundMode(BackgroundMode.black);
                                            }
                                        }
                                        if (mode == LongPressAction.home) {
                                            hideHomeMenuOf(service);
                                            if (getBackButton(service).getTag() != null
                                                    && getBackButton(service).getTag().toString().equals("1")) {
                                                performBack();
                                            } else if (getRecentButton(service).getTag() != null
                                                    && getRecentButton(service).getTag().toString().equals("1")) {
                                                performRecents();
                                            } else if (getNotificationButton(service).getTag() != null
                                                    && getNotificationButton(service).getTag().toString().equals("1")) {
                                                performAction(service, CommandType.notification);
                                            }
                                        }
                                        if (mode == LongPressAction.move) {
                                            hideMoveMenuOf(service);
                                            if (getPauseButton(service).getTag() != null
                                                    && getPauseButton(service).getTag().toString().equals("1")) {
                                                // Pause re-arms a restart through the accessibility
                                                // service only when that service is enabled.
                                                // Otherwise it tells the user to enable it. The
                                                // panel is stopped in both cases.
                                                if (!TabStartAccessibilityService.isServiceEnabled(service)) {
                                                    Toast.makeText(service,
                                                            getString(R.string.enable_accessibility_to_restart),
                                                            1).show();
                                                } else {
                                                    TabStartAccessibilityService.restartPending = true;
                                                }
                                                stopPanel();
                                            } else if (getAppIconButton(service).getTag() != null
                                                    && getAppIconButton(service).getTag().toString().equals("1")) {
                                                startActivity(new Intent(service, MainActivity.class).addFlags(268435456));
                                            } else if (getOptionButton(service).getTag() != null
                                                    && getOptionButton(service).getTag().toString().equals("1")) {
                                                startActivity(new Intent(service, PreferencesActivity.class).addFlags(268435456));
                                            } else if (getCustomizeButton(service).getTag() != null
                                                    && getCustomizeButton(service).getTag().toString().equals("1")) {
                                                startActivity(new Intent(service, SkinCustomizerActivity.class).addFlags(268435456));
                                            }
                                        }
                                    }
                                }
                                scrollHoldPending = false;
                                scrollHoldActive = false;
                                if (!alignLeft) {
                                    scrollLine = getScrollLineRight(service);
                                } else {
                                    scrollLine = getScrollLineLeft(service);
                                }
                            } else {
                                scrollHoldPending = false;
                                scrollHoldActive = false;
                                if (!alignLeft) {
                                    scrollLine = getScrollLineRight(service);
                                } else {
                                    scrollLine = getScrollLineLeft(service);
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
                        moveHandleTo(getTouchX(service), getTouchY(service));
                    } else if (event.getAction() == 1) {
                        getStartBox(service).setBackgroundColor(0);
                        getMoveDoneButton(service).setVisibility(8);
                        getMoveHintText(service).setVisibility(8);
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
                            moveHandleTo(touchX, touchY);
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
                        if (cameraOn) {
                            delayTouch(1000L);
                        }
                        lastEventTime = System.currentTimeMillis();
                        // GONE (8) means the panel is closed, so a touch opens it with a short
                        // vibration. An open panel is instead passed to updateOverlayPosition.
                        if (overlayLayout.getVisibility() == 8) {
                            vibrate((Context) TabStartService.this, 50);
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
                        // Same straight-line swipe test as 895, using dragThreshold.
                        if (overlayLayout.getVisibility() != 0) {
                            if (!swipeChecked) {
                                double pow = Math.pow(downX - touchX, 2.0);
                                double sqrt = Math.sqrt(Math.pow(downY - touchY, 2.0) + pow);
                                String distanceLog = "Travel distance = " + sqrt;
                                if (sqrt > dragThreshold) {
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
                        if (now - touchDownTime < tapTimeout && FileHelper.isTapToOpenEnabled(TabStartService.this, true)) {
                            touchHandled = true;
                            swipeOpened = false;
                            handleQuickTap((Context) instance);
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
                            moveHandleTo(touchX, touchY);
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
        startShotButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                updateOverlayPosition();
                return true;
            }
        });
        fillButton.setOnClickListener(new View.OnClickListener() {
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
                MyNotificationListenerService.openAccessSettings(TabStartService.this, true, false);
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
        String timingLog = "TSS: Add scren tab DONE in:" + (System.currentTimeMillis() - currentTimeMillis) + " milisecs";
        // Holds a time 3000 ms after the build finished.
        touchBlockedUntil = System.currentTimeMillis() + 3000L;
        // The camera delay applied at 864 and 2111 is off after every build.
        cameraOn = false;
        stripesDrawable = getResources().getDrawable(R.drawable.horistripes);
    }
}
