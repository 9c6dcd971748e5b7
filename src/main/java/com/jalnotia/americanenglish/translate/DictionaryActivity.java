/*
 * Translates one phrase by reading two endpoints under the server_url string on a background task;
 * the phrase and its source and target language codes come as intent extras. The task returns a
 * three-item array, an error code first or null followed by the two texts. onPostExecute then
 * either fills both cards or shows the no-internet layout. The buttons either close the screen or
 * open the Google Translate web page for the same phrase and languages.
 */
package com.jalnotia.americanenglish.translate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.common.Def;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows the Google and the Yandex translation of a phrase, both asked for through the server
 * setting. OK closes; the other button opens the full translator for the phrase.
 */
public class DictionaryActivity extends Activity implements TranslateView {
    TextView textTitle;
    TextView meanGoogle;
    TextView meanYandex;
    LinearLayout cardGoogle;
    LinearLayout cardYandex;
    LinearLayout layoutNoInternet;
    SmoothProgressBar progressBar;

    private Unbinder unbinder;
    private String word, fromCode, toCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        // Fills the view fields; it must follow setContentView and come before the first use of
        // textTitle.
        unbinder = new DictionaryActivity_ViewBinding(this);
        word = getIntent().getStringExtra(Def.EXTRA_WORD_TRANSLATE);
        fromCode = getIntent().getStringExtra(Def.EXTRA_FROM_TRANSLATE);
        toCode = getIntent().getStringExtra(Def.EXTRA_TO_TRANSLATE);
        textTitle.setText(word);
        new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both answers, Google's then Yandex's, or the error code in place of the first.
     */
    private class TranslateTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // A null or blank phrase gives TEXT_EMPTY without touching the network.
            if (word == null || word.trim().isEmpty()) {
                return new String[]{String.valueOf(Contants.ErrorCode.TEXT_EMPTY)};
            }
            try {
                // Only the phrase is URL-encoded; the language codes go into the query as given.
                String text = URLEncoder.encode(word, "UTF-8");
                String server = getString(R.string.server_url) + "translate/";
                // The two reads run one after the other; if either throws, both texts are lost and
                // NETWORK is returned.
                return new String[]{null,
                        read(server + "google?sl=" + fromCode + "&tl=" + toCode + "&q=" + text),
                        read(server + "yandex?lang=" + fromCode + "-" + toCode + "&text=" + text)};
            } catch (Exception e) {
                return new String[]{String.valueOf(Contants.ErrorCode.NETWORK)};
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The screen may have closed while the task ran; nothing is drawn then.
            if (isDestroyed()) {
                return;
            }
            if (result[0] != null) {
                // The code itself is not shown; every error gives the same no-internet layout.
                showError(result[0]);
                return;
            }
            showMeanWordByGoogleFinish(result[1]);
            showMeanWordByYandexFinish(result[2]);
        }
    }

    /**
     * Reads the whole response as UTF-8 and joins its lines with \n, so "a\r\nb" comes back as
     * "a\nb", with no trailing newline.
     */
    private static String read(String url) throws Exception {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(text.length() == 0 ? "" : "\n").append(line);
            }
        }
        return text.toString();
    }

    @Override
    public void showMeanWordByGoogleFinish(String text) {
        // Whichever card is filled first hides the progress bar.
        progressBar.setVisibility(View.GONE);
        cardGoogle.setVisibility(View.VISIBLE);
        meanGoogle.setText(text);
    }

    @Override
    public void showMeanWordByYandexFinish(String text) {
        progressBar.setVisibility(View.GONE);
        cardYandex.setVisibility(View.VISIBLE);
        meanYandex.setText(text);
    }

    /**
     * The remaining TranslateView callbacks do nothing on this screen.
     */
    @Override
    public void showMeanWordByDbFinish(TranslateModel translateModel) {
    }

    @Override
    public void showMeanWordByOffline(String result) {
    }

    @Override
    public void showMeanWordByHistoryFinish(TranslateModel translateModel) {
    }

    @Override
    public void showError(String textEror) {
        progressBar.setVisibility(View.GONE);
        cardGoogle.setVisibility(View.GONE);
        cardYandex.setVisibility(View.GONE);
        layoutNoInternet.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExistsWordInFavorite(boolean isExistsWord) {
    }

    @Override
    public void onDownLoadDataComplete() {
    }

    @Override
    public void onDownLoadDataError() {
    }

    void OnClickOk() {
        finish();
    }

    void OnClickSearch() {
        // Uri.encode escapes the phrase, so spaces and & in it do not break the query.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.google.com/?sl=" + fromCode
                + "&tl=" + toCode + "&text=" + Uri.encode(word))));
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the activity is torn down by super.onDestroy.
        unbinder.unbind();
        super.onDestroy();
    }
}
