/*
 * Reads the sent SMS folder newest first and adds each message to the shared SmsDataSet as a
 * Contact holding only the sent body and send time. The same optional row limit as the inbox
 * applies.
 */
package com.dorviro.voca.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorviro.voca.contact.helper.Contact;

public class SmsSentQuery extends SmsQuery {

    Uri mSmsSentQueryUri = Uri.parse("content://sms/sent");

    SmsSentQuery(Context context, SmsDataSet smsDataSet, Integer limit) {
        super(context, smsDataSet, limit);
    }

    @Override
    protected void query() {
        Cursor cur = null;
        String[] PROJECTION = new String[]{"address", "date", "body"};

        try {
            // Rows arrive newest first, so when limit cuts the list short the oldest sent messages
            // are the ones left out.
            cur = context.getContentResolver().query(mSmsSentQueryUri, PROJECTION, null, null, "date desc");
            int counter = 0;

            while (cur.moveToNext()) {
                if (limit != null) {
                    if (counter != limit) {
                        counter++;
                    } else {
                        break;
                    }
                }
                String address = getString(cur, "address");
                Long date = getLong(cur, "date");
                String body = getString(cur, "body");

                // addItem merges this message into any listed entry whose number
                // PhoneNumberUtils.compare matches, and otherwise adds a new entry.
                Contact message = new Contact(address);
                message.setTextSent(body);
                message.setLastTextSent(date);
                smsDataSet.addItem(message);
            }
        } finally {
            cur.close();
        }
    }
}
