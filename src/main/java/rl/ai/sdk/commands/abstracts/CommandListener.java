/*
 * Receives each recognized Command through its single callback method.
 */
package rl.ai.sdk.commands.abstracts;

public interface CommandListener {
    public void onCommandRecognized(final Command command);
}
