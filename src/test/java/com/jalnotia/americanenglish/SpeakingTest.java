/*
 * Robolectric tests of spoken-answer scoring. The similarity cases pin how BaseVoiceRecognizer
 * compares what was heard with a phrase; the other tests drive a shadow speech recognizer through
 * the say helper and check the star icons, the shown score, and the bookmarks written to
 * BookMarkDB. Every test starts the app and grants audio recording first. The speaking-question
 * helper opens a category's test and keeps calling nextQuestion until a speaking fragment is
 * shown, and the last test sets the speaker-error preference so that the system recognition
 * activity is asked instead.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.test.TestSpeakingFragment;
import com.jalnotia.americanenglish.voice.BaseVoiceRecognizer;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeakingTest {
    @Before
    public void startApp() {
        Robo.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void similarityIgnoresCaseAndTheStrippedPunctuationAndFallsForOtherText() {
        // Case, the comma and the question mark are not counted, so these two strings are scored
        // as identical.
        assertEquals(1.0, BaseVoiceRecognizer.similarity("Hello, how are you", "hello how are you"), 0);
        // The apostrophe is dropped and the double space is not counted, so "What's up?" and
        // "whats  up" score 1.0.
        assertEquals(1.0, BaseVoiceRecognizer.similarity("What's up?", "whats  up"), 0);
        // One differing character in four gives 0.75, which fits 1 − 1/4.
        assertEquals(0.75, BaseVoiceRecognizer.similarity("abcd", "abxd"), 1e-9);
        assertTrue(BaseVoiceRecognizer.similarity("Nice to meet you", "nice to see you") > 0.8);
        assertTrue(BaseVoiceRecognizer.similarity("Nice to meet you", "banana") < 0.4);
        // An empty result scores 0, not an error.
        assertEquals(0.0, BaseVoiceRecognizer.similarity("Good morning", ""), 0);
    }

    /**
     * The recognizer hears text: its sound level moves, then its results arrive.
     */
    private static void say(String... heard) {
        // The recognizer is created after the speaker click, so the helper waits for it to exist.
        Robo.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognition request is expected to ask for English.
        assertEquals("en", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        // A sound-level change comes before the results, in the order a real recognizer reports
        // them.
        recognizer.triggerOnRmsChanged(4f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        recognizer.triggerOnResults(results);
        // Runs the main-thread work the results trigger, such as the star and score updates,
        // before the caller checks them.
        Robo.idleFor(0);
    }

    private static int starRes(Activity activity, int id) {
        // Gets the view through RecorderTest.shown and returns the drawable resource the image was
        // built from, so on and off stars can be told apart.
        return shadowOf(((ImageView) RecorderTest.shown(activity, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPhraseSaidRightGetsFiveStarsAndAPoorOneGetsOneAndARemind() {
        ArrayList<GeneralEntry> phrases = new ReadDB(Robo.context()).getListPharse(1);
        Intent intent = new Intent(Robo.context(), PracticePhraseActivity.class)
                .putExtra("EXTRA_PHRASE_LIST_DATA", phrases).putExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        PracticePhraseActivity activity = Robolectric.buildActivity(PracticePhraseActivity.class, intent).setup().get();
        Robo.idleFor(0);
        assertEquals("Hello, how are you?", RecorderTest.shownTitle(activity));
        activity.findViewById(R.id.fr_speaker).performClick();
        // The first alternative matches the phrase exactly and is expected to earn five stars.
        say("hello how are you", "yellow how are you");
        assertEquals(R.drawable.ic_star_on, starRes(activity, R.id.img_star5));
        BookMarkDB db = new BookMarkDB(activity);
        // The result is stored as a bookmark with id 1, five stars and no reminder flag.
        GeneralEntry saved = db.getAllBookMarkEntry().get(0);
        assertEquals(1, saved.getId());
        assertEquals(5, saved.getStar());
        assertFalse(saved.isRemind());

        // The right-hand button moves to the next phrase in the list.
        activity.findViewById(R.id.img_hand_right).performClick();
        Robo.idleFor(0);
        assertEquals("Good morning.", RecorderTest.shownTitle(activity));
        activity.findViewById(R.id.fr_speaker).performClick();
        // An unrelated answer is expected to earn one star and to mark the phrase as a reminder,
        // which getRemindEntry then returns with id 2.
        say("banana split");
        assertEquals(R.drawable.ic_star_on, starRes(activity, R.id.img_star1));
        assertEquals(R.drawable.ic_star_off, starRes(activity, R.id.img_star2));
        GeneralEntry remind = db.getRemindEntry();
        assertEquals(2, remind.getId());
        assertEquals(1, remind.getStar());
    }

    /**
     * Opens the category's test and moves on until the screen shows a speaking question.
     */
    private static TestActivity speakingQuestion(int categoryIndex) {
        GeneralEntry category = new ReadDB(Robo.context()).getListCategory().get(categoryIndex);
        Intent intent = new Intent(Robo.context(), TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", category);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        Robo.waitFor(() -> activity.getFragmentManager().findFragmentByTag("fragment") != null);
        // Skips questions until a speaking question is shown, so the chosen category must have
        // one.
        while (!(activity.getFragmentManager().findFragmentByTag("fragment") instanceof TestSpeakingFragment)) {
            activity.nextQuestion();
            Robo.idleFor(0);
        }
        return activity;
    }

    @Test
    public void theTestsSpeakingQuestionAddsThreePointsAStar() {
        TestActivity activity = speakingQuestion(0);
        String title = RecorderTest.shownTitle(activity);
        activity.findViewById(R.id.fr_speaker).performClick();
        // The title's . ? and ! are stripped and it is lower-cased, then " x" is added so the
        // answer is close but not exact: four stars, at three points a star, make the score 12.
        say(title.replace(".", "").replace("?", "").replace("!", "").toLowerCase() + " x");
        assertEquals("12", ((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(R.drawable.ic_star_on, starRes(activity, R.id.img_star4));
        assertEquals(R.drawable.ic_star_off, starRes(activity, R.id.img_star5));
        // The category score is saved later, so the test waits for its row before reading it.
        Robo.waitFor(() -> new BookMarkDB(activity).getAllCategoryBookMark().size() == 1);
        assertEquals(12, new BookMarkDB(activity).getAllCategoryBookMark().get(0).getScore());
    }

    @Test
    public void afterASpeakerErrorTheSystemRecognizerIsAskedAndItsResultScored() {
        // With the speaker-error flag set, the speaker click is expected to start the system
        // recognition activity instead of the in-app recognizer.
        ReferenceControl.setSpeakerError(Robo.context(), true);
        TestActivity activity = speakingQuestion(1);
        String title = RecorderTest.shownTitle(activity);
        activity.findViewById(R.id.fr_speaker).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The right answer is the second alternative, so the score of 15 (five stars at three
        // points) shows that the matching alternative is scored, not just the first.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("something else entirely", title)));
        // Delivers the alternatives to the activity as a successful result of the recognition
        // request.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals("15", ((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(R.drawable.ic_star_on, starRes(activity, R.id.img_star5));
        assertEquals(5, new BookMarkDB(activity).getAllBookMarkEntry().get(0).getStar());
    }
}
