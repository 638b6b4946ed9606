/*
 * Receives a bitmap once loaded; the value may be null.
 */
package callbacks

import android.graphics.Bitmap

interface BitmapCallback {
    fun onBitmapLoaded(value: Bitmap?)
}
