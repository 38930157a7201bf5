/*
 * Inserts a space and the first value of WORD_TO_INSERT right after the first occurrence of the
 * anchor text in the anchor's sentence. It then publishes that as the sentence's fix and drops the
 * newest sentence.
 */
package rl.ai.sdk.commands.parameterized;

import rl.ai.sdk.commands.abstracts.CommandWithParameters;
import rl.ai.sdk.model.Parameter;

/**
 * Parametreye ihtiyac duyan komutlarda CommandWithParameters extend edilmelidir.
 */

public class PutAfter extends CommandWithParameters{
    @Override
    protected void runWithParameterAccess() {
        Parameter wordToInsert = getParameterByName("WORD_TO_INSERT");
        Parameter anchor = getParameterByName("WORD_ANCHOR");

        if (areParamsFull(anchor)) {
            String originalSentence = document.getSentence(anchor.sentenceIndex).topGuess();
            // indexOf finds the first case-sensitive match, even inside a longer word: anchor
            // "cat" in "the cat sat" gives 4 + 3 = 7, just after "cat".
            int locationInSentence = originalSentence.indexOf(anchor.valueInSentence) + anchor.valueInSentence.length();

            String fixedSentence = new StringBuilder(originalSentence).insert(locationInSentence, " " + wordToInsert.getValues().get(0)).toString();

            publishFixedSentence(fixedSentence, anchor);
            document.pop();
        }
    }

}
