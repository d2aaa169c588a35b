/*
 * Draws a horizontal track with a filled part, a round thumb and an optional text label above the
 * thumb. Two values are kept apart: progress sets how far the fill reaches, and curProgress sets
 * where the thumb and the label sit. Their setters clamp both to 0..MAX and call invalidate to
 * redraw. onMeasure asks for enough height for one line of text over the thumb, and onDraw lays
 * everything out from the padding and the thumb radius.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The player's seek bar: a track filled to the progress (0-100) and a time label drawn above the
 * bar at the position of the current progress. Progress and label position are set apart, so the
 * label can follow a seek target before the player gets there.
 */
public class UiSeeKBar extends View {

    /**
     * Both progress values are percentages of this.
     */
    public static final int MAX = 100;

    public int progress;
    public int curProgress;
    public String numText = "";

    public int trackColor = 0x66FFFFFF;
    public int progressColor = 0xFF1478FB;
    public int thumbColor = 0xFFFFFFFF;
    public int textColor = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float trackHeight;
    private final float thumbRadius;

    public UiSeeKBar(Context context) {
        this(context, null);
    }

    public UiSeeKBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiSeeKBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and sp and turned into pixels here. At density 2 the track is 8 px
        // high and the thumb radius is 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        trackHeight = 4 * density;
        thumbRadius = 6 * density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private static int clamp(int value) {
        // For example, -5 becomes 0, 150 becomes 100 and 40 stays 40.
        return value < 0 ? 0 : Math.min(value, MAX);
    }

    /** Fills the track to this percentage. */
    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Moves the thumb and the time label to this percentage. */
    public void setCurProgress(int curProgress) {
        this.curProgress = clamp(curProgress);
        invalidate();
    }

    /** The time shown above the thumb. */
    public void setNumText(String numText) {
        this.numText = numText == null ? "" : numText;
        invalidate();
    }

    public String getNumText() {
        return numText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The wanted height is the text line (descent minus ascent) plus the thumb's diameter plus
        // the vertical padding, rounded up. resolveSize caps it under an AT_MOST limit or takes
        // the EXACTLY size.
        int wanted = (int) Math.ceil((fm.descent - fm.ascent) + thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track ends are inset by the thumb radius, so a thumb at 0 or 100 is not cut off by
        // the view edge.
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // A view too narrow to hold the thumb draws nothing.
        if (right <= left) {
            return;
        }
        // The bar sits at the bottom, one thumb radius above the bottom padding, which leaves the
        // space above it for the label.
        float barY = getHeight() - getPaddingBottom() - thumbRadius;
        rect.set(left, barY - trackHeight / 2, right, barY + trackHeight / 2);
        paint.setColor(trackColor);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        // Example: width 300, no padding and a radius of 12 give left 12 and right 288. Progress
        // 50 then fills to 12 + 276 * 50 / 100 = 150.
        rect.right = left + (right - left) * progress / MAX;
        paint.setColor(progressColor);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);

        // Uses the same mapping as the fill, but from curProgress, so the thumb can stand apart
        // from the filled part.
        float thumbX = left + (right - left) * curProgress / MAX;
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, barY, thumbRadius, paint);

        if (numText.length() > 0) {
            paint.setColor(textColor);
            float textWidth = paint.measureText(numText);
            // Centres the label on the thumb, then keeps it inside the padding. Near the right end
            // the label is pushed left until its right edge meets the right padding. If the label
            // is wider than the view, the left padding wins.
            float x = Math.max(getPaddingLeft(), Math.min(thumbX - textWidth / 2, getWidth() - getPaddingRight() - textWidth));
            // The baseline sits one descent above the top of the thumb, so letters with descenders
            // do not overlap the thumb.
            canvas.drawText(numText, x, barY - thumbRadius - paint.getFontMetrics().descent, paint);
        }
    }
}
