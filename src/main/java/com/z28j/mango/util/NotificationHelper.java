/*
 * Builds and posts status-bar notifications, including a download-style progress notification
 * keyed by request code. Builders come from newBuilder, which on Android 8.0 and later binds them
 * to the "SQ_DOWNLOAD_C" channel, so createChannel has to run first on those versions for them to
 * appear. Progress updates reuse a builder cached per notification id in builderCache, while start
 * and end states get a fresh builder. A finished notification is cancelled after a delay through
 * AppContext.postToUiDelayed.
 */
package com.z28j.mango.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.z28j.mango.R2;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    /**
     * Static and unbounded; entries are never removed here, so a cached builder lives as long as
     * the process.
     */
    private static Map<Integer, NotificationCompat.Builder> builderCache = new HashMap<Integer, NotificationCompat.Builder>();

    /**
     * Returns a builder without posting it, or null when there is no context or any step throws.
     */
    public static NotificationCompat.Builder createNotification(int iconResId, String title, String text, String ticker, Intent intent) {
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return null;
            }
            // Every pending intent here uses request code 1 with FLAG_UPDATE_CURRENT, so a later
            // call with an equivalent intent replaces the extras of the earlier one instead of
            // creating a separate pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final NotificationCompat.Builder builder = newBuilder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }
            builder.setContentIntent(pendingIntent);
            // 设置状态栏的标题
            if (!TextUtils.isEmpty(ticker)) {
                builder.setTicker(ticker);
            }

            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            builder.setOngoing(false);
            builder.setSmallIcon(iconResId);
            return builder;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds exactly as createNotification does but posts the result at once under id; every
     * failure is swallowed.
     */
    public static void showNotification(final int id, int icon, String title, String text, String ticker, Intent intent) {
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            final NotificationCompat.Builder builder = newBuilder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }
            builder.setContentIntent(pendingIntent);
            // 设置状态栏的标题
            if (!TextUtils.isEmpty(ticker)) {
                builder.setTicker(ticker);
            }

            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            builder.setOngoing(false);
            builder.setSmallIcon(icon);

            nm.notify(id, builder.build());
        } catch (Throwable e) {
        }
    }

    public static void cancelNotificationDelayed(final int id, long delay) {
        // The cancel runs after delay milliseconds, and only if a context is still available at
        // that time.
        AppContext.postToUiDelayed(new Runnable() {

            @Override
            public void run() {
                Context context = AppContext.getContext();
                if (context == null) {
                    return;
                }
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(id);
                }
            }
        }, delay);
    }

    /**
     * Posts the builder's current state under id, replacing any notification already shown with
     * that id.
     */
    public static void notify2(int id, NotificationCompat.Builder builder) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }

    public static void showProgressNotification(final int reqCode, final String title, final String info,
                                                final String ticker, final int progress, final String tIcker, final Intent intent) {
        // Notification id is 8923 plus reqCode, so reqCode 2 uses 8925. tIcker, not ticker,
        // becomes the content text, while info goes into the content info slot.
        TaskScheduler.submitValue(null, new ValueTask<Void, Void>(null) {

            @Override
            public void onResult(Void result) {
                super.onResult(result);
                int id = 8923 + reqCode;
                // Progress at or below 0, or at or above 100, marks start or end: a fresh
                // maximum-priority builder is posted, and at 100 or more it is cancelled 3 seconds
                // later.
                if (progress >= 100 || progress <= 0) {
                    NotificationCompat.Builder builder = createNotification(R2.Drawable2.icon_upgrade, title, info, ticker, intent);
                    if (builder == null) {
                        return;
                    }
                    builder.setProgress(100, progress, false);
                    builder.setContentTitle(title);
                    builder.setContentText(tIcker);
                    builder.setContentInfo(info);
                    builder.setPriority(Notification.PRIORITY_MAX);
                    notify2(id, builder);
                    if (progress >= 100) {
                        cancelNotificationDelayed(id, 3 * 1000);
                    }
                } else {
                    // Intermediate progress reuses the cached builder for this id, so repeated
                    // updates alert only once and stay at minimum priority.
                    NotificationCompat.Builder builder = getOrCreateNotification(id, R2.Drawable2.icon_upgrade, title, tIcker, ticker, intent);
                    if (builder == null) {
                        return;
                    }
                    builder.setProgress(100, progress, false);
                    builder.setContentTitle(title);
                    builder.setContentText(tIcker);
                    builder.setContentInfo(info);
                    builder.setOnlyAlertOnce(true);
                    // A single zero-length vibration entry together with a null sound keeps each
                    // update from buzzing or playing a tone.
                    builder.setVibrate(new long[]{0});
                    builder.setSound(null);
                    builder.setPriority(Notification.PRIORITY_MIN);
                    notify2(id, builder);
                }
            }

        });
    }

    /**
     * Registers the low-importance "SQ_DOWNLOAD_C" channel with vibration off; below Android 8.0
     * it does nothing, and failures are swallowed.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return;
            }
            try {
                NotificationChannel channel = new NotificationChannel("SQ_DOWNLOAD_C", "SQ_DOWNLOAD", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Throwable e) {
            }
        }
    }

    public static NotificationCompat.Builder getOrCreateNotification(final int id, int iconResId, String title, String text, String ticker, Intent intent) {
        // The first call for an id fixes the builder's icon, text and intent; later calls return
        // that same builder and ignore the other arguments. Whatever createNotification returns,
        // null included, is stored under the id.
        NotificationCompat.Builder builder = builderCache.get(id);
        if (builder == null) {
            builder = createNotification(iconResId, title, text, ticker, intent);
            builderCache.put(id, builder);
        }
        return builder;
    }

    private static NotificationCompat.Builder newBuilder(Context context) {
        if (context == null) {
            return null;
        }
        // On Android 8.0 and later the builder is tied to the channel that createChannel
        // registers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, "SQ_DOWNLOAD_C");
        } else {
            return new NotificationCompat.Builder(context);
        }
    }
}
