/*
 * Static string store over SharedPreferences: each table name opens its own private preferences
 * file, and lookups of absent keys return null.
 */
package rl.ai.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Değerleri, tablo adıyla açılan SharedPreferences içinde anahtar/değer olarak saklar.
 * */

public class DataBase
{
    // TABLES
    public static final class Table
    {
        /**
         * Maps a replaced sentence's top guess to the approved sentence that replaced it.
         */
        public static final String REPLACED_SENTENCES = "REPLACED_SENTENCES";
    }

    public static void put(Context context, String table, String key, String value)
    {
        // commit() writes synchronously on the calling thread.
        getPrefs(context, table).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String table, String key)
    {
        return getPrefs(context, table).getString(key, null);
    }

    private static SharedPreferences getPrefs(Context context, String table)
    {
        return context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }
}
