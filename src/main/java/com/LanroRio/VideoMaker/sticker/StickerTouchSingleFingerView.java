/*
 * pushVisible is the only state. The hide and show methods flip it and invalidate, and onDraw
 * paints the blue handle over the image only while it is set, so a new sticker starts with the
 * handle shown. The getImage getters report the view's own position and size, not the drawable's.
 */
package com.LanroRio.VideoMaker.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A sticker image laid over the preview; while selected it shows its push handle (a square in
 * the bottom right corner).
 */
public class StickerTouchSingleFingerView extends ImageView {
    private boolean pushVisible = true;
    private final Paint handlePaint = new Paint();

    public StickerTouchSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(Color.BLUE);
    }

    public void hidePushView() {
        // invalidate makes the view redraw, so the handle disappears on the next frame without a
        // layout change.
        pushVisible = false;
        invalidate();
    }

    public void showPushView() {
        pushVisible = true;
        invalidate();
    }

    public float getImageX() {
        return getX();
    }

    public float getImageY() {
        return getY();
    }

    public int getImageWidth() {
        return getWidth();
    }

    public int getImageHeight() {
        return getHeight();
    }

    public Drawable getBitmapDrawable() {
        return getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pushVisible) {
            // The square's side is a fifth of the shorter side: a 300x200 view gets a 40 px square
            // from (260,160) to (300,200).
            int side = Math.min(getWidth(), getHeight()) / 5;
            canvas.drawRect(getWidth() - side, getHeight() - side, getWidth(), getHeight(), handlePaint);
        }
    }
}
