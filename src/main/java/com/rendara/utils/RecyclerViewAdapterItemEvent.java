package com.rendara.utils;

/**
 * What happened to a RecyclerView item, passed on by the adapters to their OnAdapterItemListeners.
 */
public enum RecyclerViewAdapterItemEvent {
    SELECTED,
    CLICK,
    LONG_CLICK,
    KEYCODE
}
