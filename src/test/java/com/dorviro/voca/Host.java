package com.dorviro.voca;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.android.internal.telephony.ISms;
import com.dorviro.voca.stubs.ContactsProvider;
import com.dorviro.voca.stubs.SampleData;
import com.dorviro.voca.stubs.SmsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.StringReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's parts for tests, as the start registers them: the SMS and contacts providers filled
 * with sample data lines (stubs/sample-data.txt's format), the SMS service that SmsManager
 * needs, and media info for the click sound's player.
 */
public class Host {

    public static void setUp(String... sampleData) {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        load(sampleData);
    }

    public static void load(String... sampleData) {
        SampleData.load(RuntimeEnvironment.getApplication(), new StringReader(String.join("\n", sampleData)));
    }

    /**
     * Runs the main looper until the background loads have posted their results.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
