/*
 * Main menu screen of the launcher. On create it applies the saved language, connects each button
 * and row to its target screen, and on a background thread makes the app folder with its Links and
 * Files subfolders under the external files directory before hiding the loading group. The start
 * button toggles the overlay service TabStartService. It stops a running instance, or starts the
 * service when overlay drawing is allowed. Otherwise it asks the user to grant overlay access in
 * system settings, and the answer comes back in onActivityResult. onResume restarts the screen
 * after a language change and sets the start icon to match the service state.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.tabs.LinkStore;
import app.tabs.LoadingIndicatorShower;
import app.tabs.OverlayPermissionClickListener;

import java.io.File;

public class MainActivity extends AppCompatActivity {
	public static String languageLabel = "";
	public ImageButton startButton, optionButton, exitButton,setHomeButton;
	public ImageButton shareAppButton, rateAppButton, clubButton;
	public LinearLayout linkLayout, fileLayout, appLayout, tabLayout, optionLayout;
	public static String lastLanguage = null;
	/**
	 * Request code shared by the overlay settings launch in the start button dialog and the check
	 * in onActivityResult; the two must stay equal.
	 */
	public int overlayRequestCode = 4321;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// languageLabel is static, so it is read from resources only while still empty, that is
		// once per process, and before any saved language is applied below.
		if (languageLabel.equals(""))
			languageLabel = getResources().getString(R.string.prompt_select_language);
		String newLanguage = LinkStore.getLanguage(this, "");
		// An empty result means no language was saved, so the current locale stays in effect.
		if (!newLanguage.equals("")) {
			LinkStore.applyLanguage(this, newLanguage,
					getResources().getDisplayMetrics());
		}
		// The language is applied before the layout is inflated so that its strings come from the
		// chosen locale.
		setContentView(R.layout.activity_main);
		startButton = (ImageButton)findViewById(R.id.startBtn);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A non-null static instance shows that the overlay service is running, so this
				// button works as a stop/start toggle.
				if (TabStartService.instance != null) {
					TabStartService.destroyService();
					startButton.setImageDrawable(getResources().getDrawable(R.drawable.starticon));
				} else {
					if (TabStartService.canDrawOverlays(MainActivity.this)) {		
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								startService(new Intent(MainActivity.this, TabStartService.class));
								finish();
							}
						});
						thread.start();			     
					} else {
						// Without overlay permission the user is asked first. Yes opens the system
						// overlay settings page for this package, and No only closes the dialog.
						DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_POSITIVE:	
										Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								                                   Uri.parse("package:" + getApplicationContext().getPackageName()));
								        // The outcome returns to onActivityResult under
								        // overlayRequestCode, which starts the service if access
								        // was granted.
								        startActivityForResult(settingsIntent, overlayRequestCode);
										break;
							
									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						};	             	
						
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setMessage(getString(R.string.screen_overlay_permission_note)).setPositiveButton(getString(R.string.yes), listener)
					 	   .setNegativeButton(getString(R.string.no), listener).show();
					}
				}
				
			}
		});	
		linkLayout = (LinearLayout)findViewById(R.id.linkTvParent);
		linkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, LinkManagerActivity.class));				
			}
		});
		fileLayout = (LinearLayout)findViewById(R.id.fileTvParent);
		fileLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The file shortcut screen needs storage write access. If it is missing, request
				// 2345 is made and onRequestPermissionsResult opens the screen afterwards.
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2345);
				else
					startActivity(new Intent(MainActivity.this, FileShortcutManagerActivity.class));				
			}
		});
		appLayout = (LinearLayout)findViewById(R.id.appTvParent);
		appLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, AppManagerActivity.class));				
			}
		});
		tabLayout = (LinearLayout)findViewById(R.id.tabTvParent);
		tabLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, TabCustomizerActivity.class));				
			}
		});
		optionLayout = (LinearLayout)findViewById(R.id.optionTvParent);
		optionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, PreferencesActivity.class));				
			}
		});
		optionButton = (ImageButton)findViewById(R.id.optionBtn);
		optionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, PreferencesActivity.class));				
			}
		});		
		exitButton = (ImageButton)findViewById(R.id.exitBtn);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();			
			}
		});
		shareAppButton = (ImageButton)findViewById(R.id.shareAppBtn);
		shareAppButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String playStoreLink = getResources().getString(R.string.playstore_app_full_url);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_title)));				
			}
		});
		rateAppButton = (ImageButton)findViewById(R.id.rateAppBtn);
		rateAppButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final String appPackageName = getPackageName();
				// The market: link is tried first. If no installed app can handle it,
				// ActivityNotFoundException falls back to the same page on the web.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try {
			    	startActivity(marketIntent);
			    } catch (ActivityNotFoundException activityNotFoundException) {
			    	startActivity(webIntent);
			    }
			}
		});
		clubButton = (ImageButton)findViewById(R.id.clubBtn);
		clubButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, ClubActivity.class));				
			}
		});
		setHomeButton = (ImageButton)findViewById(R.id.setHomeBtn);
		setHomeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Launcher.setAsDefaultHome(MainActivity.this);
			}
		});
		// The loading group is shown now and stays visible until the folder thread below calls
		// hideLoadingGroup.
		runOnUiThread(new LoadingIndicatorShower(this));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// mkdir creates only one level, so the app_name folder must exist before its Links
				// and Files subfolders are made. The order of these three steps matters.
				File folder = new File(MainActivity.this.getExternalFilesDir(null).getPath() + File.separator +
						getString(R.string.app_name) + File.separator);
				if (!folder.exists())
					folder.mkdir();
				folder = new File(MainActivity.this.getExternalFilesDir(null).getPath() + File.separator +
						getString(R.string.app_name) + File.separator + "Links" + File.separator);
				if (!folder.exists())
					folder.mkdir();
				folder = new File(MainActivity.this.getExternalFilesDir(null).getPath() + File.separator +
						getString(R.string.app_name) + File.separator + "Files" + File.separator);
				if (!folder.exists())
					folder.mkdir();
				LinkStore.setLinksInitialized(getApplicationContext(), false);
				// This still runs on the worker thread; hideLoadingGroup posts the view change to
				// the UI thread.
				hideLoadingGroup();
			}
		});
		thread.start();
		// The flag is read and at once stored as false, so the overlay prompt below can appear
		// only on the very first creation, not on later launches.
		boolean firstTimeUse = LinkStore.getBoolean(this, LinkStore.PrefKey.firstTimeUseBoolean.name(), true);
		LinkStore.setBooleanSetting(this, LinkStore.PrefKey.firstTimeUseBoolean.name(), false);
		if (firstTimeUse) {
			if (!TabStartService.canDrawOverlays(this)) {
				// Asks the same question as the start button, but the answer is handled by
				// OverlayPermissionClickListener.
				DialogInterface.OnClickListener listener =new OverlayPermissionClickListener(this);             	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.screen_overlay_permission_note)).setPositiveButton(getString(R.string.yes), listener)
			 	   .setNegativeButton(getString(R.string.no), listener).show();			
			}
		}
	}
	/**
	 * Can be called from any thread because the visibility change is posted to the UI thread.
	 */
	public final void hideLoadingGroup() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.loadingGroup).setVisibility(View.GONE);
			}
		});
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == overlayRequestCode) {
			// Settings.canDrawOverlays exists only from API 23, hence the version check; on older
			// versions nothing happens here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        if (Settings.canDrawOverlays(this)) {
		        	// If the user left the permission off, this screen stays open.
		        	startService(new Intent(this, TabStartService.class));
					finish();
		        }
		    }
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 2345 is the storage request made from the file row. For this request code the file
		// shortcut screen opens without grantResults being read.
		if (requestCode == 2345) {
			startActivity(new Intent(this, FileShortcutManagerActivity.class));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		String language = LinkStore.getLanguage(this, "");
		// lastLanguage holds the language seen at the previous resume. A later change restarts
		// this screen so the new strings load. The first resume only records the language.
		if (!language.equals(lastLanguage)) {
			if (lastLanguage != null) {
				finish();
				startActivity(new Intent(this, MainActivity.class));
			}
			lastLanguage = language;			
		}
		// The icon is set on every resume so that it matches the service state after returning
		// from other screens.
		if (TabStartService.instance != null)
			startButton.setImageDrawable(getResources().getDrawable(R.drawable.stopicon));
		else
			startButton.setImageDrawable(getResources().getDrawable(R.drawable.starticon));
	}
}
