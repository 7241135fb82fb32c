/*
 * Sends broadcasts that PushReceiver is expected to turn into a notification, then checks the
 * notification's text and the intent it opens. push sends the action string to the app's own
 * package and runs the main looper so the receiver gets it. It also requires exactly one
 * notification.
 */
package com.application.yongbao.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.application.yongbao.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();

    private Notification push(Intent intent) {
        mApplication.sendBroadcast(intent.setAction("pushy.me").setPackage(mApplication.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf(mApplication.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    @Test
    public void pushShowsANotificationThatOpensItsUrl() {
        Notification notification = push(new Intent().putExtra("title", "News").putExtra("message", "Hi")
                .putExtra("url", "https://site.example/news"));
        // A second push with another url, sent straight to onReceive after the first notification
        // was taken, must not change the url that the first notification opens.
        new PushReceiver().onReceive(mApplication, new Intent().putExtra("url", "https://site.example/new"));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        assertEquals("News Hi", notification.extras.getString(Notification.EXTRA_TITLE) + " " + notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // MainActivity reads this extra and loads the push url in place of the domain.
        assertEquals("https://site.example/news", opened.getStringExtra("notificationUrl"));
    }

    @Test
    public void pushWithoutDataShowsTheDefaults() {
        Bundle extras = push(new Intent()).extras;

        // A missing title and message fall back to "jtb" and "No Message!".
        assertEquals("jtb No Message!", extras.getString(Notification.EXTRA_TITLE) + " " + extras.getString(Notification.EXTRA_TEXT));
    }
}
