/*
 * Hilt's application class: stores itself in a static field and applies the saved night mode
 * before any activity starts.
 */
package orange.vpn.free.proxy

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    override fun onCreate() {
        super.onCreate()
        // Set first so instance is usable from here on; reading the lateinit earlier throws.
        instance = this
        // the theme chosen from home's drawer ("is_dark_mode", dark unless chosen otherwise)
        val dark = getSharedPreferences("orange_vpn", MODE_PRIVATE).getBoolean("is_dark_mode", true)
        AppCompatDelegate.setDefaultNightMode(if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
