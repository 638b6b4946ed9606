// Stand-in for the ad SDK (com.calvetec.adutils): the banner ad callback.
package adcallbacks;

import com.google.android.gms.ads.LoadAdError;

public abstract class BannerAdCallback {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
    public void onAdImpression() {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
