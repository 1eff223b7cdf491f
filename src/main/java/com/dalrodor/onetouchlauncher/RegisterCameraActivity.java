/*
 * Requests CAMERA permission and, once it is granted while the overlay service runs, toggles the
 * torch: off when cameraPreviewing is set, on otherwise. The screen closes after the answer in
 * every case.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class RegisterCameraActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, 9999);
	}	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 9999 && grantResults.length > 0) {
			if(	grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    	// The else belongs to the cameraPreviewing test, so nothing happens when the
		    	// service is not running.
		    	if (TabStartService.instance != null)
					if (TabStartService.cameraPreviewing)
						TabStartService.instance.turnOffTorch();
					else
						TabStartService.instance.turnOnTorch();       	
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// A false rationale after a denial means no further prompt will appear, so a
					// toast sends the user to settings.
					if (!shouldShowRequestPermissionRationale(permissions[0]))
						Toast.makeText(this, getString(R.string.please_grant_camera_permission_on_setting), Toast.LENGTH_LONG).show();
				}
			}
		}
		finish();
	}
}
