package base

import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var binding: VB

    abstract fun inflateBinding(): VB

    /** Sets the screen up once its content view is in place. */
    open fun initViews() {}

    /** Starts observing the screen's data, after [initViews]. */
    open fun observeViewModel() {}

    open fun releaseBinding() {}

    /** Colours the status bar and keeps [view] clear of it. */
    fun setStatusBarColor(@ColorRes color: Int, view: View) {
        window.statusBarColor = ContextCompat.getColor(this, color)
        view.fitsSystemWindows = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding()
        setContentView(binding.root)
        initViews()
        observeViewModel()
    }

    override fun onDestroy() {
        releaseBinding()
        super.onDestroy()
    }
}
