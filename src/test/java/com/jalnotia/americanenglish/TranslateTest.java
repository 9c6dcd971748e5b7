/*
 * Robolectric tests of the translate action on the recorder screen. Setup starts the app, sets the
 * language code to "vi", and opens the recorder with a phrase list, and translateShownPhrase taps
 * the translate icon and builds the dictionary screen from the intent this starts. The tests run
 * the dictionary against the stub server, against a stopped server, and with no active network,
 * and check which result, progress and no-internet views are visible.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.translate.DictionaryActivity;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    private RecorderActivity recorder;

    @Before
    public void openAPhrase() {
        Robo.startApp();
        // The target language set here is the prefix the stub server's answers are expected to
        // carry, "[vi] ".
        ReferenceControl.setLanguageCode(Robo.context(), "vi");
        Intent intent = new Intent(Robo.context(), RecorderActivity.class)
                .putExtra("EXTRA_PHRASE_LIST_DATA", new ReadDB(Robo.context()).getListPharse(2));
        recorder = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        Robo.idleFor(0);
    }

    private DictionaryActivity translateShownPhrase() {
        RecorderTest.shown(recorder, R.id.img_translate).performClick();
        Intent intent = shadowOf(recorder).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        DictionaryActivity dictionary = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        // The phrase first shown by the recorder is "How much is this?", and the dictionary screen
        // is expected to show the same phrase as its example title.
        assertEquals("How much is this?", ((TextView) dictionary.findViewById(R.id.txt_example_title)).getText().toString());
        return dictionary;
    }

    private static String text(DictionaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhraseIsTranslatedByBothServicesThroughTheServer() throws Exception {
        Robo.startServer();
        DictionaryActivity dictionary = translateShownPhrase();
        // The test waits on the card_view_result_yandex view only, then expects the
        // card_view_result_google card and its result to be filled as well.
        Robo.waitFor(() -> dictionary.findViewById(R.id.card_view_result_yandex).getVisibility() == View.VISIBLE);
        assertEquals("[vi] How much is this?", text(dictionary, R.id.tv_result_google));
        assertEquals("[vi] How much is this?", text(dictionary, R.id.tv_result_yandex));
        assertEquals(View.VISIBLE, dictionary.findViewById(R.id.card_view_result_google).getVisibility());
        assertEquals(View.GONE, dictionary.findViewById(R.id.pb_dictionary_search).getVisibility());
        assertEquals(View.GONE, dictionary.findViewById(R.id.layout_no_internet).getVisibility());

        dictionary.findViewById(R.id.btn_open_translate).performClick();
        Intent full = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, full.getAction());
        // The full translation is opened as a view intent whose "text" query parameter carries the
        // phrase.
        assertEquals("How much is this?", full.getData().getQueryParameter("text"));
        Robo.idleFor(0);
        dictionary.findViewById(R.id.btnOk).performClick();
        assertTrue(dictionary.isFinishing());
    }

    @Test
    public void aFailedRequestShowsTheNoInternetPanel() {
        // Stopping the server makes the translation requests fail, which should bring up the
        // no-internet panel.
        StubServer.stop();
        DictionaryActivity dictionary = translateShownPhrase();
        Robo.waitFor(() -> dictionary.findViewById(R.id.layout_no_internet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dictionary.findViewById(R.id.card_view_result_google).getVisibility());
        assertEquals(View.GONE, dictionary.findViewById(R.id.pb_dictionary_search).getVisibility());
    }

    @Test
    public void offlineTheTranslateIconOnlySaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) Robo.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecorderTest.shown(recorder, R.id.img_translate).performClick();
        // Offline, the icon starts no activity and shows only the toast.
        assertNull(shadowOf(recorder).getNextStartedActivity());
        assertEquals("Connect to the internet to translate.", ShadowToast.getTextOfLatestToast());
    }
}
