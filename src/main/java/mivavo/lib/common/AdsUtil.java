/*
 * Puts a smart-banner AdView into a container and starts loading it, then returns the view. When
 * the device is offline, it hides the container's parent and returns null instead of adding
 * anything.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotia.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsUtil {
	/**
	 * 
	 * @param act
	 * @param ln
	 * @return display ads at Viewgroup
	 */
	public static AdView addAdMod(Activity act, ViewGroup ln) {
		// A missing container returns null, and no ad is created.
		if (ln == null)
			return null;
		if (!UtilFunction.isOnline(act)) {
			ViewGroup parent = (ViewGroup) ln.getParent();
			parent.setVisibility(View.GONE);
			return null;
		}
		// Clearing the container first keeps repeated calls from stacking banners.
		ln.removeAllViews();
		AdView adMobView = new AdView(act);
		adMobView.setAdSize(AdSize.SMART_BANNER);
		adMobView.setAdUnitId(act.getString(R.string.admod_id_banner));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adMobView.setLayoutParams(params);
		ln.addView(adMobView);
		Bundle extras = new Bundle();

		// The request tags the ad as not child-directed, passes an empty extras bundle to the
		// AdMob adapter, and registers the test device.
		AdRequest request = new AdRequest.Builder()
				.tagForChildDirectedTreatment(false)
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.addTestDevice(Def.DEVICE_TEST_AD_ID).build();
		adMobView.loadAd(request);
		return adMobView;
	}
}
