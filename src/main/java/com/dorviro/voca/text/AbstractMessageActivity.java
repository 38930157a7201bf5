/*
 * Base screen for composing a text message by voice or keyboard, where subclasses supply the
 * recipient name and the actual send. Each use of the dictation fragment in the listening
 * container goes through getDictationFragment, which wires it again with a speech-results listener
 * and the send and read voice commands. initEditBlock must run before anything that touches
 * editText or sendButton. A spoken send or read command opens a confirmation fragment that reads
 * the text back and then either sends when its timer fires or just closes, while trackSend records
 * the send method, the text and its n-grams.
 */
package com.dorviro.voca.text;

import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorviro.voca.ActivityRecognition.ActivityRecognizer;
import com.dorviro.voca.R;
import com.dorviro.voca.VocaActivity;
import com.dorviro.voca.analytics.SplitTest;
import com.dorviro.voca.analytics.Tracking;
import com.dorviro.voca.contact.helper.Fonts;

import org.json.JSONException;
import org.json.JSONObject;

import rl.ai.sdk.commands.abstracts.Command;
import rl.ai.sdk.commands.abstracts.CommandListener;
import rl.ai.sdk.nlu.NGramMaker;
import rl.ai.sdk.speech.ConfirmingFragment;
import rl.ai.sdk.speech.DictationFragment;

abstract public class AbstractMessageActivity extends VocaActivity {
    protected EditText editText;
    protected View sendButton;
    /**
     * Set by the first showSendButton call, so the fade-in plays at most once per activity
     * instance and later calls leave the button alone.
     */
    private boolean alreadyAnimatedSendButton = false;

    /**
     * Looks the fragment up by container id, and on every call sets a new speech-results listener
     * and adds a new SendCommand and ReadCommand before returning it. The container must already
     * hold a DictationFragment; otherwise the lookup gives null and the next line throws.
     */
    public DictationFragment getDictationFragment() {
        DictationFragment dictationFragment = (DictationFragment) getFragmentManager().findFragmentById(R.id.listening_fragment_container);
        dictationFragment.setSpeechResultsListener(new SpeechResultsListenerImpl(this));
        dictationFragment.addExternalCommand(new SendCommand());
        dictationFragment.addExternalCommand(new ReadCommand());
        return dictationFragment;
    }

    /**
     * Stops listening, then slides in a confirmation fragment that shows approve_send filled with
     * the dictated text, with the recipient name as sub-text and auto_play on. With
     * sendAfterReading it passes a TIMER_DELAY of 6000 and the timer sends, plays a click sound
     * and removes the fragment. Otherwise the delay is 0 and the timer only removes it.
     */
    void vocalDialog(boolean sendAfterReading) {
        getDictationFragment().listen(false);

        final ConfirmingFragment confirmingFragment = new ConfirmingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", getString(R.string.approve_send,getDictatedText()));
        bundle.putString("SUB_TEXT", getName());
        if (sendAfterReading) {
            bundle.putInt("TIMER_DELAY", 6000);
        } else {
            bundle.putInt("TIMER_DELAY", 0);
        }
        bundle.putBoolean("auto_play", true);
        confirmingFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ft.add(R.id.asking_fragment_container, confirmingFragment).commit();

        if (sendAfterReading) {
            confirmingFragment.setTimerListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send("sent_vocally");
                    Uri notification = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.robin_cli_click);
                    Ringtone r = RingtoneManager.getRingtone(AbstractMessageActivity.this, notification);
                    r.play();

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    // Removal is skipped unless the fragment is still resumed, for example when it
                    // was already dismissed by a negative answer.
                    if (confirmingFragment.isResumed()) {
                        ft.remove(confirmingFragment).commit();
                    }
                }
            });
        } else {
            confirmingFragment.setTimerListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmingFragment.isAdded()) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.remove(confirmingFragment).commit();
                    }
                }
            });
        }
        confirmingFragment.setOnNegativeAnswer(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_down);
                if (confirmingFragment.isAdded()) {
                    ft.remove(confirmingFragment).commit();
                }
                // Only the negative answer turns listening back on; both timer paths leave
                // dictation stopped.
                getDictationFragment().listen(true);
            }
        });
    }

    protected void populateWithTextFromIntent(Intent intent, EditText editText) {
        // A non-null "sms_body" extra pre-fills the text and reveals the send button. Otherwise
        // the field is explicitly emptied. Either way the dictation takes the field's text in at
        // the next result, as it does for typed edits.
        if (intent.hasExtra("sms_body") && intent.getStringExtra("sms_body") != null) {
            editText.setText(intent.getStringExtra("sms_body"));
            showSendButton();
        } else {
            editText.setText("");
        }
        getDictationFragment().keyboardOverwritesDocument();
    }

    /**
     * Styles the toolbar title, keeps the screen on, sets up editText and the dictation fragment,
     * and caches sendButton. It must be called after a layout holding all these ids is set, and
     * before populateWithTextFromIntent, showSendButton or closeKeyBoard, which rely on editText
     * or sendButton.
     */
    protected void initEditBlock(View.OnClickListener onTitleClick) {
        Toolbar toolbar = (Toolbar)findViewById(R.id.text_message_awesome_toolbar);
        TextView actionBarTitle = (TextView)findViewById(R.id.toolbar_title);
        actionBarTitle.setTypeface(Fonts.getFont(this));
        if (onTitleClick != null) {
            actionBarTitle.setOnClickListener(onTitleClick);
        }
        setSupportActionBar(toolbar);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editText = (EditText) findViewById(R.id.dictation_text);
        editText.setTypeface(Fonts.getFont(this));
        // Any touch on the field hands editing to the keyboard path and turns the help button into
        // a send button.
        editText.setOnTouchListener(new ManualEditListener(this));
        if (ActivityRecognizer.showDrivingUI(this)) {
            // The single-argument setTextSize is in sp, so the driving layout uses 40 sp text
            // limited to 5 lines.
            editText.setTextSize(40);
            editText.setMaxLines(5);
        }

        TextView speechTextView = (TextView) findViewById(R.id.speech_text_view);
        speechTextView.setTypeface(Fonts.getFont(this));

        DictationFragment dictationFragment = getDictationFragment();
        dictationFragment.setCommandListener(new CommandListenerImpl());
        // These are plain fields set directly on the fragment, so they take effect on whichever
        // fragment instance is in the container now.
        dictationFragment.animateVertically = true;
        dictationFragment.soundBarView = findViewById(R.id.sound_bar_big_bg);

        sendButton = findViewById(R.id.send_button);
    }

    /**
     * Makes the button visible at alpha 0 and then fades it to fully opaque over 600 ms.
     */
    void showSendButton() {
        if (!alreadyAnimatedSendButton) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(sendButton, "alpha", 0f, 1f);
            anim.setDuration(600);
            sendButton.setVisibility(View.VISIBLE);
            anim.start();
            alreadyAnimatedSendButton = true;
        }
    }

    /**
     * Each send entry point passes its own label: sent_big_button here, sent_small_button from the
     * converted help button, and sent_vocally from the confirmation timer.
     */
    public void sendButton(View v) {
        send("sent_big_button");
    }

    abstract public void send(String sendMethod);

    protected void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Sends sendMethod and the runtime subclass name to the split-test tracker, then tracks the
     * full dictated text and each n-gram that NGramMaker yields for sizes 1 to 4. A JSONException
     * is rethrown unchecked, so the text and n-gram tracking after it does not run.
     */
    protected void trackSend(String sendMethod) {
        JSONObject props = new JSONObject();
        try {
            props.put("sendMethod", sendMethod);
            props.put("sendActivity", getClass().getName());
        } catch (JSONException e) {
            throw new RuntimeException("mixpanel json problem: " + e.getMessage());
        }
        SplitTest.track(this, "sent_message", props);

        String dictatedText = getDictatedText();
        Tracking.track(this, "User interaction", "sent_text", dictatedText);
        for (String gram : NGramMaker.create(dictatedText, 1, 4)) {
            Tracking.track(this, "NLU", "popular_ngram", gram);
        }
    }

    /**
     * The signature is appended unless signature_preference is set to false. Because the default
     * is true, a user who never touched the setting gets the signature.
     */
    String textWithOptionalSignature() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("signature_preference", true) ?
                getDictatedText() + signature() : getDictatedText();
    }

    abstract public String getName();

    public static String signature() {
        // The two leading newlines put a blank line between the dictated text and the signature
        // once textWithOptionalSignature appends it.
        return "\n\n"+"-- sentVoca.ly";
    }

    protected String getDictatedText() {
        return editText.getText().toString();
    }

    /**
     * Back first clears any dictated sentences and only leaves when the sentence count is already
     * zero, so a second press after clearing exits.
     */
    @Override
    public void onBackPressed() {
        DictationFragment dictationFragment = getDictationFragment();
        if (dictationFragment.getSentenceCount() > 0) {
            dictationFragment.clearDictation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ManualEditListener calls this on every touch of the text field. Calling it again just sets
     * the same icon and a fresh send listener.
     */
    public void convertHelpButtonToSendButton() {
        ImageButton helpButton = (ImageButton)findViewById(R.id.dictation_help);
        helpButton.setImageDrawable(getResources().getDrawable(R.drawable.send_small));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("sent_small_button");
            }
        });
    }

    /**
     * With fewer than two sentences in the document nothing happens. Otherwise one sentence is
     * popped, the shown text is refreshed from the document, and the confirmation opens in
     * send-after-reading mode.
     */
    public class SendCommand extends Command {
        @Override
        protected void run() {
            if (document.sentenceCount() >= 2) {
                document.pop();
                getDictationFragment().refreshTextFromDocumentObject();
                vocalDialog(true);
            }
        }


        @Override
        public String[] getPatterns() {
            return getResources().getStringArray(R.array.send_command_synonyms);
        }
    }

    /**
     * Same gating and pop as SendCommand, but the confirmation opens with a zero timer that only
     * removes it and never sends.
     */
    public class ReadCommand extends Command {
        @Override
        protected void run() {
            if (document.sentenceCount() >= 2) {
                document.pop();
                getDictationFragment().refreshTextFromDocumentObject();
                vocalDialog(false);
            }
        }

        @Override
        public String[] getPatterns() {
            return getResources().getStringArray(R.array.read_command_synonyms);
        }
    }

    /**
     * Returns whatever fragment is currently in the asking container, cast, or null when none is
     * there.
     */
    public ConfirmingFragment getConfirmingFragment() {
        return (ConfirmingFragment)getFragmentManager().findFragmentById(R.id.asking_fragment_container);
    }

    protected class CommandListenerImpl implements CommandListener {
        @Override
        public void onCommandRecognized(Command command) {
            // The command is recorded by its simple class name, for example SendCommand or
            // ReadCommand.
            Tracking.track(AbstractMessageActivity.this, "User interaction","editing_command", command.getClass().getSimpleName());
        }
    }
}
