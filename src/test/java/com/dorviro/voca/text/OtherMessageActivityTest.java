/*
 * Drives OtherMessageActivity from launch to share. startMessaging is called from a plain caller
 * activity, and the intent it starts builds the activity under test. The toolbar is then expected
 * to show the given label. An empty send starts nothing. Dictated text goes to the named package
 * as a plain-text ACTION_SEND, both by the send button and by a spoken "send" that is confirmed
 * and left to count down.
 */
package com.dorviro.voca.text;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.dorviro.voca.text.SendTest.say;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherMessageActivityTest {

    @Test
    public void dictatedTextIsSharedWithTheChosenApp() {
        Host.setUp();
        Activity caller = Robolectric.setupActivity(Activity.class);
        OtherMessageActivity.startMessaging(caller, "Chat", "org.example.chat");
        // The intent startMessaging launched is reused, so the activity gets exactly the extras
        // the caller put in.
        OtherMessageActivity activity = Robolectric.buildActivity(OtherMessageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("Chat", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        activity.findViewById(R.id.send_button).performClick();
        // Nothing has been dictated yet, so the click is expected to start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        say("on my way");
        activity.findViewById(R.id.send_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("org.example.chat", share.getPackage());
        // The first letter is capitalised and the signature is appended to the shared text.
        assertEquals("On my way" + AbstractMessageActivity.signature(), share.getStringExtra(Intent.EXTRA_TEXT));

        say("see you soon");
        say("send");
        SendTest.speakConfirmation();
        // Seven seconds outlast the confirmation countdown, whose progress bar max SendTest checks
        // as 6000.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.chat", share.getPackage());
        assertEquals("See you soon" + AbstractMessageActivity.signature(), share.getStringExtra(Intent.EXTRA_TEXT));
        // One spoken send yields exactly one share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
