/*
 * String keys for intent extras that pass phrase data and the search flag between screens.
 */
package com.jalnotia.americanenglish.common;

/**
 * Keys for intent extras
 */
public class DefMessage {
    // Phrase
    public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
    public static final String EXTRA_PHRASE_RAN2_ENTRY = "EXTRA_PHRASE_RAN2_ENTRY";
    public static final String EXTRA_PHRASE_RAN3_ENTRY = "EXTRA_PHRASE_RAN3_ENTRY";
    public static final String EXTRA_PHRASE_RAN4_ENTRY = "EXTRA_PHRASE_RAN4_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
    public static final String EXTRA_IS_SEARCH = "EXTRA_IS_SEARCH";
    public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";

}
