/*
 * Lets the user move a preview subtitle vertically with the D-pad, 10dp per key press, and then
 * store the result on the playback subtitle view. The first press in a new direction anchors the
 * preview to the top or bottom edge and turns its current position into a margin. Later presses in
 * that direction change the margin by one step. Enter or the center key hands the margin, and
 * whether it is a top margin, to SubHelper.setMargin for the parent dialog's subtitle view.
 * onResume copies that view's padding onto the preview and restyles the preview through SubHelper.
 */
package app.subtitle.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.android.sotv.R;
import com.rendara.utils.Utils;
import com.vallarex.live.TaskRunnable;
import com.widget.subtitle.widget.SimpleSubtitleView;

import app.subtitle.SubHelper;

import utils.DensityHelper;

/**
 * 设置字幕位置
 */
public final class AdjustPositionPage extends AbsSubSetMenuPage {
    /**
     * Filled in onCreate; its heightPixels value is the reference for the bottom margin.
     */
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Step size in pixels; at a density of 2, 10dp gives 20px.
     */
    public final int step;
    
    public View pageRoot;
    public SimpleSubtitleView subtitleView;
    
    public PositionKeyListener keyListener;
    /**
     * Holds the last direction key pressed; the starting value of -1 makes the first press in
     * either direction re-anchor the preview.
     */
    public int lastKey = -1;
    
    public AdjustPositionPage(String title) {
        super(title);
        // Created in the constructor, so the no-argument constructor also gets a listener.
        keyListener = new PositionKeyListener(this);
        step = DensityHelper.dpToPx(10);
    }

    /** Used when the activity is recreated (with the settings dialog). */
    public AdjustPositionPage() {
        this(null);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Relies on the fragment being attached, so getActivity returns an activity here.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the base class, this page always inflates a new view and builds no menu rows.
        pageRoot = inflater.inflate(R.layout.sub_adjust_position_page_layout, container, false);
        subtitleView = pageRoot.findViewById(R.id.sub_adjust_position_page_subv);
        
        // A View.OnKeyListener receives keys only while pageRoot holds focus.
        pageRoot.setOnKeyListener(keyListener);
        Utils.changeViewFocus(pageRoot, true, true);
        
        return pageRoot;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (keyListener != null) {
            keyListener.page = null;
            keyListener = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pageRoot != null) {
            // Posted, so it runs after this resume pass has finished.
            pageRoot.post(new TaskRunnable(this, 3));
        }
        
        Fragment fragment = getParentFragment();
        if (fragment instanceof SubSetMainPage) {
            SimpleSubtitleView view = ((SubSetMainPage)fragment).subtitleView;
            if (view != null) {
                // The preview uses the real view's padding so its text lays out the same way.
                subtitleView.setPadding(
                        view.getPaddingLeft(), 
                        view.getPaddingTop(), 
                        view.getPaddingRight(), 
                        view.getPaddingBottom());
            }
        }
        // The preview is restyled on every resume, after the padding copy.
        SubHelper.getInstance().setTextSize(subtitleView, "", false);
        SubHelper.getInstance().setMargin(subtitleView, "", "", false);
    }
    
    public static final class PositionKeyListener implements View.OnKeyListener {
        public AdjustPositionPage page;
        public PositionKeyListener(AdjustPositionPage page) {
            super();
            this.page = page;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Only key-down events act; each auto-repeated down event while a key is held moves
            // the preview one more step.
            if (action == KeyEvent.ACTION_DOWN) {
                FrameLayout.LayoutParams params;
                Fragment fragment = null;
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    params = (FrameLayout.LayoutParams) page.subtitleView.getLayoutParams();
                    if (page.lastKey != keyCode) {
                        params.gravity = Gravity.TOP;
                        // Turns the current top edge into a top margin one step higher. For
                        // example, with getTop 300 and step 20, the margin becomes 280, and later
                        // presses give 260, 240 and so on.
                        params.topMargin = page.subtitleView.getTop() - page.step;
                        page.lastKey = keyCode;
                    } else {
                        params.topMargin -= page.step;
                    }
                    // Clamped so the preview cannot pass the top edge; a margin of -5 becomes 0.
                    if (params.topMargin < 0) {
                        params.topMargin = 0;// 边距不小于0
                    }
                    page.subtitleView.setLayoutParams(params);
                    break;
                    
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    params = (FrameLayout.LayoutParams) page.subtitleView.getLayoutParams();
                    if (page.lastKey != keyCode) {
                        params.gravity = Gravity.BOTTOM;
                        // Measured against the full display height. For example, with a height of
                        // 1080, getBottom 900 and step 20, the margin is 160, and later presses
                        // give 140, 120 and so on.
                        params.bottomMargin = page.metrics.heightPixels - page.subtitleView.getBottom() - page.step;
                        page.lastKey = keyCode;
                    } else {
                        params.bottomMargin -= page.step;
                    }
                    // Clamped in the same way so the preview stays above the bottom edge.
                    if (params.bottomMargin < 0) {
                        params.bottomMargin = 0;// 边距不小于0
                    }
                    page.subtitleView.setLayoutParams(params);
                    break;
                    
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    fragment = page.getParentFragment();
                    if (fragment instanceof SubSetMainPage) {
                        params = (FrameLayout.LayoutParams) page.subtitleView.getLayoutParams();
                        // The margin is saved from the edge the preview is anchored to.
                        boolean isTop = (params.gravity & Gravity.TOP) == Gravity.TOP;
                        
                        // 设置播放界面字幕View的边界
                        SubHelper.getInstance().setMargin(
                                ((SubSetMainPage)fragment).subtitleView, 
                                String.valueOf(isTop ? params.topMargin : params.bottomMargin), 
                                String.valueOf(isTop), 
                                true);
                    }
                    break;
                }
            }
            // Always returns false, so every key also goes on to default handling, including Back.
            return false;
        }
    }
}
