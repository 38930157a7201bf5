/*
 * On a tap of the dictation text, stops listening and flags the typed text to replace the document
 * at the next speech event.
 */
package rl.ai.sdk.speech;

import android.view.View;

public class OnManualEditListener implements View.OnClickListener {
    private DictationFragment dictationFragment;
    public OnManualEditListener(DictationFragment dictationFragment){
        this.dictationFragment=dictationFragment;
    }
    @Override
    public void onClick(View view) {
        dictationFragment.listen(false);
        dictationFragment.keyboardOverwritesDocument();
    }
}
