/*
 * Countdown that, when it runs out, marks the manager as showing nothing and cancels its
 * notifications; ticks do nothing, so only the total delay matters.
 */
package com.solvonor.actify.ActivityDetect;

import android.os.CountDownTimer;

public class AutoClearTimer extends CountDownTimer {
    final ActivityDetectManager manager;

    public AutoClearTimer(ActivityDetectManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onFinish() {
        this.manager.notificationShown = false;
        this.manager.notification.cancelAllNotifications();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
