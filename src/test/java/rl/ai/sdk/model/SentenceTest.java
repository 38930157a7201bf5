/*
 * nGrams lists a guess's word runs lowercased, longest first and left to right within each length.
 * For all guesses, runs are grouped by length across guesses, and duplicates such as "bar" are
 * kept.
 */
package rl.ai.sdk.model;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SentenceTest {

    @Test
    public void nGramsRunLongestFirstAndLowercased() {
        Sentence sentence = new Sentence(Arrays.asList(new Guess().setText("Meet at Bar"), new Guess().setText("meat bar")), new Document(null));
        assertEquals(Arrays.asList("meet at bar", "meet at", "at bar", "meet", "at", "bar"), sentence.nGrams(0));
        assertEquals(Arrays.asList("meet at bar", "meet at", "at bar", "meat bar", "meet", "at", "bar", "meat", "bar"),
                sentence.nGramsForAllGuesses());
    }
}
