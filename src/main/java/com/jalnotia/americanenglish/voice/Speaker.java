package com.jalnotia.americanenglish.voice;

import android.app.Activity;
import android.view.View;

import at.markushi.ui.CircleButton;

/**
 * Drives the mic button of the speaking screens: shown for a speaking question, raised while
 * listening and lowered after, growing with the sound level, and green while voicing.
 */
public class Speaker {
    private static final int COLOR_VOICING = 0xff43a047;
    /**
     * The level a speaking screen starts from; the button is at its own size there.
     */
    private static final double LEVEL_SILENT = -2.5;
    private final View view;
    private final float raise;
    private boolean voicing = false;
    private int colorDefault;

    public Speaker(Activity activity, View view) {
        this.view = view;
        raise = 60 * activity.getResources().getDisplayMetrics().density;
    }

    public void setColorDefault(int color) {
        colorDefault = color;
        paint(color);
    }

    public boolean isVoicing() {
        return voicing;
    }

    public void setVoicing(boolean voicing) {
        this.voicing = voicing;
        paint(voicing ? COLOR_VOICING : colorDefault);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationY(0);
    }

    public void moveUp(int duration) {
        view.animate().translationY(-raise).setDuration(duration);
    }

    public void moveDown(int duration) {
        view.animate().translationY(0).setDuration(duration);
    }

    /**
     * Each step above the silent level adds a tenth to the size, up to one and a half times.
     */
    public void update(double level) {
        float scale = (float) Math.min(1.5, 1 + Math.max(0, level - LEVEL_SILENT) * 0.1);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void stop() {
        setVoicing(false);
        update(LEVEL_SILENT);
    }

    public void hideAnimation(int duration) {
        stop();
        view.animate().translationY(0).alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * After the system recognizer the button never rose, so it only fades out.
     */
    public void hideAnimationForGgSpeak(int duration) {
        hideAnimation(duration);
    }

    private void paint(int color) {
        if (view instanceof CircleButton) {
            ((CircleButton) view).setColor(color);
        }
    }
}
