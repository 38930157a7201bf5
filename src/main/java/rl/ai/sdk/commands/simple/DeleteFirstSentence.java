/*
 * Removes the oldest sentence, as -1 resolves to sentenceCount() - 1.
 */
package rl.ai.sdk.commands.simple;

public class DeleteFirstSentence extends DeleteNthSentence {
    public DeleteFirstSentence() {
        super(-1);
    }
}
