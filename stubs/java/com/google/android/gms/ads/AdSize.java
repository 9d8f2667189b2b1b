package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: an ad service is not rebuilt; the banner's height only.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
