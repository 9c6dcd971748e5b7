/*
 * A base Activity that adds a banner and an optional interstitial ad. initAds must run first: it
 * adds the banner through AdsUtil and may preload the interstitial. finish then shows that ad if
 * it has loaded and the device is online. displayInterstitial shows it on demand, reloads it after
 * it is closed, and then calls the onAdShowed hook, which subclasses can override.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.jalnotia.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.Def;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;

public class BaseActivity extends Activity {

    /**
     * This stays null until initAds creates it. Both show paths check for null.
     */
    protected InterstitialAd interstitial;
    protected boolean isShowFullAds = false;
    /**
     * displayInterstitial sets this, and nothing shown here clears it.
     */
    boolean isCallOnAdsShowed = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The activity is finished first, so the interstitial appears while the screen is closing.
        super.finish();
        showAds();
    }

    /**
     * This only shows an ad that has already loaded. It never starts a load.
     */
    public void showAds() {
        if (!UtilFunction.isOnline(this))
            return;
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds) {
        // This is stored before the random early return, so it can be true while interstitial
        // stays null.
        this.isShowFullAds = isShowFullAds;
        if (isShowBannerAds) {
            AdsUtil.addAdMod(this,
                    findViewById(R.id.lnAdmob));
        }
        if (!isShowFullAds)
            return;
        // When UtilRandom.random(0, 9) is below NUM_RANDOM_ADS, no interstitial is created and interstitial
        // stays null. Both show paths then do nothing.
        if (UtilRandom.random(0, 9) < Def.NUM_RANDOM_ADS)
            return;
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admod_id_full));
        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(false)
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice(Def.DEVICE_TEST_AD_ID).build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        isCallOnAdsShowed = true;
        Bundle extras = new Bundle();

        // Every request built here tags the ad as not child-directed, passes an empty extras
        // bundle to the AdMob adapter, and registers the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(false)
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice(Def.DEVICE_TEST_AD_ID).build();
        // Loading is asynchronous, so a load started here is normally not finished by the check
        // below. The user then sees "TRY AGAIN" and must call again.
        if (interstitial != null && !interstitial.isLoaded())
            interstitial.loadAd(adRequest);
        // Any exception thrown while showing is swallowed without notice.
        try {
            if (interstitial != null && interstitial.isLoaded()) {
                // This replaces any listener set earlier on the same interstitial.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Bundle extras = new Bundle();

                        AdRequest adRequest = new AdRequest.Builder()
                                .tagForChildDirectedTreatment(false)
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .addTestDevice(Def.DEVICE_TEST_AD_ID).build();
                        // Reloading after each close lets the next displayInterstitial call show
                        // an ad at once.
                        if (interstitial != null) {
                            interstitial.loadAd(adRequest);
                        }
                        if (isCallOnAdsShowed)
                            onAdShowed();
                    }
                });
                interstitial.show();
            } else {
                Toast.makeText(this, "TRY AGAIN", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * An empty hook that runs after an interstitial opened by displayInterstitial is closed.
     */
    protected void onAdShowed() {

    }
}
