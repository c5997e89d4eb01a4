/*
 * Turns each incoming Firebase push message into an app-wide broadcast with the action
 * "intent_notification_broadcast", so other parts of the app can react without reading the
 * message; the payload itself is only logged.
 */
package com.norvirex.academy;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.logger.Logger;

public class AcademyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Logger.d("data " + remoteMessage.getData());
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("intent_notification_broadcast");
            sendBroadcast(intentBroadcast);

            if (remoteMessage.getNotification() != null) {
                String message = remoteMessage.getNotification().getTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
