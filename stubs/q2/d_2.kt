// Stand-in for the ad SDK (com.calvetec.adutils): a native ad placement's configuration.
package q2

import com.calvetec.adutils.AdSdk

class d_2(
    val adUnitId: String,
    val placement: String,
    val template: AdSdk.a_2,
    val mediaMaxHeight: Int,
    val textSize: Int,
    val timeOut: Int,
)
