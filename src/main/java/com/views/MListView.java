package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that tells its adapters whether it is flinging: while isScrolling is true the adapters
 * hand back rows unbound, and the rows on screen are bound again once the fling stops. A scroll
 * listener set from outside still gets every scroll call.
 */
public class MListView extends ListView {

    public boolean isScrolling;

    private OnScrollListener outerListener;

    public MListView(Context context) {
        super(context);
        init();
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This goes through super because the override below only stores the outside listener and
        // would never install this one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean wasScrolling = isScrolling;
                // Only a fling counts as scrolling; a finger drag (SCROLL_STATE_TOUCH_SCROLL)
                // leaves rows bound as usual.
                isScrolling = scrollState == SCROLL_STATE_FLING;
                // Rows handed back unbound during the fling must be bound now. invalidateViews
                // redraws every visible row.
                if (wasScrolling && !isScrolling) {
                    invalidateViews();
                }
                if (outerListener != null) {
                    outerListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerListener != null) {
                    outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The inner listener stays installed; null only drops the forwarding.
        outerListener = l;
    }
}
