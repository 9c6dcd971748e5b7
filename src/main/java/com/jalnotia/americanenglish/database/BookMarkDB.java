/*
 * Keeps the user's own per-word and per-category marks in a separate SQLite file, bookmark.db,
 * apart from the content database that ReadDB reads. The constructor opens the database once and
 * keeps it in db; the reads and writes then use that handle under the lock on TAG, and when the
 * handle is null they return an empty list, -1, false or null, or do nothing. Word rows are keyed
 * by word_id and category rows by category_id plus type, and each write deletes the old row with
 * that key before inserting a new one. setBookmark and setCategoryBookMark merge stored rows into
 * entry lists loaded elsewhere, matching on id.
 */
package com.jalnotia.americanenglish.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.americanenglish.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
    public static final String TAG = BookMarkDB.class.getName();

    public static final String DATABASE_NAME = "bookmark.db";

    public static final int DATABASE_VERSION = 2;

    /**
     * Opened by the constructor and set to null by closeDatabase; after closeDatabase every method
     * behaves as if there were no database.
     */
    SQLiteDatabase db = null;

    public int getCurrentVertion() {
        return DATABASE_VERSION;
    }

    public BookMarkDB(Context cx) {
        super(cx, DATABASE_NAME, null, DATABASE_VERSION);
        // The lock is the static TAG string, one object shared by every instance, so all instances
        // serialize their database work on one monitor.
        synchronized (TAG) {
            try {
                // getWritableDatabase runs onCreate or onUpgrade as needed; if it throws, db stays
                // null and the following onCreate call returns at once.
                db = this.getWritableDatabase();
            } catch (Exception e) {
            }
            // Runs even for an existing file; the CREATE TABLE IF NOT EXISTS statements leave
            // tables that are already present untouched.
            this.onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        synchronized (TAG) {
            db.execSQL(STR_CREATE_REMIND_TABLE);
            db.execSQL(STR_CREATE_CATEGORY_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        synchronized (TAG) {
            // An upgrade drops both tables and recreates them empty, so all stored marks are lost;
            // locking TAG again here is allowed because Java monitors are reentrant when this runs
            // inside the constructor's lock.
            db.execSQL(STR_DROP_REMIND_TABLE);
            db.execSQL(STR_DROP_CATEGORY_TABLE);
        }
        this.onCreate(db);
    }

    public void closeDatabase() {
        try {
            if (null != db && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
        // db is cleared even if close throws, so later calls see no database.
        db = null;
    }

    /**
     * Returns 0 for a null entry, -1 without a database, otherwise the row id from insert, which
     * is -1 when the insert fails.
     */
    public long addBookmarkEntry(GeneralEntry entry) {
        if (entry == null) {
            return 0;
        }
        if (db == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("word_id", entry.getId());
        values.put("name", entry.getTitle());
        values.put("trans", entry.getTranslate());
        values.put("pinyin", entry.getPinyin());
        values.put("cat_id", entry.getCatId());
        values.put("mp3", entry.getMp3());
        values.put("star", entry.getStar());
        // The boolean is stored as 1 or 0, which getAllBookMarkEntry reads back by comparing with
        // 1.
        values.put("is_remind", entry.isRemind());

        synchronized (TAG) {
            // Deleting by word_id first keeps at most one row per word; the id is concatenated as
            // a number, so id 15 gives word_id = 15.
            db.delete(REMIND_TABLE, "word_id = " + entry.getId(), null);
            // insert the record
            return db.insert(REMIND_TABLE, null, values);
        }
    }

    /**
     * The entry must not be null, since getId is called on it. The key is category_id together
     * with type, so one category can hold one row per type.
     */
    public long addCategoryBookmark(GeneralEntry entry, int type) {
        if (db == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("category_id", entry.getId());
        values.put("num_correct", entry.getScore());
        values.put("star", entry.getStar());
        values.put("type", type);
        synchronized (TAG) {
            db.delete(CATEGORY_TABLE, "category_id = " + entry.getId() + " and type = " + type, null);
            // insert the record
            return db.insert(CATEGORY_TABLE, null, values);
        }
    }

    public void setBookmark(ArrayList<GeneralEntry> entries) {
        if (entries == null || entries.size() == 0) {
            return;
        }
        ArrayList<GeneralEntry> list = getAllBookMarkEntry();

        // Every entry starts unreminded, so an entry with no stored row ends up false while its
        // star stays as the caller set it.
        for (GeneralEntry generalEntry : entries) {
            generalEntry.setRemind(false);
        }
        // Nested scan of stored rows against entries; a stored row with word id 7, star 2 and
        // is_remind 1 sets every entry with id 7 to star 2 and reminded.
        for (GeneralEntry bm : list) {
            for (GeneralEntry e : entries) {
                if (e.getId() == bm.getId()) {
                    e.setRemind(bm.isRemind());
                    e.setStar(bm.getStar());
                }

            }
        }

    }

    public void setCategoryBookMark(ArrayList<GeneralEntry> entries) {
        if (entries == null || entries.size() == 0) {
            return;
        }
        ArrayList<GeneralEntry> list = getAllCategoryBookMark();
        // type is not read back, so rows of every type match on id alone; rows arrive in ascending
        // id order, so when several match, the most recently inserted row's star and score are the
        // ones kept.
        for (GeneralEntry bm : list) {
            for (GeneralEntry e : entries) {
                // Ad placeholder entries in the list are left untouched.
                if (e.getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE) {
                    continue;
                }
                if (e.getId() == bm.getId()) {
                    e.setStar(bm.getStar());
                    e.setScore(bm.getScore());
                }
            }
        }
    }

    public ArrayList<GeneralEntry> getAllCategoryBookMark() {
        ArrayList<GeneralEntry> records = new ArrayList<GeneralEntry>();
        if (db == null) {
            return records;
        }
        // Ascending id is insertion order for the AUTOINCREMENT key.
        String query = "select * from " + CATEGORY_TABLE + " order by id ASC";
        synchronized (TAG) {
            Cursor c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(c.getInt(c.getColumnIndex("category_id")));
                    entry.setStar(c.getInt(c.getColumnIndex("star")));
                    entry.setScore(c.getInt(c.getColumnIndex("num_correct")));
                    records.add(entry);

                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
        return records;
    }

    public ArrayList<GeneralEntry> getAllRemindEntry() {
        ArrayList<GeneralEntry> records = new ArrayList<GeneralEntry>();
        if (db == null) {
            return records;
        }

        // Lowest star first, then newest row first, and getRemindEntry takes the head of this
        // order; rows (star 1, id 3), (star 1, id 9) and (star 0, id 5) come out as ids 5, 9, 3.
        String query = "select * from " + REMIND_TABLE + " where is_remind=1 order by star ASC, id DESC";
        synchronized (TAG) {
            Cursor c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(c.getInt(c.getColumnIndex("word_id")));
                    entry.setCatId(c.getInt(c.getColumnIndex("cat_id")));
                    entry.setTitle(c.getString(c.getColumnIndex("name")));
                    entry.setTranslate(c.getString(c.getColumnIndex("trans")));
                    entry.setPinyin(c.getString(c.getColumnIndex("pinyin")));
                    entry.setMp3(c.getString(c.getColumnIndex("mp3")));
                    entry.setStar(c.getInt(c.getColumnIndex("star")));
                    // The query already filtered on is_remind=1, so the flag is set without
                    // reading the column.
                    entry.setRemind(true);
                    records.add(entry);

                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
        return records;
    }

    public ArrayList<GeneralEntry> getAllBookMarkEntry() {
        ArrayList<GeneralEntry> records = new ArrayList<GeneralEntry>();
        if (db == null) {
            return records;
        }

        String query = "select * from " + REMIND_TABLE + " order by id ASC";
        synchronized (TAG) {
            Cursor c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    // cat_id is not read here, unlike getAllRemindEntry, so these entries leave
                    // the category id unset.
                    entry.setId(c.getInt(c.getColumnIndex("word_id")));
                    entry.setTitle(c.getString(c.getColumnIndex("name")));
                    entry.setTranslate(c.getString(c.getColumnIndex("trans")));
                    entry.setPinyin(c.getString(c.getColumnIndex("pinyin")));
                    entry.setMp3(c.getString(c.getColumnIndex("mp3")));
                    entry.setStar(c.getInt(c.getColumnIndex("star")));
                    if (c.getInt(c.getColumnIndex("is_remind")) == 1) {
                        entry.setRemind(true);
                    } else {
                        entry.setRemind(false);
                    }
                    records.add(entry);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
        return records;
    }

    public long removeRemindEntry(GeneralEntry entry) {
        if (entry == null) {
            return 0;
        }
        // The caller's entry is changed in place, and the row is rewritten rather than deleted, so
        // its star and text stay stored with is_remind 0.
        entry.setRemind(false);
        return addBookmarkEntry(entry);
    }

    public boolean isRemind(int id) {
        if (db == null)
            return false;
        boolean result = false;

        synchronized (TAG) {
            try {
                // Tests only whether a row for the word exists, not its is_remind value; a word
                // passed through removeRemindEntry still has a row, so this returns true for it.
                String sql = String.format("select 1 from " + REMIND_TABLE + " where %s=%d", "word_id", id);
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor != null) {
                    result = cursor.moveToFirst();
                    cursor.close();
                }
            } catch (Exception e) {
                // Any query error is reported as no row.
                result = false;
            }
        }

        return result;
    }

    public GeneralEntry getRemindEntry() {
        // Loads every reminded row just to return the first one, or null when there is none.
        ArrayList<GeneralEntry> entries = getAllRemindEntry();
        if (entries == null || entries.size() == 0) {
            return null;
        }
        return entries.get(0);
    }

}
