// Stand-in for the app's native ad helper: no ad ever fills, so the container stays empty.
package com.talteno.whatshide.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class eternal_AdNativeAdsSD {

    private static eternal_AdNativeAdsSD instance;

    public static eternal_AdNativeAdsSD getInstance() {
        if (instance == null)
            instance = new eternal_AdNativeAdsSD();
        return instance;
    }

    public void showsplashNativebig(Activity activity, LinearLayout container) {
    }
}
