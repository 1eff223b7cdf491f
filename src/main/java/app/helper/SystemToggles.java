/*
 * Reads the Bluetooth, Wi-Fi, hotspot and flight-mode states, switches Wi-Fi, and starts system
 * settings screens. Every screen opener goes through open, which builds an Intent from a settings
 * action and adds FLAG_ACTIVITY_NEW_TASK when asked. The Wi-Fi members each fetch WifiManager from
 * the application context. The hotspot state comes from a hidden WifiManager getter called by
 * reflection, and isHotspotOn compares that result with the enabled value. Nothing is kept between
 * calls.
 */
package app.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's radio and system toggles: state checks, Wi-Fi switching, and the settings screens
 * the dock's long presses open. The boolean of the screen openers is newTask; the callers are a
 * service, so they pass true.
 */
public class SystemToggles {

    /** Bluetooth on? */
    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and that counts as off
        // here.
        return adapter != null && adapter.isEnabled();
    }

    private static void open(Context context, String action, boolean newTask) {
        Intent intent = new Intent(action);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity, such as a service; without it the start is rejected.
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the Bluetooth settings. */
    public static void openBluetoothSettings(Context context, boolean newTask) {
        open(context, Settings.ACTION_BLUETOOTH_SETTINGS, newTask);
    }

    /**
     * The Wi-Fi hotspot state, one of WifiManager's WIFI_AP_STATE_* values (11 = disabled). The
     * getter is not public API, so it is reached by reflection; 11 when that fails.
     */
    public static int getHotspotState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // The cast unboxes the Integer that invoke returns. Any failure ends in the disabled
            // value below: the method is missing, cannot be reached, or throws.
            return (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
        } catch (Exception e) {
            return 11;
        }
    }

    /** Opens the location settings. */
    public static void openLocationSettings(Context context, boolean newTask) {
        open(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS, newTask);
    }

    /** Flight mode on? */
    @SuppressWarnings("deprecation")
    public static boolean isFlightModeOn(Context context) {
        // Before API 17 the airplane flag lives in Settings.System; from 17 on it is in
        // Settings.Global. Both reads default to 0, so a missing value counts as off.
        if (Build.VERSION.SDK_INT < 17)
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Opens the tethering and hotspot settings (the Settings app's TETHER_SETTINGS action). */
    public static void openTetherSettings(Context context, boolean newTask) {
        open(context, "android.settings.TETHER_SETTINGS", newTask);
    }

    /** Opens the Wi-Fi settings. */
    public static void openWifiSettings(Context context, boolean newTask) {
        open(context, Settings.ACTION_WIFI_SETTINGS, newTask);
    }

    /** Switches Wi-Fi on or off. */
    @SuppressWarnings("deprecation")
    public static void setWifiEnabled(Context context, boolean on) {
        // The manager comes from the application context, the same way as in isWifiOn and
        // getHotspotState.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(on);
    }

    /** Hotspot on? (13 = WIFI_AP_STATE_ENABLED) */
    public static boolean isHotspotOn(Context context) {
        return getHotspotState(context) == 13;
    }

    /** Opens the mobile network settings, which hold the mobile-data switch. */
    public static void openMobileNetworkSettings(Context context, boolean newTask) {
        // The data roaming action is the one used to reach the mobile network screen.
        open(context, Settings.ACTION_DATA_ROAMING_SETTINGS, newTask);
    }

    /** Wi-Fi on? */
    public static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
