/*
 * Shows an empty screen whose title is in the user's stored language. An empty stored value leaves
 * the system language in force.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

import app.tabs.LinkStore;

/**
 * Opened by the club button of the main menu. A plain screen with its title.
 */
public class ClubActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language is applied first, so the title shows in it.
		String language = LinkStore.getLanguage(this, "");
		if (!language.equals(""))
			LinkStore.applyLanguage(this, language, getResources().getDisplayMetrics());
		setTitle(R.string.club_title);
	}
}
