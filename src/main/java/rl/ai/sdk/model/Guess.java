/*
 * One recognition alternative: its text plus an optional confidence, set through chainable
 * setters.
 */
package rl.ai.sdk.model;

import java.util.regex.Pattern;

public class Guess {
    private String text;
    private Float confidence;

    public Float getConfidence() {
        return confidence;
    }

    public Guess setConfidence(Float confidence) {
        this.confidence = confidence;
        return this;
    }

    public String getText() {
        return text;
    }

    public Guess setText(String text) {
        this.text = text;
        return this;
    }

    public int getWordCount() {
        String trimmedString = getText().trim();
        // Trimming first keeps leading spaces from producing an empty token, so "  a  b " counts 2
        // and a blank text counts 0.
        return trimmedString.isEmpty() ? 0 : trimmedString.split("\\s+").length;
    }

    public boolean isPunctuation() {
        // True only when the whole text is a single ASCII punctuation character.
        return Pattern.matches("\\p{Punct}", getText());
    }
}
