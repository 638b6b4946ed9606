/*
 * Turns each push message into a system notification. onMessageReceived copies the message data
 * into a Bundle and launches FetchBitmapCoroutine on an IO coroutine with the "image" value,
 * handing it a StyleDispatchCallback that holds the "style" value. The style methods all build
 * through show, which sets up the channel, tap intent and common fields and then applies their
 * builder tweaks, with card filling the custom layouts. The image reaches them only through the
 * companion bitmap set by storeBitmap, so it has to be stored before a style method runs.
 */
package com.calvetec.pushNotifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.ui.component.splash.SplashActivity

/** Shows each push message as a notification in the style it names ("style"), with its image ("image")
 *  downloaded first; tapping it opens the app with the message's data and "isFromVpnPush". */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Every data entry is copied as a string, so it can ride on the tap intent as extras and
        // be read back by key.
        val data = Bundle().apply { message.data.forEach { (key, value) -> putString(key, value) } }
        val callback = StyleDispatchCallback(message.data["style"], this, data)
        // A message without "image" passes an empty string rather than null.
        CoroutineScope(Dispatchers.IO).launch(block = FetchBitmapCoroutine(message.data["image"].orEmpty(), callback))
    }

    fun styleN(context: Context, data: Bundle) = show(context, data) {
        setLargeIcon(bitmap).setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
    }

    fun styleA(context: Context, data: Bundle) = show(context, data) {
        setLargeIcon(bitmap).setStyle(NotificationCompat.BigTextStyle().bigText(data.getString("body")))
    }

    fun styleZ(context: Context, data: Bundle) = show(context, data) {
        setCustomContentView(card(context, data, R.layout.notification_small))
    }

    /**
     * Big picture whose large icon is hidden when expanded, while the collapsed view still shows
     * the bitmap as its large icon.
     */
    fun styleR(context: Context, data: Bundle) = show(context, data) {
        setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?)).setLargeIcon(bitmap)
    }

    fun styleO(context: Context, data: Bundle) = show(context, data) {
        setStyle(NotificationCompat.InboxStyle().addLine(data.getString("body")).setSummaryText(data.getString("subtitle")))
    }

    /**
     * Expanded image card with the subtitle row hidden, leaving title and image.
     */
    fun styleImageWithHeading(context: Context, data: Bundle) = show(context, data) {
        setCustomBigContentView(card(context, data, R.layout.notification_image).apply {
            setViewVisibility(R.id.notification_subtitle, android.view.View.GONE)
        })
    }

    fun styleImageWithSubHeading(context: Context, data: Bundle) = show(context, data) {
        setCustomBigContentView(card(context, data, R.layout.notification_image))
    }

    /**
     * Small card while collapsed, image card when expanded.
     */
    fun styleSmallTextImageCard(context: Context, data: Bundle) = show(context, data) {
        setCustomContentView(card(context, data, R.layout.notification_small)).setCustomBigContentView(card(context, data, R.layout.notification_image))
    }

    fun styleDefault(context: Context, data: Bundle) = show(context, data) {
        setLargeIcon(bitmap)
    }

    /** A notification layout filled with the message's texts and image. */
    private fun card(context: Context, data: Bundle, layout: Int) = RemoteViews(context.packageName, layout).apply {
        setTextViewText(R.id.notification_title, data.getString("title"))
        // Falls back to "body" when the message has no "subtitle"; with no stored bitmap the
        // layout keeps its own image.
        setTextViewText(R.id.notification_subtitle, data.getString("subtitle") ?: data.getString("body"))
        bitmap?.let { setImageViewBitmap(R.id.notification_image, it) }
    }

    private fun show(context: Context, data: Bundle, style: NotificationCompat.Builder.() -> Unit) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating one whose id already exists adds no second
        // channel, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Offers and rewards", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent(context, SplashActivity::class.java).putExtras(data).putExtra("isFromVpnPush", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The current time cut to an Int is both notification id and request code, so each message
        // gets its own notification and PendingIntent instead of replacing the previous one.
        val id = System.currentTimeMillis().toInt()
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_server_select)
            .setContentTitle(data.getString("title"))
            .setContentText(data.getString("body"))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .apply(style)
            .build()
        // Posts only while notifications are enabled for the app; otherwise the message is dropped
        // without notice.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) manager.notify(id, notification)
    }

    companion object {
        private const val CHANNEL = "vpn_push"
        private var bitmap: Bitmap? = null

        fun storeBitmap(value: Bitmap?) {
            bitmap = value
        }
    }
}
