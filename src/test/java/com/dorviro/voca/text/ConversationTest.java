/*
 * Robolectric tests for TextMessageActivity, the screen that shows one number's SMS thread in a
 * sliding panel above the dictation area. Setup seeds two contacts and four messages, three of
 * them in Dana's thread under different spellings of her number. The tests open the activity
 * either with a contact bundle flagged as history or with a SENDTO intent. Assertions read the
 * seeded SMS provider through column, the thread through list and row, and the panel through
 * assertPanel. Other checks cover notifications cleared on open, dictation after a new intent,
 * number matching in SQL, and time labels.
 */
package com.dorviro.voca.text;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.contact.helper.Contact;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private static final String DANA = "+1 555-010-0100";

    @Before
    public void setUp() {
        // Dana's thread holds three messages stored under three spellings of her number. The
        // fourth belongs to Omer and must never join her thread.
        Host.setUp("contact|Dana Levi|" + DANA + "|2", "contact|Omer Tal|+1 555-020-0200|1",
                "sms|inbox|" + DANA + "|30|0|Running late", "sms|sent|5550100100|20||On my way",
                "sms|inbox|555-010-0100|10|0|See you", "sms|inbox|+1 555-020-0200|5|0|Other thread");
    }

    /**
     * Opens the conversation for the contact found by number, with the history flag that opens the
     * message panel.
     */
    private static Intent history(String number) {
        return new Intent(getApplication(), TextMessageActivity.class)
                .putExtras(Contact.findContact(getApplication(), number).getBundle()).putExtra("history", true);
    }

    /**
     * Returns message bodies from the SMS provider, sorted by date ascending; a null selection
     * returns every message. try-with-resources closes the cursor.
     */
    private static List<String> column(String selection) {
        List<String> list = new ArrayList<>();
        try (Cursor c = getApplication().getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"body"}, selection, null, "date")) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list;
    }

    // Robolectric draws no frames: the panel settles as drawing would move it, then is checked.
    private static void assertPanel(TextMessageActivity a, boolean open) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) a.findViewById(R.id.drawer_layout);
        // Thirty 50 ms steps give the panel 1.5 s of clock time to finish moving.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            panel.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(open, panel.isPanelExpanded());
        // The thread list may scroll only while the panel is open, and settling the panel must
        // never finish the activity.
        assertEquals(open, list(a).getLayoutManager().canScrollVertically());
        assertFalse(a.isFinishing());
    }

    private static RecyclerView list(TextMessageActivity a) {
        // The thread RecyclerView is child 0 of the messaging fragment's view; child 1 is the
        // control clicked later to reopen the panel.
        return (RecyclerView) ((ViewGroup) a.getMessagingFragment().getView()).getChildAt(0);
    }

    private static MessageThreadAdapter.ViewHolder row(TextMessageActivity a, int i) {
        return (MessageThreadAdapter.ViewHolder) list(a).findViewHolderForAdapterPosition(i);
    }

    @Test
    public void historyOpensThePanelOnTheThread() {
        ActivityController<TextMessageActivity> controller = Robolectric.buildActivity(TextMessageActivity.class, history(DANA)).setup();
        TextMessageActivity a = controller.get();
        Host.settle();
        assertPanel(a, true);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // A volume set while the conversation is open must be unchanged after pause and resume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        controller.pause().resume();
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // All three spellings of Dana's number land in one thread.
        assertEquals(3, list(a).getAdapter().getItemCount());
        String[] texts = {"Running late", "On my way", "See you"};
        // The toolbar and each incoming bubble take the colour Contact computes for her.
        int color = Contact.findContact(a, DANA).calculateColor();
        assertEquals(color, ((ColorDrawable) a.findViewById(R.id.text_message_awesome_toolbar).getBackground()).getColor());
        for (int i = 0; i < 3; i++) {
            MessageThreadAdapter.ViewHolder h = row(a, i);
            // Row 1 is the sent message: it hides the incoming view and has no avatar. Incoming
            // rows hold one avatar child, and every row has a time label.
            boolean mine = i == 1;
            assertEquals(texts[i], (mine ? h.mOutgoingTextView : h.mIncomingTextView).getText().toString());
            assertEquals(mine ? View.GONE : View.VISIBLE, h.mIncomingTextView.getVisibility());
            assertEquals(mine ? 0 : 1, h.mAvatarImageView.getChildCount());
            assertFalse(h.mTimeView.getText().toString().isEmpty());
            if (!mine) assertEquals(color, ((GradientDrawable) ((LayerDrawable) h.mIncomingTextView.getBackground())
                    .findDrawableByLayerId(R.id.incoming_text_bg_shape)).getColor().getDefaultColor());
        }
        // In the standard SMS columns, type 1 is the inbox. Opening the thread marks Dana's inbox
        // messages read, so only Omer's stays unread.
        assertEquals(Arrays.asList("Other thread"), column("type = 1 AND read = 0"));

        // Tapping an incoming bubble opens a dialog whose item 0 copies the body to the clipboard
        // and confirms with a toast.
        row(a, 0).mIncomingTextView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Running late", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copy_approval), ShadowToast.getTextOfLatestToast());
        // Item 1 on the sent bubble deletes that message from the provider and drops its row,
        // leaving two.
        row(a, 1).mOutgoingTextView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("Running late", "See you", "Other thread"), column(null));
        assertEquals(2, list(a).getAdapter().getItemCount());

        // The menu key toggles the panel; here it closes it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertPanel(a, false);
        // While dictation is listening, clicking child 1 reopens the panel and stops listening.
        a.getDictationFragment().listen(true);
        ((ViewGroup) a.getMessagingFragment().getView()).getChildAt(1).performClick();
        assertPanel(a, true);
        assertFalse(a.getDictationFragment().isContinueListening());
        // Home closes the open panel, the menu key reopens it, and back closes it without
        // finishing the activity.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertPanel(a, false);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertPanel(a, true);
        a.onBackPressed();
        assertPanel(a, false);

        // A new intent for Omer, with his number written without spaces, reuses the same activity
        // and swaps in his title and thread.
        controller.newIntent(history("+15550200200"));
        Host.settle();
        assertEquals("Omer Tal", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("Other thread", row(a, 0).mIncomingTextView.getText().toString());
        // Back with the panel already closed finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Asserts that the manifest routes the SENDTO URI to TextMessageActivity, then returns the
     * title the activity shows for it.
     */
    private static String title(String uri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        assertEquals(TextMessageActivity.class.getName(), getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity a = Robolectric.buildActivity(TextMessageActivity.class, intent).setup().get();
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void replyIntentOpensComposeForTheNumber() {
        NotificationManager nm = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under Dana's unique phone id as its tag. Opening her
        // conversation through a differently written number must cancel it.
        nm.notify(new Contact(DANA).getUniquePhoneId(), SmsNotification.NOTIFICATION_ID, new Notification());
        assertEquals("Dana Levi", title("smsto:+15550100100"));
        assertEquals(0, shadowOf(nm).size());
        // An unknown number is shown as itself, with everything from the ';' onward dropped.
        assertEquals("5550199", title("sms:5550199;x"));
        // SENDTO with no number finishes during create.
        assertTrue(Robolectric.buildActivity(TextMessageActivity.class, new Intent(Intent.ACTION_SENDTO)).create().get().isFinishing());
    }

    @Test
    public void conversationOpenedOnTopStartsFromItsOwnText() {
        ActivityController<TextMessageActivity> controller = Robolectric.buildActivity(TextMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + DANA))).setup();
        // Dictation from the first conversation must not carry into the one opened on top. The
        // second shows only its own text, with the first letter capitalised.
        SendTest.say("the train is late");
        controller.newIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+15550200200")));
        SendTest.say("see you at ten");
        assertEquals("See you at ten", ((TextView) controller.get().findViewById(R.id.dictation_text)).getText().toString());
    }

    @Test
    public void uniquePhoneIdSqlMatchesTheNumberInAnyFormat() {
        // The id keeps the last seven digits: the digits 15550100100 give 0100100.
        assertEquals("0100100", new Contact(DANA).getUniquePhoneId());
        // Non-digits are dropped and a shorter number is kept whole; an empty number gives null.
        assertEquals("123", new Contact("*123#").getUniquePhoneId());
        assertNull(new Contact("").getUniquePhoneId());
        // The SQL built from another spelling matches all three of Dana's stored spellings and
        // leaves Omer's message out.
        String sql = Contact.getUniquePhoneIdSql(new Contact("(555) 010-0100").getUniquePhoneId());
        assertEquals(Arrays.asList("Running late", "On my way", "See you"), column(sql));
    }

    @Test
    public void timeForDisplayHasThreeRanges() {
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // the framework's clock under Robolectric starts in 1970
        String[] shown = new String[3];
        // 90 minutes, 30 hours and 3 days before now, one for each label range.
        long[] minutesAgo = {90, 30 * 60, 3 * 24 * 60};
        for (int i = 0; i < 3; i++)
            shown[i] = new Message().setTime(now - minutesAgo[i] * 60000).getTimeForDisplay(getApplication());
        // Within the day, the label is the hours ago plus the clock time. The pattern also allows
        // 'Yesterday' for when 90 minutes back crosses midnight, and '.' matches whatever
        // separator comes before AM or PM.
        assertTrue(shown[0], shown[0].matches("(1 hr\\. ago|Yesterday), \\d+:\\d\\d.[AP]M"));
        // 30 hours back reads as yesterday or two days ago, depending on the current hour.
        assertTrue(shown[1], shown[1].matches("(Yesterday|2 days ago), \\d+:\\d\\d.[AP]M"));
        // Older messages show weekday, month and day, with an optional year.
        assertTrue(shown[2], shown[2].matches("[A-Z][a-z]{2}, [A-Z][a-z]{2} \\d+(, \\d{4})?"));
    }
}
