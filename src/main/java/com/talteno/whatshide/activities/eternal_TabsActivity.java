/*
 * Sets up the launcher screen. It fills the ViewPager with PagerAdapter pages and asks for contact
 * read and write access when either is missing. It builds the action bar from menu_tabs and opens
 * the FAQ screen from its faq item. Back starts the exit screen instead of finishing this one.
 */
package com.talteno.whatshide.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talteno.whatshide.R;
import com.talteno.whatshide.adapters.PagerAdapter;
import com.talteno.whatshide.eternal_MainActivity;
import com.talteno.whatshide.eternal_splash.eternal_ExitActivity;

/**
 * The launcher: the Contacts and Groups tabs, with search and the FAQ in the action bar.
 */
public class eternal_TabsActivity extends eternal_MainActivity {

    private static final int REQUEST_CODE_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is looked up only after super.onCreate, which must have set the layout;
        // otherwise findViewById returns null and setAdapter throws.
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        // Both permissions are asked for together when either one is missing, so a device with
        // read granted but write denied still gets a request for both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_CODE_CONTACTS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tabs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.faq) {
            startActivity(new Intent(this, eternal_FAQActivity.class));
            return true;
        }
        // Any item other than faq goes to the superclass, which decides whether it is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so this screen stays in the stack under the exit
        // screen.
        startActivity(new Intent(this, eternal_ExitActivity.class));
    }
}
