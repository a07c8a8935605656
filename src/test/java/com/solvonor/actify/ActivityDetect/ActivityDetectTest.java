/*
 * Runs ActifyService under Robolectric, feeds it readings through ActivityRecognitionApi.detect
 * and inspects the notifications it posts. A reading travels from detect to the PendingIntent the
 * manager registered, which reaches ActivityDetectIntent as a started service. Its worker handles
 * the reading, and idling the main looper lets the receiver post or clear notifications. Settings
 * come from the default SharedPreferences under the keys SettingsActivity edits, and apps per
 * activity come from the stores ActifyTest.store opens. Notification 123456 is the prompt to pick
 * apps and 654321 the list of stored apps; in these tests either one replaces the other.
 */
package com.solvonor.actify.ActivityDetect;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.solvonor.actify.Actify;
import com.solvonor.actify.ActifyTest;
import com.solvonor.actify.R;
import com.solvonor.actify.Service.ActifyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.solvonor.actify.ActifyTest.APPLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActifyService as the host starts it, with readings played through the stand-in's sensor. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetectTest {

    /**
     * Body text of the prompt, the same for every activity; only the title names the activity.
     */
    static final String PROMPT = "Click to add preferred apps for this activity !";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Shadow of the notification manager, used to read posted notifications by id.
     */
    final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ServiceController<ActifyService> service;

    ActivityDetectManager start() {
        // Calls create, then startCommand with flags 0 and start id 1. Starting the service sets
        // up the manager, which getInstance then returns.
        service = Robolectric.buildService(ActifyService.class).create().startCommand(0, 1);
        return ActivityDetectManager.getInstance(app);
    }

    @After
    public void stopService() {
        // Destroying stops detection and removes the manager's request from
        // ActivityRecognitionApi, as the first test checks.
        if (service != null)
            service.destroy();
    }

    /** The device detects an activity: ActivityDetectIntent runs on its worker, then the receiver. */
    void reading(int activityType, int confidence) throws InterruptedException {
        // detect sends every registered PendingIntent; with the service running there is one, and
        // it is recorded as a started service intent.
        ActivityRecognition.ActivityRecognitionApi.detect(app, activityType, confidence);
        Intent sent = shadowOf(app).getNextStartedService();
        // ActivityDetectIntent handles the reading on its own worker thread and stops itself when
        // done. The loop waits for that for at most 500 rounds of 10 ms.
        ActivityDetectIntent worker = Robolectric.buildService(ActivityDetectIntent.class, sent).create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(worker).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String promptTitle() {
        // A missing prompt makes this throw, so each call also proves the prompt is showing and
        // checks its body text.
        android.app.Notification prompt = notifications.getNotification(123456);
        assertEquals(PROMPT, prompt.extras.getString(android.app.Notification.EXTRA_TEXT));
        return prompt.extras.getString(android.app.Notification.EXTRA_TITLE);
    }

    static void storeApple(String name) {
        ActifyTest.store(name).edit().putString(APPLE, "added").commit();
    }

    @Test
    public void serviceRequestsUpdatesAtTheSetIntervalAndStopRemovesThem() {
        // Intervals are stored as strings in milliseconds; the request carries them as a long.
        settings.edit().putString("activityDetectionDelay", "10000").commit();
        ActivityDetectManager manager = start();
        // apiClient connects during start, and only a connected client has its request kept.
        assertTrue(manager.apiClient.isConnected());
        assertEquals(Collections.singletonList(10000L), new ArrayList<>(ActivityRecognition.ActivityRecognitionApi.getRequests().values()));

        // Destroy must remove the request, disconnect the client and drop the auto-clear timer.
        service.destroy();
        assertTrue(ActivityRecognition.ActivityRecognitionApi.getRequests().isEmpty());
        assertFalse(manager.apiClient.isConnected());
        assertNull(manager.autoClearTimer);

        // After destroy, getInstance gives a new manager rather than the stopped one.
        assertNotSame(manager, start());
        // Changing the delay on a running manager restarts detection with one toast. The old
        // request is removed or replaced, leaving one entry at 30000 ms.
        settings.edit().putString("activityDetectionDelay", "30000").commit();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Collections.singletonList(30000L), new ArrayList<>(ActivityRecognition.ActivityRecognitionApi.getRequests().values()));
    }

    @Test
    public void walkingShowsTheStoredAppsEachLaunchingItsApp() throws Exception {
        ActifyTest.installApp(APPLE, "Apple", true);
        // Gives APPLE an 8 by 8 icon so the first slot has a drawable to check.
        shadowOf(app.getPackageManager()).setApplicationIcon(APPLE, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        storeApple("AD_WALKING");
        start();

        reading(DetectedActivity.WALKING, 80);

        // contentView is a RemoteViews; applying it into a throwaway FrameLayout builds real views
        // that can be searched and clicked.
        View apps = notifications.getNotification(654321).contentView.apply(app, new FrameLayout(app));
        // With an app stored for walking, only the apps notification shows, with no prompt.
        assertNull(notifications.getNotification(123456));
        // One stored app fills app1 only; app2 is left without a drawable.
        assertNull(((ImageView) apps.findViewById(R.id.app2)).getDrawable());
        ImageView first = (ImageView) apps.findViewById(R.id.app1);
        assertNotNull(first.getDrawable());
        // Clicking the slot fires its PendingIntent, which launches APPLE.
        first.performClick();
        assertEquals(APPLE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void eachActivityWithoutAppsShowsItsPromptUnlessSuggestionIsOff() throws Exception {
        start();
        // ON_FOOT counts as walking. Each type differs from the one before it, so each reading
        // replaces the prompt with its own title: Walking, Running, Bicycle, Driving.
        int[] types = {DetectedActivity.ON_FOOT, DetectedActivity.RUNNING, DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE};
        String[] titles = {"Walking", "Running", "Bicycle", "Driving"};
        for (int i = 0; i < types.length; i++) {
            reading(types[i], 90);
            assertEquals(titles[i], promptTitle());
        }
        // Tapping the prompt opens Actify, where apps can be picked.
        Intent tap = shadowOf(notifications.getNotification(123456).contentIntent).getSavedIntent();
        assertEquals(Actify.class.getName(), tap.getComponent().getClassName());

        // With autoAppSuggestion off, a new walking reading shows no prompt, and the driving
        // prompt before it is gone as well.
        settings.edit().putBoolean("autoAppSuggestion", false).commit();
        reading(DetectedActivity.WALKING, 90);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void readingBelowThresholdOrInTheSameGroupShowsNothingNew() throws Exception {
        start();
        // The default threshold is 75. A reading at 74 shows nothing while 75 passes, so the check
        // includes the threshold.
        reading(DetectedActivity.ON_FOOT, 74);
        assertTrue(notifications.getAllNotifications().isEmpty());

        reading(DetectedActivity.ON_FOOT, 75);
        assertEquals("Walking", promptTitle());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After clearing, WALKING falls in the same group as the ON_FOOT reading before it, so no
        // new prompt is posted.
        reading(DetectedActivity.WALKING, 90);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void stillClearsAfterTheDelayAndAMovingActivityReplacesWhatShows() throws Exception {
        storeApple("AD_WALKING");
        start();
        reading(DetectedActivity.WALKING, 90);
        assertNotNull(notifications.getNotification(654321));

        // Running has no stored apps, so its prompt replaces the walking apps notification.
        reading(DetectedActivity.RUNNING, 90);
        assertNull(notifications.getNotification(654321));
        assertEquals("Running", promptTitle());

        // STILL starts the auto-clear countdown at the default of 30000 ms. After 29 s the prompt
        // is still there; after 31 s in all it is gone.
        reading(DetectedActivity.STILL, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void appsNotificationSoundFollowsSilentNotification() throws Exception {
        storeApple("AD_WALKING");
        storeApple("AD_RUNNING");
        // Sound is read at each reading: with silent off the notification gets DEFAULT_ALL.
        // Switching silent on before the running reading gives 0 with no restart.
        settings.edit().putBoolean("silentNotification", false).commit();
        start();
        reading(DetectedActivity.WALKING, 90);
        assertEquals(android.app.Notification.DEFAULT_ALL, notifications.getNotification(654321).defaults);

        settings.edit().putBoolean("silentNotification", true).commit();
        reading(DetectedActivity.RUNNING, 90);
        assertEquals(0, notifications.getNotification(654321).defaults);
    }

    @Test
    public void settingsChangesApplyToTheRunningService() throws Exception {
        ActivityDetectManager manager = start();

        // With 10000 ms auto-clear, a walking reading and then a still one are cleared within 11
        // s.
        settings.edit().putString("autoClearNotification", "10000").commit();
        reading(DetectedActivity.WALKING, 80);
        reading(DetectedActivity.STILL, 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(notifications.getAllNotifications().isEmpty());

        // A value of 0 turns auto-clear off: the timer is dropped, and the walking prompt outlives
        // 60 s of still.
        settings.edit().putString("autoClearNotification", "0").commit();
        assertNull(manager.autoClearTimer);
        reading(DetectedActivity.WALKING, 80);
        reading(DetectedActivity.STILL, 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Walking", promptTitle());

        // At accuracy 90, a running reading at 85 leaves the walking prompt, while one at 90
        // replaces it.
        settings.edit().putString("activityDetectionAccuracy", "90").commit();
        reading(DetectedActivity.RUNNING, 85);
        assertEquals("Walking", promptTitle());
        reading(DetectedActivity.RUNNING, 90);
        assertEquals("Running", promptTitle());

        // A new delay restarts detection with a toast and leaves one request at 60000 ms.
        settings.edit().putString("activityDetectionDelay", "60000").commit();
        assertEquals("Restarting Activity Detection..!", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(60000L), new ArrayList<>(ActivityRecognition.ActivityRecognitionApi.getRequests().values()));
    }

    @Test
    public void storedSettingThatIsNotANumberResetsTheDefaults() {
        // One value that is not a number resets the stored settings to their defaults, including
        // the valid accuracy of 90: auto-clear becomes 30000 and accuracy 75.
        settings.edit().putString("autoClearNotification", "abc").putString("activityDetectionAccuracy", "90").commit();
        ActivityDetectManager manager = start();

        assertEquals("30000", settings.getString("autoClearNotification", null));
        assertEquals("75", settings.getString("activityDetectionAccuracy", null));
        // The manager still starts on the defaults, with a timer and one request.
        assertNotNull(manager.autoClearTimer);
        assertEquals(1, ActivityRecognition.ActivityRecognitionApi.getRequests().size());
    }
}
