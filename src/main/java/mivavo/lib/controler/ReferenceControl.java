/*
 * Reads and writes the library's settings: language and language code, whether the app is rated,
 * an ads count, a speaker error flag and a reminder interval. Every accessor opens the same
 * private preferences file through pref(), so all keys share one store. Each setter writes one key
 * with apply(). Each getter returns a fixed default while its key is unset: "" for text, false for
 * flags, 0 for counts and 2 for the interval.
 */
package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored settings, kept in one SharedPreferences file.
 */
public class ReferenceControl {
	private static final String PREF_NAME = "mivavo_lib_reference";
	private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
	private static final String KEY_LANGUAGE_CODE = "KEY_LANGUAGE_CODE";
	private static final String KEY_RATED_APP = "KEY_RATED_APP";
	private static final String KEY_NUM_ADS_APP = "KEY_NUM_ADS_APP";
	private static final String KEY_SPEAKER_ERROR = "KEY_SPEAKER_ERROR";
	private static final String KEY_INTERVAL_HAFT_HOUR_REMINDER = "KEY_INTERVAL_HAFT_HOUR_REMINDER";
	/**
	 * Two half hours, so a remind phrase comes every hour until the setting is changed.
	 */
	private static final int DEFAULT_INTERVAL_HAFT_HOUR_REMINDER = 2;

	/**
	 * Opens the file again on each call, so no instance is kept in a field.
	 */
	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getLanguage(Context context) {
		return pref(context).getString(KEY_LANGUAGE, "");
	}

	public static void setLanguage(Context context, String language) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// get straight after a set already reads the new value.
		pref(context).edit().putString(KEY_LANGUAGE, language).apply();
	}

	/**
	 * "" until a language is stored.
	 */
	public static String getLanguageCode(Context context) {
		return pref(context).getString(KEY_LANGUAGE_CODE, "");
	}

	public static void setLanguageCode(Context context, String code) {
		pref(context).edit().putString(KEY_LANGUAGE_CODE, code).apply();
	}

	public static boolean isRatedApp(Context context) {
		return pref(context).getBoolean(KEY_RATED_APP, false);
	}

	public static void setRatedApp(Context context, boolean rated) {
		pref(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
	}

	public static int getNumAdsApp(Context context) {
		// Goes through getIntValue, so the count is 0 before anything is stored.
		return getIntValue(context, KEY_NUM_ADS_APP);
	}

	public static void setNumAdsApp(Context context, int num) {
		pref(context).edit().putInt(KEY_NUM_ADS_APP, num).apply();
	}

	/**
	 * 0 when nothing is stored under key.
	 */
	public static int getIntValue(Context context, String key) {
		// The same 0 default serves every int key read through here.
		return pref(context).getInt(key, 0);
	}

	public static boolean isSpeakerError(Context context) {
		return pref(context).getBoolean(KEY_SPEAKER_ERROR, false);
	}

	public static void setSpeakerError(Context context, boolean error) {
		pref(context).edit().putBoolean(KEY_SPEAKER_ERROR, error).apply();
	}

	public static int getIntervalHaftHourReminder(Context context) {
		// While nothing is stored, this returns DEFAULT_INTERVAL_HAFT_HOUR_REMINDER rather than 0.
		return pref(context).getInt(KEY_INTERVAL_HAFT_HOUR_REMINDER, DEFAULT_INTERVAL_HAFT_HOUR_REMINDER);
	}
}
