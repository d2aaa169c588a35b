/*
 * Drives a three-column screen: a left list of two kinds built in onCreateView, a right list with
 * one entry that offers to empty the current kind, and a movie grid filled from VodDataManager. A
 * kind change, D-pad keys at the grid edges and flings all call VodDataManager.startFavHistory
 * with messageHandler as the reply target. HistoryHandler refills the grid and labels on message
 * code 41 and shows a toast on code 6. Focus moves between columns in the same way each time: the
 * old root becomes unfocusable with its descendants blocked, the new root becomes focusable, and a
 * posted task finishes the move. onExecDestroy detaches the adapters, handler, fling and movie
 * listeners from the fragment, so their late callbacks return early.
 */
package app.cache.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import app.vod.search.EmptyKindAdapter;
import app.vod.search.FavHistoryKindAdapter;
import app.vod.search.FavHistoryMovieAdapter;
import app.vod.search.MovieRefreshTask;
import app.vod.search.DelayedSelectTask;
import app.vod.search.KindRefreshTask;
import app.vod.ui.MainMovieOffsetDecoration;
import base.BaseFragment;
import gallavio.VodDataManager;
import listener.ItemClickListener;
import utils.EventBus;
import utils.FlingListener;
import utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the views, adapters and listeners of the screen. Fields are public so that the static
 * nested listeners and the handler can reach them through their fragment reference.
 */
public class FavHistoryFragment extends BaseFragment
{
    public static final String TAG = FavHistoryFragment.class.getSimpleName();
    public View rootView;

    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;
    public TextView kindLabel;
    public TextView pageLabel;
    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public RecyclerView contentList;
    public FavHistoryKindAdapter kindAdapter;
    public EmptyKindAdapter emptyAdapter;
    public FavHistoryMovieAdapter movieAdapter;
    public FlingGestureListener flingListener;
    /**
     * At most one progress dialog exists at a time: showProgress replaces any open one, and
     * HistoryHandler closes it on code 41.
     */
    public ProgressDialog loadingDialog;
    /**
     * Created in onCreate on the main thread, so its messages are handled there. Its fragment
     * field is nulled on destroy.
     */
    public HistoryHandler messageHandler;
    public KindSelectListener kindListener;
    public MovieListener movieListener;
    public EmptyKindListener rightListener;

    /**
     * Breaks the links from the adapters, listeners and handler back to this fragment, so
     * callbacks that are already queued find a null owner and return.
     */
    @Override
    public final void onExecDestroy()
    {
        super.onExecDestroy();
        MLog.d(TAG, "execExDestroy");

        EventBus.getInstance().unregister(this);

        if (kindAdapter != null)
        {
            kindAdapter.recyclerView = null;
            kindAdapter.fragment = null;
            kindAdapter.release();
            kindAdapter = null;
        }
        if (emptyAdapter != null)
        {
            emptyAdapter.recyclerView = null;
            emptyAdapter.fragment = null;
            emptyAdapter.release();
            emptyAdapter = null;
        }
        if (flingListener != null)
        {
            // detach() also nulls the listener's fragment, as its override shows.
            flingListener.detach();
            flingListener = null;
        }
        if (movieAdapter != null)
        {
            movieAdapter.recyclerView = null;
            movieAdapter.fragment = null;
            movieAdapter.release();
            movieAdapter = null;
        }
        if (messageHandler != null)
        {
            // Drops every queued message and runnable so none is handled after destroy. Nulling
            // the fragment covers messages that arrive later.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.fragment = null;
            messageHandler = null;
        }
        if (movieListener != null)
        {
            movieListener.fragment = null;
            movieListener = null;
        }
    }

    @Override
    public final void onExecStop()
    {
        super.onExecStop();
        MLog.d(TAG, "execExStop");
    }

    /**
     * 显示删除电影
     */
    public final void showDeleteDialog()
    {
        // 显示删除检查对话框
        String kindname = (kindAdapter.getCurrentKind()).getName();
        // The prompt names the current kind. The positive button passes the selected movie and the
        // current kind to startFavUpdate, and the reply comes back through messageHandler.
        AlertDialog saveBoxDlg = new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.tips))
        .setMessage(getString(R.string.del_movie_from_fav_history, kindname))
        .setPositiveButton(R.string.del_movie, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                VODMovie movie = null;
                try
                {
                    // selectedIndex is kept by MovieListener.onItemSelected and
                    // FlingGestureListener.onChildPressed. An index outside the list throws here
                    // and leaves movie null.
                    movie = movieAdapter.movies.get(movieAdapter.selectedIndex);
                }
                catch (Exception e)
                {
                    // no movie at the selected position
                }
                // Without a selected movie nothing is deleted: a null movie would clear the whole
                // list. The progress dialog is not cancelable and stays up until a message 41
                // reaches the handler.
                if (movie != null)
                {
                    showProgress(getString(R.string.deling));
                    VodDataManager.getInstance().startFavUpdate(getContext(),
                        kindAdapter.getCurrentKind(), movie, false, false,
                        messageHandler);
                }

                // The confirmation closes whether or not a request was sent.
                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.cancel, new DismissListener()).create();
        saveBoxDlg.show();
    }

    /**
     * Replaces any open progress dialog so the new message is the only one shown. The user cannot
     * cancel it, so code must close it.
     */
    public final void showProgress(String message)
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = ProgressDialog.show(getActivity(), "", message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    /**
     * The handler and listeners are created here because onCreateView, which runs later, wires
     * kindListener, rightListener and movieListener into the adapters and passes messageHandler
     * on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        messageHandler = new HistoryHandler(this);
        kindListener = new KindSelectListener(this);
        movieListener = new MovieListener(this);
        rightListener = new EmptyKindListener(this);
    }

    /**
     * Each view and adapter is built only while its field is still null. A second call reuses the
     * inflated rootView and the existing adapters instead of rebuilding them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MLog.d(TAG, "onCreateView");


        FragmentActivity activity = getActivity();
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.vod_fav_history_fragment, container, false);
        }

        if (kindLeftRoot == null)
        {
            kindLeftRoot = rootView.findViewById(R.id.fav_history_kind_l_root);
        }
        if (kindRightRoot == null)
        {
            kindRightRoot = rootView.findViewById(R.id.fav_history_kind_r_root);
        }
        if (contentRoot == null)
        {
            contentRoot = rootView.findViewById(R.id.fav_history_content_root);
        }

        if (kindLabel == null)
        {
            kindLabel = rootView.findViewById(R.id.fav_history_content_kind_v);
        }
        if (pageLabel == null)
        {
            pageLabel = rootView.findViewById(R.id.fav_history_content_page_v);
        }
        if (kindLeftList == null)
        {
            kindLeftList = rootView.findViewById(R.id.fav_history_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false));
        }
        if (kindRightList == null)
        {
            kindRightList = rootView.findViewById(R.id.fav_history_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false));
        }
        if (contentList == null)
        {
            contentList = rootView.findViewById(R.id.fav_history_content_list);
            // The grid shows five movies per row.
            contentList.setLayoutManager(new GridLayoutManager(activity, 5));
            contentList.addItemDecoration(new MainMovieOffsetDecoration(getContext()));
        }
        if (kindAdapter == null)
        {
            kindAdapter = new FavHistoryKindAdapter(kindLeftList);
            kindLeftList.setAdapter(kindAdapter);
            kindAdapter.addRvItemListener(kindListener);
            // The left list always holds exactly two kinds, named from string resources. Position
            // 0 is the first one added and position 1 is the second.
            ArrayList<VODKind> kinds = new ArrayList<VODKind>();
            VODKind kind = new VODKind();
            kind.setName(getString(R.string.fav_jl));
            kinds.add(kind);
            VODKind kind2 = new VODKind();
            kind2.setName(getString(R.string.history_jl));
            kinds.add(kind2);
            FavHistoryKindAdapter adapter = kindAdapter;
            // The adapter's previous list is cleared and dropped before the new one is installed.
            // count is then set to match, because the adapter keeps its item count in a separate
            // field.
            List<VODKind> oldKinds = adapter.kinds;
            if (oldKinds != null)
            {
                oldKinds.clear();
                adapter.kinds = null;
            }
            adapter.kinds = kinds;
            adapter.count = kinds.size();
            adapter.notifyDataSetChanged();
            // Posted to the list's queue, so the refresh runs after this setup pass rather than
            // inside it.
            adapter.recyclerView.post(new KindRefreshTask(adapter));
        }
        if (emptyAdapter == null)
        {
            emptyAdapter = new EmptyKindAdapter(kindRightList);
            kindRightList.setAdapter(emptyAdapter);
            emptyAdapter.addRvItemListener(rightListener);
            // The right column has a single entry. Clicking it offers to empty the current kind.
            ArrayList<String> kinds = new ArrayList<String>();
            kinds.add(getString(R.string.empty_datas));
            EmptyKindAdapter adapter = emptyAdapter;
            List<String> oldItems = adapter.items;
            if (oldItems != null)
            {
                oldItems.clear();
                adapter.items = null;
            }
            adapter.items = kinds;
            adapter.count = kinds.size();
            adapter.notifyDataSetChanged();
            adapter.recyclerView.post(new DelayedSelectTask(adapter));
        }
        if (movieAdapter == null)
        {
            movieAdapter = new FavHistoryMovieAdapter(contentList);
            contentList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setActive(true);
        }
        if (flingListener == null)
        {
            // Flings and long presses on the grid go to FlingGestureListener.
            flingListener = new FlingGestureListener(this, contentList);
            contentList.addOnItemTouchListener(flingListener);
        }


        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MLog.d(TAG, "onResume");
        // Requests the current kind's data on every resume, with false and true as the last two
        // flags. kindAdapter is already set, because onCreateView runs earlier in the lifecycle.
        VodDataManager.getInstance().startFavHistory(getContext(), messageHandler,
            kindAdapter.getCurrentKind(), false, true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        MLog.d(TAG, "onStart");
    }



    /**
     * Handles the right column. A click asks whether to empty the current kind, left returns focus
     * to the kind list, and right moves focus into the grid when the grid has movies.
     */
    public static final class EmptyKindListener implements ItemClickListener
    {
        public FavHistoryFragment fragment;

        public EmptyKindListener(FavHistoryFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, int position)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }
            // The positive button hands the fragment to EmptyCacheClickListener; cancel only
            // dismisses the dialog.
            AlertDialog saveBoxDlg = new AlertDialog.Builder(owner.getActivity())
            .setTitle(owner.getString(R.string.tips))
            .setMessage(owner.getString(R.string.empty_movie_from_fav_history, owner.kindAdapter.
            getCurrentKind().getName()))
            .setPositiveButton(R.string.empty_movie, new EmptyCacheClickListener(owner))
            .setNegativeButton(R.string.cancel, new CancelListener()).create();
            saveBoxDlg.show();
        }

        @Override
        public void onItemSelected(int position)
        {
        }

        @Override
        public void onItemKey(int position, int keyCode)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    // 取消右侧title的焦点
                    owner.emptyAdapter.clearSelection();

                    // 转移到左侧列表和title
                    ViewUtils.setFocusable(owner.kindRightRoot, false, false);
                    ViewUtils.setFocusable(owner.kindRightList, false, false);
                    // Blocking the right root's descendants keeps focus from falling back into it
                    // while the left root takes over. The posted task finishes the move after this
                    // key event.
                    owner.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocusable(owner.kindLeftRoot, true, false);

                    owner.kindLeftList.post(new BlockFocusAndRefresh(this));
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    // With an empty grid, the right key does nothing and focus stays in this
                    // column.
                    if (owner.movieAdapter.count > 0)
                    {
                        // 取消电影的焦点
                        owner.movieAdapter.setActive(false);
                        owner.emptyAdapter.clearSelection();

                        // 转移到电影列表
                        ViewUtils.setFocusable(owner.kindRightRoot, false, false);
                        ViewUtils.setFocusable(owner.kindRightList, false, false);
                        owner.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // The grid root becomes focusable only after the right column is blocked,
                        // and the posted task then finishes the hand-off.
                        ViewUtils.setFocusable(owner.contentRoot, true, false);

                        owner.contentList.post(new BlockFocusAndSelectFirst(this));

                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Switches the shown kind when the left list is clicked or its selection moves to a new
     * position, and passes focus right on D-pad right.
     */
    public static final class KindSelectListener implements ItemClickListener
    {
        public FavHistoryFragment fragment;

        public KindSelectListener(FavHistoryFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, int position)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }
            // A blocked left root means focus is in another column. The selection is unfrozen only
            // around the change and then frozen again, so the adapter returns to its earlier
            // frozen state.
            boolean isLoseFocus = (owner.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (isLoseFocus)
            {
                owner.kindAdapter.unfreezeSelection();
            }

            FavHistoryKindAdapter adapter = owner.kindAdapter;
            // Choosing the current position again does nothing. A change resets the kind's page
            // index to -1 and its page total to 0 before its data is requested.
            if (position != adapter.selectedIndex)
            {
                adapter.selectedIndex = position;
                VODKind kind = adapter.getCurrentKind();
                kind.setUiPageIndex(-1);
                kind.setUiPageTotalNum(0);
                VodDataManager.getInstance().startFavHistory(owner.getContext(),
                    owner.messageHandler, kind, false, false);
            }

            if (isLoseFocus)
            {
                owner.kindAdapter.freezeSelection();
            }
        }

        @Override
        public void onItemSelected(int position)
        {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            FavHistoryKindAdapter adapter = owner.kindAdapter;
            // Same switch as onItemClick, but without the freeze handling, for moves made by key
            // focus.
            if (position != adapter.selectedIndex)
            {
                adapter.selectedIndex = position;
                VODKind kind = adapter.getCurrentKind();
                kind.setUiPageIndex(-1);
                kind.setUiPageTotalNum(0);
                VodDataManager.getInstance().startFavHistory(owner.getContext(),
                    owner.messageHandler, kind, false, false);
            }
        }

        @Override
        public void onItemKey(int position, int keyCode)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    // Focus moves only when the right column has items. The left selection is
                    // frozen first, to match the freeze and unfreeze pair in onItemClick.
                    if (owner.emptyAdapter.count > 0)
                    {
                        owner.kindAdapter.freezeSelection();
                        // 转移焦点到右侧列表
                        ViewUtils.setFocusable(owner.kindLeftRoot, false, false);
                        ViewUtils.setFocusable(owner.kindLeftList, false, false);
                        owner.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocusable(owner.kindRightRoot, true, false);

                        owner.contentList.post(new ReloadAndBlockFocus(this));

                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Handles the grid. A click opens the details, MENU asks to delete, and up or down at the grid
     * edges request more data.
     */
    public static final class MovieListener implements ItemClickListener
    {
        public FavHistoryFragment fragment;
        /**
         * Holds the key that started the pending request, or -1. A repeat of that key starts
         * nothing until HistoryHandler resets this field on code 41.
         */
        public int lastKeyCode;

        public MovieListener(FavHistoryFragment fragment)
        {
            this.fragment = fragment;
            lastKeyCode = -1;
        }

        @Override
        public void onItemClick(View v, int position)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }
            VODMovie movie = null;
            try
            {
                // A position outside the list is caught and leaves movie null, so nothing opens.
                movie = owner.movieAdapter.movies.get(position);
            }
            catch (Exception e)
            {
                // no movie at this position
            }
            if (movie != null)
            {
                FragmentActivity attach = owner.getActivity();
                // The details screen opens only when the host activity is MainActivity.
                if (attach instanceof MainActivity)
                {
                    ((MainActivity) attach).
                    changeFragment(VodDetailFragment.newInstance(owner.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(int position)
        {
            MLog.d(TAG, String.format("movie onItemSelected %d", position));
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }
            // Recorded for showDeleteDialog, which acts on the movie at selectedIndex.
            owner.movieAdapter.selectedIndex = position;
        }

        @Override
        public void onItemKey(int position, int keyCode)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", lastKeyCode));
            VodDataManager gallaVio = VodDataManager.getInstance();

            // Any key that differs from the one that started the pending request cancels it.
            // lastKeyCode starts at -1, so the first key always cancels.
            if (lastKeyCode != keyCode)
            {
                gallaVio.cancelFavHistory();
            }

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_MENU:
                    owner.showDeleteDialog();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the top row triggers this. With columnCount 5, positions 0 to 4 qualify
                    // and position 5 does not.
                    if (position < owner.movieAdapter.columnCount)
                    {
                        // Repeated up presses send one request, and the next is allowed only after
                        // code 41 resets lastKeyCode.
                        if (lastKeyCode != KeyEvent.KEYCODE_DPAD_UP)
                        {
                            gallaVio.startFavHistory(owner.getContext(), owner.messageHandler,
                                owner.kindAdapter.getCurrentKind(), true, false);
                            lastKeyCode = keyCode;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    FavHistoryMovieAdapter adapter = owner.movieAdapter;
                    // Only the leftmost column hands focus back. With columnCount 5, position 10
                    // gives 10 % 5 == 0 and moves focus, while position 11 stays.
                    if (position % adapter.columnCount == 0)
                    {
                        adapter.setActive(false);
                        // The adapter's activeListener, if set, is told directly that the grid
                        // became inactive.
                        FavHistoryMovieAdapter.ActiveListener listener = adapter.activeListener;
                        if (listener != null)
                        {
                            listener.onActiveChanged(adapter, false);
                        }
                        // Same hand-off pattern as the right column: the grid is made unfocusable
                        // and blocked, the right root and list become focusable, and a posted task
                        // completes the move.
                        ViewUtils.setFocusable(owner.contentRoot, false, false);
                        ViewUtils.setFocusable(owner.contentList, false, false);
                        owner.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocusable(owner.kindRightRoot, true, false);
                        ViewUtils.setFocusable(owner.kindRightList, true, true);

                        owner.kindRightList.post(new BlockFocusAndReload(this));
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    FavHistoryMovieAdapter adapter = owner.movieAdapter;
                    // Down requests data when the focused item is below the top row or all items
                    // fit in one row. With columnCount 5 and count 3 any position qualifies; with
                    // count 12, positions 5 and above qualify.
                    if ((position >= adapter.columnCount || 
                        adapter.columnCount >= adapter.count)
                        && lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        gallaVio.startFavHistory(owner.getContext(), owner.messageHandler,
                            owner.kindAdapter.getCurrentKind(), false, false);
                        lastKeyCode = keyCode;
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Turns grid flings into data requests and a long press into the delete dialog. Both fling
     * directions cancel any pending request before starting a new one.
     */
    public static final class FlingGestureListener extends FlingListener
    {
        public FavHistoryFragment fragment;

        public FlingGestureListener(FavHistoryFragment fragment, RecyclerView v)
        {
            super(v);
            this.fragment = fragment;
        }

        @Override
        public void onFlingUp()
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            // An empty grid ignores flings.
            if (owner.movieAdapter.count > 0)
            {
                MLog.d(TAG, "onFlingUp");
                VodDataManager gallaVio = VodDataManager.getInstance();
                gallaVio.cancelFavHistory();
                // Up passes true as the fourth argument, like MovieListener's top-row up key, and
                // down passes false, like its down key.
                gallaVio.startFavHistory(owner.getContext(), owner.messageHandler,
                    owner.kindAdapter.getCurrentKind(), true, false);
            }
        }

        @Override
        public void onFlingDown()
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            if (owner.movieAdapter.count > 0)
            {
                MLog.d(TAG, "onFlingDown");
                VodDataManager gallaVio = VodDataManager.getInstance();
                gallaVio.cancelFavHistory();
                gallaVio.startFavHistory(owner.getContext(), owner.messageHandler,
                    owner.kindAdapter.getCurrentKind(), false, false);
            }
        }

        @Override
        public void onChildPressed(View child)
        {
            FavHistoryFragment owner = fragment;
            if (owner == null)
            {
                return;
            }

            // Selects the pressed child so that showDeleteDialog acts on it.
            owner.movieAdapter.selectedIndex = owner.contentList.getChildAdapterPosition(child);
            owner.showDeleteDialog();
        }

        @Override
        public void onFlingStop()
        {

        }

        @Override
        public void detach()
        {
            super.detach();
            // With fragment null, every later callback returns early.
            fragment = null;
        }
    }

    /**
     * Receives the replies to requests started by this fragment: code 6 shows a toast, and code 41
     * replaces the grid contents and the labels.
     */
    public static final class HistoryHandler extends Handler
    {
        public FavHistoryFragment fragment;

        public HistoryHandler(FavHistoryFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Returns early once onExecDestroy has cleared fragment.
            FavHistoryFragment activity = fragment;
            if (activity == null)
            {
                return;
            }

            switch (msg.what)
            {
                case 6:
                {
                    Bundle data = msg.getData();
                    if (data != null)
                    {
                        String info = data.getString(fragment.getString(R.string.info_key));
                        int[] params = data.getIntArray(fragment.getString(R.string.toast_params_key));
                        // The toast appears only when the bundle carries exactly four ints. A
                        // missing array becomes empty and so shows nothing.
                        if (params == null)
                        {
                            params = new int[0];
                        }
                        if (params.length == 4)
                        {
                            ViewUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
                        }
                    }
                    break;
                }

                case 41:
                {
                    // Closes the dialog opened by showProgress, whatever the result.
                    if (activity.loadingDialog != null)
                    {
                        activity.loadingDialog.dismiss();
                        activity.loadingDialog = null;
                    }

                    Bundle data = msg.getData();
                    if (data != null)
                    {
                        if (fragment.movieAdapter != null)
                        {
                            // Each element is cast to VODMovie. The list is copied in reverse, so
                            // the last loaded item is shown first.
                            ArrayList<Parcelable> params = data.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            ArrayList<VODMovie> tmps = new ArrayList<VODMovie>();
                            // reverse the loaded order
                            for (int ind = params.size() - 1; ind >= 0; ind--)
                            {
                                tmps.add((VODMovie) params.get(ind));
                            }
                            FavHistoryMovieAdapter adapter = fragment.movieAdapter;
                            List<VODMovie> oldMovies = adapter.movies;
                            if (oldMovies != null)
                            {
                                oldMovies.clear();
                                adapter.movies = null;
                            }
                            adapter.movies = tmps;
                            adapter.count = tmps.size();
                            adapter.notifyDataSetChanged();
                            // Posted so the refresh runs after the adapter has taken the new list
                            // and count.
                            adapter.recyclerView.post(new MovieRefreshTask(adapter));

                            // content list emptied while it holds the focus: move focus to the right list
                            if (fragment.movieAdapter.count <= 0
                                && fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
                                && fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS)
                            {
                                // Mirrors MovieListener's left-key hand-off, except that the
                                // posted runnable itself unblocks the right root and focuses its
                                // first entry.
                                fragment.movieAdapter.setActive(false);
                                FavHistoryMovieAdapter movies = fragment.movieAdapter;
                                FavHistoryMovieAdapter.ActiveListener listener = movies.activeListener;
                                if (listener != null)
                                {
                                    listener.onActiveChanged(movies, false);
                                }
                                ViewUtils.setFocusable(fragment.contentRoot, false, false);
                                ViewUtils.setFocusable(fragment.contentList, false, false);
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                ViewUtils.setFocusable(fragment.kindRightRoot, true, false);
                                ViewUtils.setFocusable(fragment.kindRightList, true, true);
                                fragment.kindRightList.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        fragment.kindRightRoot.setDescendantFocusability(
                                            ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.emptyAdapter.requestFocusFirst();
                                    }
                                });
                            }

                            Resources resources = fragment.getResources();
                            String text = data.getString(fragment.
                                getString(R.string.kind_info_key));
                            // The first normalSize characters get the big size and the rest the
                            // small size. For a four-letter kind name, normalSize is 5, so
                            // characters 0 to 4 are big.
                            int normalSize = fragment.kindAdapter.getCurrentKind().getName().length() + 1;
                            SpannableString sp = new SpannableString(text);
                            sp.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(
                                R.dimen.vod_main_kind_big_textsize)), 0, normalSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(
                                R.dimen.vod_main_kind_small_textsize)), normalSize, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            fragment.kindLabel.setText(sp);
                            fragment.pageLabel.setText(data.getString(resources.getString(
                                R.string.page_info_key)));

                        }

                    }
                    // Clearing lastKeyCode lets the next up or down key start a new request. This
                    // runs even when the bundle is missing.
                    fragment.movieListener.lastKeyCode = -1;
                    break;
                }

                default:
                {
                    break;
                }
            }

        }
    }

}
