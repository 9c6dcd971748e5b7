/*
 * Builds one listening question from three entries passed as arguments: the right one and two
 * others, shuffled into three answer views whose tags hold the entries. The right entry's sound
 * plays half a second after the view is made, and again on a tap of the speak icon. A pick is
 * checked by comparing a view's tag with the right entry. isCorrect latches after the first right
 * pick, so the delayed call to the host's nextQuestion happens at most once.
 */
package com.jalnotia.americanenglish.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.americanenglish.ListeningTestActivity;
import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.test.BaseTestFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Listening question: the current phrase is played and its title must be picked among three. The
 * right pick plays the correct sound, is marked and moves on; a wrong one plays the incorrect
 * sound and is marked.
 */
public class ListeningPhraseFragment extends BaseTestFragment implements View.OnClickListener {
    private GeneralEntry currentEntry;
    private List<GeneralEntry> answers;
    private TextView[] tvAnswers;
    /**
     * Once true, every further pick is ignored.
     */
    private boolean isCorrect = false;

    public static ListeningPhraseFragment newInstance(GeneralEntry currentEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry) {
        ListeningPhraseFragment fragment = new ListeningPhraseFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, which the system restores if the fragment is recreated.
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currentEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        currentEntry = (GeneralEntry) args.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        answers = new ArrayList<>(Arrays.asList(currentEntry,
                (GeneralEntry) args.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY),
                (GeneralEntry) args.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY)));
        // Runs in every onCreate, so a recreated fragment may show the answers in a new order.
        Collections.shuffle(answers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_listening_phrase, container, false);
        tvAnswers = new TextView[]{fragment.findViewById(R.id.tv_answer1),
                fragment.findViewById(R.id.tv_answer2), fragment.findViewById(R.id.tv_answer3)};
        // answers and tvAnswers both have three items, so index i pairs each view with one entry.
        for (int i = 0; i < tvAnswers.length; i++) {
            tvAnswers[i].setText(answers.get(i).getTitle());
            tvAnswers[i].setTag(answers.get(i));
            tvAnswers[i].setOnClickListener(this);
        }
        fragment.findViewById(R.id.ic_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(currentEntry.getMp3());
            }
        });
        // The phrase plays once the new question has appeared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(currentEntry.getMp3());
            }
        }, 500);
        return fragment;
    }

    /**
     * Only the first right pick moves on, after a pause that keeps the marked answer on screen.
     */
    @Override
    public void onClick(View v) {
        if (isCorrect) {
            return;
        }
        // A reference comparison: answers holds the very currentEntry object, so only its view's
        // tag matches.
        if (v.getTag() != currentEntry) {
            playincorrect();
            // A wrong view stays red, and the others can still be tried.
            v.setBackgroundResource(R.drawable.btn_red_background);
            return;
        }
        isCorrect = true;
        playCorrect();
        v.setBackgroundResource(R.drawable.background_answer_correct);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed during the pause, when getActivity would give
                // null; the host must be a ListeningTestActivity for the cast.
                if (isAdded()) {
                    ((ListeningTestActivity) getActivity()).nextQuestion();
                }
            }
        }, 1500);
    }
}
