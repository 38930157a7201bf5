// Stand-in for a phone's own contacts and messages: loads a plain text sample file into the SMS
// and contacts providers through the ContentResolver, as the app reads them. Used by the start
// launcher and by tests, after SmsProvider and ContactsProvider are registered.
package com.dorviro.voca.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;

/**
 * One record a line, fields split by '|'; blank lines and lines starting with '#' are skipped.
 * <pre>
 * contact|name|number|timesContacted[|lastContactedMinutesAgo]
 * sms|inbox|number|minutesAgo|read (0 or 1, empty for 0)|body
 * sms|sent|number|minutesAgo||body
 * </pre>
 * The body is the rest of the line, so it may hold '|'.
 */
public class SampleData {

    public static void load(Context context, File file) {
        try {
            load(context, new InputStreamReader(new FileInputStream(file), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void load(Context context, Reader reader) {
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        try (BufferedReader lines = new BufferedReader(reader)) {
            String line;
            while ((line = lines.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", 6);
                ContentValues values = new ContentValues();
                if (f[0].equals("contact") && f.length >= 4) {
                    values.put("display_name", f[1]);
                    values.put("data1", f[2]);
                    values.put("times_contacted", Integer.parseInt(f[3]));
                    if (f.length >= 5 && !f[4].isEmpty()) {
                        values.put("last_time_contacted", now - Long.parseLong(f[4]) * 60000);
                    }
                    resolver.insert(ContactsProvider.PHONES_URI, values);
                } else if (f[0].equals("sms") && f.length == 6 && (f[1].equals("inbox") || f[1].equals("sent"))) {
                    values.put("address", f[2]);
                    values.put("date", now - Long.parseLong(f[3]) * 60000);
                    if (!f[4].isEmpty()) {
                        values.put("read", Integer.parseInt(f[4]));
                    }
                    values.put("body", f[5]);
                    resolver.insert(Uri.parse("content://sms/" + f[1]), values);
                } else {
                    throw new IllegalArgumentException("bad sample data line: " + line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
