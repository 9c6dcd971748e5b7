/*
 * Shows one phrase at a time in a RecorderFragment, lets the user step through a phrase list with
 * the left and right hand buttons, and plays each phrase's cached mp3. The list comes straight
 * from the launching Intent, unless the Intent marks a search or carries a category id; then
 * ServerDataController is started with handler, which reads the list from the message, applies
 * bookmarks and shows the first phrase. data, indexCurrent and phraseCurrentEntry are shared
 * state: each display step picks indexCurrent, reads phraseCurrentEntry from data, then swaps in a
 * new fragment that has this activity as its OnClickPhrase listener. In category mode the index
 * comes from UtilRandom instead of stepping.
 */
package com.jalnotia.americanenglish;

import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.RecorderFragment;
import com.jalnotia.americanenglish.fragment.test.BaseTestFragment;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class RecorderActivity extends BaseActivity implements OnClickPhrase {
    /**
     * Replaced as a whole by the Intent extra or by the server result; it can be null if the extra
     * is absent, so every reader checks null and size first.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    RecorderFragment curentFragment;
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    /**
     * Position of the shown phrase in data; it comes from the Intent and defaults to 0, and in
     * sequential mode it wraps around in both directions.
     */
    int indexCurrent = 0;
    boolean isSearch = false;
    /**
     * -1 means no category; any other value makes onCreate load through getData and makes
     * navigation pick random indexes.
     */
    int categoryId = -1;
    private MediaPlayer mp;

    /**
     * The Handler is built during activity construction, so handleMessage runs on the main thread
     * and may touch views and fragments.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess ws = (WebserviceMess) msg.obj;
            // A null payload leaves data and the screen unchanged.
            if (ws == null)
                return false;
            data = ((ArrayList<GeneralEntry>) ws.getData());

            BookMarkDB bookMarkDB = new BookMarkDB(RecorderActivity.this);
            // The fetched list goes through BookMarkDB.setBookmark before any fragment is built
            // from it.
            bookMarkDB.setBookmark(data);
            UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.background_green_600_color, this);
        setContentView(R.layout.activity_recorder);

        // Unchecked cast of the serialized extra; a missing extra leaves data null, and nothing is
        // then shown.
        data = (ArrayList<GeneralEntry>) this.getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        indexCurrent = this.getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
        categoryId = this.getIntent().getIntExtra("CATEGORY_ID", -1);
        isSearch = this.getIntent().getBooleanExtra(DefMessage.EXTRA_IS_SEARCH, false);

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousQuestion();
            }
        });

        initAds(true, true);

        // Search takes precedence over category; with neither, the Intent list is shown at once
        // with a longer 1200 ms fade.
        if (isSearch)
            getAllData();
        else if (categoryId != -1)
            getData();
        else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }

    }


    /**
     * Asks for every phrase with no parameter; the list arrives later in handler.
     */
    private void getAllData() {
        WebserviceMess ws = new WebserviceMess();
        ws.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        new ServerDataController(this, handler, ws).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void initSpeakPhrase() {
        if (data != null && data.size() != 0) {
            // phrases of a category are shown in random order
            if (categoryId != -1) {
                indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            }
            // indexCurrent must lie within data here, because in sequential mode the Intent
            // position is used unchanged.
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
            changeFragment(curentFragment);
        }
    }

    /**
     * Sends categoryId as the request data; the reply is handled by the same handler as
     * getAllData.
     */
    private void getData() {
        WebserviceMess ws = new WebserviceMess();
        ws.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        ws.setData(categoryId);
        new ServerDataController(this, handler, ws).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used for the first display with a fade; navigation uses the overload below with slide
     * animations.
     */
    protected void changeFragment(BaseTestFragment f) {
        f.setOnClickPhrase(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        ft.replace(R.id.main_fragment, f, "fragment");
        try {
            // The list can arrive after the state was saved; the phrase is still shown on return.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }

    /**
     * isNext true slides the new phrase in from the right and the old one out to the left; false
     * mirrors both directions.
     */
    private void changeFragment(BaseTestFragment f, boolean isNext) {
        f.setOnClickPhrase(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (isNext) {
            ft.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
                    R.animator.slide_fragment_horizontal_left_out);
        } else {
            ft.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
                    R.animator.slide_fragment_horizontal_right_out);
        }
        ft.replace(R.id.main_fragment, f, "fragment");

        try {
            // A plain commit throws IllegalStateException after the state is saved; the catch then
            // drops that transition and the old phrase stays.
            ft.commit();
        } catch (Exception e) {
        }

    }


    /**
     * Sequential example: with 5 phrases at index 4, the index becomes 5, which is not below the
     * size, so it wraps to 0.
     */
    private void nextQuestion() {
        if (data != null && data.size() != 0) {
            if (categoryId != -1) {
                indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            } else {
                indexCurrent++;
                if (indexCurrent >= data.size())
                    indexCurrent = 0;
            }
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
            changeFragment(curentFragment, true);
        }
    }

    /**
     * Sequential example: with 5 phrases at index 0, the index becomes -1 and wraps to 4, the last
     * entry.
     */
    private void previousQuestion() {
        if (data != null && data.size() != 0) {
            if (categoryId != -1) {
                indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            } else {
                indexCurrent--;
                if (indexCurrent < 0)
                    indexCurrent = data.size() - 1;
            }
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
            changeFragment(curentFragment, false);
        }
    }


    /**
     * Strips ?, ', ., , and ! and trims the ends; for example " Can't stop? " becomes "Cant stop".
     */
    protected String getNameSpeech() {
        String s = phraseCurrentEntry.getTitle().trim().replace("?", "").replace("'", "").trim();
        s = s.replace(".", "").trim();
        s = s.trim().replace(",", "").trim();
        s = s.trim().replace("!", "").trim();
        return s;
    }


    @Override
    protected void onAdShowed() {
        super.onAdShowed();
    }

    /**
     * Plays the cached mp3 of the entry at indexCurrent and reuses one MediaPlayer. Returns true
     * once playback starts and false on any exception. After a failure mp is released and null, so
     * the next call builds a new player.
     */
    protected boolean playSound() {
        // reset returns an existing player to the idle state, so a new data source can be set on
        // it.
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {

            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            // The file is looked up under the cache folder "jalnotia.americanenglish/audio" by the
            // entry's mp3 name.
            File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
            // If file is null no data source is set, so prepare throws IllegalStateException and
            // the catch returns false.
            if (file != null) {
                // The descriptor may be closed once setDataSource returns, so try-with-resources
                // closes the stream before prepare.
                try (FileInputStream fis = new FileInputStream(file)) {
                    mp.setDataSource(fis.getFD());
                }

            }
            // Synchronous prepare: it blocks the calling thread until the file is ready.
            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception e) {
            mp.release();
            mp = null;

            return false;

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player's native resources when the screen goes away.
        if (mp != null) mp.release();
        super.onDestroy();

    }

    @Override
    public void playSoundSd(String uriFileMp3) {
        // The uri argument is not read; the phrase at indexCurrent is played.
        playSound();
    }

    @Override
    public void playSoundAsset(String uriFileMp3) {

    }

    @Override
    public void playSoundSd(int pos) {

    }
}
