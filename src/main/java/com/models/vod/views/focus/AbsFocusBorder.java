package com.models.vod.views.focus;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A focus frame for TV grids: one border view, added to the parent of a list, is moved over the
 * focused item (its bounds grown by the insets) and can scale that item. The scale a focus uses is
 * read from the shared {@link Options}.
 */
public abstract class AbsFocusBorder extends View {

    /** Growth of the frame around the focused view, in pixels, per side. */
    public final RectF insets;
    /** The view last scaled by a focus, reset to 1.0 on the next focus. */
    public WeakReference<View> lastFocusView;
    /** The scale given to the view that has the focus now. */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public boolean visible = true;

    private final Rect tmpRect = new Rect();

    public AbsFocusBorder(Context context, RectF insets) {
        super(context);
        // Null insets mean the frame hugs the focused view with no extra margin.
        this.insets = insets == null ? new RectF() : insets;
        // The frame must never take focus or clicks itself, or D-pad focus and touches could land
        // on it instead of the items.
        setFocusable(false);
        setClickable(false);
        // Makes sure onDraw runs; subclasses draw the frame there.
        setWillNotDraw(false);
    }

    /** Options used by the next focus; the scale 1.0 leaves the focused view as it is. */
    public static final class Options {
        public float scaleX = 1.0F;
        public float scaleY = 1.0F;

        /**
         * INSTANCE is built when Holder is first touched. The one Options object is shared, so
         * changing it affects the next focus of every border.
         */
        public static final class Holder {
            public static final Options INSTANCE = new Options();
        }
    }

    /** Shows or hides the frame; a shown frame is drawn over the view it was last moved to. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isVisible() {
        return visible;
    }

    /** Scales a view about its centre. */
    public void setScale(View view, float scaleX, float scaleY) {
        if (view == null) {
            return;
        }
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /**
     * Moves the frame over the focused view: the previously scaled view goes back to 1.0, the new
     * one takes the scale of the shared options, and the frame is shown around it.
     */
    public void onFocus(View focusView) {
        Options options = Options.Holder.INSTANCE;
        // The previous view is reset before the new one is scaled. If the same view gets focus
        // again, it is reset and then scaled again.
        if (lastFocusView != null && lastFocusView.get() != null) {
            setScale(lastFocusView.get(), 1.0F, 1.0F);
            lastFocusView.clear();
        }
        // A view is remembered only when it is actually scaled; at 1.0 there is nothing to undo on
        // the next focus.
        if (!(options.scaleX == 1.0F && options.scaleY == 1.0F)) {
            lastFocusView = new WeakReference<>(focusView);
        }
        setVisible(true);
        // The scale fields are assigned before moveTo, which reads them to size the frame.
        setScale(focusView, scaleX = options.scaleX, scaleY = options.scaleY);
        moveTo(focusView);
    }

    /**
     * Places the frame over the view's bounds (scaled by the current scale and grown by the
     * insets), in the coordinates of the frame's parent, and brings it to the front.
     */
    public void moveTo(View focusView) {
        ViewGroup parent = (ViewGroup) getParent();
        if (focusView == null || parent == null) {
            return;
        }
        Rect rect = tmpRect;
        // These bounds ignore the view's scale, so the growth is added below. Scaling is about the
        // centre, so each side grows by half the extra size.
        focusView.getDrawingRect(rect);
        try {
            parent.offsetDescendantRectToMyCoords(focusView, rect);
        } catch (IllegalArgumentException e) {
            // the view is not (or no longer) inside the frame's parent
            return;
        }
        // Example: a 200 px wide view at scale 1.1 grows 10 px per side; with insets of 8 px per
        // side the frame is 236 px wide.
        float growX = rect.width() * (scaleX - 1.0F) / 2;
        float growY = rect.height() * (scaleY - 1.0F) / 2;
        int left = Math.round(rect.left - growX - insets.left);
        int top = Math.round(rect.top - growY - insets.top);
        int width = Math.round(rect.width() + growX * 2 + insets.left + insets.right);
        int height = Math.round(rect.height() + growY * 2 + insets.top + insets.bottom);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The layout is only requested when the size changes; moving alone is done with
        // translation, which needs no layout pass.
        if (lp != null && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
        // The translation is measured from the frame's laid-out position, so the frame moves
        // without waiting for the parent to lay out.
        setTranslationX(left - getLeft());
        setTranslationY(top - getTop());
        // Puts the frame last in the parent's drawing order, above the items.
        bringToFront();
        invalidate();
    }
}
