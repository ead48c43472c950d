package com.talteno.whatshide.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone-number formatting and contact lookups through libphonenumber and the contacts provider.
 */
public class Helper {

    /**
     * Formats a number that holds its country code but no leading "+". A number that fails to
     * parse, or an unknown format, comes back unchanged. format must not be
     * null, because a switch on a null String throws.
     */
    public static String getFormattedNumber(String number, String format){
        // Creates an instance of PhoneNumberUtil
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phnNumberProto = null;

        try {
            // Parses and returns an instance of PhoneNumber
            phnNumberProto = phoneUtil.parse("+" + number, "");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // An unparseable number is returned unchanged
        if (phnNumberProto == null) {
            return number;
        }

        // Accepts a PhoneNumber and returns a string representation
        // according to the input number format
        switch (format){
            // "GENERAL" returns bare national digits, dropping both the country code and the
            // formatting.
            case "GENERAL":
                // Means that the number begins with +
                return "" + phnNumberProto.getNationalNumber();
            case "NATIONAL":
                return phoneUtil.format(phnNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            case "INTERNATIONAL":
                return phoneUtil.format(phnNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }

        return number;
    }

    public static boolean isExisting(Context ctx, String number){
        // The number is looked up both as given and in national format, since a contact may be
        // stored in either form.
        String formattedNumber = getFormattedNumber(number,"NATIONAL");
        // Returns the content resolver
        ContentResolver cResolver = ctx.getContentResolver();
        Cursor[] cursors = new Cursor[2];
        // Query URI using the PhoneLookup table to find all contacts
        // that have a phone number similar to the String "number"
        cursors[0] = cResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

        cursors[1] = cResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(formattedNumber)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

        // A match on either lookup counts as existing. Any failure while reading the counts
        // reports the number as not found.
        try
        {
            if (cursors[0].getCount() > 0)
                return true;
            else if(cursors[1].getCount() > 0)
                return true;
            else
                return false;
        }
        catch (Throwable e)
        {
            return false;
        }
        finally
        {
            // Both cursors are closed on every path, including the early returns.
            cursors[0].close();
            cursors[1].close();
        }

    }

    /**
     * Counts the email, postal address, note, organization and photo rows that belong to one raw
     * contact. Zero means it has none of these kinds.
     */
    public static int getExtraDataCount(String rawContactId, ContentResolver cResolver){
        int count = 0;

        // Count the email entries of the raw contact
        Cursor emailCursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? " + " AND " +
                        ContactsContract.Data.MIMETYPE + " = ? ", new String[]{rawContactId,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);
        count += emailCursor.getCount();

        // Count the postal address entries
        Cursor addrCursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? " + " AND " +
                        ContactsContract.Data.MIMETYPE + " = ? ", new String[]{rawContactId,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);
        count += addrCursor.getCount();

        // Count the note entries
        Cursor notesCursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? " + " AND " +
                        ContactsContract.Data.MIMETYPE + " = ? ", new String[]{rawContactId,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null);
        count += notesCursor.getCount();

        // Count the organization entries
        Cursor orgCursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? " + " AND " +
                        ContactsContract.Data.MIMETYPE + " = ? ", new String[]{rawContactId,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
        count += orgCursor.getCount();

        // Count the photo entries
        Cursor imageCursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? " + " AND " +
                        ContactsContract.Data.MIMETYPE + " = ? ", new String[]{rawContactId,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
        count += imageCursor.getCount();

        emailCursor.close();
        addrCursor.close();
        notesCursor.close();
        orgCursor.close();
        imageCursor.close();

        return count;
    }

}
