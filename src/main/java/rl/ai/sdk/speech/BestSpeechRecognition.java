package rl.ai.sdk.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.util.Log;

import java.util.List;

public class BestSpeechRecognition {
    /**
     * Prefers an activity labelled "voice search" whose class name contains ".google."; otherwise
     * the first matching activity; otherwise a bare intent.
     */
    static Intent getIntent(Context context, String callingPackageName) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Specify the calling package to identify your application
        String callingPackage = context.getClass().getPackage().getName() + "." + callingPackageName;
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
        Log.d("EXTRA_CALLING_PACKAGE", callingPackage);
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities != null && activities.size() > 0) {
            // Search for Google Voice Search
            for (ResolveInfo resolveInfo : activities) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;

                if (activityInfo.name != null
                        && activityInfo.name.contains(".google.") && activityInfo.loadLabel(pm).toString().toLowerCase().contains("voice search")) {
                    // This path returns with only the calling-package extra. The language model,
                    // partial results and max results extras are not added.
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    return intent;
                }
            }

            // If Google Voice Search not found, then load first available
            // app
            ResolveInfo resolveInfo = activities.get(0);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            intent.setPackage(activityInfo.packageName);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            return intent;
        }

        // With no recognizer activity, a fresh intent is returned without the calling-package
        // extra.
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        return intent;
    }

    /**
     * Prefers a recognition service whose class name contains "google", otherwise the first one
     * found. Returns null when none is installed.
     */
    static ComponentName getComponent(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent serviceIntent = new Intent(RecognitionService.SERVICE_INTERFACE);

        List<ResolveInfo> resolveInfos = pm.queryIntentServices(serviceIntent,
                PackageManager.GET_SERVICES);

        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.serviceInfo.name.contains("google")) {
                    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    return new ComponentName(serviceInfo.packageName,
                            serviceInfo.name);
                }
            }

            ServiceInfo serviceInfo = resolveInfos.get(0).serviceInfo;
            return new ComponentName(serviceInfo.packageName, serviceInfo.name);
        }
        return null;
    }
}
