package rl.ai.sdk.nlu;

import java.util.Iterator;

/**
 * Iterates over all word n-grams of a given length within a sentence.
 */
public class NGramIterator implements Iterator<String> {

    int wantedNGramLength;
    String[] words;
    int pos = 0;

    public NGramIterator(int n, String originalSentence) {
        this.wantedNGramLength = n;
        words = originalSentence.split(" ");
    }

    @Override
    public boolean hasNext() {
        // Windows start at 0 through words.length - n. For example, 4 words with n = 2 give 3
        // n-grams, and n larger than the word count gives none.
        return pos < words.length - wantedNGramLength + 1;
    }

    @Override
    public String next() {
        StringBuilder sb = new StringBuilder();
        for (int i = pos; i < pos + wantedNGramLength; i++) {
            sb.append((i > pos ? " " : "") + words[i]);
        }
        pos++;
        return sb.toString();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
