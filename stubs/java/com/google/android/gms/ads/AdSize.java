package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: an ad service is not rebuilt; the banner's size only.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
