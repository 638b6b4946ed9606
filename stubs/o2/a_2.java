// Stand-in for the ad SDK (com.calvetec.adutils): the app-open ad callback.
package o2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public abstract class a_2 {
    /** The ad was closed. */
    public void a() {}
    /** No ad was loaded. */
    public void b(LoadAdError error) {}
    /** The ad could not be shown. */
    public void c(AdError error) {}
    /** An ad was loaded. */
    public void d(AppOpenAd ad) {}
}
