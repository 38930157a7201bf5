/*
 * Detects a repeated utterance. When the newest sentence has a guess matching the sentence before
 * it, the older sentence's canceled guesses and top guess are marked canceled on the newest. The
 * older sentence is then recorded as replaced, removed, and the command reported as recognized.
 */
package rl.ai.sdk.commands.wordless;

import android.util.Log;

import rl.ai.sdk.commands.abstracts.Command;
import rl.ai.sdk.model.Sentence;

public class RepeatYourself  extends Command {
    @Override
    protected void run() {
        if (sentenceCount() >= 2) {
            Sentence lastSentence = document.getLastSentence();
            Sentence sentenceBeforeTheLast = document.getSentenceBeforeLast();

            Log.d("RepeatYourself", "lastSentence:" + lastSentence + " | sentenceBeforeTheLast:" + sentenceBeforeTheLast);

            // Nothing happens when both sentences carry exactly one guess each.
            if (!(lastSentence.guessCount() == 1 && sentenceBeforeTheLast.guessCount() == 1)) {
                if (lastSentence.containsMatchingGuess(sentenceBeforeTheLast)) {
                    lastSentence.addCanceledGuesses(sentenceBeforeTheLast.getCanceledGuesses());
                    lastSentence.addCanceledGuess(sentenceBeforeTheLast.topGuess());
                    lastSentence.setReplacedSentence(sentenceBeforeTheLast);

                    // Index 1 is the sentence before the last, whose data was just copied onto the
                    // newest.
                    document.removeSentence(1);
                    recognized();
                }
            }
        }
    }
}
