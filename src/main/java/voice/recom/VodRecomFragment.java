/*
 * Shows the titles matched by a voice query as a paged grid of VOD posters and handles
 * remote-control paging and selection. handleVoiceDatas sizes the paging, speaks the result count
 * and asks VodDataManager to fetch a page. VodRecomHandler receives that page and fills
 * VodRecomImgAdapter. VodRecomItemListener requests a neighbouring page when the D-pad leaves the
 * top or bottom row. It also starts a selection task that is given both this fragment's handler
 * and the activity's parent handler. onExecDestroy clears the back-references in both helpers, so
 * any late message or key event is ignored.
 */
package voice.recom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.vallarex.VodRecomImgAdapter;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.VODMovie;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.concurrent.Future;

import app.cache.ui.VodDetailFragment;
import app.speech.SpeechManager;
import base.BaseFragment;
import app.speech2.ActionDispatcher;
import utils.EventBus;
import gallavio.VodDataManager;
import widget.RecomOffsetDecoration;

public final class VodRecomFragment extends BaseFragment {
    public static final String TAG = VodRecomFragment.class.getSimpleName();

    public MeanParser parser;
    public View rootView;
    public RecyclerView recyclerView;
    public FragmentActivity activity;
    public VodRecomImgAdapter adapter;
    /**
     * spanCount is the column count, prevThreshold is the first index past the top row,
     * nextThreshold is the first index of the bottom row, and savedSelIndex holds a selection to
     * restore, with -1 meaning none.
     */
    public int spanCount, nextThreshold, prevThreshold, savedSelIndex;

    public VodRecomItemListener itemListener;
    public VodRecomHandler messageHandler;
    public Handler parentHandler;

    /**
     * Passed with the first page request only; a title here makes that first result select its
     * item automatically.
     */
    public TitleData titleData;

    public VodRecomFragment(MeanParser parser, TitleData titleData) {
        super();
        this.parser = parser;
        this.titleData = titleData;
    }

    /** Used when the system recreates the fragment; the voice result it showed is not kept. */
    public VodRecomFragment() {
        this(null, null);
    }

    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        MLog.d(TAG, "execExDestroy");
        // After this, both helpers have a null fragment, so callbacks from tasks still running
        // return at once.
        EventBus.getInstance().unregister(this);
        parser = null;
        if (itemListener != null) {
            itemListener.release();
            itemListener = null;
        }

        if (messageHandler != null) {
            messageHandler.release();
            messageHandler = null;
        }

        parentHandler = null;
    }

    @Override
    public void onExecStop() {
        super.onExecStop();

        MLog.d(TAG, "execExStop");
    }

    @Override
    public void handleVoiceDatas(MeanParser parser) {
        if (null == parser) return;
        try {
            this.parser = parser;
            // Decides only between the two spoken prompts; the paging setup is shared.
            boolean isJMCode = parser.getQueryDBCon().startsWith("LIVE");
            // An empty result starts no announcement and no page request.
            if (parser.getItemNum() > 0) {
                int each_size = AppMain.res().getInteger(R.integer.speech_num_each_page);
                // The page count is the ceiling of results over page size; for example 24 results
                // at 12 per page give exactly 2 pages, while 30 give 2 plus 1 for the remainder,
                // so 3.
                int tmpNum = parser.getItemNum(), pageNum = tmpNum / each_size;

                if ((tmpNum % each_size) != 0) pageNum++;
                parser.setDbLimit(each_size);
                parser.setPageNum(pageNum);

                String speech_tip = isJMCode ?
                        AppMain.res().getString(R.string.speech_search_result_jm, parser.getItemNum()) :
                        AppMain.res().getString(R.string.speech_search_result, parser.getItemNum());
                SpeechManager.getInstance().speak(speech_tip);

                //region 根据解析的数据发起新的检索
                VodDataManager.getInstance().startSpeechPage(messageHandler, parser, titleData);
                //endregion
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "handleVoiceDatas " + parser + "err:" + e.getMessage());
        }
        // Cleared even after an exception, so the automatic selection is offered at most once per
        // instance.
        titleData = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        messageHandler = new VodRecomHandler(this);

        // Three rows fill a page, so with a page size of 12 the grid has 4 columns, the top row is
        // indices below 4 and the bottom row is indices from 8 up.
        int spanCount = getResources().getInteger(R.integer.speech_num_each_page) / 3;
        prevThreshold =
                this.spanCount = spanCount;
        nextThreshold = spanCount * 2;

        itemListener = new VodRecomItemListener(this);
        savedSelIndex = -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Building happens only while rootView is null; a kept view is reused and no new page
        // request is made.
        if (null == rootView) {
            activity = getActivity();

            rootView = inflater.inflate(R.layout.vod_recom_img_window_layout, container, false);
            recyclerView = rootView.findViewById(R.id.vod_recom_window_rv);

            recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new RecomOffsetDecoration(getContext()));

            recyclerView.setAdapter(adapter = new VodRecomImgAdapter(getContext(), recyclerView));
            adapter.addAdapterItemListener(itemListener);

            // The cast assumes a BaseActivity host; selection results are reported to this
            // handler.
            parentHandler = ((BaseActivity) getActivity()).getParentHandler();

            // Called last so that messageHandler and the adapter are ready when the page arrives.
            handleVoiceDatas(parser);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        MLog.d(TAG, "onPause");
    }

    @Override
    public void onDestroyView() {
        // Saved so that the next page load into a rebuilt view restores the selection.
        savedSelIndex = adapter.getSelIndex();

        rootView = null;
        activity = null;

        recyclerView = null;

        if (null != adapter) {
            adapter.release();
            adapter = null;
        }

        if (messageHandler != null) {
            // Clears queued page messages that would otherwise reach the released adapter.
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }

    // 用于数据分页 跳转操作..
    public static final class VodRecomItemListener implements OnAdapterItemListener {
        public VodRecomFragment fragment;

        public VodRecomItemListener(VodRecomFragment fragment) {
            this.fragment = fragment;
        }

        void release() {
            fragment = null;
        }

        @Override
        public void onItemClick(View view, int item) {
            // Ignored once released or while the view is torn down.
            if ((null == fragment) || (null == fragment.adapter)) return;

            TitleData data = fragment.adapter.getItemObject(item);
            VodDataManager manager = VodDataManager.getInstance();
            // 取消上一次未完成的选择任务
            Future future = manager.selectFuture;
            // The pending future lives on the VodDataManager singleton, so a new click cancels
            // whatever selection task is stored there, not only one started by this fragment.
            if (future != null) {
                future.cancel(true);
                manager.selectFuture = null;
            }
            // This task is given both handlers, so a finished selection can reach the movie branch
            // in VodRecomHandler.
            manager.selectFuture = ActionDispatcher.getInstance().submit(
                    new VodDataManager.SpeechSelResultTask(fragment.messageHandler, fragment.parentHandler, fragment.parser, data));
        }

        @Override
        public void onItemLongClick(View view, int item) {
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int selIndex) {
            if (null == fragment) return;

            boolean hasActon = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Paging up happens only from the top row; page 0 has no page before it, so
                    // from there no request is sent.
                    hasActon = (selIndex < fragment.prevThreshold);
                    if (hasActon) {
                        int tmpPageIndex = fragment.parser.getPageIndex() - 1;
                        if (tmpPageIndex >= 0) {
                            fragment.parser.setPageIndex(tmpPageIndex);
                            VodDataManager.getInstance().startSpeechPage(fragment.messageHandler, fragment.parser,null);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Paging down happens only from the bottom row. The page index -1 is read as
                    // page 0 before the increment, so with pageNum 2 only page 1 can be requested.
                    hasActon = (selIndex >= fragment.nextThreshold);
                    if (hasActon) {
                        int tmpPageIndex = fragment.parser.getPageIndex();
                        Log.d(TAG, "onItemKeyCode: tmpPageIndex" + tmpPageIndex);

                        if (tmpPageIndex == -1) tmpPageIndex = 0;
                        tmpPageIndex++;
                        if (tmpPageIndex < fragment.parser.getPageNum()) {
                            Log.d(TAG,"onItemKeyCode: getPageNum" + fragment.parser.getPageNum());
                            Log.d(TAG, "onItemKeyCode: tmpPageIndex" + tmpPageIndex);
                            fragment.parser.setPageIndex(tmpPageIndex);
                            VodDataManager.getInstance().startSpeechPage(fragment.messageHandler, fragment.parser, null);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                    // Stops the spoken prompt first so it does not overlap the new voice query.
                    SpeechManager.getInstance().stopSpeak();

                    String lang = AppAdapter.getInstance().getStr(fragment.getString(R.string.voice_extra_language));
                    SpeechManager.getInstance().startSysVoice(fragment.activity, lang);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemSelected(View view, int item) {
            if ((null == fragment) || (null == fragment.adapter)) return;

            // Mirrors focus into the adapter; onDestroyView reads it back from there.
            fragment.adapter.setSelIndex(item);
        }
    }

    // 搜索对应的影视...
    public static final class VodRecomHandler extends Handler {

        public VodRecomFragment fragment;

        public VodRecomHandler(VodRecomFragment fragment) {
            this.fragment = fragment;
        }

        void release() {
            fragment = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // A released handler ignores every message.
            if (null == fragment) return;

            switch (msg.what) {
                case 90:
                    if (null != fragment.adapter) {
                        Bundle bundle = msg.getData();
                        if (null != bundle) {
                            // The first item is selected unless a saved index exists; it is used
                            // once and reset to -1 so that later pages start at 0.
                            int selIndex = 0;
                            if (fragment.savedSelIndex >= 0) {
                                selIndex = fragment.savedSelIndex;
                                fragment.savedSelIndex = -1;
                            }

                            MeanParser curParser =
                                    bundle.getParcelable(fragment.getString(R.string.speech_mean_parser));
                            // A parser in the reply replaces the current one, keeping the page
                            // index and item index in step with the latest fetch.
                            if (null != curParser) fragment.parser = curParser;

                            TitleData titleData = bundle.getParcelable(fragment.getString(R.string.speech_oth_app_submit_titledata));
                            ArrayList<TitleData> list = bundle.getParcelableArrayList(fragment.getString(R.string.speech_final_page_result));
                            // The list must be loaded before the automatic click, which looks its
                            // item up in the adapter.
                            fragment.adapter.loadDatas(list, selIndex);

                            // 直接进行对应的: 选择
                            if (titleData != null)
                                fragment.itemListener.onItemClick(null, fragment.parser.getItemIndex());
                        }
                    }
                    break;
                case 89:
                    Bundle bundle = msg.getData();
                    // A selected movie replaces this fragment with its detail screen; a missing
                    // movie leaves the screen as it is.
                    VODMovie movie = bundle.getParcelable(AppMain.res().getString(R.string.speech_sel_movie));
                    MLog.d(TAG, "SPEECH_LIB_FINAL_RESULT " + movie);
                    if (null != movie) {
                        // This cast requires a BaseActivity host.
                        BaseActivity activity = (BaseActivity) fragment.getActivity();
                        activity.changeFragment(VodDetailFragment.newInstance(fragment.getContext(), movie));
                    }
                    break;
                case 86:
                    // Passes the bundle to Utils.sendMsg with this handler and code 90, so it is
                    // handled by the page-loading branch.
                    Utils.sendMsg(this, msg.getData(), 90);
                    break;
                default:
                    break;
            }
        }
    }
}
