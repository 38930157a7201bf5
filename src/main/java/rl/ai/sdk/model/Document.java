/*
 * Holds the dictated sentences in a linked list, newest at index 0, and renders them oldest-first
 * as size-scaled styled text or a row of edit buttons. Commands read it through index getters,
 * remove the newest with pop, and record corrections with fixSentence, which prepends a guess.
 * cloneToUndoStack pushes snapshots that Undo later restores through setSentences.
 * notifyDocumentApproved saves replaced-to-approved pairs to DataBase. The owning fragment
 * supplies the Context and refreshes the displayed text when notified.
 */
package rl.ai.sdk.model;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import rl.ai.sdk.commands.abstracts.CommandListener;
import rl.ai.sdk.nlu.diff_match_patch;
import rl.ai.sdk.speech.DictationFragment;

public class Document {
    public diff_match_patch diffMatchPatch;
    public CommandListener commandListener;
    /**
     * push and pop act on the head, so index 0 is the latest sentence and the highest index the
     * oldest.
     */
    private LinkedList<Sentence> sentences;
    private DictationFragment dictationFragment;
    /**
     * Each entry is a list of fresh Sentence objects built by cloneToUndoStack.
     */
    private Stack<LinkedList<Sentence>> sentencesUndoStack;
    /**
     * Text still being recognized, appended after the sentences; null when there is none.
     */
    private String lastPartialSpeechResult;

    public Document(DictationFragment dictationFragment) {
        this.dictationFragment = dictationFragment;
        diffMatchPatch = new diff_match_patch();
        sentences = new LinkedList<>();
        sentencesUndoStack = new Stack<>();
    }

    public Editable getDictatedSpannableStringBuilder() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The descending iterator walks from the oldest sentence to the newest, so text reads in
        // dictation order.
        Iterator<Sentence> sentenceIterator = sentences.descendingIterator();

        while (sentenceIterator.hasNext()) {
            spannableStringBuilder.append(sentenceIterator.next().getSpannedText());
        }

        if (getLastPartialSpeechResult() != null) {
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append(getLastPartialSpeechResult());
        }

        setTextSize(spannableStringBuilder);
        return spannableStringBuilder;
    }

    private void setTextSize(SpannableStringBuilder spannableString) {
        float min = 0.8f;
        // Shrinks by 0.003 per character with a floor of 0.8: 50 characters give 0.85, while 100
        // characters give 0.7, raised to 0.8.
        float calculatedSize = 1f - (0.003f * spannableString.length());

        spannableString.setSpan(
                new RelativeSizeSpan(Math.max(min, calculatedSize)),
                0,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int getDocumentLength() {
        return getDictatedText().length();
    }

    @Override
    public String toString() {
        return getDictatedText();
    }

    public String getDictatedText() {
        // Builds the full styled text, partial result included, just to return its plain string.
        return getDictatedSpannableStringBuilder().toString();
    }

    /**
     * Each snapshot sentence gets its own copy of the guess list, so guesses later added to live
     * sentences don't reach it, though the Guess objects are shared.
     */
    public void cloneToUndoStack() {
        LinkedList<Sentence> clonedSentences = new LinkedList<>();
        for (Sentence sentence : sentences) {
            clonedSentences.add(new Sentence(new ArrayList<>(sentence.guesses), this));
        }
        sentencesUndoStack.push(clonedSentences);
    }

    public void setLastPartialSpeechResult(String lastPartialSpeechResult) {
        this.lastPartialSpeechResult = lastPartialSpeechResult;
    }

    public String getLastPartialSpeechResult() {
        return lastPartialSpeechResult;
    }

    public void resetPartialSpeechResult() {
        lastPartialSpeechResult = null;
    }

    /**
     * The index is ignored; the fragment refreshes the whole text.
     */
    public void notifySentenceChanged(final Integer sentenceIndex) {
        dictationFragment.refreshTextFromDocumentObject();
    }

    public int sentenceCount() {
        return sentences.size();
    }

    public List<Guess> lastSentenceGuesses() {
        // peek returns the head, the newest sentence, and null when the list is empty.
        return sentences.peek().guesses;
    }

    public void fixSentence(String fixedSentence, int sentenceIndex) {
        // Inserts the fix ahead of the sentence's existing guesses rather than replacing them.
        sentences.get(sentenceIndex).guesses.add(0, new Guess().setText(fixedSentence));
    }

    public Integer getLocationInDocument(Sentence sentence) {
        // indexOf compares with equals and returns -1 for a sentence not in the list.
        return sentences.indexOf(sentence);
    }

    public Sentence getPreviousSentence(Sentence sentence) {
        // Previous means older, which is one index higher in newest-first order; for the oldest
        // sentence the bounds check yields null.
        int previousSentenceLocation = getLocationInDocument(sentence) + 1;
        boolean locationInBounds = previousSentenceLocation >= 0 && previousSentenceLocation < sentenceCount();

        return !locationInBounds ? null : sentences.get(previousSentenceLocation);
    }

    public void pushSentence(Sentence sentence) {
        sentences.push(sentence);
    }

    public void clear() {
        // The undo stack is left as is.
        sentences.clear();
        resetPartialSpeechResult();
    }

    public Sentence getLastSentence() {
        // Indices 0 and 1 here and in getSentenceBeforeLast throw IndexOutOfBoundsException when
        // the list is too short.
        return sentences.get(0);
    }

    public Sentence getSentence(int i) {
        return sentences.get(i);
    }

    public Sentence getSentenceBeforeLast() {
        return sentences.get(1);
    }

    public Sentence pop() {
        // LinkedList.pop removes the head, the newest sentence, and throws NoSuchElementException
        // when empty.
        return sentences.pop();
    }

    public Sentence removeSentence(int at) {
        return sentences.remove(at);
    }

    public void setSentences(LinkedList<Sentence> sentences) {
        // Adopts the given list itself, so later edits to the document change that list.
        this.sentences = sentences;
    }

    public Stack<LinkedList<Sentence>> getSentencesUndoStack() {
        return sentencesUndoStack;
    }

    public void overwrite(String text) {
        // Null or empty text leaves the document empty; otherwise the text becomes one sentence
        // with a single guess.
        clear();

        if (!TextUtils.isEmpty(text)) {
            pushSentence(new Sentence(new ArrayList<>(Arrays.asList(
                    new Guess().setText(text)
            )), this));
        }
    }

    public View getSentenceButtons(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        // Fixed height of 64 pixels, aligned to the bottom of a RelativeLayout parent.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        linearLayout.setLayoutParams(relativeLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Buttons are added oldest first, matching the order of the text.
        Iterator<Sentence> sentenceIterator = sentences.descendingIterator();
        while (sentenceIterator.hasNext()) {
            Button editButton = sentenceIterator.next().getEditButton(context);
            linearLayout.addView(editButton);
        }

        return linearLayout;
    }

    public void notifyDocumentApproved() {
        // Only sentences with a recorded replacement are saved, keyed by the replaced top guess,
        // so a repeated key overwrites the earlier approved text.
        for (Sentence sentence : sentences) {
            Sentence replacedSentence = sentence.getReplacedSentence();
            if (replacedSentence != null) {
                String replaced = replacedSentence.topGuess();
                String approvedSentence = sentence.topGuess();
                DataBase.put(dictationFragment.getActivity(), DataBase.Table.REPLACED_SENTENCES, replaced, approvedSentence);
            }
        }
    }

    public Context getContext() {
        // getActivity returns null while the fragment is not attached.
        return dictationFragment.getActivity();
    }
}
