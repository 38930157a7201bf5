package rl.ai.sdk.nlu;

import java.util.ArrayList;
import java.util.List;

/**
 * NGramMaker allows generating a certain length of ngrams within a text.
 *
 */

public class NGramMaker {


    public static List<String> create(String text, int shortestNGramSentenceSize, int longestNGramSentenceSize) {
        List<String> nGrams = new ArrayList<>();
        // The upper bound is exclusive: create(text, 1, 3) yields 1-grams and 2-grams only.
        for (int i = shortestNGramSentenceSize; i < longestNGramSentenceSize; i++) {
            NGramIterator iterator = new NGramIterator(i, text);
            while (iterator.hasNext())
                nGrams.add(iterator.next());
        }
        return nGrams;
    }
}
