/*
 * Checks two things about Message. A bundle round trip keeps the text, the mine flag and the time,
 * and drops the appended signature. saveToAndroidDataBase rejects incomplete messages and files a
 * received message in the SMS inbox, not in sent.
 */
package com.dorviro.voca.text;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.dorviro.voca.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void bundleRoundTripKeepsFieldsAndStripsSignature() {
        // The text ends with the signature, so the equality below shows the round trip removes it.
        Message back = Message.fromBundle(new Message().setText("Hi" + AbstractMessageActivity.signature()).setMine(true).setTime(5L).getBundle());
        assertEquals("Hi", back.getText());
        assertTrue(back.isMine());
        // getTime returns a Long, so the expected value is boxed to compare as objects.
        assertEquals(Long.valueOf(5), back.getTime());
    }

    @Test
    public void saveToAndroidDataBaseChecksFieldsAndPicksFolder() {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Each message lacks one required part: the first has an empty address, the second a body
        // that is only the signature, and the third never sets the mine flag.
        Message[] bad = {new Message().setAddress("").setText("Hi").setMine(true),
                new Message().setAddress("555").setText(AbstractMessageActivity.signature()).setMine(true),
                new Message().setAddress("555").setText("Hi")};
        for (Message message : bad) {
            assertThrows(IllegalArgumentException.class, () -> message.saveToAndroidDataBase(app));
        }
        // mine false marks the message as received, so its row is expected in the inbox.
        new Message().setAddress("555").setText("Hi").setMine(false).saveToAndroidDataBase(app);
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Hi", c.getString(c.getColumnIndex("body")));
        }
        // An empty sent folder shows that the mine flag picked the folder.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
