// Stand-in for Google Mobile Ads (seen through the ad SDK stand-in): why an ad did not load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Google Mobile Ads' LoadAdError is also built with a domain, a cause and response info.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
