package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.americanenglish.entry.GeneralEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the app's own start, waiting for its background work, reading rows.
 */
final class Robo {
    private Robo() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until done holds; background tasks run on real threads meanwhile.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts SplashActivity from the launcher intent and returns the intent it opens HomeActivity
     * with, once its delay and the database copy are done.
     */
    static Intent startApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idleFor(1000);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A category with no phrases; what loads it runs at once, on the calling thread.
     */
    static GeneralEntry emptyCategory() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GeneralEntry empty = new GeneralEntry();
        empty.setId(99);
        return empty;
    }

    static void startServer() throws Exception {
        StubServer.start(Paths.get("stubs/www"));
    }

    /**
     * The texts of the given views of each row the list's adapter shows.
     */
    static List<String> rows(ListView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : textIds) {
                text.append(text.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
