package mivavo.lib.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shared helpers for connectivity, screen size, store links and fade-in animations.
 */
public class UtilFunction {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * per is a fraction of the screen width, e.g. 0.9 on a 1000 px wide screen gives 900.
	 */
	public static int getSreenWidth(Context context, double per) {
		return (int) (context.getResources().getDisplayMetrics().widthPixels * per);
	}

	/**
	 * Opens the store page of packageName, in the web store when no store app is installed.
	 */
	public static void gotoAppMarket(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static void gotoJalnotiaFanpageFB(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/jalnotia")));
	}

	public static boolean isAppInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void fadein(Activity activity, int viewId, int duration) {
		fadeInView(activity.findViewById(viewId), duration);
	}

	public static void fadeInView(View view, int duration) {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(duration);
		view.startAnimation(fade);
	}
}
