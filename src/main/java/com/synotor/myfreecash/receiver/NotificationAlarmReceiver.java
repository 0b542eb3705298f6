/*
 * Reminds the user to watch a rewarded video once the cache reports that the video interval has
 * passed. onReceive stores the "nondismiss" flag and a payout label in static fields and then
 * calls the static createNotification. That method reads those fields while building the
 * notification, so they must be set before it runs.
 */
package com.synotor.myfreecash.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    /**
     * Static state shared between onReceive and createNotification. nonDismiss decides whether the
     * notification is ongoing, and payoutStr is spliced into both the title and the text.
     */
    static boolean nonDismiss;
    static String payoutStr;

    public static void createNotification(Context context) {

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.appicon_notification_small_icon)
                        .setWhen(0)
                        .setOngoing(nonDismiss);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.rewarded_video))
                .setContentTitle("Earn " + payoutStr + "coins")
                .setContentText("Come watch a video to earn " + payoutStr + "coins!");

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pending =
                PendingIntent.getActivity(
                        context, 4213990, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder.setContentIntent(pending);
        mNotificationManager.notify(4213990, notificationBuilder.build());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppCache.instantiate(context);

        // Defaults to true, so when the extra is missing the notification cannot be swiped away.
        nonDismiss = intent.getBooleanExtra("nondismiss", true);

        // A result of zero or below lets the reminder through; a positive result posts nothing and
        // leaves the static fields as the last run set them, apart from nonDismiss.
        long timeForNext = AppCache.defaultCache().timeToNextVideo(MainActivity.videoInterval);

        if(timeForNext <= 0) {
            int payout;

            // A last video time of 0 selects the "first_time_payout" extra; any other value
            // selects "payout", and either one defaults to 0.
            if(AppCache.defaultCache().getLastTimeVideo() == 0){
                payout = intent.getIntExtra("first_time_payout", 0);
            }else{
                payout = intent.getIntExtra("payout", 0);
            }

            // The trailing space separates the number from "coins". Payout 50 gives "Earn 50
            // coins", while 0 or a missing extra gives "Earn coins".
            if (payout == 0) {
                payoutStr = "";
            }else {
                payoutStr = payout + " ";
            }

            createNotification(context);
        }
    }
}
