/*
 * Checks the listening test screen under Robolectric. The media player shadow counts each source
 * it prepares and gives every one a length of 1000 ms. One test writes the phrase audio files
 * itself, answers wrong and then right, and follows the sounds, colours and the move to the next
 * question. The other starts without audio and expects the download screen, then a question once
 * the files exist and the activity resumes.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.ListeningPhraseFragment;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
    private ArrayList<GeneralEntry> phrases;
    private final List<String> sounds = new ArrayList<>();
    /**
     * The count of sources the shadow player has prepared, raised once per prepare by the provider
     * below.
     */
    private int played;

    @Before
    public void startApp() {
        Robo.startApp();
        phrases = new ReadDB(Robo.context()).getListPharse(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played++;
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * What the category download would leave in storage.
     */
    private void supplyAudio() throws Exception {
        // The shadow player never reads the file content; only a file under each phrase's mp3 name
        // has to exist.
        for (GeneralEntry phrase : phrases) {
            try (FileOutputStream out = new FileOutputStream(UtilStorage.createCacheFile(Robo.context(), 1,
                    "jalnotia.americanenglish", "audio", phrase.getMp3(), true))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
    }

    private static ListeningPhraseFragment question(ListeningTestActivity activity) {
        return (ListeningPhraseFragment) activity.getFragmentManager().findFragmentByTag("fragment");
    }

    @Test
    public void aWrongPickSoundsIncorrectAndTheRightOneSoundsCorrectAndMovesOn() throws Exception {
        supplyAudio();
        Intent intent = new Intent(Robo.context(), ListeningTestActivity.class).putExtra("EXTRA_PHRASE_LIST_DATA", phrases);
        ListeningTestActivity activity = Robolectric.buildActivity(ListeningTestActivity.class, intent).setup().get();
        // 600 ms lets the first question appear and its phrase play once.
        Robo.idleFor(600);
        ListeningPhraseFragment fragment = question(activity);
        assertEquals(1, played);
        // Replaces the fragment's listener so the asset names it asks for are recorded and still
        // passed on to the activity.
        fragment.setOnClickPhrase(new OnClickPhrase() {
            @Override
            public void playSoundAsset(String name) {
                sounds.add(name);
                activity.playSoundAsset(name);
            }

            @Override
            public void playSoundSd(String soundPath) {
            }

            @Override
            public void playSoundSd(int pos) {
            }
        });
        String answer = ((GeneralEntry) fragment.getArguments().getSerializable("EXTRA_PHRASE_ENTRY")).getTitle();
        List<TextView> right = new ArrayList<>();
        List<TextView> wrong = new ArrayList<>();
        for (int id : new int[]{R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3}) {
            TextView option = fragment.getView().findViewById(id);
            (option.getText().toString().equals(answer) ? right : wrong).add(option);
        }
        // Exactly one of the three buttons carries the phrase's title.
        assertEquals(1, right.size());
        assertEquals(2, wrong.size());

        // A wrong pick plays incorrect.mp3 and turns red; the count of 2 includes that sound.
        wrong.get(0).performClick();
        assertEquals("incorrect.mp3", sounds.get(0));
        assertEquals(R.drawable.btn_red_background, shadowOf(wrong.get(0).getBackground()).getCreatedFromResId());
        assertEquals(2, played);
        right.get(0).performClick();
        assertEquals("correct.mp3", sounds.get(1));
        assertEquals(3, played);
        assertEquals(R.drawable.background_answer_correct, shadowOf(right.get(0).getBackground()).getCreatedFromResId());
        // After the right pick, the question stays for 1000 ms and moves on within the next 600
        // ms.
        Robo.idleFor(1000);
        assertTrue(question(activity) == fragment);
        Robo.idleFor(600);
        assertNotSame(fragment, question(activity));
    }

    @Test
    public void aMissingAudioOpensTheDownloadAndAQuestionFollowsOnReturn() throws Exception {
        // Only the category id is passed and no audio is stored, so the activity starts the
        // download instead of showing a question.
        Intent intent = new Intent(Robo.context(), ListeningTestActivity.class).putExtra("CATEGORY_ID", 1);
        ActivityController<ListeningTestActivity> controller = Robolectric.buildActivity(ListeningTestActivity.class, intent).setup();
        ListeningTestActivity activity = controller.get();
        Robo.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadAudioActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("Greetings", ((GeneralEntry) download.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getTitle());
        assertEquals(null, question(activity));
        supplyAudio();
        // Resuming after the files exist brings up a question.
        controller.pause().resume();
        Robo.idleFor(0);
        assertTrue(question(activity) != null);
    }
}
