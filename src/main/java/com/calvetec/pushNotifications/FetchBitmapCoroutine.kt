/*
 * Downloads an image from a URL and hands the decoded Bitmap, or null, to a BitmapCallback.
 * Invoking the instance does the blocking download on the caller's dispatcher, then launches a
 * coroutine in the given scope to deliver the result, so invoke returns before the callback fires.
 */
package com.calvetec.pushNotifications

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import callbacks.BitmapCallback

class FetchBitmapCoroutine(
    private val url: String,
    private val callback: BitmapCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val urlConnection: HttpURLConnection?
        var bitmap: Bitmap? = null
        try {
            // The argument is the constructor property; a malformed string throws here and leaves
            // the bitmap null.
            val url = URL(url)
            urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            urlConnection.setDoInput(true)
            urlConnection.connect()
            // use closes the stream even if decoding throws.
            bitmap = urlConnection.getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Log.d("CalveTecFCMService", "getBitmapFromUrl: $e")
        }
        scope.launch(Dispatchers.Default) {
            // The callback always runs on the main thread, with null when the download failed.
            withContext(Dispatchers.Main) {
                callback.onBitmapLoaded(bitmap)
            }
        }
    }
}
