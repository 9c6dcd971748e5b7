/*
 * Static helpers shared across the app. They locate the database file on storage with enough free
 * space, tint the status bar and shift characters to decode strings. They also copy files, format
 * seconds as mm:ss, look up drawables by name, schedule repeating reminder alarms, draw random
 * ints in a range, join keys and size views to the screen. The last helper opens the dictionary
 * screen when the device is online. No method keeps state between calls.
 */
package com.jalnotia.americanenglish.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.receiver.AlarmDailyReceiver;
import com.jalnotia.americanenglish.receiver.AlarmReminderReceiver;
import com.jalnotia.americanenglish.translate.DictionaryActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilMyToast;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

    public static String getDatabaseName() {
        return Def.SDCARD_DB_NEW;
    }

    /**
     * Returns null when no storage directory with enough free space is found, or when the database
     * file does not exist there yet, so callers must handle null.
     */
    public static String getDatabasePath(Context context) {
        String fileName = getDatabaseName();
        // Requires at least 5 MB free space
        File home = UtilStorage.getStorageDirByMinFreeSpace(context,
                Def.SDCARD_FOLDER, 5242880L, true);
        if (home == null)
            return null;
        // Despite its name, this is the database file itself, at <home>/data/<database name>.
        File dataFolder = new File(home, Def.SDCARD_DATA_FOLDER
                + File.separator + fileName);
        if (!dataFolder.exists())
            return null;
        return dataFolder.getAbsolutePath();
    }

    /**
     * On KitKat and later the status bar is made translucent so the tint view that
     * SystemBarTintManager draws behind it shows through. colorID is a colour resource id.
     */
    public static void changeSystemStatusBar(int colorID, Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = a.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(a);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorID);
    }

    /**
     * Null or empty input gives "". Each character code is lowered by n = 49 + noti % 10, and a
     * result of 64 is output as 32, a space. Example: noti = 13 gives n = 52, so code 116 becomes
     * 64 and is output as a space, and code 150 becomes 98.
     */
    public static String decryption(String str, int noti) {
        String result = "";
        if (str == null || str.equals(""))
            return result;
        char[] s = str.toCharArray();
        int n = 48 + 1 + (noti % 10);
        for (char c : s) {
            result += Character.toString((char) ((c - n == 64) ? 32 : (c - n)));
        }
        return result;
    }

    /**
     * Throws IOException if either file is null or the source does not exist. Otherwise it creates
     * the target if needed and overwrites it in 8192-byte chunks. A read or write error is
     * rethrown as a new IOException naming both paths, and errors while closing are ignored.
     */
    public static void copyFile(File oldLocation, File newLocation)
            throws IOException {
        if (newLocation == null || oldLocation == null || !oldLocation.exists())
            throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
        if (!newLocation.exists()) {
            newLocation.createNewFile();
        }
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldLocation));
        BufferedOutputStream writer = null;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(newLocation, false));
            byte[] buff = new byte[8192];
            int numChars;
            while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                writer.write(buff, 0, numChars);
            }
        } catch (IOException ex) {
            throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
        } finally {
            try {
                if (writer != null)
                    writer.close();
                reader.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Example: 125 gives "02:05". Minutes are not capped at 59, so 3700 gives "61:40".
     */
    public static String toMinuteString(int posSecond) {
        int minutes = posSecond / 60;
        int seconds = posSecond % 60;
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * getIdentifier returns 0 when no drawable has that name.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * The PendingIntent with request code 0 for this receiver is cancelled first, so each call
     * replaces any earlier daily alarm instead of adding another. The first trigger is numDay days
     * from now. For example, numDay = 1 fires after 24 hours and then every 24 hours.
     */
    public static void setAlarmLearnDaily(Context context, int numDay) {
        Intent i = new Intent(context,
                AlarmDailyReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        long triggerAtMillis = System.currentTimeMillis();
        long intervalMillis = numDay * AlarmManager.INTERVAL_DAY;
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                (triggerAtMillis + intervalMillis), intervalMillis, pi);
    }

    /**
     * The interval is the stored number of half hours. For example, a stored value of 4 gives 2
     * hours before the first trigger and between later ones.
     */
    public static void setAlarmLearnWordFav(Context context) {
        Intent i = new Intent(context,
                AlarmReminderReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        int intervalHaftHour = ReferenceControl.getIntervalHaftHourReminder(context);
        long triggerAtMillis = System.currentTimeMillis();
        long intervalMillis = intervalHaftHour * AlarmManager.INTERVAL_HALF_HOUR;
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                (triggerAtMillis + intervalMillis), intervalMillis, pi);
    }

    /**
     * Returns an int from from to to inclusive. The loop first discards between 0 and 99
     * Math.random values, depending on the clock. Example: from = 1, to = 4 scales the draw into
     * [1, 5), which truncates to 1 to 4. The clamps keep truncation toward zero with negative
     * bounds inside the range.
     */
    public static int random(int from, int to) {
        for (int i = 0; i < System.currentTimeMillis() % 100; i++) {
            Math.random();
        }
        int a = (int) (Math.random() * (to - from + 1) + from);
        a = a > to ? to : a;
        a = a < from ? from : a;
        return a;
    }

    /**
     * Draws again until the result differs from pos. Example: from = 0, to = 3, pos = 2 returns 0,
     * 1 or 3. The range must contain some value other than pos, or the loop never ends.
     */
    public static int getRandomIndex(int pos, int from, int to) {
        int rs;
        while (true) {
            rs = random(from, to);
            if (rs != pos) {
                break;
            }
        }
        return rs;
    }

    /**
     * Example: "12" and "3" give "12|3".
     */
    public static String getPrimaryKey(String cateID, String listenSetId) {
        return cateID + "|" + listenSetId;
    }

    /**
     * per is a fraction of the screen width in pixels, truncated. For example, a width of 1080
     * with per 0.5 gives 540.
     */
    public static int getSreenWidth(Context ct, double per) {
        DisplayMetrics metrics = ct.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels * per);
    }

    /**
     * When offline it shows a message and returns without opening anything. Otherwise it passes
     * the word, the source code and the code from UtilLanguage.getLanguageCode as the target, then
     * plays the zoom transition.
     */
    public static void translate(final Activity a, String s, String fromCode) {
        if (!UtilFunction.isOnline(a)) {
            UtilMyToast.showMyMessage(a, a.getString(R.string.no_internet_connect_translate));
            return;
        }
        Intent intent = new Intent(a, DictionaryActivity.class);
        intent.putExtra(Def.EXTRA_WORD_TRANSLATE, s);
        intent.putExtra(Def.EXTRA_FROM_TRANSLATE, fromCode);
        intent.putExtra(Def.EXTRA_TO_TRANSLATE,
                UtilLanguage.getLanguageCode(a));
        a.startActivity(intent);
        a.overridePendingTransition(R.animator.zoom_enter,
                R.animator.zoom_exit);
    }

}
