/*
 * Swaps whole-word matches of the spoken target in its sentence for the first value of
 * STRING_REPLACEMENT, then drops the newest sentence.
 */
package rl.ai.sdk.commands.parameterized;

import rl.ai.sdk.commands.abstracts.CommandWithParameters;
import rl.ai.sdk.model.Parameter;

/**
 * Parametreye ihtiyac duyan komutlarda CommandWithParameters extend edilmelidir.
 */

public class Replace extends CommandWithParameters{
    @Override
    protected void runWithParameterAccess() {
        Parameter stringToReplace = getParameterByName("STRING_TO_REPLACE");
        Parameter stringReplacement = getParameterByName("STRING_REPLACEMENT");

        if (areParamsFull(stringToReplace)) {
            // Literal, and replaces every whole-word occurrence, not only the first.
            String fixedSentence = wholeWords(stringToReplace.valueInSentence).matcher(document.getSentence(stringToReplace.sentenceIndex).topGuess())
                    .replaceAll(java.util.regex.Matcher.quoteReplacement(stringReplacement.getValues().get(0)));
            // fixSentence puts the result ahead of the sentence's existing guesses as its new top
            // guess instead of discarding them.
            document.fixSentence(fixedSentence, stringToReplace.sentenceIndex);
            // Popping index 0 afterwards shifts every remaining sentence index down by one.
            document.pop();
        }
    }

}
