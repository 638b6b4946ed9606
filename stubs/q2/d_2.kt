// Stand-in for the ad SDK (com.calvetec.adutils): a native ad placement's configuration.
package q2

import com.calvetec.adutils.AdSdk

class d_2(
    adUnitId: String,
    placement: String,
    template: AdSdk.a_2,
    mediaMaxHeight: Int,
    textSize: Int,
    timeOut: Int,
)
