/*
 * Removes index 0 three times, deleting the three newest sentences left after the pop.
 */
package rl.ai.sdk.commands.simple;

public class DeleteTrice  extends DeleteNthSentence {
    public DeleteTrice() {
        super(0, 0, 0);
    }
}
