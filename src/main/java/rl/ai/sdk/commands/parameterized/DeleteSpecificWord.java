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
     * Removes every exact, case-sensitive occurrence of the spoken string from the target
     * sentence, then drops the newest sentence.
     */
    @Override
    protected void runWithParameterAccess() {
        // Needs the command sentence plus at least one sentence to edit.
        if(document.sentenceCount() >= 2) {
            Parameter stringToDelete = getParameterByName("STRING_TO_DELETE");
            Log.d("Delete command:", stringToDelete.toString());

            if (areParamsFull(stringToDelete)) {
                String fixedSentence = document.getSentence(stringToDelete.sentenceIndex).topGuess().replace(stringToDelete.valueInSentence, "");
                // Closes the gaps left where the string was cut out.
                fixedSentence = Styler.removeRedundantSpaces(fixedSentence);

                publishFixedSentence(fixedSentence, stringToDelete);
                document.pop();
            }
        }
    }

}
