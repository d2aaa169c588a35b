/*
 * Stand-in for the XBanner library (com.github.xiaohaibin:XBanner), no part of the app.
 * A banner that inflates one page per data item from a layout, lets the XBannerAdapter fill each
 * page, shows one page at a time and, while auto-playing, moves to the next page every
 * AUTO_PLAY_TIME ms (the library's default) on a Handler, with the chosen Transformer effect.
 */
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends RelativeLayout {
    /** Time each page stays while auto-playing, in ms. */
    public static final int AUTO_PLAY_TIME = 5000;

    /** Fills a page view with its data item. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> models = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private XBannerAdapter adapter;
    private Transformer transformer = Transformer.Default;
    private int pageChangeDuration;
    private int currentPage;
    private boolean autoPlaying;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                showPage((currentPage + 1) % pages.size(), true);
            }
            handler.postDelayed(this, AUTO_PLAY_TIME);
        }
    };

    public XBanner(Context context) {
        super(context);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the adapter that fills the pages; pages already made are filled now. */
    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                adapter.loadBanner(this, models.get(i), pages.get(i), i);
            }
        }
    }

    /** Replaces the pages: one view inflated from layoutResId per item, shown from the first. */
    public void setBannerData(int layoutResId, List<?> data) {
        removeAllViews();
        pages.clear();
        models.clear();
        models.addAll(data);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < models.size(); i++) {
            View page = inflater.inflate(layoutResId, this, false);
            pages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adapter != null) {
                adapter.loadBanner(this, models.get(i), page, i);
            }
        }
        currentPage = 0;
        showPage(0, false);
    }

    public void setPageTransformer(Transformer transformer) {
        this.transformer = transformer == null ? Transformer.Default : transformer;
    }

    /** Length of the page-change effect, in ms. */
    public void setPageChangeDuration(int duration) {
        pageChangeDuration = duration;
    }

    public void startAutoPlay() {
        autoPlaying = true;
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, AUTO_PLAY_TIME);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayTask);
    }

    private void showPage(int index, boolean animate) {
        if (index < 0 || index >= pages.size()) {
            return;
        }
        final View old = pages.get(currentPage);
        View page = pages.get(index);
        currentPage = index;
        for (View v : pages) {
            v.animate().cancel();
            v.setRotationY(0);
            v.setTranslationX(0);
            v.setVisibility(v == page ? VISIBLE : GONE);
        }
        // Only Cube is animated here; Default switches at once, where the library's ViewPager
        // would slide the pages.
        if (!animate || old == page || transformer != Transformer.Cube || pageChangeDuration <= 0) {
            return;
        }
        // the old face slides left turning away around its right edge; the new one comes in from
        // the right turning around its left edge
        old.setVisibility(VISIBLE);
        old.setPivotX(getWidth());
        old.setPivotY(getHeight() / 2f);
        old.animate().rotationY(-90).translationX(-getWidth()).setDuration(pageChangeDuration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        old.setVisibility(GONE);
                        old.setRotationY(0);
                        old.setTranslationX(0);
                    }
                }).start();
        page.setPivotX(0);
        page.setPivotY(getHeight() / 2f);
        page.setRotationY(90);
        page.setTranslationX(getWidth());
        page.animate().rotationY(0).translationX(0).setDuration(pageChangeDuration).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlaying) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
