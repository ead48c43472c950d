/*
 * Drives the contacts tab inside the tabs screen. It covers adding a number returned by the
 * picker, refusing unknown or already listed numbers, and choosing among several phone-book names
 * for one number. It also covers tagging hidden rows, showing profile photos, name search with its
 * section index, the photo loader thread outlasting list changes and destruction, the long-press
 * menu, and Hide All/Restore All. Each test sets tabs before list() and menu() are used; the
 * long-press menu positions used are 0 open, 1 dial, 2 remove and 3 rename.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import androidx.appcompat.widget.SearchView;

import com.talteno.whatshide.activities.eternal_ContactActivity;
import com.talteno.whatshide.activities.eternal_TabsActivity;
import com.talteno.whatshide.dbhelpers.DBHelper;
import com.talteno.whatshide.fragments.eternal_ContactsFragment;
import com.talteno.whatshide.helper.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

public class ContactsFragmentTest extends AppTest {

    private eternal_TabsActivity tabs;

    private ListView list() {
        return tabs.findViewById(R.id.contactList);
    }

    private ListView menu() {
        // The long-press menu list belongs to the fragment's own view, found through
        // AppTest.fragment.
        return fragment(tabs, eternal_ContactsFragment.class).getView().findViewById(R.id.menu_list);
    }

    private String names() {
        return names(list());
    }

    @Test
    public void whatsAppPickAddsThePhoneBookNameToTheListAndTheDatabase() throws Exception {
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        tabs = launchTabs();
        pick(tabs, "919876543210");
        assertEquals("Contact Asha Verma added", toast());
        assertEquals("Asha Verma;", names());
        // A fresh DBHelper read shows the name was stored, not only added to the list.
        assertEquals("Asha Verma", new DBHelper(app).listContacts(new ArrayList<>()).get(0).getName());
    }

    @Test
    public void pickOfAnUnknownListedOrSharedNumberAndMissingWhatsApp() throws Exception {
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        addToPhoneBook("Mum", "+1 415 555 0132");
        addToPhoneBook("Mother", "14155550132");
        store("Asha Verma", "919876543210");
        tabs = launchTabs();

        pick(tabs, "447700900123");
        assertEquals("Oops! No contact with this number found in your contact List!", toast());
        pick(tabs, "919876543210");
        assertEquals("Contact already exists in the list", toast());

        // Two phone-book entries carry this number in different formats, so a choice dialog lists
        // both names; their order is not assumed, hence the index lookup.
        pick(tabs, "14155550132");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        int mother = shadowOf(choice).getItems()[0].toString().equals("Mother") ? 0 : 1;
        shadowOf(choice).clickOnItem(mother);
        assertEquals("Asha Verma;Mother;", names());

        // With activity checks on, starting an activity that nothing resolves throws, which the
        // Add tap turns into the not-installed toast.
        shadowOf(app).checkActivities(true);
        tabs.findViewById(R.id.add).performClick();
        assertEquals("WhatzApp not installed on System !! ", toast());
    }

    // Native graphics opens the photo file for real, as the start's drawing of the screen does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsTagHiddenContactsAndShowTheirProfilePhoto() throws Exception {
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334");
        try (FileOutputStream out = new FileOutputStream(new File(profilePhotos(), "919811122334.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        tabs = launchTabs();
        ListAdapter adapter = list().getAdapter();
        View asha = adapter.getView(0, null, list()), bilal = adapter.getView(1, null, list());
        // The row for a number still in the phone book hides its tag, while a number that is only
        // stored counts as hidden and shows it.
        assertEquals(View.GONE, asha.findViewById(R.id.existTag).getVisibility());
        assertEquals(View.VISIBLE, bilal.findViewById(R.id.existTag).getVisibility());
        // Only the second number has a <number>.jpg in the profile-photo folder, so only its row
        // shows an image.
        assertEquals(View.GONE, asha.findViewById(R.id.contactImage).getVisibility());
        assertEquals(View.VISIBLE, bilal.findViewById(R.id.contactImage).getVisibility());
    }

    @Test
    public void searchFiltersByName() throws Exception {
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334", "Sasha Grey", "14155550132");
        tabs = launchTabs();
        SearchView search = (SearchView) optionsMenu(tabs).findItem(R.id.menu_search).getActionView();
        // The match ignores case and need not start the name, so "ASH" keeps the first and third
        // stored names and drops the second.
        search.setQuery("ASH", false);
        settle();
        assertEquals("Asha Verma;Sasha Grey;", names());
        SectionIndexer index = (SectionIndexer) list().getAdapter();
        // Sections come from the filtered rows' first letters, so S is section 1 and starts at row
        // 1.
        assertEquals("[A, S]", Arrays.toString(index.getSections()));
        assertEquals(1, index.getPositionForSection(1));
    }

    // The steps run while the contacts tab's photo loader waits in a phone-book lookup; gives what the loader threw.
    private Throwable whileThePhotoLoaderWaits(Consumer<ActivityController<eternal_TabsActivity>> steps) throws Exception {
        // A one-slot array, because the handler lambda can only write into an effectively final
        // variable.
        Throwable[] thrown = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        // The open transaction holds the phone book's database, so the loader's lookup waits until
        // endTransaction.
        phoneBookDatabase().beginTransaction();
        ActivityController<eternal_TabsActivity> controller = Robolectric.buildActivity(eternal_TabsActivity.class).setup();
        Thread loader = null;
        // The loader is recognised as the thread whose class is nested in
        // eternal_ContactsFragment; the loop then polls until it is parked in a timed wait.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getEnclosingClass() == eternal_ContactsFragment.class)
                loader = thread;
        while (loader.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(10);
        steps.accept(controller);
        // Ending the transaction without marking it successful rolls it back, which writes nothing
        // here but releases the loader; join is bounded to five seconds.
        phoneBookDatabase().endTransaction();
        loader.join(5000);
        // The default handler is cleared so exceptions in later tests are not captured here.
        Thread.setDefaultUncaughtExceptionHandler(null);
        return thrown[0];
    }

    @Test
    public void photoLoaderOutlastsListChangesAndLeavingTheScreen() throws Exception {
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334");
        // First a contact is added to the list while the loader waits, then the screen is torn
        // down; a null result means the loader threw nothing either time.
        assertNull(whileThePhotoLoaderWaits(screen -> store("Dana Whitfield", "14155550132")));
        assertNull(whileThePhotoLoaderWaits(screen -> screen.pause().stop().destroy()));
    }

    @Test
    public void longPressOpensAndDials() throws Exception {
        store("Asha Verma", "919876543210");
        tabs = launchTabs();
        longPress(list(), 0, 0, menu());
        assertEquals(eternal_ContactActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());
        assertEquals("919876543210", app.getSelectedContact().getNumber());
        longPress(list(), 0, 1, menu());
        Intent dial = nextStarted(tabs);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919876543210", dial.getDataString());
    }

    @Test
    public void longPressRemoveAsksFirstOnlyForAHiddenContact() throws Exception {
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334");
        tabs = launchTabs();
        // The first row is still in the phone book and goes at once with a toast; the next first
        // row is only stored, so its removal waits for the dialog's confirmation.
        longPress(list(), 0, 2, menu());
        assertEquals("Contact Asha Verma removed!", toast());
        assertEquals("Bilal Khan;", names());

        longPress(list(), 0, 2, menu());
        assertEquals("Bilal Khan;", names());
        confirm(null);
        assertEquals("", names());
        assertTrue(new DBHelper(app).listContacts(new ArrayList<>()).isEmpty());
    }

    @Test
    public void longPressRenameStoresAndResorts() throws Exception {
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334");
        tabs = launchTabs();
        longPress(list(), 0, 3, menu());
        // The typed name is trimmed, and renaming the first row moves it after the other name; a
        // fresh database read is expected to list it second.
        confirm("  Zoe Verma ");
        assertEquals("Bilal Khan;Zoe Verma;", names());
        assertEquals("Zoe Verma", new DBHelper(app).listContacts(new ArrayList<>()).get(1).getName());
    }

    @Test
    public void hideAllAndRestoreAllChangeEveryContactAndItsTag() throws Exception {
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        addToPhoneBook("Bilal Khan", "+91 98111 22334");
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334");
        tabs = launchTabs();

        chooseMenu(tabs, "Hide All");
        assertFalse(Helper.isExisting(app, "919876543210") || Helper.isExisting(app, "919811122334"));
        assertEquals(View.VISIBLE, list().getAdapter().getView(1, null, list()).findViewById(R.id.existTag).getVisibility());
        // Hiding all leaves no dialog showing once the work settles.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        chooseMenu(tabs, "Restore All");
        assertTrue(Helper.isExisting(app, "919876543210") && Helper.isExisting(app, "919811122334"));
        assertEquals(View.GONE, list().getAdapter().getView(1, null, list()).findViewById(R.id.existTag).getVisibility());
    }
}
