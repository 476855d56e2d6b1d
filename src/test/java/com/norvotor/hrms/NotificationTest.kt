/*
 * Tests the app's FirebaseMessaging service. Each incoming message, whether it carries
 * notification fields or data fields, should post a notification with its title and body that
 * opens SplashActivity. Messages are passed straight to onMessageReceived on a service that
 * Robolectric creates.
 */
package com.norvotor.hrms

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.norvotor.hrms.ui.splash.SplashActivity
import com.norvotor.hrms.utils.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTest() {

    /**
     * The last notification in the shadow NotificationManager, that is, the most recent post.
     */
    private fun posted(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()

    private fun assertShows(title: String, text: String) {
        val notification = posted()
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT))
        // The tap target is read from the intent saved in the notification's PendingIntent.
        assertEquals(SplashActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationAndDataPayloadsEachPostANotificationOpeningSplash() {
        val service = Robolectric.buildService(FirebaseMessaging::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // Notification-message keys carrying a title and body.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Holiday")
            putString("gcm.n.body", "Office closed on Friday")
        }))
        assertShows("Holiday", "Office closed on Friday")

        // A data-only message with title and body keys.
        service.onMessageReceived(RemoteMessage.Builder("hrms").addData("title", "Reminder").addData("body", "Mark time OUT").build())
        assertShows("Reminder", "Mark time OUT")

        // With no title given, only the body is checked.
        service.onMessageReceived(RemoteMessage.Builder("hrms").addData("body", "Office open").build())
        assertEquals("Office open", posted().extras.getString(Notification.EXTRA_TEXT))
    }
}
