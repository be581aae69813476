/*
 * Fits a bitmap inside the view and lets the user drag a crop window across it. setImageBitmap and
 * setAspectRatio rebuild the window through fitWindow. onDraw maps the window to view coordinates
 * with the same scale and centring offsets. onTouchEvent turns finger movement back into bitmap
 * pixels, keeping the window inside the bitmap. The window is null while no bitmap is set, and
 * showProgressBar is only stored.
 */
package com.melvobex.currentproducts.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view with a crop window of a fixed aspect ratio that the user
 * drags. The window is kept in bitmap pixels, so getCroppedImage works before any layout.
 */
public class CropImageView extends View {
    /** When the rule-of-thirds lines show: ON_TOUCH, while the window is touched. */
    public enum Guidelines { ON_TOUCH }

    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private Rect window;
    private int ratioX = 1, ratioY = 1;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean showProgressBar;
    private boolean touching;
    /**
     * Finger position and window corner at ACTION_DOWN; each move is measured from these, so
     * rounding does not build up over a drag.
     */
    private float startX, startY;
    private int startLeft, startTop;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * Both parts must be positive once a bitmap is set, or fitWindow divides by zero; without a
     * bitmap the ratio is just stored.
     */
    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        fitWindow();
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing the window first makes fitWindow centre the new one on the new bitmap instead
        // of on the old centre.
        window = null;
        fitWindow();
    }

    public void clearImage() {
        bitmap = null;
        window = null;
        invalidate();
    }

    /** The part of the bitmap under the window, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    // Largest window of the ratio inside the bitmap, around the old centre (the bitmap's at first).
    private void fitWindow() {
        if (bitmap == null) return;
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // Example: ratio 4:6 reduces to 2:3; for a 1000×900 bitmap k = min(500, 300) = 300, so the
        // window is 600×900, placed at left clamp(200, 400) = 200 and top 0.
        int g = gcd(ratioX, ratioY), rx = ratioX / g, ry = ratioY / g;
        int k = Math.min(bw / rx, bh / ry), w = k * rx, h = k * ry;
        int cx = window == null ? bw / 2 : window.centerX();
        int cy = window == null ? bh / 2 : window.centerY();
        window = new Rect(0, 0, w, h);
        window.offsetTo(clamp(cx - w / 2, bw - w), clamp(cy - h / 2, bh - h));
        invalidate();
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /**
     * Limits value to 0..max; if max is negative the result is 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Fit-inside factor: for example, a 1000×500 bitmap in a 500×500 view gives min(0.5, 1.0) =
     * 0.5. It is 0 before layout.
     */
    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float s = scale();
        // Centres the scaled bitmap; for that example dy = (500 − 250) / 2 = 125 and dx = 0.
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s), null);
        float l = dx + window.left * s, t = dy + window.top * s;
        float r = dx + window.right * s, b = dy + window.bottom * s;
        canvas.drawRect(l, t, r, b, paint);
        if (guidelines == Guidelines.ON_TOUCH && touching) {
            // Rule-of-thirds lines
            for (int i = 1; i < 3; i++) {
                float x = l + (r - l) * i / 3, y = t + (b - t) * i / 3;
                canvas.drawLine(x, t, x, b, paint);
                canvas.drawLine(l, y, r, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A zero scale, before layout, would make the move step divide by zero; returning false
        // leaves the gesture unclaimed.
        if (bitmap == null || scale() == 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                startX = e.getX();
                startY = e.getY();
                startLeft = window.left;
                startTop = window.top;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves the window by the drag, converted to bitmap pixels and kept inside the bitmap.
                float s = scale();
                // At scale 0.5 a 40-pixel finger move shifts the window 80 bitmap pixels.
                window.offsetTo(clamp(startLeft + Math.round((e.getX() - startX) / s), bitmap.getWidth() - window.width()),
                        clamp(startTop + Math.round((e.getY() - startY) / s), bitmap.getHeight() - window.height()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Redrawn on every event so the thirds lines show on down and vanish on up or cancel.
        invalidate();
        return true;
    }
}
