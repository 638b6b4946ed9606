/*
 * Receives the downloaded notification image, stores it through MyFirebaseMessagingService, and
 * then picks one of the service's style methods by the style code, logging on the native and
 * fallback routes. The service is passed to its own style methods together with the message
 * Bundle; the bitmap itself is not passed to them.
 */
package com.calvetec.pushNotifications

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import callbacks.BitmapCallback

class LoggingStyleDispatchCallback(
    private val style: String?,
    private val service: MyFirebaseMessagingService,
    private val data: Bundle
) : BitmapCallback {
    override fun onBitmapLoaded(value: Bitmap?) {
        try {
            MyFirebaseMessagingService.storeBitmap(value)
            // A null or unrecognised style, for example "X", falls to the else branch and
            // styleDefault.
            when (style) {
                "N" -> {
                    Log.d("CalveTecFCMService", "onMessageReceived: in native part")
                    service.styleN(service, data)
                }
                "A" -> service.styleA(service, data)
                "Z" -> service.styleZ(service, data)
                "R" -> {
                    service.styleR(service, data)
                }
                "O" -> {
                    service.styleO(service, data)
                }
                "imageWithHeading" -> {
                    service.styleImageWithHeading(service, data)
                }
                "imageWithSubHeading" -> {
                    service.styleImageWithSubHeading(service, data)
                }
                "smallTextImageCard" -> {
                    service.styleSmallTextImageCard(service, data)
                }
                else -> {
                    Log.d("CalveTecFCMService", "onMessageReceived: in else part")
                    service.styleDefault(service, data)
                }
            }
        } catch (e: Exception) {
            // Failures in storing or styling are printed here and not rethrown to the caller.
            e.printStackTrace()
        }
    }
}
