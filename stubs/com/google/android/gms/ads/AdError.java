// Stand-in for Google Mobile Ads (seen through the ad SDK stand-in): why an ad failed.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * Unlike Google Mobile Ads' AdError, this takes no domain and offers no getCode(),
     * getMessage() or getDomain().
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() { return "AdError(" + code + ", " + message + ")"; }
}
