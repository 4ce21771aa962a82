/*
 * Creates the session notification channel and builds notifications for it. On API 26 and later,
 * channelSetup must run first, because a notification only shows on a channel that exists.
 * createOngoingNotification fills in fixed defaults and passes them to createNotification, which
 * also applies the optional tap intent and sound.
 */
package sk.zalranix.appenlogger.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import sk.zalranix.appenlogger.R

object NotificationHelper {

    const val SESSION_CHANNEL = "session_channel"

    private fun createNotificationChannel(context: Context,channelId: String, channelName: String, importance: Int = NotificationManager.IMPORTANCE_DEFAULT): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // create channel on API 26+
        if (notificationManager.notificationChannels.filter { channel -> channel.id == channelId }.isEmpty()) {
            val chan =
                NotificationChannel(channelId, channelName,importance)
            chan.lightColor = Color.BLUE
            // Private lockscreen visibility hides the notification's content on a secure
            // lockscreen.
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(chan)
        }
        return channelId
    }

    fun createOngoingNotification(context: Context, channelId: String, title: String): Notification {
        // Ongoing, with empty body text, high priority and private visibility, and with no tap
        // intent or sound.
        return createOngoingNotificationWithContent(context,channelId, title, "", NotificationCompat.PRIORITY_HIGH, NotificationCompat.VISIBILITY_PRIVATE)
    }

    private fun createOngoingNotificationWithContent(context: Context, channelId: String, title: String, content: String,
                                                     priority: Int, visibility: Int
    ): Notification {
        return createNotification(context, channelId, title, content, true, priority, visibility, null, null)
    }

    fun createNotification(context: Context, channelId: String, title: String, content: String,
                           ongoing: Boolean,
                           priority: Int, visibility: Int,
                           pendingIntent: PendingIntent? = null, sound: Uri? = null
    ): Notification {
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder
            .setOngoing(ongoing)
            .setSmallIcon(R.drawable.ic_developer_board_24px)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(priority)
            .setVisibility(visibility)
            .setCategory(Notification.CATEGORY_SERVICE)
        // Without an intent, tapping the notification opens nothing.
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent)
        }
        if (sound != null) {
            // The sound plays on the system audio stream, so its volume follows that stream's
            // setting.
            notificationBuilder.setSound(sound, AudioManager.STREAM_SYSTEM)
        }
        return notificationBuilder.build()
    }

    fun channelSetup(context: Context) {
        // NotificationChannel exists only from API 26, so older releases skip channel creation and
        // rely on the priority set on each notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context,SESSION_CHANNEL, "Debug service", NotificationManager.IMPORTANCE_HIGH)
        }
    }

}
