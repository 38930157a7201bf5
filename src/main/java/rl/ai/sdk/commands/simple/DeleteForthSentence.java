/*
 * Removes the fourth-oldest sentence, as -4 resolves to sentenceCount() - 4.
 */
package rl.ai.sdk.commands.simple;

public class DeleteForthSentence extends DeleteNthSentence {
    public DeleteForthSentence() {
        super(-4);
    }
}
