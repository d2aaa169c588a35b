package recom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.melmeria.datas.MeanParser;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.AppAdapter;

import app.speech.SpeechManager;
import speech.SpeechChalSelector;

/**
 * Frame of the live screen's voice result windows: a popup at the left with a title and a list of
 * one result page at a time. Pages are asked from liveHelper with the window's handler (the
 * activity's), and the activity fills the adapter when a page arrives; the window then focuses it.
 * D-pad up on the first row and down on the last row turn the page; Search closes the window and
 * starts a new voice query. Subclasses give the list's look, its paging rows and the click action.
 */
public abstract class RecomWindowBase<A extends RecyclerView.Adapter<?>> {

    public PopupWindow popupWindow;
    public MeanParser meanParser;
    public SpeechChalSelector liveHelper;
    public Handler handler;
    public TextView titleText;
    public View contentView;
    public RecyclerView listView;
    public A adapter;
    public ItemListener itemClickListener;
    public Activity activity;

    /** Set when paging back: the page that arrives next gets its last item focused, not its first. */
    public boolean focusLast;

    /**
     * Subclass hooks run here before the subclass's own field initializers. They may only use
     * fields set above them.
     */
    RecomWindowBase(Activity activity, Handler handler, int layoutId) {
        this.activity = activity;
        this.handler = handler;
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        titleText = contentView.findViewById(R.id.live_recom_title);
        listView = contentView.findViewById(R.id.live_recom_list);
        // The layout manager comes before the adapter. itemClickListener must exist before
        // newAdapter, which adds it.
        listView.setLayoutManager(newLayoutManager());
        itemClickListener = new ItemListener(this);
        adapter = newAdapter();
        listView.setAdapter(adapter);
        // Only onChanged is observed, so only a full data-set change counts as an arriving page.
        adapter.registerAdapterDataObserver(new PageObserver(this));

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so keys go to the list and not to the activity behind it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background lets Back and outside touches close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Called once from the constructor, before newAdapter.
     */
    abstract RecyclerView.LayoutManager newLayoutManager();

    /** The list's adapter, with itemClickListener added. */
    abstract A newAdapter();

    /** Marks item pos as the selected one and, when focus is set, focuses it. */
    abstract void select(int pos, boolean focus);

    /** Whether item position is on the top row (top) or the bottom row of the page. */
    abstract boolean onEdgeRow(int position, boolean top);

    /** Acts on a click on item position; adapter and meanParser are set. */
    abstract void open(int position);

    /** Called as each page arrives, before it is focused; false leaves it unfocused. */
    boolean onPageArrived() {
        return true;
    }

    /**
     * Does nothing when the window is not showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Focuses the first item of the page shown (the last one after paging back). */
    public void focusList() {
        if (adapter == null || listView == null) {
            return;
        }
        int count = adapter.getItemCount();
        if (count > 0) {
            // focusLast applies to one page only and is cleared before focusing.
            int pos = focusLast ? count - 1 : 0;
            focusLast = false;
            select(pos, true);
        } else {
            // On an empty page the list itself takes focus, so keys still reach the window.
            listView.requestFocus();
        }
    }

    /** Asks for page pageIndex when it is within the result; false when there is no such page. */
    public boolean queryPage(int pageIndex) {
        // Valid pages are 0 to getPageNum() - 1. Out of range, nothing is asked and the current
        // page stays.
        if (meanParser == null || liveHelper == null || pageIndex < 0 || pageIndex >= meanParser.getPageNum()) {
            return false;
        }
        // The index is stored in meanParser before meanParser is passed to the query.
        meanParser.setPageIndex(pageIndex);
        liveHelper.queryTitlePage(handler, meanParser);
        return true;
    }

    /** Focuses each page as it arrives. */
    public static final class PageObserver extends RecyclerView.AdapterDataObserver {
        public RecomWindowBase<?> host;

        public PageObserver(RecomWindowBase<?> host) {
            this.host = host;
        }

        @Override
        public void onChanged() {
            // When onPageArrived returns false, the page is left unfocused.
            if (host == null || host.listView == null || !host.onPageArrived()) {
                return;
            }
            final RecomWindowBase<?> window = host;
            // Posted, so focusing runs after this change notification returns rather than inside
            // it.
            host.listView.post(new Runnable() {
                @Override
                public void run() {
                    window.focusList();
                }
            });
        }
    }

    public static final class ItemListener implements OnAdapterItemListener {
        public RecomWindowBase<?> host;

        public ItemListener(RecomWindowBase<?> host) {
            this.host = host;
        }

        @Override
        public void onItemSelected(View view, int position) {
            if (host != null && host.adapter != null) {
                // The item is only marked, without requesting focus again, because this is called
                // on a focus move.
                host.select(position, false);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (host == null || host.adapter == null || host.meanParser == null) {
                return;
            }
            host.open(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            if (host == null || host.adapter == null || host.meanParser == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (host.onEdgeRow(position, true)) {
                        // The result is assigned, so focusLast is set only when an earlier page
                        // was asked. On page 0 it is cleared.
                        host.focusLast = host.queryPage(host.meanParser.getPageIndex() - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (host.onEdgeRow(position, false)) {
                        // On the last page queryPage returns false and nothing changes.
                        host.queryPage(host.meanParser.getPageIndex() + 1);
                    }
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                    // The window closes first. Then any speech in progress stops and the
                    // recogniser starts with the language the voice menu stores.
                    host.dismiss();
                    SpeechManager.getInstance().stopSpeak();
                    SpeechManager.getInstance().startSysVoice(host.activity, AppAdapter.getInstance()
                            .getStr(host.activity.getString(R.string.voice_extra_language)));
                    break;
                default:
                    break;
            }
        }
    }
}
