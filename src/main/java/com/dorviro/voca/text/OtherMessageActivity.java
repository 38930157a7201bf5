/*
 * Takes a messenger's label and package name as extras and shows the shared text-message layout
 * with the label as its title. It starts listening at once. send forwards the dictation to the
 * named package through ACTION_SEND, then stops listening and clears the text so the next message
 * starts empty.
 */
package com.dorviro.voca.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorviro.voca.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import rl.ai.sdk.speech.DictationFragment;

/**
 * Compose screen for another messenger: the dictated text is handed to that app as a plain-text
 * share. It has no conversation panel.
 */
public class OtherMessageActivity extends AbstractMessageActivity {
    /**
     * Extra keys; the home screen tests read the label back under this key.
     */
    private static final String LABEL = "messenger_label";
    private static final String PACKAGE_NAME = "messenger_package_name";

    public static void startMessaging(Context context, String label, String packageName) {
        Intent intent = new Intent(context, OtherMessageActivity.class);
        intent.putExtra(LABEL, label);
        intent.putExtra(PACKAGE_NAME, packageName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_message);
        initEditBlock(null);
        ((SlidingUpPanelLayout) findViewById(R.id.drawer_layout)).hidePanel();
        ((TextView) findViewById(R.id.toolbar_title)).setText(getName());
        // Listening starts on create, with no tap needed.
        getDictationFragment().listen(true);
    }

    @Override
    public String getName() {
        // Null if the activity was started without the label extra.
        return getIntent().getStringExtra(LABEL);
    }

    @Override
    public void send(String sendMethod) {
        // With no dictated text nothing is sent and listening continues.
        if (!TextUtils.isEmpty(getDictatedText())) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textWithOptionalSignature());
            // Setting the package sends the share straight to that app without a chooser; if it
            // has no matching activity, startActivity throws ActivityNotFoundException.
            sendIntent.setPackage(getIntent().getStringExtra(PACKAGE_NAME));
            startActivity(sendIntent);
            // Tracked only after the share activity was started.
            trackSend(sendMethod);
            DictationFragment dictationFragment = getDictationFragment();
            dictationFragment.listen(false);
            dictationFragment.clearDictation();
        }
    }
}
