/*
 * Inserts a comma directly after the first occurrence of the anchor text in the anchor's sentence,
 * publishes it as that sentence's fix and drops the newest sentence.
 */
package rl.ai.sdk.commands.parameterized;

import rl.ai.sdk.commands.abstracts.CommandWithParameters;
import rl.ai.sdk.model.Parameter;

public class PutCommaAfter extends CommandWithParameters{
    @Override
    protected void runWithParameterAccess() {
        Parameter anchor = getParameterByName("WORD_ANCHOR");

        if (areParamsFull(anchor)) {
            String originalSentence = document.getSentence(anchor.sentenceIndex).topGuess();
            int locationInSentence = originalSentence.indexOf(anchor.valueInSentence) + anchor.valueInSentence.length();

            String fixedSentence = new StringBuilder(originalSentence).insert(locationInSentence, ",").toString();

            publishFixedSentence(fixedSentence, anchor);
            document.pop();
        }
    }

}
