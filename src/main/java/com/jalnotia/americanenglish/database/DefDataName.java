/*
 * Holds the table names and the SQL that BookMarkDB uses to create and drop its two tables.
 */
package com.jalnotia.americanenglish.database;

public interface DefDataName {
    String REMIND_TABLE = "remind_tbl_v2";
    String CATEGORY_TABLE = "category_tbl_v0";

    /**
     * Each table has an AUTOINCREMENT id that the queries sort on for insertion order; word_id
     * here and category_id below carry no UNIQUE constraint, so one row per key relies on
     * BookMarkDB deleting before each insert.
     */
    String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS "
            + REMIND_TABLE
            + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
            + "word_id INTEGER, "
            + "name TEXT, "
            + "trans TEXT, "
            + "pinyin TEXT, "
            + "cat_id INTEGER, "
            + "star INTEGER, "
            + "is_remind INTEGER, "
            + "is_record INTEGER, "
            + "type INTEGER, "
            + "mp3 TEXT" + " );";

    String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CATEGORY_TABLE
            + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
            + "category_id INTEGER, "
            + "name TEXT, "
            + "trans TEXT, "
            + "star INTEGER, "
            + "percent INTEGER, "
            + "num_correct INTEGER, "
            + "type INTEGER);";

    /**
     * IF EXISTS lets onUpgrade run even when a table was never created.
     */
    String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;
    String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + CATEGORY_TABLE;

}
