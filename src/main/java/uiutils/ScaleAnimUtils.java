package uiutils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * The one animator the home screen scales its tiles with: a focused tile grows to focusScaleX/Y,
 * a tile losing focus goes back to normalScaleX/Y.
 */
public final class ScaleAnimUtils {

    public static final long DURATION = 200L;

    public float focusScaleX = 1.1F;
    public float focusScaleY = 1.1F;
    public float normalScaleX = 1.0F;
    public float normalScaleY = 1.0F;
    public PropertyValuesHolder scaleXHolder;
    public PropertyValuesHolder scaleYHolder;
    public ObjectAnimator animator;

    public ScaleAnimUtils() {
        // Both holders start at the normal scale. The animator is created with no target or
        // values, so each use must set them.
        scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, normalScaleX);
        scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, normalScaleY);
        animator = new ObjectAnimator();
        animator.setDuration(DURATION);
    }
}
