/*
 * Holds one canvas image as an ARGB_8888 bitmap filled from a raw buffer of four bytes per pixel.
 * UpdateImage replaces the whole bitmap each time, and Clear recycles it.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;

import com.pelronix.embedded.SubView.EPxPixelFormat;

public class PxCanvasImage {

    private int mImageId;
    private Bitmap mBitmap = null;

    private int[] mColorBuffer;

    private int mWidth;
    private int mHeight;

    public PxCanvasImage(int nId, String strUrl) {
        mImageId = nId;
    }

    public int GetImageWidth() {
        if (mBitmap != null) {
            return mBitmap.getWidth();
        }
        // Until UpdateImage succeeds, or after Clear, width and height both report 10.
        return 10;
    }

    public int GetImageHeight() {
        if (mBitmap != null) {
            return mBitmap.getHeight();
        }
        return 10;
    }

    public boolean UpdateImage(int nWidth, int nHeight, int nFlags, EPxPixelFormat eFormat, byte[] pBuffer) {
        // The buffer needs at least four bytes per pixel. The product is computed in long, so a
        // large width times height cannot overflow the check; a 2x2 image needs 16 bytes.
        if (nWidth <= 0 || nHeight <= 0 || pBuffer == null
                || (long) nWidth * (long) nHeight * 4L > pBuffer.length) {
            return false;
        }
        mWidth = nWidth;
        mHeight = nHeight;
        mColorBuffer = new int[nWidth * nHeight];
        mBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);

        // Each group of four consecutive bytes is packed into one int by PxDrawUtil.GetColor, in
        // row-major order matching the setPixels stride of mWidth.
        int nColorBufferLength = mWidth * mHeight * 4;
        int nColorIdx = 0;
        for (int nIdx = 0; nIdx < nColorBufferLength; nIdx += 4) {
            int nARGBColor = PxDrawUtil.GetColor(pBuffer[nIdx], pBuffer[nIdx + 1], pBuffer[nIdx + 2], pBuffer[nIdx + 3]);
            mColorBuffer[nColorIdx++] = nARGBColor;
        }

        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);
        if (mBitmap == null) {
            return false;
        }
        return true;
    }

    public Boolean IsImageExternal() {
        return false;
    }

    public void Clear() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The bitmap is recycled before the reference is dropped, so its pixel memory is freed
            // at once; a second call does nothing.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public Bitmap GetBitmap() {
        return mBitmap;
    }

    public int GetId() {
        return mImageId;
    }

    public String ImageUrl() {
        return "";
    }
}
