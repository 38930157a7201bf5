package rl.ai.sdk.commands.parameterized;

import android.util.Log;

import rl.ai.sdk.commands.abstracts.CommandWithParameters;
import rl.ai.sdk.model.Parameter;
import rl.ai.sdk.stylers.Styler;

/**
 * Parametreye ihtiyac duyan komutlarda CommandWithParameters extend edilmelidir.
 */

public class DeleteSpecificWord  extends CommandWithParameters{
    /**
     * Removes every exact, case-sensitive whole-word occurrence of the spoken string from the
     * target sentence, or the sentence itself when nothing else is left, then drops the newest
     * sentence.
     */
    @Override
    protected void runWithParameterAccess() {
        // Needs the command sentence plus at least one sentence to edit.
        if(document.sentenceCount() >= 2) {
            Parameter stringToDelete = getParameterByName("STRING_TO_DELETE");
            Log.d("Delete command:", stringToDelete.toString());

            if (areParamsFull(stringToDelete)) {
                String fixedSentence = wholeWords(stringToDelete.valueInSentence).matcher(document.getSentence(stringToDelete.sentenceIndex).topGuess()).replaceAll("");
                // Closes the gaps left where the string was cut out.
                fixedSentence = Styler.removeRedundantSpaces(fixedSentence);

                if (fixedSentence.trim().isEmpty())
                    document.removeSentence(stringToDelete.sentenceIndex);
                else
                    publishFixedSentence(fixedSentence, stringToDelete);
                document.pop();
            }
        }
    }

}
