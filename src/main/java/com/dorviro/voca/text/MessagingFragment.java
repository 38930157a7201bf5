/*
 * Builds a frame with a RecyclerView and a blocker view on top, loads the contact's SMS thread
 * from the SMS content provider, and marks that thread read. The scrollable flag and the blocker
 * listener may be set before or after the view exists. The setters store the value and apply it to
 * the blocker if it is built, and onCreateView applies the stored values. The layout manager
 * checks the flag on every scroll, so toggling needs no rebuild.
 */
package com.dorviro.voca.text;

import android.app.Fragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorviro.voca.contact.helper.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with the screen's contact, oldest first, inside the sliding panel. While the
 * panel is collapsed the list does not scroll, and a tap on it goes to the blocker listener.
 */
public class MessagingFragment extends Fragment {
    private View blocker;
    private View.OnClickListener blockerClickListener;
    /**
     * Starts false, which matches a collapsed panel.
     */
    private boolean scrollable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                // Both the flag and the manager's own vertical scrolling must allow it.
                return scrollable && super.canScrollVertically();
            }
        };
        // Stacking from the end puts the newest messages, last in the list, at the bottom in view
        // first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        root.addView(recyclerView);

        // Added after the list, with FrameLayout's default match-parent size, so it lies over the
        // whole list and takes its taps.
        blocker = new View(getActivity());
        blocker.setOnClickListener(blockerClickListener);
        root.addView(blocker);
        // Applies a value set before the view existed.
        setScrollable(scrollable);

        // TextMessageActivity keeps the screen's contact in its intent.
        Contact contact = Contact.fromBundle(getActivity().getIntent().getExtras());
        recyclerView.setAdapter(new MessageThreadAdapter(getActivity(), readConversation(contact), contact));
        // The thread counts as read as soon as its view is built, not when it is scrolled into
        // view.
        Message.setAllMessagesAsReadForConversation(getActivity(), contact);
        return root;
    }

    /**
     * Inbox and sent messages whose address ends like the contact's number.
     */
    private List<Message> readConversation(Contact contact) {
        List<Message> messages = new ArrayList<>();
        // Types 1 and 2 are the provider's inbox and sent types; drafts and other types are left
        // out.
        String selection = Contact.getUniquePhoneIdSql(contact.getUniquePhoneId()) + " AND type IN (?, ?)";
        Cursor cursor = getActivity().getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"_id", "address", "body", "date", "type"}, selection, new String[]{"1", "2"}, "date asc");
        try {
            while (cursor.moveToNext()) {
                // Only the sent type (2) counts as the user's own message.
                messages.add(new Message()
                        .setDbId(cursor.getInt(0))
                        .setAddress(cursor.getString(1))
                        .setText(cursor.getString(2))
                        .setTime(cursor.getLong(3))
                        .setMine(cursor.getInt(4) == 2));
            }
        } finally {
            // Closed in finally, so a failing read does not leak the cursor.
            cursor.close();
        }
        return messages;
    }

    /**
     * Safe to call before onCreateView; the listener is kept and attached when the blocker is
     * built.
     */
    public void setBlockerClickListener(View.OnClickListener blockerClickListener) {
        this.blockerClickListener = blockerClickListener;
        if (blocker != null)
            blocker.setOnClickListener(blockerClickListener);
    }

    /**
     * The blocker covers the list while it may not scroll.
     */
    public void setScrollable(boolean scrollable) {
        // Hiding the blocker with GONE lets taps reach the list again.
        this.scrollable = scrollable;
        if (blocker != null)
            blocker.setVisibility(scrollable ? View.GONE : View.VISIBLE);
    }
}
