/*
 * Runs one multiple-choice question: it shows the current entry's translation and puts that
 * entry's title in one of four answer boxes, chosen at random, with three other entries' titles in
 * the rest. A tap on a box sends that box's text to next, which compares it with the current title
 * and reports coin and score changes to the hosting TestActivity. On a correct answer it reveals
 * the pinyin, highlights the correct box and, after a delay, asks the activity for the next
 * question. The four entries come from the arguments set by newInstance and are carried across
 * recreation through the saved state.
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

public class TestNativeKoreanFragment extends BaseTestFragment implements
		View.OnClickListener {
	private View fragment;
	/**
	 * The entry whose title is the right answer; the three ran entries supply the other titles
	 * shown.
	 */
	private GeneralEntry currenPhraseEntry;
	private GeneralEntry ran2Entry;
	private GeneralEntry ran3Entry;
	private GeneralEntry ran4Entry;

	private CircleButton cbPlaySound;
	private TextView tvPinyin;
	private TextView tvAnswer1;
	private TextView tvAnswer2;
	private TextView tvAnswer3;
	private TextView tvAnswer4;
	private TextView tvTranslate;

	/**
	 * Puts all four entries in the arguments bundle, which onCreate reads back.
	 */
	public static TestNativeKoreanFragment newInstance(
			GeneralEntry currenEntry, GeneralEntry ran2Entry,
			GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
		TestNativeKoreanFragment fragment = new TestNativeKoreanFragment();
		Bundle args = new Bundle();
		args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenEntry);
		args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
		args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
		args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			currenPhraseEntry = (GeneralEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
			ran2Entry = (GeneralEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
			ran3Entry = (GeneralEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
			ran4Entry = (GeneralEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
		}
		// Saved state is read after the arguments, so when both exist the saved entries win.
		if (savedInstanceState != null) {
			currenPhraseEntry = (GeneralEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
			ran2Entry = (GeneralEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
			ran3Entry = (GeneralEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
			ran4Entry = (GeneralEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// All four entries are written so that onCreate can rebuild the same question after the
		// fragment is recreated.
		outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY,
				currenPhraseEntry);
		outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY,
				ran2Entry);
		outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY,
				ran3Entry);
		outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY,
				ran4Entry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_native_korean,
				container, false);
		cbPlaySound = fragment.findViewById(R.id.ic_speak);
		tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
		tvPinyin = fragment.findViewById(R.id.tvyinpin);
		tvTranslate = fragment.findViewById(R.id.tv_translate);

		cbPlaySound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound();

			}
		});

		tvAnswer1.setOnClickListener(this);
		tvAnswer2.setOnClickListener(this);
		tvAnswer3.setOnClickListener(this);
		tvAnswer4.setOnClickListener(this);
		// Runs only after every view above is bound, because initQuestion writes to all of them
		// and reads currenPhraseEntry, which onCreate must already have set.
		initQuestion();
		return fragment;
	}

	public void initQuestion() {
		if (!isAdded())
			return;
		// The pinyin stays blank until the question is answered, when initNewQuestion fills it in.
		tvPinyin.setText("");
		tvTranslate.setText(currenPhraseEntry.getTranslate());
		// reset answer backgrounds
		tvAnswer1
				.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer2
				.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer3
				.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer4
				.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		// random answer
		int ran = UtilRandom.random(0, 3);
		// The value picks the box that gets the correct title, and the other entries keep their
		// order in the remaining boxes; for example 2 gives ran2, ran3, correct, ran4. Any other
		// value leaves the box texts unchanged.
		switch (ran) {
		case 0:
			tvAnswer1.setText(currenPhraseEntry.getTitle());
			tvAnswer2.setText(ran2Entry.getTitle());
			tvAnswer3.setText(ran3Entry.getTitle());
			tvAnswer4.setText(ran4Entry.getTitle());
			break;
		case 1:
			tvAnswer1.setText(ran2Entry.getTitle());
			tvAnswer2.setText(currenPhraseEntry.getTitle());
			tvAnswer3.setText(ran3Entry.getTitle());
			tvAnswer4.setText(ran4Entry.getTitle());
			break;
		case 2:
			tvAnswer1.setText(ran2Entry.getTitle());
			tvAnswer2.setText(ran3Entry.getTitle());
			tvAnswer3.setText(currenPhraseEntry.getTitle());
			tvAnswer4.setText(ran4Entry.getTitle());
			break;
		case 3:
			tvAnswer1.setText(ran2Entry.getTitle());
			tvAnswer2.setText(ran3Entry.getTitle());
			tvAnswer3.setText(ran4Entry.getTitle());
			tvAnswer4.setText(currenPhraseEntry.getTitle());
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (!isAdded())
			return;
		// Each box passes its own displayed text to next, so the answer is judged by the title
		// text and not by which box was tapped.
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

		default:
			break;
		}

	}

	/**
	 * Set by the first correct answer. While it is true, further correct taps only refresh the
	 * coin text, so the score is added and the next question scheduled only once.
	 */
	boolean isCorrect = false;

	private boolean next(String answer) {
		if (!isAdded())
			return false;
		// A null answer counts as wrong and, unlike a wrong text below, also reveals the answer
		// and moves on.
		if (answer == null) {
			// answer wrong

			playincorrect();
			((TestActivity) getActivity()).updateTextCoin();
			// tru diem: -3
			((TestActivity) getActivity())
					.updateScore(Def.NUM_SCORE_INCORRECT);
			initNewQuestion();
			return false;
		} else if (!answer.equals(currenPhraseEntry.getTitle())) {
			// answer wrong
			playincorrect();
			((TestActivity) getActivity()).updateTextCoin();
			// tru diem: -3
			((TestActivity) getActivity())
					.updateScore(Def.NUM_SCORE_INCORRECT);
			// A wrong choice leaves the question open so the user can tap again, and the score
			// drops on each wrong tap.
			return false;
		} else {
			((TestActivity) getActivity()).updateTextCoin();
			if (isCorrect == false) {
				// truong hop xu ly khi click cau tra loi dung
				// cong diem: 5
				((TestActivity) getActivity())
						.updateScore(Def.NUM_SCORE_CORRECT);
				playCorrect();

				initNewQuestion();
			}

			isCorrect = true;

		}
		return true;
	}

	private void initNewQuestion() {
		// Reveals the pinyin and marks the box that shows the correct title; box four is marked
		// when none of the first three match.
		tvPinyin.setText(currenPhraseEntry.getPinyin());
		if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer3.getText().equals(currenPhraseEntry.getTitle())) {
			tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
		} else {
			tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}

		// The Handler posts to the calling thread's looper. After 2000 ms the activity moves on
		// only if the fragment is still attached, since it may have been removed during the wait.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isAdded())
					((TestActivity) getActivity()).nextQuestion();
			}
		}, 2000);

	}

}
