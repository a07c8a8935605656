// Stand-in for Google Play services on a device (the Google Play services app), which this
// machine lacks: only what AcTiFy calls. The readings travel in the intent as DetectedActivity.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.List;

/**
 * This stub holds only the list of readings, with no detection time, unlike the library's result.
 */
public class ActivityRecognitionResult {
    static final String EXTRA_ACTIVITIES = "com.google.android.gms.location.EXTRA_ACTIVITIES";

    private final List<DetectedActivity> probableActivities;

    private ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        this.probableActivities = probableActivities;
    }

    /** Null when the intent holds no reading. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        List<DetectedActivity> activities = intent.getParcelableArrayListExtra(EXTRA_ACTIVITIES);
        return activities == null ? null : new ActivityRecognitionResult(activities);
    }

    /** Most probable first. */
    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }
}
