/*
 * Wraps one SpeechRecognizer, created on the first listen and released by stop, and forwards its
 * callbacks to a VoiceRecognitionListener. listen stores the expected phrase and asks for up to
 * three English free-form results. onResults scores each one with similarity and reports the best.
 * Each error code is turned into a short upper-case text before it reaches the listener.
 */
package com.jalnotia.americanenglish.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Listens in English through SpeechRecognizer, without the system's popup, and reports to the
 * listener: the start of speech, the sound levels, the result closest to the expected phrase with
 * its similarity, and errors as text.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer implements RecognitionListener {
    /**
     * Null before the first listen and after each stop.
     */
    private SpeechRecognizer recognizer;

    public NoPopupVoiceRecognizer(Context context, VoiceRecognitionListener listener) {
        super(context, listener);
    }

    @Override
    public void listen(String expected) {
        this.expected = expected;
        // Reused across listens until stop releases it.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
    }

    /**
     * The recognizer is released; the next listen makes a new one.
     */
    @Override
    public void stop() {
        // Does nothing when there is no recognizer, so calling it twice or before listen has no
        // effect.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        listener.onStartOfSpeech();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        listener.onSpeeching(rmsdB);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // No results are reported the same way as the recognizer's own no-match error.
        if (texts == null || texts.isEmpty()) {
            onError(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        // similarity never goes below 0, so the first text always replaces the -1 start, and ties
        // keep the earlier text. For "hello world", the results "hello word" (10/11, about 0.91)
        // and "hello world" (1) give 1 with the second text.
        double best = -1;
        String bestText = "";
        for (String text : texts) {
            double score = similarity(expected, text);
            if (score > best) {
                best = score;
                bestText = text;
            }
        }
        listener.onResultOfSpeech(best, bestText);
    }

    @Override
    public void onError(int error) {
        // Both network codes share one text; any unlisted code is passed on as its number.
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
                listener.onErrorOfSpeech("NO MATCH");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                listener.onErrorOfSpeech("NO SPEECH");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                listener.onErrorOfSpeech("NETWORK ERROR");
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                listener.onErrorOfSpeech("AUDIO ERROR");
                break;
            default:
                listener.onErrorOfSpeech("ERROR " + error);
                break;
        }
    }

    /**
     * The remaining RecognitionListener callbacks are not passed on.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
