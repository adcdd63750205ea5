/*
 * Draws with a stroke a tenth of the smaller side, inset by that width; only the first
 * min(colours, progress) bars are drawn, and setNumberOfBars leaves every colour 0 (transparent).
 */
package net.futuredrama.jomaceld.circularpblib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircularProgressBarView library (not served by the registry): a ring on a
 * background colour with one coloured arc a bar, drawn one after the other clockwise from the top,
 * each as long as its progress (1 is the whole ring). No animation: the new progress shows at once.
 */
public class CircularProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = new int[0];
    private float[] progress = new float[0];
    private int backgroundColor;

    public CircularProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setNumberOfBars(int bars) {
        colors = new int[bars];
        progress = new float[bars];
        invalidate();
    }

    public void setBarsColors(int[] colors) {
        this.colors = colors.clone();
        invalidate();
    }

    public void setPbBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressWithAnimation(float[] progress) {
        this.progress = progress.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(backgroundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        float start = -90;
        for (int i = 0; i < progress.length && i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(oval, start, progress[i] * 360, false, paint);
            start += progress[i] * 360;
        }
    }
}
