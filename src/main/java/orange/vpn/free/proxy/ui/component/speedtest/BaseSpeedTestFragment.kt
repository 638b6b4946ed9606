/*
 * Base for speed-test pages: once the view exists it binds it, then calls onAfterBind, setupViews,
 * initViewModels and observeViewModel in that order, and clears the binding when the view is
 * destroyed.
 */
package orange.vpn.free.proxy.ui.component.speedtest

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.firebase.analytics.FirebaseAnalytics

/** A speed-test page: its binding from [bindView], then the hooks in the order the pages need them. */
abstract class BaseSpeedTestFragment<VB : ViewBinding>(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    /**
     * Null outside the view's lifetime, so use it only between onViewCreated and onDestroyView.
     */
    var binding: VB? = null

    /**
     * Lazy, so its first use must come while attached, since requireContext throws otherwise.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(requireContext()) }

    abstract fun bindView(view: View): VB

    open fun onAfterBind() {}

    open fun setupViews() {}

    open fun initViewModels() {}

    open fun observeViewModel() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = bindView(view)
        onAfterBind()
        setupViews()
        initViewModels()
        observeViewModel()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
