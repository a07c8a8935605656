/*
 * Shows the preference screen defined in R.xml.preferences; PreferenceActivity saves each edit to
 * the default SharedPreferences itself.
 */
package com.solvonor.actify.Settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solvonor.actify.R;

/**
 * Edits the five settings that ActivityDetectManager reads from the default SharedPreferences.
 * A running manager picks up each change through SettingsChangeListener.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
