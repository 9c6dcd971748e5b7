/*
 * Runs a randomized quiz over a list of phrase entries and keeps a running score for one category.
 * onCreate reads the list, a starting index and the category from the intent; when the category id
 * is not -1 the list is fetched from the server instead, and the result arrives in handler. Each
 * question picks a target entry and three distractor indices, then picks a random question type
 * that decides which fragment replaces the main container, with this activity registered as the
 * fragment's OnClickPhrase callback. Speaking questions use the in-app recognizer, or the system
 * recognizer once the stored speaker-error flag is set; both map a similarity score to 1–5 stars,
 * add three points per star, and advance after one second.
 */
package com.jalnotia.americanenglish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.test.BaseTestFragment;
import com.jalnotia.americanenglish.fragment.test.TestCompleteWordFragment;
import com.jalnotia.americanenglish.fragment.test.TestKoreanNativeFragment;
import com.jalnotia.americanenglish.fragment.test.TestListeningKoreanFragment;
import com.jalnotia.americanenglish.fragment.test.TestListeningNativeFragment;
import com.jalnotia.americanenglish.fragment.test.TestNativeKoreanFragment;
import com.jalnotia.americanenglish.fragment.test.TestSpeakingFragment;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;
import com.jalnotia.americanenglish.voice.BaseVoiceRecognizer;
import com.jalnotia.americanenglish.voice.NoPopupVoiceRecognizer;
import com.jalnotia.americanenglish.voice.Speaker;
import com.jalnotia.americanenglish.voice.VoiceRecognitionListener;
import com.daimajia.numberprogressbar.NumberProgressBar;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Question state is held in fields shared by the click listeners, the recognizer callbacks and
 * onActivityResult, all of which run on the main thread through Handler or listener callbacks.
 */
public class TestActivity extends BaseActivity implements OnClickPhrase {
    NumberProgressBar numberBar;
    TextView tvScore;
    Speaker speaker;
    NoPopupVoiceRecognizer voice;
    /**
     * Request code for the system recognizer; onActivityResult handles only results that carry
     * this code.
     */
    private final int SPEECH_RECOGNITION_CODE = 1111;
    /**
     * Replaced either by the intent extra in onCreate or by the server result in handler; every
     * question method returns early while it is null or empty.
     */
    ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    GeneralEntry categoryEntry = new GeneralEntry();
    /**
     * indexCurrent is the entry being asked; ran2, ran3 and ran4 index the three distractors
     * passed to multiple-choice fragments. The initial values only last until initSpeakPhrase
     * first runs.
     */
    int indexCurrent = 0, ran2 = 1, ran3 = 2, ran4 = 3;
    /**
     * The fragment now on screen; the recognition callbacks ask it whether it is a speaking
     * question before they award stars.
     */
    BaseTestFragment curentFragment;
    /**
     * The last level drawn by the speaker view; it is reset to -2.5 at each start of speech and
     * then moved in fixed steps by onSpeeching.
     */
    double levelsoundBefore = -2.5;
    /**
     * countSpeech counts re-listens within one spoken attempt. scoreOld is the category score when
     * the current question began, which nextQuestion compares against.
     */
    int countSpeech = 0, scoreOld;
    /**
     * Assigned only in onSpeeching, so once any sound level has arrived, later starts of speech
     * schedule no five-second timeout check.
     */
    boolean isSuccessVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        setContentView(R.layout.activity_test);
        // The unchecked cast assumes the extra is a serialized list of GeneralEntry; it may be
        // absent when the list is fetched by category id.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        // Used as the first argument to the random pick in initSpeakPhrase rather than being shown
        // directly.
        indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);

        numberBar = findViewById(R.id.numberbar);
        tvScore = findViewById(R.id.tv_score);
        // Baseline for nextQuestion's check of whether the score fell during a question.
        scoreOld = categoryEntry.getScore();

        numberBar.setProgress(categoryEntry.getPercent());
        tvScore.setText(categoryEntry.getScore() + "");

        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks run in order: microphone permission, connectivity, the stored speaker-error flag,
        // and then the in-app recognizer. When permission is missing, the tap only requests it and
        // returns, so the user must tap again after granting.
        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(TestActivity.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }
                if (!UtilFunction.isOnline(TestActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, TestActivity.this);
                    return;
                }

                // The flag is set by the five-second timeout in startVoice; while it reads true,
                // every tap goes to the system recognizer.
                if (ReferenceControl.isSpeakerError(TestActivity.this)) {
                    startSpeakerGoogle();
                    return;
                }
                if (!speaker.isVoicing()) {
                    speaker.moveUp(500);
                    Toast toast = Toast.makeText(TestActivity.this,
                            getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getTitle(),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // TimerTask runs on a background thread, so it posts to handlerStartVoice,
                    // which calls startVoice on the main thread after the 500 ms move-up
                    // animation.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handlerStartVoice.sendEmptyMessage(0);
                        }
                    }, 500);
                } else if (voice != null) {
                    voice.listen(getNameSpeech());
                    countSpeech++;
                }
            }

        });


        initAds(true, true);
        // An id of -1 means the list came with the intent and the first question can be shown now;
        // any other id waits for getData's reply in handler.
        if (categoryEntry.getId() != -1) {
            getData();
        } else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    /**
     * Shows the first question with a fade. With an empty or null list it returns and no fragment
     * is added.
     */
    public void initSpeakPhrase() {
        if (data == null || data.size() == 0) {
            return;
        }
        // Each later pick is passed the indices chosen before it, together with the range 0 to
        // size−1.
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        initCurrentFragment();
        changeFragment(curentFragment);
    }

    /**
     * Advances with a slide animation. If the score dropped during the question, for example from
     * 30 to 27, the entry is flagged for review and bookmarked before the next entry is chosen.
     */
    public void nextQuestion() {
        if (data == null || data.size() == 0) {
            return;
        }
        if (scoreOld > categoryEntry.getScore()) {
            phraseCurrentEntry.setRemind(true);
            new BookMarkDB(TestActivity.this).addBookmarkEntry(phraseCurrentEntry);
        }
        // Resets the baseline so that the next question is judged only by its own score changes.
        scoreOld = categoryEntry.getScore();
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        initCurrentFragment();
        changeFragment(curentFragment, true);
    }

    /**
     * Builds, but does not show, the fragment for phraseCurrentEntry. Only the first entry's
     * isShowTranslate decides which range of types is drawn from.
     */
    private void initCurrentFragment() {
        // Without a translation the translation-based question types (6..8) are left out
        int type = UtilRandom.random(0, !data.get(0).isShowTranslate() ? Def.MAX_TYPE_WITH_NATIVE : Def.MAX_TYPE);
        switch (type) {
            case Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN:
                curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry,
                        data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            // Three type values map to the same word-completion fragment.
            case Def.TYPE_TEST_WORD_COMPLETE:
            case Def.TYPE_TEST_WORD_COMPLETE_2:
            case Def.TYPE_TEST_WORD_COMPLETE_3:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_NATIVE:
                curentFragment = TestListeningNativeFragment.newInstance(phraseCurrentEntry,
                        data.get(ran2), data.get(ran3), data.get(ran4));

                break;
            case Def.TYPE_TEST_KOREAN_CHOOSE_NATIVE:
                curentFragment = TestKoreanNativeFragment.newInstance(phraseCurrentEntry,
                        data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_NATIVE_CHOOSE_KOREAN:
                curentFragment = TestNativeKoreanFragment.newInstance(phraseCurrentEntry,
                        data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            // The speaking question covers any type value not listed above, and it is the only
            // branch that shows the speaker button.
            default:
                curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                speaker.show();
                break;
        }
    }

    public void updateTextCoin() {

    }

    /**
     * Created when the activity is constructed, so it handles messages on the main thread. It
     * clears countSpeech so that each tap-started attempt gets a fresh re-listen allowance.
     */
    @SuppressLint("HandlerLeak")
    final Handler handlerStartVoice = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            countSpeech = 0;
            startVoice();
            return false;
        }
    });

    /**
     * Sends the topic-list message id and the category id to ServerDataController on the thread
     * pool; the reply is delivered to handler.
     */
    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        mess.setData(categoryEntry.getId());
        new ServerDataController(this, this.handler, mess)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Server reply: a null payload leaves the screen without a question. Otherwise the list is
     * passed through BookMarkDB.setBookmark before initSpeakPhrase, so the first fragment receives
     * entries that have already been processed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess obj = (WebserviceMess) ms.obj;
            if (obj == null) {
                return false;
            }
            data = (ArrayList<GeneralEntry>) obj.getData();
            new BookMarkDB(TestActivity.this).setBookmark(data);
            UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            downloadAudio();
            return false;
        }
    });

    /**
     * Only the first entry's mp3 is checked. If it is cached, the whole category is treated as
     * downloaded. An empty list has nothing to download.
     */
    private void downloadAudio() {
        if (data == null || data.size() == 0) {
            return;
        }
        File fileAudio = UtilStorage.getCacheFile(this,
                Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(0).getMp3());
        if (fileAudio != null) {
            return;
        }
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }
        // Opens the download screen for the whole category instead of downloading here.
        Intent intent = new Intent(this, DownloadAudioActivity.class);
        intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
        startActivity(intent);
    }


    /**
     * Used for the first question only: it fades in, and commitAllowingStateLoss lets the server
     * reply be shown even after state has been saved.
     */
    protected void changeFragment(BaseTestFragment targetFragment) {
        targetFragment.setOnClickPhrase(this);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        transaction.replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            // The list can arrive after the state was saved; the question is still shown on return.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Used by nextQuestion, which always passes true; false would slide in the opposite direction.
     * Plain commit() throws once state has been saved, and the catch then leaves the previous
     * fragment in place.
     */
    private void changeFragment(BaseTestFragment targetFragment, boolean isNext) {
        targetFragment.setOnClickPhrase(this);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        if (isNext) {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        } else {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        }
        transaction.replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * When online, skipQuestion advances through displayInterstitial; this override hides the
     * speaker and moves on one second after the ad is shown.
     */
    @Override
    protected void onAdShowed() {
        super.onAdShowed();
        speaker.hideAnimation(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextQuestion();
            }
        }, 1000);
    }

    /**
     * Shows the change with a sign, so 12 shows as "+12", -3 as "-3" and 0 as "0", then adds it to
     * the category total and refreshes the label and progress bar.
     */
    public void updateScore(int score) {
        String text = score + " " + getString(R.string.score);
        if (score > 0) {
            text = "+" + score + " " + getString(R.string.score);
        }
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 10);
        toast.show();

        categoryEntry.setScore(score + categoryEntry.getScore());
        tvScore.setText(categoryEntry.getScore() + "");
        numberBar.setProgress(categoryEntry.getPercent());
        Animation shake = AnimationUtils.loadAnimation(this, R.animator.scale_textview);
        tvScore.startAnimation(shake);

        // The category is saved on a separate thread so that the database write does not block the
        // UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new BookMarkDB(TestActivity.this).addCategoryBookmark(categoryEntry, 0);
            }
        }).start();
    }

    /**
     * The recognizer and its listener are created on the first call only and reused afterwards;
     * every call starts listening for the current phrase's cleaned title.
     */
    public void startVoice() {
        if (voice == null) {
            voice = new NoPopupVoiceRecognizer(TestActivity.this, new VoiceRecognitionListener() {
                @Override
                public void onStartOfSpeech() {
                    // Marks the speaker as listening, which changes what the next tap on it does,
                    // and starts the level display from -2.5.
                    speaker.setVoicing(true);
                    levelsoundBefore = -2.5;
                    speaker.update(levelsoundBefore);

                    if (!isSuccessVoice) {
                        // No sound level within 5 seconds: fall back to the Google recognizer next time
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isSuccessVoice) {
                                    Toast.makeText(TestActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                    speaker.stop();
                                    speaker.moveDown(600);
                                    voice.stop();
                                    ReferenceControl.setSpeakerError(TestActivity.this, true);
                                }
                            }
                        }, 5000);
                    }
                }

                @Override
                public void onSpeeching(double sound) {
                    isSuccessVoice = true;
                    if (sound > levelsoundBefore) {
                        sound = levelsoundBefore + 0.9;
                    } else {
                        sound = levelsoundBefore - 0.4;
                    }
                    speaker.update(sound);
                    levelsoundBefore = sound;
                }

                @Override
                public void onResultOfSpeech(double score, String resultText) {
                    int star = 1;
                    if (score > 0.92) {
                        star = 5;
                    } else if (score > 0.8) {
                        star = 4;
                    } else if (score > 0.6) {
                        star = 3;
                    } else if (score > 0.4) {
                        star = 2;
                    } else {
                        phraseCurrentEntry.setRemind(true);
                    }
                    phraseCurrentEntry.setStar(star);
                    // The entry is saved with its star rating even when the current fragment is
                    // not a speaking question; only speaking questions get points and advance.
                    new BookMarkDB(TestActivity.this).addBookmarkEntry(phraseCurrentEntry);
                    speaker.stop();
                    speaker.hideAnimation(900);
                    voice.stop();
                    countSpeech = 0;
                    if (curentFragment.isSpeaking()) {
                        ((TestSpeakingFragment) curentFragment).updateStar(star);
                        updateScore(star * 3);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextQuestion();
                            }
                        }, 1000);
                    }

                }

                @Override
                public void onErrorOfSpeech(String error) {
                    if (countSpeech > 3) {
                        if (speaker.isVoicing()) {
                            Toast.makeText(TestActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
                        }
                    } else {
                        voice.listen(getNameSpeech());
                        countSpeech++;
                    }

                }

            });
        }
        voice.listen(getNameSpeech());
    }

    // Phrase title without punctuation, used to compare with recognized speech
    private String getNameSpeech() {
        // Only ?, apostrophe, period, comma and ! are removed, and the result is trimmed, so
        // "Hello, it's me!" becomes "Hello its me"; other punctuation and the letter case are
        // kept.
        return phraseCurrentEntry.getTitle().trim().replace("?", "").replace("'", "").trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
    }

    /**
     * While listening, a skip only cancels the attempt and stays on the question. Otherwise it
     * advances through an interstitial when online, or after 200 ms when offline.
     */
    public void skipQuestion() {
        if (speaker.isVoicing()) {
            Toast.makeText(this, "SKIP, TRY AGAIN", Toast.LENGTH_SHORT).show();
            speaker.stop();
            speaker.moveDown(600);
            voice.stop();
        } else {
            if (UtilFunction.isOnline(this)) {
                displayInterstitial();
            } else {
                speaker.hideAnimation(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion();
                    }
                }, 200);
            }
        }

    }

    /**
     * Asks the system recognizer for up to three English alternatives, prompts with the phrase,
     * and passes a long silence allowance. If no activity can handle the intent, a dialog offers
     * the app market page for the package named in the code.
     */
    private void startSpeakerGoogle() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getTitle().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException a) {
            new AlertDialog.Builder(this)
                    .setMessage("Sorry! Speech recognition is not supported in this device. Please enable Google!")

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UtilFunction.gotoAppMarket(TestActivity.this, "com.google.android.googlequicksearchbox");
                        }
                    })

                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_RECOGNITION_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> textMatchList = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Starting at -1 lets any returned alternative replace the score, and the best of
                // up to three is kept. An empty list leaves -1, which gives 1 star and a review
                // flag.
                double score = -1;
                for (String text : textMatchList) {
                    double scoreTemp = BaseVoiceRecognizer.similarity(
                           getNameSpeech(), text);
                    if (scoreTemp > score) {
                        score = scoreTemp;
                    }
                }
                // Uses the same star thresholds and points as onResultOfSpeech, so a change to one
                // should be mirrored in the other.
                int star = 1;
                if (score > 0.92) {
                    star = 5;
                } else if (score > 0.8) {
                    star = 4;
                } else if (score > 0.6) {
                    star = 3;
                } else if (score > 0.4) {
                    star = 2;
                } else {
                    phraseCurrentEntry.setRemind(true);
                }
                phraseCurrentEntry.setStar(star);
                new BookMarkDB(TestActivity.this).addBookmarkEntry(phraseCurrentEntry);

                speaker.hideAnimationForGgSpeak(600);
                if (curentFragment.isSpeaking()) {
                    ((TestSpeakingFragment) curentFragment).updateStar(star);
                    updateScore(star * 3);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextQuestion();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * One player is shared by asset sounds and cached phrase audio, so starting either one stops
     * the other; it is released in onDestroy.
     */
    private MediaPlayer mp;

    /**
     * A player whose reset() throws is replaced. After any failure mp is released and set to null,
     * so the next call starts with a new player.
     */
    protected boolean playSoundFromAsset(String name) {
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception e) {
                mp = new MediaPlayer();
            }
        } else
            mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            // Assets are opened by descriptor, offset and length because the file sits inside the
            // package; the descriptor is closed once the data source is set.
            AssetFileDescriptor afd = getAssets().openFd(name);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            mp.release();
            mp = null;
            return false;
        }
    }

    /**
     * Always plays the current question's entry, whatever argument the playSoundSd callers
     * received, and returns false when playback cannot start.
     */
    protected boolean playSound() {
        if (mp != null) {
            mp.reset();
        } else
            mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            // Plays the current entry's cached mp3. With no cached file, no data source is set, so
            // prepare() throws, the player is released and false is returned.
            File file = UtilStorage.getCacheFile(this,
                    Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
            if(file!=null){
                // MediaPlayer does not need the descriptor to stay open after setDataSource
                // returns, so try-with-resources closes the stream at once.
                try (FileInputStream fis = new FileInputStream(file)) {
                    mp.setDataSource(fis.getFD());
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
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
        if (mp != null) mp.release();
        super.onDestroy();
    }

    @Override
    public void playSoundSd(int position) {
        playSound();
    }

    @Override
    public void playSoundSd(String fileName) {
        playSound();
    }

    @Override
    public void playSoundAsset(String fileName) {
        playSoundFromAsset(fileName);
    }


}
