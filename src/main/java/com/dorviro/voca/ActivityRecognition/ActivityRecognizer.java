/*
 * Turns activity-recognition broadcasts into one stored integer and answers questions about it.
 * The context constructor serves register(), which asks for updates at a 30 second interval
 * through a PendingIntent. The system uses the no-argument constructor when it delivers a
 * broadcast to onReceive. Every reader goes through getLastDetectedUserActivity, which falls back
 * to UNKNOWN until a first result is stored. So before any detection, isMoving and showDrivingUI
 * are false and the name is the unknown string.
 */
package com.dorviro.voca.ActivityRecognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorviro.voca.R;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Driving mode. register() asks Play services for activity updates, which arrive at this same
 * class as a receiver; the most probable activity is stored, and the screens read it back.
 */
public class ActivityRecognizer extends BroadcastReceiver {
    /**
     * Key of the stored activity type in the default shared preferences; the same key is used for
     * writing and reading.
     */
    static final String LAST_DETECTED_ACTIVITY = "last_detected_activity";
    /**
     * Interval requested from Play services, 30000 ms = 30 s.
     */
    private static final long DETECTION_INTERVAL_MILLIS = 30000;
    /**
     * Stays null on instances the system creates through the no-argument constructor, so
     * register() only works on instances built with a context.
     */
    private Context context;

    /**
     * Needed by the system to instantiate the receiver declared for the broadcast.
     */
    public ActivityRecognizer() {
    }

    public ActivityRecognizer(Context context) {
        this.context = context;
    }

    public void register() {
        // An explicit intent for this class, so each update comes back to onReceive.
        Intent intent = new Intent(context, ActivityRecognizer.class);
        // Mutable, so that Play services can add the result to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // A failed request is only logged and not retried, so the stored activity keeps its last
        // value.
        ActivityRecognition.getClient(context).requestActivityUpdates(DETECTION_INTERVAL_MILLIS, pendingIntent)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("ActivityRecognizer", "no activity updates", e);
                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a recognition result are ignored and leave the stored value
        // unchanged.
        if (ActivityRecognitionResult.hasResult(intent)) {
            // Only the most probable type is kept; its confidence and the other candidates are
            // dropped.
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            // apply() writes to disk in the background, but the in-memory value is updated at
            // once, so readers in the same process see it immediately.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(LAST_DETECTED_ACTIVITY, activity.getType()).apply();
        }
    }

    static int getLastDetectedUserActivity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_DETECTED_ACTIVITY, DetectedActivity.UNKNOWN);
    }

    /**
     * True for the five kinds of motion; STILL, TILTING, UNKNOWN and any other type give false.
     */
    public static boolean isMoving(Context context) {
        switch (getLastDetectedUserActivity(context)) {
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.RUNNING:
            case DetectedActivity.WALKING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only IN_VEHICLE counts; cycling is moving but does not switch on the driving layout.
     */
    public static boolean showDrivingUI(Context context) {
        return getLastDetectedUserActivity(context) == DetectedActivity.IN_VEHICLE;
    }

    public static String getLastDetectedUserActivityString(Context context) {
        return context.getString(getActivityName(getLastDetectedUserActivity(context)));
    }

    /**
     * Returns a string resource id, not text; UNKNOWN and any type not listed fall to the unknown
     * string.
     */
    static int getActivityName(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return R.string.activity_in_vehicle;
            case DetectedActivity.ON_BICYCLE:
                return R.string.activity_on_bicycle;
            case DetectedActivity.ON_FOOT:
                return R.string.activity_on_foot;
            case DetectedActivity.RUNNING:
                return R.string.activity_running;
            case DetectedActivity.WALKING:
                return R.string.activity_walking;
            case DetectedActivity.STILL:
                return R.string.activity_still;
            case DetectedActivity.TILTING:
                return R.string.activity_tilting;
            default:
                return R.string.activity_unknown;
        }
    }
}
