/*
 * Runs a D-pad search screen: an on-screen key grid (pinyin or zhuyin, in a full or T9 layout)
 * builds a query, and a paged movie grid shows the results. A key click goes through
 * KeyItemListener to onKeyPressed, which updates inputBuffer, the edit field and kind's name, then
 * sends message 5 to SearchHandler. SearchHandler starts a VodDataManager scan with itself as the
 * reply target, and a loaded page returns as message 41, which refills MovieAdapter and the info
 * and page texts. Focus moves between the tab row, key grid and movie grid by blocking focus in
 * one container, enabling the next, and posting a runnable that selects its first item. inputType
 * and keyType persist through AppAdapter prefs, and release cuts the handler, popup and most
 * listeners loose from the fragment.
 */
package app.cache.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.coorchice.library.SuperTextView;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.vod.search.KeyAdapter;
import app.vod.search.MovieAdapter;
import app.vod.search.SetSelectionTask;
import base.BaseFragment;
import gallavio.VodDataManager;
import listener.ItemClickListener;
import utils.EventBus;
import utils.ViewUtils;
import app.vod.ui.FullKeyOffsetDecoration;
import app.vod.ui.MainMovieOffsetDecoration;
import app.vod.ui.T9Popup;

/**
 * Non-view state is built once in onCreate, and views only on the first onCreateView, so adapters
 * and listeners survive view re-creation.
 */
public class SearchFragment extends BaseFragment
{
    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * inputType value for the zhuyin keyboard. In switchKeyboard, 0 selects pinyin and 2 hides the
     * grid so the user types straight into the edit field.
     */
    private static final int ZHUYIN_TAB             = 1;


    public KeyAdapter keyAdapter;
    public MovieAdapter movieAdapter;

    /**
     * Its span count is switched between 6 (full) and 3 (T9) by switchKeyboard, and
     * KeyItemListener reads it to find the grid's top row and right edge.
     */
    public GridLayoutManager keyLayoutManager;
    public FullKeyOffsetDecoration keyLayoutHelper;

    public RecyclerView keyList;
    public KeyItemListener keyItemListener;
    /**
     * Holds the query as pinyin keys, one character per press, and becomes kind's name. In zhuyin
     * mode it differs from the edit field's text, which shows the keys actually pressed.
     */
    public StringBuilder inputBuffer;
    /**
     * Search target handed to VodDataManager; its pid and kid stay -1, and its name is either the
     * hot-search title or the buffer.
     */
    public VODKind kind;
    public String hotSearchName;

    /**
     * Created on the first multi-character key press and reused afterwards; release dismisses it
     * and clears its links.
     */
    public T9Popup t9Popup;
    /**
     * 0 pinyin, 1 zhuyin, 2 direct typing; -1 from prefs means nothing was saved. keyType is 0 for
     * the full grid and any other value for T9.
     */
    public int inputType;
    public int keyType;

    public SearchHandler handler;

    public String[] pinyinKeys;
    public String[] zhuyinKeys;
    public FlingListener touchListener;

    public RecyclerView contentList;
    public TypeSwitchListener typeClickListener;
    public View rootView;
    public MovieItemListener movieItemListener;

    /**
     * Horizontal paddings for the key list in full and T9 modes, read once from dimensions and
     * applied in switchKeyboard.
     */
    public int paddingLeftFull;
    public int paddingRightFull;
    public int paddingLeftT9;
    public int paddingRightT9;

    public FocusDownKeyListener keyListener;
    public FrameLayout keyRootFrame;
    public FrameLayout moviesRootFrame;

    public LinearLayout inputRoot;
    public LinearLayout keyRoot;
    public EditText inputEdit;
    public TextView inputText;
    public TextView moviesPageText;
    public SuperTextView pinyinTab;
    public SuperTextView zhuyinTab;
    public SuperTextView fullKeyTab;
    public SuperTextView t9Tab;

    public AppAdapter prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        keyLayoutHelper = new FullKeyOffsetDecoration(getContext());
        prefs = AppAdapter.getInstance();
        Resources resources = getResources();
        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);

        // Six columns match the full keyboard; switchKeyboard sets the real span count before any
        // keys are shown.
        keyLayoutManager = new GridLayoutManager(getActivity(), 6);
        typeClickListener = new TypeSwitchListener(this);
        keyListener = new FocusDownKeyListener(this);

        // getDimension yields float pixels, and the cast truncates them, so 40.7 becomes 40.
        paddingLeftFull = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingLeft_full);
        paddingLeftT9 = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingLeft_t9);
        paddingRightFull = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingRight_full);
        paddingRightT9 = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingRight_t9);

        keyItemListener = new KeyItemListener(this);
        movieItemListener = new MovieItemListener(this);

        inputBuffer = new StringBuilder();
        handler = new SearchHandler(this);
        // kind starts as the hot-search target, so the first scan sent from onCreateView, with an
        // empty buffer, searches under that title.
        kind = new VODKind();
        hotSearchName = getString(R.string.hot_search);
        kind.setName(hotSearchName);
        kind.setPid(-1);
        kind.setKid(-1);
    }


    /**
     * A static nested handler that reaches the fragment only through owner. release nulls owner
     * and clears the queue, and handleMessage ignores any message that still arrives with no
     * owner.
     */
    public static final class SearchHandler extends Handler
    {
        public SearchFragment owner;

        public SearchHandler(SearchFragment owner)
        {
            this.owner = owner;
        }

        @Override public final void handleMessage(Message msg)
        {
            SearchFragment fragment = this.owner;
            if (fragment == null)
            {
                return;
            }

            int code = msg.what;
            switch (code)
            {
                // Swaps in the page sent under the load_datas key: the old list is emptied and
                // dropped, and the count falls to 0 when no list came.
                case 41: // movie page loaded
                {
                    Bundle data = msg.getData();
                    if (data != null)
                    {
                        if (fragment.movieAdapter != null)
                        {
                            String key = fragment.getString(R.string.load_datas);
                            ArrayList<VODMovie> datas = data.getParcelableArrayList(key);
                            MovieAdapter movieAdapter = fragment.movieAdapter;
                            List oldMovies = movieAdapter.movies;
                            if (oldMovies != null)
                            {
                                oldMovies.clear();
                                movieAdapter.movies = null;
                            }
                            movieAdapter.movies = datas;
                            // itemCount is what the key grid and the fling listener test before
                            // they move focus to the movies or request a page, so it must track
                            // the new list.
                            movieAdapter.itemCount = datas != null ? datas.size() : 0;
                            movieAdapter.notifyDataSetChanged();
                            // Selection is restored in a task posted to the list, so it runs after
                            // the data change has been handled.
                            movieAdapter.recyclerView.post(new SetSelectionTask(movieAdapter));
                            String info = data.getString(fragment.getString(R.string.kind_info_key));
                            // Colours the typed name after "(": with "(" at 5 and a four-letter
                            // name, len (the span's end) is 10.
                            int at = info.indexOf("(");
                            // A -1 end keeps the range check below false while the buffer is
                            // empty, so the text is shown uncoloured.
                            int len = -1;
                            if (fragment.inputBuffer.length() != 0)
                            {
                                len = at + fragment.kind.getName().length() + 1;
                            }
                            // The span end must lie strictly inside info. With "(" at 5 and len
                            // 10, an info of length 10 is shown plain, while one of length 11 gets
                            // the name coloured.
                            if (at >= 0 && len > at && len < info.length())
                            {
                                SpannableString ss = new SpannableString(info);
                                ForegroundColorSpan fgColorSpan = new ForegroundColorSpan(Color.parseColor("#1478fb"));
                                ss.setSpan(fgColorSpan, at + 1, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                fragment.inputText.setText(ss);
                            } else
                            {
                                fragment.inputText.setText(info);
                            }
                            fragment.moviesPageText.setText(data.getString(fragment.getString(R.string.page_info_key)));
                        }
                    }
                    // Clearing the direction lets the next up or down press at a grid edge request
                    // another page. MovieItemListener blocks a repeat of the same direction until
                    // a page arrives here.
                    fragment.movieItemListener.lastDirection = -1;
                    break;
                }
                case 14: // dismiss the T9 popup
                    if (fragment.t9Popup != null)
                    {
                        fragment.t9Popup.popupWindow.dismiss();
                    }
                    break;
                // Stops both scan kinds before starting one for kind, the input type and the
                // current edit text. Key presses reach here through onKeyPressed, and the first
                // scan is sent from onCreateView.
                case 5: // scan movie list
                {
                    VodDataManager manager = VodDataManager.getInstance();
                    manager.cancelScanKindMovies();
                    manager.cancelServerMovies();
                    manager.startScanKindMovies(fragment.kind, fragment.getContext(), fragment.handler, fragment.inputType, fragment.inputEdit.getText().toString());
                    break;
                }
                case 6: // toast
                {
                    Bundle data = msg.getData();
                    if (data != null)
                    {
                        String info = data.getString(fragment.getString(R.string.info_key));
                        int[] integers = data.getIntArray(fragment.getString(R.string.toast_params_key));
                        // A toast needs exactly four int parameters; a missing array gives length
                        // 0, and any other length shows nothing.
                        int len = integers == null ? 0 : integers.length;
                        if (len == 4)
                        {
                            ViewUtils.showToast(fragment.getActivity(), info, integers[0], integers[1], integers[2], integers[3]);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles the movie grid: it records the selection, requests pages at the top and bottom,
     * hands focus to the key grid from the left column, and opens a detail fragment on click.
     */
    public static final class MovieItemListener implements ItemClickListener
    {
        /**
         * Last D-pad code that requested a page, or -1 once a page has loaded; it stops repeated
         * presses from sending the same request again.
         */
        public int lastDirection = -1;
        public SearchFragment owner;

        public MovieItemListener(SearchFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int position)
        {
            if (owner == null)
            {
                return;
            }
            owner.movieAdapter.selectedIndex = position;
        }

        @Override
        public final void onItemKey(int position, int key)
        {
            if (owner == null)
            {
                return;
            }
            switch (key)
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    // The top row requests a page with the first flag true, the same call
                    // onFlingDown makes.
                    if (position < owner.movieAdapter.spanCount)
                    {
                        if (lastDirection != key)
                        {
                            VodDataManager.getInstance().startScanMovies(owner.kind, owner.getContext(), true, false, owner.handler, owner.inputType, owner.inputEdit.getText().toString());
                            lastDirection = key;
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    MovieAdapter movieAdapter = owner.movieAdapter;
                    int spanCount = movieAdapter.spanCount;
                    // With spanCount 4 and 8 movies, DOWN at position 2 only moves focus, while
                    // DOWN at position 5 requests a page. With 3 movies, even position 1 requests
                    // one, because the list fits in one row. A repeat of the last direction never
                    // requests.
                    if (position < spanCount && spanCount < movieAdapter.itemCount || lastDirection == key)
                    {
                        break;
                    }
                    VodDataManager.getInstance().startScanMovies(owner.kind, owner.getContext(), false, false, owner.handler, owner.inputType, owner.inputEdit.getText().toString());
                    lastDirection = key;
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    MovieAdapter movieAdapter = owner.movieAdapter;
                    // Only the left column hands focus over: with spanCount 4 that is positions 0,
                    // 4 and 8.
                    if (position % movieAdapter.spanCount == 0)
                    {
                        // The movie grid loses its border, holder focus state and focusability,
                        // and its frame blocks descendants, before the key frame and list are
                        // enabled. Otherwise focus could land back on a movie.
                        movieAdapter.setFocusBorderVisibility(false);
                        MovieAdapter selectedAdapter = owner.movieAdapter;
                        MovieAdapter.MovieHolder selectedHolder = selectedAdapter.selectedHolder;
                        if (selectedHolder != null)
                        {
                            selectedHolder.setFocusState(selectedAdapter, false);
                        }

                        ViewUtils.setFocusable(owner.moviesRootFrame, false, false);
                        ViewUtils.setFocusable(owner.contentList, false, false);
                        owner.moviesRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocusable(owner.keyRootFrame, true, false);
                        ViewUtils.setFocusable(owner.keyList, true, true);

                        // Posting lets these focus flags apply before the key frame reopens and
                        // key 0 is selected.
                        owner.keyList.post(new FocusMoviesRunnable(this));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemClick(View view, int position)
        {
            if (owner == null)
            {
                return;
            }
            MovieAdapter movieAdapter = owner.movieAdapter;
            VODMovie movie = null;
            try
            {
                // A null list or an out-of-range position both leave movie null, and the click is
                // then ignored.
                movie = (VODMovie) movieAdapter.movies.get(position);
            } catch (Exception e)
            {
            }

            if (movie == null)
            {
                return;
            }
            FragmentActivity activity = owner.getActivity();
            // The detail screen opens only when the host is MainActivity; any other host ignores
            // the click.
            if (activity instanceof MainActivity)
            {
                ((MainActivity) activity).changeFragment(VodDetailFragment.newInstance(owner.getContext(), movie));
            }
        }
    }

    /**
     * Handles the key grid: it records the selection, hands focus right to the movies or up to the
     * tab row from the grid's edges, and turns clicks into key strings.
     */
    public static final class KeyItemListener implements ItemClickListener
    {
        public SearchFragment owner;

        public KeyItemListener(SearchFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int position)
        {
            if (owner == null)
            {
                return;
            }
            owner.keyAdapter.selectedIndex = position;
        }

        @Override
        public final void onItemKey(int position, int key)
        {
            if (owner == null)
            {
                return;
            }
            switch (key)
            {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    // Right edge means the last column or the last key. With 6 columns that is
                    // positions 5 and 11, or position 8 when there are 9 keys.
                    if ((position + 1) % owner.keyLayoutManager.getSpanCount() == 0 || (position + 1) == owner.keyAdapter.itemCount)
                    {
                        MovieAdapter movieAdapter = owner.movieAdapter;
                        // Focus leaves the keys only when there are movies to land on; with none,
                        // the press does nothing here.
                        if (movieAdapter.itemCount > 0)
                        {
                            movieAdapter.setFocusBorderVisibility(true);
                            ViewUtils.setFocusable(owner.keyRootFrame, false, false);
                            ViewUtils.setFocusable(owner.keyList, false, false);
                            owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            ViewUtils.setFocusable(owner.moviesRootFrame, true, false);

                            owner.contentList.post(new FocusContentRunnable(this));
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    // Only the top row, positions below the span count, hands focus up to the
                    // input root and tab row.
                    if (position < owner.keyLayoutManager.getSpanCount())
                    {
                        ViewUtils.setFocusable(owner.keyRootFrame, false, false);
                        ViewUtils.setFocusable(owner.keyList, false, false);

                        owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        owner.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        ViewUtils.setFocusable(owner.inputRoot, true, false);

                        owner.keyRoot.post(new FocusKeyRunnable(this));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override public final void onItemClick(View view, int position)
        {
            if (owner == null)
            {
                return;
            }
            // The clicked position becomes the selection first. If keys is null or too short, the
            // lookup fails and an empty key is passed on.
            KeyAdapter keyAdapter = owner.keyAdapter;
            keyAdapter.selectedIndex = position;
            String key;
            try
            {
                key = keyAdapter.keys[keyAdapter.selectedIndex];
            } catch (Exception e)
            {
                e.printStackTrace();
                key = "";
                MLog.e("", "");
            }
            owner.onKeyPressed(view, key, position);
        }

    }

    /**
     * Each tab click changes keyType or inputType and rebuilds the keyboard only when the value
     * differs, so clicking the active tab keeps the typed text. The false argument leaves focus
     * where it is.
     */
    public static final class TypeSwitchListener implements View.OnClickListener
    {
        public SearchFragment owner;

        public TypeSwitchListener(SearchFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v)
        {
            if (owner == null)
            {
                return;
            }
            int id = v.getId();
            switch (id)
            {
                case R.id.search_fullkey_v:
                {
                    if (owner.keyType != 0)
                    {
                        owner.keyType = 0;
                        owner.switchKeyboard(false);
                    }
                    break;
                }
                case R.id.search_pinyin_v:
                {
                    if (owner.inputType != 0)
                    {
                        owner.inputType = 0;
                        owner.switchKeyboard(false);
                    }
                    break;
                }
                case R.id.search_zhuyin_v:
                {
                    if (owner.inputType != 1)
                    {
                        owner.inputType = 1;
                        owner.switchKeyboard(false);
                    }
                    break;
                }
                case R.id.search_t9key_v:
                {
                    if (owner.keyType != 1)
                    {
                        owner.keyType = 1;
                        owner.switchKeyboard(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Flings on the movie list request pages only while movies are shown. onFlingUp uses the same
     * flag as DPAD_DOWN and onFlingDown the same as DPAD_UP, and neither touches lastDirection.
     */
    public static final class FlingListener extends utils.FlingListener
    {
        public SearchFragment owner;

        public FlingListener(SearchFragment owner, RecyclerView recyclerView)
        {
            super(recyclerView);
            this.owner = owner;
        }

        @Override public final void onFlingChild(View child)
        {

        }

        @Override public final void onFlingUp()
        {
            MovieAdapter movieAdapter = owner.movieAdapter;
            if (movieAdapter.itemCount > 0)
            {
                VodDataManager.getInstance().startScanMovies(owner.kind, owner.getContext(), false, false, owner.handler, owner.inputType, owner.inputEdit.getText().toString());
            }
        }

        @Override public final void onFlingDown()
        {
            MovieAdapter movieAdapter = owner.movieAdapter;
            if (movieAdapter.itemCount > 0)
            {
                VodDataManager.getInstance().startScanMovies(owner.kind, owner.getContext(), true, false, owner.handler, owner.inputType, owner.inputEdit.getText().toString());
            }
        }

        @Override public final void onFlingCancel()
        {

        }

        @Override public final void release()
        {
            super.release();
            this.owner = null;
        }
    }

    /**
     * Attached to the full-key and T9 tabs: DOWN on them moves focus into the key grid and selects
     * its first key.
     */
    public static final class FocusDownKeyListener implements View.OnKeyListener
    {
        public SearchFragment owner;

        public FocusDownKeyListener(SearchFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (owner != null)
            {
                //单击DOWN
                if (event.getAction() != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    int id = v.getId();
                    if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v)
                    {
                        // Both the input root and the tab row are made unfocusable and block
                        // descendants, so the only open target is the key frame and list.
                        ViewUtils.setFocusable(owner.inputRoot, false, false);
                        ViewUtils.setFocusable(owner.keyRoot, false, false);

                        owner.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        owner.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocusable(owner.keyRootFrame, true, false);
                        ViewUtils.setFocusable(owner.keyList, true, true);

                        owner.keyList.post(new Runnable()
                        {
                            @Override public final void run()
                            {
                                owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                owner.keyAdapter.setSelection(0);
                            }
                        });
                    }
                }
            }
            return false;
        }
    }

    @Override public final void onResume()
    {
        super.onResume();
        // Only when the movie frame was left open for focus and movies exist is the saved
        // selection restored, after layout, by a posted task.
        if (moviesRootFrame.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS &&
                (movieAdapter == null ? 0 : movieAdapter.itemCount) > 0)
        {
            moviesRootFrame.post(new Runnable()
            {
                @Override public final void run()
                {
                    MovieAdapter adapter = SearchFragment.this.movieAdapter;
                    adapter.setSelection(adapter.selectedIndex);
                }
            });

        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
    }

    @Override public final void onHide()
    {
        super.onHide();
    }

    @Override public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view kept from an earlier call is returned as is, so coming back to this fragment
        // neither re-inflates, re-reads prefs nor sends a new scan.
        if (rootView != null)
        {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.vod_search_layout, container, false);
        keyRootFrame = rootView.findViewById(R.id.search_key_rv_root_v);
        keyList = rootView.findViewById(R.id.search_key_rv);

        pinyinTab = rootView.findViewById(R.id.search_pinyin_v);
        zhuyinTab = rootView.findViewById(R.id.search_zhuyin_v);
        fullKeyTab = rootView.findViewById(R.id.search_fullkey_v);
        t9Tab = rootView.findViewById(R.id.search_t9key_v);
        keyRoot = rootView.findViewById(R.id.search_key_root_v);
        inputEdit = rootView.findViewById(R.id.search_input_v);

        inputRoot = rootView.findViewById(R.id.search_input_root_v);
        inputText = rootView.findViewById(R.id.search_input_text_v);

        moviesPageText = rootView.findViewById(R.id.search_movies_page_v);

        moviesRootFrame = rootView.findViewById(R.id.search_movies_root_v);
        contentList = rootView.findViewById(R.id.search_content_list);
        contentList.addOnItemTouchListener(touchListener = new FlingListener(this, contentList));

        inputType = prefs.getInt(getString(R.string.type_input_key));
        keyType = prefs.getInt(getString(R.string.type_key_key));

        // With no saved input type, a locale country of "TW" (in any case) picks zhuyin. A null
        // locale becomes "unknown", which picks pinyin.
        if (inputType == -1)
        {
            getContext();
            Locale locale = ViewUtils.getLocale();
            String country = locale == null ? "unknown" : locale.getCountry();
            inputType = country.equalsIgnoreCase("tw") ? ZHUYIN_TAB : 0;
            MLog.d(TAG, String.format("language = %s", country));
        }

        // With no saved key type, the full keyboard is used.
        if (keyType == -1)
        {
            keyType = 0;
        }
        keyList.setLayoutManager(keyLayoutManager);
        keyList.addItemDecoration(keyLayoutHelper);
        keyAdapter = new KeyAdapter(keyList);
        keyList.setAdapter(keyAdapter);
        keyAdapter.addRvItemListener(keyItemListener);

        //init content
        contentList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        contentList.addItemDecoration(new MainMovieOffsetDecoration(this.getContext()));
        movieAdapter = new MovieAdapter(contentList);
        contentList.setAdapter(movieAdapter);
        movieAdapter.addRvItemListener(movieItemListener);

        // The first scan runs with an empty query, so kind still carries the hot-search name.
        Utils.sendMsg(handler, 5);

        pinyinTab.setOnClickListener(typeClickListener);
        zhuyinTab.setOnClickListener(typeClickListener);
        fullKeyTab.setOnClickListener(typeClickListener);
        t9Tab.setOnClickListener(typeClickListener);
        fullKeyTab.setOnKeyListener(keyListener);
        t9Tab.setOnKeyListener(keyListener);

        // The true argument also gives focus to the active language tab once the grid is built.
        switchKeyboard(true);

        return rootView;
    }

    /**
     * Builds the key grid from inputType and keyType. Full layouts use the cached arrays with 6
     * columns, T9 layouts re-read their arrays with 3, mode 2 hides the grid and opens the edit
     * field, and any other value gives 6 columns with no keys. Each call clears the edit field and
     * the buffer. For example, inputType 1 with keyType 1 loads zhuyin_key_t9 in 3 columns with
     * the T9 tab lit.
     */
    public final void switchKeyboard(final boolean border)
    {
        int spanCount = 3;
        String[] keys = null;
        SuperTextView focusView;
        switch (inputType)
        {
            case 0:
                focusView = pinyinTab;
                pinyinTab.setShowState(true);
                zhuyinTab.setShowState(false);
                if (keyType != 0)
                {
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyTab.setShowState(false);
                    t9Tab.setShowState(true);
                } else
                {
                    keys = pinyinKeys;
                    fullKeyTab.setShowState(true);
                    t9Tab.setShowState(false);
                    spanCount = 6;
                }
                break;
            case ZHUYIN_TAB:
                focusView = zhuyinTab;
                pinyinTab.setShowState(false);
                zhuyinTab.setShowState(true);
                if (keyType != 0)
                {
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyTab.setShowState(false);
                    t9Tab.setShowState(true);
                } else
                {
                    keys = zhuyinKeys;
                    fullKeyTab.setShowState(true);
                    t9Tab.setShowState(false);
                    spanCount = 6;
                }
                break;
            case 2:
                // no key grid; text is typed into the edit field directly
                pinyinTab.setShowState(false);
                zhuyinTab.setShowState(false);
                focusView = null;
                spanCount = 0;
                break;
            default:
                focusView = null;
                spanCount = 6;
                break;
        }
        // Clearing here keeps the buffer and the edit field equal in length across a switch, which
        // the delete key relies on.
        inputEdit.setText("");
        inputBuffer.setLength(0);

        if (spanCount == 0)
        {
            keyRoot.setVisibility(View.INVISIBLE);
            keyRootFrame.setVisibility(View.INVISIBLE);
            ViewUtils.setFocusable(inputEdit, true, true);
        } else
        {
            // While a grid shows, the edit field stays unfocusable so the D-pad moves across keys
            // instead of into the text.
            if (inputEdit.isFocusable())
            {
                ViewUtils.setFocusable(inputEdit, false, false);
            }
            boolean fullMode = spanCount == 6;
            keyLayoutHelper.fullMode = fullMode;
            if (fullMode)
            {
                keyList.setPadding(paddingLeftFull, 0, paddingRightFull, 0);
            } else
            {
                keyList.setPadding(paddingLeftT9, 0, paddingRightT9, 0);
            }
            // Prefs are written only on this branch, so direct-typing mode is never saved as the
            // input type.
            prefs.saveInt(getString(R.string.type_input_key), inputType);
            prefs.saveInt(getString(R.string.type_key_key), keyType);
            keyRoot.setVisibility(View.VISIBLE);
            keyRootFrame.setVisibility(View.VISIBLE);
            keyLayoutManager.setSpanCount(spanCount);
            KeyAdapter adapter = keyAdapter;
            adapter.keys = keys;
            adapter.fullKeyboard = fullMode;
            // A null key array gives an empty grid rather than a failure.
            adapter.itemCount = keys != null ? keys.length : 0;
            adapter.notifyDataSetChanged();
            if (border)
            {
                ViewUtils.setFocusable(focusView, true, true);
            }
        }
    }

    /**
     * Turns a key string into an edit. "del" removes the last character, "empty" clears all, a
     * multi-character key opens the T9 popup without searching, and a single character is
     * appended. Every case except the popup then updates kind and asks for a new scan.
     */
    public final void onKeyPressed(View view, String key, int position)
    {
        boolean sendMsg = true;
        int len = key.length();
        if (key.equals("del"))
        {
            // Deleting or clearing an empty buffer returns at once, so no scan is sent.
            if (inputBuffer.length() == 0)
            {
                return;
            }
            // Removes the last character from both the edit field and the buffer. For a buffer
            // "ab", at is 1, and both end as one character.
            int at = inputBuffer.length() - 1;
            inputEdit.getText().delete(at, at + 1);
            inputBuffer.setLength(at);
        } else if (key.equals("empty"))
        {
            if (inputBuffer.length() == 0)
            {
                return;
            }
            inputBuffer.setLength(0);
            inputEdit.setText("");
        } else if (len > 1)
        {
            // A multi-character key only shows the popup; the character chosen there is added
            // through the popup, not here.
            sendMsg = false;
            if (t9Popup == null)
            {
                t9Popup = new T9Popup(this);
            }
            T9Popup popup = t9Popup;
            popup.keyPosition = position;

            if (!TextUtils.isEmpty(key))
            {
                // Newlines are stripped, then each character fills one popup slot and the rest up
                // to five are blanked. For example, "abc\n" fills slots 0 to 2 and clears 3 and 4.
                key = key.replaceAll("\n", "");
                len = key.length();
                int i = 0;
                for (; i < len; i++)
                {
                    popup.keyViews[i].setText(String.valueOf(key.charAt(i)));
                }
                if (i < 5)
                {
                    for (; i < 5; i++)
                    {
                        popup.keyViews[i].setText("");
                    }
                }
            }
            popup.background.setBackgroundResource(R.drawable.bg_t9_default);
            // The popup is placed at the key's screen position, shifted back by the popup's own x
            // and y offsets.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            popup.popupWindow.showAtLocation(view, 0,
                    location[0] - popup.offsetX, location[1] - popup.offsetY);
        } else
        {
            // The buffer takes the pinyin key at the same position (of the grid shown, and of the
            // popup slot for a key chosen there) while the edit field shows the pressed key, so
            // the pinyin and zhuyin grids must use the same order.
            inputBuffer.append(pinyinKeyAt(position));
            inputEdit.getText().append(key);
        }

        if (sendMsg)
        {
            // An empty buffer, for example after "empty" or deleting the last key, sends the
            // search under the hot-search title again.
            kind.setName(inputBuffer.length() == 0 ? hotSearchName : inputBuffer.toString());
            kind.setCachePageTotalNum(0);
            Utils.sendMsg(handler, 5, 200L);
        }
    }

    /**
     * The pinyin key at a grid position of the keyboard shown (full or T9). For a key of several
     * characters it is the character in the slot last chosen in the T9 popup.
     */
    public final String pinyinKeyAt(int position)
    {
        // The T9 pinyin array is read from resources on each call; position must be in range for
        // whichever grid is shown.
        String[] keys = keyType != 0 ? getResources().getStringArray(R.array.pinyin_key_t9) : pinyinKeys;
        String key = keys[position].replaceAll("\n", "");
        if (key.length() > 1)
        {
            // Before any popup exists, slot 0 is used. The min keeps the index inside the key:
            // slot 4 on "abc" gives 'c'.
            int slot = t9Popup == null ? 0 : t9Popup.slot;
            key = String.valueOf(key.charAt(Math.min(slot, key.length() - 1)));
        }
        return key;
    }

    /**
     * Tears down in order: unregisters from EventBus, resets the data manager and stops its scans,
     * then dismisses the popup and clears its links. After that it clears owners on the handler
     * and on the type, fling and key-down listeners.
     */
    @Override public final void release()
    {
        super.release();
        EventBus.getInstance().unregister(this);
        VodDataManager.getInstance().reset();
        VodDataManager.getInstance().init();
        VodDataManager.getInstance().cancelScanKindMovies();
        VodDataManager.getInstance().cancelServerMovies();
        T9Popup popup = t9Popup;
        if (popup != null)
        {
            popup.popupWindow.dismiss();
            T9Popup.KeyClickListener clickListener = popup.keyClickListener;
            if (clickListener != null)
            {
                clickListener.popup = null;
                popup.keyClickListener = null;
            }
            popup.owner = null;
            popup.keyViews = null;
            popup.background = null;
            popup.popupWindow = null;
            t9Popup = null;
        }
        if (handler != null)
        {
            // Owner is cleared before the queue is emptied, so a message already being handled
            // returns early instead of reaching a released fragment.
            handler.owner = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (typeClickListener != null)
        {
            typeClickListener.owner = null;
            typeClickListener = null;
        }
        if (touchListener != null)
        {
            // The fling listener's own release also clears its owner, so the fling callbacks lose
            // their link to the fragment.
            touchListener.release();
            touchListener = null;
        }
        if (keyListener != null)
        {
            keyListener.owner = null;
            keyListener = null;
        }
    }
}
