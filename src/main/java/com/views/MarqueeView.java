/*
 * Scrolling runs as a frame Runnable that reposts itself every FRAME_MS while scrolling is true,
 * moving offsetX left by textSpeed and redrawing. startScroll and stopScroll start and end that
 * loop. Attaching to and detaching from the window pause and resume it without changing scrolling.
 * onDraw paints the text at offsetX, and onMeasure asks for one line of height.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line of text that scrolls from right to left and starts again when it has left the view
 * (the notice lines of the home and detail screens). setContent sets the text and starts
 * scrolling; stop / stopScroll halt it, startScroll goes on. The speed is in pixels per frame of
 * about 16 ms.
 */
public class MarqueeView extends View {

    /**
     * About 62 frames a second, so a speed of 1 moves the text about 62 pixels a second.
     */
    private static final long FRAME_MS = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String content = "";
    private float textSpeed = 1f;
    private float offsetX;
    private float textWidth;
    private boolean scrolling;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once stopScroll has cleared scrolling.
            if (!scrolling) {
                return;
            }
            offsetX -= textSpeed;
            // The text has fully left the left edge only when its right end passes it. Example:
            // width 300, textWidth 200, speed 1: offsetX goes from 300 down to -201, then back to
            // 300.
            if (offsetX < -textWidth) {
                offsetX = getWidth();
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24f);
    }

    /** Shows the text from the right edge and starts scrolling it. */
    public void setContent(String text) {
        content = text == null ? "" : text;
        textWidth = paint.measureText(content);
        // Before layout getWidth() is 0, so onSizeChanged moves the start to the right edge on the
        // first layout.
        offsetX = getWidth();
        startScroll();
    }

    public String getContent() {
        return content;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        paint.setTextSize(px);
        // Re-measured so the wrap point in frame matches the new size.
        textWidth = paint.measureText(content);
        invalidate();
    }

    public void setTextSpeed(float pixelsPerFrame) {
        textSpeed = pixelsPerFrame;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void startScroll() {
        // Removing first keeps a single loop queued, so repeated calls do not scroll faster.
        removeCallbacks(frame);
        scrolling = !TextUtils.isEmpty(content);
        if (scrolling) {
            postDelayed(frame, FRAME_MS);
        }
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(frame);
    }

    public void stop() {
        stopScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout resets the position; later resizes keep the text where it is.
        if (oldw == 0) {
            offsetX = w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height of one text line (descent minus ascent) plus padding; the width is whatever the
        // parent offers.
        int wanted = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the queued frame while scrolling stayed true, so the loop is posted
        // again here.
        if (scrolling) {
            removeCallbacks(frame);
            postDelayed(frame, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically; top is negative. Example: height 40, top -22, bottom 6
        // gives a baseline of 28.
        float baseline = (getHeight() - fm.bottom - fm.top) / 2f;
        canvas.drawText(content, getPaddingLeft() + offsetX, baseline, paint);
    }
}
