package rl.ai.sdk.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import rl.ai.sdk.nlu.NGramIterator;

/**
 * Holds the ranked guesses for one span of text; index 0 is the preferred guess. The Document
 * determines its position.
 */
public class Sentence {
    public List<Guess> guesses;
    private Document document;
    private Set<String> canceledGuesses;
    private Sentence replacedSentence;

    public Sentence(List<Guess> guesses, Document document) {
        this.guesses = guesses;
        this.document = document;
        canceledGuesses = new HashSet<>();
    }

    public String topGuess() {
        List<Guess> candidates = new ArrayList<>(guesses);
                // A learned replacement stored under the first guess's text goes in front of all
                // guesses. This assumes guesses is non-empty.
                String pastLearnedSentence = DataBase.getString(document.getContext(),
                "REPLACED_SENTENCES", guesses.get(0).getText());
        if (pastLearnedSentence != null)
            candidates.add(0, new Guess().setText(pastLearnedSentence));

        // Fallback when every candidate was canceled: the first candidate is returned anyway.
        Guess chosenGuess = candidates.get(0);

        // Skip guesses canceled by the user
        for (Guess guess : candidates) {
            // Canceled guesses are matched by exact text.
            if (!getCanceledGuesses().contains(guess.getText())) {
                chosenGuess = guess;
                break;
            }
        }

        return chosenGuess.getText();
    }

    /**
     * Both capitalization steps assume the top guess is non-empty.
     */
    SpannableString getSpannedText() {
        String str = topGuess();
        //capitalize initial phrase
        if (isFirstSentence())
            str = str.substring(0, 1).toUpperCase() + str.substring(1);

        if (previousSentenceEnds())
            str = str.substring(0, 1).toUpperCase() + str.substring(1);

        // Order matters: isFirstSentence is checked before isBeginningNewLine, so the first
        // sentence never looks up a previous sentence.
        if (!(isBeginningWithPunctuation() || isFirstSentence() || isBeginningNewLine()))
            str = " " + str;

        SpannableString s = new SpannableString(str);

        // The color comes from the text's hash, so the same text always gets the same color.
        s.setSpan(new BackgroundColorSpan(sentenceColor()), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Location 0 gives 1.0; location 1 gives 0.9; location 3 gives 0.7, clamped to 0.9. So every
     * location after 0 is drawn at 0.9.
     */
    private void setTextSize(SpannableString s) {
        float calculatedSize = 1.0f - 0.1f * getLocationInDocument();
        s.setSpan(new RelativeSizeSpan(Math.max(0.9f, calculatedSize)), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setEditSpan(SpannableString s) {
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                editDialog(tv.getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        s.setSpan(clickSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void editDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final EditText input = new EditText(context);
        input.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        input.setText(topGuess());
        input.setTextSize(48f);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The edited text becomes the new top guess; earlier guesses stay behind
                        // it.
                        guesses.add(0, new Guess().setText(input.getText().toString()));
                        document.notifySentenceChanged(getLocationInDocument());
                    }
                });
        builder.setNegativeButton(context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Created before the focus listener so that the listener can reach the dialog's window.
        final AlertDialog dialog = builder.create();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();

        // Selected after show, so the whole current text is highlighted and typing replaces it.
        int end = input.getText().length();
        input.setSelection(0, end);
    }

    private void setGuessesSpan(SpannableString s) {
        // With only one guess there is nothing to switch to, so no click span is added.
        if (!hasSingleGuess()) {
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    getSwitchDialog(tv.getContext());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };
            s.setSpan(clickSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    void getSwitchDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        CharSequence[] items = new CharSequence[guesses.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = guesses.get(i).getText();
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item, which matches its index in guesses.
                promoteGuessToTop(which);
                document.notifySentenceChanged(getLocationInDocument());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void switchGuess() {
        rotateGuesses();
        document.notifySentenceChanged(getLocationInDocument());
    }

    private void rotateGuesses() {
        // Moves the top guess to the end, e.g. [a, b, c] becomes [b, c, a].
        guesses.add(guesses.remove(0));
    }

    private void promoteGuessToTop(int whichGuessShouldMoveToTop) {
        // E.g. [a, b, c] with index 2 becomes [c, a, b].
        Guess guessToBeMovedToTopGuess = guesses.remove(whichGuessShouldMoveToTop);
        guesses.add(0, guessToBeMovedToTopGuess);
    }

    public boolean hasSingleGuess() {
        return guessCount() == 1;
    }

    private boolean isBeginningNewLine() {
        return getLastCharBeforeSentence().equals('\n');
    }

    private boolean previousSentenceEnds() {
        // The null check comes first, so the first sentence never reads a previous sentence's last
        // character.
        return getPreviousSentence() != null &&
                (getLastCharBeforeSentence().equals('.') ||
                        getLastCharBeforeSentence().equals('?') ||
                        getLastCharBeforeSentence().equals('\n') ||
                        getLastCharBeforeSentence().equals('!'));
    }

    private Character getLastCharBeforeSentence() {
        return getPreviousTopGuess().charAt(getPreviousTopGuess().length() - 1);
    }

    private String getPreviousTopGuess() {
        return getPreviousSentence().topGuess();
    }

    private Sentence getPreviousSentence() {
        return isFirstSentence() ? null : document.getPreviousSentence(this);
    }

    private boolean isFirstSentence() {
        // The sentence at the last index counts as first, e.g. location 2 when there are 3
        // sentences.
        return getLocationInDocument() == documentSentenceCount() - 1;
    }

    private int documentSentenceCount() {
        return document.sentenceCount();
    }

    public boolean isPunctuation() {
        // True only when the whole top guess is a single ASCII punctuation character.
        return Pattern.matches("\\p{Punct}", topGuess());
    }

    public boolean isBeginningWithPunctuation() {
        // Text starting with ":-" does not count as starting with punctuation, so it still gets a
        // leading space.
        return !topGuess().startsWith(":-") && Pattern.matches("\\p{Punct}.*", topGuess());
    }

    @Override
    public String toString() {
        return "Sentence{" +
                "guesses=" + guesses +
                ", document=" + document +
                ", canceledGuesses=" + canceledGuesses +
                '}';
    }

    public List<String> nGrams(int guessIndex) {
        ArrayList<NGramIterator> nGramIterators = new ArrayList<NGramIterator>();

        Guess guess = guesses.get(guessIndex);
        // Lengths run from the full word count down to 1. "a b c" gives "a b c", "a b", "b c",
        // "a", "b", "c".
        for (int length = guess.getText().split(" ").length; length > 0; length--) {
            nGramIterators.add(new NGramIterator(length, guess.getText()));
        }

        return iteratorsToNGrams(nGramIterators);
    }

    public List<String> nGramsForAllGuesses() {
        ArrayList<NGramIterator> nGramIterators = new ArrayList<NGramIterator>();

        // Grouped by length, longest first, across all guesses. N-grams longer than 100 words are
        // never produced.
        for (int length = 100; length > 0; length--) {
            for (Guess guess : guesses) {
                if (length <= guess.getText().split(" ").length) {
                    nGramIterators.add(new NGramIterator(length, guess.getText()));
                }
            }
        }

        return iteratorsToNGrams(nGramIterators);
    }

    List<String> iteratorsToNGrams(ArrayList<NGramIterator> nGramIterators) {
        List<String> ngrams = new ArrayList<>();
        for (NGramIterator nGramIterator : nGramIterators) {
            while (nGramIterator.hasNext()) {
                // Lowercased so that matching ignores case.
                String next = nGramIterator.next().toLowerCase();
                ngrams.add(next);
            }
        }
        return ngrams;
    }

    public int getWordCount() {
        return guesses.get(0).getWordCount();
    }

    public int sentenceColor() {
        // The mask also removes the sign bits of a negative hash. The result is always six hex
        // digits behind a fixed alpha of 0x44, so every color is translucent.
        String hex = String.format("#44%06X", (0xeeeeee & topGuess().hashCode()));
        return Color.parseColor(hex);
    }

    public Integer getLocationInDocument() {
        return document.getLocationInDocument(this);
    }

    public boolean containsMatchingGuess(Sentence sentence) {
        for (Guess guess : guesses) {
            for (Guess sentenceGuess : sentence.guesses) {
                if (sentenceGuess.isPunctuation())
                    continue;
                // A match is equality ignoring case, or case-sensitive containment. Punctuation
                // guesses of the other sentence are ignored.
                if (guess.getText().equalsIgnoreCase(sentenceGuess.getText()) || guess.getText().contains(sentenceGuess.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    public int guessCount() {
        return guesses.size();
    }

    public Set<String> getCanceledGuesses() {
        return canceledGuesses;
    }

    public void addCanceledGuess(String canceledGuess) {
        canceledGuesses.add(canceledGuess);
    }

    public void addCanceledGuesses(Set<String> canceledGuesses) {
        this.canceledGuesses.addAll(canceledGuesses);
    }

    public Button getEditButton(Context context) {
        Button editButton = new Button(context);
        editButton.setBackgroundColor(sentenceColor());
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSentence();
                document.notifySentenceChanged(getLocationInDocument());
            }
        });

        return editButton;
    }

    private void removeSentence() {
        document.removeSentence(getLocationInDocument());
    }

    public void setReplacedSentence(Sentence replacedSentence) {
        this.replacedSentence = replacedSentence;
    }

    public Sentence getReplacedSentence() {
        return replacedSentence;
    }
}
