package com.dorviro.voca.contact.helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: the system's regular and bold.
 */
public class Fonts {

    public static Typeface getFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getFontBold(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
