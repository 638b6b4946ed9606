// Stand-in for Google Mobile Ads (seen through the ad SDK stand-in): a banner's size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
