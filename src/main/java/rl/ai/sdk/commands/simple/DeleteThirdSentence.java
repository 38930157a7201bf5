/*
 * Removes the third-oldest sentence, as -3 resolves to sentenceCount() - 3.
 */
package rl.ai.sdk.commands.simple;

public class DeleteThirdSentence extends DeleteNthSentence {
    public DeleteThirdSentence() {
        super(-3);
    }
}
