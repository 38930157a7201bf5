/*
 * Empties the sentences and any pending partial speech result, leaving the undo stack untouched,
 * then logs the resulting text.
 */
package rl.ai.sdk.commands.simple;

import android.util.Log;

import rl.ai.sdk.commands.abstracts.Command;

public class Restart extends Command {
    @Override
    protected void run() {
        document.clear();

        Log.d("Document after restart", document.toString());
    }

}
