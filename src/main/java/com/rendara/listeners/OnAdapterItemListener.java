package com.rendara.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * Item events of a RecyclerView adapter (see RecyclerViewAdapterItemEvent), with the item's position.
 * Every callback does nothing unless overridden.
 */
public interface OnAdapterItemListener {
    default void onItemSelected(View view, int position) {
    }

    default void onItemClick(View view, int position) {
    }

    default void onItemLongClick(View view, int position) {
    }

    /**
     * keyCode is KeyEvent's code. keyEvent tells a key-down from a key-up, so an override that
     * should act once per press must check the event's action.
     */
    default void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int position) {
    }
}
