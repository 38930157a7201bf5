/*
 * Drives the dictation fragment inside TextMessageActivity with fake recognizer results and checks
 * the field text after each one. A result can hold several guesses, all scored 0.5. The tests
 * cover spoken commands (delete, undo, replace, put after, keep last part, clear), a misheard
 * sentence replaced by its repeat, and word switching among guesses. They also cover
 * capitalisation, punctuation joining, the help dialog, and the mic toggle with its effect on
 * music volume.
 */
package rl.ai.sdk.speech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.contact.helper.Contact;
import com.dorviro.voca.text.TextMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import rl.ai.sdk.commands.parameterized.PutAfter;
import rl.ai.sdk.commands.wordless.WordSwitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    private TextMessageActivity activity;
    private EditText field;

    @Before
    public void setUp() {
        Host.setUp("contact|Dana Levi|+1 555-010-0100|2");
        Contact contact = new Contact("+1 555-010-0100");
        contact.setName("Dana Levi");
        activity = Robolectric.buildActivity(TextMessageActivity.class, new Intent().putExtras(contact.getBundle())).setup().get();
        field = activity.findViewById(R.id.dictation_text);
    }

    private Bundle results(String... guesses) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(guesses)));
        float[] scores = new float[guesses.length];
        // Every guess gets the same score, so a test never depends on one guess outscoring
        // another.
        Arrays.fill(scores, 0.5f);
        bundle.putFloatArray("confidence_scores", scores);
        return bundle;
    }

    private void say(String... guesses) {
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results(guesses));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(String expected, String... guesses) {
        say(guesses);
        assertEquals(expected, field.getText().toString());
    }

    @Test
    public void dictationWithSpokenAndTypedEdits() {
        say("hello there", "hello bear");
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(results("how are"));
        assertEquals("Hello there how are", field.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
        say("how are you", "who are you");
        check("Hello there how are you banana split", "banana split");
        // "delete" removes the last sentence, and "undo" on the next line brings it back.
        check("Hello there how are you", "delete");
        check("Hello there how are you banana split", "undo");

        activity.findViewById(R.id.dictation_help).performClick();
        AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("What you can say", shadowOf(help).getTitle().toString());
        assertTrue(shadowOf(help).getMessage().toString().contains("delete the last sentence"));

        DictationFragment fragment = activity.getDictationFragment();
        View mic = activity.findViewById(R.id.mic_toggle_button);
        // Turning the mic off stops continuous listening, and the status view reads "off".
        mic.performClick();
        assertFalse(fragment.isContinueListening());
        assertEquals("off", ((TextView) activity.findViewById(R.id.speech_text_view)).getText().toString());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        field.performClick();
        field.setText("Dear Dana,\n");
        mic.performClick();
        assertTrue(fragment.isContinueListening());
        // The music volume was set to 10 before the mic went back on and is expected to read 5
        // afterwards.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Text typed while the mic was off stays as the start, and dictation follows the newline
        // capitalised.
        check("Dear Dana,\nSee you at the bar", "see you at the bar", "see you at the car");

        fragment.addExternalCommand(new PutAfter());
        fragment.addExternalCommand(new WordSwitcher());
        // Saying only "car", which matches another guess of the last sentence, switches "bar" to
        // "car" once WordSwitcher is added.
        check("Dear Dana,\nSee you at the car", "car", "bar");
        check("Dear Dana,\nSee you soon at the car", "put soon after you");
    }

    @Test
    public void deleteCommandsCountSentencesFromBothEnds() {
        for (String word : new String[]{"one", "two", "three", "four", "five"})
            say(word);
        String[][] cases = {
                {"delete first sentence", "Two three four five"}, {"delete second sentence", "One three four five"},
                {"delete third sentence", "One two four five"}, {"delete forth sentence", "One two three five"},
                {"erase that", "One two three four"}, {"delete twice", "One two three"},
                {"delete trice", "One two"}, {"clear", ""}};
        for (String[] c : cases) {
            check(c[1], c[0]);
            // Undo after each case restores all five sentences, so every case starts from the same
            // text.
            check("One two three four five", "undo");
        }
        // "keep last part" leaves only the last sentence, now capitalised as the first.
        check("Five", "keep last part");
    }

    @Test
    public void deleteThatEmptiesASentenceRemovesIt() {
        say("hi");
        say("see you soon");
        // Deleting the only word of the first sentence removes that sentence, so "See you soon"
        // becomes first.
        check("See you soon", "delete hi");
        check("See you soon bye", "bye");
    }

    @Test
    public void deleteAndReplaceTouchWholeWordsOnly() {
        say("call me, after the meeting");
        // Only the whole word "me" goes; the comma stays with a space before it, and words merely
        // containing "me" are untouched.
        check("Call , after the meeting", "delete me");
        check("Call me, after the meeting", "undo");
        check("Call us, after the meeting", "replace me with us");
        // A Russian phrasing of replace does the same whole-word swap.
        check("Call we, after the meeting", "изменить us на we");
    }

    @Test
    public void parameterizedCommandsFindTheirValuesInEarlierSentences() {
        say("see you then at the bar");
        say("please bring the dog home");
        // The word to replace sits in the earlier sentence, not the last one, and is still found.
        check("See you then at the pub please bring the dog home", "replace bar with pub");
        check("See you then at the bar please bring the dog home", "undo");
        check("See you at the bar please bring the dog home", "delete then");
        // A two-word value is removed as one run.
        check("See you at the bar please bring the home", "delete the dog");
        // The comma is attached directly after "you", with no space before it.
        check("See you, at the bar please bring the home", "put a comma after you");
    }

    @Test
    public void repeatedSentenceReplacesTheMisheardOne() {
        say("I want to eat", "I want to meet");
        // Repeating a sentence replaces it, and the new result's other guess is chosen: "meet"
        // instead of "eat".
        check("I want to meet", "I want to eat", "I want to meet");
        say("see you at noon today");
        // The repeat replaces "noon" with "moon". The sentence stays lowercase because nothing
        // ends the one before it.
        check("I want to meet see you at moon today", "see you at moon today");
    }

    @Test
    public void sentencesAreCapitalisedAfterAnEndAndJoinedToPunctuation() {
        for (String part : new String[]{"hello.", "how are you", ", friend", "?"})
            say(part);
        // "hello." ends a sentence, so "How" is capitalised. ", friend" and "?" join with no space
        // before them, and "Good" follows the question mark capitalised.
        check("Hello. How are you, friend? Good", "good");
    }
}
