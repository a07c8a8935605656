/*
 * Opens SettingsActivity and checks that its three list settings and two checkboxes write to the
 * default SharedPreferences under the keys the detection code reads.
 */
package com.solvonor.actify.Settings;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void editsTheFiveSettingsUnderTheKeysTheManagerReads() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        for (String key : new String[] {"autoClearNotification", "activityDetectionDelay", "activityDetectionAccuracy"}) {
            ListPreference list = (ListPreference) screen.findPreference(key);
            for (CharSequence value : list.getEntryValues()) {
                // parseInt throws on any entry value that is not an integer, failing the test,
                // since the manager parses these strings as numbers.
                Integer.parseInt(value.toString());
            }
            CharSequence last = list.getEntryValues()[list.getEntryValues().length - 1];
            // Choosing the last entry must store that same string under the key.
            list.setValue(last.toString());
            assertEquals(last, settings.getString(key, null));
        }
        for (String key : new String[] {"autoAppSuggestion", "silentNotification"}) {
            ((CheckBoxPreference) screen.findPreference(key)).setChecked(false);
            assertFalse(settings.getBoolean(key, true));
        }
    }
}
