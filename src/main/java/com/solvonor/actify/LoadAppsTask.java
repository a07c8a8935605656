/*
 * Loads the app list without blocking the UI. onPreExecute shows a progress dialog the user cannot
 * dismiss. doInBackground hands off to loadApps, which stores owner.getLaunchableApps in
 * installedApps on a worker thread. onPostExecute hands off to showApps on the UI thread, which
 * closes the dialog, builds a new AppListAdapter and attaches it to the owner's recycler view with
 * a vertical LinearLayoutManager.
 */
package com.solvonor.actify;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

public class LoadAppsTask extends AsyncTask<Void, Void, Void>
{
    private ProgressDialog progressDialog;
    private List installedApps;
    final Actify owner;

    public LoadAppsTask(Actify owner) {
        super();
        this.owner = owner;
    }

    protected Void loadApps(Void... nothing)
    {
        // The result goes through the field rather than the return value; the AsyncTask ordering
        // means showApps reads it only after this finishes.
        installedApps = owner.getLaunchableApps();

        return null;

    }


    protected void showApps(Void result)
    {
        super.onPostExecute(result);

        progressDialog.dismiss();

        // Replaces any earlier adapter, so the rows reflect the stores as they are now.
        owner.adapter = new AppListAdapter(owner.getApplicationContext(), installedApps);

        owner.recyclerView = owner.findViewById(R.id.my_recycler_view);


        final LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(owner);
        myLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        owner.recyclerView.setLayoutManager(myLinearLayoutManager);
        owner.recyclerView.setAdapter(owner.adapter);
    }


    protected void reportProgress(Void... prog)
    {
        super.onProgressUpdate(prog);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadApps(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        showApps(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog( owner);

        progressDialog.setMessage("Hang on...");

        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected void  onProgressUpdate(Void[] progresses) {
        reportProgress(progresses);
    }
}
