/*
 * Receives push messages and turns each into a local notification that opens the splash screen. A
 * message's notification payload supplies the title and body when both are present. The data map's
 * "title" and "body" entries are used only when there is no notification payload at all. The
 * chosen text is passed to NotificationsManager together with a pending intent.
 */
package com.norvotor.hrms.utils

import android.app.PendingIntent
import android.content.Intent

import com.norvotor.hrms.ui.splash.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessaging : FirebaseMessagingService() {

    var TAG = "theFirebaseMessaging"

    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken: $token")
        super.onNewToken(token)
    }

    var title = ""
    var body = ""
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "onMessageReceived: ")
        // Reset so that a message without usable text never shows the previous message's title or
        // body.
        title = ""
        body = ""
        if (remoteMessage.notification != null) {
            if (remoteMessage.notification!!.title != null && remoteMessage.notification!!.body != null) {
                Log.d(
                    TAG,
                    "onMessageReceived title: ${remoteMessage.notification!!.title} body: ${remoteMessage.notification!!.body}"
                )
                title = remoteMessage.notification!!.title!!
                body = remoteMessage.notification!!.body!!
            }
        } else {
            if (remoteMessage.data.isNotEmpty()) {
                title = remoteMessage.data["title"] ?: ""
                body = remoteMessage.data["body"] ?: ""
                Log.d(TAG, "onMessageReceived: data: " + remoteMessage.data)
            }
        }

        // Request code 1 is fixed, so each new message reuses and updates the same pending intent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            1,
            Intent(this, SplashActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        NotificationsManager.getInstance(this).showNotification(this, body, title, pendingIntent)
    }

    override fun handleIntent(intent: Intent) {
        Log.d(TAG, "handleIntent: ")
        super.handleIntent(intent)
    }
}
