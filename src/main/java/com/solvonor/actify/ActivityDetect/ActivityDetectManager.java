/*
 * Keeps one shared manager that connects to the Play services activity-recognition API and turns
 * changes of detected activity into notifications. Construction loads the settings, builds the
 * auto-clear timer and starts connecting; once connected, it requests updates that arrive through
 * ActivityDetectIntent and reach setActivityType through ActivityReceiver. A reading refreshes the
 * notification only when the activity group changes. A moving activity shows either the apps saved
 * for it or a prompt, while still or unknown starts the timer that clears the notification.
 * SettingsChangeListener writes later preference changes straight into the manager's
 * package-visible fields.
 */
package com.solvonor.actify.ActivityDetect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solvonor.actify.Notification.Notification;
import com.solvonor.actify.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityDetectManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * Returned by getInstance; stop sets it back to null so the next getInstance call builds a
     * fresh manager.
     */
    private static ActivityDetectManager instance = null;

    protected GoogleApiClient apiClient = null;
    Context context = null;
    /**
     * Last accepted activity, starting as UNKNOWN; setActivityType replaces it on every accepted
     * reading.
     */
    private int activityType = DetectedActivity.UNKNOWN;
    /**
     * Ids handed to Notification for the plain prompt and for the app-icons notification
     * respectively.
     */
    private int promptNotificationId = 123456;
    private int appsNotificationId = 654321;
    Notification notification = null;
    /**
     * Passed as the detection interval in milliseconds when updates are requested; 0 asks for the
     * fastest rate the service offers.
     */
    int detectionDelay = 0;
    /**
     * Minimum confidence a reading needs before ActivityReceiver passes it on; with 75, a reading
     * at 75 is kept and one at 74 is dropped.
     */
    int accuracyThreshold = 75;
    /**
     * Milliseconds from becoming still until notifications are cleared; 0 means no timer exists,
     * so every use of autoClearTimer checks for null.
     */
    int autoClearDelay = 30 * 1000;
    Boolean autoAppSuggestion = true;
    Boolean silentNotification = true;
    /**
     * Set when a notification is posted and cleared when notifications are cancelled;
     * refreshActivityView uses it to decide whether to cancel first and whether to start the
     * timer.
     */
    Boolean notificationShown = false;

    AutoClearTimer autoClearTimer = null;

    /**
     * One preference file per activity; every key in a file is taken as one saved app for that
     * activity, and the values are ignored.
     */
    private SharedPreferences walkingPrefs = null;
    private SharedPreferences runningPrefs = null;
    private SharedPreferences bicyclePrefs = null;
    private SharedPreferences vehiclePrefs = null;
    private SharedPreferences defaultPrefs = null;

    private SharedPreferences.OnSharedPreferenceChangeListener noopListenerB = null;
    private SharedPreferences.OnSharedPreferenceChangeListener noopListenerC = null;
    private SharedPreferences.OnSharedPreferenceChangeListener noopListenerD = null;
    private SharedPreferences.OnSharedPreferenceChangeListener noopListenerE = null;
    /**
     * Kept in a field so stop can unregister the same object; the preferences hold listeners
     * weakly, so this reference also keeps it alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener = null;

    private String logTag = "ActivityDetect";

    protected ActivityReceiver receiver;

    public ActivityDetectManager(Context context) {
        this.context = context;
        receiver = new ActivityReceiver(this);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, new android.content.IntentFilter("com.solvonor.ias.ActivityDetect.BROADCAST_ACTION"));

        loadSettings();
        // loadSettings must run first because it sets autoClearDelay; a stored delay of 0 leaves
        // the timer null.
        if (this.autoClearDelay != 0) {
            this.autoClearTimer = new AutoClearTimer(this, this.autoClearDelay, 1000);
        }
        this.notification = new Notification(this.context);
        buildApiClient();
        // Connecting is asynchronous, so updates are requested later in onConnected rather than
        // here.
        apiClient.connect();
    }

    /**
     * Creates the manager with the first caller's context; later calls return that same manager
     * whatever context they pass, until stop clears it.
     */
    public static ActivityDetectManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityDetectManager(context);
        }
        return instance;
    }

    /**
     * Both branches store the new type, but only a change of group as defined by matchesActivity
     * refreshes the view. For example, WALKING then ON_FOOT changes nothing visible, while WALKING
     * then RUNNING refreshes.
     */
    final void setActivityType(int newActivityType, int accuracy) {
        boolean equivalentTypes = matchesActivity(newActivityType, this.activityType);
        if (equivalentTypes) {
            this.activityType = newActivityType;
        } else {
            this.activityType = newActivityType;
            refreshActivityView();
        }
    }

    private void showNotification(int color, int icon, String title, String text) {
        this.notificationShown = true;
        this.notification.showNotification(promptNotificationId, color, icon, title, text);
    }

    private void showNotificationWithApps(int icon, int color, String title, List<String> apps) {
        this.notificationShown = true;
        this.notification.showAppIconsNotification(appsNotificationId, color, icon, title, apps, this.silentNotification);
    }

    /**
     * True when the file holds at least one key, that is, when at least one app was saved for the
     * activity.
     */
    private boolean hasEntries(SharedPreferences prefs) {
        return !prefs.getAll().isEmpty();
    }

    /**
     * Collects the file's keys in the map's iteration order, and that order becomes the app order
     * shown in the notification.
     */
    private List<String> getKeys(SharedPreferences prefs) {
        Map<String, ?> entries = prefs.getAll();
        List<String> keysList = new ArrayList<>();
        for(Map.Entry<String,?> entry : entries.entrySet()) {
            keysList.add(entry.getKey());
        }
        return keysList;
    }

    /**
     * Groups WALKING with ON_FOOT and STILL with UNKNOWN, and matches each other listed type only
     * with itself. A first type not listed falls through with false, so it always counts as a
     * change.
     */
    private boolean matchesActivity(int activityType1, int activityType2) {
        boolean match = false;
        switch(activityType1) {
            case DetectedActivity.ON_BICYCLE :
                if (activityType2 == DetectedActivity.ON_BICYCLE)
                    match = true;
                break;
            case DetectedActivity.IN_VEHICLE :
                if (activityType2 == DetectedActivity.IN_VEHICLE)
                    match = true;
                break;
            case DetectedActivity.WALKING :
            case DetectedActivity.ON_FOOT :
                if (activityType2 == DetectedActivity.WALKING || activityType2 == DetectedActivity.ON_FOOT)
                    match = true;
                break;
            case DetectedActivity.STILL :
            case DetectedActivity.UNKNOWN :
                if (activityType2 == DetectedActivity.STILL || activityType2 == DetectedActivity.UNKNOWN)
                    match = true;
                break;
            case DetectedActivity.TILTING :
                if (activityType2 == DetectedActivity.TILTING)
                    match = true;
                break;
            case DetectedActivity.RUNNING :
                if (activityType2 == DetectedActivity.RUNNING)
                    match = true;
                break;
        }
        return match;
    }

    /**
     * Needs a connected client, which is why it is first called from onConnected; its result, like
     * that of removeUpdates, comes back to onResult.
     */
    final void requestUpdates() {
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(this.apiClient, this.detectionDelay, getPendingIntent()).setResultCallback(this);
    }

    final void removeUpdates() {
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(this.apiClient, getPendingIntent()).setResultCallback(this);
    }

    /**
     * The same explicit intent and request code 0 are used each time, so removeUpdates unregisters
     * the same PendingIntent that requestUpdates registered; FLAG_UPDATE_CURRENT reuses an
     * existing one.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this.context, ActivityDetectIntent.class);
        return PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With saved apps, posts the app-icons notification; otherwise posts a prompt only if
     * autoAppSuggestion is on, and leaves notificationShown untouched when neither applies. The
     * other show methods follow this pattern with their own file, icon and colour.
     */
    private void showWalking() {
        if (hasEntries(this.walkingPrefs)) {
            List<String> keys = getKeys(this.walkingPrefs);
            showNotificationWithApps(R.drawable.ic_directions_walk_white_24dp, Color.GREEN, "Walking", keys);
        } else if (autoAppSuggestion) {
            showNotification(Color.GREEN, R.drawable.ic_directions_walk_white_24dp, "Walking", "Click to add preferred apps for this activity !");
        }
    }

    private void showRunning() {
        if (hasEntries(this.runningPrefs)) {
            List<String> keys = getKeys(this.runningPrefs);
            showNotificationWithApps(R.drawable.ic_directions_run_white_24dp, Color.CYAN, "Running", keys);
        } else if (autoAppSuggestion) {
            showNotification(Color.CYAN, R.drawable.ic_directions_run_white_24dp, "Running", "Click to add preferred apps for this activity !");
        }
    }

    private void showBicycle() {
        if (hasEntries(this.bicyclePrefs)) {
            List<String> keys = getKeys(this.bicyclePrefs);
            showNotificationWithApps(R.drawable.ic_directions_bike_white_24dp, Color.BLUE, "Bicycle", keys);
        } else if (autoAppSuggestion) {
            showNotification(Color.BLUE, R.drawable.ic_directions_bike_white_24dp, "Bicycle", "Click to add preferred apps for this activity !");
        }
    }

    private void showDriving() {
        if (hasEntries(this.vehiclePrefs)) {
            List<String> keys = getKeys(this.vehiclePrefs);
            showNotificationWithApps(R.drawable.ic_directions_car_white_24dp, Color.RED, "Driving", keys);
        } else if (autoAppSuggestion) {
            showNotification(Color.RED, R.drawable.ic_directions_car_white_24dp, "Driving", "Click to add preferred apps for this activity !");
        }
    }

    private void loadSettings() {
        this.walkingPrefs = context.getSharedPreferences("AD_WALKING", Context.MODE_PRIVATE);
        this.runningPrefs = context.getSharedPreferences("AD_RUNNING", Context.MODE_PRIVATE);
        this.bicyclePrefs = context.getSharedPreferences("AD_BICYCLE", Context.MODE_PRIVATE);
        this.vehiclePrefs = context.getSharedPreferences("AD_VEHICLE", Context.MODE_PRIVATE);
        this.defaultPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Numeric settings are stored as strings and parsed one by one. A field set before a
        // failing parse keeps its new value: if activityDetectionDelay holds a non-number,
        // autoClearDelay is already updated, but detectionDelay keeps its prior value.
        try {
            this.autoClearDelay = Integer.parseInt(this.defaultPrefs.getString("autoClearNotification", "30000"));
            this.detectionDelay = Integer.parseInt(this.defaultPrefs.getString("activityDetectionDelay", "0"));
            this.accuracyThreshold = Integer.parseInt(this.defaultPrefs.getString("activityDetectionAccuracy", "75"));
            this.autoAppSuggestion = this.defaultPrefs.getBoolean("autoAppSuggestion", true);
            this.silentNotification = this.defaultPrefs.getBoolean("silentNotification", true);
        } catch (Exception e) {
            // On any failure, clear wipes every key in the default file, not only these five, and
            // the defaults are written back. This happens before the settings listener is
            // registered, so these writes never reach it.
            SharedPreferences.Editor editor = this.defaultPrefs.edit();
            editor.clear();
            editor.commit();
            editor.putString("autoClearNotification", "30000");
            editor.commit();
            editor.putString("activityDetectionDelay", "0");
            editor.commit();
            editor.putString("activityDetectionAccuracy", "75");
            editor.commit();
            editor.putBoolean("autoAppSuggestion", true);
            editor.commit();
            editor.putBoolean("silentNotification", true);
            editor.commit();
        }

        this.noopListenerB = new NoopPrefListenerB(this);
        this.noopListenerC = new NoopPrefListenerC(this);
        this.noopListenerD = new NoopPrefListenerD(this);
        this.noopListenerE = new NoopPrefListenerE(this);
        this.settingsListener = new SettingsChangeListener(this);
        // Registered last so the rewrites in the catch block above do not trigger it.
        this.defaultPrefs.registerOnSharedPreferenceChangeListener(this.settingsListener);
    }

    /**
     * The timer is cancelled and dropped so a pending countdown cannot clear notifications after
     * stop. The receiver and settings listener go too, so a stopped manager neither shows readings
     * nor touches the next manager's updates.
     */
    public void stop() {
        // removeUpdates needs a connected client, so it is skipped when the connection never came
        // up.
        if (apiClient.isConnected()) {
            removeUpdates();
        }
        apiClient.disconnect();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        instance = null;
        if (autoClearTimer != null) {
            this.autoClearTimer.cancel();
            this.autoClearTimer = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; a successful reconnect calls onConnected, which requests updates
        // again.
        Toast.makeText(context, "Activity Detection Suspended", Toast.LENGTH_SHORT).show();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        requestUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only shows a toast and makes no retry, so detection stays off until a new manager is
        // built.
        Toast.makeText(context, "Activity Detection Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(Result status) {
        // The cast holds because both the request and the remove calls deliver a Status result
        // here.
        handleStatus((Status) status);
    }

    public void handleStatus(Status status) {
    }

    /**
     * Registers this manager for connection callbacks and failures; must run before
     * apiClient.connect.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(ActivityRecognition.API)
                .build();
    }
    /**
     * Runs only when the activity group changes. For a moving type with a notification showing, it
     * first cancels the notifications and any pending countdown, then posts the notification for
     * the new type. STILL or UNKNOWN instead starts the countdown if something is shown, and
     * TILTING changes nothing.
     */
    void refreshActivityView() {
        // A moving activity replaces whatever notification is currently shown
        if ( (DetectedActivity.TILTING != activityType) && (DetectedActivity.STILL != activityType)
                && (DetectedActivity.UNKNOWN != activityType)
                && this.notificationShown) {
            this.notificationShown = false;
            this.notification.cancelAllNotifications();
            if (autoClearTimer != null) {
                this.autoClearTimer.cancel();
            }

        }

        switch(activityType) {
            case DetectedActivity.ON_FOOT :
            case DetectedActivity.WALKING :
                showWalking();
                break;
            case DetectedActivity.RUNNING :
                showRunning();
                break;
            case DetectedActivity.IN_VEHICLE :
                showDriving();
                break;
            case DetectedActivity.ON_BICYCLE :
                showBicycle();
                break;

            case DetectedActivity.STILL :
            case DetectedActivity.UNKNOWN :
                // Starting only while something is shown avoids a countdown with nothing to clear;
                // with no timer, notifications stay until the next moving activity.
                if (autoClearTimer != null && this.notificationShown) {
                    this.autoClearTimer.start();
                }
                break;
        }
    }
}
