// Stand-in for Google Play services on a device (the Google Play services app), which this
// machine lacks: only what AcTiFy calls, and detect(), which plays the device's sensor.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionApi {
    /** The PendingIntents that receive readings, each with the interval it asked for. */
    private final Map<PendingIntent, Long> requests = new LinkedHashMap<>();

    /** Kept only while the client is connected; asking again with the same intent replaces it. */
    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        // This stub only records the interval, and no readings arrive on that schedule, unlike the
        // library, where the device sends them periodically. Readings here come only from detect.
        if (client.isConnected())
            requests.put(callbackIntent, detectionIntervalMillis);
        return new PendingResult<>(new Status());
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
        return new PendingResult<>(new Status());
    }

    public Map<PendingIntent, Long> getRequests() {
        return Collections.unmodifiableMap(requests);
    }

    /**
     * Stand-in only: plays the device's sensor. Sends every kept PendingIntent, filled in with a
     * result that holds this one reading; a cancelled intent is dropped.
     */
    public void detect(Context context, int activityType, int confidence) {
        ArrayList<DetectedActivity> activities = new ArrayList<>();
        activities.add(new DetectedActivity(activityType, confidence));
        Intent fillIn = new Intent().putParcelableArrayListExtra(ActivityRecognitionResult.EXTRA_ACTIVITIES, activities);
        for (PendingIntent callbackIntent : new ArrayList<>(requests.keySet())) {
            try {
                callbackIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                requests.remove(callbackIntent);
            }
        }
    }
}
