/*
 * Forwards both final and partial speech results to the activity's showSendButton, without looking
 * at the recognised text.
 */
package com.dorviro.voca.text;

import java.util.List;

import rl.ai.sdk.speech.SpeechResultsListener;

/**
 * Reveals the send button as soon as anything has been said.
 */
public class SpeechResultsListenerImpl implements SpeechResultsListener {
    private AbstractMessageActivity messageActivity;

    public SpeechResultsListenerImpl(AbstractMessageActivity messageActivity) {
        this.messageActivity = messageActivity;
    }

    @Override
    public void onSpeechResults(List<String> speechGuesses) {
        messageActivity.showSendButton();
    }

    @Override
    public void onPartialSpeechResults(List<String> speechResults) {
        // Partial results make the button appear while the user is still speaking.
        messageActivity.showSendButton();
    }
}
