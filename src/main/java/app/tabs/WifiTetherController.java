/*
 * Stops Wi-Fi tethering by looking up ConnectivityManager's stopTethering(int) through reflection
 * and invoking it with argument 0. Any exception from the lookup or the call is caught and
 * dropped, so callers get no signal that it failed.
 */
package app.tabs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiTetherController {
    public ConnectivityManager connectivityManager;
    public Context context;

    public WifiTetherController(Context context) {
        this.context = context;
        // The getSystemService form that takes a class needs API level 23 or later.
        connectivityManager = this.context.getSystemService(ConnectivityManager.class);
    }

    public void stopTethering() {
        try {
            Method method = connectivityManager.getClass().getDeclaredMethod("stopTethering", int.class);
            if (method == null){
                Log.e("e", "stopTetheringMethod is null");
            }else{
                method.invoke(connectivityManager, 0);
                Log.d("e", "stopTethering invoked");
            }
        } catch (Exception ex) {
        }

    }
}
