/*
 * Answers device questions through platform services: whether the app is exempt from battery
 * optimization, a date parsed from text, and a one-line battery summary. The summary is read from
 * the last battery broadcast without keeping a receiver.
 */
package utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import orange.vpn.free.proxy.App

object BatteryUtils {

    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /** A date as push messages carry it: "yyyy-MM-dd". */
    fun parseDate(date: String): Date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!

    /** The battery's level and state from the sticky ACTION_BATTERY_CHANGED broadcast. */
    fun getBatteryInfo(detailed: Boolean): CharSequence {
        // Registering a null receiver for this sticky broadcast only returns its last intent, so
        // there is nothing to unregister.
        val battery = App.instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return "Battery: unknown"
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Any other status, including -1 when the extra is absent, reads as "discharging".
        val status = when (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            else -> "discharging"
        }
        // Integer division gives the percent, so a level of 37 on a scale of 50 shows 74%.
        val info = StringBuilder("Battery: ${level * 100 / scale}% ($status)")
        if (detailed) {
            info.append(", ").append(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)).append(" mV")
            // The extra is in tenths of a degree, so 315 shows 31.5 °C.
            info.append(", ").append(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0).append(" °C")
        }
        return info
    }
}
