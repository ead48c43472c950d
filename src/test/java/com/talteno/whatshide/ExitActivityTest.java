/*
 * Drives the exit screen through Robolectric. Submitting with no star must show a toast and start
 * nothing. Tapping the third star lights stars one to three, and a submit then opens a view intent
 * for the store listing of this package and clears the stars. Both the later button and the exit
 * icon finish the screen.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.talteno.whatshide.eternal_splash.eternal_ExitActivity;

import org.junit.Test;

public class ExitActivityTest extends AppTest {

    /**
     * Renders the five star views as a string, '*' where the drawable was created from press_star
     * and '-' otherwise; shadowOf supplies that source resource id, which a plain ImageView does
     * not expose.
     */
    private static String stars(eternal_ExitActivity screen) {
        StringBuilder stars = new StringBuilder();
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            int drawable = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
            stars.append(drawable == R.drawable.press_star ? '*' : '-');
        }
        return stars.toString();
    }

    @Test
    public void starsSubmitAndClose() throws Exception {
        eternal_ExitActivity screen = launch(eternal_ExitActivity.class);
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please Select at least one Star.", toast());
        // A null here means the rejected submit started no activity.
        assertEquals(null, nextStarted(screen));

        screen.findViewById(R.id.star3).performClick();
        assertEquals("***--", stars(screen));
        screen.findViewById(R.id.submit).performClick();
        Intent store = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talteno.whatshide", store.getDataString());
        // After a successful submit, the selection is expected back to no stars.
        assertEquals("-----", stars(screen));

        screen.findViewById(R.id.later).performClick();
        assertTrue(screen.isFinishing());
        // A fresh instance is launched because the first one is already finishing.
        eternal_ExitActivity again = launch(eternal_ExitActivity.class);
        again.findViewById(R.id.ic_exit).performClick();
        assertTrue(again.isFinishing());
    }
}
