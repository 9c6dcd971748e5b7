/*
 * Adds speaking practice to RecorderActivity: a tap on the mic raises the Speaker button and
 * starts NoPopupVoiceRecognizer on the current phrase's text. The listener feeds the start of
 * speech and the sound levels back to the button. A result or an error ends listening. A result's
 * similarity becomes stars through getStar, and saveStar stores them on the phrase, in BookMarkDB
 * and in the current fragment.
 */
package com.jalnotia.americanenglish;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.voice.NoPopupVoiceRecognizer;
import com.jalnotia.americanenglish.voice.Speaker;
import com.jalnotia.americanenglish.voice.VoiceRecognitionListener;

import mivavo.lib.common.UtilToast;

/**
 * Speaking practice. It takes RecorderActivity's extras, phrase list and hands, and adds the mic:
 * what the recognizer hears is scored against the phrase into one to five stars, which are shown
 * and saved; one star also marks the phrase to remind.
 */
public class PracticePhraseActivity extends RecorderActivity {
    Speaker speaker;
    NoPopupVoiceRecognizer voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, as this class sets no layout of its own.
        View mic = findViewById(R.id.fr_speaker);
        speaker = new Speaker(this, mic);
        speaker.setColorDefault(0xfff44336);
        speaker.show();
        voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
            @Override
            public void onStartOfSpeech() {
                speaker.setVoicing(true);
            }

            @Override
            public void onSpeeching(double sound) {
                speaker.update(sound);
            }

            @Override
            public void onResultOfSpeech(double score, String resultText) {
                // The mic is reset and the recognizer released before the score is saved.
                endListening();
                saveStar(getStar(score));
            }

            @Override
            public void onErrorOfSpeech(String error) {
                endListening();
                UtilToast.showMessage(error + ". TRY AGAIN", PracticePhraseActivity.this);
            }
        });
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(PracticePhraseActivity.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission only the request is made; listening starts on a later
                    // tap once it is granted.
                    ActivityCompat.requestPermissions(PracticePhraseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }
                speaker.moveUp(500);
                voice.listen(getNameSpeech());
            }
        });
    }

    /**
     * Also used on error, so the button returns to its default colour, size and place whichever
     * way listening ends.
     */
    private void endListening() {
        speaker.stop();
        speaker.moveDown(600);
        voice.stop();
    }

    /**
     * TestActivity's table: above 0.92 five stars, above 0.8 four, above 0.6 three, above 0.4
     * two, else one.
     */
    private static int getStar(double score) {
        // The bounds are strict: exactly 0.92 gives 4 and exactly 0.4 gives 1.
        if (score > 0.92) {
            return 5;
        } else if (score > 0.8) {
            return 4;
        } else if (score > 0.6) {
            return 3;
        }
        return score > 0.4 ? 2 : 1;
    }

    private void saveStar(int star) {
        phraseCurrentEntry.setStar(star);
        // A higher star does not clear a reminder that was set earlier.
        if (star == 1) {
            phraseCurrentEntry.setRemind(true);
        }
        new BookMarkDB(this).addBookmarkEntry(phraseCurrentEntry);
        curentFragment.updateStar(star);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer along with the screen.
        voice.stop();
        super.onDestroy();
    }
}
