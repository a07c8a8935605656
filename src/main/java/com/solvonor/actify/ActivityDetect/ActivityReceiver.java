/*
 * Receives the in-app broadcast from ActivityDetectIntent and hands the activity to the manager
 * only when its confidence reaches the manager's threshold.
 */
package com.solvonor.actify.ActivityDetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.DetectedActivity;

public class ActivityReceiver extends BroadcastReceiver {
    final ActivityDetectManager manager;

    public ActivityReceiver(ActivityDetectManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DetectedActivity mostProbableActivity = intent.getParcelableExtra("com.solvonor.ias.ActivityDetect.ACTIVITY_EXTRA");
        // The threshold is read on each broadcast, so a settings change applies to the next
        // reading.
        if (mostProbableActivity.getConfidence() >= this.manager.accuracyThreshold) {
            this.manager.setActivityType(mostProbableActivity.getType(), mostProbableActivity.getConfidence());
        }
    }
}
