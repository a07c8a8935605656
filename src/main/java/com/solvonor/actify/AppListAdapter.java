/*
 * RecyclerView adapter over a list of package names. For each row it shows the app's label and
 * icon and tints four buttons green when the package is a key in the matching store, or gray
 * otherwise. It also holds the four store handles and the maxSelections cap that AppViewHolder
 * reads and writes when a button is clicked. Its store file names are the same ones
 * Actify.clearActivities empties.
 */
package com.solvonor.actify;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    static String TAG = "userInstalledAppRecycleViewer";
    /**
     * Cap on entries per store, enforced in AppViewHolder.isLimitReached; with 5, at most five
     * apps can be assigned to one activity.
     */
    int maxSelections = 5;
    SharedPreferences walkingPrefs;
    SharedPreferences runningPrefs;
    SharedPreferences bicyclePrefs;
    SharedPreferences vehiclePrefs;


    /**
     * Package-name Strings from Actify.getLaunchableApps; if null, getItemCount reports 0 rows.
     */
    List apps;

    protected Context context;
    private PackageManager packageManager;


    /**
     * Opens the four store files once; LoadAppsTask passes the application context here.
     */
    public AppListAdapter(Context context, List users_installed_apps) {
        this.apps = users_installed_apps;
        this.context = context;
        walkingPrefs = context.getSharedPreferences("AD_WALKING", Context.MODE_PRIVATE);
        runningPrefs = context.getSharedPreferences("AD_RUNNING", Context.MODE_PRIVATE);
        bicyclePrefs = context.getSharedPreferences("AD_BICYCLE", Context.MODE_PRIVATE);
        vehiclePrefs = context.getSharedPreferences("AD_VEHICLE", Context.MODE_PRIVATE);


        this.packageManager = context.getPackageManager();
    }
    @Override
    public int getItemCount() {
        return (null != apps ? apps.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAppViewHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder appViewHolder, int i) {
        bindAppItem((AppViewHolder) appViewHolder,i);
    }

    /**
     * Resolves the row's package name to ApplicationInfo. If the package is gone, the exception is
     * logged and the recycled holder keeps whatever the previous binding set.
     */
    public void bindAppItem(AppViewHolder holder, int position) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    (String) apps.get(position), PackageManager.GET_META_DATA);

            holder.appName.setText(appInfo.loadLabel(packageManager));
            holder.appIcon.setImageDrawable(appInfo.loadIcon(packageManager));
            // Only key presence counts, not the stored value. Every button is set in both branches
            // because holders are reused across rows.
            if (walkingPrefs.contains(appInfo.packageName)) {
                holder.walkingButton.setColorFilter(Color.GREEN);
            } else {
                holder.walkingButton.setColorFilter(Color.GRAY);
            }

            if (runningPrefs.contains(appInfo.packageName)) {
                holder.runningButton.setColorFilter(Color.GREEN);
            } else {
                holder.runningButton.setColorFilter(Color.GRAY);
            }
            if (bicyclePrefs.contains(appInfo.packageName)) {
                holder.bicycleButton.setColorFilter(Color.GREEN);
            } else {
                holder.bicycleButton.setColorFilter(Color.GRAY);
            }
            if (vehiclePrefs.contains(appInfo.packageName)) {
                holder.drivingButton.setColorFilter(Color.GREEN);
            } else {
                holder.drivingButton.setColorFilter(Color.GRAY);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the row without attaching it and passes this adapter so the holder can reach the
     * stores and maxSelections.
     */
    public AppViewHolder createAppViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.user_app_list, viewGroup, false);

        return new AppViewHolder(view, this);
    }
}
