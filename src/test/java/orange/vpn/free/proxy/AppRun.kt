/*
 * Drives the app from its launcher activity to home inside Robolectric, with native graphics so
 * the last screen can be drawn to a real bitmap. Robolectric does not launch the activities the
 * app starts, so each step builds the next screen from the intent the previous one started, and
 * the clicks must happen in this order. show prints an activity's name and then the texts that
 * texts collects from its visible view tree.
 */
package orange.vpn.free.proxy

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import java.io.File
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import orange.vpn.free.proxy.ui.component.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's run command (`mvn -q test -Dtest=AppRun`): starts the backend stand-in and the app's launcher in
 *  Robolectric, follows the app's own start (terms, guest sign-in) to home, prints each screen shown and saves a
 *  screenshot of home as target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    @Test
    fun run() {
        println("backend stand-in at ${TestBackend.server.url}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits until the terms layout is visible, so the printout and the accept click happen on
        // the terms screen and not before it appears.
        await { splash.binding.layoutTerms.takeIf { it.isShown } }
        show(splash)
        splash.binding.btnAccept.performClick()

        // The sign-in screen is built from the intent the splash screen started, which keeps
        // whatever extras it carried.
        val signIn = Robolectric.buildActivity(OneTapLoginActivity::class.java, startedActivity(OneTapLoginActivity::class.java)).setup().get()
        show(signIn)
        signIn.binding.btnGuestSignIn.performClick()

        val home = Robolectric.buildActivity(HomeActivity::class.java, startedActivity(HomeActivity::class.java)).setup().get()
        // Home is printed only once the pager has an adapter and the connection card has a
        // non-empty title, so the screenshot is not of a half-filled screen.
        await { home.binding.viewPager.adapter }
        await { home.binding.connectionCard.titleTv.text.takeIf { it.isNotEmpty() } }
        show(home)
        val screenshot = File("target/home.png")
        // drawToBitmap relies on the NATIVE graphics mode set on the class; PNG is lossless, so
        // the quality of 100 has no effect.
        screenshot.outputStream().use { home.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot of home -> ${screenshot.absolutePath}")
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    /**
     * Depth-first walk of the view tree. A hidden view contributes nothing, and neither do its
     * children. A TextView adds its text unless it is blank. A ViewGroup adds its children's texts
     * in child order. Any other view adds nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
