package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talteno.whatshide.activities.eternal_TabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    @Test
    public void launcherShowsContactsAndGroupsTabs() {
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.talteno.whatshide");
        eternal_TabsActivity activity = (eternal_TabsActivity) Robolectric.buildActivity(eternal_TabsActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Contacts", pager.getAdapter().getPageTitle(0));
        assertEquals("Groups", pager.getAdapter().getPageTitle(1));
        assertNotNull((ListView) activity.findViewById(R.id.contactList));
        assertNotNull((ListView) activity.findViewById(R.id.groupList));
    }
}
