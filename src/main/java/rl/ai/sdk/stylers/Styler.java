/*
 * Shared base of the stylers; collapses whitespace runs, tabs and newlines included, into one
 * space.
 */
package rl.ai.sdk.stylers;

public class Styler {
    public static String removeRedundantSpaces(String fixedSentence) {
        return fixedSentence.replaceAll("\\s+", " ");
    }
}
