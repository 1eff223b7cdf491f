/*
 * Asks for CALL_PHONE permission and, if it is granted, calls the number passed in the
 * phoneNumberToCallOnSucess extra. The screen closes after the answer in every case.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class RegisterCallActivity extends AppCompatActivity {
	public String phoneNumber = "";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		phoneNumber = getIntent().getStringExtra("phoneNumberToCallOnSucess");
		ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CALL_PHONE}, 9997);
	}	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 9997 && grantResults.length > 0) {
	        if(	grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	if (phoneNumber != null && !phoneNumber.equals("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The extra is parsed as the whole URI, so it must already include its scheme,
					// for example tel:5551234.
					callIntent.setData(Uri.parse(phoneNumber));
					try {
						startActivity(callIntent);
					} catch(SecurityException error) {
					}
				}
	        } else {
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        		// A false rationale after a denial means the system will not ask again, so the
	        		// user is pointed to the settings instead.
	        		if (!shouldShowRequestPermissionRationale(permissions[0]))
	        			Toast.makeText(this, getString(R.string.please_grant_call_permission_on_setting_phonecall), Toast.LENGTH_LONG).show();
			    }
	        }
		}
		finish();
	}


}
