/*
 * Runs a word-ordering exercise for one entry. It shows the translation, plays the entry's audio
 * after 500 ms, and splits the title into words, or into characters when it has one word. It then
 * builds a row of slots and a row of shuffled choice cards, with view ids equal to list indexes.
 * Each tap on a card is checked against the word at posCompleteSen: a match fills that slot and
 * advances, and a mismatch scores as incorrect and escalates to a hint. Filling the last slot asks
 * TestActivity for the next question two seconds later, through a Timer and a main-looper Handler.
 */
package com.jalnotia.americanenglish.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.TestActivity;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TestCompleteWordFragment extends BaseTestFragment {
    private View fragment;
    FlexboxLayout flexboxWord, flexboxChoose;
    private TextView tvMean;
    private GeneralEntry currenPhraseEntry;
    /**
     * wordArray holds the target words in order, and listChoose holds the same words shuffled; run
     * relies on both having the same size because it indexes them together.
     */
    private List<String> wordArray, listChoose = new ArrayList<>();
    /**
     * posCompleteSen is the index of the next slot to fill, and countHint counts wrong taps since
     * the last correct one.
     */
    private int posCompleteSen, countHint = 0;

    /**
     * Passes the entry through the arguments bundle so that onCreate can read it back after the
     * fragment is recreated.
     */
    public static TestCompleteWordFragment newInstance(GeneralEntry currenPhraseEntry) {
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        TestCompleteWordFragment fragment = new TestCompleteWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            currenPhraseEntry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }

        // Saved state, when present, replaces the value read from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_complete_word, container, false);
        initView();
        return fragment;
    }

    public void initView() {
        // Returns early if the fragment is no longer attached, so run never touches views without
        // resources.
        if (!isAdded()) {
            return;
        }
        flexboxWord = fragment.findViewById(R.id.flexbox_word);
        flexboxChoose = fragment.findViewById(R.id.flexbox_choose);
        tvMean = fragment.findViewById(R.id.tvMean);
        flexboxWord.setFlexDirection(FlexDirection.ROW);
        flexboxChoose.setFlexDirection(FlexDirection.ROW);
        run();
    }

    /**
     * The Handler is created on the thread that constructs the fragment and uses that thread's
     * looper, so the message sent from the Timer thread calls TestActivity there; the isAdded
     * check skips the call if the fragment was detached during the delay.
     */
    Handler handlernextQuestion = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isAdded()) {
                ((TestActivity) getActivity()).nextQuestion();
            }
            return false;
        }
    });

    private void nextQuestion() {
        // The Timer runs on a background thread, so it only sends a message and does no UI work
        // itself.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                // Ends the timer's thread once its one task has run.
                timer.cancel();
            }
        }, 2000); // delay in milliseconds
    }

    private void run() {
        // This Handler is created while onCreateView runs, so the delayed playback runs on that
        // same thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(currenPhraseEntry.getMp3());
            }
        }, 500);
        tvMean.setText(currenPhraseEntry.getTranslate());
        // Splits the trimmed title on single spaces, so "good morning" gives [good, morning]; a
        // double space leaves an empty entry, which gets no slot view below.
        wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getTitle().trim().split(" ")));
        if (wordArray.size() <= 1) {
            // A one-word title is split into characters, so "cat" becomes c, a and t and the
            // exercise orders letters instead.
            wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getTitle().trim().split("")));
        }
        posCompleteSen = 0;
        // Appends the shuffled copy to listChoose, so listChoose has exactly as many entries as
        // wordArray.
        getRandomItem(wordArray);
        if (listChoose != null && listChoose.size() > 0) {
            for (int i = 0; i < wordArray.size(); i++) {
                // Empty entries get no slot view; this leaves a gap in the id sequence, which the
                // click handler steps over.
                if (!TextUtils.isEmpty(wordArray.get(i))) {
                    createListWord(i, wordArray.get(i), flexboxWord);
                }
                if (!TextUtils.isEmpty(listChoose.get(i))) {
                    createListChoose(i, listChoose.get(i), flexboxChoose);
                }

            }
        }
    }

    private void getRandomItem(List<String> listAllWord) {
        List<String> tmp = new ArrayList<>(listAllWord);
        for (int i = 0; i < listAllWord.size(); i++) {
            // Picks an index from 0 to tmp.size()-1; for example, with 3 items left and
            // Math.random() equal to 0.7, 0.7 × 3 = 2.1 truncates to 2. Removing that item means
            // each word is drawn exactly once.
            int pos = (int) (Math.random() * tmp.size());
            listChoose.add(tmp.get(pos));
            tmp.remove(pos);
        }
    }

    private void createListWord(int pos, String txtWord, FlexboxLayout flexboxLayout) {
        final TextView tv = new TextView(getActivity());
        // The id is the word's index, which is how the click handler and getHintView find the slot
        // and the choice for a given posCompleteSen.
        tv.setId(pos);
        tv.setTextSize(20);
        tv.setText(txtWord);
        tv.setBackgroundResource(R.drawable.textview_line);
        tv.setTextColor(getResources().getColor(R.color.background_main_color));
        int padding = getResources().getDimensionPixelSize(R.dimen._4sdp);
        int margin = getResources().getDimensionPixelSize(R.dimen._2sdp);
        tv.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        tv.setLayoutParams(params);

        flexboxLayout.addView(tv);
    }

    private void createListChoose(int pos, String txtWord, FlexboxLayout flexboxLayout) {
        final TextView tv = new TextView(getActivity());
        tv.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tv.setText(txtWord);
        tv.setTextColor(getResources().getColor(R.color.text_grey_600_color));
        tv.setId(pos);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        int padding_top_bottom = getResources().getDimensionPixelSize(R.dimen._7sdp);
        int padding_left_right = getResources().getDimensionPixelSize(R.dimen._10sdp);
        int margin = getResources().getDimensionPixelSize(R.dimen._3sdp);


        tv.setOnClickListener((View v) -> {
            // Taps are ignored once posCompleteSen has passed the last word.
            if (!TextUtils.isEmpty(tv.getText().toString()) && posCompleteSen < wordArray.size()) {
                TextView tvSen = flexboxWord.findViewById(posCompleteSen);
                // A missing view means this index was an empty entry, so the handler moves on to
                // the next id; only one consecutive gap is skipped.
                if (tvSen == null) {
                    tvSen = flexboxWord.findViewById(++posCompleteSen);
                }

                // The comparison ignores case, so "Good" matches "good", and the slot then shows
                // the word's original spelling.
                if (wordArray.get(posCompleteSen).toLowerCase().equalsIgnoreCase(tv.getText().toString().toLowerCase())) {
                    tvSen.setTextColor(getResources().getColor(R.color.text_grey_800_color));
                    tvSen.setText(wordArray.get(posCompleteSen));
                    tv.setTextColor(getResources().getColor(R.color.text_grey_200_color));
                    tv.setBackgroundResource(R.drawable.background_word_correct);
                    // Making the card unclickable also makes getHintView skip it.
                    tv.setClickable(false);

                    // This is checked before posCompleteSen++, so matching the word at index
                    // size-1 schedules the next question.
                    if (posCompleteSen >= wordArray.size() - 1) {
                        nextQuestion();
                    }
                    playCorrect();
                    ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                    countHint = 0;
                    posCompleteSen++;
                } else {
                    // For example, the first and second wrong taps shake the card and play the
                    // incorrect sound, raising countHint to 2; from the third wrong tap on, the
                    // expected card is highlighted and the audio replays instead. Every wrong tap
                    // still scores as incorrect.
                    if (countHint >= 2) {
                        getHintView();
                        playSound(currenPhraseEntry.getMp3());
                    } else {
                        playincorrect();
                        startShekelButton(tv);
                        countHint++;
                    }

                    ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
                }
            }

        });

        tv.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        tv.setLayoutParams(params);

        flexboxLayout.addView(tv);
    }

    private void getHintView() {
        // Looks for the first choice card that is still clickable and whose text equals the
        // expected word, and marks only that card red, because the loop stops after the first
        // match.
        for (int i = 0; i < listChoose.size(); i++) {
            TextView tvChoose = flexboxChoose.findViewById(i);
            if (tvChoose != null && tvChoose.isClickable()
                    && tvChoose.getText().equals(wordArray.get(posCompleteSen))) {
                tvChoose.setTextColor(getResources().getColor(R.color.text_white_color));
                tvChoose.setBackgroundResource(R.drawable.btn_red_background);
                break;
            }
        }
    }

    private void startShekelButton(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
    }
}
