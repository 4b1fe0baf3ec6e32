/*
 * setProgress clamps and stores the value and uses postInvalidate, so it may be called from a
 * download thread. onDraw then derives every size from the view's smaller side.
 */
package com.prinetix.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a grey ring with a coloured arc for the progress (0-100) and the
 * percent in the middle.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range input is clamped: -5 draws 0% and 130 draws 100%.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Before the first layout the width or height is 0, and nothing is drawn.
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring is inset by one stroke width. For a 100 px square the stroke is 10 and the
        // radius 40, so the ring's outer edge sits 45 px from the centre.
        float radius = size / 2f - stroke;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise; 25% gives a 90 degree
        // arc.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the glyphs on cy, instead of
        // putting their baseline there.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2f, paint);
    }
}
