/*
 * Shows one phrase with its text, pinyin, optional translation, star rating and reminder icon, and
 * lets the user record and replay their own voice for it. The phrase comes from the fragment
 * arguments or saved state in onCreate, and onCreateView relies on it being set. Recording takes a
 * fixed path: a record tap starts a 3-second countdown, which calls startRecorder, which runs a
 * 9-second timer that ends in stopRecorder. The recorder and countDownTimer fields are shared by
 * these steps, and stopRecorder expects startRecorder to have run first.
 */
package com.jalnotia.americanenglish.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import at.markushi.ui.CircleButton;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.test.BaseTestFragment;
import com.jalnotia.americanenglish.object.Recorder;

public class RecorderFragment extends BaseTestFragment {
    private View fragment;
    private TextView tvEnglish, tvPinyin, tvTranslate, tvRecord, tvStop;
    private CircleButton cbPlaySound;
    /**
     * Phrase shown by this screen; it is read from arguments or saved state and written back in
     * onSaveInstanceState so it survives recreation.
     */
    private GeneralEntry phraseEntry;
    private ImageView imgFav, imgTranslate, imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private LinearLayout lnBtnRecord, lnBtnStop, lnBtnListen;
    /**
     * Replaced with a new instance for every recording, so isRecorded and playSoundRecorded act on
     * the most recent Recorder for this phrase's title.
     */
    private Recorder recorder;
    /**
     * Set only in startRecorder and cancelled in stopRecorder, so an automatic stop and a manual
     * stop both end the same timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * Puts the entry into the arguments bundle under EXTRA_PHRASE_ENTRY, which is the key onCreate
     * reads.
     */
    public static RecorderFragment newInstance(GeneralEntry phraseEntry) {
        RecorderFragment fragment = new RecorderFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            phraseEntry = (GeneralEntry) arg.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state is applied after the arguments, so after recreation the saved entry takes
        // precedence.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        imgTranslate = fragment.findViewById(R.id.img_translate);

        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);

        lnBtnRecord = fragment.findViewById(R.id.ln_btn_record);
        lnBtnStop = fragment.findViewById(R.id.ln_btn_stop);
        lnBtnListen = fragment.findViewById(R.id.ln_btn_listen);

        tvRecord = fragment.findViewById(R.id.tv_record);
        tvStop = fragment.findViewById(R.id.tv_stop);

        tvEnglish.setText(phraseEntry.getTitle());
        tvPinyin.setText(phraseEntry.getPinyin());
        // The empty check only decides whether the translation text gets set; the isShowTranslate
        // check below runs second and decides the final visibility.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        if (phraseEntry.isShowTranslate()) {
            tvTranslate.setVisibility(View.VISIBLE);
        } else {
            tvTranslate.setVisibility(View.GONE);
        }
        updateStar(phraseEntry.getStar());
        updateRemindUI();

        // The Listen button appears only when a recording for this title already exists.
        recorder = new Recorder(getActivity(), phraseEntry.getTitle());
        if (recorder.isRecorded()) {
            lnBtnListen.setVisibility(View.VISIBLE);
        } else {
            lnBtnListen.setVisibility(View.GONE);
        }
        // Plays the phrase audio once when the view is built; the speaker button replays the same
        // asset path.
        playSound("mp3/" + phraseEntry.getMp3() + ".m4a");

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("mp3/" + phraseEntry.getMp3() + ".m4a");
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        lnBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without RECORD_AUDIO this click only requests the permission (request code 10)
                // and returns without starting the countdown.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }
                // Record and Listen stay unclickable from here until stopRecorder restores them,
                // so a second countdown or a playback cannot start during a recording.
                lnBtnRecord.setClickable(false);
                lnBtnListen.setClickable(false);
                // The extra 10 ms makes the first tick show 3 rather than 2: 3010/1000 = 3, then
                // about 2010 gives 2 and about 1010 gives 1, before onFinish starts recording.
                new CountDownTimer(3010, 1000) {
                    public void onTick(long millisUntilFinished) {
                        tvRecord.setText(millisUntilFinished / 1000 + "");
                    }

                    public void onFinish() {
                        tvRecord.setText(R.string.btn_recording);
                        startRecorder();
                    }
                }.start();
            }
        });

        lnBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    stopRecorder();
            }
        });
        lnBtnListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.playSoundRecorded();
            }
        });
        imgTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });
        return fragment;
    }

    /**
     * Creates a fresh Recorder, starts it, and shows the Stop button with a countdown. The 9020 ms
     * timer counts down 9 to 1 by integer division, then calls stopRecorder, so a recording lasts
     * about 9 seconds unless Stop is pressed first.
     */
    private void startRecorder() {
        recorder = new Recorder(getActivity(), phraseEntry.getTitle());
        recorder.start();
        countDownTimer = new CountDownTimer(9020, 1000) {
            public void onTick(long millisUntilFinished) {
                tvStop.setText(millisUntilFinished / 1000 + "");
            }

            public void onFinish() {
                stopRecorder();
            }
        }.start();
        lnBtnStop.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the recording and cancels the auto-stop timer, so a manual stop does not trigger a
     * second stop from onFinish. It then hides Stop, re-enables Record and Listen, and shows
     * Listen because a recording now exists.
     */
    private void stopRecorder() {
        recorder.stop();
        countDownTimer.cancel();
        lnBtnStop.setVisibility(View.GONE);
        lnBtnRecord.setClickable(true);
        lnBtnListen.setClickable(true);
        tvRecord.setText(R.string.btn_record);
        lnBtnListen.setVisibility(View.VISIBLE);
    }

    /**
     * Lights the first n of the five star images and turns the rest off; for example, n = 3 turns
     * stars 1 to 3 on and 4 to 5 off. Any value outside 1 to 5, including 0 or negatives, shows
     * all five off.
     */
    public void updateStar(int n) {
        switch (n) {
            case 1:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
    }

    /**
     * Flips the entry's reminder flag, then saves the change. Turning it off calls
     * removeRemindEntry and turning it on calls addBookmarkEntry. It shows a toast for the new
     * state and redraws the icon from the updated flag.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    /**
     * Chooses the favourite icon only from phraseEntry.isRemind(), so it must run after the flag
     * changes.
     */
    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }
}
