package app.vod.ui;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sotv.R;

import app.cache.ui.SearchFragment;

/**
 * The letter picker of a search key that holds several characters (a T9 key "2ABC" or a zhuyin
 * key): up to five characters in a cross, the first in the middle, centred over the key pressed.
 * Choosing one types it, as if it were a key of its own, and closes the picker.
 */
public final class T9Popup {

    public SearchFragment owner;
    public PopupWindow popupWindow;
    /** The five character slots: middle, left, top, right, bottom. */
    public TextView[] keyViews;
    public View background;
    /** Offsets that centre the picker over the key it is shown for. */
    public int offsetX;
    public int offsetY;
    /** Grid position of the key the picker was opened for. */
    public int keyPosition = -1;
    /** Slot of the character chosen last. */
    public int slot;
    public KeyClickListener keyClickListener;

    public T9Popup(SearchFragment owner) {
        this.owner = owner;
        View root = LayoutInflater.from(owner.getActivity()).inflate(R.layout.vod_t9_popup, null);
        background = root.findViewById(R.id.t9_popup_bg_v);
        keyViews = new TextView[] {
                root.findViewById(R.id.t9_popup_key1_v),
                root.findViewById(R.id.t9_popup_key2_v),
                root.findViewById(R.id.t9_popup_key3_v),
                root.findViewById(R.id.t9_popup_key4_v),
                root.findViewById(R.id.t9_popup_key5_v)
        };
        keyClickListener = new KeyClickListener(this);
        // One listener serves all five slots; it tells them apart by view identity.
        for (TextView v : keyViews) {
            v.setOnClickListener(keyClickListener);
        }
        Resources res = owner.getResources();
        int size = res.getDimensionPixelSize(R.dimen.vod_t9_popup_size);
        int keyWidth = res.getDimensionPixelSize(R.dimen.vod_search_t9_key_width);
        int keyHeight = res.getDimensionPixelSize(R.dimen.vod_search_t9_key_height);
        // For example, a 300 px picker over a 100 px key gives offsetX 100, so the picker reaches
        // 100 px past each side of the key.
        offsetX = (size - keyWidth) / 2;
        offsetY = (size - keyHeight) / 2;
        popupWindow = new PopupWindow(root, size, size);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A focusable popup takes the key events, so the D-pad moves between the slots, not the
        // keyboard behind.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /** Types the character of the slot clicked (empty slots do nothing) and closes the picker. */
    public static final class KeyClickListener implements View.OnClickListener {

        public T9Popup popup;

        public KeyClickListener(T9Popup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            T9Popup p = popup;
            if (p == null || p.owner == null || p.keyViews == null) {
                return;
            }
            String text = ((TextView) v).getText().toString();
            if (text.isEmpty()) {
                return;
            }
            // Compared by identity; a view not among keyViews leaves slot unchanged.
            for (int i = 0; i < p.keyViews.length; i++) {
                if (p.keyViews[i] == v) {
                    p.slot = i;
                }
            }
            // The character is typed before the picker closes, with the position of the key it was
            // opened for.
            p.owner.onKeyPressed(v, text, p.keyPosition);
            if (p.popupWindow != null) {
                p.popupWindow.dismiss();
            }
        }
    }
}
