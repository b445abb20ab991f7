// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, not served here): a
// push message; the app reads none of its content.
package com.google.firebase.messaging;

public class RemoteMessage {
}
