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
 * Runs a four-option quiz: it shows the entry's title and places its translation, together with
 * the translations of three other entries, in random answer slots. A tap compares the chosen text
 * with the current translation; a wrong pick plays the incorrect sound and scores as incorrect,
 * while a right pick reveals the pinyin, highlights the correct card and moves on after two
 * seconds. A speaker button plays the entry's audio.
 */
public class TestKoreanNativeFragment extends BaseTestFragment implements View.OnClickListener {

    private View fragment;
    private CircleButton cbPlaySound;
    private GeneralEntry currenPhraseEntry, ran2Entry, ran3Entry, ran4Entry;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvPinyin, tvLanguage;
    /**
     * Set by the first correct pick, so taps on the right card during the two-second delay don't
     * score again or schedule another question.
     */
    boolean isCorrect = false;

    public static TestKoreanNativeFragment newInstance(GeneralEntry curt
            , GeneralEntry ran2
            , GeneralEntry ran3
            , GeneralEntry ran4) {
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, curt);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4);

        TestKoreanNativeFragment fragment = new TestKoreanNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            currenPhraseEntry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }

        // Saved state, when present, replaces the four entries read from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_korean_native, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvLanguage = fragment.findViewById(R.id.tvLanguage);
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the path from the entry's mp3 field; for example, a value of "hello"
                // plays "mp3/hello.m4a".
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        });
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        if (!isAdded()) {
            return;
        }
        // The pinyin stays blank until the question is answered, and all four cards are reset to
        // the selectable background.
        tvPinyin.setText("");
        tvLanguage.setText(currenPhraseEntry.getTitle());
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        // Case n puts the current translation in answer n+1 and fills the other cards with the
        // three other entries' translations in order; for example, 2 puts it in tvAnswer3.
        int random = UtilRandom.random(0, 3);
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTranslate());
                tvAnswer2.setText(ran2Entry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(currenPhraseEntry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(currenPhraseEntry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            case 3:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(ran4Entry.getTranslate());
                tvAnswer4.setText(currenPhraseEntry.getTranslate());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }

        // Maps each card to its displayed text and passes it to next, which judges the answer by
        // text alone.
        switch (v.getId()) {
            case R.id.tv_answer1:
                next(tvAnswer1.getText().toString());
                break;
            case R.id.tv_answer2:
                next(tvAnswer2.getText().toString());
                break;
            case R.id.tv_answer3:
                next(tvAnswer3.getText().toString());
                break;
            case R.id.tv_answer4:
                next(tvAnswer4.getText().toString());
                break;
        }
    }

    private boolean next(String check) {
        if (!isAdded()) {
            return false;
        }

        // A null answer counts as wrong, but unlike a plain wrong pick it also reveals the answer
        // and schedules the next question.
        if (check == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // A wrong pick doesn't reveal anything, so the user can keep trying the other cards;
        // updateTextCoin is called on every path.
        if (!check.equals(currenPhraseEntry.getTranslate())) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);

            return false;
        }
        ((TestActivity) getActivity()).updateTextCoin();
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;
        return true;
    }

    private void initNewQuestion() {
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        // Highlights the first card whose text equals the translation; if a distractor has the
        // same translation, the earlier card is marked, and tapping either one counts as correct.
        // When no card matches, the else branch marks tvAnswer4.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // After two seconds TestActivity moves to the next question, unless the fragment has been
        // detached by then.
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
