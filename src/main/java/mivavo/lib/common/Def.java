/*
 * Shared constants for ad test requests, the interstitial random gate, and buffer size.
 */
package mivavo.lib.common;

public class Def {
	public static final String DEVICE_TEST_AD_ID = "CE8A8655A1B010C27A989CE900EDA7E3";
	public static final int NUM_RANDOM_ADS = 3;
	/**
	 * Default buffer size.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
}
