package com.jalnotia.americanenglish.voice;

import android.content.Context;

import java.util.Locale;

/**
 * Listens for an expected phrase and scores what was heard against it.
 */
public abstract class BaseVoiceRecognizer {
    protected final Context context;
    protected final VoiceRecognitionListener listener;
    protected String expected = "";

    protected BaseVoiceRecognizer(Context context, VoiceRecognitionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract void listen(String expected);

    public abstract void stop();

    /**
     * 1 minus the edit distance over the longer length, on both texts lower-cased, without the
     * ? ' . , and ! that getNameSpeech strips, and with single spaces. "Hello, World!" and
     * "hello world" give 1; "abcd" and "abxd" give 0.75.
     */
    public static double similarity(String expected, String heard) {
        String a = normalize(expected);
        String b = normalize(heard);
        int longer = Math.max(a.length(), b.length());
        if (longer == 0) {
            return 1;
        }
        return (longer - distance(a, b)) / (double) longer;
    }

    private static String normalize(String text) {
        return text.toLowerCase(Locale.ENGLISH).replaceAll("[?'.,!]", "").trim().replaceAll("\\s+", " ");
    }

    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int replace = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(replace, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
