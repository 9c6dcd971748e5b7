/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad is ever requested or
 * shown, the calls only run.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * No native ad is ever loaded, so nothing creates one of these.
 */
public abstract class UnifiedNativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
