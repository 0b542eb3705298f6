/*
 * Asks the server for the user's details when the alarm fires. It posts a "New Apps to Share"
 * notification if any listed ad's package is missing from the cache's seen-offer set. onReceive
 * reads that set and the user guid from AppCache and enqueues the userDetails request. The success
 * callback walks the returned ads and calls createNotification for each unseen package. Every call
 * posts under the same id, so several unseen ads still leave a single notification.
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
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.models.UserAd;
import com.synotor.myfreecash.models.UserDetails;
import com.synotor.myfreecash.networking.APIManager;
import com.synotor.myfreecash.networking.SimpleAPICallback;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;

import java.util.List;
import java.util.Set;

public class NewOffersAlarmReceiver extends BroadcastReceiver {

    /**
     * Unlike the other alarm notifications this one is not ongoing, so it can be swiped away. A
     * tap removes it and opens MainActivity in a cleared, new task.
     */
    public void createNotification(Context context) {

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.appicon_notification_small_icon)
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound))
                        .setWhen(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setContentTitle("New Apps to Share")
                .setContentText("Come make more money with new apps!");

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pending =
                PendingIntent.getActivity(
                        context, 4213991, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder.setContentIntent(pending);
        mNotificationManager.notify(4213991, notificationBuilder.build());
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        AppCache.instantiate(context);
        // Read before the request is sent; the callback tests membership with contains, so package
        // names must match exactly.
        final Set<String> seenOffers = AppCache.defaultCache().getSeenOffer();

        final String userGuid = AppCache.defaultCache().getUserGuid();

        APIManager.sharedInstance().service()
                .userDetails(userGuid,
                        String.valueOf(207),
                        "3.3.0",
                        context.getResources().getString(R.string.language),
                        context.getPackageName(),
                        "3").enqueue(new SimpleAPICallback<UserDetails>() {
            @Override
            public void onSuccess(UserDetails response) {
                List<UserAd> ads = response.getAds();

                // Example: a seen set of {a} with ads [a, b, c] gives two createNotification
                // calls, the second replacing the first under id 4213991. An empty ads list, or
                // one where every package has been seen, posts nothing.
                for(UserAd ua: ads) {
                    String packageName = ua.getPackageName();
                    if(!seenOffers.contains(packageName)){
                        createNotification(context);
                    }
                }
            }
        });
    }
}
