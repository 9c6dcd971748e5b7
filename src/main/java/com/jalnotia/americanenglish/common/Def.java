/*
 * Shared constants: storage folder and database file names, the learning language code, score
 * values, fragment, message and test-type ids, result codes, and intent extra keys used by
 * Util.translate and other screens.
 */
package com.jalnotia.americanenglish.common;

public class Def {

    /**
     * With getDatabasePath, the database file resolves to <storage
     * dir>/jalnotia.americanenglish/data/american_english_v1.db.
     */
    public static final String SDCARD_FOLDER = "jalnotia.americanenglish";
    /**
     * Util.getDatabaseName returns SDCARD_DB_NEW, and this older name is not used by the shown
     * helpers.
     */
    public static final String SDCARD_DB_OLD = "american_english_v0.db";
    public static final String SDCARD_DB_NEW = "american_english_v1.db";
    public static final String SDCARD_DATA_FOLDER = "data";
    public static final String SDCARD_AUDIO_FOLDER = "audio";
    public static final String SDCARD_AUDIO_TMP_FILENAME = "audio.zip";
    public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";

    public static final String LANG_CODE_LEARNING = "en";

    /**
     * TYPE_PHRASE is a type id with value 0.
     */
    public static final int TYPE_PHRASE = 0;

    public static final int NUMBER_SCORE_MAX = 200;
    /**
     * Score changes: +5 for a correct answer and -3 for an incorrect one.
     */
    public static final int NUM_SCORE_CORRECT = 5;
    public static final int NUM_SCORE_INCORRECT = -3;
    public static final int MAX_TYPE = 5;
    public static final int MAX_TYPE_WITH_NATIVE = 8;
    // Fragment index
    public static final int TYPE_CHANGE_FRAGMENT_PHRASE =  0;
    /**
     * Fragment ids are not contiguous: 3 and 5 are not assigned here.
     */
    public static final int TYPE_CHANGE_FRAGMENT_SEARCH =  1;
    public static final int TYPE_CHANGE_FRAGMENT_FAV = 2;
    public static final int TYPE_CHANGE_FRAGMENT_SETTING = 4;
    public static final int TYPE_CHANGE_OPEN_PRONUNCIATION = 6;
    // Number day alarm learn
    public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;
    // Message ids
    public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
    public static final int MESS_ID_GET_LIST_CATEGORY = 2;
    public static final int MESS_ID_GET_LIST_TOPIC = 3;
    public static final int MESS_ID_GET_ALL_LIST_PHRASE = 4;
    public static final int MESS_ID_GET_CATEGORY = 5;
    // Response code
    public final static int RST_CODE_FAIL_SDCARD = 300;
    /**
     * Result codes: 200 means success, 400 a general failure and 300 a storage failure.
     */
    public final static int RST_CODE_OK = 200;
    public final static int RST_CODE_FAIL = 400;
    public static final String URL_IMAGE_CATEGORY = "generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic/";
    // Key for extra
    public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
    /**
     * These keys are separate from the ones in DefMessage. Util.translate uses the three translate
     * keys to pass the word and the source and target language codes.
     */
    public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
    public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
    public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
    public static final String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";

    /* Test question types */
    // Listening choose Korean
    public static final int TYPE_TEST_LISTENING_CHOOSE_KOREAN = 0;
    /**
     * Test type ids are 0 to 3 and 6 to 8, with 4 and 5 not assigned here.
     */
    public static final int TYPE_TEST_WORD_COMPLETE = 1;
    public static final int TYPE_TEST_WORD_COMPLETE_2 = 2;
    public static final int TYPE_TEST_WORD_COMPLETE_3 = 3;
    public static final int TYPE_TEST_KOREAN_CHOOSE_NATIVE = 7;
    public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN = 8;
    public static final int TYPE_TEST_LISTENING_CHOOSE_NATIVE = 6;

    public static final long DUR = 300;
    public static final long DUR_MEDIUM = 600;

}
