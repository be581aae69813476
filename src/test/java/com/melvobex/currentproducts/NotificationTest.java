/*
 * Robolectric test for the cloud messaging service: a message with only data fields posts nothing,
 * while one with a notification part posts a notification. That notification carries the message's
 * title and body, and its content intent targets MainActivity. The NotificationManager shadow
 * lists what has been posted.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A cloud message with a notification part posts one that opens MainActivity; others post none. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void notificationMessagePostsNotificationOpeningMain() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message with no notification part must post nothing.
        Bundle data = new Bundle();
        data.putString("offer", "1");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Bundle bundle = new Bundle();
        // RemoteMessage reads the gcm.n. keys as its notification part, with gcm.n.e marking the
        // message as a notification.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New brochure");
        bundle.putString("gcm.n.body", "Migros");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Takes the first posted notification, which is this one since the data-only message
        // posted none.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New brochure", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Migros", posted.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent shows which activity a tap would open.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
