/*
 * Callbacks that deliver translation results, errors, checks for whether a word is in the
 * favourites, and download outcomes to a view, either as strings or as a TranslateModel.
 */
package com.jalnotia.americanenglish.translate;

public interface TranslateView {

    void showMeanWordByGoogleFinish(String text);

    void showMeanWordByYandexFinish(String text);

    void showMeanWordByDbFinish(TranslateModel translateModel);

    void showMeanWordByOffline(String result);

    void showMeanWordByHistoryFinish(TranslateModel translateModel);

    void showError(String textEror);

    void showExistsWordInFavorite(boolean isExistsWord);

    void onDownLoadDataComplete();

    void onDownLoadDataError();
}
