package com.dorviro.voca.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Product events. The analytics service is not part of this app: events go to the Android log.
 */
public class SplitTest {
    private static final String TAG = "SplitTest";

    public static void track(Context context, String event) {
        track(context, event, null);
    }

    public static void track(Context context, String event, JSONObject properties) {
        Log.i(TAG, properties == null ? event : event + " " + properties);
    }

    /**
     * Events are logged as they happen, so flushing only marks the end of a session in the log.
     */
    public static void flush(Context context) {
        Log.i(TAG, "flush");
    }
}
