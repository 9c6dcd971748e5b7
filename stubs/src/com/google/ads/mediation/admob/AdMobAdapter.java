/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad is ever requested or
 * shown, the calls only run.
 */
package com.google.ads.mediation.admob;

/**
 * Only named as the key of an ad request's extras.
 */
public class AdMobAdapter {
}
