/*
 * Shows a settings screen that fills in the network operator name from the telephony service and a
 * battery reading from BatteryUtils, and closes itself when the back button is tapped.
 */
package orange.vpn.free.proxy.ui.component.settings

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import base.BaseActivity
import orange.vpn.free.proxy.databinding.SettingsBinding
import utils.BatteryUtils

class SettingsActivity: BaseActivity<SettingsBinding>() {
    override fun inflateBinding(): SettingsBinding {
        return SettingsBinding.inflate(layoutInflater)
    }

    override fun releaseBinding() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrierName = telephonyManager.networkOperatorName
        binding.operatorText.text = carrierName

        // Local function passed to the click listener by reference; its View parameter matches the
        // OnClickListener signature but is not used.
        fun onClose(v: View) {
            finish()
        }

        binding.backButton.setOnClickListener(::onClose)

        binding.batteryText.text = BatteryUtils.getBatteryInfo(true)
    }
}
