/*
 * Reacts to a push message carrying a new balance by either updating the running app or posting a
 * system notification. The choice depends on the static foreground flag from BaseActivity and on
 * whether MainActivity already holds user details. In the foreground case the cached balance and
 * the MainActivity copy are updated, then a toast and the balance view refresh are posted to the
 * main thread. Otherwise the "show_balance" and "is_sticky" fields decide how AlarmReceiver builds
 * the notification.
 */
package com.synotor.myfreecash.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.receiver.AlarmReceiver;
import com.synotor.myfreecash.ui.activity.BaseActivity;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (AppCache.isLog()) {
            Log.d(AppCache.TAG, "onMessageReceived: " + remoteMessage.getData().get("message"));
        }

        // A missing or non-numeric "new_balance" ends the message here and nothing is shown.
        long balance;
        try {
            balance = Long.parseLong(remoteMessage.getData().get("new_balance"));
        } catch (NumberFormatException e) {
            return;
        }

        // Runs before AppCache.defaultCache() is read on the foreground path below.
        AppCache.instantiate(this);
        if (BaseActivity.isAppInForground && MainActivity.userDetails != null) {
            AppCache.defaultCache().setCurrentBalance(balance);
            makeToast(this, getResources().getString(R.string.congratulations_balance_update), Toast.LENGTH_LONG);
            if (MainActivity.userDetails != null) {
                MainActivity.userDetails.setUserBalance(balance);
            }
        } else {
            // Boolean.parseBoolean gives false for a missing field or any text other than "true"
            // in any letter case, so both flags default to off.
            boolean showBalance = Boolean.parseBoolean(remoteMessage.getData().get("show_balance"));
            boolean isSticky = Boolean.parseBoolean(remoteMessage.getData().get("is_sticky"));
            AlarmReceiver.createNotification(this, balance, showBalance, isSticky);
        }

    }

    /**
     * onMessageReceived is called off the main thread, so the view update and toast are posted to
     * the main looper. The balance view reads MainActivity.userDetails, which was set just before
     * the post.
     */
    private void makeToast(final Context context, final String text, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MainActivity.coinBalanceView.setText(MainActivity.userDetails.getUserBalance() + "");
                Toast.makeText(context, text, length).show();
            }
        });
    }

}
