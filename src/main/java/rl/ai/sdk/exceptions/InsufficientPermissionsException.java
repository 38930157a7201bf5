/*
 * Unchecked exception whose message always asks the app to declare the RECORD_AUDIO and INTERNET
 * permissions in its manifest.
 */
package rl.ai.sdk.exceptions;

public class InsufficientPermissionsException extends RuntimeException {
    @Override
    public String getMessage() {
        return "Add the following permission: " +
                "<uses-permission android:name=\"android.permission.RECORD_AUDIO\"/> " +
                "<uses-permission android:name=\"android.permission.INTERNET\"/> " +
                "to AndroidManifest.xml";
    }
}
