/*
 * Reads the SMS inbox newest first and passes each message to the shared SmsDataSet's addItem as a
 * Contact carrying its body, receive time and read flag.
 */
package com.dorviro.voca.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dorviro.voca.contact.helper.Contact;

public class SmsInboxQuery extends SmsQuery {
    Uri mSmsInboxQueryUri = Uri.parse("content://sms/inbox");

    SmsInboxQuery(Context context, SmsDataSet smsDataSet, Integer limit) {
        super(context, smsDataSet, limit);
    }

    @Override
    protected void query() {
        String[] PROJECTION = new String[]{"address", "date", "body", "read"};
        Cursor cur = context.getContentResolver().query(mSmsInboxQueryUri, PROJECTION, null, null, "date desc");

        try {
            int counter = 0;

            // With limit 2, the first two rows raise counter to 1 and 2 and are added, and the
            // third finds counter equal to limit and stops, so at most limit rows are read: none
            // for 0, and all when limit is null.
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
                Integer read = getInt(cur, "read");

                if (read == null) {
                    Log.d("not_read", "null = " + body);
                }
                if (read != null && read.equals(0)) {
                    Log.d("not_read", "false = " + body);
                }

                final Contact message = new Contact(address);
                message.setTextIncoming(body);
                message.setLastTextReceived(date);
                // The message counts as read only when its read value is non-zero.
                message.setLastMessageRead(read != null && !read.equals(0));
                smsDataSet.addItem(message);
            }
        } finally {
            cur.close();
        }
    }
}
