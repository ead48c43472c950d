package com.talteno.whatshide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.talteno.whatshide.activities.eternal_TabsActivity;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdBackIntAdsSD;
import com.talteno.whatshide.ads.eternal_AdIntAdsSD;
import com.talteno.whatshide.entities.Contact;

import dalvik.system.CloseGuard;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import phonebook.PhoneBookProvider;

/**
 * What the tests share: the phone-book stand-in registered afresh, the ad settings at their
 * defaults, and the steps a user takes through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MyApplication app;
    protected PhoneBookProvider phoneBook;

    @Before
    public void setUpPhoneBookAndAds() {
        // The app leaves cursors and databases open; their leak reports would bury the test output.
        CloseGuard.setEnabled(false);
        phoneBook = Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        MyApplication.allads = MyApplication.bannerstatus = MyApplication.interstatus = MyApplication.nativestatus = 1;
        MyApplication.interid_constant = "3";
        eternal_AdIntAdsSD.adClick = 0;
        eternal_AdBackIntAdsSD.adBackClick = 0;
    }

    static void addToPhoneBook(String name, String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(Data.DATA1, name).build());
        for (String number : numbers)
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    // The stand-in's own database, for what a real phone book does on its own, such as joining raw contacts.
    protected SQLiteDatabase phoneBookDatabase() {
        return ReflectionHelpers.getField(phoneBook, "db");
    }

    // WhatsApp's profile-photo folder on external storage, where the contacts list looks for <number>.jpg.
    static File profilePhotos() {
        File photos = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Profile Photos");
        photos.mkdirs();
        return photos;
    }

    // Lets the app's background tasks and threads finish and their results reach the screen.
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Stores contacts as the Add button would.
    protected void store(String... nameNumberPairs) {
        for (int i = 0; i < nameNumberPairs.length; i += 2)
            app.insertContact(new Contact(nameNumberPairs[i + 1], nameNumberPairs[i]));
    }

    protected static <T extends Activity> T launch(Class<T> screen) throws InterruptedException {
        return launch(screen, null);
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        settle();
        return activity;
    }

    protected static <F extends Fragment> F fragment(AppCompatActivity activity, Class<F> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(fragment))
                return tab.cast(fragment);
        throw new AssertionError("No tab " + tab.getSimpleName());
    }

    protected static eternal_TabsActivity launchTabs() throws InterruptedException {
        return launch(eternal_TabsActivity.class);
    }

    // Taps Add and answers the WhatsApp pick with the number.
    protected static void pick(Activity activity, String number) throws InterruptedException {
        activity.findViewById(R.id.add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contact", number + "@s.whatsapp.net"));
        settle();
    }

    // The options menu as the action bar builds it, from the screen and its fragments.
    protected static Menu optionsMenu(AppCompatActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    // Picks the options-menu item with this title, as a tap in the action bar would.
    protected static void chooseMenu(AppCompatActivity activity, String title) throws InterruptedException {
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle()))
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        settle();
    }

    protected static void longPress(ListView list, int position, int menuPosition, ListView menu) throws InterruptedException {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        menu.performItemClick(null, menuPosition, menuPosition);
        settle();
    }

    // Taps the positive button of the dialog on top, after typing the text into its edit box if given.
    protected static void confirm(String typed) throws InterruptedException {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (typed != null)
            ((EditText) dialog.findViewById(R.id.editBox)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    // The names that a contact list shows, in its order.
    protected static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.append(((Contact) list.getAdapter().getItem(i)).getName()).append(';');
        return names.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // All the text that the screen's views show, one view a line.
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown())
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), text);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
