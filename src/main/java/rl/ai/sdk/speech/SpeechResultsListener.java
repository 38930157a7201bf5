/*
 * Receives lists of recognized text from ListeningFragment for code outside it.
 */
package rl.ai.sdk.speech;

import java.util.List;

public interface SpeechResultsListener {
    void onSpeechResults(List<String> speechGuesses);
    void onPartialSpeechResults(List<String> speechResults);
}
