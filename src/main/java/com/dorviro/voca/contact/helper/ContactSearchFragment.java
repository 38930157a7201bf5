/*
 * Hosts the contact search screen: a keyboard search bar on top, a RecyclerView of matches below
 * it, and speech input inherited from ListeningFragment. Speech results and the keyboard's editor
 * action both clear ContactSearch and go through search, which shows the guesses and starts a
 * background filter that later calls refreshAdapter. onCreate must run before getRootLayout, which
 * adds mRecyclerView to the view tree. Tapping the bar stops listening and brings up the keyboard,
 * and starting to listen hides it again.
 */
package com.dorviro.voca.contact.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviro.voca.R;
import com.dorviro.voca.contact.MyAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rl.ai.sdk.speech.ListeningFragment;

/**
 * This class searches for contacts from either the audio input or soft input.
 */
public class ContactSearchFragment extends ListeningFragment {
    private OnFoundContactsListener onFoundContactsListener;
    private ContactSearch contactSearch;
    private RecyclerView mRecyclerView;
    public MyAdapter mAdapter;
    public static final String TEXT_CONTEXT_PREFIX = "text";
    private EditText keyboardSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before the layout, so getRootLayout can add it; it gets no adapter until the
        // first results arrive.
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setHasFixedSize(true);
        // ContactSearch reads all contacts in its constructor, so this runs on the main thread
        // during onCreate.
        contactSearch = new ContactSearch(getActivity(), this);
        mAdapter = new MyAdapter(getActivity(), contactSearch);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);


    }

    @Override
    protected View getRootLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into root first, so the help text sits behind the list and shows while the list
        // is empty.
        View emptyState = inflater.inflate(R.layout.contact_search_empty_state, root);
        emptyState.setLayoutParams(params);
        TextView helpTitle = (TextView) emptyState.findViewById(R.id.help_title);
        TextView helpDetails = (TextView) emptyState.findViewById(R.id.help_details);
        helpTitle.setTypeface(Fonts.getFontBold(getActivity()));
        helpDetails.setTypeface(Fonts.getFont(getActivity()));

//        setMargin to avoid other layout.
        params.setMargins(0, 128, 0, 0);
        root.addView(mRecyclerView, params);

        root.addView(getKeyboardSearchView());

//        Set initial empty state
        speechTextView.setText("Say 'text John'");

        return root;
    }

    /**
     * This method will create the layout for soft keyboard search.
     */
    private View getKeyboardSearchView() {
        // A full-width bar 128 pixels tall; the list's top margin in getRootLayout depends on this
        // height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 128);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setPadding(20, 0, 20, 0);

        RelativeLayout.LayoutParams keyboardTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        keyboardSearchView = new EditText(getActivity());
        keyboardSearchView.setTextSize(24f);
        keyboardSearchView.setBackgroundColor(Color.TRANSPARENT);
        keyboardSearchView.setTextColor(Color.parseColor("#78909c"));
        keyboardSearchView.setSingleLine();

        keyboardSearchView.setLayoutParams(keyboardTextViewParams);

        relativeLayout.setLayoutParams(params);
        relativeLayout.addView(keyboardSearchView);
        // Hidden until the bar is tapped; the wrapping layout still receives the click.
        keyboardSearchView.setVisibility(View.INVISIBLE);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen(false);
                useKeyboardSearch(true);
            }
        });

        keyboardSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        keyboardSearchView.setSingleLine();
        keyboardSearchView.setTypeface(Fonts.getFont(getActivity()));
        // Any editor action, not only Done, clears the results and searches with the whole typed
        // text as a single guess.
        keyboardSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                resetSearch();
                search(new ArrayList<String>(Arrays.asList(v.getText().toString())));
                return true;
            }
        });

        return relativeLayout;
    }

    @Override
    public void onListenChanged(boolean listen) {
        super.onListenChanged(listen);
        // Only the start of listening hides the keyboard bar; stopping leaves the view as it is.
        if (listen) {
            useKeyboardSearch(false);
        }
    }

    @Override
    public void onSpeechResults(List<String> speechGuesses) {
        // Reset comes first so matches from the previous utterance are not merged with the new
        // ones.
        contactSearch.reset();
        super.onSpeechResults(speechGuesses);
        search(speechGuesses);
    }

    /**
     * Responsible for searching the contacts.
     */
    private void search(List<String> speechGuesses) {
        displayAllGuesses(speechGuesses);
        contactSearch.searchContacts(speechGuesses);
    }

    private void displayAllGuesses(List<String> speechGuesses) {
        // Removes every "text" occurrence from each guess and joins them with ", ": ["text John",
        // "text Jon"] shows "John, Jon, " with a trailing separator.
        String guessesForDisplay = "";
        for (String s : speechGuesses) {
            String reformatted = s.replace(TEXT_CONTEXT_PREFIX, "").trim();

            guessesForDisplay += reformatted + ", ";
        }
        speechTextView.setText(guessesForDisplay);
    }


    public void setOnFoundContactsListener(OnFoundContactsListener onFoundContactsListener) {
        this.onFoundContactsListener = onFoundContactsListener;
    }

    /**
     * Contract for receiving found contacts; this fragment only stores the listener through the
     * setter.
     */
    public interface OnFoundContactsListener {
        void onResults(List<Contact> foundContacts);
    }

    /**
     * Clears and redraws at once, so the list empties while the new search runs.
     */
    public void resetSearch() {
        contactSearch.reset();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Stops listening before the fragment pauses.
        listen(false);
        super.onPause();
    }

    public void useKeyboardSearch(boolean isKeyboard) {
        // Null until getRootLayout has built the bar; calls before that do nothing.
        if (keyboardSearchView != null) {
            if (isKeyboard) {
//            show the search view
                keyboardSearchView.setVisibility(View.VISIBLE);
                speechTextView.setVisibility(View.INVISIBLE);
                animationBars.setVisibility(View.INVISIBLE);
                keyboardSearchView.requestFocus();
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(keyboardSearchView, InputMethodManager.SHOW_FORCED);
                }
            } else {
//                Hide the search view
                keyboardSearchView.setVisibility(View.INVISIBLE);
                speechTextView.setVisibility(View.VISIBLE);
                animationBars.setVisibility(View.VISIBLE);

                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keyboardSearchView.getApplicationWindowToken(), 0);
                }
            }
        }
    }

    public void refreshAdapter() {
        // Attaches the adapter on the first refresh, after foundContacts has been created, since
        // the adapter reads its size through ContactSearch.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }
}
