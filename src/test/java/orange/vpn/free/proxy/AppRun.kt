package orange.vpn.free.proxy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import orange.vpn.free.proxy.ui.component.settings.SettingsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's run command (`mvn -q test -Dtest=AppRun`): starts the app in Robolectric and prints each screen shown. */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun run() {
        show(Robolectric.buildActivity(SettingsActivity::class.java).setup().get())
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
