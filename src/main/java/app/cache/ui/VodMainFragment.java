/*
 * Runs a three-column VOD browser driven by D-pad keys: parent kinds on the left, child kinds in
 * the middle and a six-column movie grid on the right. Data arrives asynchronously through
 * MainHandler: parent kinds on message 40 start a child-kind load for the chosen kind, child kinds
 * on message 2 make the first one current and queue message 5, message 5 starts a movie scan with
 * any filter condition, and movie pages are applied on message 41. The three item listeners turn
 * keys into focus handoffs between columns and into page requests, and FlingGestureListener pages
 * on vertical flings. A handoff makes the source column unfocusable with FOCUS_BLOCK_DESCENDANTS,
 * then posts a runnable that unblocks the target column after the key event. onExecDestroy cancels
 * scans and clears the references that the handler, fling listener, adapters and menu popup hold.
 */
package app.cache.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.vod.search.ChildKindAdapter;
import app.vod.search.FocusOrSelectTask;
import app.vod.search.MainMovieAdapter;
import app.vod.search.MovieSelectRunnable;
import app.vod.search.PKindAdapter;
import app.vod.search.ColorSelectRunnable;
import app.vod.search.YearAdapter;
import base.BaseFragment;
import gallavio.VodDataManager;
import listener.ItemClickListener;
import utils.EventBus;
import utils.FlingListener;
import utils.ViewUtils;
import app.vod.ui.FilterWindow;
import app.vod.ui.MainMenuWindow;
import app.vod.ui.MainMovieOffsetDecoration;

/**
 * @ClassName VodMainFragment
 * @Description VOD Main
 */
@SuppressLint("HandlerLeak")
public final class VodMainFragment extends BaseFragment {

    public static final String LOG_TAG = VodMainFragment.class.getSimpleName();

    /**
     * Set from getActivity() on the first onCreateView call and then kept. Case 40 uses it to
     * notify the activity's parent handler.
     */
    public MainActivity mainActivity;
    public VodDataManager dataManager;
    /**
     * Created lazily by showMenuPopup and reused on later calls until onExecDestroy releases it.
     */
    public MainMenuWindow menuPopup;
    /**
     * While this window exists, its filterKind and kidValue shape every movie request.
     * KindListener releases it and sets this field to null whenever a different child kind is
     * chosen.
     */
    public FilterWindow filterPopup;

    public FlingGestureListener flingListener;

    /**
     * Built in onCreate with the no-argument Handler constructor, so its messages run on the main
     * thread's looper. Each kind and movie request to VodDataManager passes this handler so that
     * results are delivered here.
     */
    public MainHandler handler;
    public PKindListener pKindListener;
    public MovieListener movieListener;
    public KindListener kindListener;

    /**
     * Parent kind to preselect when the parent list loads. If it is null or not in the loaded
     * list, the first parent kind is used.
     */
    public VODKind initialKind;
    /**
     * Child kind that movie requests target. It is set from the first loaded child kind, from a
     * chosen child kind, or from the filter's kind when message 5 runs while a filter window
     * exists.
     */
    public VODKind currentKind;

    public View rootView;
    /**
     * The descendant focusability of these three roots records which column owns focus. After a
     * handoff the target root has FOCUS_AFTER_DESCENDANTS and the source has
     * FOCUS_BLOCK_DESCENDANTS; onResume reads this state to decide where to show the selection
     * again.
     */
    public FrameLayout kindLeftRoot, kindRightRoot, contentRoot;
    public PKindAdapter pKindAdapter; // 1-property kind
    public ChildKindAdapter kindAdapter; // 2-kind
    public MainMovieAdapter movieAdapter; // 3-content
    public TextView tipsText, kindInfoText, pageInfoText;
    public RecyclerView kindLeftList, kindRightList, contentList;

    public VodMainFragment(VODKind kind) {
        super();
        initialKind = kind;
    }

    /** Used when the activity is recreated (e.g. after a language change): starts at the first kind. */
    public VodMainFragment() {
        this(null);
    }

    @Override
    public final void onExecStop() {
        super.onExecStop();
        MLog.d(LOG_TAG, "execExStop");
    }

    @Override
    public final void onExecDestroy() {
        super.onExecDestroy();

        MLog.d(LOG_TAG, "execExDestroy");
        // VodDataManager is a process-wide singleton that outlives this fragment. It is reset,
        // reinitialised and told to cancel its kind-movie and server-movie scans before the field
        // is cleared, so nothing after this line may use dataManager.
        EventBus.getInstance().unregister(this);
        dataManager.reset();
        dataManager.init();
        dataManager.cancelScanKindMovies();
        dataManager.cancelServerMovies();
        dataManager = null;
        // Each block below breaks the links from a helper back to this fragment or to its views,
        // then drops the fragment's own reference. The null checks cover helpers that were never
        // created, such as a menu popup that was never shown.
        if (menuPopup != null) {
            menuPopup.fragment = null;
            menuPopup.activity = null;
            MainMenuWindow.MainMenuClickListener menuAdapter = menuPopup.menuClickListener;
            if (menuAdapter != null) {
                menuAdapter.menu = null;
                menuPopup.menuClickListener = null;
            }
            menuPopup = null;
        }

        if (pKindAdapter != null) {
            pKindAdapter.recyclerView = null;
            pKindAdapter.itemListener = null;
            pKindAdapter.release();
            pKindAdapter = null;
        }

        if (kindAdapter != null) {
            kindAdapter.recyclerView = null;
            kindAdapter.listeners = null;
            kindAdapter.releaseListeners();
            kindAdapter = null;
        }

        if (flingListener != null) {
            flingListener.release();
            flingListener = null;
        }

        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and posted Runnable for
            // this handler, including a delayed message 5. Clearing fragment afterwards makes
            // handleMessage return at once for anything sent later.
            handler.removeCallbacksAndMessages(null);
            handler.fragment = null;
            handler = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(LOG_TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, "onCreate");

        // The handler and the three listeners are created once per fragment instance, before
        // onCreateView registers them with the adapters and passes the handler to data requests.
        handler = new MainHandler(this);
        pKindListener = new PKindListener(this);
        movieListener = new MovieListener(this);
        kindListener = new KindListener(this);
        new ArrayList<>();
        dataManager = VodDataManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MLog.d(LOG_TAG, "onCreateView");

        FragmentActivity owner = getActivity();
        // Every view, layout manager, decoration, adapter and touch listener below sits behind a
        // null check. A second onCreateView call therefore reuses the same rootView and adapters
        // and adds no second decoration or gesture listener.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }

        // layout
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.vod_main_fragment, container, false);
        }

        if (kindLeftRoot == null) {
            kindLeftRoot = rootView.findViewById(R.id.main_kind_l_root);
        }

        if (kindRightRoot == null) {
            kindRightRoot = rootView.findViewById(R.id.main_kind_r_root);
        }

        if (contentRoot == null) {
            contentRoot = rootView.findViewById(R.id.main_content_root);
        }

        if (kindInfoText == null) {
            kindInfoText = rootView.findViewById(R.id.main_content_kind_v);
        }

        if (pageInfoText == null) {
            pageInfoText = rootView.findViewById(R.id.main_content_page_v);
        }

        // kind
        if (kindLeftList == null) {
            kindLeftList = rootView.findViewById(R.id.main_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(owner, RecyclerView.VERTICAL, false));
        }
        if (kindRightList == null) {
            kindRightList = rootView.findViewById(R.id.main_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(owner, RecyclerView.VERTICAL, false));
        }

        // content
        if (contentList == null) {
            contentList = rootView.findViewById(R.id.main_content_list);
            // Six columns. The row and column tests in MovieListener.onKey use
            // movieAdapter.spanCount, not this literal.
            contentList.setLayoutManager(new GridLayoutManager(owner, 6));
            // movies decoration
            contentList.addItemDecoration(new MainMovieOffsetDecoration(getContext()));
        }

        // adapter
        if (pKindAdapter == null) {
            // Each adapter keeps the RecyclerView it was built with. The handler and the focus
            // runnables use that reference to post work and to look up view holders.
            pKindAdapter = new PKindAdapter(kindLeftList);
            kindLeftList.setAdapter(pKindAdapter);
            pKindAdapter.addRvItemListener(pKindListener);
        }
        if (kindAdapter == null) {
            kindAdapter = new ChildKindAdapter(kindRightList);
            kindRightList.setAdapter(kindAdapter);
            kindAdapter.addRvItemListener(kindListener);
        }
        if (movieAdapter == null) {
            movieAdapter = new MainMovieAdapter(contentList);
            contentList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setFocusBorderVisible(true);
        }

        // gesture
        if (flingListener == null) {
            // Attached to the movie grid only. Vertical flings there request the previous or next
            // page; horizontal flings do nothing.
            flingListener = new FlingGestureListener(this, contentList);
            contentList.addOnItemTouchListener(flingListener);
        }

        if (pKindAdapter != null && kindAdapter != null) {
            // A kind request starts only when either kind list is empty. When the view is created
            // again with both lists loaded, the current kinds and selection are kept and nothing
            // is requested.
            if (pKindAdapter.itemCount <= 0 || kindAdapter.itemCount <= 0) {
                // load kind lists
                VodDataManager.getInstance().startScanKinds(getContext(), handler);
            }
        }
        if (tipsText == null) {
            tipsText = rootView.findViewById(R.id.main_tips_v);
        }
        // Set on every call, replacing the previous listener. A click opens the same menu popup as
        // the MENU key.
        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });

        return rootView;
    }

    /**
     * The popup is shown centred over rootView, so it needs onCreateView to have run first.
     */
    public final void showMenuPopup() {
        if (menuPopup == null) {
            menuPopup = new MainMenuWindow(this);
        }
        menuPopup.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        MLog.d(LOG_TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        MLog.d(LOG_TAG, "onResume");

        // Checks the movie root first, then the child-kind root, then the parent-kind root, and
        // handles only the first root found with FOCUS_AFTER_DESCENDANTS, even if its list is
        // empty. The selection is set in a posted Runnable so that it runs after onResume returns.
        // If no root matches, nothing happens.
        int descendantFocusability = contentRoot.getDescendantFocusability();

        if (descendantFocusability == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (movieAdapter != null && movieAdapter.itemCount > 0) {
                // 显示焦点框
                contentList.post(new Runnable() {
                    @Override
                    public void run() {
                        movieAdapter.setSelection(movieAdapter.selectedPosition);
                    }
                });
            }
        } else {
            descendantFocusability = kindRightRoot.getDescendantFocusability();

            if (descendantFocusability == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                if (kindAdapter != null && kindAdapter.itemCount > 0) {
                    // 显示选中背景
                    kindRightList.post(new Runnable() {
                        @Override
                        public void run() {
                            kindAdapter.setSelection(kindAdapter.selectedIndex);
                        }
                    });
                }
            } else {
                descendantFocusability = kindLeftRoot.getDescendantFocusability();
                if (descendantFocusability == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                    if (pKindAdapter != null && pKindAdapter.itemCount > 0) {
                        // 显示选中背景
                        kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                pKindAdapter.setSelection(pKindAdapter.selectedIndex);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        MLog.d(LOG_TAG, "onStart");
    }

    /**
     * 主页面 mainPage 异步消息句柄
     */
    public static final class MainHandler extends Handler {

        /**
         * Cleared by onExecDestroy; after that, every message is ignored.
         */
        public VodMainFragment fragment;

        public MainHandler(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            if (fragment == null) {
                return;
            }

            Bundle data;

            // Each case reads its payload from the message Bundle under keys taken from string
            // resources. A message with an unhandled what value is ignored.
            switch (msg.what) {

                case 2: {

                    // 显示CKIND 列表数据
                    data = msg.getData();
                    if (data != null) {
                        if (fragment.kindAdapter != null) {
                            // The previous list is emptied and dropped before the new one is
                            // installed. itemCount follows the new list and is 0 when no list
                            // arrived. FocusOrSelectTask is posted so it runs after this message
                            // has been handled.
                            List<VODKind> vodKinds = data.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            ChildKindAdapter kindAdapter = fragment.kindAdapter;
                            if (kindAdapter.kinds != null) {
                                kindAdapter.kinds.clear();
                                kindAdapter.kinds = null;
                            }
                            kindAdapter.kinds = vodKinds;
                            kindAdapter.itemCount = vodKinds == null ? 0 : vodKinds.size();
                            kindAdapter.notifyDataSetChanged();
                            kindAdapter.recyclerView.post(new FocusOrSelectTask(kindAdapter));
                        }

                        // With at least one child kind, the first one becomes current and message
                        // 5 is sent at once. This differs from a user's choice, which KindListener
                        // sends with a 100 ms delay.
                        if (fragment.kindAdapter.itemCount > 0) {

                            // 保存为当前CKIND
                            fragment.currentKind = fragment.kindAdapter.getKind(0);

                            // 查找CKIND 选中数据
                            Utils.sendMsg(fragment.handler, 5);
                        }
                    }

                    break;
                }

                case 5: {

                    // 获取条件
                    String condition;
                    // A filter window that still exists overrides both values: currentKind becomes
                    // the filter's kind and its kidValue becomes the condition. Without a filter
                    // window the condition is an empty string.
                    if (fragment.hasFilterPopup()) {
                        fragment.currentKind = fragment.filterPopup.filterKind;
                        condition = fragment.filterPopup.kidValue;
                    } else {
                        condition = "";
                    }

                    // 查找CKIND 选中数据
                    VodDataManager.getInstance().startScanKindMovies(fragment.currentKind, fragment.getContext(), fragment.handler, 3, condition);

                    break;
                }

                // load movies
                case 41: {

                    // 加载后的电影数据
                    data = msg.getData();
                    if (data != null && fragment.movieAdapter != null) {

                        // The movie list is replaced in the same way as the kinds in case 2.
                        // MovieSelectRunnable is posted to run after this message has been
                        // handled.
                        ArrayList<VODMovie> vodMovies = data.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        MainMovieAdapter movieAdapter = fragment.movieAdapter;
                        if (movieAdapter.movies != null) {
                            movieAdapter.movies.clear();
                            movieAdapter.movies = null;
                        }
                        movieAdapter.movies = vodMovies;
                        movieAdapter.itemCount = vodMovies == null ? 0 : vodMovies.size();
                        movieAdapter.notifyDataSetChanged();
                        movieAdapter.recyclerView.post(new MovieSelectRunnable(movieAdapter));

                        // Runs only when the new page is empty and the movie grid held focus. It
                        // takes the same steps as the DPAD_LEFT handoff in MovieListener.onKey,
                        // with the body of MovieKindFocusRunnable written inline.
                        if (fragment.movieAdapter.itemCount <= 0 && fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {

                            // 电影内容区没有数据，让左边菜单获得焦点
                            fragment.movieAdapter.setFocusBorderVisible(false);
                            MainMovieAdapter focusAdapter = fragment.movieAdapter;
                            MainMovieAdapter.FocusChangeListener focusListener = focusAdapter.focusChangeListener;
                            if (focusListener != null) {
                                focusListener.onFocusChanged(focusAdapter, false);
                            }
                            ViewUtils.setFocusable(fragment.contentRoot, false, false);
                            ViewUtils.setFocusable(fragment.contentList, false, false);
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            ViewUtils.setFocusable(fragment.kindRightRoot, true, false);
                            ViewUtils.setFocusable(fragment.kindRightList, true, true);
                            fragment.kindRightList.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.kindAdapter.resumeFocus();
                                }
                            });
                        }

                        Resources resources = fragment.getResources();

                        String kindInfo = data.getString(fragment.getString(R.string.kind_info_key));
                        // Example: for "Movies (120)", indexOf("(") is 7, so charIndex is 6. The
                        // text before that index gets the big size and the rest gets the small
                        // size. With no "(" (-2) or one at the start (-1), charIndex is clamped to
                        // 0 and the whole text is small.
                        int charIndex = kindInfo.indexOf("(") - 1;
                        if (charIndex < 0) {
                            charIndex = 0;
                        }
                        SpannableString spannableString = new SpannableString(kindInfo);
                        spannableString.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_main_kind_big_textsize)), 0, charIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_main_kind_small_textsize)), charIndex, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        fragment.kindInfoText.setText(spannableString);

                        // The page info string is shown as received, with no styling.
                        fragment.pageInfoText.setText(data.getString(resources.getString(R.string.page_info_key)));
                    }

                    // This sits outside the data check, so it runs even when the message has no
                    // data. Resetting lastKeyCode to -1 lets the next DPAD_UP or DPAD_DOWN request
                    // a page again.
                    fragment.movieListener.lastKeyCode = -1;

                    break;
                }

                case 6: {

                    data = msg.getData();
                    if (data != null) {

                        String content = data.getString(fragment.getString(R.string.info_key));
                        int[] params = data.getIntArray(fragment.getString(R.string.toast_params_key));
                        // The toast is shown only with exactly four int parameters, passed to
                        // ViewUtils.showToast in order. A missing array or one of another size
                        // drops the message without any toast.
                        if (params != null && params.length == 4) {
                            // 提示消息
                            ViewUtils.showToast(fragment.getActivity(), content, params[0], params[1], params[2], params[3]);
                        }
                    }

                    break;
                }

                // LOAD ...
                case 40: {

                    // 显示PKIND 列表数据
                    data = msg.getData();
                    if (data != null && fragment.pKindAdapter != null) {

                        List<VODKind> vodKinds = data.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        Log.i("LOAD_PKINDS", "vodKinds" + vodKinds.toString());

                        // Examples: with initialKind null, initPos stays 0. With initialKind not
                        // in the list, List.indexOf (which compares with equals) returns -1 and
                        // the check below clamps it to 0. With initialKind at index 3, the third
                        // kind list row opened is row 3.
                        int initPos = 0;
                        if (vodKinds.size() > 0 && fragment.initialKind != null) {
                            initPos = vodKinds.indexOf(fragment.initialKind);
                        }
                        if (initPos < 0) {
                            initPos = 0;
                        }

                        Log.i("LOAD_PKINDS", "initPos =" + initPos);
                        PKindAdapter pKindAdapter = fragment.pKindAdapter;
                        // The old item list is emptied and dropped. ColorSelectRunnable then gets
                        // initPos, so the preselected row is highlighted after this message has
                        // been handled.
                        if (pKindAdapter.items != null) {
                            pKindAdapter.items.clear();
                            pKindAdapter.items = null;
                        }
                        pKindAdapter.items = vodKinds;
                        pKindAdapter.itemCount = vodKinds.size();
                        pKindAdapter.notifyDataSetChanged();
                        pKindAdapter.recyclerView.post(new ColorSelectRunnable(pKindAdapter, initPos));
                        // A child-kind load starts only when at least one parent kind arrived. The
                        // catch leaves kind null if items.get fails, and startKindLoad is still
                        // called.
                        if (vodKinds.size() > 0) {
                            VODKind kind = null;
                            try {
                                kind = fragment.pKindAdapter.items.get(initPos);
                            } catch (Exception e) {
                                // 无效位置时 kind 为空
                            }
                            // CKind list info
                            VodDataManager.getInstance().startKindLoad(fragment.getContext(), fragment.handler, kind);
                        }
                    }

                    // Message 85 goes to the activity's parent handler after every message 40,
                    // with or without data, as long as mainActivity is set.
                    if (fragment.mainActivity != null) {
                        Utils.sendMsg(fragment.mainActivity.getParentHandler(), 85);
                    }

                    break;
                }

                case 23: {

                    // 显示筛选列表数据()
                    data = msg.getData();
                    if (data != null) {
                        // Bundle.getParcelableArrayList returns null for an absent key. Each list
                        // is handed to its adapter's setItems as received.
                        List categoryList = data.getParcelableArrayList(fragment.getString(R.string.load_filter_category_datas));
                        List areaList = data.getParcelableArrayList(fragment.getString(R.string.load_filter_area_datas));
                        List langList = data.getParcelableArrayList(fragment.getString(R.string.load_filter_language_datas));
                        FilterWindow filterPopup = fragment.filterPopup;
                        if (filterPopup != null) {
                            filterPopup.categoryAdapter.setItems(categoryList);
                            filterPopup.areaAdapter.setItems(areaList);
                            filterPopup.langAdapter.setItems(langList);

                            // The year rows are reset on every filter load: currentYear comes from
                            // the device calendar, itemCount is set to 41 and the first row is
                            // selected.
                            YearAdapter yearAdapter = filterPopup.yearAdapter;
                            yearAdapter.allLabel = filterPopup.allLabel;
                            yearAdapter.currentYear = Calendar.getInstance().get(Calendar.YEAR);
                            yearAdapter.itemCount = 41;
                            yearAdapter.selectedPos = 0;
                            yearAdapter.notifyDataSetChanged();

                            // Focus is moved to the category row only while the popup is on
                            // screen. When the popup is hidden, the adapters are just refilled.
                            if (filterPopup.popupWindow.isShowing()) {
                                filterPopup.updateRowFocus(null, null, filterPopup.categoryRoot, filterPopup.categoryRv, filterPopup.categoryAdapter, null);
                            }
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * True from the moment a filter window is assigned until KindListener releases it on a change
     * of child kind.
     */
    public final boolean hasFilterPopup() {
        return filterPopup != null;
    }


    /**
     * 一级分类点击事件
     */
    public static final class PKindListener implements ItemClickListener {

        /**
         * Each callback returns early when this field is null.
         */
        public VodMainFragment fragment;

        public PKindListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(int pos) {

            // Selecting the parent kind that is already selected does nothing, so the child list
            // is not reloaded for the same kind.
            MLog.d(LOG_TAG, String.format("PKind onItemSelected %d", pos));
            if (fragment == null) {
                return;
            }

            // 当前分类不刷新数据
            if (pos != fragment.pKindAdapter.selectedIndex) {

                // 选中修改全局
                fragment.pKindAdapter.selectedIndex = pos;

                // selectedIndex is updated before the lookup. An out-of-range pos therefore still
                // becomes the selection, the caught exception leaves kind null, and startKindLoad
                // is called with null.
                VODKind kind = null;
                try {
                    kind = fragment.pKindAdapter.items.get(pos);
                } catch (Exception e) {
                    // 无效位置时 kind 为空
                }

                // 分类获取全局
                VodDataManager.getInstance().startKindLoad(fragment.getContext(), fragment.handler, kind);
            }
        }

        @Override
        public void onItemClick(View view, int pos) {
        }

        @Override
        public void onKey(int pos, int keyCode) {

            if (fragment == null) {
                return;
            }

            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    // Moving right needs at least one child kind; otherwise the key is ignored and
                    // focus stays on the parent list. The selected parent label is set to
                    // unfocusedTextColor before the left column is blocked, and KindFocusRunnable
                    // later unblocks the middle column.
                    if (fragment.kindAdapter.itemCount > 0) {

                        // 分类列表无焦点
                        PKindAdapter pKindAdapter = fragment.pKindAdapter;
                        // findViewHolderForAdapterPosition returns null when that row has no
                        // laid-out view. In that case the color change is skipped, but the handoff
                        // still happens.
                        PKindAdapter.SideMenuViewHolder selectedHolder = (PKindAdapter.SideMenuViewHolder) pKindAdapter.recyclerView.findViewHolderForAdapterPosition(pKindAdapter.selectedIndex);
                        if (selectedHolder != null) {
                            selectedHolder.labelView.setTextColor(pKindAdapter.unfocusedTextColor);
                        }
                        ViewUtils.setFocusable(fragment.kindLeftRoot, false, false);
                        ViewUtils.setFocusable(fragment.kindLeftList, false, false);
                        fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        // 显示二级分类列表
                        ViewUtils.setFocusable(fragment.kindRightRoot, true, false);

                        // 二级分类获得焦点
                        fragment.contentList.post(new KindFocusRunnable(this));
                    }

                    break;

                case KeyEvent.KEYCODE_MENU:
                    fragment.showMenuPopup();
                    break;
            }
        }

    }

    /**
     * 影片点击事件
     */
    public static final class MovieListener implements ItemClickListener {

        public VodMainFragment fragment;
        /**
         * Last direction that requested a page, or -1. A second request in the same direction is
         * refused until case 41 resets this to -1 when a page is delivered.
         */
        public int lastKeyCode;

        public MovieListener(VodMainFragment fragment) {
            this.fragment = fragment;
            this.lastKeyCode = -1;
        }

        @Override
        public void onItemSelected(int pos) {

            if (fragment == null) {
                return;
            }
            // Remembered so that onResume can show the focus border on this movie again.
            fragment.movieAdapter.selectedPosition = pos;
        }

        @Override
        public void onItemClick(View view, int pos) {

            if (fragment == null) {
                return;
            }

            // A bad position leaves movie null and the click does nothing. The detail fragment
            // opens only when the owning activity is a MainActivity.
            VODMovie movie = null;
            try {
                movie = (VODMovie) fragment.movieAdapter.movies.get(pos);
            } catch (Exception e) {
                // 无效位置时 movie 为空
            }
            if (movie != null) {
                FragmentActivity owner = fragment.getActivity();
                if (owner instanceof MainActivity) {
                    ((MainActivity) owner).changeFragment(VodDetailFragment.newInstance(fragment.getContext(), movie));
                }
            }
        }

        @Override
        public void onKey(int pos, int keyCode) {

            if (fragment == null) {
                return;
            }

            VodDataManager dataManager = VodDataManager.getInstance();

            // Any key that differs from lastKeyCode cancels pending movie scans, including MENU
            // and LEFT. Because lastKeyCode starts at -1, the first key always cancels. Pressing
            // the same direction again does not cancel.
            if (lastKeyCode != keyCode) {
                dataManager.cancelScanMovies();
            }

            switch (keyCode) {

                case KeyEvent.KEYCODE_MENU:
                    fragment.showMenuPopup();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP: {
                    // The previous page is requested only from the first row, only once per
                    // direction, and only with a current kind. With spanCount 6, pos 3 requests
                    // it, pos 8 breaks out, and a second UP from pos 3 also breaks out.
                    if ((pos >= fragment.movieAdapter.spanCount || lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) || fragment.currentKind == null) {
                        break;
                    }
                    String condition = "";
                    if (fragment.hasFilterPopup()) {
                        condition = fragment.filterPopup.kidValue;
                    }
                    // The first boolean is true for the upward request here and false for the
                    // downward request below.
                    dataManager.startScanMovies(fragment.currentKind, fragment.getContext(), true, false, fragment.handler, 3, condition);
                    lastKeyCode = keyCode;
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Skips only when pos is in the first row and the grid has more than one row,
                    // or after a repeated DOWN, or with no current kind. With spanCount 6 and 18
                    // movies, pos 2 skips and pos 14 requests the next page. With 4 movies, pos 2
                    // requests it.
                    if ((pos < fragment.movieAdapter.spanCount && fragment.movieAdapter.spanCount < fragment.movieAdapter.itemCount) || lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN || fragment.currentKind == null) {
                        break;
                    }
                    String condition = "";
                    if (fragment.hasFilterPopup()) {
                        condition = fragment.filterPopup.kidValue;
                    }
                    dataManager.startScanMovies(fragment.currentKind, fragment.getContext(), false, false, fragment.handler, 3, condition);
                    lastKeyCode = keyCode;
                    break;
                }

                // Focus leaves the grid only from the first column. With spanCount 6, pos 12 (12 %
                // 6 == 0) hands focus to the child kinds, while pos 13 does nothing here.
                case KeyEvent.KEYCODE_DPAD_LEFT: {

                    // 在行首
                    if (pos % fragment.movieAdapter.spanCount == 0) {

                        // 电影列表没有焦点
                        fragment.movieAdapter.setFocusBorderVisible(false);
                        // The adapter's focus listener, if one is set, is told that the grid lost
                        // focus before the grid is made unfocusable and blocked.
                        MainMovieAdapter focusAdapter = fragment.movieAdapter;
                        MainMovieAdapter.FocusChangeListener focusListener = focusAdapter.focusChangeListener;
                        if (focusListener != null) {
                            focusListener.onFocusChanged(focusAdapter, false);
                        }
                        ViewUtils.setFocusable(fragment.contentRoot, false, false);
                        ViewUtils.setFocusable(fragment.contentList, false, false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        // 二级分类显示选中背景
                        ViewUtils.setFocusable(fragment.kindRightRoot, true, false);
                        ViewUtils.setFocusable(fragment.kindRightList, true, true);
                        // MovieKindFocusRunnable unblocks the child-kind root and restores its
                        // focus after this key event has been handled.
                        fragment.kindRightList.post(new MovieKindFocusRunnable(this));
                    }

                    break;
                }
            }
        }
    }

    /**
     * 二级分类点击事件
     */
    public static final class KindListener implements ItemClickListener {

        /**
         * Each callback returns early when this field is null.
         */
        public VodMainFragment fragment;

        public KindListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(int pos) {

            MLog.d(LOG_TAG, "CKind onItemSelected " + pos);

            if (fragment == null) {
                return;
            }

            // 当前类型不切换影片数据
            if (pos != fragment.kindAdapter.selectedIndex) {

                // 记录为当前CKIND
                fragment.kindAdapter.selectedIndex = pos;
                // The filter window belongs to the previous kind, so it is released and its fields
                // cleared. Dropping fragment.filterPopup also stops case 5 from replacing
                // currentKind with the filter's kind and from sending its condition.
                fragment.currentKind = fragment.kindAdapter.getKind(pos);
                FilterWindow filterPopup = fragment.filterPopup;
                if (filterPopup != null) {
                    filterPopup.release();
                    filterPopup.handler = null;
                    filterPopup.popupWindow = null;
                    filterPopup.categoryRv = null;
                    filterPopup.categoryRoot = null;
                    fragment.filterPopup = null;
                }

                // 加载时使延时以过滤连续点击
                Utils.sendMsg(fragment.handler, 5, 100L);
            }
        }

        @Override
        public void onItemClick(View view, int pos) {

            if (fragment == null) {
                return;
            }

            // 列表无焦点时先恢复焦点显示
            boolean hasFocus = fragment.kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            // hasFocus is true when the middle column is blocking its descendants. In that case
            // focus is restored before the selection change and the selected row is highlighted
            // after it.
            if (hasFocus) {
                fragment.kindAdapter.resumeFocus();
            }

            // 当前类型不切换影片数据
            if (pos != fragment.kindAdapter.selectedIndex) {

                // 记录为当前CKIND
                fragment.kindAdapter.selectedIndex = pos;
                fragment.currentKind = fragment.kindAdapter.getKind(pos);
                FilterWindow filterPopup = fragment.filterPopup;
                if (filterPopup != null) {
                    filterPopup.release();
                    filterPopup.handler = null;
                    filterPopup.popupWindow = null;
                    filterPopup.categoryRv = null;
                    filterPopup.categoryRoot = null;
                    fragment.filterPopup = null;
                }
                // 加载时使用延时以过滤连续点击
                Utils.sendMsg(fragment.handler, 5, 100L);
            }

            // Runs after any selection change, so the highlight lands on the newly selected row.
            if (hasFocus) {
                // 1.刷新选中分类背景
                fragment.kindAdapter.highlightSelected();
            }
        }

        @Override
        public void onKey(int pos, int keyCode) {

            if (fragment == null) {
                return;
            }

            switch (keyCode) {

                // Allowed from any child row, with no item check: the selected child kind stays
                // highlighted, the middle column is blocked, and PKindFocusRunnable unblocks the
                // parent column and marks its selected row.
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    // 分类列表没有焦点
                    fragment.kindAdapter.highlightSelected();
                    ViewUtils.setFocusable(fragment.kindRightRoot, false, false);
                    ViewUtils.setFocusable(fragment.kindRightList, false, false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    // 显示一级分类列表
                    ViewUtils.setFocusable(fragment.kindLeftRoot, true, false);

                    // 一级分类获得焦点
                    fragment.kindLeftList.post(new PKindFocusRunnable(this));

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Moving right needs at least one movie; otherwise the key is ignored.
                    // MovieFocusRunnable selects position 0, not the last selected movie.
                    if (fragment.movieAdapter.itemCount > 0) {

                        // 二级分类列表没有焦点
                        fragment.movieAdapter.setFocusBorderVisible(false);
                        fragment.kindAdapter.highlightSelected();
                        ViewUtils.setFocusable(fragment.kindRightRoot, false, false);
                        ViewUtils.setFocusable(fragment.kindRightList, false, false);
                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        // 影片获得焦点
                        ViewUtils.setFocusable(fragment.contentRoot, true, false);
                        fragment.contentList.post(new MovieFocusRunnable(this));
                    }
                    break;

                case KeyEvent.KEYCODE_MENU:
                    fragment.showMenuPopup();
                    break;
            }
        }

    }

    /**
     * 手势
     */
    public static final class FlingGestureListener extends FlingListener {

        /**
         * Cleared by release, which onExecDestroy calls.
         */
        public VodMainFragment fragment;

        public FlingGestureListener(VodMainFragment fragment, RecyclerView rootView) {
            super(rootView);
            this.fragment = fragment;
        }

        @Override
        public void release() {
            super.release();
            fragment = null;
        }

        /**
         * Horizontal flings are ignored; only vertical flings page.
         */
        @Override
        public void onFlingLeft() {
        }

        @Override
        public void onFlingRight(View childView) {
        }

        @Override
        public void onFlingUp() {

            MLog.d(LOG_TAG, "onFlingUp");

            // A fling has no lastKeyCode guard, unlike key paging. Every upward fling calls init()
            // on the shared manager, cancels pending movie scans and, with a current kind,
            // requests the previous page (first boolean true).
            VodDataManager dataManager = VodDataManager.getInstance();
            dataManager.init();

            dataManager.cancelScanMovies();

            if (fragment.currentKind != null) {

                // 获取条件
                String condition = "";
                if (fragment.hasFilterPopup()) {
                    condition = fragment.filterPopup.kidValue;
                }

                // 向上滑动查找前一页数据
                dataManager.startScanMovies(fragment.currentKind, fragment.getContext(), true, false, fragment.handler, 3, condition);
            }
        }

        @Override
        public void onFlingDown() {

            // Same as onFlingUp, but it requests the next page (first boolean false).
            VodDataManager dataManager = VodDataManager.getInstance();
            dataManager.init();

            dataManager.cancelScanMovies();

            if (fragment.currentKind != null) {

                // 获取条件
                String condition = "";
                if (fragment.hasFilterPopup()) {
                    condition = fragment.filterPopup.kidValue;
                }

                // 向下滑动查找下一页的数据
                dataManager.startScanMovies(fragment.currentKind, fragment.getContext(), false, false, fragment.handler, 3, condition);
            }
        }
    }

}
