/*
 * Holds the context, target SmsDataSet and optional row limit shared by the folder queries. run
 * executes the subclass's query, which fills the data set in place, and always returns null.
 */
package com.dorviro.voca.contact;

import android.content.Context;
import android.database.Cursor;

public abstract class SmsQuery {
    SmsDataSet smsDataSet;
    Context context;
    Integer limit;

    SmsQuery(Context context, SmsDataSet smsDataSet, Integer limit) {
        this.smsDataSet = smsDataSet;
        this.limit = limit;
        this.context = context;
    }

    protected abstract void query();

    protected Object run() {
        query();
        return null;
    }

    /**
     * Each helper looks up the column index by name on every call.
     */
    String getString(Cursor cur, String columnName) {
        return cur.getString(cur.getColumnIndex(columnName));
    }

    Integer getInt(Cursor cur, String columnName) {
        return cur.getInt(cur.getColumnIndex(columnName));
    }

    Long getLong(Cursor cur, String columnName) {
        return cur.getLong(cur.getColumnIndex(columnName));
    }
}
