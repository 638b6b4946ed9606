// Stand-in for the ad SDK (com.calvetec.adutils): the native ad callback.
package o2;

public class e_2 {
    /** No ad was loaded. */
    public void a() {}
    /** The ad made an impression. */
    public void c() {}
    public void onAdClicked() {}
    public void onAdShown() {}
    public void onAdClosed() {}
}
