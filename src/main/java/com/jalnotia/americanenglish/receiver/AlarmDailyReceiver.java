/*
 * Handles its alarm broadcast in two steps. First it posts a notification whose tap opens
 * HomeActivity. Then it lowers the score of every category bookmark in BookMarkDB by 3 and writes
 * each one back. On Android O and later the notification goes through a high-importance channel
 * that setNotificationCompatBuilder creates the first time, under id 111. Older versions build it
 * directly with insistent and auto-cancel flags, under id 602.
 */
package com.jalnotia.americanenglish.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnotia.americanenglish.HomeActivity;
import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import java.util.ArrayList;

public class AlarmDailyReceiver extends BroadcastReceiver {
	/**
	 * Used only on the pre-O path; the O and later path posts under NOTIFY_ID instead.
	 */
	private final int mId = 602;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String title = context.getString(R.string.app_name);
		final String message = context.getString(R.string.alarm_learn_korean);

		Intent repeatingIntent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP makes an already running HomeActivity come forward with the activities above
		// it removed, instead of stacking a new copy.
		repeatingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(repeatingIntent);
		PendingIntent pintent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager myNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final int NOTIFY_ID = 111;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The helper returns null below O, and this branch runs only on O or later, so build
			// is never called on null here.
			NotificationCompat.Builder builder = setNotificationCompatBuilder(context, title, message, pintent);
			myNM.notify(NOTIFY_ID, builder.build());
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title).setContentText(message);
			builder.setContentIntent(pintent);
			Notification myNotification = builder.build();

			// Assigning replaces the flags that build set. INSISTENT repeats the sound until the
			// notification is opened or cancelled, and AUTO_CANCEL removes it on tap.
			myNotification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
			myNM.notify(mId, myNotification);
		}
		// giảm score cho bookmark
		BookMarkDB db = new BookMarkDB(context);
		ArrayList<GeneralEntry> entries = db.getAllCategoryBookMark();

		for (GeneralEntry entry : entries) {
			// There is no floor, so a score of 10 becomes 7 and a score of 1 becomes -2.
			entry.setScore(entry.getScore() - 3);
			// Each entry is written back on its own with second argument 0, so n bookmarks mean n
			// writes.
			db.addCategoryBookmark(entry, 0);
		}

	}

	/**
	 * Fetched lazily on the first call on O or later and kept for the life of this receiver
	 * instance.
	 */
	private NotificationManager notifManager;

	/**
	 * Returns a builder on the fixed channel for O and later and null below that. Callers must
	 * check the version before calling build.
	 */
	private NotificationCompat.Builder setNotificationCompatBuilder(Context context, String titleWord, String meanWord,
			PendingIntent pendingIntent) {
		NotificationCompat.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notifManager == null) {
				notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			String id = "my_package_channel_1"; // The id of the channel.
			CharSequence name = "my_package_channel"; // The user-visible
														// name of the
														// channel.
			String description = "my_package_first_channel";
			// Set the Notification Channel importance
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = null;
			// Get the notification channel object exists
			mChannel = notifManager.getNotificationChannel(id);
			if (mChannel == null) {
				// Create the NotificationChannel object with channel
				mChannel = new NotificationChannel(id, name, importance);
				// Configure the channel
				mChannel.setDescription(description);
				// Sets whether notifications posted to this channel should
				// vibrate.
				mChannel.enableVibration(true);
				// Android reads the array as alternating off and on durations in milliseconds,
				// starting with the delay before the first vibration.
				mChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
				notifManager.createNotificationChannel(mChannel);
			}
			builder = new NotificationCompat.Builder(context, id);
			// Set the mandatory NotificationCompat fields
			builder.setContentTitle(titleWord) // required
					.setSmallIcon(R.drawable.ic_launcher) // required
					.setContentText(meanWord) // required
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(pendingIntent)
					.setTicker(meanWord);
		} else {
			return null;
		}
		return builder;
	}
}
