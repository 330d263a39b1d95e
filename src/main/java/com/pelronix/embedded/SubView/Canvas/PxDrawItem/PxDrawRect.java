/*
 * Draws a rectangle border item from a binary record. UpdateData fills the transform, bounds,
 * per-side widths, per-side colors and corner radii through the inherited parse helpers, then
 * picks one of three border styles. OnDraw then strokes the border under the item's own matrix.
 * UpdateData has to run before OnDraw, or OnDraw sees zero widths and an empty rect and draws
 * nothing.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawRect
        extends PxDrawBase
        implements PxDrawItemBase
{
    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();

    /**
     * Index 0 is the left side, 1 the top, 2 the right and 3 the bottom, as Colorful drawing uses
     * them; Round and Simple read only index 0, like mColors.
     */
    private int mWidths[] = new int[4];
    private int mColors[] = new int[4];
    /**
     * Only entries 0 and 1 are read, as the x and y corner radii passed to drawRoundRect.
     */
    private float mRadius[] = new float[8];
    private BorderType mBorderType = BorderType.Simple;

    public PxDrawRect()
    {
        mWidths = new int[] { 0, 0, 0, 0 };
        mColors = new int[] { 0, 0, 0, 0 };
        mRadius = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    /**
     * Only the first radius pair is tested, so a zero first pair means a square border whatever
     * the later entries hold.
     */
    private boolean HasRadius()
    {
        return mRadius[0] > 0 || mRadius[1] > 0;
    }

    /**
     * Round takes priority over Colorful. With widths {2,4,2,4} and radius {6,6,…}, the result is
     * Round, drawn with width 2 and color 0 only. The same widths with zero radius give Colorful,
     * and equal widths and colors give Simple.
     */
    private void SelectBorderType()
    {
        if (HasRadius() && SupportRoundBorder())
        {
            mBorderType = BorderType.Round;
        } else if (PxDrawUtil.HasDiffElement(mWidths, 4) ||
                PxDrawUtil.HasDiffElement(mColors, 4))
        {
            mBorderType = BorderType.Colorful;
        }else{
            mBorderType = BorderType.Simple;
        }
    }

    /**
     * Always true, so Round depends on HasRadius alone.
     */
    private boolean SupportRoundBorder()
    {
        return true;
    }

    @Override
    public int Type()
    {
        return 5;
    }

    @Override
    public int UpdateData(byte[] data, int dataOffset)
    {
        Reset(dataOffset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        ParseWidth(mWidths, data);
        ParseLineType(data);
        ParseColor(mColors, data);
        ParseRadius(mRadius, data);
        // Must follow the width, color and radius parses, since it reads those arrays.
        SelectBorderType();
        return GetOffsetLength();
    }

    @Override
    public int OnDraw(Canvas canvas)
    {
        // An empty rect returns before canvas.save, so no save is left without its restore.
        if (mRect.width() == 0 || mRect.height() == 0)
        {
            return 0;
        }
        try
        {
            canvas.save();
            // setMatrix replaces the canvas matrix rather than combining with it; restore brings
            // the earlier matrix back.
            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);
            if(mBorderType == BorderType.Round && SupportRoundBorder() && mWidths[0] > 0){
                // A stroke is centred on its path, so insetting by half the width keeps the border
                // inside the rect: width 4 with left 10 puts the line at 12, covering 10 to 14.
                float innerSize = mWidths[0] / 2.0f;
                mPaint.setStrokeWidth(mWidths[0]);
                mPaint.setColor(mColors[0]);
                mPaint.setAntiAlias(true);
                canvas.drawRoundRect(mRect.left + innerSize, mRect.top + innerSize, mRect.right-innerSize, mRect.bottom-innerSize, mRadius[0], mRadius[1], mPaint);
            }else if(mBorderType == BorderType.Simple && mWidths[0] > 0){
                float innerSize = mWidths[0] / 2.0f;
                mPaint.setStrokeWidth(mWidths[0]);
                mPaint.setColor(mColors[0]);
                canvas.drawRect(mRect.left + innerSize, mRect.top + innerSize, mRect.right - innerSize, mRect.bottom - innerSize, mPaint);
            }else if(mBorderType == BorderType.Colorful){
                if(mWidths[0] > 0)
                {
                    float innerSize = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);
                    canvas.drawLine(mRect.left + innerSize,
                            mRect.top,
                            mRect.left + innerSize,
                            mRect.top + mRect.height(),
                            mPaint);
                }
                if(mWidths[1] > 0){
                    float innerSize = mWidths[1] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[1]);
                    mPaint.setColor(mColors[1]);
                    canvas.drawLine(mRect.left,
                            mRect.top + innerSize,
                            mRect.left + mRect.width(),
                            mRect.top + innerSize,
                            mPaint);
                }
                if(mWidths[2] > 0)
                {
                    float innerSize = mWidths[2] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[2]);
                    mPaint.setColor(mColors[2]);
                    canvas.drawLine(mRect.left - innerSize  + mRect.width(),
                            mRect.top,
                            mRect.left + mRect.width() - innerSize,
                            mRect.top + mRect.height(),
                            mPaint);
                }

                if(mWidths[3] > 0)
                {
                    float innerSize = mWidths[3] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[3]);
                    mPaint.setColor(mColors[3]);
                    canvas.drawLine(mRect.left,
                            mRect.top -innerSize  + mRect.height(),
                            mRect.left + mRect.width(),
                            mRect.top  -innerSize  + mRect.height(),
                            mPaint);
                }
            }
            canvas.restore();
        } catch (Exception e)
        {
            PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
        }
        return 0;
    }
}
