/*
 * Runnable that makes the activity's loading group visible. Because it changes a view, it must run
 * on the UI thread.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.MainActivity;
import com.dalrodor.onetouchlauncher.R;

public class LoadingIndicatorShower implements Runnable {
    public final MainActivity activity;
    
    public LoadingIndicatorShower(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.loadingGroup).setVisibility(View.VISIBLE);
    }
}
