/*
 * Robolectric test of the launch path: the stub server is started, the splash screen runs until it
 * opens the home screen, and the category list's title and translation texts are printed and
 * checked.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The README's start command runs this: the launcher start up to the category list it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each printed line pairs a row's title and translation with " | ", such as "Category:
     * Greetings | Greetings", and the list is expected to hold only the two categories.
     */
    @Test
    public void launcherCopiesDatabaseAndShowsItsCategories() throws Exception {
        Robo.startServer();
        Intent home = Robo.startApp();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ListView list = activity.findViewById(R.id.list_category);
        Robo.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> rows = Robo.rows(list, R.id.title, R.id.tv_translate);
        rows.forEach(row -> System.out.println("Category: " + row));
        assertEquals(Arrays.asList("Greetings | Greetings", "Shopping | Shopping"), rows);
    }
}
