/*
 * Checks the phrase list and the audio download under Robolectric. The media player shadow records
 * each played source, which shows whether a tap played anything. The tests download a category's
 * zip from a local StubServer and check which files are left. They also cover failure from a
 * stopped server and from a body that is not an archive, adding all phrases to favourites before
 * and after loading, an empty category, the test button, and play all stepping through the rows.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhraseListTest {
    private GeneralEntry category;
    /**
     * Each source the shadow player prepares, in order; the size is the number of sounds played.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void startApp() {
        Robo.startApp();
        category = new ReadDB(Robo.context()).getListCategory().get(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private ListPharseActivity openCategory() {
        Intent intent = new Intent(Robo.context(), ListPharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
        ListPharseActivity activity = Robolectric.buildActivity(ListPharseActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listtopic);
        // The list loads in the background, and the adapter is only set once it has.
        Robo.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    private static File audio(String name) {
        // These tests treat a null return as "no such file".
        return UtilStorage.getCacheFile(Robo.context(), "jalnotia.americanenglish" + File.separator + "audio", name);
    }

    @Test
    public void aCategoryWithoutAudioDownloadsItFromTheServerAndThenPlaysAPhrase() throws Exception {
        // This test needs the server running; the failure tests below stop it or serve other
        // content.
        Robo.startServer();
        ListPharseActivity activity = openCategory();
        ListView list = activity.findViewById(R.id.listtopic);
        assertEquals("Greetings", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Hello, how are you? | Hello, how are you?", Robo.rows(list, R.id.tvkorean, R.id.tvtranslate).get(0));
        // Tapping a phrase with no audio plays nothing and starts the download screen.
        shadowOf(list).performItemClick(2);
        assertTrue(played.isEmpty());

        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadAudioActivity.class.getName(), download.getComponent().getClassName());
        DownloadAudioActivity downloader = Robolectric.buildActivity(DownloadAudioActivity.class, download).setup().get();
        // A finished download ends with result 200 and the bar at 100. The status text is left at
        // the extracting step.
        Robo.waitFor(downloader::isFinishing);
        assertEquals(200, shadowOf(downloader).getResultCode());
        assertEquals(100, ((android.widget.ProgressBar) downloader.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Extracting…", ((TextView) downloader.findViewById(R.id.txtDownloadStatus)).getText().toString());
        for (int id = 1; id <= 6; id++) {
            assertNotNull(audio(id + ".mp3"));
        }
        // The category has six phrases, so 7.mp3 must not exist, and the zip must not stay behind
        // after unpacking.
        assertNull(audio("7.mp3"));
        assertNull(audio("audio.zip"));

        // With the audio now present, the same tap plays one sound.
        shadowOf(list).performItemClick(2);
        assertEquals(1, played.size());
    }

    @Test
    public void aDownloadFromAStoppedServerShowsTheErrorAndEndsWith400() {
        // With no server to reach, the request itself fails.
        StubServer.stop();
        downloadFails();
    }

    @Test
    public void aDownloadThatIsNoArchiveShowsTheErrorAndEndsWith400() throws Exception {
        StubServer.stop();
        Path www = Files.createTempDirectory("www");
        Files.createDirectories(www.resolve("americanenglish/mp3"));
        // Serves a login-style page at the archive's path, so the download succeeds but unpacking
        // must fail in the same way as a lost connection.
        Files.write(www.resolve("americanenglish/mp3/greetings.zip"), "<html>Sign in to this network</html>".getBytes());
        StubServer.start(www);
        try {
            downloadFails();
        } finally {
            // Stopped in finally so the next test does not reach this directory.
            StubServer.stop();
        }
    }

    private void downloadFails() {
        Intent intent = new Intent(Robo.context(), DownloadAudioActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
        DownloadAudioActivity downloader = Robolectric.buildActivity(DownloadAudioActivity.class, intent).setup().get();
        // The error dialog keeps the downloader open until OK is pressed. It then finishes with
        // result 400 and leaves no audio.
        Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The audio could not be downloaded. Please try again later.", shadowOf(error).getMessage().toString());
        assertFalse(downloader.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idleFor(0);
        assertTrue(downloader.isFinishing());
        assertEquals(400, shadowOf(downloader).getResultCode());
        assertNull(audio("1.mp3"));
    }

    @Test
    public void addAllToFavouritesAsksNothingBeforeTheListHasLoaded() {
        // An executor that never runs a task stops the list from loading, so the favourite button
        // has no list to act on.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
        });
        Intent intent = new Intent(Robo.context(), ListPharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
        ListPharseActivity activity = Robolectric.buildActivity(ListPharseActivity.class, intent).setup().get();
        activity.findViewById(R.id.img_favorite).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCategoryWithoutPhrasesShowsAnEmptyList() {
        Intent intent = new Intent(Robo.context(), ListPharseActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", Robo.emptyCategory());
        ListPharseActivity activity = Robolectric.buildActivity(ListPharseActivity.class, intent).setup().get();
        // An empty category shows zero rows and does not start the download.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listtopic)).getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addAllToFavouritesMarksEveryPhraseToRemind() {
        ListPharseActivity activity = openCategory();
        activity.findViewById(R.id.img_favorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming marks all six phrases to remind. The write happens in the background, so both
        // checks below wait for it.
        dialog.findViewById(R.id.tv_ok).performClick();
        Robo.waitFor(() -> new BookMarkDB(activity).getAllRemindEntry().size() == 6);
        ListView list = activity.findViewById(R.id.listtopic);
        Robo.waitFor(() -> ((GeneralEntry) list.getAdapter().getItem(5)).isRemind());
    }

    @Test
    public void theTestButtonOpensTheCategoryTest() {
        ListPharseActivity activity = openCategory();
        // Drains any activity started while opening, so the next read is the one started by the
        // test button.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.cb_test).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(category.getId(), ((GeneralEntry) test.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());
    }

    @Test
    public void playAllStepsThroughThePhrasesHighlightingTheOnePlaying() throws Exception {
        for (int id = 1; id <= 6; id++) {
            // All six audio files are written first, so no download starts.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(UtilStorage.createCacheFile(Robo.context(), 1,
                    "jalnotia.americanenglish", "audio", id + ".mp3", true))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        ListPharseActivity activity = openCategory();
        ListView list = activity.findViewById(R.id.listtopic);
        int current = activity.getResources().getColor(R.color.main_jalnotia);
        // Play all starts with row 0 highlighted. Each sound lasts 1000 ms, so by 2600 ms the
        // second phrase is playing and highlighted.
        activity.findViewById(R.id.ic_play_all_sound).performClick();
        assertEquals(1, played.size());
        assertEquals(current, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvkorean)).getCurrentTextColor());
        Robo.idleFor(2600);
        assertEquals(2, played.size());
        assertEquals(current, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvkorean)).getCurrentTextColor());
        // A second press stops play all: no more sounds play during the next 5000 ms.
        activity.findViewById(R.id.ic_play_all_sound).performClick();
        Robo.idleFor(5000);
        assertEquals(2, played.size());
    }
}
