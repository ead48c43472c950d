/*
 * Shows the static FAQ layout and inflates its own options menu. A banner ad is added when both
 * the global and banner ad flags equal 1. Menu item selection is left to the default handling.
 */
package com.talteno.whatshide.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talteno.whatshide.R;
import com.talteno.whatshide.ads.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class eternal_FAQActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eternal_activity_faq);
         LinearLayout container = findViewById(R.id.banner_container);
            if(MyApplication.allads==1&&MyApplication.bannerstatus==1) ShowBigBannerAds(eternal_FAQActivity.this, container);

    }

    /**
     * Builds a standard-size banner with the shared banner unit id, starts loading it and adds it
     * to the container.
     */
    public static void ShowBigBannerAds(Context act, LinearLayout container) {
        final AdView mAdView = new AdView(act);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(MyApplication.bannereids);
        mAdView.loadAd(new AdRequest.Builder().build());
        container.addView(mAdView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_faq, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
