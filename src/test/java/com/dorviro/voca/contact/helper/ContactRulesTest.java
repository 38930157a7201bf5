/*
 * Robolectric checks of Contact's display rules: initials, the name and read-out for a bare
 * number, colours chosen from the name, the two row texts built from message and contact data, and
 * a photo that fails to decode.
 */
package com.dorviro.voca.contact.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    private static Contact named(String name, String phone) {
        Contact contact = new Contact(phone);
        contact.setName(name);
        return contact;
    }

    @Test
    public void rowTextInitialsAndColours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("DL", named("Dana Levi", "1").getInitials());
        // Initials take the first letters of the first two words, upper-cased; the double space in
        // 'mary  ann smith' still gives 'MA'.
        assertEquals("MA", named("mary  ann smith", "1").getInitials());
        Contact number = named("", "+1 555-010-0300");
        assertEquals("+1 555-010-0300", number.getName());
        // With an empty name, the phone number stands in as the name, and the read-out names only
        // its last three digits.
        assertEquals("00", number.getInitials());
        assertEquals("Number ending in 300", number.getNameForReadOut(context));
        assertEquals("???", new Contact(null).getName());
        for (String name : new String[]{"Dana Levi", "Jonathan Reed", "+1 555-010-0300"}) {
            // Colour depends on the name alone. The same name with another phone gives the same
            // colour, which is fully opaque and whose lower 24 bits appear in colorPalette as six
            // lower-case hex digits.
            int colour = named(name, "1").calculateColor();
            assertEquals(colour, named(name, "2").calculateColor());
            assertEquals(0xff, Color.alpha(colour));
            assertTrue(Arrays.asList(Contact.colorPalette()).contains(String.format("%06x", colour & 0xffffff)));
        }

        long now = System.currentTimeMillis();
        Contact contact = new Contact("+1 555-010-0300");
        // With no messages, the upper text is empty and the sub text falls back to the phone
        // number.
        assertEquals("", contact.getUpperText(context));
        assertEquals("+1 555-010-0300", contact.getSubText(context));
        contact.setTextIncoming("Call me");
        contact.setLastTextReceived(now - 3 * 60000);
        assertEquals("Call me", contact.getSubText(context));
        assertEquals("3 minutes ago", contact.getUpperText(context));
        contact.setTextSent("Sure");
        contact.setLastTextSent(now - 60000);
        // A sent text newer than the received one replaces it in the sub text, with a 'You: '
        // prefix.
        assertEquals("You: Sure", contact.getSubText(context));
        contact.setLastTimeContacted(now - 2 * 3600000);
        // A last-contacted time takes over the upper text even though it is older than the message
        // from three minutes ago. A contact count then takes over from that.
        assertEquals("2 hours ago", contact.getUpperText(context));
        contact.setTimesContacted(3);
        assertEquals("3 times", contact.getUpperText(context));

        File notAPhoto = File.createTempFile("photo", ".jpg");
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        contact.setPhotoUri(Uri.fromFile(notAPhoto).toString());
        // Robolectric's bitmap decoding otherwise accepts any bytes. Turning that off makes the
        // text file fail to decode, so the circle bitmap comes back null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(contact.getPhotoCircleBitmap(context, null));
    }
}
