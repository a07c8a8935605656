/*
 * Runs for each activity-recognition update delivered to this service, takes the first detected
 * activity from the result and rebroadcasts it inside the app under the action ActivityReceiver
 * listens for.
 */
package com.solvonor.actify.ActivityDetect;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;

public class ActivityDetectIntent extends IntentService {
    public ActivityDetectIntent() {
        super("ActivityDetectIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Intent localIntent = new Intent("com.solvonor.ias.ActivityDetect.BROADCAST_ACTION");
        // Only the first entry is forwarded, and the receiver reads it back under this key as the
        // most probable activity.
        localIntent.putExtra("com.solvonor.ias.ActivityDetect.ACTIVITY_EXTRA", result.getProbableActivities().get(0));
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
