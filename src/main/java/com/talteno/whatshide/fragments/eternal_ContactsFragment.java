/*
 * Shows the app's stored contact list, lets the user add entries through an external contact
 * picker, and offers per-contact actions through a slide-up menu, plus bulk hide and restore from
 * the options menu. The list object comes from the shared application instance, so the adapter,
 * the background workers and other screens all work on the same entries. onActivityCreated must
 * set things up in order: the adapter first, then the photo loader that notifies it, then the
 * menu, banner and progress dialog. A picked address flows through onActivityResult into
 * LookupContact, which resolves a display name from the phone's contacts before inserting. Opening
 * a contact stores it on the application object before the detail activity starts.
 */
package com.talteno.whatshide.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.talteno.whatshide.R;
import com.talteno.whatshide.activities.eternal_ContactActivity;
import com.talteno.whatshide.adapters.ContactListAdapter;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdIntAdsSD;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.helper.Helper;
import com.talteno.whatshide.utilities.Core;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class eternal_ContactsFragment extends Fragment
{

    private ListView contactListView;
    private ListView menuListView;
    /**
     * Sent with the picker request and matched again in onActivityResult; any other request code
     * is only logged.
     */
    private final int REQUEST_CODE_PICK_WHATSAPP = 101;
    Button add;
    /**
     * The same list object as myApplication.contacts, not a copy, so inserts and removals made
     * through the application show up here and in the adapter built over it.
     */
    ArrayList<Contact> contacts;
    ContactListAdapter contactListAdapter;
    MyApplication myApplication;
    /**
     * The contact last long-pressed; the menu actions and their dialogs read this field when they
     * run, so a newer long press replaces the target.
     */
    private Contact contact;
    /**
     * Full-screen overlay around the slide-up action list; it is shown with VISIBLE on long press
     * and hidden with GONE.
     */
    RelativeLayout menu;
    ArrayAdapter menuListAdapter;
    /**
     * Shared by both bulk tasks; it is created in onActivityCreated, so those tasks can only run
     * after that.
     */
    ProgressDialog progressBarDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later findViewById call relies on ids in this layout, and getView() returns null
        // until this view exists.
        return inflater.inflate(R.layout.eternal_fragment_contacts, container, false);
    }


    /**
     * Builds a standard-size banner with the unit id held in a static field of MyApplication, asks
     * it to load, and appends it to the given container.
     */
    public static void ShowBigBannerAds(Context context, LinearLayout ll_banner) {

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(MyApplication.bannereids);
        adView.loadAd(new AdRequest.Builder().build());

        ll_banner.addView(adView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The contact list and the selected contact live on the application object, so they
        // outlast this fragment.
        myApplication = (MyApplication) getActivity().getApplication();
        contacts = myApplication.contacts;
        // setUpContactListView must run first because it creates contactListAdapter, which the
        // thread started by setExtraData notifies after each contact.
        setUpContactListView();
        setExtraData(contacts);
        setUpMenuListView();

        LinearLayout ll_banner = getView().findViewById(R.id.banner_container);

        // The banner is added only when both static flags equal 1.
        if(MyApplication.allads == 1) {
            if (MyApplication.bannerstatus == 1) {
                ShowBigBannerAds(getActivity(), ll_banner);
            }
        }

        // Configured once here; each bulk task only resets the title, maximum and progress before
        // showing it. Making it non-cancelable keeps it on screen until onPostExecute dismisses
        // it.
        progressBarDialog = new ProgressDialog(getActivity());
        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBarDialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the Hide All and Restore All
        // items never appear.
        setHasOptionsMenu(true);
    }


    // Loads profile photos and the "exists in phone contacts" flag in the background.
    // It walks its own copy of the list, and keeps the activity it started from.
    public void setExtraData(ArrayList<Contact> contacts) {
        final ArrayList<Contact> loading = new ArrayList<>(contacts);
        final Activity activity = getActivity();
        Thread thread = new Thread()
        {
            @Override
            public void run() {

                // For each contact, the photo path is the number plus ".jpg" in a profile-photo
                // folder on external storage; for example, number 15551234567 maps to
                // 15551234567.jpg. The photo is set only when that file exists.
                for (Contact contact : loading) {
                    File imgFile = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Profile Photos/" + contact.getNumber() + ".jpg");
                    if (imgFile.getAbsoluteFile().exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        contact.setImage(bitmap);
                    }
                    // This result becomes the exist flag that the bulk tasks and the Remove action
                    // read.
                    boolean isExist = Helper.isExisting(activity.getBaseContext(), contact.getNumber());
                    contact.setExist(isExist);
                    Log.d("HIDER", "finish 1+");
                    // Posts one redraw per contact, so rows fill in gradually; the adapter may
                    // only be notified on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        thread.start();
    }
    /**
     * Wires the add button to the picker, attaches the adapter over the shared list, and sets up
     * the tap and long-press handlers.
     */
    public void setUpContactListView() {
        add = getView().findViewById(R.id.add);
        contactListView = getView().findViewById(R.id.contactList);
        contactListAdapter = new ContactListAdapter(getActivity(), contacts, contactListView);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactInList();
            }
        });
        contactListView.setAdapter(contactListAdapter);
        // This view is shown in place of the list while the adapter reports no items.
        contactListView.setEmptyView(getView().findViewById(R.id.empty));
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Contact contact = (Contact) parent.getItemAtPosition(position);
                // Every tap increments a static counter. An interstitial comes first only when the
                // device is online, both ad flags are 1, and the counter is a multiple of
                // interid_constant parsed as an int. For example, with a constant of "3", taps 3,
                // 6 and 9 show the ad before opening and other taps open at once. Every branch
                // ends by opening the same screen.
                eternal_AdIntAdsSD.adClick++;

                if (MyApplication.isOnline(getActivity())) {

                    if (MyApplication.allads == 1) {
                        if (MyApplication.interstatus == 1) {
                            if (eternal_AdIntAdsSD.adClick % Integer.parseInt(MyApplication.interid_constant) == 0) {

                                eternal_AdIntAdsSD.getInstance().showInter(getActivity(), new eternal_AdIntAdsSD.MyCallbackAds() {
                                    @Override
                                    public void callbackCall() {
                                        // The intent carries no extras; the detail screen gets the
                                        // contact through setSelectedContact on the application.
                                        Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                        myApplication.setSelectedContact(contact);
                                        getActivity().startActivity(intent);
                                    }
                                });
                            } else {
                                Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                myApplication.setSelectedContact(contact);
                                getActivity().startActivity(intent);

                            }

                        } else {
                            Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                            myApplication.setSelectedContact(contact);
                            getActivity().startActivity(intent);

                        }
                    }else {
                        Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                        myApplication.setSelectedContact(contact);
                        getActivity().startActivity(intent);

                    }
                } else {
                    Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                    myApplication.setSelectedContact(contact);
                    getActivity().startActivity(intent);
                }


            }


        });
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu's item handler is attached again on every long press, so each handler
                // captures this press. Returning true consumes the long press, so the item click
                // does not fire as well.
                contact = (Contact) parent.getItemAtPosition(position);
                ViewGroup viewGroup = getView().findViewById(R.id.menu_layout);
                Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.bottom_up);

                // The inner layout slides up while the outer overlay is made visible.
                viewGroup.startAnimation(bottomUp);
                ViewGroup menu = getView().findViewById(R.id.menu);
                menu.setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.menu_header)).setText(contact.getName());
                ((ListView) getView().findViewById(R.id.menu_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions index the entries of R.array.menu, set in setUpMenuListView.
                        // The handler treats 0 as open, 1 as dial, 2 as remove and 3 as rename.
                        switch (position) {
                            case 0:

                                // Uses the same ad gating as a tap, but does not increment
                                // adClick, so whether an ad shows depends on the count from
                                // earlier taps.
                                menu.setVisibility(View.GONE);

                                if (MyApplication.isOnline(getActivity())) {

                                    if (MyApplication.allads == 1) {
                                        if (MyApplication.interstatus == 1) {
                                            if (eternal_AdIntAdsSD.adClick % Integer.parseInt(MyApplication.interid_constant) == 0) {

                                                eternal_AdIntAdsSD.getInstance().showInter(getActivity(), new eternal_AdIntAdsSD.MyCallbackAds() {
                                                    @Override
                                                    public void callbackCall() {
                                                        Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                                        myApplication.setSelectedContact(contact);
                                                        getActivity().startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                                myApplication.setSelectedContact(contact);
                                                getActivity().startActivity(intent);

                                            }

                                        } else {
                                            Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                            myApplication.setSelectedContact(contact);
                                            getActivity().startActivity(intent);

                                        }
                                    }else {
                                        Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                        myApplication.setSelectedContact(contact);
                                        getActivity().startActivity(intent);

                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), eternal_ContactActivity.class);
                                    myApplication.setSelectedContact(contact);
                                    getActivity().startActivity(intent);
                                }
                                break;
                            case 1:
                                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                                // The stored number gets a leading "+", so for example 15551234567
                                // is dialled as tel:+15551234567.
                                intent2.setData(Uri.parse("tel:+" + contact.getNumber()));
                                getActivity().startActivity(intent2);
                                break;
                            case 2:
                                menu.setVisibility(View.GONE);
                                // When Helper.isExisting is true, the entry is removed at once.
                                // Otherwise the contact is treated as hidden, and removal waits
                                // for the user to confirm in a dialog.
                                if (Helper.isExisting(getActivity(), contact.getNumber()))
                                {
                                    myApplication.removeContact(contact);
                                    contactListAdapter.refresh();
                                    Toast.makeText(getActivity(), "Contact " + contact.getName() + " removed!", Toast.LENGTH_SHORT).show();
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(contact.getName())
                                            .setMessage("Contact is HIDDEN\nAre you sure you want to delete this contact?")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    myApplication.removeContact(contact);
                                                    contactListAdapter.refresh();
                                                    Toast.makeText(getActivity(), "Contact " + contact.getName() + " removed!", Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .setNegativeButton("No", null).show();
                                }
                                break;
                            case 3:
                                // The edit box shows the current name as a hint, and the header
                                // shows the number in INTERNATIONAL format.
                                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_box_layout, null);
                                TextView header = dialogView.findViewById(R.id.header);
                                final EditText input = dialogView.findViewById(R.id.editBox);
                                input.setHint(contact.getName());
                                String header_value = "Edit " + Helper.getFormattedNumber(contact.getNumber(), "INTERNATIONAL");
                                header.setText(header_value);
                                new AlertDialog.Builder(getActivity()).setView(dialogView).setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Blank or whitespace-only input leaves the name
                                        // unchanged. Otherwise the trimmed text is saved, and the
                                        // list scrolls to the position that updateContact returns.
                                        if (!input.getText().toString().trim().equals("")) {
                                            contact.setName(input.getText().toString().trim());
                                            int position = myApplication.updateContact(contact);
                                            contactListAdapter.refresh();
                                            contactListView.smoothScrollToPosition(position);

                                            Toast.makeText(getActivity(), "Contact " + contact.getName() + " updated!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton("Cancel", null).show();
                                // show() returns immediately, so the menu is hidden while the
                                // rename dialog is still open.
                                menu.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Fills the action list from R.array.menu; its item listener is attached later, on each long
     * press. Tapping the overlay outside the list slides the menu away.
     */
    public void setUpMenuListView() {
        menuListView = getView().findViewById(R.id.menu_list);
        menuListAdapter = new ArrayAdapter(getActivity(), R.layout.menu_item_layout, getResources().getStringArray(R.array.menu));
        menuListView.setAdapter(menuListAdapter);
        menu = getView().findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMenuToBottom();
            }
        });
    }

    /**
     * The overlay is set to GONE only in onAnimationEnd, so the slide-down animation plays before
     * the menu disappears.
     */
    public void moveMenuToBottom() {
        Animation bottomDown = AnimationUtils.loadAnimation(getActivity(),
                R.anim.bottom_down);
        ViewGroup viewGroup = getView().findViewById(R.id.menu_layout);
        viewGroup.startAnimation(bottomDown);

        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * The pick intent is restricted to one package. If no activity can handle it,
     * startActivityForResult throws, and the catch shows a toast instead. Calling the fragment's
     * own startActivityForResult sends the result back to this fragment's onActivityResult.
     */
    public void addContactInList() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setPackage("com.whatsapp");
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK_WHATSAPP);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "WhatzApp not installed on System !! ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("HIDER", "" + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_PICK_WHATSAPP://check for the request code, we are matching with the one we sent it for.
                // Only RESULT_OK with a "contact" extra leads anywhere; a cancelled pick adds
                // nothing. The extra must contain '@'.
                if (resultCode == Activity.RESULT_OK && data.hasExtra("contact")) {
                    String contactID = data.getStringExtra("contact");
                    //the part before '@' is the contact number.
                    String phone = contactID.substring(0, contactID.indexOf('@'));
                    Log.d("HIDER", "The selected WhatzApp address is: " + phone);
                    lookupContact(phone);
                }
                break;
            default:
                Log.d("HIDER", "error");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so that changes made to the shared entries while this fragment was not
        // visible appear.
        contactListAdapter.notifyDataSetChanged();
    }

    public void lookupContact(String number) {
        // Passes the number exactly as taken from the picked address; LookupContact formats it
        // further.
        new LookupContact().execute(number);
    }


    /**
     * Shows a progress bar whose maximum is the list size. It calls Core.hideContact for each
     * contact flagged as existing, and only a result of 200 clears the flag. Progress rises by one
     * per contact, processed or not. For example, with 5 contacts of which 2 are already hidden,
     * there are 3 hide calls and 5 increments, so the bar ends full. The dialog is dismissed in
     * onPostExecute.
     */
    class HideAllContacts extends AsyncTask<String, Integer, Integer> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBarDialog.setProgress(0);
            progressBarDialog.setMax(contacts.size());
            progressBarDialog.setTitle("Hiding Contacts");
            progressBarDialog.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            // Iterates an array snapshot of the list taken at the start, not the live list.
            for (Contact contact : contacts.toArray(new Contact[contacts.size()])) {
                if (contact.isExist()) {
                    Core core = new Core();
                    int result = core.hideContact(getActivity().getBaseContext(), contact.getNumber());
                    if (result == 200)
                        contact.setExist(false);
                    // Redraws after each contact it processes, since the flag changed off the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactListAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Runs for every contact, including skipped ones, so the progress count matches
                // the maximum set in onPreExecute.
                publishProgress();
            }
            return 200;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBarDialog.incrementProgressBy(1);
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressBarDialog.dismiss();
        }
    }

    /**
     * Mirrors HideAllContacts for contacts whose exist flag is false. It passes the whole Contact
     * rather than only the number, sets the flag back to true on a result of 200, and iterates the
     * live list directly.
     */
    class RestoreAllContacts extends AsyncTask<String, Integer, Integer> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBarDialog.setProgress(0);
            progressBarDialog.setMax(contacts.size());
            progressBarDialog.setTitle("Restoring Contacts");
            progressBarDialog.show();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBarDialog.incrementProgressBy(1);
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressBarDialog.dismiss();
        }

        @Override
        public Integer doInBackground(String... params) {
            for (Contact contact : contacts) {
                if (!contact.isExist()) {
                    Core core = new Core();
                    int result = core.restoreContact(getActivity().getBaseContext(), contact);
                    if (result == 200)
                        contact.setExist(true);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactListAdapter.notifyDataSetChanged();
                        }
                    });
                }
                publishProgress();
            }
            return 200;
        }
    }

    /**
     * This method inflates nothing, so the item with id menu_search must already be in the menu
     * passed in. The two added items have no id and are matched by title in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.add("Hide All");
        menu.add("Restore All");
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter on every keystroke using the lower-cased text. Submitting
                // returns false, which leaves the default handling in place.
                contactListAdapter.getFilter().filter(newText.toLowerCase());
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Titles must equal the strings added in onCreateOptionsMenu exactly. Returning false for
        // other items lets other handlers process them.
        if (item.getTitle().equals("Hide All")) {
            new HideAllContacts().execute();
            return true;
        } else if (item.getTitle().equals("Restore All")) {
            new RestoreAllContacts().execute();
            return true;
        }
        return false;
    }

    /**
     * Looks up the picked number in the phone's contacts in two forms and collects the distinct
     * display names. With one name, it inserts at once. With several names, the user picks one.
     * With none, it shows a toast. Any work on the list or the UI is posted to the UI thread,
     * because doInBackground runs off it.
     */
    class LookupContact extends AsyncTask<String, Integer, Integer> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        public Integer doInBackground(String... params) {
            final String number = params[0];
            Log.d("HIDER", "inside lookup");
            // The number is also requested in NATIONAL format and looked up, so a contact saved in
            // either form can match.
            final String number2 = Helper.getFormattedNumber(number, "NATIONAL");
            ContentResolver cr = getActivity().getBaseContext().getContentResolver();

            Cursor cursor1 = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                            .encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null,
                    null, null);

            Cursor cursor2 = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number2)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null, null, null);

            // The merged cursor holds the rows of both queries, so one contact can appear twice.
            // Storing names in a HashSet removes the duplicates: "Ann" found by both queries
            // yields one name and no chooser.
            MergeCursor c = new MergeCursor(new Cursor[]{cursor1, cursor2});
            Log.d("HIDER", cursor1.getCount() + "  " + cursor2.getCount() + "  " + c.getCount());
            HashSet<String> contactMatch = new HashSet<String>();
            String name = "";
            try {
                if (c.moveToFirst()) {
                    do {
                        name = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        contactMatch.add(name);
                    }
                    while (c.moveToNext());

                    Log.d("HIDER", "contactMatch name: " + contactMatch);
                    final Contact contact = new Contact();
                    contact.setNumber(number);
                    // name holds the name from the last row read. It is kept when only one
                    // distinct name exists and replaced by the user's choice otherwise. The raw
                    // picked number is stored, not either formatted form.
                    contact.setName(name);
                    contact.setExist(true);
                    if (contactMatch.size() > 1) {
                        final CharSequence[] names = contactMatch.toArray(new CharSequence[contactMatch.size()]);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                builder.setTitle("Choose Name to display");
                                builder.setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        contact.setName(names[which].toString());
                                        // A result of -1 means the contact is already in the list;
                                        // the toast is shown, and the method returns before
                                        // scrolling.
                                        int position = myApplication.insertContact(contact);
                                        if (position == -1) {
                                            Toast.makeText(getActivity(), "Contact already exists in the list", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        contactListView.smoothScrollToPosition(position);
                                        contactListAdapter.refresh();
                                        Toast.makeText(getActivity(), "Contact " + contact.getName() + " added", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                builder.show();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int position = myApplication.insertContact(contact);
                                if (position == -1) {
                                    Toast.makeText(getActivity(), "Contact already exists in the list", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                contactListView.smoothScrollToPosition(position);
                                contactListAdapter.refresh();
                                Toast.makeText(getActivity(), "Contact " + contact.getName() + " added", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Oops! No contact with this number found in your contact List!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Throwable t) {
                c.close();
                return null;
            }
            c.close();
            return 0;
        }
    }
}
