/*
 * Preference change listener holding its manager; every change it is told about is ignored, so it
 * affects no state.
 */
package com.solvonor.actify.ActivityDetect;

import android.content.SharedPreferences;

class NoopPrefListenerC implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ActivityDetectManager manager;

    NoopPrefListenerC(ActivityDetectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
