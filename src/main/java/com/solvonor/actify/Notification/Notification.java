/*
 * Builds and posts system notifications through NotificationManager, using the Context given at
 * construction. showNotification posts a plain text notification that dismisses itself on tap and
 * opens Actify. showAppIconsNotification fills a custom RemoteViews layout with up to five app
 * icons looked up by package name, then calls setAppClickListeners so each icon launches its app,
 * and then posts the view. Both post under the caller's id, so posting again with the same id
 * replaces the earlier notification. DEFAULT_ALL is inherited from the platform Notification class
 * this type extends.
 */
package com.solvonor.actify.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.solvonor.actify.Actify;
import com.solvonor.actify.R;

import java.util.List;

public class Notification extends android.app.Notification {
    private Context context = null;
    private PackageManager packageManager = null;
    /**
     * The full class name, used as the log tag.
     */
    private String tag = getClass().getName();

    public Notification(Context ctx) {
        context = ctx;
        // Cached once here and used by both the icon lookup and the launch-intent lookup.
        packageManager = context.getPackageManager();
    }

    /**
     * Clears every notification this app has posted, whatever its id.
     */
    public void cancelAllNotifications() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void showNotification(int id, int color, int icon, String title, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(icon);
        mBuilder.setColor(color);
        mBuilder.setContentText(content);
        mBuilder.setContentTitle(title);
        // DEFAULT_ALL turns on the default sound, vibration and lights for this notification.
        mBuilder.setDefaults(DEFAULT_ALL);
        // BigTextStyle lets long content expand past the single collapsed line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        Intent resultIntent = new Intent(context, Actify.class);
        // Request code 0 with no flags, so an existing PendingIntent that matches this intent is
        // reused rather than created anew.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        0
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * silent is unboxed, so a null value throws NullPointerException. Only the first five
     * entries of topApps get a slot (app1 to app5); the rest are ignored.
     */
    public void showAppIconsNotification(int id, int color, int icon, String content, List<String> topApps, Boolean silent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(icon);
        mBuilder.setColor(color);
        // When silent is true, no defaults are set, so the notification updates without sound,
        // vibration or lights.
        if(!silent)
            mBuilder.setDefaults(DEFAULT_ALL);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        // The layout must contain image views app1 to app5, one slot for each list position.
        RemoteViews subscriptionView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // A single try wraps the whole loop, so the first failing package ends it. Slots before it
        // keep their icons, and the notification is still posted.
        try {
            for (int i = 0; i < topApps.size(); i++) {
                // The index picks the slot; indices above 4 match no case.
                switch (i) {
                    case 0:
                        // getApplicationIcon throws NameNotFoundException for an unknown package.
                        // The cast fails for any icon that is not a BitmapDrawable. Either
                        // exception jumps to the catch below.
                        subscriptionView.setImageViewBitmap(R.id.app1, ((BitmapDrawable) packageManager.getApplicationIcon(topApps.get(0))).getBitmap());
                        break;
                    case 1:
                        subscriptionView.setImageViewBitmap(R.id.app2, ((BitmapDrawable) packageManager.getApplicationIcon(topApps.get(1))).getBitmap());
                        break;

                    case 2:
                        subscriptionView.setImageViewBitmap(R.id.app3, ((BitmapDrawable) packageManager.getApplicationIcon(topApps.get(2))).getBitmap());
                        break;

                    case 3:
                        subscriptionView.setImageViewBitmap(R.id.app4, ((BitmapDrawable) packageManager.getApplicationIcon(topApps.get(3))).getBitmap());
                        break;

                    case 4:
                        subscriptionView.setImageViewBitmap(R.id.app5, ((BitmapDrawable) packageManager.getApplicationIcon(topApps.get(4))).getBitmap());
                        break;
                }
            }
        } catch (Exception exception) {
            Log.e(tag, "Got :" + exception.getStackTrace().toString());
        }
        // Listeners go onto the same RemoteViews before setContent, so they are part of the posted
        // notification.
        setAppClickListeners(subscriptionView, topApps);
        // The custom view replaces the standard layout; no title is set in this path.
        mBuilder.setContent(subscriptionView);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Gives each slot, app1 to app5, a click PendingIntent that opens the launcher activity of the
     * package at the same list position. getLaunchIntentForPackage returns null for a package with
     * no launchable activity. The resulting NullPointerException is caught, and every later slot
     * is left without a click action.
     */
    public void setAppClickListeners(RemoteViews subscriptionView, List<String> topApps) {
        try {
            for (int i = 0; i < topApps.size(); i++) {

                switch (i) {
                    case 0:
                        Intent mIntent = packageManager.getLaunchIntentForPackage(topApps.get(0));
                        // Category and action are set to the launcher pair, so the intent opens
                        // the app's entry screen.
                        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mIntent.setAction(Intent.ACTION_MAIN);
                        // All slots share request code 0. The PendingIntents still differ because
                        // each intent names a different package's component.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
                        subscriptionView.setOnClickPendingIntent(R.id.app1, mPendingIntent);
                        break;

                    case 1:
                        Intent m2Intent = packageManager.getLaunchIntentForPackage(topApps.get(1));
                        m2Intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        m2Intent.setAction(Intent.ACTION_MAIN);
                        PendingIntent m2PendingIntent = PendingIntent.getActivity(context, 0, m2Intent, 0);
                        subscriptionView.setOnClickPendingIntent(R.id.app2, m2PendingIntent);
                        break;

                    case 2:
                        Intent m3Intent = packageManager.getLaunchIntentForPackage(topApps.get(2));
                        m3Intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        m3Intent.setAction(Intent.ACTION_MAIN);
                        PendingIntent m3PendingIntent = PendingIntent.getActivity(context, 0, m3Intent, 0);
                        subscriptionView.setOnClickPendingIntent(R.id.app3, m3PendingIntent);
                        break;

                    case 3:
                        Intent m4Intent = packageManager.getLaunchIntentForPackage(topApps.get(3));
                        m4Intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        m4Intent.setAction(Intent.ACTION_MAIN);
                        PendingIntent m4PendingIntent = PendingIntent.getActivity(context, 0, m4Intent, 0);
                        subscriptionView.setOnClickPendingIntent(R.id.app4, m4PendingIntent);
                        break;

                    case 4:
                        Intent m5Intent = packageManager.getLaunchIntentForPackage(topApps.get(4));
                        m5Intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        m5Intent.setAction(Intent.ACTION_MAIN);
                        PendingIntent m5PendingIntent = PendingIntent.getActivity(context, 0, m5Intent, 0);
                        subscriptionView.setOnClickPendingIntent(R.id.app5, m5PendingIntent);
                        break;
                }
            }

        } catch (Exception exception) {
            Log.e(tag, "Exception in setListeners :" + exception.getStackTrace().toString());
        }
    }
}
