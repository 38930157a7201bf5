/*
 * Robolectric tests for the conversation list in ContactsActivity, the per-number SmsDataSet
 * behind it, and the actions its rows lead to. Each test seeds fake contacts and SMS messages
 * through Host, builds the activity, and runs queued work with Host.settle. It then reads the
 * RecyclerView that is the view of the fragment tagged page_1. Taps open TextMessageActivity, and
 * a long press opens a dialog whose items start ReadMessageActivity, a contact card or the dialer,
 * or show a toast. The last test drives SmsDataSet directly to check how differently written
 * numbers merge and how entries are ordered.
 */
package com.dorviro.voca.contact;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.contact.helper.Contact;
import com.dorviro.voca.text.ReadMessageActivity;
import com.dorviro.voca.text.TextMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rl.ai.sdk.speech.TalkingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    private ContactsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Five messages over three numbers. The two messages for 555-010-0200 are written in
        // different formats yet are expected to form one row, and only 555-010-0100 has a saved
        // contact, so only that row is shown by name.
        Host.setUp("contact|Dana Levi|+1 555-010-0100|2",
                "sms|inbox|+1 555-010-0100|4|0|Running late", "sms|sent|+1 555-010-0100|30||On my way",
                "sms|inbox|+1 555-010-0300|120|1|Call me",
                "sms|inbox|+1 555-010-0200|180|1|Lunch?", "sms|sent|5550100200|10||Sure, noon");
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        Host.settle();
        // The cast holds only while the page_1 fragment's root view is the RecyclerView. The row
        // helpers below rely on findViewHolderForAdapterPosition, which gives null for a position
        // that has not been laid out.
        list = (RecyclerView) activity.getFragmentManager().findFragmentByTag("page_1").getView();
    }

    private View row(int row) {
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private TextView view(int row, int id) {
        return row(row).findViewById(id);
    }

    private String text(int row, int id) {
        return view(row, id).getText().toString();
    }

    @Test
    public void listsOneRowPerNumberNewestFirstAndReloads() {
        start(null);
        // Rows are expected newest message first, counting received and sent alike. The sent
        // 'Sure, noon' puts the 0200 row above the 0300 row, and its body takes the 'You: ' prefix
        // because the sent text is the newest in that thread.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Dana Levi", text(0, R.id.from));
        assertEquals("Running late", text(0, R.id.body));
        assertEquals("4 minutes ago", text(0, R.id.time));
        // Dana's row is bold and the 0200 row is not; their inbox seeds differ only in the field
        // after the age, 0 against 1.
        assertEquals(Typeface.DEFAULT_BOLD, view(0, R.id.from).getTypeface());
        assertEquals("+1 555-010-0200", text(1, R.id.from));
        assertEquals("You: Sure, noon", text(1, R.id.body));
        assertEquals(Typeface.DEFAULT, view(1, R.id.from).getTypeface());
        assertEquals("+1 555-010-0300", text(2, R.id.from));
        assertEquals("2 hours ago", text(2, R.id.time));

        // A message added after start must appear without restarting the activity, because the
        // list reloads when the SMS provider changes. The new message becomes row 0 and the count
        // rises to four.
        Host.load("sms|inbox|+1 555-010-0400|0|0|Just now");
        Host.settle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Just now", text(0, R.id.body));
    }

    @Test
    public void leavingTheListStopsWatchingTheSmsProvider() {
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        Host.settle();
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(controller.get().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
    }

    @Test
    public void tapOpensComposeWithSharedTextForFirstTapOnly() {
        // When the list is started from a shared plain-text intent, the shared text goes only with
        // the first conversation opened; the second tap carries no sms_body.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you"));
        row(0).performClick();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextMessageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("Dana Levi", first.getStringExtra("contact_name"));
        assertEquals("+1 555-010-0100", first.getStringExtra("contact_phone"));
        assertEquals("See you", first.getStringExtra("sms_body"));
        row(1).performClick();
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("+1 555-010-0200", second.getStringExtra("contact_phone"));
        assertNull(second.getStringExtra("sms_body"));
    }

    /**
     * Long-presses a row and asserts the press was handled. Then it clicks the dialog item at the
     * given index and returns the activity that item started, or null when it started none.
     */
    private Intent longPressAndPick(int row, int item) {
        assertTrue(row(row).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void longPressListensShowsDetailsAndMutes() {
        start(null);
        // Item 0 starts ReadMessageActivity for the pressed row.
        Intent listen = longPressAndPick(0, 0);
        assertEquals(ReadMessageActivity.class.getName(), listen.getComponent().getClassName());
        ReadMessageActivity reader = Robolectric.buildActivity(ReadMessageActivity.class, listen).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow TextToSpeech does not call its init listener by itself, so success is
        // reported by hand before speech can start. The spoken line is the sender's name joined to
        // the message body.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Host.settle();
        assertEquals("Dana Levi: Running late", shadowOf(tts).getLastSpokenText());
        reader.findViewById(R.id.play_stop_button).performClick();
        // Pressing play/stop after the first reading is expected to speak again, which gives two
        // spoken entries.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        TalkingFragment bare = new TalkingFragment();
        // A TalkingFragment added with no message builds its own TextToSpeech. After init its
        // play/stop button must be visible, and two queued speak calls must finish in the order
        // they were made.
        reader.getFragmentManager().beginTransaction().add(android.R.id.content, bare).commitNow();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, bare.getView().findViewById(R.id.play_stop_button).getVisibility());
        List<String> done = new ArrayList<>();
        bare.speak.speak("one", () -> done.add("one"));
        bare.speak.speak("two", () -> done.add("two"));
        Host.settle();
        assertEquals(Arrays.asList("one", "two"), done);
        // The newest message in the 0200 row was sent, so the reader speaks 'You: ' before the
        // body instead of a name.
        Robolectric.buildActivity(ReadMessageActivity.class, longPressAndPick(1, 0)).setup();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("You: Sure, noon", shadowOf(tts).getLastSpokenText());

        // Item 1 opens details: a contact card through the contacts lookup URI for a saved
        // contact, or the dialer with the number as stored for an unsaved one.
        Intent card = longPressAndPick(0, 1);
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        assertEquals("content://com.android.contacts/contacts/lookup/lookup-1", card.getDataString());
        Intent dial = longPressAndPick(2, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555-010-0300", dial.getDataString());
        // Item 2 starts no activity and only shows a toast.
        longPressAndPick(1, 2);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a one-message Contact holding a received text and its time; out does the same for a
     * sent text.
     */
    private static Contact in(String phone, long time, String body) {
        Contact message = new Contact(phone);
        message.setTextIncoming(body);
        message.setLastTextReceived(time);
        return message;
    }

    private static Contact out(String phone, long time, String body) {
        Contact message = new Contact(phone);
        message.setTextSent(body);
        message.setLastTextSent(time);
        return message;
    }

    @Test
    public void dataSetMergesByNumberNewestFirst() {
        // SmsDataSet is fed plain numeric times, and the assertions treat a larger time as newer.
        SmsDataSet set = new SmsDataSet(RuntimeEnvironment.getApplication());
        set.addItem(in("+1 555-010-0300", 500, "B"));
        set.addItem(in("+1 555-010-0100", 400, "A new"));
        set.addItem(in("+1 555-010-0700", 300, "C"));
        set.addItem(in("555 010 0100", 100, "A old"));
        set.addItem(out("5550100100", 900, "A sent"));
        set.addItem(out("+15550100100", 50, "A older"));
        // The four spellings of 555-010-0100 merge into one entry, so six messages make three
        // entries. The merged entry sorts first because its newest time, 900 from the sent
        // message, beats 500 and 300.
        assertEquals(3, set.size());
        Contact a = set.get(null, 0);
        assertEquals("Dana Levi", a.getName());
        // Incoming and sent texts merge separately, each keeping its newest: 400 beats 100, and
        // 900 beats 50.
        assertEquals("A new", a.getTextIncoming());
        assertEquals("A sent", a.getTextSent());
        assertEquals("+1 555-010-0300", set.get(null, 1).getPhone());
        assertEquals("+1 555-010-0700", set.get(null, 2).getPhone());
        // With the contacts provider removed, the new number finds no contact, so its name falls
        // back to the phone number. At time 950 it moves to the top.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", null);
        set.addItem(in("+1 555-010-0800", 950, "D"));
        assertEquals("+1 555-010-0800", set.get(null, 0).getName());
    }
}
