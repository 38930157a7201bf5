/*
 * Robolectric tests that feed fake recognition results through a real broadcast and check what the
 * app derives from the stored activity. Each test starts with one contact and one inbox message
 * from that contact's number. detect broadcasts a result to ActivityRecognizer and idles the main
 * looper so onReceive has run. One test goes from IN_VEHICLE to STILL and checks the home title,
 * the first conversation row's sizes and the compose field. The other checks name, moving and
 * driving for every type.
 */
package com.dorviro.voca.ActivityRecognition;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.contact.ContactsActivity;
import com.dorviro.voca.text.TextMessageActivity;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognizerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp("contact|Dana Levi|+1 555-010-0100|2", "sms|inbox|+1 555-010-0100|4|0|Running late");
    }

    private void detect(int type) {
        Intent result = new Intent().setComponent(new ComponentName(app, ActivityRecognizer.class));
        // Puts the result under the extra key that ActivityRecognitionResult reads; the confidence
        // of 90 does not matter, since only the type is stored.
        result.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new DetectedActivity(type, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        app.sendBroadcast(result);
        // The broadcast is delivered on the main looper, so idling it runs onReceive before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View firstRow(ContactsActivity home) {
        // The conversations page is found by the pager's tag, and its first child is taken as the
        // first row.
        return ((ViewGroup) home.getFragmentManager().findFragmentByTag("page_1").getView()).getChildAt(0);
    }

    /**
     * Returns the three text sizes in pixels and the avatar's layout width, in that order.
     */
    private static float[] rowSizes(View row) {
        return new float[]{((TextView) row.findViewById(R.id.from)).getTextSize(), ((TextView) row.findViewById(R.id.body)).getTextSize(),
                ((TextView) row.findViewById(R.id.time)).getTextSize(), row.findViewById(R.id.avatar_row).getLayoutParams().width};
    }

    private static String title(ContactsActivity home) {
        return ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static EditText composeField(Intent intent) {
        return Robolectric.buildActivity(TextMessageActivity.class, intent).setup().get().findViewById(R.id.dictation_text);
    }

    @Test
    public void drivingEnlargesHomeAndCompose() {
        detect(DetectedActivity.IN_VEHICLE);
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        ContactsActivity home = controller.get();
        Host.settle();
        assertEquals("Driving", title(home));
        View row = firstRow(home);
        // Driving sizes are 32, 24, 18 and 164, against 24, 18, 14 and 124 when not driving.
        assertArrayEquals(new float[]{32, 24, 18, 164}, rowSizes(row), 0);
        row.performClick();
        Intent conversation = shadowOf(home).getNextStartedActivity();
        EditText field = composeField(conversation);
        assertEquals(40, field.getTextSize(), 0);
        assertEquals(5, field.getMaxLines());

        detect(DetectedActivity.STILL);
        // Pausing and resuming makes the existing home screen read the stored activity again,
        // which switches the title back.
        controller.pause().resume();
        assertEquals("Voca 57", title(home));
        // Row sizes are checked on a new home screen.
        ContactsActivity again = Robolectric.setupActivity(ContactsActivity.class);
        Host.settle();
        assertArrayEquals(new float[]{24, 18, 14, 124}, rowSizes(firstRow(again)), 0);
        // A new compose screen from the same intent shows normal text at 24.
        assertEquals(24, composeField(conversation).getTextSize(), 0);
    }

    @Test
    public void activityTypesMapToMovingDrivingAndNames() {
        int[] types = {DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.ON_FOOT, DetectedActivity.RUNNING,
                DetectedActivity.WALKING, DetectedActivity.STILL, DetectedActivity.TILTING, DetectedActivity.UNKNOWN};
        String[] names = {"Driving", "Cycling", "On foot", "Running", "Walking", "Still", "Tilting", "Unknown"};
        // Before any detection the stored default is UNKNOWN, so the name is "Unknown" and the
        // user is not moving.
        assertEquals("Unknown false", ActivityRecognizer.getLastDetectedUserActivityString(app) + " " + ActivityRecognizer.isMoving(app));
        for (int i = 0; i < types.length; i++) {
            detect(types[i]);
            // The first five types count as moving (i < 5), and only the first, IN_VEHICLE, as
            // driving (i == 0).
            assertEquals(names[i] + " " + (i < 5) + " " + (i == 0), ActivityRecognizer.getLastDetectedUserActivityString(app)
                    + " " + ActivityRecognizer.isMoving(app) + " " + ActivityRecognizer.showDrivingUI(app));
        }
    }
}
