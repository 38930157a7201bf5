/*
 * Builds its layout in code: a vertical column padded 48 pixels on each side, holding the
 * introduction text at size 20 in the app's regular typeface and a done button. The done button
 * finishes this activity, so whatever screen started it shows again.
 */
package com.dorviro.voca;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviro.voca.contact.helper.Fonts;

/**
 * First-run introduction to dictating by voice. Its button returns to the home screen.
 */
public class WalkthroughActivity extends VocaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, so its size on screen depends on density.
        root.setPadding(48, 48, 48, 48);

        TextView text = new TextView(this);
        text.setText(R.string.walkthrough_text);
        text.setTextSize(20);
        text.setTypeface(Fonts.getFont(this));
        root.addView(text);

        Button done = new Button(this);
        done.setText(R.string.walkthrough_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pops this activity; nothing is recorded here about the walkthrough having
                // been seen.
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }
}
