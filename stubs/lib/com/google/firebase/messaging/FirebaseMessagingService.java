// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging, not served
// here). A plain Service, so the manifest can declare the app's subclass; nothing delivers tokens
// or messages to it on this machine.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
