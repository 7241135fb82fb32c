/*
 * Stand-in for the Pushy SDK, which no registry serves. The manifest registers PushReceiver for
 * ACTION_PUSH.
 */
package me.pushy.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Pushy {
    public static final String ACTION_PUSH = "me.pushy.sdk.PUSH";

    public static void setNotificationChannel(NotificationCompat.Builder builder, Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(context.getPackageName());
        }
    }
}
