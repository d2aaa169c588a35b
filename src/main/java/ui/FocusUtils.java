package ui;

import android.view.View;

import utils.ViewUtils;

/**
 * Focus moves between the panels of the catch-up screen: a panel is made focusable (and, when
 * asked, takes the focus) or gives up its focus and stops being focusable.
 */
public final class FocusUtils {

    private FocusUtils() {
    }

    /**
     * takeFocus also moves the focus to the view; false only makes it focusable.
     */
    public static void requestFocus(View view, boolean takeFocus) {
        ViewUtils.setFocusable(view, true, takeFocus);
    }

    public static void clearFocus(View view) {
        ViewUtils.setFocusable(view, false, false);
    }
}
