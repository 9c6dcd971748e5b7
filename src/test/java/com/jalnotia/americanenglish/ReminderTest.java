/*
 * Robolectric tests of the app's two repeating alarms and what each posts when fired. Every test
 * starts from a launched app, holds the alarm and notification services, and sends a
 * boot-completed broadcast so the receivers schedule their alarms before any test runs. The alarm
 * helper finds a scheduled alarm by the receiver class its pending intent targets, and the fire
 * helper sends that intent and drains the main looper. The tests seed category scores or reminded
 * bookmarks through BookMarkDB, then check the notification, the stored scores, or the favourites
 * screen the notification's tap opens.
 */
package com.jalnotia.americanenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.FavoriteFragment;
import com.jalnotia.americanenglish.receiver.AlarmDailyReceiver;
import com.jalnotia.americanenglish.receiver.AlarmReminderReceiver;

import mivavo.lib.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void boot() {
        Robo.startApp();
        // Both services are read from the same application context the receivers use, so the
        // shadows see every alarm and notification the app creates.
        alarms = (AlarmManager) Robo.context().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) Robo.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // setPackage limits the broadcast to this app's own receivers; the first test expects this
        // one broadcast to leave exactly two alarms scheduled.
        Robo.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Robo.context().getPackageName()));
        // A zero-length idle runs the tasks already queued on the paused main looper, which
        // delivers the broadcast before any test body starts.
        Robo.idleFor(0);
    }

    /**
     * Matches on the fully qualified class name of the pending intent's saved component and
     * returns the first match; if none matches it throws an AssertionError naming the receiver, so
     * a missing alarm fails the test outright.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private void fire(Class<?> receiver) throws Exception {
        // send() delivers the saved broadcast, and the idle lets the receiver run before the test
        // reads the database or notifications.
        alarm(receiver).operation.send();
        Robo.idleFor(0);
    }

    @Test
    public void bootSchedulesTheDailyAndTheRemindAlarms() {
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(AlarmDailyReceiver.class).getIntervalMs());
        // Two half-hour intervals make a one-hour repeat, 3,600,000 ms.
        assertEquals(2 * AlarmManager.INTERVAL_HALF_HOUR, alarm(AlarmReminderReceiver.class).getIntervalMs());
    }

    @Test
    public void theDailyAlarmPostsItsNotificationAndLowersEveryScoreByThree() throws Exception {
        BookMarkDB db = new BookMarkDB(Robo.context());
        for (GeneralEntry category : new ReadDB(Robo.context()).getListCategory()) {
            // Each score is ten times the category id. The expected 7 and 17 below fit ids 1 and
            // 2: 10 − 3 = 7 and 20 − 3 = 17.
            category.setScore(10 * category.getId());
            db.addCategoryBookmark(category, 0);
        }
        fire(AlarmDailyReceiver.class);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("American English", shadowOf(posted).getContentTitle().toString());
        assertEquals("Time for a few American English phrases!", shadowOf(posted).getContentText().toString());
        List<GeneralEntry> scores = db.getAllCategoryBookMark();
        assertEquals(7, scores.get(0).getScore());
        assertEquals(17, scores.get(1).getScore());
    }

    @Test
    public void theRemindAlarmPostsAFavouriteWhoseTapOpensFavouritesAtIt() throws Exception {
        BookMarkDB db = new BookMarkDB(Robo.context());
        List<GeneralEntry> phrases = new ReadDB(Robo.context()).getListPharse(2);
        for (int i = 0; i < 3; i++) {
            phrases.get(i).setRemind(true);
            db.addBookmarkEntry(phrases.get(i));
        }
        fire(AlarmReminderReceiver.class);
        // Three phrases are reminded, but the alarm is expected to post only one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The title is kept so it can be matched against the row that the notification's tap
        // opens.
        String title = shadowOf(posted).getContentTitle().toString();

        Intent[] tap = shadowOf(posted.contentIntent).getSavedIntents();
        // For a pending intent built from several intents, the last one is the screen that opens
        // and the earlier ones form its back stack.
        Intent open = tap[tap.length - 1];
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        Robo.idleFor(0);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.main_fragment) instanceof FavoriteFragment);
        ListView favourites = home.findViewById(R.id.list_fav);
        // The adapter is set after background work on real threads, so the test polls instead of
        // idling once.
        Robo.waitFor(() -> favourites.getAdapter() != null);
        // Advances the paused looper clock by 400 ms so that delayed main-thread tasks queued
        // after the adapter is set run before the row is read.
        Robo.idleFor(400);
        // The default of −1 is not a valid row, so a missing extra makes getView fail instead of
        // quietly reading row 0.
        int pos = open.getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
        TextView row = favourites.getAdapter().getView(pos, null, favourites).findViewById(R.id.tvkorean);
        assertEquals(title, row.getText().toString());
        // The row the tap opens at is expected to show its text in the red colour resource.
        assertEquals(home.getResources().getColor(R.color.text_red_500_color), row.getCurrentTextColor());
    }

    @Test
    public void favouritesOpenedAtARemindedPhrasePlayThatPhrase() throws Exception {
        BookMarkDB db = new BookMarkDB(Robo.context());
        for (GeneralEntry phrase : new ReadDB(Robo.context()).getListPharse(2).subList(0, 3)) {
            phrase.setRemind(true);
            db.addBookmarkEntry(phrase);
        }
        // Only the reminded phrase's audio is on the device.
        String mp3 = db.getAllRemindEntry().get(2).getMp3();
        // Writes a small file into the app's audio cache under the name of the third reminded
        // phrase's mp3; the bytes are filler, since the media info provider below answers for any
        // source.
        try (FileOutputStream out = new FileOutputStream(UtilStorage.createCacheFile(Robo.context(), 1,
                "jalnotia.americanenglish", "audio", mp3, true))) {
            out.write(new byte[]{1, 2, 3});
        }
        List<DataSource> played = new ArrayList<>();
        // Records every data source a media player is given and reports it as 1000 ms long with no
        // preparation delay, so each play request is counted and none waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Position 2 points at the same third reminded entry whose audio was written above.
        Intent open = new Intent(Robo.context(), HomeActivity.class).putExtra("EXTRA_PHRASE_ENTRY_POS", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        ListView favourites = home.findViewById(R.id.list_fav);
        Robo.waitFor(() -> favourites.getAdapter() != null);
        Robo.idleFor(400);
        // Exactly one source is expected: the phrase the screen was opened at, the only one whose
        // audio exists.
        assertEquals(1, played.size());
    }

    @Test
    public void theRemindAlarmPostsNothingWithoutFavourites() throws Exception {
        // No bookmarks are seeded here, so the reminder has no favourite to show and is expected
        // to post nothing.
        fire(AlarmReminderReceiver.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
