package com.dorviro.voca.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.dorviro.voca.contact.helper.Contact;
import com.dorviro.voca.contact.helper.ContactsDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one Contact per phone number, built from the single-message Contacts passed to addItem.
 */
public class SmsDataSet implements ContactsDataSet {

    private List<Contact> contacts;
    private Context context;

    SmsDataSet(Context context) {
        this.context = context;
        contacts = new ArrayList<>();
    }

    @Override
    public Contact get(Context context, int position) {
        return contacts.get(position);
    }

    @Override
    public int size() {
        return contacts.size();
    }

    /**
     * Numbers are matched with PhoneNumberUtils.compare, which tolerates formatting differences.
     * Only the first matching entry is updated. If that entry already has both sent and incoming
     * text, the new message is dropped. Only a new number triggers a contacts lookup.
     */
    public synchronized void addItem(Contact contact) {
        if (contacts.isEmpty()) {
            contact = setContactProfileDetails(contact);
            contacts.add(contact);
        } else {
            for (Contact listedContact : contacts) {
                boolean areEqual = PhoneNumberUtils.compare(listedContact.getPhone(), contact.getPhone());

                if (areEqual) { // They're the same number
                    if (listedContact.getTextSent() == null) {
                        listedContact.setTextSent(contact.getTextSent());
                        listedContact.setLastTextSent(contact.getLastTextSent());
                    } else if (listedContact.getTextIncoming() == null) {
                        listedContact.setTextIncoming(contact.getTextIncoming());
                        listedContact.setLastTextReceived(contact.getLastTextReceived());
                    }
                    // A match always ends the call, so addItem never lists a number twice. The
                    // merged message may be the entry's newest, so the order is restored first.
                    Collections.sort(contacts, new SmsComparator());
                    return;
                }
            }

            // No listed contact has this number, so add it
            contact = setContactProfileDetails(contact);

            //TODO Consider placing this code in a non-blocking thread?
            contacts.add(contact);
            Collections.sort(contacts, new SmsComparator());
        }
    }

    /**
     * Orders newest first by each entry's later timestamp. Received 500 and sent 900 give 900,
     * which sorts ahead of an entry whose latest is 800.
     */
    private class SmsComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            Long lhsLastText = Math.max(lhs.getLastTextReceived(), lhs.getLastTextSent());
            Long rhsLastText = Math.max(rhs.getLastTextReceived(), rhs.getLastTextSent());

            return rhsLastText.compareTo(lhsLastText);
        }
    }

    /**
     * Updates the profile details of the contact this message belongs to
     */
    private Contact setContactProfileDetails(Contact contact) {
        // PhoneLookup matches the number against saved contacts. The number is URI-encoded because
        // it becomes a path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.getPhone()));

        String[] PROJECTION = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI,
                ContactsContract.PhoneLookup.LOOKUP_KEY,
        };

        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri, PROJECTION, null, null, null);

            // With no match or no cursor the contact is returned unchanged; with several matches,
            // only the first row is used.
            if (cur != null && cur.moveToFirst()) {
                String name = getString(cur, ContactsContract.PhoneLookup.DISPLAY_NAME);
                String lookUpKey = getString(cur, ContactsContract.PhoneLookup.LOOKUP_KEY);
                String photoUri = getString(cur, ContactsContract.PhoneLookup.PHOTO_URI);

                contact.setName(name);
                contact.setLookupKey(lookUpKey);
                contact.setPhotoUri(photoUri);
            }

        } finally {
            if (cur != null)
                cur.close();
        }
        return contact;
    }

    String getString(Cursor cur, String columnName) {
        // getColumnIndex gives -1 for a column outside the projection.
        return cur.getString(cur.getColumnIndex(columnName));
    }

    Long getLong(Cursor cur, String columnName) {
        return cur.getLong(cur.getColumnIndex(columnName));
    }
}
