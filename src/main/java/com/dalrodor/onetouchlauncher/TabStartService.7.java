package com.dalrodor.onetouchlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodor.onetouchlauncher.FileHelper;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

/**
 * Foreground overlay service for the launcher panel. The WindowManager, overlay view, clipboard
 * hooks and cached formats are static so static helpers and other components can reach them, and
 * the running service itself through instance. hideOverlay, onScreenStateChanged and fadeInView
 * check instance for null first; performGlobalBack, performGlobalRecents and getCurrentDateTime
 * read it directly, so they need a live service.
 */
public class TabStartService extends Service
{
    /**
     * Cleared to null at the end of destroyService; static helpers read the live service through
     * it.
     */
    public static TabStartService instance;
    public static WindowManager windowManager;
    public static View overlayView;
    public static WindowManager.LayoutParams overlayParams;
    public static ClipboardManager clipboardManager;
    public static ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    public static boolean fadeInRunning;
    /**
     * While true, hideOverlay leaves everything in place. destroyService removes the cover and
     * then resets the flag.
     */
    public static boolean coverShown;
    public static ArrayList<FileHelper.AppEntry> clipboardItems;
    public static ArrayList<FileHelper.FileEntry> clipboardShortcuts;
    public static Vibrator vibrator;
    /**
     * Lazily filled by getCurrentDateTime and never reset there.
     */
    public static Format dateFormat;
    public static Format dateFormat2;
    public ImageButton barThirdButton;
    public View coverView;
    public ImageButton barFourthButton;
    public ImageButton barFifthButton;
    public RelativeLayout.LayoutParams sectionFiveParams;
    public int animDuration;
    public ImageButton barSixthButton;
    public ImageButton sectionFiveFirstButton;
    public Button applyButton;
    public ImageButton sectionFiveSecondButton;
    public TextView infoText;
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
    public float dragX;
    public ImageButton sectionThreeFirstButton;
    public float dragY;
    public ImageButton sectionThreeSecondButton;
    public int lastTouchX;
    public ImageButton sectionThreeThirdButton;
    public int lastTouchY;
    public ImageButton sectionThreeFourthButton;
    public Drawable handleDrawable;
    public GridView[] gridViews;
    public int displayMode;
    public GridView gridView;
    public CommandItem currentCommand;
    public Drawable defaultIcon;
    public GridView appGrid;
    public TextView headerText;
    public Drawable fallbackIcon;
    public GridView contactGrid;
    public TextView subheaderText;
    public GridView fileGrid;
    public int gridColumn;
    public GridView bookmarkGrid;
    public int gridRow;
    public String appName;
    public RelativeLayout gridPanel;
    public ImageButton gridPanelButton;
    public GridView allAppsGrid;
    public ImageButton fadingView;
    public Drawable placeholderIcon;
    public LayoutInflater layoutInflater;
    public RelativeLayout.LayoutParams gridPanelParams;
    public Handler handler;
    public RelativeLayout appContextMenuBox;
    public PackageManager packageManager;
    public LinearLayout appContextMenuBoxContent;
    public Timer timer1;
    public RelativeLayout mainLayout;
    public RelativeLayout.LayoutParams appContextMenuParams;
    public RelativeLayout overlayLayout;
    public ImageButton actionAppInfoIcon;
    public Timer timer2;
    public RelativeLayout backPanel;
    public ImageButton actionUninstallAppIcon;
    public TextView clockLabel;
    public ImageButton actionLaunchIcon;
    public RelativeLayout headerPanel;
    public ImageButton actionChangeGroupIcon;
    public RelativeLayout footerPanel;
    public LinearLayout buttonBar;
    public RelativeLayout.LayoutParams sectionFourParams;
    public ImageButton barFirstButton;
    public ImageButton sectionFourFirstButton;
    public ImageButton barSecondButton;
    public ImageButton sectionFourSecondButton;
    public ImageButton sectionFourThirdButton;
    public boolean isLocked = false;
    public boolean commandsEnabled = true;
    public boolean dismissOnTap = false;
    public boolean isEnabled = true;
    public boolean gyroEnabled = false;
    public boolean isAnimating = false;
    public ActionType currentAction = ActionType.nothing;
    /**
     * Six slots. getSectionTwoButtons returns this same array, so callers share it.
     */
    public ImageButton[] sectionTwoButtons = new ImageButton[6];
    public int selectedIndex = -1;
    public boolean layoutShown = false;
    public int iconSize2 = 120;
    public ImageButton orientationButton = null;
    public ImageButton orientationButton2 = null;
    /**
     * Created with the service and unregistered in destroyService.
     */
    public BroadcastReceiver screenReceiver = new ScreenOnOffReceiver();

    /**
     * Non-static inner class, so each item keeps a reference to its enclosing service. The
     * constructor always overwrites the default label.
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

    public enum PreferredAppType {
        calculator,
        calendar,
        camera
    }

    /**
     * Opens a file or folder entry. A missing path only shows a toast. A file gets a VIEW intent,
     * sent to any app when packageName is empty or limited to that package otherwise. A folder
     * gets the "resource/folder" type. An activity starts only when the intent resolves; otherwise
     * a toast explains why. An existing entry that is neither file nor folder does nothing.
     */
    public final void openFile(FileHelper.FileEntry entry) {
        if (!FileHelper.exists(entry.path)) {
            Toast.makeText(this, getString(R.string.file_folder_not_exist), Toast.LENGTH_SHORT).show();
        } else if (FileHelper.isFile(entry)) {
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
                    // Fall back to the first type FileHelper lists for the extension. If that list
                    // is empty too, mimeType stays null and the intent carries the data with no
                    // type.
                    if (mimeType == null) {
                        ArrayList mimeTypes = FileHelper.mimeTypesFor(extension);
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
                        ArrayList mimeTypes = FileHelper.mimeTypesFor(extension);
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
        } else if (FileHelper.isFolder(entry)) {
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
        return service.actionAppInfoIcon;
    }

    public static ImageButton getActionUninstallAppIcon(TabStartService service) {
        return service.actionUninstallAppIcon;
    }

    public static ImageButton getActionLaunchIcon(TabStartService service) {
        return service.actionLaunchIcon;
    }

    public static ImageButton getActionChangeGroupIcon(TabStartService service) {
        return service.actionChangeGroupIcon;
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
            FileHelper.ShortcutEntry entry) {
        service.openAppNotificationSettings(context, entry);
    }

    public static void openFileFor(TabStartService service, FileHelper.FileEntry entry) {
        service.openFile(entry);
    }

    public static void runNotificationActionFor(TabStartService service, FileHelper.ShortcutEntry entry) {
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
                            // instance is read again when the runnable runs rather than using the
                            // service captured above.
                            ViewPropertyAnimator animator = TabStartService.instance.fadingView.animate().alpha(1.0F);
                            animator.setDuration(duration == 0L ? TabStartService.instance.animDuration : duration)
                                    .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The flag is cleared only when the animation ends, including
                                    // when it is cancelled; until then other code sees a fade in
                                    // progress.
                                    TabStartService.fadeInRunning = false;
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

    public static void dismissNotificationFor(TabStartService service, FileHelper.ShortcutEntry entry) {
        service.dismissNotification(entry);
    }

    public static void openAppDetailsFor(TabStartService service, String packageName) {
        service.openAppDetails(packageName);
    }

    public static void hidePanelCenterFor(TabStartService service) {
        service.hidePanelCenter();
    }

    public static TextView getSubheaderText(TabStartService service) {
        return service.subheaderText;
    }

    public static void launchShortcutFor(TabStartService service, int index) {
        service.launchShortcut(index);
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

    public static void hidePanelBottomFor(TabStartService service) {
        service.hidePanelBottom();
    }

    public static int setLastTouchY(TabStartService service, int y) {
        service.lastTouchY = y;
        return y;
    }

    public static RelativeLayout.LayoutParams getSectionSevenParams(TabStartService service) {
        return service.sectionSevenParams;
    }

    public static void hidePanelRightFor(TabStartService service) {
        service.hidePanelRight();
    }

    public static RelativeLayout.LayoutParams getSectionEightParams(TabStartService service) {
        return service.sectionEightParams;
    }

    public static void hidePanelLeftFor(TabStartService service) {
        service.hidePanelLeft();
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
                    // Whether sensor listening is stopped depends on FileHelper.prepare;
                    // closePanel runs either way.
                    if (FileHelper.prepare(instance, false)) {
                        instance.stopSensorListening();
                    }
                    instance.closePanel();
                } else {
                    // The restart waits 5000 ms and reads instance when it fires, not when it was
                    // scheduled.
                    instance.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TabStartService.instance.startSensorListening();
                        }
                    }, 5000L);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static ArrayList getFileEntries() {
        return clipboardShortcuts;
    }

    public static void hidePanelTopFor(TabStartService service) {
        service.hidePanelTop();
    }

    public static void buildPanelFor(TabStartService service) {
        service.buildPanel();
    }

    public static ArrayList getAppEntries() {
        return clipboardItems;
    }

    public static void updateTabGridsFor(TabStartService service) {
        service.updateTabGrids();
    }

    public static int getGridColumn(TabStartService service) {
        return service.gridColumn;
    }

    public static void hideSecondaryPanelFor(TabStartService service) {
        service.hideSecondaryPanel();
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
            if (TabStartAccessibilityService.isEnabled(instance)) {
                TabStartAccessibilityService.performAction(1);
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
        return service.applyButton;
    }

    public static int getDisplayMode(TabStartService service) {
        return service.displayMode;
    }

    public static TextView getInfoText(TabStartService service) {
        return service.infoText;
    }

    public static GridView getBookmarkGrid(TabStartService service) {
        return service.bookmarkGrid;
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
                e.getMessage();
            }
            // These steps run even when removing the overlay threw.
            TabStartService service = instance;
            if (service != null) {
                service.resetPanels();
                instance.restoreScreenSettings();
                TabStartService current = instance;
                if (current.layoutShown) {
                    current.hideFullLayout();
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
                e.getMessage();
            }
            try {
                if (windowManager != null && overlayView != null) {
                    windowManager.removeView(overlayView);
                }
            } catch (Exception e) {
                e.getMessage();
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
                e.getMessage();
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
                e.getMessage();
            }
            try {
                instance.unregisterInstallReceiver();
            } catch (Exception e) {
                e.getMessage();
            }
            try {
                instance.stopSensorListening();
            } catch (Exception e) {
                e.getMessage();
            }
            try {
                // Unregistering throws if the receiver was never registered; the try keeps
                // shutdown going.
                instance.unregisterReceiver(instance.screenReceiver);
            } catch (Exception e) {
                e.getMessage();
            }
            instance.timer1.cancel();
            instance.timer2.cancel();
            // stopSelf is called while instance still points at the service.
            instance.stopSelf();
            instance = null;
        }
    }

    public static GridView getAllAppsGrid(TabStartService service) {
        return service.allAppsGrid;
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
        if (dateFormat2 == null) {
            // HH:mm always gives a 24-hour clock, whatever the device's 12/24-hour setting.
            dateFormat2 = new SimpleDateFormat("HH:mm");
        }
        return weekDay + " " + dateFormat.format(Calendar.getInstance().getTime()) + " "
                + dateFormat2.format(Calendar.getInstance().getTime());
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
            if (TabStartAccessibilityService.isEnabled(instance)) {
                TabStartAccessibilityService.performAction(3);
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
        service.vibrateIfEnabled();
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
}
