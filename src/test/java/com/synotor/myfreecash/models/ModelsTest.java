/*
 * Robolectric tests for the model classes. They cover Parcel round trips of Offer and UserDetails,
 * Offer's defaults and its impression request, and how UserDetails reads JSON and filters options
 * by type.
 */
package com.synotor.myfreecash.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.synotor.myfreecash.models.base.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to 0 before reading; without it the creator would start reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void offerParcelsWhole() {
        Offer offer = new Offer("message", "line1", "line2", "line3", "com.example.a", "http://click", "http://imp", "notify", 7, "Install");
        offer.setIconUrl("http://icon");
        offer.setPayout(120);
        offer.setSizeType("large");
        offer.setImportance("special");
        offer.setAnimation("pulse");
        offer.setOfferType(Offer.USER_AD);
        Offer copy = roundTrip(offer, Offer.CREATOR);
        // Comparing the Gson output of both objects checks every serialized field at once, so a
        // field dropped or misordered in the parcel fails here.
        assertEquals(new Gson().toJson(offer), new Gson().toJson(copy));
        assertEquals(Offer.USER_AD, copy.offerType());
        // The 7 passed to the constructor must survive the parcel as the local icon.
        assertEquals(7, copy.getLocalIcon());
        // A "large" size is not small, and "special" importance counts as special.
        assertFalse(copy.isOfferSmall());
        assertTrue(copy.isSpecial());
    }

    @Test
    public void offerSizeAndImportanceDefaults() {
        // A no-argument Offer counts as small and not special.
        Offer offer = new Offer();
        assertTrue(offer.isOfferSmall());
        assertFalse(offer.isSpecial());
    }

    @Test
    public void offerCallsItsImpressionUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        // The mock server answers one queued request with "ok" and records what it receives.
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        try {
            // The request must go to the URL passed as the seventh constructor argument.
            new Offer("m", "1", "2", "3", "com.example.a", "http://click", server.url("/imp?id=4").toString(), null, 0)
                    .callImpressionUrl(null);
            // takeRequest returns null if no request arrives within 10 seconds, which
            // assertNotNull then reports.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            // The recorded path keeps the query string.
            assertEquals("/imp?id=4", request.getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void userDetailsParcelsWithOptionsAndAdsAndFiltersByType() {
        // Gson parses leniently here, so unquoted keys and single-quoted strings are accepted. The
        // JSON holds three options: two of type "paypal" and one of type "Google Play".
        UserDetails details = new Gson().fromJson("{user_balance:1500,"
                + "redeem_options:[{type:'paypal',value:5.9,required_balance:1000,currently_available:true},"
                + "{type:'Google Play',value:10,required_balance:1400,currently_available:false},"
                + "{type:'paypal',value:10,required_balance:2000,currently_available:true}],"
                + "ads:[{package_name:'com.example.a',payout:120}]}", UserDetails.class);
        UserDetails copy = roundTrip(details, UserDetails.CREATOR);
        assertEquals(1500, copy.getUserBalance());
        assertEquals("com.example.a", copy.getAds().get(0).getPackageName());
        assertEquals(120, copy.getAds().get(0).getPayout());
        assertEquals(2, copy.getRedeemOptionsForType("paypal").size());
        // 5.9 is read into a float, so it is compared against 5.9f with zero tolerance; the first
        // paypal entry comes first.
        assertEquals(5.9f, copy.getRedeemOptionsForType("paypal").get(0).getValue(), 0);
        RedeemOption play = copy.getRedeemOptionsForType("Google Play").get(0);
        assertEquals(1400, play.getRequiredBalance());
        assertFalse(play.isCurrentlyAvailable());
        // "google play" finds nothing because type matching is case-sensitive.
        assertTrue(copy.getRedeemOptionsForType("google play").isEmpty());
    }
}
