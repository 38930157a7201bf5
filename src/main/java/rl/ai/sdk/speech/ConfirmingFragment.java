package rl.ai.sdk.speech;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import rl.ai.sdk.R;

/**
 * Shows a question, then counts down after speaking ends. If the user has not declined,
 * timerListener fires when the countdown finishes.
 */
public class ConfirmingFragment extends TalkingFragment {

    public static final String TIMER_DELAY = "TIMER_DELAY";
    public static final String SUB_TEXT = "SUB_TEXT";

    private int delay;
    private boolean isCanceled = false;

    // UI
    private TextView bigText;
    private ProgressBar confirmingProgressBar;
    protected String subText;


    private View.OnClickListener timerListener;
    private View.OnClickListener negativeListener;

    @Override
    void onFinishedSpeaking() {
        super.onFinishedSpeaking();
        // The delay is read only when speaking finishes, just before the countdown starts.
        delay = getArguments().getInt(TIMER_DELAY);
        confirmingProgressBar.setMax(delay);
        runTimer();
    }

    private void runTimer() {
        // Ticks every 100 ms. Progress is the elapsed milliseconds; the label shows whole seconds
        // left, e.g. 2500 ms left shows 2.
        new CountDownTimer(delay, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer keeps running after the fragment is removed, so the views are only
                // touched while it is added.
                if (isAdded()) {
                    int progress = (int) (delay - millisUntilFinished);
                    bigText.setText(getString(R.string.undo_send) + (millisUntilFinished / 1000));
                    confirmingProgressBar.setProgress(progress);

                }
            }

            public void onFinish() {
                // isCanceled is set by a negative click, which stops the timer action after the
                // user declines.
                if (!isCanceled && getActivity() != null) {
                    timerListener.onClick(null);
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirming, container, false);

        TextView question = (TextView) v.findViewById(R.id.question);
        question.setText(text);

        super.onCreateView(inflater, container, savedInstanceState);

        subText = getArguments().getString(SUB_TEXT);
        TextView subTextView = (TextView) v.findViewById(R.id.asking_fragment_subtext);
        subTextView.setText(subText);

        View negative = v.findViewById(R.id.negative_button);
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The negative button and a background tap both decline and remove this fragment.
                negativeClicked();
                getActivity().getFragmentManager().beginTransaction().remove(ConfirmingFragment.this).commit();
            }
        });

        View bg = v.findViewById(R.id.asking_fragment_background);
        confirmingProgressBar = (ProgressBar) v.findViewById(R.id.confirming_progressbar);


        bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                negativeClicked();
                getActivity().getFragmentManager().beginTransaction().remove(ConfirmingFragment.this).commit();
            }
        });


        bigText = (TextView) v.findViewById(R.id.button_text);

        return v;
    }

    public void setOnNegativeAnswer(View.OnClickListener o) {
        negativeListener = o;
    }

    public void setTimerListener(View.OnClickListener listener) {
        this.timerListener = listener;
    }

    /**
     * negativeListener must be set before any negative click; it receives a null view.
     */
    void negativeClicked() {
        isCanceled = true;
        negativeListener.onClick(null);
    }
}
