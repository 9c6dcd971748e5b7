/*
 * Posts a reminder for one remind entry from BookMarkDB, picked at random, and shows its title and
 * translation. When there are no entries it returns without posting anything. Tapping the
 * notification opens HomeActivity with the chosen index as an extra. Notification building follows
 * the same split as the daily receiver: O and later use the shared channel with id 111, older
 * versions use id 602 with insistent and auto-cancel flags.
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
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import java.util.ArrayList;

public class AlarmReminderReceiver extends BroadcastReceiver {
	private final int mId = 602;

	/**
	 * Reloaded on every broadcast; stored as a field only so that pos indexes the same list.
	 */
	ArrayList<GeneralEntry> entries;
	/**
	 * Starts at -1 and is passed to getRandomIndex as its first argument, alongside the range
	 * bounds.
	 */
	int pos = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		BookMarkDB db = new BookMarkDB(context);
		entries = db.getAllRemindEntry();

		// A null or empty list stops here, before any index is drawn or any notification is built.
		if (entries == null || entries.size() == 0) {
			return;
		}

		// The bounds are inclusive list indices, so 5 entries give the range 0 to 4.
		pos = Util.getRandomIndex(pos, 0, entries.size() - 1);

		String title = entries.get(pos).getTitle();
		String message = entries.get(pos).getTranslate();

		Intent repeatingIntent = new Intent(context, HomeActivity.class);
		// The index follows the order getAllRemindEntry returned at this moment, so HomeActivity
		// must read the list in the same order to find this entry.
		repeatingIntent.putExtra(Def.EXTRA_PHRASE_ENTRY_POS, pos);
		repeatingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(repeatingIntent);
		// Request code 0 gives the same PendingIntent every time. FLAG_UPDATE_CURRENT replaces its
		// extras, so a tap delivers the newest pos and not one from an earlier reminder.
		PendingIntent pintent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager myNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final int NOTIFY_ID = 111;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationCompat.Builder builder = setNotificationCompatBuilder(context, title, message, pintent);
			// Reuses id 111, so a new reminder replaces the previous one instead of adding
			// another.
			myNM.notify(NOTIFY_ID, builder.build());
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title).setContentText(message);
			builder.setContentIntent(pintent);
			Notification myNotification = builder.build();

			// These flags overwrite whatever build set: the sound repeats until the notification
			// is handled, and a tap dismisses it.
			myNotification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
			myNM.notify(mId, myNotification);
		}
		

	}

	private NotificationManager notifManager;

	/**
	 * Gives a builder on the shared channel for O and later and returns null otherwise, so
	 * onReceive calls it only inside its own version check.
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
				// Alternating off and on durations in milliseconds, starting with the delay before
				// vibration begins.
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
