/*
 * Holds one list row: either a phrase record (title, translation, pinyin, audio file name,
 * category, star and score, remind flag) or, when type is UNIFIED_NATIVE_AD_VIEW_TYPE, a slot
 * carrying a native ad. It is Serializable so that whole lists of entries can be put into Intent
 * extras, as FavoriteFragment does when it opens the practice screens.
 */
package com.jalnotia.americanenglish.entry;

import android.content.Context;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.common.Def;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;

public class GeneralEntry  implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final int CONTENT_TYPE=1;
	public static final int UNIFIED_NATIVE_AD_VIEW_TYPE=2;

	/**
	 * The ids start at -1 and the strings start empty, so a freshly built entry holds no null
	 * strings.
	 */
	int id=-1;
	int catId=-1;
	String title="";
	String mp3="";
	String translate="";
	String pinyin="";
	int star=0;
	int score=0;
	boolean isRemind=false;

	private boolean isShowTranslate=false;


	/**
	 * Chooses between CONTENT_TYPE and UNIFIED_NATIVE_AD_VIEW_TYPE. Each new entry starts as
	 * content.
	 */
	private int type=CONTENT_TYPE;


	private UnifiedNativeAd unifiedNativeAd;



	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public boolean isRemind() {
		return isRemind;
	}

	public void setRemind(boolean remid) {
		this.isRemind = remid;
	}

	public String getTranslate() {
		return translate;
	}
	/**
	 * The value is trimmed, so a null argument throws NullPointerException here and in setTitle.
	 * setPinyin and setMp3 store their value as given.
	 */
	public void setTranslate(String translate) {
		this.translate = translate.trim();
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title.trim();
	}
	public String getMp3() {
		return mp3;
	}
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getScore() {
		// Only the value read here is clamped. The stored score keeps its sign.
		if(score<0){
			return 0;
		}
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}

	// score is measured against a maximum of 200 points, capped at 100 percent
	public int getPercent(){
		// Integer division truncates and the cap keeps it at 100 at most. For example, 150 gives
		// 75, 199 gives 99 and 260 gives 100. A negative score counts as 0, as in getScore.
		int phan_tram=100*getScore()/Def.NUMBER_SCORE_MAX;
		return  phan_tram<=100?phan_tram:100;
	}

	/**
	 * Joins the server_url and key string resources with nothing added between them, then "/mp3/"
	 * and the file name.
	 */
	public String getUrlAudio(Context context){
		return context.getString(R.string.server_url)+context.getString(R.string.key)+"/mp3/"+mp3;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UnifiedNativeAd getUnifiedNativeAd() {
		return unifiedNativeAd;
	}

	public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
		this.unifiedNativeAd = unifiedNativeAd;
	}

	public boolean isShowTranslate() {
		return isShowTranslate;
	}

	public void setShowTranslate(boolean showTranslate) {
		isShowTranslate = showTranslate;
	}
}
