/*
 * Reads the TEXT argument aloud through Speak and shows a play or pause button, or a progress view
 * until Speak reports it is initialized. Speak is created in onCreate with a callback that starts
 * playback if AUTO_PLAY is set and then refreshes the button. Each speak call passes a completion
 * callback that refreshes the button again. play toggles speaking, and onPause stops it.
 */
package rl.ai.sdk.speech;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import rl.ai.sdk.R;
import rl.ai.sdk.TextToSpeech.Speak;

public class TalkingFragment extends Fragment {

    public static final String AUTO_PLAY = "auto_play";
    public static final String TEXT = "text";
    private Button playButton;

    public Speak speak;
    public String text;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speak = new Speak(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (getArguments() != null && getArguments().getBoolean(AUTO_PLAY)) {
                    // AUTO_PLAY is cleared in the arguments before speaking, so a later run of
                    // this callback, or a fragment rebuilt from the same arguments, does not play
                    // again.
                    getArguments().putBoolean(AUTO_PLAY, false);
                    speak.speak(text, new Runnable() {
                        @Override
                        public void run() {
                            updateState();
                        }
                    });
                }
                updateState();
            }
        });
        if (getArguments() != null) {
            text = getArguments().getString(TEXT);
        }
    }

    @Override
    public void onDestroy() {
        if (speak != null) {
            speak.shutdown();
            // Set to null after shutdown, so updateState then shows the progress view rather than
            // calling the closed Speak.
            speak = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = inflater.inflate(R.layout.fragment_talking, container, false);
        playButton = (Button) root.findViewById(R.id.play_stop_button);
        progressBar = root.findViewById(R.id.progressBar);
        playButton.setOnClickListener(new PlayListener());
        return root;
    }


    @Override
    public void onPause() {
        if (speak != null) {
            speak.stopSpeaking();
            updateState();
        }
        super.onPause();
    }

    private void updateState() {
        // Callbacks from Speak may run while the fragment is not added; they then leave the views
        // alone.
        if (!this.isAdded())
            return;
        if (speak == null || !speak.isInitialized()) {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        playButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // While speaking, the button shows pause; otherwise onFinishedSpeaking resets it to play.
        if (speak.isSpeaking())
            playButton.setBackground(getResources().getDrawable(R.drawable.pause_icon));
        else
            onFinishedSpeaking();
    }

    void onFinishedSpeaking() {
        playButton.setBackground(getResources().getDrawable(R.drawable.play));
    }

    public void play() {
        // Stops if speaking, otherwise speaks text with a callback that refreshes the button when
        // done; updateState also runs at once in both cases.
        if (speak.isSpeaking())
            speak.stopSpeaking();
        else
            speak.speak(text, new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            });
        updateState();
    }


    private class PlayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            play();
        }
    }
}
