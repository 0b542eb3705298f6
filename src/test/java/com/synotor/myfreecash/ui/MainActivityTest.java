/*
 * Starts MainActivity against the backend reached through TestSupport and checks its start-up
 * work. It loads user details, shows and caches the balance of 1500, and sends the cached user
 * GUID with its request. It also schedules four alarms and opens the redeem screen carrying the
 * user's data. A second test makes the server unreachable and expects the no-connection dialog.
 * AppHost.runUntil spins the main looper until the asynchronous load is done, for at most ten
 * seconds.
 */
package com.synotor.myfreecash.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.TestSupport;
import com.synotor.myfreecash.models.UserDetails;
import com.synotor.myfreecash.receiver.AlarmReceiver;
import com.synotor.myfreecash.receiver.DLNotificationAlarmReceiver;
import com.synotor.myfreecash.receiver.NewOffersAlarmReceiver;
import com.synotor.myfreecash.receiver.NotificationAlarmReceiver;
import com.synotor.myfreecash.stubs.AppHost;
import com.synotor.myfreecash.ui.activity.BaseActivity;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.ui.activity.RedeemActivity;
import com.synotor.myfreecash.utils.AppCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.fresh();
    }

    @Test
    public void startLoadsDetailsShowsBalanceSetsAlarmsAndOpensRedeem() throws Exception {
        // Records the log size before launch, so index before below is the activity's own first
        // request and not one logged earlier.
        int before = TestSupport.requests().size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntil(() -> MainActivity.userDetails != null);

        assertNotNull(MainActivity.userDetails);
        assertEquals("1500", activity.coinBalance.getText().toString());
        assertEquals(activity.coinBalance, MainActivity.coinBalanceView);
        assertEquals(1500, AppCache.defaultCache().getCurrentBalance());
        // The first new request carries a user_guid equal to the cached GUID, so the activity
        // sends the stored identity.
        assertEquals(AppCache.defaultCache().getUserGuid(), TestSupport.requests().get(before).get("user_guid"));

        // Alarms are keyed by receiver class name, so two alarms for the same receiver would fold
        // into one entry; a size of 4 therefore means four distinct receivers.
        Map<String, Intent> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            alarms.put(intent.getComponent().getClassName(), intent);
        }
        assertEquals(4, alarms.size());
        // These three receivers are checked only for presence; DLNotificationAlarmReceiver is
        // checked below for its type extra as well.
        for (Class<?> receiver : new Class<?>[]{AlarmReceiver.class, NewOffersAlarmReceiver.class, NotificationAlarmReceiver.class}) {
            assertNotNull(alarms.get(receiver.getName()));
        }
        assertEquals(DLNotificationAlarmReceiver.DLNOTIFICATION_SHARE_APP_INVITES_FIRST_DAY,
                alarms.get(DLNotificationAlarmReceiver.class.getName()).getStringExtra("type"));

        // The redeem click must start RedeemActivity with the cached GUID and the parcelled
        // details, whose balance matches the 1500 shown.
        activity.findViewById(R.id.redeem_button).performClick();
        Intent redeem = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedeemActivity.class.getName(), redeem.getComponent().getClassName());
        assertEquals(AppCache.defaultCache().getUserGuid(), redeem.getStringExtra(RedeemActivity.USER_INERNAL_ID));
        assertEquals(1500, ((UserDetails) redeem.getParcelableExtra(BaseActivity.USER_DETAILS)).getUserBalance());
    }

    @Test
    public void unreachableServerShowsNoConnectionDialog() throws Exception {
        // From here on requests cannot reach a server, so the test polls for the dialog message
        // because userDetails would never be filled.
        TestSupport.serverDown();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runUntil(() -> TestSupport.dialogMessage() != null);
        assertEquals(context.getString(R.string.no_internet_connection_message), TestSupport.dialogMessage());
    }
}
