/*
 * Copies changes of the default preferences into the manager's fields as they happen, chosen by
 * key, so new values apply without rebuilding the manager; unknown keys are ignored.
 */
package com.solvonor.actify.ActivityDetect;

import android.content.SharedPreferences;
import android.widget.Toast;

class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ActivityDetectManager manager;

    SettingsChangeListener(ActivityDetectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "autoClearNotification" :
                // A CountDownTimer's length is fixed when it is built, so the old timer is
                // cancelled and replaced; a value of 0 leaves no timer and turns auto clearing
                // off. A non-numeric value throws NumberFormatException from this callback.
                this.manager.autoClearDelay = Integer.parseInt(sharedPreferences.getString("autoClearNotification", "30000"));
                if (this.manager.autoClearTimer != null) {
                    this.manager.autoClearTimer.cancel();
                    this.manager.autoClearTimer = null;
                }
                if (this.manager.autoClearDelay != 0) {
                    this.manager.autoClearTimer = new AutoClearTimer(this.manager, this.manager.autoClearDelay, 1000);
                }
                break;
            case "activityDetectionDelay" :
                // The new interval applies only after the old registration is removed and a new
                // one is requested with the same PendingIntent.
                this.manager.detectionDelay = Integer.parseInt(sharedPreferences.getString("activityDetectionDelay", "0"));
                Toast.makeText(this.manager.context, "Restarting Activity Detection..!", Toast.LENGTH_SHORT).show();
                this.manager.removeUpdates();
                this.manager.requestUpdates();
                break;
            case "activityDetectionAccuracy" :
                // Takes effect on the next broadcast, since ActivityReceiver reads the field each
                // time.
                this.manager.accuracyThreshold = Integer.parseInt(sharedPreferences.getString("activityDetectionAccuracy", "75"));
                break;
            case "autoAppSuggestion" :
                // Affects only notifications posted later; one already on screen stays as it is.
                this.manager.autoAppSuggestion = sharedPreferences.getBoolean("autoAppSuggestion", true);
                break;
            case "silentNotification" :
                this.manager.silentNotification = sharedPreferences.getBoolean("silentNotification", true);
                break;
        }
    }
}
