package orange.vpn.free.proxy

import android.os.Looper
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** One backend stand-in for the whole test run, on a free port; the app is pointed at it by its setting. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start().also { System.setProperty("orange.backend.url", it.url) }
    }
}

/** Runs the main looper until [read] gives a value (background work posts back to it). */
fun <T> await(timeoutMs: Long = 10_000, read: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting")
        Thread.sleep(20)
    }
}
