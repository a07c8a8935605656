/*
 * Android service that keeps activity detection running. It gets the shared ActivityDetectManager
 * instance when created and stops it when destroyed. START_STICKY asks the system to recreate the
 * service after it is killed. Binding is not offered, since onBind returns null.
 */
package com.solvonor.actify.Service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvonor.actify.ActivityDetect.ActivityDetectManager;

public class ActifyService extends Service {

    ActivityDetectManager activityDetector = null;

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {

        return super.bindService(service, conn, flags);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard keeps a second onCreate on this instance from fetching the instance again.
        if (activityDetector == null)
            activityDetector = ActivityDetectManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops detection before the reference is dropped.
        activityDetector.stop();
        activityDetector = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        activityDetector = null;
        return super.stopService(name);
    }

}
