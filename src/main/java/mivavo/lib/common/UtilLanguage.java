/*
 * Works out which language the app uses: it prefers the code returned by ReferenceControl and
 * falls back to the device locale when that code is empty. Codes look like "en", or "zh-CN" and
 * "zh-TW" for Chinese. updateLanguage turns the resolved code into a Locale and puts it into the
 * resources configuration. The LanguageCodes arrays hold "Name, code" entries. setLanguageCode and
 * setLanguage fill in a first choice from the device, and chooseLanguage lets the user pick one
 * from a dialog, storing both the code and the display name.
 */
package mivavo.lib.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.jalnotia.library.R;

import mivavo.lib.controler.ReferenceControl;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class UtilLanguage {
	public static void updateLanguage(Context context) {
		// A region-suffixed code such as "zh-CN" gives language "zh" and region "CN".
		String[] code = getLanguageCode(context).split("-");
		Locale locale = code.length > 1 ? new Locale(code[0], code[1]) : new Locale(code[0]);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Returns the boolean value whether it is a vietnamese
	 * @return the boolean value
	 */
	public static boolean isVietnamese(Context mContext) {
		String languageCode = getLanguageCode(mContext);
		if (languageCode!=null && languageCode.equals("vi")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the boolean value whether it is a english
	 * @return the boolean value
	 */
	public static boolean isEnglish(Context mContext) {
		String languageCode = getLanguageCode(mContext);
		if (languageCode != null && languageCode.equals("en")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the boolean value whether it is a chinese
	 * @return the boolean value
	 */
	public static boolean isChinese(Context mContext) {
		String languageCode = getLanguageCode(mContext);
		// Either Chinese variant counts, but a plain "zh" does not. getLanguageCodeDevice appends
		// a region only for CN and TW, so a zh-HK device gives "zh" here.
		if (languageCode != null && (languageCode.equals("zh-CN") || languageCode.equals("zh-TW"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get language code of device
	 * @return Language Code of device
	 */
	public static String getLanguageCodeDevice(){
		String languageCodeDevice = "";
		try {
			languageCodeDevice = Locale.getDefault().getLanguage();
			// Only TW and CN get a suffix, so en-US yields "en" while zh-TW yields "zh-TW".
			String languageCodeCountry = Locale.getDefault().getCountry();
			if (languageCodeCountry.equals("TW") || languageCodeCountry.equals("CN")) {
				languageCodeDevice += "-"+languageCodeCountry;
			}
		} catch (Exception e) {}
		// Java reports Indonesian with the legacy code "in", which is rewritten here to "id". If
		// an exception is thrown above, the result is whatever was built so far, at worst the
		// empty string.
		if(languageCodeDevice.equals("in")){
			languageCodeDevice = "id";
		}
		return languageCodeDevice;
	}
	
	public static String getLanguage(Context context){
		return ReferenceControl.getLanguage(context);
	}
	
	public static String getLanguageCode(Context context){
		String languageCode = ReferenceControl.getLanguageCode(context);
		// An empty code means none has been chosen yet, so the result then follows the current
		// system locale.
		if(languageCode.equals("")){
			return getLanguageCodeDevice();
		} else {
			return languageCode;
		}
	}
	
	public static String getLangCodeForDb(Context context){
		String langCode = getLanguageCode(context);
		langCode = langCode.replace("-", "");//zh-TW:zhTW
		return langCode;
	}
	
	public static void setLanguageCode(Context context){
		String langCode = ReferenceControl.getLanguageCode(context);
		//Only continue when no language code is stored yet
		if(!langCode.equals("")){
			return;
		}
		// For example, a zh_TW device gives "zh-TW", which is stored only if some LanguageCodes
		// entry carries exactly that code. Otherwise the stored code stays empty and
		// getLanguageCode keeps following the device.
		langCode = getLanguageCodeDevice();
		//Language code of device is exist in definition
		if(isExistLanguageInDef(context, langCode) && ReferenceControl.getLanguageCode(context).equals("")){
			ReferenceControl.setLanguageCode(context, langCode);
			// This looks up the code just stored, so the matching display name is stored as well.
			setLanguage(context);
		}
	}
	
	public static void setLanguage(Context context){
		// Entries of LanguageCodes_original are split the same way as those of LanguageCodes, and
		// an entry without a comma gets the code "".
		String[] arrayLangOrg = context.getResources().getStringArray(R.array.LanguageCodes_original);
		String[] arrayLang = new String[arrayLangOrg.length];
		String[] arrayLangCode = new String[arrayLangOrg.length];
		int langCurrent = -1;
		for (int i = 0; i < arrayLangOrg.length; i++) {
			String lang[] = arrayLangOrg[i].split(",");
			arrayLang[i] = lang[0].trim();
			if (lang.length > 1) {
				arrayLangCode[i] = lang[1].trim();
			} else {
				arrayLangCode[i] = "";
			}
			//Get Language current
			if (arrayLangCode[i].equals(ReferenceControl.getLanguageCode(context)) 
					&& isExistLanguageInDef(context, arrayLangCode[i])) {
				langCurrent = i;
			}
		}
		//If langCode is defined => Set Language;
		if(langCurrent != -1){
			ReferenceControl.setLanguage(context, arrayLang[langCurrent]);
		}
	}
	
	public static boolean isExistLanguageInDef(Context mContext, String languageCode){
		String[] definedLanguage = mContext.getResources().getStringArray(R.array.LanguageCodes);
		String[] arrayLangCode = new String[definedLanguage.length];
		for (int i = 0; i < definedLanguage.length; i++) {
			// For example, "English, en" gives the code "en". The comparison is exact and
			// case-sensitive, and a commaless entry has code "", so an empty languageCode matches
			// it.
			String lang[] = definedLanguage[i].split(",");
			if (lang.length > 1) {
				arrayLangCode[i] = lang[1].trim();
			} else {
				arrayLangCode[i] = "";
			}
			if (languageCode.equals(arrayLangCode[i])) {
				return true;
			}
		}
		return false;
	}
	
	public static void chooseLanguage(final Context context, final View.OnClickListener onclick, boolean cancelable) {
		AlertDialog.Builder builder;
		// The constructor that takes a theme exists only from Honeycomb on, so older devices get
		// the default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		builder.setTitle(R.string.choose_language);
		builder.setCancelable(cancelable);
		
		String[] arrayLang = context.getResources().getStringArray(R.array.LanguageCodes);
		final String[] language = new String[arrayLang.length];
		final String[] code = new String[arrayLang.length];
		String languageCodeCurrent = ReferenceControl.getLanguageCode(context);
		int languageCodeIndex = -1;
		for (int i = 0; i < arrayLang.length; i++) {
			String[] lang = arrayLang[i].split(",");
			language[i] = lang[0].trim();
			if (lang.length == 1) {
				code[i] = "";
			} else {
				code[i] = lang[1].trim();
			}
			// With no stored code, a commaless entry is the one preselected. Otherwise -1 leaves
			// no item checked.
			if (languageCodeCurrent.equals(code[i])) {
				languageCodeIndex = i;
			}
		}
		
		builder.setSingleChoiceItems(language, languageCodeIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing an item stores the code and name together, calls the listener with a
				// null View, and closes the dialog. updateLanguage is not called here, so the new
				// locale is not applied at this point.
				ReferenceControl.setLanguageCode(context, code[which]);
				ReferenceControl.setLanguage(context, language[which]);
				if (onclick != null) {
					onclick.onClick(null);
				}
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		// Android's Dialog also enables cancelling when this is true, so it follows cancelable.
		alert.setCanceledOnTouchOutside(cancelable);
	}
}
