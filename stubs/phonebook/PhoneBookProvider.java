// Stand-in for the phone's contacts provider (authority com.android.contacts), on SQLite: one
// contact per raw contact, answering the calls that the app makes. Tests and the start register it
// with Robolectric.setupContentProvider.
package phonebook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneBookProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1, DATA = 2, PHONE_LOOKUP = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database, so each provider instance starts with an empty phone book, unlike
        // the real contacts provider, which keeps contacts on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return lookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // The contacts having a phone row equal to the number as Android compares phone numbers.
    private Cursor lookup(String number, String[] projection) {
        Map<Long, String[]> found = new LinkedHashMap<>();
        Cursor phones = db.rawQuery("SELECT r.contact_id, d.data1, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = ?)"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE d.mimetype = ?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE});
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(phones.getString(1), number) && !found.containsKey(phones.getLong(0)))
                found.put(phones.getLong(0), new String[]{phones.getString(2), phones.getString(1)});
        }
        phones.close();
        String[] columns = projection != null ? projection : new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER};
        MatrixCursor result = new MatrixCursor(columns);
        for (Map.Entry<Long, String[]> contact : found.entrySet()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(PhoneLookup._ID))
                    row[i] = contact.getKey();
                else if (columns[i].equals(PhoneLookup.DISPLAY_NAME))
                    row[i] = contact.getValue()[0] != null ? contact.getValue()[0] : contact.getValue()[1];
                else if (columns[i].equals(PhoneLookup.NUMBER))
                    row[i] = contact.getValue()[1];
            }
            result.addRow(row);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                long rawId = db.insert("raw_contacts", RawContacts.ACCOUNT_NAME, values);
                ContentValues contact = new ContentValues();
                // Each raw contact becomes its own contact with contact_id equal to its raw id,
                // whereas the real provider may join several raw contacts into one contact.
                contact.put(RawContacts.CONTACT_ID, rawId);
                db.update("raw_contacts", contact, RawContacts._ID + " = ?", new String[]{String.valueOf(rawId)});
                return ContentUris.withAppendedId(uri, rawId);
            case DATA:
                return ContentUris.withAppendedId(uri, db.insert("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                String where = selection != null ? " WHERE " + selection : "";
                db.execSQL("DELETE FROM data WHERE " + Data.RAW_CONTACT_ID + " IN (SELECT _id FROM raw_contacts" + where + ")",
                        selectionArgs != null ? selectionArgs : new String[0]);
                return db.delete("raw_contacts", selection, selectionArgs);
            case DATA:
                return db.delete("data", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, while the real contacts provider applies them.
        throw new UnsupportedOperationException("The app never updates the phone book");
    }

    @Override
    public String getType(Uri uri) {
        // The real provider returns a MIME type for each of its URIs; this stub always returns
        // null.
        return null;
    }
}
