/*
 * Main screen that lists launchable apps and lets the user assign each one to four activity
 * stores: walking, running, bicycle and vehicle. Each store is its own SharedPreferences file, and
 * the toolbar starts or stops ActifyService. onCreate must set up prefs and editor before the menu
 * callbacks use them. onStart runs a LoadAppsTask, which calls getLaunchableApps on a worker
 * thread and then fills the adapter and recyclerView fields. onCreateOptionsMenu writes the
 * service's real running state into the default-preferences key "BackgroundService", and
 * toggleService then flips the service based on that stored flag.
 */
package com.solvonor.actify;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.solvonor.actify.Service.ActifyService;
import com.solvonor.actify.Settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Actify extends AppCompatActivity {

    RecyclerView recyclerView;

    AppListAdapter adapter;


    private SharedPreferences prefs = null;
    SharedPreferences.Editor editor = null;

    /**
     * Decides from the stored "BackgroundService" flag, not by asking the system, so it relies on
     * onCreateOptionsMenu having synced that flag. For example, a stored false writes true, shows
     * the checked icon and starts the service; a stored true does the reverse and stops it.
     */
    private void toggleService(MenuItem item) {

        Boolean isChecked = prefs.getBoolean("BackgroundService",false);

        if (isChecked) {
            editor.putBoolean("BackgroundService", !isChecked);
            item.setIcon(R.drawable.ic_radio_button_unchecked_white_24dp);
            stopService(new Intent(Actify.this, ActifyService.class));
            Toast.makeText(Actify.this, "AcTiFy Service ended !", Toast.LENGTH_SHORT).show();

        } else {
            editor.putBoolean("BackgroundService", !isChecked);
            item.setIcon(R.drawable.ic_radio_button_checked_white_24dp);
            startService(new Intent(Actify.this, ActifyService.class));
            Toast.makeText(Actify.this, "AcTiFy Service started !", Toast.LENGTH_SHORT).show();
        }
        // A single commit after the if/else persists whichever value the branch wrote,
        // synchronously, so the next read of the flag sees it.
        editor.commit();
    }

    /**
     * Walks every running service the ActivityManager reports and returns true if any class name
     * equals the given class's name; it returns false when none match or the list is empty.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Boolean result = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Returns a raw List of package-name Strings, which AppListAdapter casts back to String. It
     * runs on LoadAppsTask's worker thread, so it does no UI work.
     */
    final List getLaunchableApps() {

        List packages = new ArrayList();
        List<ApplicationInfo> packageList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // Sorting by display label before filtering keeps the filtered result in label order.
        Collections.sort( packageList, new ApplicationInfo.DisplayNameComparator(getApplicationContext().getPackageManager()) );


        for (ApplicationInfo info : packageList) {
            try {

                // Only packages with a launch intent are kept. If one lookup throws, the exception
                // is logged, that package is skipped and the loop goes on with the rest.
                if (getPackageManager().getLaunchIntentForPackage(info.packageName) != null) {
                    packages.add(info.packageName);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return packages;
    }

    /**
     * Empties the four store files whose names match those AppListAdapter opens, so every app
     * loses every activity assignment.
     */
    private void clearActivities() {

        SharedPreferences clearWalkingActivity = this.getSharedPreferences("AD_WALKING", Context.MODE_PRIVATE);
        SharedPreferences.Editor en = clearWalkingActivity.edit();
        en.clear();
        en.commit();


        SharedPreferences clearRunningActivity = this.getSharedPreferences("AD_RUNNING", Context.MODE_PRIVATE);
        en = clearRunningActivity.edit();
        en.clear();
        en.commit();

        SharedPreferences clearBicycleActivity = this.getSharedPreferences("AD_BICYCLE", Context.MODE_PRIVATE);
        en = clearBicycleActivity.edit();
        en.clear();
        en.commit();

        SharedPreferences clearVehicleActivity = this.getSharedPreferences("AD_VEHICLE", Context.MODE_PRIVATE);
        en = clearVehicleActivity.edit();
        en.clear();
        en.commit();

        // refresh the app list; before LoadAppsTask has set it, the task reads the cleared stores
        if (adapter != null) adapter.notifyDataSetChanged();

        Toast.makeText(Actify.this, "Cleared Activities !", Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_actify);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_actify);


        // The single editor created here is shared by toggleService and onCreateOptionsMenu; each
        // of them commits its own writes.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);

        //Toolbar actions
        Boolean isServiceRunning = isServiceRunning(ActifyService.class);
        // This syncs the stored flag and the icon to the real service state, for example after the
        // service was stopped outside this screen.
        if (isServiceRunning) {
            menu.findItem(R.id.service).setIcon(R.drawable.ic_radio_button_checked_white_24dp);
            editor.putBoolean("BackgroundService", true);

        } else {
            menu.findItem(R.id.service).setIcon(R.drawable.ic_radio_button_unchecked_white_24dp);
            editor.putBoolean("BackgroundService", false);
        }
        editor.commit();

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids that match no case do nothing here, and every path ends at the super call below.
        switch(item.getItemId()){
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.service:
                toggleService(item);
                break;
            case R.id.reset:
                clearActivities();
                break;
            case R.id.video:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/VIDEO_ID")));
                break;
            case R.id.about:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.actify")));
                break;
            case R.id.share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "AcTiFy");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I'm impressed with AcTiFy and recommending it to you!\nhttps://play.google.com/store/apps/details?id=com.example.actify");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Every onStart runs a fresh task, so coming back to the screen reloads the app list and
        // replaces the adapter.
        new LoadAppsTask(this).execute();
    }

}
