/*
 * Turns a bit rate into text with a bold figure followed by a unit from b/s up to Gb/s.
 */
package utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import java.util.Locale

object SpeedFormatter {
    private val units = arrayOf("b/s", "Kb/s", "Mb/s", "Gb/s")

    /** A rate in bits per second as "12.34 Mb/s" with the figure in bold; no rate is "0.00". */
    fun format(bitsPerSecond: Double): SpannableStringBuilder {
        if (bitsPerSecond <= 0.0) return SpannableStringBuilder("0.00")
        var value = bitsPerSecond
        var unit = 0
        // Divides by 1000 until the value is below 1000 or the unit is Gb/s, so 12340000 becomes
        // 12.34 Mb/s, and larger rates stay in Gb/s with a figure of 1000 or more.
        while (value >= 1000 && unit < units.size - 1) {
            value /= 1000
            unit++
        }
        val figure = String.format(Locale.US, "%.2f", value)
        return SpannableStringBuilder(figure).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, figure.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" ").append(units[unit])
        }
    }
}
