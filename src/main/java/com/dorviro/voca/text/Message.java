/*
 * Holds one SMS as a mutable record built with chained setters, and links it to Bundles, to
 * display timestamps and to the system SMS content provider. Saving inserts the message into the
 * sent or inbox folder according to the mine flag, and deleting uses the stored row id. Two
 * background tasks mark unread inbox rows as read, either all of them or one contact's. getText
 * strips the signature, while getBundle keeps the raw text.
 */
package com.dorviro.voca.text;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.format.DateUtils;

import com.dorviro.voca.contact.helper.Contact;

public class Message {
    private Integer dbId;
    private String text;
    private String address;
    private Boolean mine;
    private Long time;

    /**
     * Returns the boxed value, which stays null until setMine is called; callers that test it
     * directly in an if unbox it and throw on null.
     */
    public Boolean isMine() {
        return mine;
    }

    public Message setMine(boolean mine) {
        this.mine = mine;
        return this;
    }

    public String getText() {
        // String.replace removes every occurrence of the signature, not just a trailing one, and
        // throws if the text was never set.
        return text.replace(TextMessageActivity.signature(), "");
    }

    public Message setText(String text) {
        this.text = text;
        return this;
    }

    public Long getTime() {
        return time;
    }

    public Message setTime(Long time) {
        this.time = time;
        return this;
    }

    /**
     * Stores the raw text with any signature included. mine and time are unboxed here, so both
     * must be set first. Address and dbId are not carried, so a Message rebuilt by fromBundle has
     * neither.
     */
    public Bundle getBundle() {
        Bundle res = new Bundle();
        res.putString("message_text", text);
        res.putBoolean("message_mine", mine);
        res.putLong("message_time", time);
        return res;
    }

    /**
     * Missing keys come back as null text, false and 0 through the Bundle getter defaults.
     */
    public static  Message fromBundle(Bundle bundle) {
        Message res = new Message();
        res.setText(bundle.getString("message_text"));
        res.setMine(bundle.getBoolean("message_mine"));
        res.setTime(bundle.getLong("message_time"));
        return res;
    }

    /**
     * Picks a format by age. Under 2 hours it gives a relative string at minute resolution. Over 2
     * days it gives weekday and date. In between it gives a day-resolution relative span plus the
     * clock time, so a message 30 hours old takes the middle branch. A future time has a negative
     * age and takes the first branch.
     */
    public String getTimeForDisplay(Context context) {
        return  (getTimeDelta(time) <  2 * DateUtils.HOUR_IN_MILLIS )?  DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS, 2 * DateUtils.HOUR_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString():
                                (getTimeDelta(time) > 2 * DateUtils.DAY_IN_MILLIS)?
                                        DateUtils.formatDateTime(context,time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL):
                                        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString() + ", " + DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_ABBREV_ALL) ;
    }

    // Age of the message: how long ago the given time was
    long getTimeDelta(long time) {
        return System.currentTimeMillis() - time;
    }

    void saveToAndroidDataBase(Context context) {
        // Text is checked after the signature is stripped, so a message holding only the signature
        // is rejected; a null address or text throws before the check can report it.
        if (getAddress().isEmpty() || getText().isEmpty() || isMine() == null) {
            throw new IllegalArgumentException("message fields: address,text and mine must not be empty");
        }

        ContentValues values = new ContentValues();
        values.put("address", getAddress());
        values.put("body", getText());

        if (isMine()) {
            context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        } else {
            context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
    }

    public String getAddress() {
        return address;
    }

    public Message setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * Falls back to a Contact built from the raw address when the lookup finds none, so the result
     * is never null.
     */
    public Contact getContact(Context context) {
        Contact contact = Contact.findContact(context, address);
        if (contact == null) {
            contact = new Contact(address);
        }

        return contact;
    }

    static public void setAllMessagesAsRead(Context context) {
        // Both mark-as-read helpers return at once; the provider update happens later on the
        // AsyncTask thread.
        new SetAllMessagesAsReadTask(context).execute();
    }

    static public void setAllMessagesAsReadForConversation(Context context, Contact contact) {
        new SetAllMessagesAsReadTaskForConversation(context).execute(contact.getUniquePhoneId());
    }

    static class SetAllMessagesAsReadTaskForConversation extends AsyncTask<String, Void, Void> {
        private Context context;
        Uri uri = Uri.parse("content://sms/inbox");

        SetAllMessagesAsReadTaskForConversation(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String[] params) {
            // Limits the update to unread inbox rows whose address matches the SQL condition that
            // Contact builds from the given phone id.
            String where = "((read = 0 OR read = null) AND (" + Contact.getUniquePhoneIdSql(params[0]) + "))";
            ContentValues values = new ContentValues();
            values.put("read", 1);
            context.getContentResolver().update(uri, values, where, null);
            return null;
        }
    }

    static class SetAllMessagesAsReadTask extends AsyncTask {
        private Context context;
        Uri uri = Uri.parse("content://sms/inbox");

        SetAllMessagesAsReadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            context.getContentResolver().update(uri, values, "read = 0 OR read = null", null);
            return null;
        }
    }

    public Integer getDbId() {
        return dbId;
    }

    public Message setDbId(Integer dbId) {
        this.dbId = dbId;
        return this;
    }

    /**
     * Does nothing without a dbId or below KitKat, since Telephony.Sms.CONTENT_URI exists only
     * from API 19; otherwise it deletes the single row with that _id.
     */
    public void deleteFromAndroidDB(Context context) {
        if (getDbId() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                context.getContentResolver().delete(Telephony.Sms.CONTENT_URI, "_id=" + getDbId(), null);
            }
        }
    }
}
