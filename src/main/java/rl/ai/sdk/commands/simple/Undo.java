/*
 * Discards the top undo snapshot, then restores the one beneath it, if any, as the document's live
 * sentence list.
 */
package rl.ai.sdk.commands.simple;

import rl.ai.sdk.commands.abstracts.Command;

public class Undo extends Command {
    @Override
    protected void run() {
        document.getSentencesUndoStack().pop();

        if (!document.getSentencesUndoStack().empty()) {
            document.setSentences(document.getSentencesUndoStack().pop());
        }
    }
}
