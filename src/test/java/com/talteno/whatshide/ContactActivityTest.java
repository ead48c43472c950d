/*
 * Tests the contact screen, which is launched after MyApplication's selected contact is set. It
 * covers the hide/restore button, which removes and re-adds the number in the phone book while its
 * label flips. It also covers hiding only the matching number of a contact that has several, and
 * the Call, Message and Share menu actions.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.talteno.whatshide.activities.eternal_ContactActivity;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.helper.Helper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ContactActivityTest extends AppTest {

    private eternal_ContactActivity open(String name, String number) throws InterruptedException {
        app.setSelectedContact(new Contact(number, name));
        return launch(eternal_ContactActivity.class);
    }

    @Test
    public void hideAndRestoreFlipTheButtonAndThePhoneBook() throws Exception {
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        eternal_ContactActivity screen = open("Asha Verma", "919876543210");
        Button button = screen.findViewById(R.id.delete_restore);
        assertEquals("Asha Verma", ((TextView) screen.findViewById(R.id.contactName)).getText().toString());
        // The number shows as the phone book formats it, not as the stored digits with country
        // code and no '+'.
        assertEquals("+91 98765 43210", ((TextView) screen.findViewById(R.id.contactNumber)).getText().toString());
        assertEquals("Hide", button.getText().toString());

        button.performClick();
        settle();
        assertFalse(Helper.isExisting(app, "919876543210"));
        assertEquals("Restore", button.getText().toString());

        button.performClick();
        settle();
        assertTrue(Helper.isExisting(app, "919876543210"));
        assertEquals("Hide", button.getText().toString());
        assertEquals("Contact Asha Verma added.", toast());
    }

    @Test
    public void hideRemovesOnlyTheNumberFromAContactWithTwo() throws Exception {
        // The first number is in national form with a leading 0, yet the test expects it to match
        // the stored 919876543210 and be the one hidden.
        addToPhoneBook("Asha Verma", "098765 43210", "+91 98111 22334");
        open("Asha Verma", "919876543210").findViewById(R.id.delete_restore).performClick();
        settle();
        assertFalse(Helper.isExisting(app, "919876543210"));
        assertTrue(Helper.isExisting(app, "919811122334"));

        // Two raw contacts, say from two accounts, that the phone book joins into one contact.
        addToPhoneBook("Carlos Mendes", "+55 11 91234-5678");
        addToPhoneBook("Carlos Mendes", "+1 415 555 0132");
        // Gives both of the last two raw contacts the smaller of their ids as contact_id, joining
        // them; with ids 3 and 4, both get contact_id 3.
        phoneBookDatabase().execSQL("UPDATE raw_contacts SET contact_id = (SELECT MAX(_id) - 1 FROM raw_contacts) WHERE _id >= (SELECT MAX(_id) - 1 FROM raw_contacts)");
        open("Carlos Mendes", "5511912345678").findViewById(R.id.delete_restore).performClick();
        settle();
        assertFalse(Helper.isExisting(app, "5511912345678"));
        // The raw contact that did not hold the hidden number keeps its own.
        assertTrue(Helper.isExisting(app, "14155550132"));
    }

    @Test
    public void dialSmsAndShareCarryTheNumber() throws Exception {
        eternal_ContactActivity screen = open("Asha Verma", "919876543210");
        chooseMenu(screen, "Call");
        // Call puts '+' before the stored number, while Message uses it as stored.
        assertEquals("tel:+919876543210", nextStarted(screen).getDataString());
        chooseMenu(screen, "Message");
        Intent sms = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:919876543210", sms.getDataString());

        chooseMenu(screen, "Share");
        Intent share = nextStarted(screen);
        assertEquals("text/x-vcard", share.getType());
        Uri vcard = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talteno.whatshide.provider", vcard.getAuthority());
        // The shared vCard is read straight from the cache directory, using the URI's last path
        // segment as the file name.
        String card = new String(Files.readAllBytes(new File(app.getCacheDir(), vcard.getLastPathSegment()).toPath()));
        assertTrue(card.contains("FN:Asha Verma") && card.contains("TEL;TYPE=HOME,VOICE:+919876543210"));
    }
}
