/*
 * Holds one translation lookup: the source text, a result string per engine, a user-entered
 * result, two timestamps, favourite and delete flags, and a language type. It can be passed as a
 * Parcelable or through Java serialization. The parcel form writes nine strings and then two flag
 * bytes, and the Parcel constructor reads them back in the same order. The timestamps are not in
 * the parcel, so they come back null after a round trip. The eight-argument constructor derives id
 * from the text and language type, and the six-argument one leaves id and languageType null.
 */
package com.jalnotia.americanenglish.translate;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnotia.americanenglish.common.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and changing fields
 * can make earlier serialized copies unreadable.
 */
public class TranslateModel implements Serializable, Parcelable {
    private String id;
    private String textTranslate;
    private String resultGoogleTranslate;
    private String resultYandexTranslate;
    private String resultGlosbeTranslate;
    private String resultNaverTranslate;
    private String resultOfflineTranslate;
    /**
     * The six-argument constructor sets this to "", so it starts non-null there, unlike id.
     */
    private String resultYourTranslate;
    /**
     * Only reachable through its getter and setter; it is neither parcelled nor set by any
     * constructor.
     */
    private Date TimeCreate;
    private Date TimeUpdate;
    private boolean isFavorite;
    private boolean isDelete;
    private String languageType;

    public TranslateModel() {
    }

    /**
     * The parameter order here is text, Google, Yandex, Glosbe, Naver, offline. The eight-argument
     * constructor places the user result before Naver, so moving a call between them means
     * reordering the arguments.
     */
    public TranslateModel(String textTranslate, String resultGoogleTranslate, String resultYandexTranslate, String resultGlobseTranslate,
                          String resultNaverTrans, String resultOfflineTrans) {
        this.resultGoogleTranslate = resultGoogleTranslate;
        this.resultYandexTranslate = resultYandexTranslate;
        this.resultGlosbeTranslate = resultGlobseTranslate;
        this.resultYourTranslate = "";
        resultNaverTranslate = resultNaverTrans;
        this.resultOfflineTranslate = resultOfflineTrans;
        this.textTranslate = textTranslate;
    }

    public TranslateModel(String textTranslate, String resultGoogleTranslate, String resultYandexTranslate,
                          String resultGlosbeTranslate, String resultYourTranslate, String resultNaverTranslate,
                          String resultOfflineTranslate, String languageType) {
        // id is computed only here. Changing textTranslate or languageType later through setters
        // leaves id unchanged.
        this.id = Util.getPrimaryKey(textTranslate, languageType);
        this.textTranslate = textTranslate;
        this.resultGoogleTranslate = resultGoogleTranslate;
        this.resultYandexTranslate = resultYandexTranslate;
        this.resultGlosbeTranslate = resultGlosbeTranslate;
        this.resultYourTranslate = resultYourTranslate;
        this.resultNaverTranslate = resultNaverTranslate;
        this.resultOfflineTranslate = resultOfflineTranslate;
        this.languageType = languageType;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; adding a field means adding
     * it at the same position in both.
     */
    protected TranslateModel(Parcel in) {
        id = in.readString();
        textTranslate = in.readString();
        resultGoogleTranslate = in.readString();
        resultYandexTranslate = in.readString();
        resultGlosbeTranslate = in.readString();
        resultNaverTranslate = in.readString();
        resultOfflineTranslate = in.readString();
        resultYourTranslate = in.readString();
        languageType = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isFavorite = in.readByte() != 0;
        isDelete = in.readByte() != 0;
    }

    /**
     * Android finds this through the static field named CREATOR to rebuild instances, so the name
     * must not change.
     */
    public static final Creator<TranslateModel> CREATOR = new Creator<TranslateModel>() {
        @Override
        public TranslateModel createFromParcel(Parcel in) {
            return new TranslateModel(in);
        }

        @Override
        public TranslateModel[] newArray(int size) {
            // The array is filled with nulls; Android fills the slots.
            return new TranslateModel[size];
        }
    };

    public String getId() {
        return id;
    }

    /**
     * Sets id directly, with no check that it matches the text and language type.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTextTranslate() {
        return textTranslate;
    }

    public void setTextTranslate(String textTranslate) {
        this.textTranslate = textTranslate;
    }

    public String getResultGoogleTranslate() {
        return resultGoogleTranslate;
    }

    public void setResultGoogleTranslate(String resultGoogleTranslate) {
        this.resultGoogleTranslate = resultGoogleTranslate;
    }

    public String getResultYandexTranslate() {
        return resultYandexTranslate;
    }

    public void setResultYandexTranslate(String resultYandexTranslate) {
        this.resultYandexTranslate = resultYandexTranslate;
    }

    public String getResultGlosbeTranslate() {
        return resultGlosbeTranslate;
    }

    public void setResultGlosbeTranslate(String resultGlosbeTranslate) {
        this.resultGlosbeTranslate = resultGlosbeTranslate;
    }

    public String getResultYourTranslate() {
        return resultYourTranslate;
    }

    public void setResultYourTranslate(String resultYourTranslate) {
        this.resultYourTranslate = resultYourTranslate;
    }

    public Date getTimeCreate() {
        return TimeCreate;
    }

    public void setTimeCreate(Date timeCreate) {
        TimeCreate = timeCreate;
    }

    public Date getTimeUpdate() {
        return TimeUpdate;
    }

    public void setTimeUpdate(Date timeUpdate) {
        TimeUpdate = timeUpdate;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getResultNaverTranslate() {
        return resultNaverTranslate;
    }

    public void setResultNaverTranslate(String resultNaverTranslate) {
        this.resultNaverTranslate = resultNaverTranslate;
    }

    public String getResultOfflineTranslate() {
        return resultOfflineTranslate;
    }

    public void setResultOfflineTranslate(String resultOfflineTranslate) {
        this.resultOfflineTranslate = resultOfflineTranslate;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor relies on.
        dest.writeString(id);
        dest.writeString(textTranslate);
        dest.writeString(resultGoogleTranslate);
        dest.writeString(resultYandexTranslate);
        dest.writeString(resultGlosbeTranslate);
        dest.writeString(resultNaverTranslate);
        dest.writeString(resultOfflineTranslate);
        dest.writeString(resultYourTranslate);
        dest.writeString(languageType);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (isDelete ? 1 : 0));
    }
}
