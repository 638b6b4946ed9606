/*
 * Wraps one fixed fragment as a function that always returns that same instance.
 */
package orange.vpn.free.proxy.ui.component.home.home

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
