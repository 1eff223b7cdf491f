/*
 * Builds the options screen in code as a vertical list inside a ScrollView. Each add helper
 * appends one control, reads its current value from LinkStore and writes every change straight
 * back, so there is no save step. The four permission boxes mirror live state and are refreshed in
 * onResume. pages keeps the box that starts each page, so the showView extra can scroll to it
 * after layout. lastLanguage is static, so it survives the restarts this screen makes of itself
 * when the language changes.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.tabs.LinkStore;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Options screen: one list of controls, each writing its setting through LinkStore under the key
 * its reader uses. The extra "showView" scrolls to a page: 0 accessibility, 1 phone state,
 * 2 storage, 3 accessibility2. Each page starts with the entry that asks for its permission and
 * lets PermissionCheckService bring this screen back at that page once it is granted.
 */
public class PreferencesActivity extends AppCompatActivity {
	/**
	 * The language this screen last showed. It is null until the first onResume, which makes that
	 * first resume record the language rather than restart.
	 */
	public static String lastLanguage = null;
	public ScrollView scrollView;
	public LinearLayout list;
	/**
	 * Indexed by page number and filled by addPermission. It must be complete before the showView
	 * scroll runs.
	 */
	public View[] pages = new View[4];
	public CheckBox accessibilityCheckBox, accessibility2CheckBox, phoneStateCheckBox, storageCheckBox;
	/**
	 * Language codes in the same order as the spinner's items, so a spinner position indexes
	 * straight into it. Entry 0 is the empty code.
	 */
	public ArrayList<String> languages = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language is applied before the views are made, as on the other screens.
		String language = LinkStore.getLanguage(this, "");
		if (!language.equals("")) {
			LinkStore.applyLanguage(this, language, getResources().getDisplayMetrics());
		}
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(30, 30, 30, 30);
		scrollView = new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);

		// Language. "" keeps the system language; the others are the languages the resources know.
		if (MainActivity.languageLabel.equals(""))
			MainActivity.languageLabel = getString(R.string.prompt_select_language);
		languages.add("");
		for (String tag : getAssets().getLocales()) {
			// "de-DE" from API 21 on, "de_DE" before: the language is the part before - or _.
			String code = tag.split("[-_]")[0];
			// Empty codes and duplicates are skipped, so de-DE and de-AT give a single entry, de.
			if (!code.equals("") && !languages.contains(code))
				languages.add(code);
		}
		// A stored language that the assets do not list is still offered, so indexOf below never
		// returns -1.
		if (!languages.contains(language))
			languages.add(language);
		String[] languageNames = new String[languages.size()];
		// Position 0 has an empty code, so it gets a label for the system language instead of a
		// locale name.
		languageNames[0] = getString(R.string.pref_language_default);
		for (int i = 1; i < languages.size(); i++)
			languageNames[i] = new Locale(languages.get(i)).getDisplayName(new Locale(languages.get(i)));
		addChoice(MainActivity.languageLabel, languageNames, languages.indexOf(language), new Choice() {
			@Override
			public void onChosen(int position) {
				// A new language restarts this screen, so it shows in that language.
				if (!languages.get(position).equals(LinkStore.getLanguage(PreferencesActivity.this, ""))) {
					// Saved before the restart, so the new instance reads it in onCreate.
					LinkStore.putString(PreferencesActivity.this, LinkStore.SettingKey.languageString.name(), languages.get(position));
					// Setting lastLanguage here keeps the new instance's onResume from restarting
					// it a second time.
					lastLanguage = languages.get(position);
					LinkStore.applyLanguage(PreferencesActivity.this, lastLanguage, getResources().getDisplayMetrics());
					finish();
					startActivity(new Intent(PreferencesActivity.this, PreferencesActivity.class));
				}
			}
		});

		// The handle and the panel
		addCheckBox(R.string.pref_tap_to_open, LinkStore.SettingKey.onetouchboolean.name(), true);
		addCheckBox(R.string.pref_show_commands, LinkStore.SettingKey.showcmdboolean.name(), true);
		addCheckBox(R.string.pref_vibrate_long_touch, LinkStore.PrefKey.vibrateOnLongTouchBoolean.name(), true);
		addCheckBox(R.string.pref_mirror_layout, LinkStore.SettingKey.mirrorLayoutBoolean.name(), false);
		// addNumber offers 0 up to the last argument; the third argument is the default.
		addNumber(R.string.pref_bar_style, LinkStore.SettingKey.barStyleInt.name(), 0, 5);
		addNumber(R.string.pref_breath_duration, LinkStore.SettingKey.breathDurationInt.name(), 2, 10);

		// The cover and screen off
		addCheckBox(R.string.black_shield, LinkStore.SettingKey.blackBackgroundBoolean.name(), false);
		addCheckBox(R.string.pref_glow_cover, LinkStore.SettingKey.glowCoverBoolean.name(), true);
		addCheckBox(R.string.pref_power_icon, LinkStore.PrefKey.showPowerIconBoolean.name(), true);

		// Page 0: accessibility
		accessibilityCheckBox = addPermission(0, PermissionCheckService.CheckType.accessibility);
		addCheckBox(R.string.pref_orientation_fix, LinkStore.SettingKey.orientationFixBoolean.name(), false);

		// Page 1: phone state, with the tilt and spin sensors
		phoneStateCheckBox = addPermission(1, PermissionCheckService.CheckType.phonecall);
		addCheckBox(R.string.pref_roll_shake, LinkStore.SettingKey.rollShakeBoolean.name(), false);
		// modes[position] maps a spinner position back to a mode, so modeNames must follow the
		// same order as ScreenLockMode's constants.
		final TabStartService.ScreenLockMode[] modes = TabStartService.ScreenLockMode.values();
		String[] modeNames = {getString(R.string.screen_off), getString(R.string.cover_action), getString(R.string.pref_tilt_nothing)};
		addChoice(getString(R.string.pref_tilt_action), modeNames, LinkStore.getScreenLockMode(this).ordinal(), new Choice() {
			@Override
			public void onChosen(int position) {
				LinkStore.putString(PreferencesActivity.this, LinkStore.SettingKey.screenLockModeString.name(), modes[position].name());
			}
		});

		// Page 2: storage, with the screenshot settings
		storageCheckBox = addPermission(2, PermissionCheckService.CheckType.writestorage);
		addCheckBox(R.string.pref_post_to_gallery, LinkStore.SettingKey.posttogalleryboolean.name(), false);
		addNumber(R.string.pref_screenshot_delay, LinkStore.SettingKey.screenshotdelayint.name(), 0, 10);

		// Page 3: accessibility for the keys under the cover
		accessibility2CheckBox = addPermission(3, PermissionCheckService.CheckType.accessibility2);
		addCheckBox(R.string.pref_key_control, LinkStore.SettingKey.keyControlBoolean.name(), false);

		// The value is -1 when the extra is absent, and any value outside 0 to 3 is ignored.
		final int page = getIntent().getIntExtra("showView", -1);
		if (page >= 0 && page < pages.length) {
			// Posted so the scroll runs after layout, when getTop has its real value; in onCreate
			// it would still be 0.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, pages[page].getTop());
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A language changed on another screen restarts this one, as the other screens do.
		String language = LinkStore.getLanguage(this, "");
		// On the first resume lastLanguage is null, so this branch is taken but only records the
		// language.
		if (!language.equals(lastLanguage)) {
			if (lastLanguage != null) {
				finish();
				startActivity(new Intent(this, PreferencesActivity.class));
			}
			lastLanguage = language;
		}
		// The permission entries show what is granted now.
		accessibilityCheckBox.setChecked(TabStartAccessibilityService.isServiceEnabled(this));
		accessibility2CheckBox.setChecked(TabStartAccessibilityService.isServiceEnabled(this));
		phoneStateCheckBox.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
		storageCheckBox.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Adds a check box showing the stored boolean, or def when there is none, and stores every
	 * toggle at once.
	 */
	public final void addCheckBox(int textId, final String key, boolean def) {
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(textId);
		checkBox.setChecked(LinkStore.getBoolean(this, key, def));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LinkStore.setBooleanSetting(PreferencesActivity.this, key, isChecked);
			}
		});
		list.addView(checkBox);
	}

	/** A choice of the numbers 0 to max, stored as an int. */
	public final void addNumber(int textId, final String key, int def, int max) {
		// With max 5 this gives the items 0 to 5, six in all, so a position equals its number.
		String[] numbers = new String[max + 1];
		for (int i = 0; i <= max; i++)
			numbers[i] = String.valueOf(i);
		// A stored value above max is shown as max; for example, 8 with max 5 selects 5.
		addChoice(getString(textId), numbers, Math.min(max, LinkStore.getInt(this, key, def)), new Choice() {
			@Override
			public void onChosen(int position) {
				// The spinner also reports its initial item, so opening the screen writes the
				// shown value back, including a clamped one.
				LinkStore.putInt(PreferencesActivity.this, key, position);
			}
		});
	}

	public interface Choice {
		public void onChosen(int position);
	}

	/**
	 * Adds a label line with a spinner below it, and passes each selected position to the Choice.
	 */
	public final void addChoice(String label, String[] items, int selected, final Choice choice) {
		TextView labelView = new TextView(this);
		labelView.setText(label);
		list.addView(labelView);
		Spinner spinner = new Spinner(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				choice.onChosen(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		list.addView(spinner);
	}

	/**
	 * The entry that asks for a page's permission. Tapping it while the permission is missing sets
	 * PermissionCheckService.currentCheck and starts the check, then opens the system screen or
	 * the request; the service reopens this screen at the page once the permission is granted.
	 */
	public final CheckBox addPermission(final int page, final PermissionCheckService.CheckType check) {
		final CheckBox checkBox = new CheckBox(this);
		if (check == PermissionCheckService.CheckType.phonecall)
			checkBox.setText(R.string.pref_permission_phone);
		else if (check == PermissionCheckService.CheckType.writestorage)
			checkBox.setText(R.string.pref_permission_storage);
		else
			checkBox.setText(R.string.pref_permission_accessibility);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String permission = check == PermissionCheckService.CheckType.phonecall ? Manifest.permission.READ_PHONE_STATE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
				// Accessibility is checked through the service, not through a runtime permission.
				boolean accessibility = check == PermissionCheckService.CheckType.accessibility || check == PermissionCheckService.CheckType.accessibility2;
				boolean granted = accessibility ? TabStartAccessibilityService.isServiceEnabled(PreferencesActivity.this)
						: ContextCompat.checkSelfPermission(PreferencesActivity.this, permission) == PackageManager.PERMISSION_GRANTED;
				// The box shows the state, so a tap does not change it by itself.
				checkBox.setChecked(granted);
				if (!granted) {
					// currentCheck is set before the check starts, so the service knows which
					// grant it is waiting for.
					PermissionCheckService.currentCheck = check;
					PermissionCheckService.startPermissionCheck(PreferencesActivity.this);
				}
				// Accessibility settings open on every tap, even when access is already on, while
				// runtime permissions are requested only when they are missing.
				if (accessibility)
					startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
				else if (!granted)
					ActivityCompat.requestPermissions(PreferencesActivity.this, new String[]{permission}, page);
			}
		});
		// Recorded for the showView scroll.
		pages[page] = checkBox;
		list.addView(checkBox);
		return checkBox;
	}
}
