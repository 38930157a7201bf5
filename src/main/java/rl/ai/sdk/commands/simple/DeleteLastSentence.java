/*
 * Removes index 0, the newest sentence left after the base class pops one.
 */
package rl.ai.sdk.commands.simple;

public class DeleteLastSentence extends DeleteNthSentence {
    public DeleteLastSentence() {
        super(0);
    }
}
