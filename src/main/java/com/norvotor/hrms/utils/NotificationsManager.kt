/*
 * Posts notifications on a single high-importance channel through one process-wide instance from
 * getInstance. Each showNotification call makes sure the channel exists on Android 8.0 and later,
 * then builds a notification that opens the given PendingIntent and is dismissed when tapped, and
 * posts it under a new id.
 */
package com.norvotor.hrms.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.norvotor.hrms.R

class NotificationsManager private constructor(context: Context) {

    private val notificationManager =
        context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var nextId = 0

    fun showNotification(context: Context, body: String, title: String, pendingIntent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.splash)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // Ids count up from 0 for the instance, so a new notification does not replace an earlier
        // one.
        notificationManager.notify(nextId++, notification)
    }

    companion object {
        private const val CHANNEL_ID = "hrms"
        private var instance: NotificationsManager? = null

        /**
         * Synchronized so that concurrent first calls create only one instance; only the first
         * call's context is used.
         */
        @Synchronized
        fun getInstance(context: Context): NotificationsManager {
            if (instance == null) instance = NotificationsManager(context)
            return instance!!
        }
    }
}
