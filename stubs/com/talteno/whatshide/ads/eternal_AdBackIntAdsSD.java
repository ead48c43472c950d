// Stand-in for the app's ad helper of the interstitial shown when a screen closes: no ad ever fills, so the
// callback runs at once.
package com.talteno.whatshide.ads;

import android.app.Activity;

public class eternal_AdBackIntAdsSD {

    // The screens count their opens here and ask for an ad on every Nth one.
    public static int adBackClick = 0;

    private static eternal_AdBackIntAdsSD instance;

    public static eternal_AdBackIntAdsSD getInstance() {
        if (instance == null)
            instance = new eternal_AdBackIntAdsSD();
        return instance;
    }

    public void showbackInter(Activity activity, MyCallbackAds callback) {
        callback.callbackCall();
    }

    public interface MyCallbackAds {
        void callbackCall();
    }
}
