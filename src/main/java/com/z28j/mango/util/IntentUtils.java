/*
 * Builds email and dial intents, and starts activities, services and media-scan broadcasts through
 * whatever context AppContext can supply. Failures are caught, so callers get a boolean or nothing
 * instead of an exception. startActivitySafely prefers the current activity and falls back to the
 * application.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import java.io.File;

public class IntentUtils {


    public static Intent buildEmailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL and EXTRA_CC expect string arrays, so each single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        if (mailTo.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
        }
        // The message/rfc822 type narrows the chooser to apps that handle email.
        intent.setType("message/rfc822");
        return intent;
    }

    public static Intent buildDialIntent(String telUri) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DIAL");
        intent.setData(Uri.parse(telUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void scanMediaFile(File file) {
        try {
            // The broadcast is sent from the current activity; without one, the scan request is
            // dropped and nothing is logged.
            Activity activity = AppContext.getCurrentActivity();
            if (activity == null) {
                return;
            }
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(intent);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    public static boolean startActivitySafely(Intent intent) {
        // The activity is tried first; the application fallback only succeeds for an intent that
        // can start outside an activity, and any throwable there leads to false.
        Activity currentActivity = AppContext.getCurrentActivity();
        if (currentActivity != null) {
            try {
                currentActivity.startActivity(intent);
                return true;
            } catch (Throwable throwable) {
                // do nothing
            }
        }
        Application application = AppContext.getApplication();
        if (application != null) {
            try {
                application.startActivity(intent);
                return true;
            } catch (Throwable throwable) {
                // do nothing
            }
        }
        return false;
    }

    public static boolean startServiceSafely(Intent intent) {
        // A missing context and a throwing startService both return false.
        Context context = AppContext.getContext();
        if (context != null) {
            try {
                context.startService(intent);
                return true;
            } catch (Throwable throwable) {
                // do nothing
            }
        }

        return false;
    }
}
