// Stand-in for the device's contacts provider (authority "com.android.contacts"), which Robolectric
// lacks. An in-memory SQLite table of phone rows serves PhoneLookup by number and the phones table
// (CommonDataKinds.Phone) queried with selections; inserting on the phones uri adds a contact.
// Register in tests with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
package com.dorviro.voca.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    /** content://com.android.contacts/data/phones, ContactsContract.CommonDataKinds.Phone.CONTENT_URI */
    public static final Uri PHONES_URI = Uri.parse("content://com.android.contacts/data/phones");

    /** The PhoneLookup columns served, and the phones columns each one is read from. */
    private static final String[] LOOKUP_COLUMNS =
            {"_id", "lookup", "display_name", "photo_uri", "number", "normalized_number", "type"};
    private static final String LOOKUP_SQL = "SELECT _id, lookup, display_name, photo_uri, data1 AS number,"
            + " data4 AS normalized_number, data2 AS type FROM phones";

    private SQLiteDatabase db;

    public ContactsProvider() {
    }

    @Override
    public boolean onCreate() {
        // Column names are the ContactsContract constants: Phone.NUMBER is data1, Phone.NORMALIZED_NUMBER
        // data4, Phone.TYPE data2, Contacts.PHOTO_THUMBNAIL_URI photo_thumb_uri.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                + " display_name TEXT, data1 TEXT, data4 TEXT, data2 INTEGER DEFAULT 2, photo_uri TEXT,"
                + " photo_thumb_uri TEXT, times_contacted INTEGER DEFAULT 0,"
                + " last_time_contacted INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && segments.get(0).equals("phone_lookup")) {
            return phoneLookup(segments.get(1), projection);
        }
        if (isPhones(uri)) {
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("Unknown contacts uri: " + uri);
    }

    /**
     * Rows whose number PhoneNumberUtils.compare finds equal to the given one, in the requested
     * PhoneLookup columns (all of them for a null projection).
     */
    private Cursor phoneLookup(String number, String[] projection) {
        String[] columns = projection != null ? projection : LOOKUP_COLUMNS;
        MatrixCursor result = new MatrixCursor(columns);
        Cursor c = db.rawQuery(LOOKUP_SQL, null);
        try {
            while (c.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, c.getString(c.getColumnIndexOrThrow("number")))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = c.getColumnIndexOrThrow(columns[i]);
                    row[i] = c.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(index) : c.getString(index);
                }
                result.addRow(row);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Adds a phone row on PHONES_URI. display_name and data1 (the number) are expected; data4
     * defaults to the number without formatting and lookup to one made from the row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isPhones(uri)) {
            throw new IllegalArgumentException("Unknown contacts uri: " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("data4") && row.getAsString("data1") != null) {
            row.put("data4", PhoneNumberUtils.normalizeNumber(row.getAsString("data1")));
        }
        long id = db.insertOrThrow("phones", null, row);
        if (!row.containsKey("lookup")) {
            ContentValues lookup = new ContentValues();
            lookup.put("lookup", "lookup-" + id);
            db.update("phones", lookup, "_id = ?", new String[]{String.valueOf(id)});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("content://com.android.contacts/data/" + id);
    }

    private static boolean isPhones(Uri uri) {
        return uri.getPathSegments().equals(PHONES_URI.getPathSegments());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not served by this stand-in: update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not served by this stand-in: delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
