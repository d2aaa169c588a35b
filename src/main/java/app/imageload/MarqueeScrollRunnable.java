/*
 * Work that starts the marquee view's scroller from its current scrollX by distanceX over
 * duration, invalidates the view so it redraws, and clears its scrolling flag.
 */
package app.imageload;

import com.views.MarqueeTextView;

public final class MarqueeScrollRunnable implements Runnable {
    public final MarqueeTextView view;
    public final int distanceX;
    public final int duration;

    public MarqueeScrollRunnable(MarqueeTextView view, int distanceX, int duration) {
        this.view = view;
        this.distanceX = distanceX;
        this.duration = duration;
    }

    @Override
    public final void run() {
        this.view.scroller.startScroll(this.view.scrollX, 0, this.distanceX, 0, this.duration);
        this.view.invalidate();
        this.view.scrolling = false;
    }
}
