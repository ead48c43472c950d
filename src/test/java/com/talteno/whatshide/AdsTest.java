/*
 * Checks the ad rules end to end. A banner view should appear in the FAQ screen's banner
 * container, and opening a contact from the list should show an interstitial on every third
 * counted open. Neither should appear when ads are switched off, and no interstitial should appear
 * offline. Each test first swaps a counting subclass into eternal_AdIntAdsSD's static instance
 * field, and openContactThreeTimes turns the count into the tap numbers that raised it.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.talteno.whatshide.activities.eternal_ContactActivity;
import com.talteno.whatshide.activities.eternal_FAQActivity;
import com.talteno.whatshide.activities.eternal_TabsActivity;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdIntAdsSD;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends AppTest {

    private int interstitials;

    @Before
    public void countInterstitials() {
        // Set by field name through reflection; the override still calls super.showInter, so the
        // real path runs and only the call count is added.
        ReflectionHelpers.setStaticField(eternal_AdIntAdsSD.class, "instance", new eternal_AdIntAdsSD() {
            @Override
            public void showInter(Activity activity, MyCallbackAds callback) {
                interstitials++;
                super.showInter(activity, callback);
            }
        });
    }

    // Taps the first contact three times and tells after which taps an interstitial came.
    private String openContactThreeTimes() throws Exception {
        store("Asha Verma", "919876543210");
        eternal_TabsActivity tabs = launchTabs();
        ListView list = tabs.findViewById(R.id.contactList);
        StringBuilder shown = new StringBuilder();
        for (int tap = 1; tap <= 3; tap++) {
            int before = interstitials;
            list.performItemClick(null, 0, 0);
            assertEquals(eternal_ContactActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());
            // Appends the tap number only when the count rose, so an interstitial on the third tap
            // alone gives "3" and none gives an empty string.
            shown.append(interstitials > before ? tap : "");
        }
        return shown.toString();
    }

    @Test
    public void bannerAndInterstitialEveryNthOpenWhenTheSettingsAllow() throws Exception {
        LinearLayout banner = launch(eternal_FAQActivity.class).findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // AppTest resets interid_constant to "3", so of three opens only the third shows one.
        assertEquals("3", openContactThreeTimes());
    }

    @Test
    public void noAdsWhenSwitchedOff() throws Exception {
        MyApplication.allads = 0;
        assertEquals(0, ((LinearLayout) launch(eternal_FAQActivity.class).findViewById(R.id.banner_container)).getChildCount());
        assertEquals("", openContactThreeTimes());
    }

    @Test
    public void noInterstitialOffline() throws Exception {
        // A null active network makes MyApplication.isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", openContactThreeTimes());
    }
}
