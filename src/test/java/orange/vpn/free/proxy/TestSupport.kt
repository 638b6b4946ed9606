package orange.vpn.free.proxy

import android.content.Intent
import android.os.Looper
import android.util.Base64
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** One backend stand-in for the whole test run, on a free port; the app is pointed at it by its setting. */
object TestBackend {
    val server: BackendServer by lazy {
        // The URL property is set as soon as the server starts, so a test must read server before
        // app code needs the URL.
        BackendServer.start().also { System.setProperty("orange.backend.url", it.url) }
    }
}

/** Runs the main looper, its clock moving on with real time, until [read] gives a value (background work posts
 *  back to it; the app's own delays on the main thread pass). */
fun <T> await(timeoutMs: Long = 20_000, read: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // 100 ms of looper time per pass; the 20 ms real sleep lets background threads post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        read()?.let { return it }
        // Checked after read, so a value ready at the deadline still returns.
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting")
        Thread.sleep(20)
    }
}

/** The next activity of [type] the app starts (Robolectric records starts instead of starting them). */
fun startedActivity(type: Class<*>): Intent = await {
    // Starts of other activities taken off the queue while waiting are dropped.
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == type.name }
}

/** Signs in as a guest from the sign-in screen, as the app does; the backend then holds the user. */
fun signInAsGuest(): Intent {
    val signIn = Robolectric.buildActivity(OneTapLoginActivity::class.java).setup().get()
    signIn.binding.btnGuestSignIn.performClick()
    return startedActivity(HomeActivity::class.java)
}

/** A Google ID token as the Identity stand-in issues it for an account (JWT-shaped, unsigned). */
fun googleIdToken(email: String, name: String): String {
    fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    // Header, claims and an empty signature part, each URL-safe base64 without padding as in a
    // JWT.
    return part("""{"alg":"none"}""") + "." + part("""{"email":"$email","name":"$name"}""") + "."
}
