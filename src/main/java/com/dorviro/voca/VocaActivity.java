package com.dorviro.voca;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

/**
 * Base of the app's screens. A subclass that returns a title colour gets its toolbar painted in it
 * when the toolbar becomes the action bar.
 */
public class VocaActivity extends AppCompatActivity {

    /**
     * null keeps the toolbar's own colour.
     */
    public Integer getTitleCustomColor() {
        return null;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The screens show their title in their own toolbar_title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Integer titleColor = getTitleCustomColor();
        if (toolbar != null && titleColor != null) {
            toolbar.setBackgroundColor(titleColor);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The support toolbar would take the menu key for its overflow before onKeyDown sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
            return event.dispatch(this, null, this);
        return super.dispatchKeyEvent(event);
    }
}
