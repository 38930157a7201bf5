/*
 * Removes the second-oldest sentence, as -2 resolves to sentenceCount() - 2.
 */
package rl.ai.sdk.commands.simple;

public class DeleteSecondSentence extends DeleteNthSentence {
    public DeleteSecondSentence() {
        super(-2);
    }
}
