// Stand-in for the RateFive rating-prompt library, which no registry serves: on every third launch
// asks to rate the app (Play store), send feedback (email) or be asked later; rating or feedback
// ends the asking. State is kept in the activity's default SharedPreferences.
package com.blogspot.odedhb.ratefive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class RateFive {
    private static final String LAUNCHES = "ratefive_launches";
    private static final String DONE = "ratefive_done";

    private final Activity activity;
    private final String feedbackEmail;

    public RateFive(Activity activity, String feedbackEmail) {
        this.activity = activity;
        this.feedbackEmail = feedbackEmail;
    }

    /**
     * Counts a launch, and shows the prompt on every third one until rate or feedback is chosen.
     */
    public void show() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        prefs.edit().putInt(LAUNCHES, launches).apply();
        if (prefs.getBoolean(DONE, false) || launches % 3 != 0 || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying the app?")
                .setMessage("Please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONE, true).apply();
                        String id = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONE, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
