package com.dorviro.voca.analytics;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorviro.voca.R;

/**
 * Usage events as category, action and label. The analytics service is not part of this app:
 * events go to the Android log.
 */
public class Tracking {
    private static final String TAG = "Tracking";

    public static void track(Context context, String category, String action, String label) {
        Log.i(TAG, category + " | " + action + " | " + label);
    }

    public static void track(Context context, String category, String action, int value) {
        track(context, category, action, String.valueOf(value));
    }

    /**
     * Counts interest in a feature that is not there yet and tells the user it is coming.
     */
    public static void trackAndToastFutureFeature(Context context, String feature) {
        track(context, "Future feature", feature, "requested");
        Toast.makeText(context, R.string.future_feature, Toast.LENGTH_SHORT).show();
    }
}
