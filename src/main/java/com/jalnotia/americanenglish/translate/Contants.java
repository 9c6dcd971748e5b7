/*
 * Groups integer error codes under ErrorCode; the five values are distinct, from 2223 to 2228.
 */
package com.jalnotia.americanenglish.translate;

public class Contants {

    public static class ErrorCode {
        public static int TEXT_EMPTY = 2223;
        public static int API = 2224;
        public static int NETWORK = 2225;
        public static int NULL = 2226;
        public static int GOOGLEAPI = 2228;
    }
}
