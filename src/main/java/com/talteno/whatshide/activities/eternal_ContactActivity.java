/*
 * Shows one contact, taken from the application's current selection, and runs Core's hide or
 * restore operation on it. The screen can also dial or text the contact and share it as a vCard. A
 * background thread checks whether the number still exists and sets the action button's label.
 * That label then decides which of the two background tasks a click starts. Each task hides the
 * button behind a progress bar and treats result code 200 as success, and leaving the screen may
 * show an interstitial ad first.
 */
package com.talteno.whatshide.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.talteno.whatshide.R;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdBackIntAdsSD;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.helper.Helper;
import com.talteno.whatshide.utilities.Core;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class eternal_ContactActivity extends AppCompatActivity {
    Contact contact;
    TextView contactName, contactNumber,processing;
    Button deleteRestore;
    /**
     * Localized button labels; the click handler compares the button's text with these to decide
     * what to run.
     */
    String hide, restore;
    ProgressBar bar;

    ImageView contactImage;
    TextView contactIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eternal_activity_contact);
        MyApplication app = (MyApplication) getApplication();
        // The contact comes from the application, not the intent; with none selected the views
        // stay unfilled but the banner is still added.
        contact = app.getSelectedContact();

        if (contact != null) {
            setUpView(contact);
        }
        
         LinearLayout container = findViewById(R.id.banner_container);
            if(MyApplication.allads==1&&MyApplication.bannerstatus==1) ShowBigBannerAds(eternal_ContactActivity.this, container);
            
    }
    public static void ShowBigBannerAds(Context act, LinearLayout container) {
        final AdView mAdView = new AdView(act);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(MyApplication.bannereids);
        mAdView.loadAd(new AdRequest.Builder().build());
        container.addView(mAdView);
    }

    public void setUpView(final Contact contact) {
        contactIcon = findViewById(R.id.contactIcon);
        contactName = findViewById(R.id.contactName);
        contactNumber = findViewById(R.id.contactNumber);
        deleteRestore = findViewById(R.id.delete_restore);

        hide = getResources().getString(R.string.hide);
        restore = getResources().getString(R.string.restore);

        bar = findViewById(R.id.progressBar);
        contactImage = findViewById(R.id.contactImage);
        processing = findViewById(R.id.processing);


        // With a photo the image is set; otherwise the letter icon view is made visible instead.
        if (contact.getImage() != null) {
            contactImage.setImageBitmap(contact.getImage());
        } else contactIcon.setVisibility(View.VISIBLE);

        // Takes the first character of the name, so the name must hold at least one character.
        contactIcon.setText(contact.getName().substring(0, 1).toUpperCase());
        contactName.setText(contact.getName());
        contactNumber.setText(
                Helper.getFormattedNumber(contact.getNumber(), "INTERNATIONAL"));

        // Check off the UI thread whether the contact still exists to pick the button label
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Views may only be touched on the UI thread, so each outcome is posted back: an
                // existing number gets the hide label, a missing one the restore label, and the
                // processing text goes away either way.
                if (Helper.isExisting(getBaseContext(), contact.getNumber()))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteRestore.setText(hide);
                            deleteRestore.setVisibility(View.VISIBLE);
                            processing.setVisibility(View.GONE);
                        }
                    });
                else runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRestore.setText(restore);
                        deleteRestore.setVisibility(View.VISIBLE);
                        processing.setVisibility(View.GONE);
                    }
                });
            }
        }.start();

        deleteRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                // Matching ignores case; text equal to neither label does nothing.
                if (text.equalsIgnoreCase(hide))
                    deleteContact(contact.getNumber());
                else if (text.equalsIgnoreCase(restore))
                    restoreContact(contact);
            }
        });
    }

    public void deleteContact(String phone) {
        // The button is swapped for the progress bar until the background task ends.
        new DeleteContact().execute(phone);
    }

    public void restoreContact(Contact contact) {
        new RestoreContact().execute(contact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.call:
                Intent call = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with a plus put before the stored number, so
                // no call permission is needed.
                call.setData(Uri.parse("tel:+" + contact.getNumber()));
                startActivity(call);
                return true;
            case R.id.message:

                Intent message = new Intent(Intent.ACTION_VIEW);
                message.setData(Uri.parse("sms:" + contact.getNumber()));
                startActivity(message);

                return true;
            case R.id.share_contact:
                shareContact(contact);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

         // Show an interstitial on every interid_constant-th back press
         eternal_AdBackIntAdsSD.adBackClick++;
        // The counter rises before any check, so presses made offline or with ads off still count.
        // With interid_constant 3 and ads on, the 3rd, 6th and 9th presses show the ad. The
        // constant is the divisor, so it must not be zero.
        if (MyApplication.isOnline(eternal_ContactActivity.this)) {
            if (MyApplication.allads == 1 && MyApplication.interstatus == 1) {
                if (eternal_AdBackIntAdsSD.adBackClick % Integer.valueOf(MyApplication.interid_constant) == 0) {


                    // Here finish runs only from the ad callback, so the screen stays open until
                    // the ad flow calls back.
                    eternal_AdBackIntAdsSD.getInstance().showbackInter(eternal_ContactActivity.this, new eternal_AdBackIntAdsSD.MyCallbackAds() {
                        @Override
                        public void callbackCall() {
                            finish();
                        }
                    });
                } else {
                    finish();
                }

            } else {
                finish();
            }
        } else {
            finish();

        }

    }

    /**
     * Code 200 from Core.hideContact marks the contact as not existing, shows a toast and offers
     * restore. Any other code keeps it marked existing with the hide label. onPostExecute only
     * restores the views; the outcome itself is applied by the posted runnable.
     */
    class DeleteContact extends AsyncTask <String, Integer, Integer> {
        @Override
        public Integer doInBackground(String... params) {
            final int res = new Core().hideContact(getBaseContext(), params[0]);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (res == 200) {
                        Toast.makeText(eternal_ContactActivity.this, "Contact Deleted", Toast.LENGTH_SHORT).show();
                        contact.setExist(false);
                        deleteRestore.setText(restore);
                    } else {
                        deleteRestore.setText(hide);
                        contact.setExist(true);
                    }
                }
            });
            return 200;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // INVISIBLE keeps the button's space in the layout, so nothing shifts while the bar
            // shows.
            deleteRestore.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            deleteRestore.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes a minimal vCard 3.0 with the name and a plus-prefixed number into a temp file in the
     * cache directory, then offers it through ACTION_SEND as text/x-vcard. The file is exposed
     * through the FileProvider whose authority is the package name plus .provider. The
     * read-permission flag lets the receiving app open it. An IOException ends the method without
     * sharing.
     */
    private void shareContact(Contact contact) {
        File file = null;
        try {
            file = File.createTempFile("prefix", "extension", getCacheDir());
            final FileWriter writer = new FileWriter(file);
            // vCard lines end in CRLF, as the format requires.
            writer.write("BEGIN:VCARD\r\n");
            writer.write("VERSION:3.0\r\n");
            writer.write("FN:" + contact.getName() + "\r\n");
            writer.write("TEL;TYPE=HOME,VOICE:+" + contact.getNumber() + "\r\n");
            writer.write("END:VCARD\r\n");
            writer.close();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.setType("text/x-vcard");

            Uri contactUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, contactUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (IOException e) {

        }
    }

    /**
     * Mirrors DeleteContact but uses Core.restoreContact. Code 200 marks the contact existing,
     * toasts its name and switches the button back to hide; any other code keeps the restore
     * label.
     */
    class RestoreContact extends AsyncTask <Contact, Integer, Integer> {
        @Override
        public Integer doInBackground(Contact... params) {
            final Contact contact = params[0];
            final int res = new Core().restoreContact(getBaseContext(), contact);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (res == 200) {
                        Toast.makeText(eternal_ContactActivity.this, "Contact " + contact.getName() + " added.", Toast.LENGTH_SHORT).show();
                        contact.setExist(true);
                        deleteRestore.setText(hide);
                    } else {
                        contact.setExist(false);
                        deleteRestore.setText(restore);
                    }
                }
            });
            return 200;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            deleteRestore.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            deleteRestore.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
        }
    }
}
