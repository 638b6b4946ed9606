// Stand-in for Google Mobile Ads (seen through the ad SDK stand-in): a loaded app-open ad. The stand-in SDK never
// loads one, so nothing creates it.
package com.google.android.gms.ads.appopen;

import android.app.Activity;

public abstract class AppOpenAd {
    /**
     * Unlike Google Mobile Ads' AppOpenAd, this has no static load() and no full-screen content
     * callback.
     */
    public abstract void show(Activity activity);
}
