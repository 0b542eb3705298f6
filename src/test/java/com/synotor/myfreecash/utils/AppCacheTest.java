/*
 * Checks AppCache, the preference-backed store returned by defaultCache(), starting each test from
 * TestSupport.fresh(). It covers a user GUID made on first read and balance tracking that rewards
 * only rises. It also covers per-key rate limits, once-only flags and counters, and the sets of
 * seen, shared and rated offer packages. Finally it covers handleNewBalance, which keeps rising
 * figures and logs a Facebook purchase only while consent holds. Disk writes are checked by
 * reading the preferences file once pending writes finish.
 */
package com.synotor.myfreecash.utils;

import android.app.QueuedWork;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.gson.Gson;
import com.synotor.myfreecash.TestSupport;
import com.synotor.myfreecash.models.UserBalance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {

    private Context context;
    private AppCache cache;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.fresh();
        cache = AppCache.defaultCache();
    }

    @Test
    public void userGuidIsMadeOnceAndKept() {
        // isNewUser turns false after the first getUserGuid, and every later read returns the same
        // GUID.
        assertTrue(cache.isNewUser());
        String guid = cache.getUserGuid();
        assertFalse(cache.isNewUser());
        assertEquals(guid, cache.getUserGuid());
    }

    @Test
    public void balanceIsNewOnlyAboveAStoredOne() {
        // With nothing stored yet, isNewBalance reports false even for 100.
        assertFalse(cache.isNewBalance(context, 100));
        assertEquals(0, cache.setCurrentBalance(100));
        // setCurrentBalance returns the rise over the stored figure: 100 → 150 gives 50, while 150
        // → 120 gives 0 yet still stores 120.
        assertEquals(50, cache.setCurrentBalance(150));
        assertEquals(0, cache.setCurrentBalance(120));
        assertEquals(120, cache.getCurrentBalance());
        // isNewBalance is true only above the stored figure and then stores it. Repeating 130
        // gives false, and 90 neither counts nor lowers the stored 130.
        assertTrue(cache.isNewBalance(context, 130));
        assertFalse(cache.isNewBalance(context, 130));
        assertFalse(cache.isNewBalance(context, 90));
        assertEquals(130, cache.getCurrentBalance());
    }

    @Test
    public void countersAllowXInAPeriodAndFirstTimesOnlyOnce() {
        // At most two calls per key pass within 60000 ms, so the third "share" fails. Counts are
        // kept per key, so "invite" still passes.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(
                cache.isNotMoreThanXInLastY("share", 2, 60000),
                cache.isNotMoreThanXInLastY("share", 2, 60000),
                cache.isNotMoreThanXInLastY("share", 2, 60000)));
        assertTrue(cache.isNotMoreThanXInLastY("invite", 2, 60000));
        // With a zero-length window, earlier calls no longer count, so "other" passes again at a
        // limit of 1.
        assertTrue(cache.isNotMoreThanXInLastY("other", 1, 0));
        assertTrue(cache.isNotMoreThanXInLastY("other", 1, 0));

        assertTrue(cache.isFirstTimeBalance());
        assertFalse(cache.isFirstTimeBalance());
        // showSharePopup allows eight showings per package. The ninth for com.example.a is
        // refused, while com.example.b keeps its own count.
        for (int i = 0; i < 8; i++) {
            assertTrue(cache.showSharePopup("com.example.a"));
        }
        assertFalse(cache.showSharePopup("com.example.a"));
        assertTrue(cache.showSharePopup("com.example.b"));
        // getConfirmExitTime returns a counter and then raises it: 0, then 1. showAlternateMessage
        // alternates starting from false, and hasReportedFyberAction is false only on its first
        // call per key.
        assertEquals(0, cache.getConfirmExitTime());
        assertEquals(1, cache.getConfirmExitTime());
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(
                cache.showAlternateMessage(), cache.showAlternateMessage(), cache.showAlternateMessage()));
        assertFalse(cache.hasReportedFyberAction("level"));
        assertTrue(cache.hasReportedFyberAction("level"));
    }

    @Test
    public void seenAndSharedOffersAreKept() {
        cache.setSeenOffer("com.example.a");
        cache.setSharedOffer("com.example.b");
        assertEquals(Collections.singleton("com.example.a"), cache.getSeenOffer());
        assertEquals(Collections.singleton("com.example.b"), cache.getSharedOffer());
        // resetSharedOffer empties the shared set that was just filled with com.example.b.
        cache.resetSharedOffer();
        assertTrue(cache.getSharedOffer().isEmpty());
    }

    /** What a restart would read: the preferences file once pending writes are done. */
    private String onDisk() throws Exception {
        // Waits for pending preference writes, so the file holds every change made so far.
        QueuedWork.waitToFinish();
        // The preferences file name comes from AppCache's private static packageName field, read
        // by reflection.
        Field name = AppCache.class.getDeclaredField("packageName");
        name.setAccessible(true);
        File file = context.getSharedPreferencesPath((String) name.get(null));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eachAddedOfferIsWrittenToDisk() throws Exception {
        cache.setSeenOffer("com.example.a");
        cache.setSharedOffer("com.example.b");
        cache.addRateOfferApps("com.example.c");
        // This first read settles the three opening additions, so each later check shows whether
        // the newly added package alone reached the file.
        onDisk();
        cache.setSeenOffer("com.example.d");
        assertTrue(onDisk().contains("com.example.d"));
        cache.setSharedOffer("com.example.e");
        assertTrue(onDisk().contains("com.example.e"));
        cache.addRateOfferApps("com.example.f");
        assertTrue(onDisk().contains("com.example.f"));
    }

    private static UserBalance balance(String json) {
        // Gson's fromJson is lenient, so the unquoted keys in the tests below parse.
        return new Gson().fromJson(json, UserBalance.class);
    }

    @Test
    public void newBalanceStoresEachRisingFigureAndLogsPurchasesOnlyWithConsent() {
        // Debug mode with APP_EVENTS logging makes the SDK log each app event it creates, and
        // purchasesLogged counts those lines.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        cache.handleNewBalance(balance("{clicks:3,cpi_rev:0.5,offer_wall_revenue:1.5,video_revenue:0.25}"), context);
        assertEquals(3, cache.getCurrentClicks());
        assertEquals(0.5f, cache.getCurrentCpiRev(), 0);
        assertEquals(1.5f, cache.getCurrentOfferWallRevenue(), 0);
        assertEquals(0.25f, cache.getCurrentVideoRevenue(), 0);
        assertEquals(1, purchasesLogged());

        // Every figure here is lower, so each stored value stays at the first set and no second
        // purchase is logged.
        cache.handleNewBalance(balance("{clicks:2,cpi_rev:0.25,offer_wall_revenue:1.0,video_revenue:0.1}"), context);
        assertEquals(3, cache.getCurrentClicks());
        assertEquals(0.5f, cache.getCurrentCpiRev(), 0);
        assertEquals(1.5f, cache.getCurrentOfferWallRevenue(), 0);
        assertEquals(0.25f, cache.getCurrentVideoRevenue(), 0);
        assertEquals(1, purchasesLogged());

        cache.setNoConsentForAnalytics();
        // Without consent the rising figures are still stored, but no purchase is added, so the
        // count stays 1.
        cache.handleNewBalance(balance("{clicks:4,cpi_rev:0.75,offer_wall_revenue:2.25,video_revenue:0.5}"), context);
        assertEquals(4, cache.getCurrentClicks());
        assertEquals(0.75f, cache.getCurrentCpiRev(), 0);
        assertEquals(2.25f, cache.getCurrentOfferWallRevenue(), 0);
        assertEquals(1, purchasesLogged());
    }

    private static long purchasesLogged() {
        // Counts log lines for created fb_mobile_purchase events across the whole test, so the
        // figure is cumulative.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("Created app event") && l.msg.contains("fb_mobile_purchase")).count();
    }
}
