/*
 * Runs one listening quiz question in which the learner hears a phrase and picks its title from
 * four choices. newInstance packs the correct entry and three distractor entries into the
 * arguments, and onCreate reads them back, with saved state taking precedence. onCreateView wires
 * the views and calls initQuestion, which hides the reveal fields, schedules the audio and
 * shuffles the titles into the four slots. A tap flows through onClick into next, which scores the
 * choice through the host TestActivity. A first correct answer runs initNewQuestion, which reveals
 * the phrase details and, after 2000 ms, asks the activity for the next question.
 */
package com.jalnotia.americanenglish.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.TestActivity;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import mivavo.lib.common.UtilRandom;

/**
 * The host activity must be a TestActivity, because next and initNewQuestion cast getActivity() to
 * it.
 */
public class TestListeningKoreanFragment extends BaseTestFragment implements View.OnClickListener {

    private CircleButton cbPlaySound;
    /**
     * This entry's audio is played, and its title is the right answer; its title, pinyin and
     * translation drive both the check in next and the reveal in initNewQuestion.
     */
    private GeneralEntry currenPhraseEntry;
    private View fragment;
    /**
     * The three distractor entries supply only their titles, as the wrong choices.
     */
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private TextView tvPinyin;
    private TextView tvTranslate;
    /**
     * Starts false and is set to true by the first correct tap. Later correct taps still refresh
     * the coin text, but they add no score, play no correct cue and schedule no further
     * nextQuestion call.
     */
    boolean isCorrect = false;

    /**
     * GeneralEntry can be passed to putSerializable, so it must be Serializable. Each entry gets
     * its own key, and onCreate and onSaveInstanceState use the same keys.
     */
    public static TestListeningKoreanFragment newInstance(GeneralEntry generalEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestListeningKoreanFragment fragment = new TestListeningKoreanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, generalEntry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            this.ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            this.ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            this.ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // Saved state is read after the arguments, so when both exist the saved entries overwrite
        // the ones from the arguments.
        if (savedInstanceState != null) {
            this.currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            this.ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            this.ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            this.ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    /**
     * Writes the four entries under the keys that onCreate reads back from savedInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, this.currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, this.ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, this.ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, this.ran4Entry);
        super.onSaveInstanceState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragment = inflater.inflate(R.layout.fragment_test_listening_korean, container, false);
        this.cbPlaySound = this.fragment.findViewById(R.id.ic_speak);
        this.tvAnswer1 = this.fragment.findViewById(R.id.tv_answer1);
        this.tvAnswer2 = this.fragment.findViewById(R.id.tv_answer2);
        this.tvAnswer3 = this.fragment.findViewById(R.id.tv_answer3);
        this.tvAnswer4 = this.fragment.findViewById(R.id.tv_answer4);
        this.tvPinyin = this.fragment.findViewById(R.id.tvyinpin);
        this.tvTranslate = this.fragment.findViewById(R.id.tvtranslate);
        // Replays the current phrase on demand. The asset path is built from the entry's mp3 name,
        // so an mp3 value of "a1" gives "mp3/a1.m4a".
        this.cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        });
        this.tvAnswer1.setOnClickListener(this);
        this.tvAnswer2.setOnClickListener(this);
        this.tvAnswer3.setOnClickListener(this);
        this.tvAnswer4.setOnClickListener(this);
        // Must come after the view lookups above, because initQuestion writes to every answer view
        // and both reveal fields.
        initQuestion();
        return this.fragment;
    }

    public void initQuestion() {
        if (!isAdded()) {
            return;
        }

        // Blanking the pinyin and translation and resetting each answer background keeps the
        // result hidden until initNewQuestion fills them in.
        this.tvPinyin.setText("");
        this.tvTranslate.setText("");
        this.tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        this.tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        this.tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        this.tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // The first playback starts 500 ms after setup instead of immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        }, 500);
        // The random value chooses the slot for the correct title: 0 gives tvAnswer1, 1 gives
        // tvAnswer2, 2 gives tvAnswer3 and 3 gives tvAnswer4. The distractors fill the other slots
        // in ran2, ran3, ran4 order, so a value of 2 yields ran2, ran3, correct, ran4.
        int random = UtilRandom.random(0, 3);
        if (random != 0) {
            if (random != 1) {
                if (random != 2) {
                    if (random == 3) {
                        this.tvAnswer1.setText(this.ran2Entry.getTitle());
                        this.tvAnswer2.setText(this.ran3Entry.getTitle());
                        this.tvAnswer3.setText(this.ran4Entry.getTitle());
                        this.tvAnswer4.setText(this.currenPhraseEntry.getTitle());
                    }
                } else {
                    this.tvAnswer1.setText(this.ran2Entry.getTitle());
                    this.tvAnswer2.setText(this.ran3Entry.getTitle());
                    this.tvAnswer3.setText(this.currenPhraseEntry.getTitle());
                    this.tvAnswer4.setText(this.ran4Entry.getTitle());
                }
            } else {
                this.tvAnswer1.setText(this.ran2Entry.getTitle());
                this.tvAnswer2.setText(this.currenPhraseEntry.getTitle());
                this.tvAnswer3.setText(this.ran3Entry.getTitle());
                this.tvAnswer4.setText(this.ran4Entry.getTitle());
            }
        } else {
            this.tvAnswer1.setText(this.currenPhraseEntry.getTitle());
            this.tvAnswer2.setText(this.ran2Entry.getTitle());
            this.tvAnswer3.setText(this.ran3Entry.getTitle());
            this.tvAnswer4.setText(this.ran4Entry.getTitle());
        }
    }

    /**
     * Each answer view passes its own displayed text to next, so the answer is judged by its text,
     * not by its slot. Ids other than the four answers are ignored.
     */
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_answer1:
                next(this.tvAnswer1.getText().toString());
                return;
            case R.id.tv_answer2:
                next(this.tvAnswer2.getText().toString());
                return;
            case R.id.tv_answer3:
                next(this.tvAnswer3.getText().toString());
                return;
            case R.id.tv_answer4:
                next(this.tvAnswer4.getText().toString());
                return;
            default:
                return;
        }
    }

    /**
     * Returns true only when res equals the current entry's title. A wrong choice costs
     * Def.NUM_SCORE_INCORRECT and leaves the question open for another try. Every branch past the
     * isAdded check refreshes the coin text.
     */
    private boolean next(String res) {
        if (!isAdded()) {
            return false;
        }
        // A null answer is scored as incorrect and, unlike an ordinary wrong choice, also reveals
        // the answer and moves on to the next question.
        if (res == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        } else if (res.equals(this.currenPhraseEntry.getTitle())) {
            ((TestActivity) getActivity()).updateTextCoin();
            // The flag makes the reward and the advance happen only once per fragment, even if the
            // correct text is tapped several times.
            if (!this.isCorrect) {
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                playCorrect();
                initNewQuestion();
            }
            this.isCorrect = true;
            return true;
        } else {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
    }

    /**
     * Fills in the pinyin and translation, then highlights the slot whose text equals the correct
     * title. It checks tvAnswer1 to tvAnswer3 in order and falls back to tvAnswer4 without
     * comparing it.
     */
    private void initNewQuestion() {
        this.tvPinyin.setText(this.currenPhraseEntry.getPinyin());
        this.tvTranslate.setText(this.currenPhraseEntry.getTranslate());
        if (this.tvAnswer1.getText().equals(this.currenPhraseEntry.getTitle())) {
            this.tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (this.tvAnswer2.getText().equals(this.currenPhraseEntry.getTitle())) {
            this.tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (this.tvAnswer3.getText().equals(this.currenPhraseEntry.getTitle())) {
            this.tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            this.tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // The isAdded check keeps the cast and the nextQuestion call from running after the
        // fragment has left its activity during the 2000 ms wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((TestActivity) getActivity()).nextQuestion();
                }
            }
        }, 2000);
    }
}
