/*
 * Hosts a TalkingFragment in a container built in code and gives it one text: a sender prefix
 * followed by the message body. The auto-play flag is passed on from the intent. The fragment is
 * added only on a fresh start; after recreation the fragment manager restores it.
 */
package com.dorviro.voca.text;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorviro.voca.R;
import com.dorviro.voca.VocaActivity;
import com.dorviro.voca.contact.helper.Contact;

import rl.ai.sdk.speech.TalkingFragment;

/**
 * Reads a message aloud, naming its sender first. The extras hold the message's and the contact's
 * bundles, and auto_play.
 */
public class ReadMessageActivity extends VocaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id so the transaction can target it and the fragment can be
        // restored into it.
        container.setId(R.id.read_message_container);
        setContentView(container);

        // Skipped on recreation, so the restored fragment is not doubled.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Message message = Message.fromBundle(extras);
            Contact contact = Contact.fromBundle(extras);
            Bundle arguments = new Bundle();
            // The user's own messages get a fixed prefix string; others get the contact's read-out
            // name followed by ": ".
            String sender = message.isMine() ? getString(R.string.last_correspondence_sent_by_user) : contact.getNameForReadOut(this) + ": ";
            arguments.putString(TalkingFragment.TEXT, sender + message.getText());
            // False when the intent carries no auto-play extra.
            arguments.putBoolean(TalkingFragment.AUTO_PLAY, extras.getBoolean(TalkingFragment.AUTO_PLAY));
            TalkingFragment talkingFragment = new TalkingFragment();
            talkingFragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.read_message_container, talkingFragment).commit();
        }
    }
}
