/*
 * Polls the server for the user's balance when the alarm broadcast arrives and posts a balance
 * notification if the cache reports a changed value. onReceive first reads the advertising id on a
 * pool thread. Back on the main thread it sends that id, the user guid and the shared-first-time
 * flag in a userBalance request. The success callback stores the balance in the userBalance field
 * and hands it to the static createNotification. createNotification can also be called on its own,
 * because it sets up AppCache itself and posts under one fixed id, so each call replaces the
 * previous notification.
 */
package com.synotor.myfreecash.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.models.UserBalance;
import com.synotor.myfreecash.networking.APIManager;
import com.synotor.myfreecash.networking.SimpleAPICallback;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {
    public static boolean LOG = AppCache.isLog();
    private static String TAG = AppCache.TAG;
    /**
     * Written only in the balance success callback, immediately before it is passed to
     * createNotification.
     */
    private long userBalance;

    /**
     * Posts a notification that cannot be swiped away (ongoing) but is removed when tapped
     * (auto-cancel). With showNewBalance true the text names newBalance, e.g. 1250 gives "Your
     * balance is now 1250!"; with false it only says the balance is up.
     */
    public static void createNotification(Context context, long newBalance, boolean showNewBalance, boolean isSticky) {
        AppCache.instantiate(context);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.appicon_notification_small_icon)
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound))
                        .setWhen(0)
                        .setOngoing(true);
        // Priority is set only on Jelly Bean (API 16) and later, where notification priority
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        if(showNewBalance){
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setContentTitle("Balance Update")
                    .setContentText("Your balance is now " + newBalance + "!");
        }
        else{
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setContentTitle("Balance Update")
                    .setContentText("Your balance is now up!");
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK, so a tap finishes any existing task
        // of the app and starts MainActivity as its new root.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same number is the request code here and the notification id below; FLAG_ONE_SHOT
        // lets this PendingIntent be sent only once.
        PendingIntent pending =
                PendingIntent.getActivity(
                        context, 4213998, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder.setContentIntent(pending);
        mNotificationManager.notify(4213998, notificationBuilder.build());
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        AppCache.instantiate(context);

        final AppCache cache = AppCache.defaultCache();
        cache.getUserGuid();

        AsyncTask<Void,Void,String> adsTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                String adId = "";
                // The advertising id lookup blocks and may not run on the main thread, which is
                // why it sits in doInBackground. If Play Services is missing, needs repair or the
                // lookup hits an I/O error, the exception is printed and the empty string goes to
                // the request instead.
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    adId = adInfo.getId();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, and the request is enqueued rather than
                // executed, so nothing here blocks; only onSuccess is overridden in the callback.
                APIManager.sharedInstance().service()
                        .userBalance(
                                cache.getUserGuid(),
                                cache.hasUserSharedFirstTime(), s,
                                String.valueOf(207),
                                "3.3.0",
                                context.getPackageName(),
                                context.getResources().getString(R.string.language),
                                "3",
                                true).enqueue(new SimpleAPICallback<UserBalance>() {
                    @Override
                    public void onSuccess(UserBalance response) {
                        // Skip notification if the balance is the same
                        if (cache.isNewBalance(context, response.getUserBalance().intValue())) {
                            // The balance is narrowed to int, as in the isNewBalance check, and
                            // then widened back to long for the field.
                            long newBalance = response.getUserBalance().intValue();

                            AlarmReceiver.this.userBalance = newBalance;
                            createNotification(context, userBalance, true, true);
                        }
                    }
                });
            }
        };

        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so it
        // does not wait behind other queued tasks.
        adsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
