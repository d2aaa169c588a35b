package listener;

import android.view.View;

/**
 * Item events of the VOD adapters (keys, movies, kinds, menus). Adapters report a click, a focused
 * (selected) item and a key press on an item; the key press reaches onKey unless the listener
 * overrides onItemKey itself.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);

    void onItemSelected(int position);

    /** An item took focus: the same as selecting it. */
    default void onItemFocus(int position) {
        onItemSelected(position);
    }

    /**
     * An override stops keys from reaching onKey unless it calls onKey itself.
     */
    default void onItemKey(int position, int keyCode) {
        onKey(position, keyCode);
    }

    /**
     * Keys are ignored by default.
     */
    default void onKey(int position, int keyCode) {
    }
}
