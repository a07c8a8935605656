/*
 * View holder for one app row; the holder itself is the click listener for all four activity
 * buttons. A click toggles the row's package in the matching store. If the package is present it
 * is removed and the button turns gray. If absent it is added with the value "added" and the
 * button turns green, unless the store already holds maxSelections entries, in which case a toast
 * is shown instead. Each change is committed at once and the tint is set directly, without
 * notifying the adapter.
 */
package com.solvonor.actify;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    CardView cardView;
    TextView appName;

    ImageView appIcon;
    ImageButton walkingButton;
    ImageButton runningButton;
    ImageButton bicycleButton;
    ImageButton drivingButton;

    AppListAdapter adapter;

    public AppViewHolder(View view, AppListAdapter adapter) {
        super(view);

        this.adapter = adapter;
        cardView = view.findViewById(R.id.card_view);
        appName = view.findViewById(R.id.app_name);
        appIcon = view.findViewById(R.id.app_icon);
        walkingButton = view.findViewById(R.id.walking_activity);
        runningButton = view.findViewById(R.id.running_activity);
        bicycleButton = view.findViewById(R.id.bicycle_activity);
        drivingButton = view.findViewById(R.id.drving_activity);

        walkingButton.setOnClickListener(this);
        runningButton.setOnClickListener(this);
        bicycleButton.setOnClickListener(this);
        drivingButton.setOnClickListener(this);
    }

    /**
     * Counts every entry in the store. With maxSelections 5, five entries gives 5 >= 5, which is
     * true, so a sixth add is refused; removals are never checked against the limit.
     */
    private Boolean isLimitReached(SharedPreferences prefs) {
        return prefs.getAll().size() >= adapter.maxSelections;
    }

    /**
     * Uses the adapter's context, which is the application context passed in by LoadAppsTask.
     */
    private void showMaxToast(String activity) {
        Toast.makeText(adapter.context, "Maximum apps selected for Activity : "+ activity +" ..!", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View v) {
        // All four cases follow the same pattern and differ only in the store, the button and the
        // toast label.
        switch (v.getId()) {
            case R.id.walking_activity:
                // The key is the package name at this holder's current adapter position, looked up
                // again on each use within the branch.
                if (adapter.walkingPrefs.contains((String) adapter.apps.get(getAdapterPosition()))) {

                    walkingButton.setColorFilter(Color.GRAY);

                    SharedPreferences.Editor en = adapter.walkingPrefs.edit();
                    en.remove((String) adapter.apps.get(getAdapterPosition()));
                    // commit writes synchronously, so the next bind or limit check already sees
                    // the removal.
                    en.commit();
                } else {
                    //check limit and report to user
                    if (!isLimitReached(adapter.walkingPrefs)) {

                        walkingButton.setColorFilter(Color.GREEN);

                        SharedPreferences.Editor en = adapter.walkingPrefs.edit();
                        // The value is never read; the adapter and the limit check only test
                        // whether the key exists.
                        en.putString((String) adapter.apps.get(getAdapterPosition()), "added");
                        en.commit();
                    } else {
                        showMaxToast("Walking");
                    }
                }
                break;
            case R.id.running_activity:
                if (adapter.runningPrefs.contains((String) adapter.apps.get(getAdapterPosition()))) {

                    runningButton.setColorFilter(Color.GRAY);

                    SharedPreferences.Editor en = adapter.runningPrefs.edit();
                    en.remove((String) adapter.apps.get(getAdapterPosition()));
                    en.commit();
                } else {
                    //check limit and report to user
                    if (!isLimitReached(adapter.runningPrefs)) {

                        runningButton.setColorFilter(Color.GREEN);

                        SharedPreferences.Editor en = adapter.runningPrefs.edit();
                        en.putString((String) adapter.apps.get(getAdapterPosition()), "added");
                        en.commit();
                    } else {
                        showMaxToast("Running");
                    }
                }
                break;
            case R.id.bicycle_activity:
                if (adapter.bicyclePrefs.contains((String) adapter.apps.get(getAdapterPosition()))) {

                    bicycleButton.setColorFilter(Color.GRAY);

                    SharedPreferences.Editor en = adapter.bicyclePrefs.edit();
                    en.remove((String) adapter.apps.get(getAdapterPosition()));
                    en.commit();
                } else {
                    //check limit and report to user
                    if (!isLimitReached(adapter.bicyclePrefs)) {

                        bicycleButton.setColorFilter(Color.GREEN);

                        SharedPreferences.Editor en = adapter.bicyclePrefs.edit();
                        en.putString((String) adapter.apps.get(getAdapterPosition()), "added");
                        en.commit();
                    } else {
                        showMaxToast("Bicycle");
                    }
                }
                break;
            case R.id.drving_activity:
                if (adapter.vehiclePrefs.contains((String) adapter.apps.get(getAdapterPosition()))) {

                    drivingButton.setColorFilter(Color.GRAY);

                    SharedPreferences.Editor en = adapter.vehiclePrefs.edit();
                    en.remove((String) adapter.apps.get(getAdapterPosition()));
                    en.commit();
                } else {
                    //check limit and report to user
                    if (!isLimitReached(adapter.vehiclePrefs)) {

                        drivingButton.setColorFilter(Color.GREEN);

                        SharedPreferences.Editor en = adapter.vehiclePrefs.edit();
                        en.putString((String) adapter.apps.get(getAdapterPosition()), "added");
                        en.commit();
                    } else {
                        showMaxToast("In-Vehicle");
                    }
                }
                break;
            default:
                // Reached only for a view id other than the four buttons.
                Log.i(AppListAdapter.TAG, "Unknown activity is detected");
                break;
        }
    }
}
