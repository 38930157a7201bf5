package com.dorviro.voca.contact;

import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void setUp() {
        Host.setUp("contact|Dana Levi|+1 555-010-0100|2", "sms|inbox|+1 555-010-0100|4|0|Running late");
    }

    @Test
    public void titleShowsAppNameAndVersionCode() {
        ContactsActivity activity = Robolectric.setupActivity(ContactsActivity.class);
        assertEquals("Voca 57", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
