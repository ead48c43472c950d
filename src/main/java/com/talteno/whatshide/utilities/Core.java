/*
 * Removes a phone number from the device address book and later adds it back, working through the
 * Android contacts provider via a ContentResolver. Hiding looks up contacts matching the given
 * number or its national form, walks each contact's raw contacts and their phone rows, and deletes
 * either the matching phone row or the whole raw contact when that row is its last entry.
 * Restoring inserts a new raw contact holding a name and a mobile number in one batch. Both
 * methods report success by re-checking the number afterwards with Helper.isExisting.
 */
package com.talteno.whatshide.utilities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.helper.Helper;

import java.util.ArrayList;

public class Core {

    /**
     * Returns 200 once Helper.isExisting no longer finds phone_num and 500 while it still does.
     * Exceptions inside the deletion loop are printed and swallowed, so the status code is the
     * caller's only signal.
     */
    public int hideContact(Context context, String phone_num) {
        String national_num = Helper.getFormattedNumber(phone_num, "NATIONAL");
        String universal_num = Helper.getFormattedNumber(phone_num, "GENERAL");

        ContentResolver cr = context.getContentResolver();
        Cursor[] cursors = new Cursor[2];
        cursors[0] = cr.query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_num)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null,
                null,
                null);
        cursors[1] = cr.query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(national_num)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null,
                null,
                null);

        // The merged cursor walks the raw-number lookup results first and then the national-number
        // ones, so one loop handles both.
        Cursor cur = new MergeCursor(cursors);
        try {
            if (cur.moveToFirst()) {
                int raw_cnt;
                String raw_id;
                do {
                    // The lookup projection's _ID column shares its name with Contacts._ID, which
                    // is why that constant finds the column here.
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor rawCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                            null,
                            ContactsContract.RawContacts.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    Log.v("RawContact", "Got RawContact Cursor");

                    if (rawCursor.moveToFirst()) {
                        do {
                            raw_id = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                            Log.v("POOJA", "RawContact ID: " + raw_id);

                            // Only rows whose MIMETYPE is the phone item type are returned, so
                            // names, emails and similar rows are never compared or deleted here.
                            Cursor allNumbers = cr.query(
                                    ContactsContract.Data.CONTENT_URI,
                                    null,
                                    ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                            ContactsContract.Data.MIMETYPE + " = ? ",
                                    new String[]{raw_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);

                            // Entries left on this raw contact; removing the last one deletes the raw contact
                            raw_cnt = allNumbers.getCount() + Helper.getExtraDataCount(raw_id, cr);
                            Log.d("POOJA", "" + allNumbers.getCount());
                            if (allNumbers.moveToFirst()) {
                                do {
                                    String rowNumber = allNumbers.getString(allNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // Spaces, plus signs and hyphens are stripped so formatting
                                    // differences don't block a match; for example "+1 555-0100"
                                    // becomes "15550100".
                                    rowNumber = rowNumber.replaceAll("\\s", "").replaceAll("\\+", "").replaceAll("\\-", "");
                                    national_num = national_num.replaceAll("\\s", "").replaceAll("\\+", "").replaceAll("\\-", "");
                                    universal_num = universal_num.replaceAll("\\s", "").replaceAll("\\+", "").replaceAll("\\-", "");
                                    Log.d("POOJA", rowNumber);
                                    // The non-short-circuit | evaluates all three comparisons; a
                                    // match on any one selects the row. phone_num is compared
                                    // exactly as passed in, without stripping.
                                    if ((rowNumber.equals(phone_num)) | (rowNumber.equals(national_num)) | (rowNumber.equals(universal_num))) {
                                        // This removes the current raw contact only, not the
                                        // others under the aggregate contact.
                                        if (raw_cnt == 1) {
                                            // Deleting the raw contact takes its remaining data
                                            // rows with it, so the leftover entry doesn't survive
                                            // as an empty contact.
                                            cr.delete(ContactsContract.RawContacts.CONTENT_URI,
                                                    ContactsContract.RawContacts._ID + "=?",
                                                    new String[]{raw_id});
                                            Log.d("POOJA", "deleted whole contact");

                                        } else {
                                            String number_id = allNumbers.getString(allNumbers.getColumnIndex(ContactsContract.Data._ID));

                                            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                                            // The selection pins raw contact, row id and phone
                                            // MIME type together, so only this one phone row is
                                            // removed and other numbers on the contact stay.
                                            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data._ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? ", new String[]{raw_id, number_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
                                                    .build());
                                            cr.applyBatch(
                                                    ContactsContract.AUTHORITY,
                                                    ops);

                                            Log.d("POOJA", " Contact deleted " + phone_num);
                                        }
                                        // Keeps the count current for later matches in the same
                                        // raw contact. With 2 entries that both match, the first
                                        // match removes its row and leaves 1, so the second match
                                        // deletes the raw contact.
                                        raw_cnt--;
                                    }
                                } while (allNumbers.moveToNext());
                            }
                            // Each per-raw-contact cursor is closed before moving on, since the
                            // nested loops open one cursor per raw contact.
                            allNumbers.close();
                        } while (rawCursor.moveToNext());
                    }
                    // Closed after all of this contact's raw contacts are processed, before
                    // advancing the outer merged cursor.
                    rawCursor.close();
                } while (cur.moveToNext());

            }
            cur.close();
        } catch (Exception e) {
            // After printing, execution falls through to the existence check, so a partial
            // deletion is still reported through the status code.
            System.out.println(e);
            cur.close();
        } catch (Throwable e) {
            // Non-Exception throwables still close the merged cursor but are rethrown rather than
            // swallowed.
            cur.close();
            throw e;
        }
        if (Helper.isExisting(context, phone_num))
            return 500;
        else
            return 200;
    }

    /**
     * Returns 200 when the number can be found afterwards and 500 otherwise, the reverse mapping
     * of hideContact.
     */
    public int restoreContact(Context context, Contact contact) {
        String contact_name = contact.getName();
        // The stored number is given a leading plus, so "15550100" is inserted as "+15550100", and
        // the same prefixed form is used for the final existence check.
        String contact_num = "+" + contact.getNumber();

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Null account type and name create a raw contact not tied to any sync account. This
        // insert must stay first, because later rows refer to it by index 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (contact_name != null) {
            // The back-reference fills RAW_CONTACT_ID with the id produced by operation 0 when the
            // batch runs, linking the name row to the new raw contact.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.Data.DATA1, contact_name)
                    .build());
        }

        if (contact_num != null) {
            // The number is stored as a mobile-type phone row on the same new raw contact.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact_num)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        try {
            // applyBatch runs the inserts in order so the back-references resolve. A failure is
            // printed, and the result then comes only from the existence check below.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Helper.isExisting(context, contact_num))
            return 200;

        else
            return 500;
    }
}
