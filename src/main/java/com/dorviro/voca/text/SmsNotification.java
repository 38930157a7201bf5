package com.dorviro.voca.text;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorviro.voca.contact.helper.Contact;

/**
 * A conversation's notification is tagged with the contact's unique phone id, so that opening the
 * conversation can dismiss it.
 */
public class SmsNotification {
    static final int NOTIFICATION_ID = 1;

    /**
     * The number comes from the contact in the extras, or from an smsto:/sms: address.
     */
    public static void dismiss(Context context, Intent intent) {
        Contact contact = Contact.fromBundle(intent.getExtras());
        Uri data = intent.getData();
        if (contact == null && data != null && data.getSchemeSpecificPart() != null)
            contact = new Contact(data.getSchemeSpecificPart().split(";")[0]);
        if (contact != null && contact.getUniquePhoneId() != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(contact.getUniquePhoneId(), NOTIFICATION_ID);
        }
    }
}
