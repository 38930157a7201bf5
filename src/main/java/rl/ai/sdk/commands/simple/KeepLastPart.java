package rl.ai.sdk.commands.simple;

import java.util.Arrays;

public class KeepLastPart extends DeleteNthSentence {
    public KeepLastPart() {
        super(1);
    }

    @Override
    protected void run() {
        // Index 1 is removed as many times as there are sentences, so only the newest stays.
        sentencesToRemove = new int[document.sentenceCount()];
        Arrays.fill(sentencesToRemove, 1);
        super.run();
    }
}
