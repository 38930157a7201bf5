/*
 * Loads every contact row that has a phone number once, at construction, then matches speech or
 * typed guesses against those names on a background AsyncTask and merges the hits into a sorted
 * set that a list adapter reads by position. searchContacts keeps at most three filter tasks alive
 * by cancelling the oldest. Each task that finishes merges its matches into foundContacts on the
 * main thread and asks the fragment to refresh. foundContacts starts null, so reset or a first
 * result must come before get or size. getMatchingContacts instead queries the provider directly
 * with a LIKE filter on the display name.
 */
package com.dorviro.voca.contact.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorviro.voca.analytics.Tracking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is responsible for all contact searching.
 */
public class ContactSearch implements ContactsDataSet {

    /**
     * Ordered by Contact's own ordering; contacts that compare equal collapse into one entry,
     * which removes repeat matches from several guesses.
     */
    public TreeSet<Contact> foundContacts;
    private List<Contact> allContacts;
    private Context context;
    private ContactSearchFragment contactSearchFragment;
    /**
     * Filter tasks in start order, oldest at index 0.
     */
    List<AsyncContactFilter> asyncContactFilters;

    public ContactSearch(Context context, ContactSearchFragment contactSearchFragment) {
        this.context = context;
        this.contactSearchFragment = contactSearchFragment;
        // Runs the full provider query on the calling thread, so construction waits for it; later
        // searches only scan this snapshot and never see contacts added afterwards.
        allContacts = getAllContacts();
        asyncContactFilters = new ArrayList<>();
    }

    public void searchContacts(List<String> speechGuesses) {
        // Trimming to two before adding leaves at most three tasks in flight, e.g. a fourth search
        // cancels the first.
        cancelOldAsyncTasks();
        AsyncContactFilter asyncContactFilter = new AsyncContactFilter(speechGuesses);
        asyncContactFilters.add(asyncContactFilter);
        asyncContactFilter.execute();
    }

    private void cancelOldAsyncTasks() {
        while (asyncContactFilters.size() > 2) {
            int oldestAsync = 0;
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its matches
            // never reach foundContacts.
            asyncContactFilters.get(oldestAsync).cancel(true);
            asyncContactFilters.remove(oldestAsync);
        }
    }

    /**
     * Raw AsyncTask: the matches travel through the filteredContactList field, and
     * doInBackground's return value is unused.
     */
    private class AsyncContactFilter extends AsyncTask {

        private List<String> speechGuesses;
        private List<Contact> filteredContactList;

        AsyncContactFilter(List<String> speechGuesses) {
            this.speechGuesses = speechGuesses;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            filteredContactList = new ArrayList<>();
            Set<String> guessParts = new HashSet<>();
            // Each whole guess is kept as is, and each space-separated word that passes isName is
            // also added; "text John" yields {"text John", "John"}, with "text" dropped because it
            // contains the prefix.
            for (String guess : speechGuesses) {
                guessParts.add(guess);
                String[] split = guess.split(" ");
                for (String s : split) {
                    if (isName(s)) {
                        guessParts.add(s);
                    }
                }
            }

            // Case-insensitive substring test after trimming: "John Smith" matches "john" but not
            // "text john". A contact matching several parts is added once per part, and its search
            // term ends up as whichever matching part HashSet iteration reaches last.
            for (Contact contact : allContacts) {
                for (String guessPart : guessParts) {
                    // Logs every contact and part pair, so 200 contacts and 3 parts give 600
                    // lines.
                    Log.d("search_debug", guessPart + " - " + contact.getName());
                    String curLowerContactName = contact.getName().trim().toLowerCase();
                    String curLowerGuess = guessPart.trim().toLowerCase();
                    if (curLowerContactName.contains(curLowerGuess)) {
                        contact.setSearchTerm(curLowerGuess);
                        filteredContactList.add(contact);
                        // One tracking event per match, including repeat matches of the same
                        // contact.
                        Tracking.track(context, "User interaction", "name_found", curLowerGuess + " : " + contact.getName());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // This runs on the main thread, only for tasks that were not cancelled, so the list
            // reads foundContacts on the thread that changes it. Results are merged into
            // foundContacts, which keeps growing across tasks until reset.
            addResults(filteredContactList);
            contactSearchFragment.refreshAdapter();
        }
    }

    /**
     * Creates the set on demand so a result arriving before any reset still works; results
     * accumulate until reset replaces the set.
     */
    void addResults(List<Contact> filteredContactList) {
        if (foundContacts == null) {
            foundContacts = new TreeSet<>();
        }
        foundContacts.addAll(filteredContactList);
    }

    /**
     * Each Phone data row is one number, so a person with two numbers becomes two Contacts sharing
     * a lookup key and name.
     */
    List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<>();
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0";

        String[] projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
                , ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                , ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED
                , ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                null,
                null);

        // Index 2 is NUMBER in the projection order; rows without a number are skipped.
        while (c.moveToNext()) {
            String number = c.getString(2);
            if (number != null) {
                String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Contact contact = new Contact(phone);
                contact.setLookupKey(c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                contact.setName(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contact.setPhotoUri(c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                contact.setLastTimeContacted(c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED)));
                contact.setTimesContacted(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED)));
                contactList.add(contact);
            }
        }
        c.close();
        return contactList;
    }

    /**
     * Returns null rather than an empty list when searchTerm fails isName, e.g. a single letter.
     * Otherwise it runs a fresh provider query instead of scanning allContacts.
     */
    public List<Contact> getMatchingContacts(String searchTerm) {
        List<Contact> filteredContactList = new ArrayList<>();

        if (isName(searchTerm)) {
            String searchQuery;
            // Doubling single quotes keeps the term inside the SQL string literal: "O'Brien"
            // becomes like'%O''Brien%'.
            if (searchTerm.contains("'")) {
                searchQuery = searchTerm.replaceAll("'", "''");
            } else {
                searchQuery = searchTerm;
            }
            // COLLATE NOCASE makes the name match case-insensitive, like the in-memory filter.
            String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0 AND "
                    + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like'%" + searchQuery + "%' COLLATE NOCASE";

            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED
                    , ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor c = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    selection,
                    null,
                    null);

            while (c.moveToNext()) {
                String number = c.getString(2);
                if (number != null) {
                    String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Contact contact = new Contact(phone);
                    contact.setLookupKey(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)));
                    contact.setName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    contact.setPhotoUri(c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                    // Stores the term as given, not the escaped query.
                    contact.setSearchTerm(searchTerm);
                    contact.setLastTimeContacted(c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED)));
                    contact.setTimesContacted(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED)));
                    filteredContactList.add(contact);
                }
            }
            c.close();
        } else {
            filteredContactList = null;
        }

        return filteredContactList;
    }

    /**
     * Matches on the call log's cached matched number, newest first. The loop overwrites callDate
     * on every row, so the returned date comes from the last row, which under this order is the
     * oldest call; null when no row matches.
     */
    private Long getLastCommunication(String phoneNumber) {
        String selection = CallLog.Calls.CACHED_MATCHED_NUMBER + " = ?";
        String[] selectionArgs = new String[]{phoneNumber};
        String sortOrder = "date DESC";

        Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                selection, selectionArgs, sortOrder);
        Long callDate = null;
        while (cur.moveToNext()) {

            callDate = cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE));

        }
        return callDate;
    }

    /**
     * At least two characters and no "text" anywhere inside, so "Ted" passes while "context"
     * fails; a null argument throws NullPointerException.
     */
    static boolean isName(String name) {
        return name.length() >= 2 && !name.equals(" ") && !name.contains(ContactSearchFragment.TEXT_CONTEXT_PREFIX);
    }

    @Override
    public Contact get(Context context, int position) {
        // Copies the set into a list on every call, so each lookup costs time linear in the result
        // count; positions follow the set's sort order.
        return new ArrayList<>(foundContacts).get(position);
    }

    @Override
    public int size() {
        // Needs foundContacts to be non-null, i.e. reset or addResults has run.
        return foundContacts.size();
    }

    /**
     * A task still running when this runs adds its matches into the new set when it finishes.
     */
    public void reset() {
        foundContacts = new TreeSet<>();
    }
}
