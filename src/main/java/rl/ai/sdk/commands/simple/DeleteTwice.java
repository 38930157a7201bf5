/*
 * Removes index 0 twice, deleting the two newest sentences left after the pop.
 */
package rl.ai.sdk.commands.simple;

public class DeleteTwice  extends DeleteNthSentence {
    public DeleteTwice() {
        super(0, 0);
    }
}
