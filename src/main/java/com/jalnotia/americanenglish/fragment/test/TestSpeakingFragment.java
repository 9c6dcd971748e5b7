/*
 * Shows one phrase entry: its title, its pinyin and its translation, with the translation view
 * hidden when that text is empty. A row of five star images is redrawn by the public updateStar
 * from a rating passed to it. A skip button asks the hosting TestActivity to skip the question,
 * and once the views are filled the base class's setSpeaking is called with true. The entry comes
 * from the arguments set by newInstance and is kept in the saved state across recreation.
 */
package com.jalnotia.americanenglish.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.TestActivity;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.entry.GeneralEntry;

public class TestSpeakingFragment extends BaseTestFragment {
	private View fragment;
	private GeneralEntry phraseEntry;

	private TextView tvEnglish;
	private TextView tvPinyin;
	private TextView tvTranslate;

	private ImageView imgStar1;
	private ImageView imgStar2;
	private ImageView imgStar3;
	private ImageView imgStar4;
	private ImageView imgStar5;

	/**
	 * Puts the entry in the arguments bundle, which onCreate reads back.
	 */
	public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry) {
		TestSpeakingFragment fragment = new TestSpeakingFragment();
		Bundle args = new Bundle();
		args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			phraseEntry = (GeneralEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
		}
		// Saved state is read second, so it replaces the entry from the arguments when present.
		if (savedInstanceState != null) {
			phraseEntry = (GeneralEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the entry lets onCreate show the same phrase after the fragment is recreated.
		outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_speaking, container,
				false);
		tvEnglish = fragment.findViewById(R.id.tvenglish);
		tvPinyin = fragment.findViewById(R.id.tvyinpin);
		tvTranslate = fragment.findViewById(R.id.tvtranslate);

		imgStar1 = fragment.findViewById(R.id.img_star1);
		imgStar2 = fragment.findViewById(R.id.img_star2);
		imgStar3 = fragment.findViewById(R.id.img_star3);
		imgStar4 = fragment.findViewById(R.id.img_star4);
		imgStar5 = fragment.findViewById(R.id.img_star5);

		// By this point onCreate must have set phraseEntry, and its translation must not be null
		// for the check below.
		tvEnglish.setText(phraseEntry.getTitle());
		tvPinyin.setText(phraseEntry.getPinyin());
		// An empty translation hides the view entirely instead of leaving a blank line.
		if (phraseEntry.getTranslate().equals("")) {
			tvTranslate.setVisibility(View.GONE);
		} else {
			tvTranslate.setText(phraseEntry.getTranslate());
		}
		fragment.findViewById(R.id.tv_skip).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click can arrive after the fragment is detached, so the activity is
						// used only while the fragment is attached.
						if (isAdded())
							((TestActivity) getActivity()).skipQuestion();

					}
				});
		// Called only after all text views are filled and the skip listener is set.
		setSpeaking(true);
		return fragment;
	}

	/**
	 * Lights the first numberStar stars and turns the rest off, so each call redraws the whole
	 * row; for example 3 gives on, on, on, off, off. Any value outside 1 to 5, such as 0 or a
	 * negative number, turns all five off. The star views exist only after onCreateView, so call
	 * this only after that.
	 */
	public void updateStar(int numberStar) {
		switch (numberStar) {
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

}
