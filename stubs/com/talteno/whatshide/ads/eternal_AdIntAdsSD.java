// Stand-in for the app's ad helper of the interstitial shown when a screen opens: no ad ever fills, so the
// callback runs at once.
package com.talteno.whatshide.ads;

import android.app.Activity;

public class eternal_AdIntAdsSD {

    // The screens count their opens here and ask for an ad on every Nth one.
    public static int adClick = 0;

    private static eternal_AdIntAdsSD instance;

    public static eternal_AdIntAdsSD getInstance() {
        if (instance == null)
            instance = new eternal_AdIntAdsSD();
        return instance;
    }

    public void showInter(Activity activity, MyCallbackAds callback) {
        callback.callbackCall();
    }

    public interface MyCallbackAds {
        void callbackCall();
    }
}
