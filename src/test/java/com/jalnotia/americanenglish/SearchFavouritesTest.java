/*
 * Robolectric tests of the search screen's filter and row taps, the favourite toggle on search
 * rows, and the favourites page of the home screen. Setup keeps the intent the splash screen opens
 * the home screen with, so each favourites check starts the home screen the way the app does and
 * switches to favourites through the options menu. Lists fill from background work, so the helpers
 * poll with Robo.waitFor: openSearch until the adapter exists, type until the row count matches,
 * favourites until rows or the empty panel appear. Some tests change bookmarks through the UI and
 * others through BookMarkDB directly, then open a new home screen to read them back.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFavouritesTest {
    private Intent homeIntent;

    @Before
    public void startApp() {
        homeIntent = Robo.startApp();
    }

    private SearchActivity openSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.listphrase);
        // The search list gets its adapter only after loading, so rows cannot be read until it
        // exists.
        Robo.waitFor(() -> list.getAdapter() != null);
        return search;
    }

    private static List<String> titles(ListView list) {
        return Robo.rows(list, R.id.tvkorean);
    }

    /**
     * Waits only on the row count, so a list of the same size with other rows would also end the
     * wait; the callers assert the titles afterwards. A count that never matches fails after
     * Robo.waitFor's ten-second limit.
     */
    private static void type(ListView list, EditText box, String text, int rows) {
        box.setText(text);
        Robo.waitFor(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void searchFiltersByFirstLetterThenAnywhereAndClears() {
        SearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.listphrase);
        EditText box = search.findViewById(R.id.etsearch);
        assertEquals(12, list.getAdapter().getCount());
        // A single letter matches only at the start of a phrase: "How much is this?" contains a t
        // but is not among the two rows.
        type(list, box, "t", 2);
        assertEquals(Arrays.asList("Thank you very much.", "That is too expensive."), titles(list));
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_delete).getVisibility());
        // Upper-case "CARD" finds "card" in the middle of a phrase, so longer input is matched
        // anywhere and without regard to case.
        type(list, box, "CARD", 1);
        assertEquals(Arrays.asList("Can I pay by card?"), titles(list));
        // "ay" matches inside both "day" and "pay"; the rows keep the list's own order.
        type(list, box, "ay", 2);
        assertEquals(Arrays.asList("Have a nice day!", "Can I pay by card?"), titles(list));
        // Clearing restores all twelve rows, empties the box and hides the delete icon again.
        search.findViewById(R.id.img_delete).performClick();
        Robo.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.img_delete).getVisibility());
    }

    @Test
    public void aRowTapInFilteredSearchOpensSpeakingWithTheShownList() {
        SearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.listphrase);
        type(list, search.findViewById(R.id.etsearch), "t", 2);
        // The second of the two filtered rows is tapped, so the practice screen should receive the
        // shown list of two phrases and position 1, not the full list of twelve.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ln_item_phrase).performClick();
        Intent practice = shadowOf(search).getNextStartedActivity();
        assertEquals(PracticePhraseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(2, ((List<?>) practice.getSerializableExtra("EXTRA_PHRASE_LIST_DATA")).size());
        assertEquals(1, practice.getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1));
    }

    private HomeActivity openFavourites() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // Switches the home screen to favourites with the menu item id the app defines in Def.
        shadowOf(home).clickMenuItem(Def.TYPE_CHANGE_FRAGMENT_FAV);
        Robo.idleFor(0);
        return home;
    }

    private static ListView favourites(HomeActivity home) {
        ListView list = home.findViewById(R.id.list_fav);
        // Either condition ends the wait: a list with favourites gets an adapter, and with none
        // the empty panel is expected instead.
        Robo.waitFor(() -> list.getAdapter() != null || home.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void theRemindToggleOnARowAddsAndRemovesItsFavourite() {
        SearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.listphrase);
        // Row 0 of the unfiltered list is "Hello, how are you?", which is the title the favourites
        // list is expected to show below.
        View row = list.getAdapter().getView(0, null, list);
        ImageView fav = row.findViewById(R.id.img_fav);
        fav.performClick();
        assertEquals("Added to your favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorate_on, shadowOf(fav.getDrawable()).getCreatedFromResId());

        HomeActivity home = openFavourites();
        ListView favs = favourites(home);
        assertEquals(Arrays.asList("Hello, how are you?"), titles(favs));
        assertEquals(View.GONE, home.findViewById(R.id.ln_empty).getVisibility());

        // The same row view is clicked again, so the toggle is expected to remove the favourite it
        // just added.
        fav.performClick();
        assertEquals("Removed from your favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorate_off, shadowOf(fav.getDrawable()).getCreatedFromResId());
        // A fresh home screen is built so the favourites are read again from the database rather
        // than from the earlier screen.
        HomeActivity again = openFavourites();
        favourites(again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ln_empty).getVisibility());
    }

    @Test
    public void favouritesShowTheEmptyPanelAndThePracticeButtonsOnlyPastFour() {
        HomeActivity home = openFavourites();
        favourites(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ln_practice).getVisibility());

        List<GeneralEntry> phrases = new ReadDB(Robo.context()).getAllListPharse();
        BookMarkDB db = new BookMarkDB(Robo.context());
        // Five phrases are bookmarked as reminded, with stars 5, 4, 3, 2 and 1 for i = 0 to 4.
        for (int i = 0; i < 5; i++) {
            phrases.get(i).setRemind(true);
            phrases.get(i).setStar(5 - i);
            db.addBookmarkEntry(phrases.get(i));
        }
        HomeActivity again = openFavourites();
        ListView favs = favourites(again);
        // With five favourites the practice panel is shown, while with none it stays hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ln_practice).getVisibility());
        assertEquals("Thank you very much.", titles(favs).get(0));

        again.findViewById(R.id.ic_play_all_sound).performClick();
        // The download screen may be started after background work, so the test polls before
        // taking the started intent.
        Robo.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent download = shadowOf(again).getNextStartedActivity();
        assertEquals(DownloadAudioActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("Greetings", ((GeneralEntry) download.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getTitle());
    }
}
