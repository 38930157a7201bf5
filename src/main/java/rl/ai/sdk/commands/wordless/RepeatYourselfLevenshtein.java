/*
 * Treats a newest sentence of three or more words as a restatement of the previous one when their
 * top guesses are close by Levenshtein distance. In that case it removes the previous sentence,
 * reports recognition and links it as replaced.
 */
package rl.ai.sdk.commands.wordless;

import rl.ai.sdk.commands.abstracts.Command;
import rl.ai.sdk.model.Sentence;

public class RepeatYourselfLevenshtein extends Command {
    @Override
    protected void run() {
        if (sentenceCount() >= 2) {
            Sentence lastSentence = document.getLastSentence();
            if (lastSentence.getWordCount() >= 3) {
                Sentence sentenceBeforeTheLast = document.getSentenceBeforeLast();
                int distance = diffMatchPatch.diff_levenshtein(diffMatchPatch.diff_main(lastSentence.topGuess(), sentenceBeforeTheLast.topGuess()));
                // Integer division halves the length: a 20-character top guess needs a distance
                // under 10, and a 21-character one also under 10.
                if(distance < lastSentence.topGuess().length() / 2) {
                    document.removeSentence(1);
                    document.commandListener.onCommandRecognized(this);
                    lastSentence.setReplacedSentence(sentenceBeforeTheLast);
                }
            }
        }
    }
}
