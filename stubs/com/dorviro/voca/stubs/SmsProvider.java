// Stand-in for the device's SMS provider (authority "sms"), which Robolectric lacks. An in-memory
// SQLite table serves content://sms, content://sms/inbox, content://sms/sent and content://sms/<id>.
// Register in tests with Robolectric.setupContentProvider(SmsProvider.class, "sms").
package com.dorviro.voca.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsProvider extends ContentProvider {
    public static final int TYPE_INBOX = 1;
    public static final int TYPE_SENT = 2;

    private static final Uri NOTIFY_URI = Uri.parse("content://sms/");

    private SQLiteDatabase db;

    public SmsProvider() {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, date INTEGER,"
                + " body TEXT, read INTEGER DEFAULT 0, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("sms", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        Integer type = folderType(uri);
        if (type != null) {
            row.put("type", type);
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        if (!row.containsKey("read")) {
            row.put("read", 0);
        }
        long id = db.insertOrThrow("sms", null, row);
        notifyChange();
        return Uri.parse("content://sms/" + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        int count = db.update("sms", values, where, args.toArray(new String[0]));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        int count = db.delete("sms", where, args.toArray(new String[0]));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(NOTIFY_URI, null);
    }

    /**
     * content://sms/inbox gives type 1, content://sms/sent type 2, content://sms (or a bare id)
     * no type. Any other folder is refused.
     */
    private static Integer folderType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || TextUtils.isDigitsOnly(segments.get(0))) {
            return null;
        }
        if (segments.get(0).equals("inbox")) {
            return TYPE_INBOX;
        }
        if (segments.get(0).equals("sent")) {
            return TYPE_SENT;
        }
        // Only the inbox and sent folders are known, so draft or outbox uris, which the platform's
        // SMS provider accepts, throw here.
        throw new IllegalArgumentException("Unknown SMS uri: " + uri);
    }

    /**
     * The uri's own condition (folder type and/or trailing id) and then the caller's selection;
     * the bind args of both, in that order, are added to args.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String clause = null;
        Integer type = folderType(uri);
        if (type != null) {
            clause = "type = ?";
            args.add(String.valueOf(type));
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            clause = DatabaseUtils.concatenateWhere(clause, "_id = ?");
            args.add(last);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return DatabaseUtils.concatenateWhere(clause, selection);
    }
}
