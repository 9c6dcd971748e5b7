/*
 * Drives the category test screen under Robolectric. Each test opens TestActivity with a category
 * extra and reads the current question fragment by its tag. It checks how answers change the shown
 * and saved score, when a phrase with a wrong answer is marked to remind, how the word-ordering
 * question gives a hint and fills in, and that an empty category opens with no question.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.test.TestCompleteWordFragment;
import com.jalnotia.americanenglish.fragment.test.TestSpeakingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {
    private TestActivity activity;

    @Before
    public void startApp() {
        Robo.startApp();
    }

    /**
     * Takes the first category from ReadDB and sets its score, so each test starts from a known
     * number. It then waits until a question fragment is attached under the tag "fragment".
     */
    private void open(int score) {
        GeneralEntry category = new ReadDB(Robo.context()).getListCategory().get(0);
        category.setScore(score);
        Intent intent = new Intent(Robo.context(), TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        Robo.waitFor(() -> shown() != null);
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentByTag("fragment");
    }

    private GeneralEntry asked() {
        return (GeneralEntry) shown().getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
    }

    private String score() {
        return ((TextView) activity.findViewById(R.id.tv_score)).getText().toString();
    }

    private int savedScore() {
        // The bookmark is written after the click, not during it, so this waits for the single
        // category row before reading its score.
        Robo.waitFor(() -> new BookMarkDB(activity).getAllCategoryBookMark().size() == 1);
        return new BookMarkDB(activity).getAllCategoryBookMark().get(0).getScore();
    }

    /**
     * Moves on until the screen shows a question of four choices; returns them, the right one first.
     */
    private List<TextView> choiceQuestion() {
        // Sentence and speaking questions have no four answer buttons. They are skipped, and
        // idleFor(0) lets the next fragment commit before the check runs again.
        while (shown() instanceof TestCompleteWordFragment || shown() instanceof TestSpeakingFragment) {
            activity.nextQuestion();
            Robo.idleFor(0);
        }
        List<TextView> options = new ArrayList<>();
        for (int id : new int[]{R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4}) {
            TextView option = shown().getView().findViewById(id);
            String text = option.getText().toString();
            boolean right = text.equals(asked().getTitle()) || text.equals(asked().getTranslate());
            // Example: if tv_answer2 holds the right text, the list grows as [a1], then [a2, a1],
            // then [a2, a1, a3], then [a2, a1, a3, a4]. The right option always ends up at index
            // 0.
            options.add(right ? 0 : options.size(), option);
        }
        return options;
    }

    @Test
    public void answersChangeAndSaveTheScoreAndADropMarksThePhraseToRemind() {
        open(10);
        assertEquals("10", score());
        List<TextView> options = choiceQuestion();
        GeneralEntry question = asked();
        // A wrong pick costs 3 points: 10 becomes 7, both on screen and in the bookmark.
        options.get(1).performClick();
        assertEquals("-3 score", ShadowToast.getTextOfLatestToast());
        assertEquals("7", score());
        assertEquals(7, savedScore());
        // The second wrong pick also costs 3 (7 to 4), so the right pick then gives 4 + 5 = 9.
        options.get(2).performClick();
        options.get(0).performClick();
        assertEquals("+5 score", ShadowToast.getTextOfLatestToast());
        assertEquals("9", score());
        Robo.waitFor(() -> savedScore() == 9);
        // The remind mark is not written straight away. It only appears once 2000 ms have passed.
        assertNull(new BookMarkDB(activity).getRemindEntry());
        Robo.idleFor(2000);
        GeneralEntry remind = new BookMarkDB(activity).getRemindEntry();
        assertEquals(question.getId(), remind.getId());

        options = choiceQuestion();
        question = asked();
        options.get(0).performClick();
        // A right answer on the first try gives 9 + 5 = 14. The remind count stays 1, so only a
        // question that had a wrong pick gets marked.
        assertEquals("14", score());
        Robo.idleFor(2000);
        assertEquals(1, new BookMarkDB(activity).getAllRemindEntry().size());
    }

    @Test
    public void aCategoryWithoutPhrasesOpensWithoutAQuestion() {
        // The category has no phrases, so no question fragment is attached and nothing else is
        // started.
        Intent intent = new Intent(Robo.context(), TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", Robo.emptyCategory());
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertNull(shown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSentenceIsFilledByTappingItsWordsInOrder() {
        open(0);
        // Steps past the other question kinds until the word-ordering one is shown; its title is
        // the sentence to rebuild.
        while (!(shown() instanceof TestCompleteWordFragment)) {
            activity.nextQuestion();
            Robo.idleFor(0);
        }
        Fragment sentence = shown();
        String[] words = asked().getTitle().split(" ");
        FlexboxLayout slots = sentence.getView().findViewById(R.id.flexbox_word);
        FlexboxLayout chips = sentence.getView().findViewById(R.id.flexbox_choose);
        assertEquals(words.length, chips.getChildCount());

        // Keeps the last chip whose word differs from the sentence's first word.
        TextView wrongChip = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (!((TextView) chips.getChildAt(i)).getText().toString().equals(words[0])) {
                wrongChip = (TextView) chips.getChildAt(i);
            }
        }
        wrongChip.performClick();
        wrongChip.performClick();
        // After three wrong taps, the chip that holds the first word turns red as a hint. The loop
        // below finds that chip by the resource its background was created from.
        wrongChip.performClick();
        TextView hinted = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            if (shadowOf(chip.getBackground()).getCreatedFromResId() == R.drawable.btn_red_background) {
                hinted = chip;
            }
        }
        assertEquals(words[0], hinted.getText().toString());

        for (int w = 0; w < words.length; w++) {
            for (int i = 0; i < chips.getChildCount(); i++) {
                TextView chip = (TextView) chips.getChildAt(i);
                // Chips already placed stop being clickable, so when a word repeats, the next
                // unused copy is tapped.
                if (chip.isClickable() && chip.getText().toString().equals(words[w])) {
                    chip.performClick();
                    break;
                }
            }
            assertEquals(words[w], ((TextView) slots.getChildAt(w)).getText().toString());
        }
        // Each word placed adds 5 to the starting 0; a four-word sentence, for example, gives 20.
        assertEquals(String.valueOf(5 * words.length), score());
        Robo.idleFor(0);
        // Within the same idle the question does not change. The next one arrives only after a
        // delay, which the wait below allows for.
        assertTrue(shown() == sentence);
        Robo.waitFor(() -> shown() != sentence);
    }
}
