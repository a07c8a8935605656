/*
 * Drives the Actify activity under Robolectric against a package manager filled by installApp, and
 * checks the app list, the per-activity toggle buttons and the options menu. Each activity has its
 * own SharedPreferences store (AD_WALKING, AD_RUNNING, AD_BICYCLE, AD_VEHICLE), where a chosen app
 * is a key with the value "added". Tests seed these stores before launch and read them after
 * clicks. launch waits for the background load to set actify.adapter. relayout then forces the
 * RecyclerView to bind its rows so that row can fetch a view holder. ActivityDetectTest reuses
 * installApp, store and APPLE.
 */
package com.solvonor.actify;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageButton;

import com.solvonor.actify.Service.ActifyService;
import com.solvonor.actify.Settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actify as Android launches it: the app list, picking, and the menu. */
@RunWith(RobolectricTestRunner.class)
public class ActifyTest {

    /**
     * Public, like installApp and store, because ActivityDetectTest seeds the same stores with it.
     */
    public static final String APPLE = "com.example.apple";
    static final String ZEBRA = "com.example.zebra";

    /** Installs an app; a launchable one gets a launcher activity. */
    public static void installApp(String packageName, String label, boolean launchable) {
        // Registering only a PackageInfo installs the package but gives it no activity, so Actify
        // does not list it, as the hidden package in launch shows.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager hands back, the name a row shows.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        if (launchable) {
            // The MAIN and LAUNCHER filter on this activity is what lets a launcher-intent query
            // find the package.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Opens the private store named after one activity; these tests put APPLE or ZEBRA there with
     * the value "added".
     */
    public static SharedPreferences store(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Launches Actify and waits for LoadAppsTask to show the list. */
    static Actify launch() throws InterruptedException {
        installApp(ZEBRA, "Zebra", true);
        installApp(APPLE, "Apple", true);
        installApp("com.example.hidden", "Hidden", false);
        // setup runs create, start and resume. The app list is loaded off the main thread, so
        // adapter can still be null here.
        Actify actify = Robolectric.buildActivity(Actify.class).setup().get();
        // Polls at most 500 times at 10 ms, about five seconds, idling the main looper each round
        // so the load's result can be posted and the adapter set. If the load never finishes, the
        // later asserts fail rather than this loop.
        for (int i = 0; i < 500 && actify.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        relayout(actify);
        return actify;
    }

    static void relayout(Actify actify) {
        // Runs posted main-thread work first so pending adapter updates are applied before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out by hand at 480 by 1600 pixels is what makes the RecyclerView
        // create and bind view holders here. 1600 is tall enough for all three rows, which the
        // child count check relies on.
        actify.recyclerView.measure(0, 0);
        actify.recyclerView.layout(0, 0, 480, 1600);
    }

    static AppViewHolder row(Actify actify, String packageName) {
        // Positions follow adapter.apps. A package not in the list gives index -1 and then null,
        // and so does a row that was not laid out.
        return (AppViewHolder) actify.recyclerView.findViewHolderForAdapterPosition(actify.adapter.apps.indexOf(packageName));
    }

    static void assertColour(int colour, ImageButton button) {
        // PorterDuffColorFilter instances compare equal when colour and mode match, so this checks
        // the exact SRC_ATOP tint the row was given.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
    }

    @Test
    public void listsLaunchableAppsInLabelOrderWithStoreColours() throws Exception {
        // Seeding before launch proves rows read the stores when bound: ZEBRA is only in the
        // running store, so its running button is green and its walking button grey.
        store("AD_RUNNING").edit().putString(ZEBRA, "added").commit();
        Actify actify = launch();

        // The loading dialog is shown around the load; after launch it must exist but no longer
        // show.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hang on...", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
        // Sorted by label with the app's own package first; the hidden package has no launcher
        // activity and is left out.
        assertEquals(Arrays.asList("com.solvonor.actify", APPLE, ZEBRA), actify.adapter.apps);
        assertEquals(3, actify.recyclerView.getChildCount());
        AppViewHolder zebra = row(actify, ZEBRA);
        assertEquals("Zebra", zebra.appName.getText().toString());
        assertColour(Color.GREEN, zebra.runningButton);
        assertColour(Color.GRAY, zebra.walkingButton);
        assertColour(Color.GRAY, row(actify, APPLE).runningButton);
    }

    @Test
    public void activityButtonTogglesTheAppAndRefusesASixth() throws Exception {
        Actify actify = launch();
        AppViewHolder apple = row(actify, APPLE);

        // A first click adds APPLE to the walking store and tints green; a second click removes it
        // and tints grey again.
        apple.walkingButton.performClick();
        assertTrue(store("AD_WALKING").contains(APPLE));
        assertColour(Color.GREEN, apple.walkingButton);
        apple.walkingButton.performClick();
        assertFalse(store("AD_WALKING").contains(APPLE));
        assertColour(Color.GRAY, apple.walkingButton);

        // Five apps already in the vehicle store fill it: the sixth click is refused with a toast,
        // nothing is written, and the button stays grey.
        SharedPreferences.Editor full = store("AD_VEHICLE").edit();
        for (int i = 0; i < 5; i++) {
            full.putString("com.example.app" + i, "added");
        }
        full.commit();
        apple.drivingButton.performClick();
        assertEquals("Maximum apps selected for Activity : In-Vehicle ..!", ShadowToast.getTextOfLatestToast());
        assertFalse(store("AD_VEHICLE").contains(APPLE));
        assertColour(Color.GRAY, apple.drivingButton);
    }

    @Test
    public void resetEmptiesTheFourStores() throws Exception {
        store("AD_WALKING").edit().putString(APPLE, "added").commit();
        // The no-op executor keeps the app list from ever loading, so reset runs while adapter is
        // still null and must still empty the stores.
        ShadowPausedAsyncTask.overrideExecutor(load -> { });
        shadowOf(Robolectric.buildActivity(Actify.class).setup().get()).clickMenuItem(R.id.reset);
        assertTrue(store("AD_WALKING").getAll().isEmpty());
        // Restores the normal executor so the launch below loads the list.
        ShadowPausedAsyncTask.reset();

        for (String name : new String[] {"AD_WALKING", "AD_RUNNING", "AD_BICYCLE", "AD_VEHICLE"}) {
            store(name).edit().putString(APPLE, "added").commit();
        }
        Actify actify = launch();
        assertColour(Color.GREEN, row(actify, APPLE).bicycleButton);

        // Reset on a loaded list; relayout rebinds the rows so the tints can be checked against
        // the emptied stores.
        shadowOf(actify).clickMenuItem(R.id.reset);
        relayout(actify);

        for (String name : new String[] {"AD_WALKING", "AD_RUNNING", "AD_BICYCLE", "AD_VEHICLE"}) {
            assertTrue(store(name).getAll().isEmpty());
        }
        assertColour(Color.GRAY, row(actify, APPLE).bicycleButton);
        assertEquals("Cleared Activities !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceMenuStartsAndStopsActifyServiceAndFollowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Actify actify = launch();
        // onCreateOptionsMenu picks the service icon from whether ActifyService runs; with nothing
        // running it is unchecked.
        Menu menu = new RoboMenu(actify);
        actify.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.ic_radio_button_unchecked_white_24dp, shadowOf(menu.findItem(R.id.service).getIcon()).getCreatedFromResId());

        // Selecting while stopped starts ActifyService, shows a toast, switches the icon to
        // checked and records BackgroundService as true in the default preferences.
        actify.onOptionsItemSelected(menu.findItem(R.id.service));
        assertEquals(ActifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("AcTiFy Service started !", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_radio_button_checked_white_24dp, shadowOf(menu.findItem(R.id.service).getIcon()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("BackgroundService", false));

        // Selecting again stops the service and writes false. The default of true in getBoolean
        // makes a missing key fail the assert.
        actify.onOptionsItemSelected(menu.findItem(R.id.service));
        assertEquals(ActifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("AcTiFy Service ended !", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("BackgroundService", true));

        // Robolectric's ActivityManager lists only services set on its shadow, so ActifyService is
        // marked running here. A new menu then shows checked and writes BackgroundService back to
        // true, so the menu follows the running service rather than the stored flag.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ActifyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        menu = new RoboMenu(actify);
        actify.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.ic_radio_button_checked_white_24dp, shadowOf(menu.findItem(R.id.service).getIcon()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("BackgroundService", false));
    }

    @Test
    public void menuOpensSettingsLinksAndShare() throws Exception {
        Actify actify = launch();

        // Each item starts exactly one activity: settings, two links checked by host, and a
        // chooser wrapping a share text intent. The final null proves nothing else was started.
        shadowOf(actify).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(actify).getNextStartedActivity().getComponent().getClassName());
        shadowOf(actify).clickMenuItem(R.id.video);
        assertEquals("youtu.be", shadowOf(actify).getNextStartedActivity().getData().getHost());
        shadowOf(actify).clickMenuItem(R.id.about);
        assertEquals("play.google.com", shadowOf(actify).getNextStartedActivity().getData().getHost());
        shadowOf(actify).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(actify).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm impressed with AcTiFy"));
        assertNull(shadowOf(actify).getNextStartedActivity());
    }
}
