/*
 * Checks the recorder screen under Robolectric. Each test opens RecorderActivity with a phrase
 * list and position, or in search mode, and reads the shown fragment by its tag. The tests cover
 * stepping with the hand buttons and wrapping at both ends, the countdown before recording, stop
 * and listen, the record button when permission is missing, and the search mode that loads every
 * phrase. The media player shadow records each source it prepares, so the tests can count
 * playbacks.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private ArrayList<GeneralEntry> phrases;
    /**
     * Every source the shadow player prepares; cleared before the listen check so only that
     * playback is counted.
     */
    private final ArrayList<Object> played = new ArrayList<>();

    @Before
    public void startApp() {
        Robo.startApp();
        phrases = new ReadDB(Robo.context()).getListPharse(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * Opens at position over the phrases of category 1. idleFor(0) lets the first fragment commit
     * before it is read.
     */
    private RecorderActivity openList(int position) {
        Intent intent = new Intent(Robo.context(), RecorderActivity.class)
                .putExtra("EXTRA_PHRASE_LIST_DATA", phrases).putExtra("EXTRA_POSITION_PHRASE_ENTRY", position);
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        Robo.idleFor(0);
        return activity;
    }

    static View shown(Activity activity, int id) {
        // Looks inside the fragment tagged "fragment", so the lookup follows whichever phrase is
        // shown.
        return activity.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(id);
    }

    static String shownTitle(Activity activity) {
        return ((TextView) shown(activity, R.id.tvenglish)).getText().toString();
    }

    @Test
    public void aListOpensAtItsPositionAndTheHandsStepThroughItWrapping() {
        // Position 2 of the six Greetings phrases. One step right goes to 3.
        RecorderActivity activity = openList(2);
        assertEquals("Nice to meet you.", shownTitle(activity));
        activity.findViewById(R.id.img_hand_right).performClick();
        Robo.idleFor(0);
        assertEquals("See you later.", shownTitle(activity));
        // Four steps left from position 3 go to 2, 1 and 0, then wrap to the last, 5.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.img_hand_left).performClick();
            Robo.idleFor(0);
        }
        assertEquals("Have a nice day!", shownTitle(activity));
        // One step right from the last wraps to position 0.
        activity.findViewById(R.id.img_hand_right).performClick();
        Robo.idleFor(0);
        assertEquals("Hello, how are you?", shownTitle(activity));
    }

    @Test
    public void recordingStartsAfterTheCountdownStopsAndCanBeListenedTo() throws Exception {
        // With permission granted, record runs the countdown instead of asking for permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecorderActivity activity = openList(0);
        assertEquals(View.GONE, shown(activity, R.id.ln_btn_listen).getVisibility());
        shown(activity, R.id.ln_btn_record).performClick();
        // After 10 ms the countdown shows 3 and stop is still hidden. After 3100 ms more,
        // recording has begun and stop shows.
        Robo.idleFor(10);
        assertEquals("3", ((TextView) shown(activity, R.id.tv_record)).getText().toString());
        assertEquals(View.GONE, shown(activity, R.id.ln_btn_stop).getVisibility());
        Robo.idleFor(3100);
        assertEquals("Recording…", ((TextView) shown(activity, R.id.tv_record)).getText().toString());
        assertEquals(View.VISIBLE, shown(activity, R.id.ln_btn_stop).getVisibility());
        // Stop hides itself, shows listen and resets the label to Record.
        shown(activity, R.id.ln_btn_stop).performClick();
        assertEquals(View.GONE, shown(activity, R.id.ln_btn_stop).getVisibility());
        assertEquals(View.VISIBLE, shown(activity, R.id.ln_btn_listen).getVisibility());
        assertEquals("Record", ((TextView) shown(activity, R.id.tv_record)).getText().toString());

        // What the microphone would have written, under the name the recorder gives the phrase.
        File clip = UtilStorage.createCacheFile(activity, 1, "jalnotia.americanenglish", "recorder", "hello_how_are_you", false);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Cleared so the count below covers only the listen tap.
        played.clear();
        shown(activity, R.id.ln_btn_listen).performClick();
        assertEquals(1, played.size());
        // A fresh screen finds the stored clip and shows listen straight away.
        RecorderActivity again = openList(0);
        assertEquals(View.VISIBLE, shown(again, R.id.ln_btn_listen).getVisibility());
    }

    @Test
    public void withoutThePermissionRecordOnlyAsksForIt() {
        RecorderActivity activity = openList(0);
        // Without the permission, the tap only requests RECORD_AUDIO.
        shown(activity, R.id.ln_btn_record).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Waiting longer than the countdown shows that no recording started and no clip was
        // written.
        Robo.idleFor(4000);
        assertEquals("Record", ((TextView) shown(activity, R.id.tv_record)).getText().toString());
        assertEquals(View.GONE, shown(activity, R.id.ln_btn_stop).getVisibility());
        assertNull(UtilStorage.getCacheFile(activity, "jalnotia.americanenglish/recorder", "hello_how_are_you"));
    }

    @Test
    public void fromSearchEveryPhraseLoadsAndThePositionShowsFirst() {
        Intent intent = new Intent(Robo.context(), RecorderActivity.class)
                .putExtra("EXTRA_IS_SEARCH", true).putExtra("EXTRA_POSITION_PHRASE_ENTRY", 7);
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        Robo.waitFor(() -> activity.getFragmentManager().findFragmentByTag("fragment") != null);
        assertEquals("I would like to buy this.", shownTitle(activity));
        // From position 7, five steps right go 8, 9, 10, 11 and then wrap to 0, so the search list
        // holds 12 phrases.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.img_hand_right).performClick();
            Robo.idleFor(0);
        }
        assertEquals("Hello, how are you?", shownTitle(activity));
    }
}
