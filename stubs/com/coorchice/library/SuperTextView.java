/*
 * Stand-in for the SuperTextView library (com.github.chenBingX:SuperTextView), no part of the app.
 * A TextView with:
 *  - a "state drawable" drawn centred over the view while the show state is on (setDrawable,
 *    setShowState), sized stv_state_drawable_width/height, else half the view's width and height;
 *  - from layout XML, the library's attributes stv_solid, stv_corner, stv_stroke_width,
 *    stv_stroke_color (a GradientDrawable background, set only when one of them is given),
 *    stv_state_drawable, stv_isShowState, stv_state_drawable_width, stv_state_drawable_height
 *    (declared in res/values/stubs_attrs.xml; read here by name, so the stand-in needs no R class).
 */
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private Drawable stateDrawable;
    private boolean showState;
    private float stateDrawableWidth;
    private float stateDrawableHeight;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        boolean hasBackground = false;
        int solid = 0;
        float corner = 0;
        float strokeWidth = 0;
        int strokeColor = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int attrId = attrs.getAttributeNameResource(i);
            if (name == null || !name.startsWith("stv_") || attrId == 0) {
                continue;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attrId});
            switch (name) {
                case "stv_solid":
                    solid = a.getColor(0, 0);
                    hasBackground = true;
                    break;
                case "stv_corner":
                    corner = a.getDimension(0, 0);
                    hasBackground = true;
                    break;
                case "stv_stroke_width":
                    strokeWidth = a.getDimension(0, 0);
                    hasBackground = true;
                    break;
                case "stv_stroke_color":
                    strokeColor = a.getColor(0, 0);
                    hasBackground = true;
                    break;
                case "stv_state_drawable":
                    stateDrawable = a.getDrawable(0);
                    break;
                case "stv_isShowState":
                    showState = a.getBoolean(0, false);
                    break;
                case "stv_state_drawable_width":
                    stateDrawableWidth = a.getDimension(0, 0);
                    break;
                case "stv_state_drawable_height":
                    stateDrawableHeight = a.getDimension(0, 0);
                    break;
                default:
                    break;
            }
            a.recycle();
        }
        if (hasBackground) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(solid);
            background.setCornerRadius(corner);
            if (strokeWidth > 0) {
                background.setStroke(Math.round(strokeWidth), strokeColor);
            }
            setBackground(background);
        }
    }

    /** Turns the state drawable on or off. */
    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
        return this;
    }

    /** Sets the state drawable from a drawable resource. */
    public SuperTextView setDrawable(int drawableRes) {
        stateDrawable = drawableRes == 0 ? null : getContext().getDrawable(drawableRes);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showState && stateDrawable != null) {
            float w = stateDrawableWidth > 0 ? stateDrawableWidth : getWidth() / 2f;
            float h = stateDrawableHeight > 0 ? stateDrawableHeight : getHeight() / 2f;
            int left = Math.round((getWidth() - w) / 2f + getScrollX());
            int top = Math.round((getHeight() - h) / 2f + getScrollY());
            stateDrawable.setBounds(left, top, left + Math.round(w), top + Math.round(h));
            stateDrawable.draw(canvas);
        }
    }
}
