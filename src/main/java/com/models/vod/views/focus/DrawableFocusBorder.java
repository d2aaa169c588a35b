package com.models.vod.views.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A focus frame drawn with a drawable (a nine-patch or shape) stretched over its bounds. */
public class DrawableFocusBorder extends AbsFocusBorder {

    public Drawable borderDrawable;

    public DrawableFocusBorder(Context context, RectF insets, Drawable borderDrawable) {
        super(context, insets);
        this.borderDrawable = borderDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = borderDrawable;
        // A hidden frame draws nothing.
        if (d != null && visible) {
            // The bounds are reset on every draw so the drawable follows the size moveTo last gave
            // the frame.
            d.setBounds(0, 0, getWidth(), getHeight());
            d.draw(canvas);
        }
    }
}
