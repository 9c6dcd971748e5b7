/*
 * Base for the test screens: it holds an OnClickPhrase callback through which subclasses play the
 * correct or incorrect asset sound or a sound file by path, and it keeps a speaking flag with a
 * getter and setter.
 */
package com.jalnotia.americanenglish.fragment.test;

import android.app.Fragment;

import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

public class BaseTestFragment extends Fragment {
    public OnClickPhrase onClickPhrase;
    private boolean isSpeaking = false;

    public void setOnClickPhrase(OnClickPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    /**
     * Each play method here does nothing until setOnClickPhrase has supplied a non-null callback,
     * so sounds are skipped silently rather than failing.
     */
    protected void playincorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("incorrect.mp3");
        }
    }

    protected void playCorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("correct.mp3");
        }
    }

    protected void playSound(String uriFileMp3) {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundSd(uriFileMp3);
        }
    }

    /**
     * Passes an empty path to playSoundSd.
     */
    protected void playSound() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundSd("");
        }
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public void setSpeaking(boolean speaking) {
        isSpeaking = speaking;
    }
}
