/*
 * Touch handler for the dictation text field that hands the field to the SDK's manual-edit
 * handling, tracks the current text length and swaps the help button for a small send button.
 */
package com.dorviro.voca.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorviro.voca.analytics.Tracking;

import rl.ai.sdk.speech.OnManualEditListener;

public class ManualEditListener implements View.OnTouchListener {
    private AbstractMessageActivity textMessageActivity;

    public ManualEditListener(AbstractMessageActivity textMessageActivity) {
        this.textMessageActivity = textMessageActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This runs for every MotionEvent the field receives (down, move, up), so the handover and
        // the tracking event repeat within a single gesture.
        new OnManualEditListener(textMessageActivity.getDictationFragment()).onClick(v);

        EditText editText = (EditText) v;
        Tracking.track(v.getContext(), "User interaction", "manual_edit_after_x_characters", editText.getText().length());

        textMessageActivity.convertHelpButtonToSendButton();

        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // itself.
        return false;
    }
}
