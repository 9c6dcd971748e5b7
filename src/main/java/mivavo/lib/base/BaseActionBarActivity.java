/*
 * A base AppCompat activity with helpers for an app list and ads. getAppList fetches the list once
 * in the background and stores it in the static DefJalnotiaApp.appList, which every activity
 * shares. getAppEntryAdmod reads that list and returns null until the fetch has delivered it.
 * initAds adds a banner and, if asked, an interstitial that shows as soon as it loads.
 */
package mivavo.lib.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {
	private InterstitialAd interstitial;

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * A non-empty cached list ends the call early. A null or empty list starts a new fetch.
	 */
	protected void getAppList() {
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
			return;
		}
		WebserviceMess webserviceMess = new WebserviceMess();
		webserviceMess.setMessId(0);

		// The Handler binds to the Looper of the calling thread, so appList is assigned on that
		// thread once the task posts its result.
		Handler mHandler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;
				// Whatever getData returns replaces the cached list. If it is null or empty, the
				// next getAppList call fetches again.
				DefJalnotiaApp.appList = (ArrayList<AppEntry>) mess.getData();
				return false;
			}
		});
		new JalnotiaAppController(this, mHandler, webserviceMess)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	protected void initAds(boolean isShowBannerAds, boolean isShowFullAds) {
		if (isShowBannerAds) {
			AdsUtil.addAdMod(this,
					findViewById(R.id.lnAdmob));
		}
		if (!isShowFullAds)
			return;
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admod_id_full));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad is shown from onAdLoaded, so it appears as soon as loading completes, not
				// at a later point chosen by the screen.
				interstitial.show();
			}
		});
		interstitial.loadAd(adRequest);
	}

	/**
	 * Walks the cached list in order and skips installed packages. It returns the first app whose
	 * stored int, keyed by its package name, is below 1. For example, a stored 0 is returned and a
	 * stored 1 is passed over. It returns null if nothing matches.
	 */
	protected AppEntry getAppEntryAdmod() {
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() != 0) {
			for (AppEntry app : DefJalnotiaApp.appList) {
				if (UtilFunction.isAppInstall(this, app.getStrpackage()))
					continue;
				if (ReferenceControl.getIntValue(this, app.getStrpackage()) < 1)
					return app;
			}
		}
		return null;
	}

}
