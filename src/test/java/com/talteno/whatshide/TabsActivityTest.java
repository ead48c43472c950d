/*
 * Starts the tabs activity from the package's launcher intent and checks the Contacts and Groups
 * pages, the search action view and the FAQ menu entry. Back is then expected to open the exit
 * screen.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.viewpager.widget.ViewPager;

import com.talteno.whatshide.activities.eternal_FAQActivity;
import com.talteno.whatshide.activities.eternal_TabsActivity;
import com.talteno.whatshide.eternal_splash.eternal_ExitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabsActivityTest extends AppTest {

    @Test
    public void launcherShowsContactsAndGroupsTabsWithSearchAndFaq() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume; visible attaches its window
        // so the views can be found and drawn.
        eternal_TabsActivity activity = Robolectric.buildActivity(eternal_TabsActivity.class, launcher).setup().visible().get();
        settle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Contacts", pager.getAdapter().getPageTitle(0));
        assertEquals("Groups", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.contactList));
        assertNotNull(activity.findViewById(R.id.groupList));
        // The search item must carry an action view, so search is shown as a widget in the bar.
        assertNotNull(optionsMenu(activity).findItem(R.id.menu_search).getActionView());

        chooseMenu(activity, "FAQ");
        Intent faq = nextStarted(activity);
        assertEquals(eternal_FAQActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ screen is launched separately, since nextStarted only returns the intent.
        assertTrue(screenText(launch(eternal_FAQActivity.class)).contains("What does this app do?"));

        activity.onBackPressed();
        // Back is expected to start the exit screen rather than only close the tabs.
        assertEquals(eternal_ExitActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
