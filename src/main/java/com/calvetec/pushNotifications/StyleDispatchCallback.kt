/*
 * Stores the loaded bitmap, which may be null, through MyFirebaseMessagingService and then calls
 * the service's style method that matches the style code, passing the service and the message
 * Bundle. Storing comes first, and the style methods receive no bitmap argument.
 */
package com.calvetec.pushNotifications

import android.graphics.Bitmap
import android.os.Bundle
import callbacks.BitmapCallback

class StyleDispatchCallback(
    private val style: String?,
    private val service: MyFirebaseMessagingService,
    private val data: Bundle
) : BitmapCallback {
    override fun onBitmapLoaded(value: Bitmap?) {
        try {
            MyFirebaseMessagingService.storeBitmap(value)
            // Matching is exact and case-sensitive: null or an unknown code such as "n" goes to
            // styleDefault.
            when (style) {
                "N" -> service.styleN(service, data)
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
                    service.styleDefault(service, data)
                }
            }
        } catch (e: Exception) {
            // Failures in storing or styling are printed here and not rethrown to the caller.
            e.printStackTrace()
        }
    }
}
