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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.AppAdapter;
import com.vallarex.live.RecomAdapter;

import app.speech.SpeechManager;
import speech.SpeechChalSelector;

/**
 * Voice result window of the live screen for channel titles ("LIVE_TITLE" queries): a list of
 * names at the left, one result page at a time. Pages are asked from liveHelper with the window's
 * handler (the activity's), and the activity fills the adapter when a page arrives; the window
 * then focuses it. D-pad up on the first row and down on the last row turn the page; a click
 * plays the channel through the selector's speech-result task and closes the window.
 */
public final class RecomWindow {

    public PopupWindow popupWindow;
    public MeanParser meanParser;
    public SpeechChalSelector liveHelper;
    public Handler handler;
    public TextView titleText;
    public View contentView;
    public RecyclerView listView;
    public RecomAdapter adapter;
    public ItemListener itemClickListener;
    public Activity activity;

    /** Set when paging back: the page that arrives next gets its last row focused, not its first. */
    public boolean focusLast;

    public RecomWindow(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        contentView = LayoutInflater.from(activity).inflate(R.layout.live_recom_window, null);
        titleText = contentView.findViewById(R.id.live_recom_title);
        listView = contentView.findViewById(R.id.live_recom_list);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecomAdapter(activity);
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

    /** Focuses the first row of the page shown (the last one after paging back). */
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

    /** Shows the result count in the title and focuses the new page. */
    public static final class PageObserver extends RecyclerView.AdapterDataObserver {
        public RecomWindow host;

        public PageObserver(RecomWindow host) {
            this.host = host;
        }

        @Override
        public void onChanged() {
            if (host == null || host.titleText == null || host.meanParser == null || host.listView == null) {
                return;
            }
            host.titleText.setText(host.activity.getString(R.string.speech_search_result_jm,
                    host.meanParser.getItemNum()));
            final RecomWindow window = host;
            host.listView.post(new Runnable() {
                @Override
                public void run() {
                    window.focusList();
                }
            });
        }
    }

    public static final class ItemListener implements OnAdapterItemListener {
        public RecomWindow host;

        public ItemListener(RecomWindow host) {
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
            if (host == null || host.adapter == null || host.meanParser == null || host.liveHelper == null) {
                return;
            }
            TitleData data = host.adapter.getItemObject(position);
            if (data == null) {
                return;
            }
            host.meanParser.setTitle(data.getSrcText());
            host.liveHelper.submitSpeechResult(host.handler, host.meanParser, data);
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
                    if (position == 0) {
                        host.focusLast = host.queryPage(host.meanParser.getPageIndex() - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position == host.adapter.getItemCount() - 1) {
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
