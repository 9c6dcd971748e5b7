/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad is ever requested or
 * shown, the calls only run.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
