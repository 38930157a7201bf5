package rl.ai.sdk.commands.wordless;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rl.ai.sdk.commands.abstracts.Command;

/**
 * Sondan bir önceki cümlenin, son cümlede de geçen bir n-gram'ını bulur ve
 * onu, iki cümlede de geçen başka bir n-gram ile değiştirir.
 * Düzeltilen cümle sondan bir önceki cümleye yazılır, son cümle silinir.
 * */

public class WordSwitcher extends Command {
    @Override
    protected void run() {
        // The target is the last n-gram of the older sentence found in any guess of the newest
        // one.
        if (sentenceCount() >= 2) {
            List<String> currentSentenceNGrams = document.getLastSentence().nGramsForAllGuesses();
            String target = null,
                    replacement = null;

            List<String> nGramsToFix = document.getSentenceBeforeLast().nGrams(0);
            for (String nGramToFix : nGramsToFix) {
                if (currentSentenceNGrams.contains(nGramToFix)) {
                    target = nGramToFix;
                }
            }

            List<String> previousSentenceNGrams = document.getSentenceBeforeLast().nGramsForAllGuesses();
            // The replacement is the first n-gram of the newest sentence found in the older one's
            // guesses that differs from the target.
            for (String nGramReplacement : currentSentenceNGrams) {
                if (previousSentenceNGrams.contains(nGramReplacement) && !nGramReplacement.equals(target)) {
                    replacement = nGramReplacement;
                    break;
                }
            }

            if (replacement != null && target != null) {
                // Matching is case-insensitive, and only the first hit is changed; the quoting
                // keeps regex characters and "$" or "\" literal.
                String fixedSentence = document.getSentenceBeforeLast().guesses.get(0).getText().replaceFirst("(?i)" + Pattern.quote(target), Matcher.quoteReplacement(replacement));
                document.fixSentence(fixedSentence, document.getSentenceBeforeLast().getLocationInDocument());
                // The fix goes into the older sentence, and the newest sentence is removed.
                document.pop();
            }
        }
    }

}
