package com.dalrodor.onetouchlauncher;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import app.tabs.LinkStore;
import app.tabs.TabGroup;
import java.util.ArrayList;

public class TabStartService extends Service {

    public static TabStartService instance;
    public static WindowManager windowManager;
    public static View overlayView;
    public static WindowManager.LayoutParams overlayParams;
    public static boolean coverShown;

    public static ArrayList<LinkStore.LinkItem> shortcuts;
    public static ArrayList<LinkStore.ContactItem> contacts;

    public static Camera camera;
    public static Camera.Parameters cameraParams;
    // true while the torch preview is running
    public static boolean cameraPreviewing;
    public static boolean cameraReady;

    public View coverView;
    public BroadcastReceiver appInstallReceiver;
    public WindowManager.LayoutParams coverParams;
    public SensorManager sensorManager;
    public ImageButton actionButton;
    public GridView[] gridViews;
    public GridView mainGrid;
    public GridView contactGrid;
    public Drawable appDrawable;
    public GridView shortcutGrid;
    public GridView notificationGrid;
    public PackageManager packageManager;
    public AppGridAdapter[] appAdapters;

    public boolean serviceStarted = false;
    public boolean hideOptionsMenu = true;
    public boolean commandsEnabled = false;
    public boolean isAnimating = false;

    public int selectedIndex = -1;
    public int offset = 0;
    public long shortDelay = 200L;
    public long lastTime = 0L;
    public long longDelay = 6000L;

    public BackgroundMode backgroundMode = BackgroundMode.undefined;

    public int iconSize2 = 120;
    public int pageIndex = 0;
    public ImageButton button18 = null;
    public ImageButton button19 = null;
    public ImageButton bluetoothButton2 = null;

    public boolean rotationLocked = false;

    public enum BackgroundMode {
        undefined,
        black,
        transparent
    }

    public void setLayoutSize(ViewGroup.LayoutParams lp, int w, int h){
        lp.width = w;
        lp.height = h;
    }

    // 1 = portrait, 2 = landscape, anything else lets the system decide
    public void setScreenOrientation(int a) {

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
            switch (a){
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
        switch (a){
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
            e.getMessage();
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
        runNotificationAction(MyNotificationListenerService.activeNotifications.get(i));
    }

    public final void openAppDetails(String str) {
        try {
            startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + str)));
        } catch (ActivityNotFoundException e) {
            // Falls back to the general application list when no activity handles the details
            // screen.
            startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public final void openAppNotificationSettings(Context context, LinkStore.NotificationItem notificationItem) {
        String str = notificationItem.packageName;
        try {
            Intent intent = new Intent();
            // API 26 and up use the public package extra. API 21 to 25 use the "app_package" and
            // "app_uid" extras. API 19 opens the app details screen. Any other level returns
            // without opening anything, and failures are swallowed.
            if (Build.VERSION.SDK_INT > 26 || Build.VERSION.SDK_INT == 26) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", str);
            } else if (Build.VERSION.SDK_INT >= 21) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", str);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT == 19) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + str));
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
            error.getMessage();
        } finally {

            // The notification is removed from the list whether sending succeeded, was cancelled
            // or failed.
            MyNotificationListenerService.removeNotification(n);
        }
    }

    public final void dismissNotification(LinkStore.NotificationItem n) {
        MyNotificationListenerService.removeNotification(n);
    }

    public final void launchShortcut(int i) {
        LinkStore.LinkItem item = shortcuts.get(i);
        // "tel:" is checked first and case-sensitively, so a call link is never routed through a
        // package. Without CALL_PHONE nothing is dialled here. RegisterCallActivity is started
        // with the number instead.
        if (item.link.startsWith("tel:")){
            if(ensureCallPermission(true, item.link)){
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(item.link));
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
            if (item.link.toLowerCase().startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setPackage(packageInfo.packageName);
                    intent.setData(Uri.parse(item.link));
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
            } else if (item.link.toLowerCase().startsWith("mailto:")) {
                try {
                    String[] as = item.link.replaceAll("mailto://", "").replaceAll("mailto:", "").split("[,;]");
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
                    intent.setData(Uri.parse(item.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }catch (Exception e) {

                Toast.makeText(this, getString(R.string.link_cannot_open) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }//launch app

        if (item.link.toLowerCase().startsWith("sms:")) {//let the user choose the SMS app
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(item.link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                String str = getString(R.string.link_cannot_open);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
        } else if(item.link.toLowerCase().startsWith("mailto:")){
            try {
                String[] as = item.link.replaceAll("mailto://", "").replaceAll("mailto:", "").split("[,;]");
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
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e2) {
                    // Last resort: a chooser over a data-only intent.
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(item.link));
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
        for (int i = 0; i < shortcuts.size(); i++) {
            if (shortcuts.get(i).link.equals(link)) {
                launchShortcut(i);
            }
        }
    }

    public final void refreshShortcutList() {
        final GridView shortcutGrid = this.shortcutGrid;
        // The static shortcut list is only reloaded when the grid exists; otherwise it keeps its
        // old contents.
        if (shortcutGrid != null) {
            shortcuts = LinkStore.loadShortcuts((Context) instance, true);
            LinkAdapter2 adapter = new LinkAdapter2();
            shortcutGrid.setAdapter(adapter);
        }
    }

    public final void refreshContactList() {
        final GridView contactGrid = this.contactGrid;
        // As with shortcuts, contacts are reloaded only when their grid exists.
        if (contactGrid != null) {
            contacts = LinkStore.loadContacts((Context) instance, true);
            LinkAdapter adapter = new LinkAdapter();
            contactGrid.setAdapter(adapter);
        }
    }

    public final void openContactAt(int i) {
        // Out-of-range indices are ignored.
        if (i >= 0 && i < contacts.size()) {
            openFile(contacts.get(i));
        }
    }

    public final void refreshRecentList() {
        final GridView recentGrid = this.notificationGrid;
        if (recentGrid != null) {
            NotificationAdapter adapter = new NotificationAdapter();
            recentGrid.setAdapter(adapter);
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
        // The array is sized to all tabs so indices line up with TabGroup.allTabs and gridViews.
        // Slots for non-app tabs stay null. gridViews must have at least as many entries as
        // allTabs.
        appAdapters = new AppGridAdapter[TabGroup.allTabs.size()];
        for (int i = 0; i < appAdapters.length; i++) {
            if (TabGroup.allTabs.get(i).type == TabGroup.TabType.app || TabGroup.allTabs.get(i).type == TabGroup.TabType.recentapp) {
                appAdapters[i] = new AppGridAdapter(TabGroup.allTabs.get(i).apps);
                gridViews[i].setAdapter(appAdapters[i]);
            }
        }
    }

    public final void applyRotationSettings(boolean al, int rot){


        try {

           if(canWriteSettings((Context) instance)){
               // al maps to ACCELEROMETER_ROTATION as 1 or 0. rot is written to USER_ROTATION and
               // is expected to be a Surface.ROTATION_* value.
               android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, al ? 1 : 0);
               android.provider.Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, rot);


               // The window orientation is pinned only while animating with auto-rotate off. In
               // every other case it goes back to unspecified. ORIENTATION_UNDEFINED reaches the
               // default branch of setScreenOrientation.
               if(isAnimating && !al) {
                   switch (rot) {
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
               requestWriteSettings(true, this);
           }

        } catch (Exception e) {
            new StringBuilder("Error: ").append(e.getMessage()).toString();
        }
    }

    public void stopSensorListening(){
        if(sensorManager!=null && sensorListener!=null){
            try {

                // The rotation lock is cleared before unregistering, so it is reset even if
                // unregistering throws.
                rotationLocked=false;
                sensorManager.unregisterListener(sensorListener);
            }catch (Exception exception){
                exception.getMessage();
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
}
