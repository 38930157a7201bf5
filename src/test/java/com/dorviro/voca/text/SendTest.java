package com.dorviro.voca.text;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.contact.helper.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import rl.ai.sdk.model.DataBase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * The same number goes into the sample contact line and into the Contact the activity opens
     * with, so the destination assertions compare against it.
     */
    static final String NUMBER = "+1 555-010-0100";
    TextMessageActivity activity;
    EditText field;

    @Before
    public void setUp() {
        // The string follows the contact|name|number|timesContacted record format, with a
        // times-contacted count of 2.
        Host.setUp("contact|Dana Levi|" + NUMBER + "|2");
        // the click sound after a spoken send needs a playable clip
        Contact contact = new Contact(NUMBER);
        contact.setName("Dana Levi");
        activity = Robolectric.buildActivity(TextMessageActivity.class, new Intent().putExtras(contact.getBundle())).setup().get();
        Host.settle();
        field = activity.findViewById(R.id.dictation_text);
    }

    static void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        // One confidence score for the one guess, under the same key DictationTest uses.
        results.putFloatArray("confidence_scores", new float[]{0.9f});
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Idling the main looper runs the work posted by the result before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Readies text-to-speech; the spoken confirmation then finishes and its countdown starts. */
    static String speakConfirmation() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Init success lets the queued confirmation speak; the last spoken text is returned so the
        // caller can assert on the question asked.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idle();
        return tts.getLastSpokenText();
    }

    String lastSms() {
        // The parts are joined back because a long body may be split, so the assertions see the
        // whole sent text.
        return String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
    }

    int sentCount() {
        // Each stored send is one row here, so the count tracks how many messages were saved.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void dictatedTextIsSentByButtonsAndVoice() {
        say("I will be lake tonight");
        say("I will be late tonight");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(NUMBER, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The SMS body carries the signature, but the stored row below holds only the dictated
        // text.
        assertEquals("I will be late tonight" + AbstractMessageActivity.signature(), lastSms());
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(NUMBER, c.getString(c.getColumnIndex("address")));
            assertEquals("I will be late tonight", c.getString(c.getColumnIndex("body")));
        }
        assertEquals("I will be late tonight", DataBase.getString(activity, DataBase.Table.REPLACED_SENTENCES, "I will be lake tonight"));
        assertEquals("", field.getText().toString());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("signature_preference", false).commit();
        say("see you soon");
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.findViewById(R.id.dictation_help).performClick();
        assertEquals("See you soon", lastSms());

        say("call me");
        say("send");
        assertEquals("Send \"Call me\"?", speakConfirmation());
        // A progress bar max of 6000 fits a six-second countdown, so idling seven seconds lets it
        // finish and send.
        assertEquals(6000, ((ProgressBar) activity.findViewById(R.id.confirming_progressbar)).getMax());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Three rows now: the button send, the send after the help click, and this spoken one.
        assertEquals(3, sentCount());
        assertEquals("Call me", lastSms());
        assertNull(activity.getConfirmingFragment());

        say("call me later");
        say("send");
        speakConfirmation();
        // The negative button cancels; the activity is expected to drop the confirmation and keep
        // listening.
        activity.findViewById(R.id.negative_button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(activity.getConfirmingFragment());
        assertTrue(activity.getDictationFragment().isContinueListening());

        // "read" asks the same question again, but after the countdown still nothing is sent, so
        // the count stays at 3.
        say("read");
        assertEquals("Send \"Call me later\"?", speakConfirmation());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(activity.getConfirmingFragment());
        assertEquals(3, sentCount());

        field.setText("");
        // With an empty field the button sends nothing.
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(3, sentCount());
    }

    @Test
    public void spokenSendAfterAShareSendsTheSharedTextAndWhatWasSaid() {
        // The sms_body extra prefills the field, so dictation is appended to it after a space,
        // lowercase.
        Intent share = new Intent().putExtras(new Contact(NUMBER).getBundle()).putExtra("sms_body", "Running late");
        field = Robolectric.buildActivity(TextMessageActivity.class, share).setup().get().findViewById(R.id.dictation_text);
        say("what do you think");
        assertEquals("Running late what do you think", field.getText().toString());
        say("send");
        speakConfirmation();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The shared prefix and the dictated words go out as one message with the signature.
        assertEquals("Running late what do you think" + AbstractMessageActivity.signature(), lastSms());
    }

    @Test
    public void cancelWhileSpeakingNeverSends() {
        say("call me");
        say("send");
        // Init succeeds, but the looper is not idled, so the confirmation is still being spoken
        // when the background is clicked.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.findViewById(R.id.asking_fragment_background).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(activity.getConfirmingFragment());
        // Cancelling before the countdown starts sends nothing and leaves the dictated text in the
        // field.
        assertEquals(0, sentCount());
        assertEquals("Call me", field.getText().toString());
    }
}
