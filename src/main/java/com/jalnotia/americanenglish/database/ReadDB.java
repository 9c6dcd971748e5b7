/*
 * Reads categories and phrases from the app's content SQLite file and turns each row into a
 * GeneralEntry. Every public query opens the file afresh through getWritableDatabase, runs one
 * SELECT under a lock on the object Util.getDatabaseName() returns, and closes both cursor and
 * database before returning, so no handle outlives a call. English text and, for Vietnamese or
 * English users, the translation column are passed through Util.decryption together with the row
 * id; other translation columns are used as stored. A missing file, a failed open or a failed
 * rawQuery gives an empty list or a blank entry instead of an exception.
 */
package com.jalnotia.americanenglish.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ReadDB {

    protected SQLiteDatabase sqlLiteDB = null;

    /**
     * Path from Util.getDatabasePath, fixed at construction; a null path makes every query return
     * empty.
     */
    protected String filePath;

    protected Context context;

    public ReadDB(Context cx) {
        filePath = Util.getDatabasePath(cx);
        context = cx;
    }

    /**
     * Returns null if the path is null, the file does not exist or openDatabase throws; callers
     * treat null as no data.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (filePath == null)
            return null;
        SQLiteDatabase db = null;

        File f = new File(filePath);
        boolean result = false;
        try {
            result = f.exists();
        } catch (Exception e) {
            result = false;
        }
        if (result == false) {
            return null;
        }
        synchronized (Util.getDatabaseName()) {
            try {
                // Only the NO_LOCALIZED_COLLATORS flag is passed, and since OPEN_READWRITE is 0
                // the file opens read-write without the localized collator.
                db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                db = null;
            }
        }
        return db;
    }

    public ArrayList<GeneralEntry> getListCategory() {
        ArrayList<GeneralEntry> categories = new ArrayList<GeneralEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return categories;
        }

        Cursor cursor = null;
        String sql = String.format(Locale.ENGLISH,
                "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The id just read is passed to Util.decryption, so the id must be set
                    // before the title.
                    entry.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    // The category's mp3 column with ".zip" appended, so a stored value abc
                    // becomes abc.zip.
                    entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")) + ".zip");
                    try {
                        // The language code picks the translation column; only the Vietnamese and
                        // English columns are decoded, the rest are read as stored.
                        if (UtilLanguage.isVietnamese(context) || UtilLanguage.isEnglish(context)) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))), entry.getId()));
                        } else {
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
                        }
                    } catch (Exception e) {
                        // If anything in reading or decoding the translation throws, the English
                        // title is used as the translation and showTranslate is set.
                        entry.setShowTranslate(true);
                        entry.setTranslate(entry.getTitle());
                    }
                    categories.add(entry);
                }
            }

            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
            try {
                // After a successful open the database is closed inside the lock on every path,
                // even when the query failed.
                db.close();
            } catch (Exception e) {
            }
        }
        return categories;

    }

    /**
     * Returns a blank GeneralEntry, not null, when there is no database or no row with this id.
     */
    public GeneralEntry getCategory(Integer id) {
        GeneralEntry entry = new GeneralEntry();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return entry;
        }

        Cursor cursor = null;
        String sql = String.format(Locale.ENGLISH,
                "SELECT * FROM category WHERE _id = '%s'", id);

        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
            }
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")) + ".zip");
                try {
                    if (UtilLanguage.isVietnamese(context) || UtilLanguage.isEnglish(context)) {
                        entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))), entry.getId()));
                    } else {
                        entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
                    }
                } catch (Exception e) {
                    entry.setShowTranslate(true);
                    entry.setTranslate(entry.getTitle());
                }
            }

            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return entry;
    }

    public ArrayList<GeneralEntry> getListPharse(int id) {
        ArrayList<GeneralEntry> phrases = new ArrayList<GeneralEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return phrases;
        }

        Cursor cursor = null;
        // Locale.ENGLISH makes %d write ASCII digits, so id 12 gives cat = 12.
        String sql = String.format(Locale.ENGLISH,
                "SELECT * FROM phrase WHERE cat = %d order by _id asc", id);

        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setCatId(cursor.getInt(cursor.getColumnIndex("cat")));
                    entry.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    // Phrase audio is named from the row id, so id 42 gives 42.mp3, while
                    // categories take their mp3 column with .zip.
                    entry.setMp3(entry.getId() + ".mp3");
                    try {
                        if (UtilLanguage.isVietnamese(context) || UtilLanguage.isEnglish(context)) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))), entry.getId()));
                        } else {
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
                        }
                    } catch (Exception e) {
                        entry.setShowTranslate(true);
                        entry.setTranslate(entry.getTitle());
                    }
                    phrases.add(entry);
                }
            }

            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return phrases;
    }

    public ArrayList<GeneralEntry> getAllListPharse() {
        ArrayList<GeneralEntry> phrases = new ArrayList<GeneralEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return phrases;
        }

        Cursor cursor = null;
        // Same row mapping as getListPharse, but over every phrase in the table rather than one
        // category, ordered by _id.
        String sql = String.format(Locale.ENGLISH,
                "SELECT * FROM phrase order by _id asc");

        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setCatId(cursor.getInt(cursor.getColumnIndex("cat")));
                    entry.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    entry.setMp3(entry.getId() + ".mp3");

                    try {
                        if (UtilLanguage.isVietnamese(context) || UtilLanguage.isEnglish(context)) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))), entry.getId()));
                        } else {
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
                        }
                    } catch (Exception e) {
                        entry.setShowTranslate(true);
                        entry.setTranslate(entry.getTitle());
                    }

                    phrases.add(entry);
                }
            }

            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return phrases;
    }

}
