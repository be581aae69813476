/*
 * Turns each incoming Firebase Cloud Messaging message that carries a notification payload into a
 * system notification that opens MainActivity when tapped. onMessageReceived filters the messages
 * and sendNotification builds the notification. sendNotification creates the channel on Android O
 * and later and posts every notification under one fixed id, so each message replaces the previous
 * one.
 */
package com.melvobex.currentproducts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final Context context = this;

    @Override
    public void onNewToken(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageTitle, String messageBody) {

        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another copy,
        // and FLAG_ONE_SHOT lets the pending intent be used for one tap only.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1453, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This channel id has to match the channel created below, or the notification is not shown
        // on Android O and later.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MyFirebaseMessagingService");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(messageTitle);
        builder.setContentText(messageBody);
        // Because the id is fixed, a replacement posted while the old notification is still shown
        // does not sound again.
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run for every message.
            final NotificationChannel channel = new NotificationChannel("MyFirebaseMessagingService", "Cloud Messaging", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        //Notification Id
        final int nId = 1071;

        //Send Notification
        notificationManager.notify(nId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages for which getNotification() is null produce no notification.
        if (remoteMessage.getNotification() != null) {
            sendNotification(
                    remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

}
