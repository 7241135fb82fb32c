package com.application.yongbao.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.MainActivity;

import me.pushy.sdk.Pushy;

/**
 * Shows each push as a notification that opens MainActivity. A missing title, message or url gets
 * a default, so none is ever null.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Attempt to extract the "title" property from the data payload, or fallback to "jtb"
        String notificationTitle = (intent.getStringExtra("title") != null)
                ? intent.getStringExtra("title") : "jtb";
        // Attempt to extract the "message" property from the data payload, or fallback to "No Message!"
        String notificationText = (intent.getStringExtra("message") != null)
                ? intent.getStringExtra("message") : "No Message!";
        // Attempt to extract the "url" property from the data payload, or fallback to an empty string
        String notificationUrl = (intent.getStringExtra("url") != null)
                ? intent.getStringExtra("url") : "";

        // Create the notification
        Intent resultIntent = new Intent (context, MainActivity.class);
        // Starts MainActivity in a fresh task and clears any existing one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra ("notificationUrl", notificationUrl);
        // The url's hash is the request code, so a push with another url doesn't replace this
        // one's. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationUrl.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id is the application id. The icon is looked up by flavor name, for example
        // "ic_launcher_jtb".
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, BuildConfig.APPLICATION_ID)
                .setAutoCancel(true) // Hide the notification after its selected
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(context.getResources().getIdentifier("ic_launcher_" + BuildConfig.FLAVOR, "mipmap", BuildConfig.APPLICATION_ID))
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(contentIntent);

        Pushy.setNotificationChannel (notification, context); // Assign the notification channel

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Immediately display the Android notification
        notificationManager.notify((int) (Math.random() * 100000), notification.build());
    }
}
