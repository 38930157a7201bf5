/*
 * Forwards Android RecognitionListener callbacks to a ListeningFragment: sound levels, partial
 * results and final results. After a final result, or any error other than a busy recognizer, it
 * starts recognition again with the fragment's recognizer and intent whenever the fragment still
 * wants to listen. That restart is what keeps dictation going from one utterance to the next.
 */
package rl.ai.sdk.speech;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import rl.ai.sdk.exceptions.InsufficientPermissionsException;

public class SpeechRecognitionListener implements RecognitionListener {
    private ListeningFragment listeningFragment;

    public SpeechRecognitionListener(ListeningFragment listeningFragment) {
        this.listeningFragment = listeningFragment;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        listeningFragment.onVoiceLevelChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // A busy recognizer is left alone rather than restarted. A missing permission throws
        // InsufficientPermissionsException, and any other error restarts listening if it is still
        // wanted.
        if (error != SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
                throw new InsufficientPermissionsException();
            if (listeningFragment.isContinueListening())
                listeningFragment.speechRecognizer.startListening(listeningFragment.speechRecognitionIntent);
        }
    }

    @Override
    public void onResults(Bundle results) {
        float[] confidence_scores = null;
        if(results!=null) {
            // Scores come from the "confidence_scores" extra and may be null, in which case only
            // onSpeechResults is called.
            confidence_scores = results.getFloatArray("confidence_scores");
            Log.d("CONFIDENCE_SCORES", Arrays.toString(confidence_scores));
            ArrayList<String> resultsRecognition = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if(resultsRecognition!=null && resultsRecognition.size()>0){
                listeningFragment.onSpeechResults(resultsRecognition);
                if(confidence_scores!=null){
                    listeningFragment.onSpeechResultsWithScores(resultsRecognition,confidence_scores);
                }
            }
        }

            // Listening restarts even when the bundle was null or held no transcripts.
            if (listeningFragment.isContinueListening())
                listeningFragment.speechRecognizer.startListening(listeningFragment.speechRecognitionIntent);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if(partialResults!=null){
            ArrayList<String> resultsRecognition = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Empty or missing lists are dropped, so the fragment can read index 0.
            if(resultsRecognition!=null && resultsRecognition.size()>0){
                listeningFragment.onPartialSpeechResults(resultsRecognition);
            }
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }
}
