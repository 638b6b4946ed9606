package storage

import android.content.Context
import orange.vpn.free.proxy.App

/** The theme choice, kept in the app's preferences (read back at start). */
object ThemePrefs {
    fun putBoolean(key: String, value: Boolean) {
        App.instance.getSharedPreferences("orange_vpn", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}
