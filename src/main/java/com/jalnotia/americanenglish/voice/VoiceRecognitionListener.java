package com.jalnotia.americanenglish.voice;

/**
 * What a voice recognizer reports while it listens for one phrase.
 */
public interface VoiceRecognitionListener {
    void onStartOfSpeech();

    /**
     * sound is the recognizer's sound level (RMS dB) of the moment.
     */
    void onSpeeching(double sound);

    /**
     * score is the best result's similarity to the expected phrase, from 0 to 1.
     */
    void onResultOfSpeech(double score, String resultText);

    void onErrorOfSpeech(String error);
}
