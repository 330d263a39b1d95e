/*
 * Draws a full circle outline, 3 dp thick, centered in the view; it shows no progress value.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The encoding indicator: a plain ring.
 */
public class RoundProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF4FC3F7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius subtracts the whole stroke width. For example, a 100 px view at density 2
        // gives 50 - 6 = 44 px.
        float r = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
    }
}
