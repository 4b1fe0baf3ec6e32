/*
 * Draws the standard horizontal bar, then paints the whole-number percent in white 10sp text,
 * right-aligned against the right padding and centred vertically.
 */
package com.prinetix.www.home.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 横向进度条，右端显示进度百分比
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style gives the horizontal look when
        // the layout sets no style of its own.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * 进度的百分比文字，例如 "35%"
     */
    private String getProgressText() {
        // Widening to long keeps progress*100 from overflowing int: progress 7 of max 20 gives
        // 700/20 = 35. A max of 0 gives 0 instead of dividing by zero.
        int percent = getMax() > 0 ? (int) ((long) getProgress() * 100 / getMax()) : 0;
        return percent + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so this baseline puts the middle of the text at the middle of the
        // view.
        float baseline = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(getProgressText(), getWidth() - getPaddingRight(), baseline, textPaint);
    }
}
