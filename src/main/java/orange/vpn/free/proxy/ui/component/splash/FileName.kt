package orange.vpn.free.proxy.ui.component.splash

/** The splash screen's Lottie animations (src/main/assets). */
object FileName {
    const val POWERED_BY = "powered_by.json"
}
