/*
 * Base fragment that owns an Android SpeechRecognizer and keeps it listening until told to stop.
 * onCreateView creates the recognizer with the component and intent from BestSpeechRecognition and
 * attaches a SpeechRecognitionListener. That listener reports voice level and results back here
 * and restarts recognition while continueListening is set. listen switches that flag, lowers or
 * restores music volume, optionally routes audio over Bluetooth and calls onListenChanged so
 * subclasses can update their views. Voice levels are scaled against the lowest and highest seen
 * so far to size a sound bar and randomly chosen animation bars.
 */
package rl.ai.sdk.speech;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListeningFragment extends Fragment {

    public View soundBarView;
    protected RelativeLayout root;
    AudioManager audioManagerService;
    SpeechRecognizer speechRecognizer;
    Intent speechRecognitionIntent;
    protected TextView speechTextView;
    View bgStripView;
    protected Context context;
    /**
     * Set by listen(true) and cleared by listen(false); SpeechRecognitionListener reads it to
     * decide whether to start recognition again after results or an error.
     */
    private boolean continueListening;
    protected LinearLayout animationBars;
    private float voiceLevel;
    /**
     * Null until the first getVoiceFraction call, then set to 0 by onListenChanged(false), so a
     * new session's range starts at 0.
     */
    private Float voiceMax;
    private Float voiceMin;
    private int previousVolume;
    private boolean volumeLowered;
    /**
     * When false, volume lowering is off entirely; set through setShouldLowerVolume.
     */
    private boolean shouldLowerVolume = true;
    private SpeechResultsListener speechResultsListener;
    public boolean animateVertically = false;

    int barCount = 64;
    /**
     * barCount / animationRatio bars are rescaled per voice level update: 64 / 8 = 8.
     */
    int animationRatio=8;

    public void setShouldLowerVolume(boolean shouldLowerVolume) {
        this.shouldLowerVolume = shouldLowerVolume;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set first because the recognizer, the audio manager and initView all need it.
        this.context = this.getActivity();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.context, BestSpeechRecognition.getComponent(context));
        speechRecognitionIntent = BestSpeechRecognition.getIntent(context, this.getClass().getName());
        SpeechRecognitionListener speechListener = new SpeechRecognitionListener(this);
        speechRecognizer.setRecognitionListener(speechListener);
        audioManagerService = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        // The volume is read at creation and again whenever listening lowers it. lowerVolume
        // halves it and later restores it from this value, so a volume change made while
        // listening is overwritten on restore.
        previousVolume = audioManagerService.getStreamVolume(AudioManager.STREAM_MUSIC);
        initView();
        return getRootLayout();
    }

    private void connectBluetoothIfRequested(boolean isConnect) {
        // Runs only when the bluetooth_mic_preference setting is on, which defaults to off. Any
        // exception is ignored, so listening goes on without Bluetooth routing.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_mic_preference",false)){
            try {
                AudioManager audioManager =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, isConnect);
                audioManager.setBluetoothScoOn(isConnect);
                if(isConnect)
                    audioManager.startBluetoothSco();
                else
                    audioManager.stopBluetoothSco();
            }
            catch (Exception e){

            }
        }
    }

    protected View getRootLayout() {
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView created the recognizer.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
    }

    void initView() {
        // Default layout built in code: a 128-pixel strip, a row of animation bars, a 3-pixel
        // sound bar 63 pixels from the top and a centered status text. Subclasses that inflate
        // their own layout override this method.
        root = new RelativeLayout(context);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        bgStripView = new View(context);
        RelativeLayout.LayoutParams boxViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 128);

        root.addView(bgStripView, boxViewLayoutParams);
        soundBarView = new View(context);
        soundBarView.setBackgroundColor(0xFF00bcd4);
        RelativeLayout.LayoutParams soundBarLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, 3);
        soundBarLayoutParams.setMargins(0, 63, 0, 0);

        speechTextView = new TextView(context);
        speechTextView.setText("Speak!");
        speechTextView.setTextSize(24);
        speechTextView.setTextColor(Color.parseColor("#78909c"));
        speechTextView.setSingleLine();


        RelativeLayout.LayoutParams speechTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        speechTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        speechTextViewParams.setMargins(30, 20, 30, 0);


        addAnimationBars(root);
        root.addView(soundBarView, soundBarLayoutParams);
        root.addView(speechTextView, speechTextViewParams);
    }

    private void addAnimationBars(RelativeLayout root) {
        animationBars = new LinearLayout(context);
        for (int i = 0; i < barCount; i++) {
            View bar = new View(context);
            // the index doubles as the id so random bars can be looked up later
            bar.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 128, 1);
            params.setMargins(1, 1, 1, 1);
            bar.setLayoutParams(params);
            bar.setBackgroundColor(0x6600bcd4);
            animationBars.addView(bar);
        }
        root.addView(animationBars);
    }

    /**
     * Shows the top guess in the status line and forwards the whole list to the optional external
     * listener.
     */
    public void onSpeechResults(List<String> speechGuesses) {
        speechTextView.setText(speechGuesses.get(0));
        if(speechResultsListener!=null){
            speechResultsListener.onSpeechResults(speechGuesses);
        }
    }

    public void onPartialSpeechResults(List<String> speechResults) {
        speechTextView.setText(speechResults.get(0));
        if(speechResultsListener!=null){
            speechResultsListener.onSpeechResults(speechResults);
        }
    }

    /**
     * Hook for subclasses; SpeechRecognitionListener calls it after onSpeechResults, and only when
     * the result carries confidence scores.
     */
    public void onSpeechResultsWithScores(ArrayList<String> resultsRecognition, float[] confidenceScores) {
        //do nothing
    }

    public void onVoiceLevelChanged(float voiceLevel) {
        this.voiceLevel = voiceLevel;
        // The 0.08 baseline keeps the bar visible at silence, so its scale runs from 0.08 to 1.08.
        soundBarView.setScaleY(0.08f + getVoiceFraction());
        for (int i=0;i<barCount/animationRatio; i++){
            // Bars are found through the index used as their id, and picks may repeat. If no view
            // has that id, as in a layout without these bars, the loop stops.
            View bar = root.findViewById(new Random().nextInt(barCount));
            if(bar==null)
                break;
            bar.setScaleY(getVoiceFraction());
        }
    }

    /**
     * The parameter picks lowering or restoring; the field turns the feature off entirely. Integer
     * division: previousVolume 11 is lowered to 5. Only a lowered volume is restored, and lowering
     * an already lowered volume does nothing.
     */
    void lowerVolume(boolean shouldLowerVolume) {
        Log.d("lowerVolume", Boolean.toString(shouldLowerVolume));

        if (audioManagerService != null && this.shouldLowerVolume && shouldLowerVolume != volumeLowered) {
            try {
                if (shouldLowerVolume)
                    previousVolume = audioManagerService.getStreamVolume(AudioManager.STREAM_MUSIC);
                int newVolume = shouldLowerVolume ? previousVolume / 2 : previousVolume;
                audioManagerService.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                if (shouldLowerVolume) {
                    // Focus is requested only when lowering and abandoned only on restore, so it
                    // stays paired with volumeLowered.
                    audioManagerService.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                } else {
                    audioManagerService.abandonAudioFocus(null);
                }
                volumeLowered = shouldLowerVolume;
            } catch (Exception e) {
                throw new RuntimeException("Alex: There seems to be a problem with google voice recognition, try restarting your device | original exception: " + e.getMessage());
            }
        }
    }

    public void listen(final boolean shouldListen) {
        if(shouldListen){
            // The recognizer may not exist yet if listen is called before onCreateView, so this
            // retries every 100 ms on the calling thread's looper until it does. Because of the
            // early return, Bluetooth routing and onListenChanged run only on the retry that
            // succeeds.
            if (speechRecognizer==null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       listen(true);
                    }
                }, 100);
                return;
            }
            lowerVolume(true);
            speechRecognizer.startListening(speechRecognitionIntent);
            continueListening = true;
        } else {
            // The flag is cleared before stopping, so results or errors that follow the stop do
            // not make SpeechRecognitionListener start recognition again.
            continueListening = false;
            if(speechRecognizer!=null)
                speechRecognizer.stopListening();
            lowerVolume(false);
        }
        connectBluetoothIfRequested(shouldListen);
        onListenChanged(shouldListen);
    }

    public void onListenChanged(boolean isListening) {
        if (!isListening) {
            // Clears the level range so the next session starts from zero.
            voiceLevel = 0;
            voiceMax = 0f;
            voiceMin = 0f;
            soundBarView.setVisibility(View.GONE);

        } else {
            soundBarView.setVisibility(View.VISIBLE);
        }
    }

    public void listenToggle() {
        // The toggle follows continueListening, not any state reported by the recognizer.
        listen(!continueListening);

    }
    public boolean isContinueListening() {
        return continueListening;
    }

    public float getVoiceFraction() {
        // Example: after levels 2 and 10, a level of 6 gives (6 - 2) / (10 - 2) = 0.5. Each call
        // can widen the range. After a stop, min and max are 0, so a first level of 5 gives 1, and
        // a negative level pushes the minimum below 0.
        if (voiceMax == null || voiceMin == null) {
            voiceMax = voiceLevel;
            voiceMin = voiceLevel;
        }
        voiceMax = Math.max(voiceMax, voiceLevel);
        voiceMin = Math.min(voiceMin, voiceLevel);
        float range = voiceMax - voiceMin;
        float size = (voiceLevel - voiceMin);

        // A level equal to the whole range seen so far has no place in it yet.
        return range == 0 ? 0 : size / range;
    }

    public void setSpeechResultsListener(SpeechResultsListener speechResultsListener) {
        this.speechResultsListener = speechResultsListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause restores the music volume and ends recognition while the fragment is
        // not in front.
        listen(false);

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listen(false);
    }
}
