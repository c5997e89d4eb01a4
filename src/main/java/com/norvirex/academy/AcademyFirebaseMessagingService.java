package com.norvirex.academy;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import g.j.b.j.b;
import g.n.a.c;

public class AcademyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void e(b remoteMessage) {
        // Any failure is only printed, so one bad message never stops the service.
        try {
            c.a("data " + remoteMessage.r());
            Intent intentBroadcast = new Intent();
            // Every incoming message sends this broadcast, with or without a notification part.
            // Receivers must register for this exact action string.
            intentBroadcast.setAction("intent_notification_broadcast");
            sendBroadcast(intentBroadcast);

            if (remoteMessage.u() != null) {
                String message = remoteMessage.u().a;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
