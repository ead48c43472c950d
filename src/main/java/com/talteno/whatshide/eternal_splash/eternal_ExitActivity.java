/*
 * Shows an exit screen with a five-star rating panel, an optional large native ad and buttons that
 * close the app. View sizes are scaled from design measurements on a 1080-pixel-wide canvas using
 * the screen size read in onCreate, which must be stored before setSize runs. Tapping a star
 * lights it and the stars before it and sets rating. Submit opens the app's store page only after
 * a star was chosen. Exit and Later both call finishAffinity.
 */
package com.talteno.whatshide.eternal_splash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talteno.whatshide.R;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdNativeAdsSD;

public class eternal_ExitActivity extends AppCompatActivity {
    /**
     * Static so the static w and h can read them; they stay 0 until onCreate sets them.
     */
    public static int width, height;
    /**
     * -1 means no star is chosen; a star tap sets it to 1 and a successful submit resets it.
     */
    int rating = -1;
    ProgressDialog progressDialog;
    ImageView exitbtn;
    ImageView s1, s2, s3, s4, s5;
    ImageView submit, notnow;
    private LinearLayout nativeAdContainer;

    public static int w(final int value) {
        // Scales a width from the 1080-pixel design, e.g. 484 on a 720-pixel screen gives
        // 720*484/1080 = 322 after integer division.
        return width * value / 1080;
    }

    public static int h(final int value) {
        // Heights strictly between 1280 and 1920 scale from a 1280 base and all others from 1920;
        // e.g. value 100 gives 125 both at height 1600 (1600*100/1280) and at height 2400
        // (2400*100/1920).
        if (height > 1280 && height < 1920) {
            return height * value / 1280;
        } else {
            return height * value / 1920;
        }
    }

    /**
     * The view must already have layout params; when relativeToheight is false the height is also
     * scaled by width, so the design aspect ratio holds.
     */
    public static void setSize(final View v, final int width, final int height, final boolean relativeToheight) {
        v.getLayoutParams().width = w(width);
        if (relativeToheight) {
            v.getLayoutParams().height = h(height);
        } else {
            v.getLayoutParams().height = w(height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eternal_activity_exit);

        nativeAdContainer = findViewById(R.id.native_ad_container);

        // The ad is requested only when online and when both the global ad switch and the native
        // switch equal 1.
        if (MyApplication.isOnline(this)) {
            if (MyApplication.allads == 1) {
                if (MyApplication.nativestatus == 1) {
                    eternal_AdNativeAdsSD.getInstance().showsplashNativebig(eternal_ExitActivity.this, nativeAdContainer);
                }
            }
        }

        exitbtn = findViewById(R.id.ic_exit);

        s1 = findViewById(R.id.star1);
        s2 = findViewById(R.id.star2);
        s3 = findViewById(R.id.star3);
        s4 = findViewById(R.id.star4);
        s5 = findViewById(R.id.star5);
        submit = findViewById(R.id.submit);
        notnow = findViewById(R.id.later);

        // These must be set before the setSize calls below, since w and h read them.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Every call here passes false, so each view keeps its design aspect ratio whatever the
        // screen height.
        setSize(exitbtn, 484, 108, false);

        setSize(findViewById(R.id.ratelay), 898, 862, false);

        setSize(findViewById(R.id.rlogo), 864, 394, false);

        setSize(findViewById(R.id.star1), 90, 88, false);
        setSize(findViewById(R.id.star2), 90, 88, false);
        setSize(findViewById(R.id.star3), 90, 88, false);
        setSize(findViewById(R.id.star4), 90, 88, false);
        setSize(findViewById(R.id.star5), 90, 88, false);

        setSize(findViewById(R.id.submit), 346, 122, false);
        setSize(findViewById(R.id.later), 346, 122, false);



        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;

                // All stars are reset first and then the ones up to the tapped star are lit, so
                // tapping a lower star after a higher one dims the extra stars.
                disableAllStars();

                s1.setImageResource(R.drawable.press_star);
            }
        });

        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;

                disableAllStars();

                s1.setImageResource(R.drawable.press_star);
                s2.setImageResource(R.drawable.press_star);
            }
        });

        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;

                disableAllStars();

                s1.setImageResource(R.drawable.press_star);
                s2.setImageResource(R.drawable.press_star);
                s3.setImageResource(R.drawable.press_star);
            }
        });

        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;

                disableAllStars();

                s1.setImageResource(R.drawable.press_star);
                s2.setImageResource(R.drawable.press_star);
                s3.setImageResource(R.drawable.press_star);
                s4.setImageResource(R.drawable.press_star);
            }
        });

        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;

                disableAllStars();

                s1.setImageResource(R.drawable.press_star);
                s2.setImageResource(R.drawable.press_star);
                s3.setImageResource(R.drawable.press_star);
                s4.setImageResource(R.drawable.press_star);
                s5.setImageResource(R.drawable.press_star);
            }
        });



        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any star tap sets rating to 1, so this branch runs once a star is chosen; after
                // the store opens, the selection is cleared.
                if (rating == 1) {
                    // Opens the store details page for this package through an ACTION_VIEW intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    rating = -1;
                    disableAllStars();
                } else {
                    Toast.makeText(eternal_ExitActivity.this, "Please Select at least one Star.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
            }
        });

        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
    }

    /**
     * Only the images are reset; rating is left unchanged, so callers clear it themselves where
     * needed.
     */
    public void disableAllStars() {
        s1.setImageResource(R.drawable.unpress_star);
        s2.setImageResource(R.drawable.unpress_star);
        s3.setImageResource(R.drawable.unpress_star);
        s4.setImageResource(R.drawable.unpress_star);
        s5.setImageResource(R.drawable.unpress_star);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
