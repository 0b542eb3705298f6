/*
 * Robolectric tests of the alarm receivers. Each test sends the broadcast that one of
 * MainActivity's alarms would send, then checks the backend requests, the notifications posted,
 * and how AppCache state holds notifications back. The balance and new-offer receivers make
 * network requests, so the tests wait on them through AppHost and TestSupport. The reminder and
 * video receivers have posted by the time the main looper is idle.
 */
package com.synotor.myfreecash.receiver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.synotor.myfreecash.TestSupport;
import com.synotor.myfreecash.stubs.AppHost;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each receiver as its alarm starts it: a broadcast to the receiver registered in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Context context;
    private AppCache cache;

    @Before
    public void setUp() throws Exception {
        // fresh() resets the statics and AppCache before each test, so cache values set in one
        // test never reach the next.
        context = TestSupport.fresh();
        cache = AppCache.defaultCache();
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Runs the main looper so the receiver's onReceive has finished before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    private String deepLink(Notification n) {
        // Returns the deep link the notification would open, read from the intent saved in its
        // content PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getStringExtra(MainActivity.DEEP_LINK);
    }

    @Test
    public void balanceAlarmNotifiesOnlyANewBalance() throws Exception {
        // The cached balance is set below the backend's 1500, so the first check has to notify.
        cache.setCurrentBalance(100);
        int before = TestSupport.requests().size();
        broadcast(new Intent(context, AlarmReceiver.class));
        // The request is asynchronous, so the loop runs until the notification appears.
        AppHost.runUntil(() -> !TestSupport.notifications().isEmpty());

        Map<String, String> request = TestSupport.requests().get(before);
        assertEquals("/get_user_balance", request.get("path"));
        // The receiver sends alarm=true, an empty gaid and the cached user guid.
        assertEquals("true", request.get("alarm"));
        assertEquals("", request.get("gaid"));
        assertEquals(cache.getUserGuid(), request.get("user_guid"));
        assertEquals(1, TestSupport.notifications().size());
        assertEquals("Balance Update / Your balance is now 1500!", TestSupport.text(TestSupport.notifications().get(0)));
        // The receiver has stored the new balance in the cache.
        assertEquals(1500, cache.getCurrentBalance());

        TestSupport.clearNotifications();
        broadcast(new Intent(context, AlarmReceiver.class));
        // The cached balance now equals the backend's. Waiting until this second request is served
        // and its answer handled shows that no notification follows.
        TestSupport.awaitRequest(before + 1);
        assertTrue(TestSupport.notifications().isEmpty());
    }

    @Test
    public void reminderAlarmPostsOneNotificationPerType() {
        // Enabled so the referral reminder is not held back.
        cache.setShowReferralBonus(true);
        // Each row holds the type extra, the expected "title / text" and the expected deep link.
        // The promoted-game extras go on every broadcast, but only promote_specific_game uses the
        // title, giving "Play Solitaire for CASH".
        String[][] expected = {
                {"referral_bonus_redeem", "Don’t have a referral code? / Click to find referral codes from other users!", MainActivity.DEEP_LINK_LOGIN_FACEBOOK_REFERRAL_BONUS},
                {"share_app_invites", "Hey! Want some more free money? / Share more app recommendations to earn cash fast!", MainActivity.DEEP_LINK_SHARE_APP_INVITES},
                {"share_app_invites_first_day", "Hey! Want some more free money? / Share more app recommendations to earn cash fast!", MainActivity.DEEP_LINK_SHARE_APP_INVITES},
                {"open_offerwall", "Need quick cash? / Check out our offer wall and complete simple tasks for real money!", MainActivity.DEEP_LINK_OPEN_OFFERWALL},
                {"new_games_to_play", "New Games Available / Come make money with more new games to play", MainActivity.DEEP_LINK_OPEN_OFFERWALL},
                {"promote_specific_game", "Play Solitaire for CASH / Come make money more money with Solitaire", MainActivity.DEEP_LINK_OPEN_OFFERWALL},
        };
        for (String[] type : expected) {
            broadcast(new Intent(context, DLNotificationAlarmReceiver.class).putExtra("type", type[0])
                    .putExtra(MainActivity.PROMOTED_GAME_PACKAGE_NAME, "com.example.solitaire")
                    .putExtra(MainActivity.PROMOTED_GAME_TITLE, "Solitaire"));
            // Each broadcast must post exactly one notification; clearing after each type keeps
            // the count per type.
            assertEquals(type[0], 1, TestSupport.notifications().size());
            Notification n = TestSupport.notifications().get(0);
            assertEquals(type[1], TestSupport.text(n));
            assertEquals(type[2], deepLink(n));
            TestSupport.clearNotifications();
        }
        broadcast(new Intent(context, DLNotificationAlarmReceiver.class).putExtra("type", "promote_specific_game")
                .putExtra(MainActivity.PROMOTED_GAME_PACKAGE_NAME, "com.example.chess")
                .putExtra(MainActivity.PROMOTED_GAME_TITLE, "Chess"));
        Notification n = TestSupport.notifications().get(0);
        // The promoted package must pass through to the intent the notification opens.
        assertEquals("com.example.chess", shadowOf(n.contentIntent).getSavedIntent().getStringExtra(MainActivity.PROMOTED_GAME_PACKAGE_NAME));
    }

    @Test
    public void reminderAlarmHoldsBackWhatTheCacheRulesOut() {
        // Referral bonus was never enabled on the fresh cache, so this reminder is expected to
        // post nothing.
        broadcast(new Intent(context, DLNotificationAlarmReceiver.class).putExtra("type", "referral_bonus_redeem"));
        cache.setUserSharedFirstTime();
        // Once the user has shared, the first-day share reminder is expected to post nothing, and
        // an unknown type posts nothing either.
        broadcast(new Intent(context, DLNotificationAlarmReceiver.class).putExtra("type", "share_app_invites_first_day"));
        broadcast(new Intent(context, DLNotificationAlarmReceiver.class).putExtra("type", "unknown"));
        assertTrue(TestSupport.notifications().isEmpty());
    }

    @Test
    public void newOffersAlarmNotifiesOnlyUnseenAds() throws Exception {
        int before = TestSupport.requests().size();
        broadcast(new Intent(context, NewOffersAlarmReceiver.class));
        AppHost.runUntil(() -> !TestSupport.notifications().isEmpty());
        // The ads come from the user details request.
        assertEquals("/get_user_details", TestSupport.requests().get(before).get("path"));
        assertEquals("New Apps to Share / Come make more money with new apps!", TestSupport.text(TestSupport.notifications().get(0)));

        TestSupport.clearNotifications();
        // Marking both packages seen is expected to leave no unseen ads, so the second check posts
        // nothing.
        cache.setSeenOffer("com.example.puzzle");
        cache.setSeenOffer("com.example.racer");
        broadcast(new Intent(context, NewOffersAlarmReceiver.class));
        TestSupport.awaitRequest(before + 1);
        assertTrue(TestSupport.notifications().isEmpty());
    }

    @Test
    public void videoAlarmNotifiesOnlyWhenAVideoIsDue() {
        // With no video watched yet, the text shows the first-time payout of 50 rather than the
        // payout of 20.
        broadcast(new Intent(context, NotificationAlarmReceiver.class).putExtra("first_time_payout", 50).putExtra("payout", 20));
        assertEquals("Earn 50 coins / Come watch a video to earn 50 coins!", TestSupport.text(TestSupport.notifications().get(0)));

        TestSupport.clearNotifications();
        // After a watched video, the test expects no reminder even though a payout is given.
        cache.videoWatched();
        broadcast(new Intent(context, NotificationAlarmReceiver.class).putExtra("payout", 20));
        assertTrue(TestSupport.notifications().isEmpty());
    }
}
