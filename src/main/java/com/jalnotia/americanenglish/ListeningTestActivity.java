/*
 * Runs a listening quiz. It gets a phrase list straight from the intent, or from the server: every
 * phrase when searching, or one category's topics when a category id is given. It then shows a
 * ListeningPhraseFragment built from a randomly chosen phrase plus two other random phrases.
 * Before showing a question it checks that the phrase's mp3 is in the cache folder. If it is
 * missing, it asks the server for the phrase's category and opens DownloadAudioActivity, and
 * onResume advances to a question once the user comes back. The fragment gets this activity as its
 * OnClickPhrase listener, whose play methods share one MediaPlayer that is released in onDestroy.
 */
package com.jalnotia.americanenglish;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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
import com.jalnotia.americanenglish.fragment.ListeningPhraseFragment;
import com.jalnotia.americanenglish.fragment.test.BaseTestFragment;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ListeningTestActivity extends BaseActivity implements OnClickPhrase {
    /**
     * Phrase pool for questions; it is replaced by the server reply in handler and stays null if
     * the intent carries no list, which the question methods check for.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    /**
     * Index of the phrase being asked; playSound reads it to choose which cached mp3 to play,
     * whatever argument the fragment passes.
     */
    int indexCurrent = 0;
    /**
     * Indices of the two extra phrases handed to the fragment alongside the current one.
     */
    int ran2 = 1;
    int ran3 = 2;
    /**
     * -1 means no category was passed, so the intent's list is used as is.
     */
    int categoryId = -1;
    boolean isSearch = false;
    /**
     * Set once DownloadAudioActivity is launched; onResume reads and clears it.
     */
    boolean isHaveDownload = false;
    ListeningPhraseFragment curentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.background_light_green_a700_color, this);
        setContentView(R.layout.activity_listening_phrase);
        // Unchecked cast of the serialized extra; if the extra is absent, data becomes null and no
        // question is shown until a server reply fills it.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        isSearch = getIntent().getBooleanExtra(DefMessage.EXTRA_IS_SEARCH, false);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAds(true, true);
        // Search takes precedence over a category id; only when neither applies is the intent list
        // shown at once.
        if (isSearch) {
            getAllData();
        } else {
            if (categoryId != -1) {
                getData();
            } else {
                // The server paths fade the container in from handler instead, once their data
                // arrives.
                UtilFunction.fadein(this, R.id.main_fragment, 1200);
                initSpeakPhrase();
            }
        }

    }

    private void getAllData() {
        WebserviceMess webMess = new WebserviceMess();
        webMess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        // The reply goes to handler, the same callback that getData uses.
        new ServerDataController(this, handler, webMess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // pick a random phrase and show it as a listening question
    public void initSpeakPhrase() {
        if (data == null || data.size() == 0) return;
        // The previous index is passed with the range 0..size-1 so the helper can pick the next
        // one from it.
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        // if file audio not exists
        if (UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3()) == null) {
            // No fragment change happens here; the question appears only after the download screen
            // returns and onResume calls nextQuestion.
            downloadAudioCategory();
        } else {
            ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            // Both indexCurrent and ran2 are given to the helper when picking the third phrase.
            ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
            changeFragment(curentFragment);
        }
    }

    /**
     * Same selection as initSpeakPhrase, but the swap uses a sliding animation and a plain commit
     * instead of a fade.
     */
    public void nextQuestion() {
        if (data == null || data.size() == 0) return;
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        // if file audio not exists
        if (UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3()) == null) {
            downloadAudioCategory();
        } else {
            ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
            changeFragment(curentFragment, true);
        }
    }

    private void downloadAudioCategory() {
        // When offline, only a toast is shown; isHaveDownload stays false, so returning to the
        // activity will not advance.
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }
        WebserviceMess webMess = new WebserviceMess();
        webMess.setMessId(Def.MESS_ID_GET_CATEGORY);
        // Asks for the category of the phrase whose audio is missing, so the download screen can
        // fetch that category's files.
        webMess.setData(data.get(indexCurrent).getCatId());
        // request the category whose audio must be downloaded
        new ServerDataController(this, handlerdownloadCategory, webMess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Created on the main thread during construction, so it runs on the UI thread and may start an
     * activity.
     */
    Handler handlerdownloadCategory = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // catch data from server
            WebserviceMess mess = (WebserviceMess) ms.obj;
            if (null == mess) {
                return false;
            }

            GeneralEntry entry = (GeneralEntry) mess.getData();
            // start activity download audio
            Intent intent = new Intent(ListeningTestActivity.this, DownloadAudioActivity.class);
            intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, entry);
            startActivity(intent);
            // Set after startActivity so that the onResume following the user's return loads a
            // question whose audio may now be cached.
            isHaveDownload = true;
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first start, when the flag is still false, so no extra question is
        // loaded then.
        if (isHaveDownload) {
            nextQuestion();
        }
        // Cleared so that later resumes, for example after the screen turns off, do not skip the
        // shown question.
        isHaveDownload = false;
    }

    /**
     * Shared result callback for getAllData and getData: it swaps in the server list, marks
     * bookmarks on it, fades the container in and shows the first question.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // catch data from server
            WebserviceMess mess = (WebserviceMess) ms.obj;
            if (null == mess) {
                return false;
            }
            data = (ArrayList<GeneralEntry>) mess.getData();
            new BookMarkDB(ListeningTestActivity.this).setBookmark(data);
            UtilFunction.fadein(ListeningTestActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            return false;
        }
    });

    private void getData() {
        WebserviceMess webMess = new WebserviceMess();
        webMess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        webMess.setData(categoryId);
        new ServerDataController(this, handler, webMess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fade variant used for the first question; any exception from the commit is swallowed,
     * leaving the current fragment in place.
     */
    protected void changeFragment(BaseTestFragment targetFragment) {
        targetFragment.setOnClickPhrase(this);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        fragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");

        try {
            // The list can arrive after the state was saved; the question is still shown on
            // return.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception err) {

        }
    }

    private void changeFragment(BaseTestFragment targetFragment, boolean isNext) {
        targetFragment.setOnClickPhrase(this);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // isNext selects the slide direction: true enters from the right, false from the left.
        if (isNext) {
            fragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
                    R.animator.slide_fragment_horizontal_left_out);
        } else {
            fragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
                    R.animator.slide_fragment_horizontal_right_out);
        }
        fragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            // Unlike the fade variant, commit throws if state is already saved; the catch drops
            // that transition silently.
            fragmentTransaction.commit();
        } catch (Exception err) {
        }
    }

    /**
     * One player shared by asset and cache playback, so starting one sound replaces any other.
     */
    private MediaPlayer mp;

    protected boolean playSoundFromAsset(String uriFileMp3) {
        // A player that fails to reset is swapped for a fresh one rather than aborting playback.
        if (mp == null) {
            mp = new MediaPlayer();
        } else {
            try {
                mp.reset();
            } catch (Exception ex) {
                mp = new MediaPlayer();
            }
        }

        try {
            //stop playing if still play
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            //init mp
            AssetFileDescriptor descriptor = getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // MediaPlayer keeps its own reference to the file, so the descriptor can be closed
            // once setDataSource returns.
            descriptor.close();
            // Synchronous prepare; it blocks the UI thread until the file is ready.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception err) {
            // Releasing the player on any failure makes the next call build a new one.
            mp.release();
            mp = null;
        }
        return false;
    }

    /**
     * Always plays the cached mp3 of data[indexCurrent]; if that file is missing, no source is
     * set, prepare throws, and the catch releases the player and returns false.
     */
    protected boolean playSound() {
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }

        try {
            //stop playing if still play
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            //init mp
            File audioPath = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
            if (null != audioPath) {
                // try-with-resources closes the stream right after the player has taken the
                // descriptor.
                try (FileInputStream fis = new FileInputStream(audioPath)) {
                    mp.setDataSource(fis.getFD());
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception err) {
            mp.release();
            mp = null;
        }
        return false;
    }

    @Override
    public void playSoundSd(int pos) {
        playSound();
    }

    @Override
    public void playSoundSd(String uriFileMp3) {
        playSound();
    }

    @Override
    public void playSoundAsset(String uriFileMp3) {
        // Only the asset path uses its argument as the file to play.
        playSoundFromAsset(uriFileMp3);
    }

    @Override
    protected void onDestroy() {
        // Frees the native player held by mp when the activity ends.
        if (mp != null) mp.release();
        super.onDestroy();
    }


}
