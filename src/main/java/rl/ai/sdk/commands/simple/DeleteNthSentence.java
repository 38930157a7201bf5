/*
 * Base for positional delete commands: given at least two sentences, it pops the newest and then
 * removes each stored index in order.
 */
package rl.ai.sdk.commands.simple;

import rl.ai.sdk.commands.abstracts.Command;

public abstract class DeleteNthSentence extends Command {
    int[] sentencesToRemove;

    public DeleteNthSentence(int... nth) {
        sentencesToRemove = nth;
    }

    @Override
    protected void run() {
        if (document.sentenceCount() >= 2) {
            document.pop();
            for(int sentenceToRemove : sentencesToRemove) {
                int sentenceIndexToRemove = sentenceToRemove;
                if (sentenceToRemove < 0) {
                    // Negative values count back from the oldest end: with 5 sentences left, -1
                    // gives 4 and -4 gives 1.
                    sentenceIndexToRemove = document.sentenceCount() + sentenceToRemove;
                }
                // Indices outside the list are skipped, and each removal shifts later indices, so
                // a repeated 0 removes successive newest sentences.
                if (sentenceIndexToRemove >= 0 && document.sentenceCount() > sentenceIndexToRemove) {
                    document.removeSentence(sentenceIndexToRemove);
                }
            }
        }
    }
}
