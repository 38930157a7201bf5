package rl.ai.sdk.commands.simple;

public class KeepLastPart extends DeleteNthSentence {
    public KeepLastPart() {
        // Index 1 is removed up to three times, so the newest sentence stays.
        super(1, 1, 1);
    }
}
