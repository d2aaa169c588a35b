package recom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.AppAdapter;
import com.vallarex.live.RecomImgAdapter;

import app.speech.SpeechManager;
import app.speech2.ActionDispatcher;
import speech.SpeechChalSelector;

/**
 * Voice result window of the live screen for film titles ("VOD_TITLE" queries): a poster grid of
 * live_speech_num_each_page items, two rows a page. The activity sets the title and asks for the
 * first page; pages arrive in the adapter through the activity and are focused here. D-pad up on
 * the top row and down on the bottom row turn the page; a click hands the title to the
 * dispatcher's selection task, whose answer (message 88) opens the film screen.
 */
public final class RecomImgWindow {

    public static final int ROWS = 2;

    public PopupWindow popupWindow;
    public MeanParser meanParser;
    public SpeechChalSelector liveHelper;
    public Handler handler;
    public TextView titleText;
    public View contentView;
    public RecyclerView listView;
    public RecomImgAdapter adapter;
    public ItemListener itemClickListener;
    public Activity activity;
    public int spanCount;

    /** Set when paging back: the page that arrives next gets its last item focused, not its first. */
    public boolean focusLast;

    public RecomImgWindow(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        spanCount = Math.max(activity.getResources().getInteger(R.integer.live_speech_num_each_page) / ROWS, 1);
        contentView = LayoutInflater.from(activity).inflate(R.layout.live_recom_img_window, null);
        titleText = contentView.findViewById(R.id.live_recom_title);
        listView = contentView.findViewById(R.id.live_recom_list);
        listView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        adapter = new RecomImgAdapter(activity);
        listView.setAdapter(adapter);
        itemClickListener = new ItemListener(this);
        adapter.addAdapterItemListener(itemClickListener);
        adapter.registerAdapterDataObserver(new PageObserver(this));

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background lets Back and outside touches close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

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
            int pos = focusLast ? count - 1 : 0;
            focusLast = false;
            adapter.setSelIndex(pos);
            adapter.setSelection(pos);
        } else {
            listView.requestFocus();
        }
    }

    /** Asks for page pageIndex when it is within the result; false when there is no such page. */
    public boolean queryPage(int pageIndex) {
        if (meanParser == null || liveHelper == null || pageIndex < 0 || pageIndex >= meanParser.getPageNum()) {
            return false;
        }
        meanParser.setPageIndex(pageIndex);
        liveHelper.queryTitlePage(handler, meanParser);
        return true;
    }

    /** Focuses each page as it arrives. */
    public static final class PageObserver extends RecyclerView.AdapterDataObserver {
        public RecomImgWindow host;

        public PageObserver(RecomImgWindow host) {
            this.host = host;
        }

        @Override
        public void onChanged() {
            if (host == null || host.listView == null) {
                return;
            }
            final RecomImgWindow window = host;
            host.listView.post(new Runnable() {
                @Override
                public void run() {
                    window.focusList();
                }
            });
        }
    }

    public static final class ItemListener implements OnAdapterItemListener {
        public RecomImgWindow host;

        public ItemListener(RecomImgWindow host) {
            this.host = host;
        }

        @Override
        public void onItemSelected(View view, int position) {
            if (host != null && host.adapter != null) {
                host.adapter.setSelIndex(position);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (host == null || host.adapter == null || host.meanParser == null) {
                return;
            }
            TitleData data = host.adapter.getItemObject(position);
            if (data == null) {
                return;
            }
            ActionDispatcher.getInstance().submit(
                    new ActionDispatcher.SpeechSelResultTask(host.handler, host.meanParser, data));
            host.dismiss();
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
                    if (position < host.spanCount) {
                        host.focusLast = host.queryPage(host.meanParser.getPageIndex() - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position >= host.adapter.getItemCount() - host.spanCount) {
                        host.queryPage(host.meanParser.getPageIndex() + 1);
                    }
                    break;
                case KeyEvent.KEYCODE_SEARCH:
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
