/*
 * Lets the user pick contacts to add to the group passed in the launching intent. It lists the
 * application's shared contact list minus the group's current members, and each tap toggles a
 * pick, with the count shown in the title. The done action hands the picks and the group id to the
 * application and then leaves the screen. A banner ad is added when both ad flags are on.
 */
package com.talteno.whatshide.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talteno.whatshide.R;
import com.talteno.whatshide.adapters.ContactListAdapter;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class eternal_ChooseContactsActivity extends AppCompatActivity {
    ListView contactsListView;
    ContactListAdapter contactsListAdapter;
    MyApplication myApplication;
    ArrayList <Contact> contacts;
    /**
     * Contacts actually offered in the list; list positions index into this copy, not into
     * contacts.
     */
    ArrayList <Contact> sortedContacts;
    /**
     * Contacts the user has ticked; each tap toggles, so a contact appears here at most once.
     */
    ArrayList <Contact> selectedContacts;
    Group group;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eternal_activity_choose_contacts);
        getSupportActionBar().setTitle("Select Contacts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myApplication = (MyApplication) getApplication();
        selectedContacts = new ArrayList <>();
        sortedContacts = new ArrayList <>();
        contacts = myApplication.contacts;
        // Copying into a new list means removing group members below leaves the application's
        // shared list unchanged.
        sortedContacts.addAll(contacts);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the group under the GROUP key.
        group = (Group) bundle.get("GROUP");

        // Only offer contacts that are not already in the group
        for (Contact c : group.getMembers()) {
            // ArrayList.remove matches with equals and drops only the first match, so filtering
            // depends on how Contact defines equality.
            sortedContacts.remove(c);
        }
       


         LinearLayout container = findViewById(R.id.banner_container);
            // The banner appears only when both the global ad switch and the banner switch equal
            // 1.
            if(MyApplication.allads==1&&MyApplication.bannerstatus==1) ShowBigBannerAds(eternal_ChooseContactsActivity.this, container);
        contactsListView = findViewById(R.id.contactList);
        contactsListAdapter = new ContactListAdapter(this, sortedContacts, contactsListView);
        contactsListView.setAdapter(contactsListAdapter);
        
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {

                // A second tap on the same row removes it again, e.g. tapping rows 0, 2, 0 leaves
                // one contact and the title reads 1 Selected.
                if (selectedContacts.contains(sortedContacts.get(position))) {
                    selectedContacts.remove(sortedContacts.get(position));
                } else selectedContacts.add(sortedContacts.get(position));
                getSupportActionBar().setTitle(selectedContacts.size() + " Selected");
            }
        });
    }
    
     /**
      * Builds a standard-size banner with the application's banner unit id, starts loading it and
      * appends it to the given container.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_contacts, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {
            // Picks are saved against the group only here; leaving through the up arrow discards
            // them.
            myApplication.insertRelations(selectedContacts, group.getId());
            onBackPressed();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
