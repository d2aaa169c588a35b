package utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe gestures on a RecyclerView grid (added with addOnItemTouchListener). A fling mostly up or
 * down calls onFlingUp / onFlingDown, mostly left or right onFlingLeft / onFlingRight(child under
 * the start point); a fling that starts on a child also calls onFlingChild(child). A long press on
 * a child calls onChildPressed(child). A gesture that ends without a fling calls onFlingCancel,
 * and every gesture ends with onFlingStop. Touches are only observed: the grid still gets them.
 */
public class FlingListener implements RecyclerView.OnItemTouchListener {

    /** A fling must travel at least this many pixels along its main direction. */
    public static final int MIN_DISTANCE = 50;

    public RecyclerView recyclerView;
    public GestureDetector detector;
    public boolean flung;

    public FlingListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector tracking the gesture, which it needs to report
                // a fling. flung is reset for each gesture.
                flung = false;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = childAt(e);
                if (child != null) {
                    onChildPressed(child);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is null when the detector did not see the down event.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                View child = childAt(e1);
                // A tie counts as vertical. dy < 0 is up because screen y grows downwards.
                if (Math.abs(dy) >= Math.abs(dx)) {
                    // A fling shorter than MIN_DISTANCE is not counted. flung stays false, so the
                    // lift calls onFlingCancel.
                    if (Math.abs(dy) < MIN_DISTANCE) {
                        return false;
                    }
                    flung = true;
                    if (child != null) {
                        // onFlingChild runs before the direction callback.
                        onFlingChild(child);
                    }
                    if (dy < 0) {
                        onFlingUp();
                    } else {
                        onFlingDown();
                    }
                } else {
                    if (Math.abs(dx) < MIN_DISTANCE) {
                        return false;
                    }
                    flung = true;
                    if (child != null) {
                        onFlingChild(child);
                    }
                    if (dx < 0) {
                        onFlingLeft();
                    } else {
                        // Only a right fling passes the child. It is null when the fling started
                        // outside any child.
                        onFlingRight(child);
                    }
                }
                return true;
            }
        });
    }

    public final View childAt(MotionEvent e) {
        RecyclerView rv = recyclerView;
        // Returns null after release.
        return rv == null ? null : rv.findChildViewUnder(e.getX(), e.getY());
    }

    public void onFlingUp() {
    }

    public void onFlingDown() {
    }

    public void onFlingLeft() {
    }

    public void onFlingRight(View childView) {
    }

    public void onFlingChild(View child) {
    }

    public void onChildPressed(View child) {
    }

    public void onFlingCancel() {
    }

    public void onFlingStop() {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        GestureDetector d = detector;
        // After release the detector is null and touches are ignored.
        if (d == null) {
            return false;
        }
        // The detector sees events only here. Returning false leaves them to the grid, so
        // onTouchEvent gets none.
        d.onTouchEvent(e);
        int action = e.getActionMasked();
        // A lift or cancel ends the gesture: onFlingCancel (when there was no fling), then always
        // onFlingStop.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!flung) {
                onFlingCancel();
            }
            onFlingStop();
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Drops the grid and the detector; later touches are ignored. */
    public void release() {
        // This does not remove the listener from the grid; detach does.
        recyclerView = null;
        detector = null;
    }

    /** Takes this listener off its grid, then releases it. */
    public void detach() {
        RecyclerView rv = recyclerView;
        if (rv != null) {
            rv.removeOnItemTouchListener(this);
        }
        release();
    }
}
