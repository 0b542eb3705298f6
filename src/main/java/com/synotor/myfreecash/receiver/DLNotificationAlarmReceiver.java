/*
 * Turns a scheduled broadcast into one of five kinds of promotional notification, chosen by the
 * intent's "type" extra. onReceive pulls out the type plus the promoted game's package and title
 * and passes them to createNotification, which compares the type with the DLNOTIFICATION_
 * constants. Each branch that matches and passes its checks first clears earlier notifications
 * through destroyNotifications. It then builds an ongoing, maximum-priority notification whose tap
 * opens MainActivity with a DEEP_LINK extra. A null or unknown type matches no branch, so nothing
 * is posted and nothing is cancelled.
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

public class DLNotificationAlarmReceiver extends BroadcastReceiver {
    public static boolean LOG = AppCache.isLog();

    /**
     * Values of the "type" extra; createNotification compares them with equals, so a match must be
     * exact and case-sensitive.
     */
    public static String DLNOTIFICATION_REFERRAL_BONUS_REDEEM = "referral_bonus_redeem";
    public static String DLNOTIFICATION_SHARE_APP_INVITES = "share_app_invites";
    public static String DLNOTIFICATION_SHARE_APP_INVITES_FIRST_DAY = "share_app_invites_first_day";
    public static String DLNOTIFICATION_OPEN_OFFERWALL = "open_offerwall";
    public static String DLNOTIFICATION_NEW_GAMES = "new_games_to_play";
    public static String DLNOTIFICATION_PROMOTE_GAME = "promote_specific_game";

    /**
     * Each id serves both as the NotificationManager id and as the PendingIntent request code of
     * its branch. The new games branch uses OfferWallNotificationId instead, so
     * NewGamesNotificationId appears only in destroyNotifications.
     */
    public static int referralCodeNotificationId = 4213982;
    public static int AppRecoNotificationId = 4213972;
    public static int OfferWallNotificationId = 4213962;
    public static int NewGamesNotificationId = 4213952;
    public static int PromotedGameNotificationId = 4213942;

    private static String TAG = AppCache.TAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppCache.instantiate(context);

        // Absent extras arrive as null; the game package and title are checked only in the promote
        // branch, so they may be null for every other type.
        String type = intent.getStringExtra("type");
        String promotedGame = intent.getStringExtra(MainActivity.PROMOTED_GAME_PACKAGE_NAME);
        String promotedGameName = intent.getStringExtra(MainActivity.PROMOTED_GAME_TITLE);
        createNotification(context, type, promotedGame, promotedGameName);
    }

    /**
     * Cancels four ids so that a newly posted promotional notification replaces shown ones of
     * those kinds. PromotedGameNotificationId is not cancelled, so a promoted-game notification
     * stays up when another type is posted.
     */
    private void destroyNotifications(Context context){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(referralCodeNotificationId);
        mNotificationManager.cancel(AppRecoNotificationId);
        mNotificationManager.cancel(OfferWallNotificationId);
        mNotificationManager.cancel(NewGamesNotificationId);
    }

    /**
     * Every branch follows the same steps: cancel older notifications, build, attach a one-shot
     * PendingIntent to MainActivity, then notify. For example, type "share_app_invites_first_day"
     * posts nothing once hasUserSharedFirstTime is true, while "share_app_invites" posts every
     * time.
     */
    private void createNotification(Context context, String type, String promotedGame, String promotedGameName) {
        AppCache.instantiate(context);
        if (DLNOTIFICATION_REFERRAL_BONUS_REDEEM.equals(type)){
            // This type posts only while the cache flag is set; otherwise it shows nothing and
            // leaves existing notifications alone.
            if(AppCache.defaultCache().isShowReferralBonus()){

                // Cancelling comes only after the type's checks pass, so a suppressed reminder
                // never removes one already shown.
                destroyNotifications(context);

                NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.appicon_notification_small_icon)
                            .setWhen(0)
                            .setOngoing(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                }

                String notificationText = "Click to find referral codes from other users!";
                notificationBuilder
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.five_usd))
                        .setContentTitle("Don’t have a referral code?")
                        .setContentText(notificationText);

                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A tap starts MainActivity in a cleared, new task, carrying the referral-bonus
                // deep link value.
                resultIntent.putExtra(MainActivity.DEEP_LINK, MainActivity.DEEP_LINK_LOGIN_FACEBOOK_REFERRAL_BONUS);

                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                PendingIntent pending =
                        PendingIntent.getActivity(
                                context, referralCodeNotificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                notificationBuilder.setContentIntent(pending);

                mNotificationManager.notify(referralCodeNotificationId, notificationBuilder.build());
            }

        }else if(DLNOTIFICATION_SHARE_APP_INVITES.equals(type) || DLNOTIFICATION_SHARE_APP_INVITES_FIRST_DAY.equals(type)){

            // The first-day reminder is skipped once the user has already shared.
            if(!(DLNOTIFICATION_SHARE_APP_INVITES_FIRST_DAY.equals(type) && AppCache.defaultCache().hasUserSharedFirstTime())){

                // Reached for both share types; they share the id, text and deep link, so a later
                // one replaces an earlier one.
                destroyNotifications(context);

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.appicon_notification_small_icon)
                                .setWhen(0)
                                .setOngoing(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                }

                String notificationText = "Share more app recommendations to earn cash fast!";
                notificationBuilder
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_share_invites))
                        .setContentTitle("Hey! Want some more free money?")
                        .setContentText(notificationText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.putExtra(MainActivity.DEEP_LINK, MainActivity.DEEP_LINK_SHARE_APP_INVITES);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                PendingIntent pending =
                        PendingIntent.getActivity(
                                context, AppRecoNotificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                notificationBuilder.setContentIntent(pending);

                mNotificationManager.notify(AppRecoNotificationId, notificationBuilder.build());
            }
        }else if(DLNOTIFICATION_OPEN_OFFERWALL.equals(type)){

            destroyNotifications(context);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.appicon_notification_small_icon)
                            .setWhen(0)
                            .setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            String notificationText = "Check out our offer wall and complete simple tasks for real money!";
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.offer_wall_icon))
                    .setContentTitle("Need quick cash?")
                    .setContentText(notificationText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

            Intent resultIntent = new Intent(context, MainActivity.class);
            // Unlike the referral and share branches, no task flags are set, so a tap does not
            // clear an existing task of the app.
            resultIntent.putExtra(MainActivity.DEEP_LINK, MainActivity.DEEP_LINK_OPEN_OFFERWALL);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent pending =
                    PendingIntent.getActivity(
                            context, OfferWallNotificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);

            notificationBuilder.setContentIntent(pending);

            mNotificationManager.notify(OfferWallNotificationId, notificationBuilder.build());
        }
        else if(DLNOTIFICATION_NEW_GAMES.equals(type)){

            // New games reuse the offer wall deep link below and post no game-specific extra.
            destroyNotifications(context);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.appicon_notification_small_icon)
                            .setWhen(0)
                            .setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            String notificationText = "Come make money with more new games to play";
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.new_games_icon))
                    .setContentTitle("New Games Available")
                    .setContentText(notificationText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra(MainActivity.DEEP_LINK, MainActivity.DEEP_LINK_OPEN_OFFERWALL);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // OfferWallNotificationId is used both as the request code and as the notify id, so
            // this notification and the offer wall one replace each other.
            PendingIntent pending =
                    PendingIntent.getActivity(
                            context, OfferWallNotificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);

            notificationBuilder.setContentIntent(pending);

            mNotificationManager.notify(OfferWallNotificationId, notificationBuilder.build());
        }
        else if(DLNOTIFICATION_PROMOTE_GAME.equals(type) && promotedGame != null && promotedGameName != null && !"".equals(promotedGame)){

            destroyNotifications(context);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.appicon_notification_small_icon)
                            .setWhen(0)
                            .setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            // The title text is inserted as received, in both the content text and the
            // notification title.
            String notificationText = "Come make money more money with " + promotedGameName;
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.new_games_icon))
                    .setContentTitle("Play " + promotedGameName + " for CASH")
                    .setContentText(notificationText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra(MainActivity.DEEP_LINK, MainActivity.DEEP_LINK_OPEN_OFFERWALL);
            // Pass the promoted game's package on to the main activity
            resultIntent.putExtra(MainActivity.PROMOTED_GAME_PACKAGE_NAME, promotedGame);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // PendingIntent matching ignores extras. The separate request code keeps this intent,
            // with its package extra, apart from an existing offer wall PendingIntent, and
            // FLAG_UPDATE_CURRENT puts a later game's package into an earlier promoted one.
            PendingIntent pending =
                    PendingIntent.getActivity(
                            context, PromotedGameNotificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pending);

            mNotificationManager.notify(PromotedGameNotificationId, notificationBuilder.build());
        }
    }
}
