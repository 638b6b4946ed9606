package orange.vpn.free.proxy.ui.login

import android.os.Bundle
import databinding.LoginBinding
import base.BaseActivity

class LoginActivity : BaseActivity<LoginBinding>() {
    override fun createViewBinding(): LoginBinding = LoginBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initData() {
    }

}
