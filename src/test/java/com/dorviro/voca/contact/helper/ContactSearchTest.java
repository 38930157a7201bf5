/*
 * Robolectric tests for ContactSearchFragment, the ContactsActivity page where contacts are found
 * by voice or by typed text, and for ContactSearch's name and ranking rules. Voice results are fed
 * through the shadow SpeechRecognizer, and the result list is read after a forced layout so its
 * rows are bound. The first test walks one session: paging to the search tab starts listening,
 * spoken and typed queries fill the list, the toolbar mic and keyboard items switch modes, and
 * leaving the tab stops listening. The second test checks which words count as names and the order
 * a TreeSet of matches sorts into.
 */
package com.dorviro.voca.contact.helper;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.contact.ContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    /** Views of the given type under v, depth first. */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        // Adding the view before recursing into its children gives pre-order, depth-first results,
        // so get(0) below is the first matching view in the tree.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Forces a measure and layout so the RecyclerView binds its rows; without it,
        // findViewHolderForAdapterPosition can return null. The 2000-pixel height leaves room for
        // the few rows these tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // A list with no adapter counts as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.from)).getText().toString());
        return names;
    }

    /**
     * say delivers results and then runs pending work. hear only delivers them, so the state
     * before that work runs can be checked.
     */
    private static void say(String... guesses) {
        hear(guesses);
        Host.settle();
    }

    private static void hear(String... guesses) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(guesses)));
        // One zeroed confidence score per guess, so the score array is the same length as the
        // guess list.
        results.putFloatArray("confidence_scores", new float[guesses.length]);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void searchesContactsBySpeechAndKeyboard() throws Exception {
        // The expected orders below follow the last field of each seed, highest first: John Smith
        // 5, John Doe 2, Maria Jones 1, Jonas Berg 0, and Dana Levi 3 ahead of Maria Jones.
        Host.setUp("contact|John Smith|+1 555-010-0101|5", "contact|John Doe|+1 555-010-0102|2",
                "contact|Maria Jones|+1 555-010-0103|1", "contact|Jonas Berg|+1 555-010-0104|0",
                "contact|Dana Levi|+1 555-010-0105|3");
        ContactsActivity activity = Robolectric.setupActivity(ContactsActivity.class);
        Host.settle();
        ContactSearchFragment fragment = (ContactSearchFragment) activity.getFragmentManager().findFragmentByTag("page_2");
        Menu menu = ((Toolbar) activity.findViewById(R.id.contacts_awesome_toolbar)).getMenu();
        ViewPager pager = activity.findViewById(R.id.contacts_view_pager);
        // Paging to the search tab starts listening: the recognizer gets an intent, the search
        // item is hidden, and the mic and keyboard items are shown.
        pager.setCurrentItem(2);
        Host.settle();
        assertTrue(fragment.isContinueListening());
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertTrue(menu.findItem(R.id.action_mic).isVisible() && menu.findItem(R.id.action_keyboard).isVisible());

        RecyclerView list = all(fragment.getView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        // The 'text ' prefix is dropped from each guess. 'Jon' also matches Maria Jones through
        // her surname, so four contacts come back.
        say("text John", "text Jon");
        assertEquals(Arrays.asList("John Smith", "John Doe", "Maria Jones", "Jonas Berg"), names(list));
        TextView guesses = null;
        // The guesses line lists each heard term followed by a comma and a space.
        for (TextView t : all(fragment.getView(), TextView.class, new ArrayList<TextView>()))
            if (t.getText().toString().equals("John, Jon, ")) guesses = t;
        assertTrue(guesses.isShown());
        // A one-letter term is not a name (see isName below) and 'Zed' matches nobody, so the list
        // empties.
        say("text J", "text Zed");
        assertEquals(0, names(list).size());

        // The only EditText is the typed-query field. Tapping its container switches to typing:
        // the field shows, the guesses hide and listening stops.
        EditText field = all(fragment.getView(), EditText.class, new ArrayList<EditText>()).get(0);
        ((View) field.getParent()).performClick();
        assertTrue(field.isShown() && !guesses.isShown() && !fragment.isContinueListening());
        field.setText("levi");
        // Typed text is searched when the DONE editor action arrives, and 'levi' matches the
        // surname regardless of case.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle();
        assertEquals(Arrays.asList("Dana Levi"), names(list));

        // The mic item returns to listening, hides the field and clears the typed result.
        shadowOf(activity).clickMenuItem(R.id.action_mic);
        assertTrue(fragment.isContinueListening() && !field.isShown());
        assertEquals(0, names(list).size());
        shadowOf(activity).clickMenuItem(R.id.action_keyboard);
        assertTrue(field.isShown());

        // Heard results still search while the keyboard field is showing. The list stays empty
        // through a real 300 ms wait and fills only once pending work runs.
        hear("text Maria Dana");
        Thread.sleep(300);
        assertEquals(0, list.getAdapter().getItemCount());
        Host.settle();
        // Both names in one phrase match a contact, and Dana Levi comes first, in line with her
        // higher seed.
        assertEquals(Arrays.asList("Dana Levi", "Maria Jones"), names(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a result starts an activity that carries the contact's name.
        assertEquals("Dana Levi", shadowOf(activity).getNextStartedActivity().getStringExtra("contact_name"));
        shadowOf(activity).clickMenuItem(R.id.action_mic);
        // Leaving the search tab stops listening, even though the mic item had just turned it on.
        pager.setCurrentItem(1);
        assertFalse(fragment.isContinueListening());
    }

    /**
     * Builds a search match with its contact count, its last-contact time and the term it matched.
     */
    private static Contact found(String name, String phone, int times, long last, String term) {
        Contact contact = new Contact(phone);
        contact.setName(name);
        contact.setTimesContacted(times);
        contact.setLastTimeContacted(last);
        contact.setSearchTerm(term);
        return contact;
    }

    @Test
    public void isNameAndRanking() {
        assertTrue(ContactSearch.isName("Al"));
        // A single letter is not a name, and 'textbook' is rejected as well.
        assertFalse(ContactSearch.isName("A") || ContactSearch.isName("textbook"));
        TreeSet<Contact> ranked = new TreeSet<>(Arrays.asList(
                found("Alberto Smith", "7", 0, 0, "al"), found("Alba Ng", "6", 0, 0, "al"),
                found("Alan Doe", "5", 0, 0, "alan"), found("Alice Long", "4", 9, 0, "al"),
                found("Alina Berg", "3", 9, 5, "al"), found("Al", "2", 1, 0, "al")));
        List<String> names = new ArrayList<>();
        for (Contact contact : ranked) names.add(contact.getName());
        // 'Al', the one name equal to its term, comes first despite a single contact. Of the two
        // with nine contacts, the later last-contact time (5) wins. The three with no contacts
        // follow, with Alan Doe, whose term is 'alan', ahead of the two matched on 'al'.
        assertEquals(Arrays.asList("Al", "Alina Berg", "Alice Long", "Alan Doe", "Alba Ng", "Alberto Smith"), names);
    }
}
