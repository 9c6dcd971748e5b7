/*
 * Small replacement for the circle button library, which is not served here: an ImageView drawn
 * on a filled circle whose colour setColor sets, darker while pressed.
 */
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.DKGRAY;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (isPressed()) {
            hsv[2] *= 0.8f;
        }
        circlePaint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        super.onDraw(canvas);
    }
}
