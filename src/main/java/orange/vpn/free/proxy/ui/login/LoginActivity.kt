/*
 * Login screen activity that inflates its layout through LoginBinding.
 */
package orange.vpn.free.proxy.ui.login

import android.os.Bundle
import orange.vpn.free.proxy.databinding.LoginBinding
import base.BaseActivity

class LoginActivity : BaseActivity<LoginBinding>() {
    /**
     * Supplies the binding for BaseActivity, inflated with this activity's own layoutInflater.
     */
    override fun inflateBinding(): LoginBinding = LoginBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires activities to call super.onCreate.
        super.onCreate(savedInstanceState)

    }

    override fun initViews() {
    }

}
