/*
 * Checks the home screen under Robolectric. Before each test it starts HomeActivity and waits
 * until the category list shows two rows. The tests cover how a score saved in BookMarkDB appears
 * on resume, the menu switching between the list and its fragments, the language choice in
 * settings, the rating prompt shown on back, and the screens each row opens. Started activities
 * are read through the shadow's next-started-intent queue.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.FavoriteFragment;
import com.jalnotia.americanenglish.fragment.SearchFragment;

import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Intent homeIntent;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ListView list;

    @Before
    public void startApp() {
        // The intent returned by startApp launches home; the wait below means every test sees both
        // categories loaded.
        homeIntent = Robo.startApp();
        controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        home = controller.get();
        list = home.findViewById(R.id.list_category);
        Robo.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    private int starRes(View row, int id) {
        // Star images are compared by the drawable resource they were created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aScoreSavedElsewhereShowsWithItsStarsOnResume() {
        GeneralEntry shopping = new GeneralEntry();
        shopping.setId(2);
        shopping.setScore(150);
        shopping.setStar(3);
        // Stores the score as another screen would. The row only changes once the activity
        // resumes.
        new BookMarkDB(home).addCategoryBookmark(shopping, 0);
        controller.pause().resume();
        // A stored score of 150 shows as progress 75. Stars 1 to 3 are on and star 4 is off.
        Robo.waitFor(() -> ((ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.numberbar)).getProgress() == 75);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.ic_star_on, starRes(row, R.id.img_star3));
        assertEquals(R.drawable.ic_star_off, starRes(row, R.id.img_star4));
        View other = list.getAdapter().getView(0, null, list);
        // The first category has no bookmark, so its bar stays at 0 and its stars stay off.
        assertEquals(0, ((ProgressBar) other.findViewById(R.id.numberbar)).getProgress());
        assertEquals(R.drawable.ic_star_off, starRes(other, R.id.img_star1));
    }

    @Test
    public void theMenuSwitchesBetweenCategoriesSearchAndFavourites() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Search and favourites are fragments placed over the category list, which gets hidden.
        // Choosing phrases again removes the fragment, shows the list and restores the app title.
        shadowOf(home).clickMenuItem(Def.TYPE_CHANGE_FRAGMENT_SEARCH);
        Robo.idleFor(0);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchFragment);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Search", toolbar.getTitle().toString());
        shadowOf(home).clickMenuItem(Def.TYPE_CHANGE_FRAGMENT_FAV);
        Robo.idleFor(0);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.main_fragment) instanceof FavoriteFragment);
        assertEquals("Favourites", toolbar.getTitle().toString());
        shadowOf(home).clickMenuItem(Def.TYPE_CHANGE_FRAGMENT_PHRASE);
        Robo.idleFor(0);
        assertEquals(null, home.getFragmentManager().findFragmentById(R.id.main_fragment));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("American English", toolbar.getTitle().toString());
    }

    @Test
    public void aLanguageChoiceBringsTheTranslationsInThatLanguage() {
        shadowOf(home).clickMenuItem(Def.TYPE_CHANGE_FRAGMENT_SETTING);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the second language. Translations reload in the background, so the test waits for
        // the first row to change before comparing all the rows.
        shadowOf(dialog).clickOnItem(1);
        Robo.waitFor(() -> Robo.rows(list, R.id.tv_translate).get(0).equals("Chào hỏi"));
        assertEquals(Arrays.asList("Greetings | Chào hỏi", "Shopping | Mua sắm"), Robo.rows(list, R.id.title, R.id.tv_translate));
        shadowOf(home).clickMenuItem(Def.TYPE_CHANGE_FRAGMENT_SETTING);
        // The third item replaces the translations again.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        Robo.waitFor(() -> Robo.rows(list, R.id.tv_translate).equals(Arrays.asList("Salutations", "Achats")));
    }

    @Test
    public void backAsksForARatingUntilTheAppIsRated() {
        // While the app is unrated, back does not close home. It starts the rating prompt instead.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Intent rating = shadowOf(home).getNextStartedActivity();
        assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
        RatingJalnotiaAppActivity prompt = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
        // Rating closes the prompt and opens this package's store page. After that, back finishes
        // home and starts nothing.
        prompt.findViewById(R.id.tv_rating).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals("market://details?id=com.jalnotia.americanenglish",
                shadowOf(prompt).getNextStartedActivity().getData().toString());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void laterLeavesTheRatingPromptForTheNextBack() {
        home.onBackPressed();
        RatingJalnotiaAppActivity prompt = Robolectric.buildActivity(RatingJalnotiaAppActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Remind later only closes the prompt, so the next back asks again.
        prompt.findViewById(R.id.tv_remind_later).performClick();
        assertTrue(prompt.isFinishing());
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(RatingJalnotiaAppActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowOpensItsPhrasesAndItsButtonsThePracticeScreens() {
        // Row 1 is the second category, Shopping, whose id is 2.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.item_general).performClick();
        Intent phrases = shadowOf(home).getNextStartedActivity();
        assertEquals(ListPharseActivity.class.getName(), phrases.getComponent().getClassName());
        assertEquals("Shopping", ((GeneralEntry) phrases.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getTitle());
        Class<?>[] screens = {PracticePhraseActivity.class, ListeningTestActivity.class, RecorderActivity.class};
        int[] buttons = {R.id.cb_speaking, R.id.cb_listening, R.id.cb_recorder};
        // Each practice button starts its own screen and passes the category id as an int extra.
        for (int i = 0; i < buttons.length; i++) {
            row.findViewById(buttons[i]).performClick();
            Intent practice = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), practice.getComponent().getClassName());
            assertEquals(2, practice.getIntExtra("CATEGORY_ID", -1));
        }
    }
}
