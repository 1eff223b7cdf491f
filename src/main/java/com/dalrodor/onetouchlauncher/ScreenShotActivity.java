/*
 * Obtains the user's consent to screen capture for the overlay service. onCreate stores a
 * MediaProjectionManager on the service and opens the system consent screen with request code 1.
 * An accepted result becomes the service's mediaProjection, and screen capture starts. The
 * activity closes on every path, and at once if the service is not running.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class ScreenShotActivity extends Activity {
    public int resultCode = 0;
    public Intent resultData = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		if (requestCode == 1) {
        // A refusal closes the screen without touching the service.
        if (resultCode != Activity.RESULT_OK) {
			finish();
			return;
        } else {
			this.resultCode = resultCode;
			this.resultData = resultData;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			  	if (TabStartService.instance != null) {
			  		TabStartService.instance.mediaProjection = TabStartService.instance.mediaProjectionManager.getMediaProjection(this.resultCode, this.resultData);
			  		TabStartService.instance.startScreenCapture();
			  	}
			}
		  }
		}
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TabStartService.instance != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				TabStartService.instance.mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		    	Intent permissionIntent = TabStartService.instance.mediaProjectionManager.createScreenCaptureIntent();
		    	// The answer arrives in onActivityResult under request code 1.
		    	startActivityForResult(permissionIntent, 1);
			}
			else {
				// Screen capture needs API 21 or newer, so older devices only get a short toast.
				Toast.makeText(this, this.getString(R.string.screen_shot_need_android_m), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			finish();
		}
		
	}
}
