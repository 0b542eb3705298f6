/*
 * Drives the messaging service with hand-built push payloads under Robolectric and checks two
 * outcomes. With MainActivity open, a new_balance push updates the cached balance, the activity's
 * user details and balance view, and shows a toast. With no activity open, it posts a notification
 * instead. Each test starts from the context that TestSupport.fresh() returns.
 */
package com.synotor.myfreecash.service;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.synotor.myfreecash.R;
import com.synotor.myfreecash.TestSupport;
import com.synotor.myfreecash.stubs.AppHost;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.fresh();
    }

    /**
     * Takes alternating key and value strings, so it needs an even count: push("new_balance",
     * "2000", "show_balance", "true") puts two extras.
     */
    private void push(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // A new service instance is built and created for every push, so the service object itself
        // carries nothing from one call to the next.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Idling the main looper lets whatever onMessageReceived queued for the UI thread, such as
        // the toast or view update, take effect before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pushUpdatesTheOpenApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the activity's details load, so the push lands after the first balance is
        // shown and its effects can be told apart.
        AppHost.runUntil(() -> MainActivity.userDetails != null);

        push("new_balance", "2000");
        assertEquals(2000, AppCache.defaultCache().getCurrentBalance());
        assertEquals(2000, MainActivity.userDetails.getUserBalance());
        assertEquals("2000", activity.coinBalance.getText().toString());
        assertEquals(context.getString(R.string.congratulations_balance_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNotifiesWhenTheAppIsClosed() {
        push("new_balance", "2000", "show_balance", "true");
        assertEquals("Balance Update / Your balance is now 2000!", TestSupport.text(TestSupport.notifications().get(0)));

        // A second push without show_balance replaces the single notification instead of adding
        // one, and its text no longer names the figure.
        push("new_balance", "2100");
        assertEquals(1, TestSupport.notifications().size());
        assertEquals("Balance Update / Your balance is now up!", TestSupport.text(TestSupport.notifications().get(0)));
        // The cached balance stays 0 because no activity was open to take the pushes.
        assertEquals(0, AppCache.defaultCache().getCurrentBalance());

        TestSupport.clearNotifications();
        // A payload without new_balance posts no notification at all.
        push("message", "hello");
        assertEquals(0, TestSupport.notifications().size());
    }
}
