/*
 * Runs a TV movie detail page: it loads a movie's details and play URL on background tasks, plays
 * the chosen episode in an embedded IjkVideoView, and lets the user page through episodes, seek,
 * switch decoder and aspect ratio, and pick subtitles or audio tracks. Background tasks and player
 * callbacks post messages to DetailHandler, which makes the UI changes and drives the fetch and
 * retry cycle. A play start arms a 30 s watchdog; if neither prepare nor buffering end cancels it,
 * reloadPending is set and the URL is fetched again, switching to the next VOD host. The nested
 * listeners share the fragment's public fields through an owner reference, and release() clears
 * those references so callbacks that check owner stop acting. Focus moves between the button row,
 * the page tabs and the episode grid by toggling focusability and posting tasks that restore the
 * selection after layout.
 */
package app.cache.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.DetailsRvItem;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.views.MarqueeView;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.views.medias.IjkVideoView;
import com.utils.AppMain;
import com.widget.subtitle.widget.SimpleSubtitleView;
import com.widget.subtitle.widget.utils.SubConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import app.speech2.ActionDispatcher;
import app.vod.search.ContentPageAdapter;
import app.vod.search.EpisodeTabAdapter;
import app.vod.search.SubMenuAdapter;
import base.BaseFragment;
import utils.EventBus;
import common.PlayerOptions;
import utils.ViewUtils;
import config.ConfigManager;
import vodstore.VodDatabase;
import app.vod.ui.JujiCategoryOffsetDecoration;
import app.vod.ui.JujiItemOffsetDecoration;
import gesture.TapDetector;
import utils.DensityHelper;
import listener.ItemClickListener;
import gallavio.VodDataManager;
import app.subtitle.settings.SubSetMainPage;
import app.subtitle.SubHelper;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

/**
 * Call order matters here. onCreate builds the handler and every listener, and onCreateView wires
 * them to views only once, because rootView is reused. onStart registers the token listener, and
 * onExStop and release tear things down. A play URL is fetched from the play button, an episode
 * click, a decoder switch, a playback error, the watchdog, completion, or the first token after a
 * start that had to wait for one.
 */
public class VodDetailFragment extends BaseFragment {
    public static final String TAG = VodDetailFragment.class.getSimpleName();

    public ActionDispatcher      actManager;
    /**
     * Holds the label of the top-level menu entry that is open (the subtitle title or the
     * audio-track title). refreshSubMenu and MSG_AUDIO compare it with those strings to decide
     * what the second-level menu lists.
     */
    public String                currentSubLang;
    /**
     * Real display width in pixels, set in onCreate, or -1 without a window service. A horizontal
     * drag across this full width moves the seek target by 100 percent.
     */
    public int                   screenWidth;
    public ViewGroup             rootView;
    public RecyclerView          upList;
    /**
     * Playback percent captured at touch-down in GestureHandler.onDown. Drag seeks are added to
     * it.
     */
    public int                   startSeekPercent;
    public RecyclerView          downList;
    public TouchHandler          touchListener;
    public Button                playButton;
    public Button                favButton;
    public Button                fullscreenButton;
    public Button                jujiButton;
    public Button                ratio43Button;
    public Button                ratio169Button;
    public Button                decodeButton;
    public VODMovie              movie;
    public VODMovieDetail        movieDetail;
    public ClickHandler          clickListener;
    public FocusHandler          focusListener;
    public EpisodeTabAdapter     upAdapter;
    public ContentPageAdapter    downAdapter;
    public FrameLayout           upRoot;
    public FrameLayout           downRoot;
    public FrameLayout           playRoot;
    public FrameLayout           videoCtrlRoot;
    public FrameLayout           scrollRoot;
    public FrameLayout           contentRoot;
    public MarqueeView           marquee;
    public LinearLayout          overviewLayout;
    public LinearLayout          rvRoot;
    public LinearLayout          opRoot;
    public LinearLayout          loadRoot;
    public PageItemListener      kindListener;
    public DetailHandler         handler;
    public EpisodeItemListener   episodeListener;
    public TextView              titleText;
    /**
     * Set by FocusHandler on every focus gain of a button. setFullScreen(false) reads it to send
     * focus back to the play button or to the episode grid.
     */
    public View                  lastFocusView;
    public TextView              totalTimeText;
    public KeyHandler            keyHandler;
    public TextView              speedText;
    public GlobalFocusLogger     focusLogger;
    public TextView              mainTitleText;
    /**
     * Number of columns in the episode grid, set to 10 in onCreateView. EpisodeItemListener also
     * uses it to tell whether Up was pressed on the first row.
     */
    public int                   downSpanCount;
    public TextView              directorText;
    public TextView              actorText;
    /**
     * Target position in ms of a pending seek. Key presses and drags change it, updateSeekBarAt
     * previews it, and MSG_REALLY_SEEK applies it. updateSeekBar also overwrites it with the
     * player position.
     */
    public int                   seekPosition;
    public TextView              overviewText;
    /**
     * Player duration in ms, set in onPrepared. It stays 0 until then, which keeps
     * savePlayProgress from saving anything.
     */
    public int                   durationMs;
    public TextView              loadSpeedText;
    /**
     * Duration in whole seconds. At 0, both seek bar updaters leave the bar untouched, which also
     * avoids dividing by zero.
     */
    public int                   durationSec;
    public TextView              playTipsText;
    /**
     * Local favourite state toggled by the fav button. release sends one update, and only if it
     * differs from the movie's stored flag.
     */
    public boolean               isFav;
    public UiSeeKBar             seekBar;
    /**
     * Set in onPrepared and cleared on error or completion. The play and fullscreen buttons, the
     * centre key, taps and drag seeks act on the player only while it is true, and onResume
     * restarts playback only if it is still set.
     */
    public boolean               prepared;
    public ImageView             smallImage;
    /**
     * Copied from waitToken in onStart. While true, the token listener's next onToken triggers the
     * first play URL fetch, provided movieDetail is already known.
     */
    public boolean               needToken;
    public ImageView             opImage;
    /**
     * Set by MSG_MARK_PLAY_ERROR. The next MSG_PLAY_URL clears it and switches to the next VOD
     * host before playing.
     */
    public boolean               reloadPending;
    public IjkVideoView          videoView;
    /**
     * False from a new play URL or a buffering start until prepare or buffering end. While false,
     * a new touch starts its drag from lastSeekPercent instead of reading the player position.
     */
    public boolean               bufferReady;
    public SimpleSubtitleView    subtitleView;
    public PreparedListener      preparedListener;
    public LinearLayout          menuRoot;
    public CompletionListener    completionListener;
    public RecyclerView          subMenuView;
    public ErrorListener         errorListener;
    public RecyclerView          menuView;
    public InfoListener          infoListener;
    public SubMenuAdapter        menuAdapter;
    public VODMovieUrl           vodUrl;
    public SubMenuAdapter        subMenuAdapter;
    public FragmentActivity      activity;
    public HostUtil              hostUtil;
    public TokenListener         actListener;
    /**
     * DetailsRvItem entries rebuilt in every onPrepared. Each key is the menu label and each value
     * is the player's track index as a string, which is parsed back before selectTrack.
     */
    public ArrayList             audioTracks        = new ArrayList<>();
    /**
     * Position in audioTracks that the user chose, or -1. onPrepared reapplies it to each new
     * player while the position still exists.
     */
    public int                   selectedAudio      = -1;
    /**
     * Position shown as selected in the audio submenu. onPrepared derives it from the player's
     * selected track, and a user choice sets it.
     */
    public int                   selectedAudioIndex = -1;
    /**
     * Each Left or Right press on the video moves the seek target by 30 000 ms.
     */
    public int                   seekStepMs         = 30 * 1000;
    /**
     * Minimum amount by which the horizontal scroll distance must exceed the vertical one before a
     * drag enters seek mode.
     */
    public int                   scrollThreshold    = 1;
    public int                   seekMode           = NoneMode;

    private static final int      NoneMode        = 0;
    private static final int      SeekMode        = 3;

    /**
     * Message codes handled by DetailHandler. The handler is passed to the details, play URL and
     * speed tasks and to SubHelper.loadSubtitle. None of MSG_CUR_DETAIL, MSG_PLAY_URL,
     * MSG_LOAD_SPEED and MSG_INIT_SUB_TRACK is sent within this class.
     */
    private static final int MSG_CUR_DETAIL            = 7;
    private static final int MSG_PLAY_URL              = 8;
    private static final int MSG_LOADING_CHANGE        = 9;
    private static final int MSG_LOAD_SPEED            = 10;
    private static final int MSG_CTRL_SEEK_BAR         = 11;
    private static final int MSG_REALLY_SEEK           = 12;
    private static final int MSG_EXIT_CTRL_BAR         = 13;
    private static final int MSG_NOTICE                = 19;
    private static final int MSG_NOTICE_EXIT           = 20;
    private static final int MSG_FETCH_PLAY_URL        = 24;
    private static final int MSG_MARK_PLAY_ERROR       = 25;
    private static final int MSG_INIT_SUB_TRACK        = 26;
    private static final int MSG_AUDIO                 = 27;

    /**
     * Returns the subtitle language saved in ConfigManager, or the app's destination language when
     * none is saved (null or empty). Callers pass it to getSubtitleUrl to choose the subtitle file
     * for a new play.
     */
    public static String currentLang(VodDetailFragment fragment) {
        String lg = ConfigManager.getInstance().getSubLang();
        return TextUtils.isEmpty(lg) ? AppMain.getDstLang(fragment.getContext()) : lg;
    }

    public static void savePlayProgress(VodDetailFragment owner) {
        // 播放未完毕时，记录当前播放的进度位置
        // 保存已播放的进度
        // 播放进度大于总播放时长的30秒钟，我们认为用户要从头进行播放
        IjkVideoView videoView = owner.videoView;
        // Nothing is saved until onPrepared has set durationMs, because the 30 s test needs the
        // duration, nor while no prepared player can give its position (released, failed, preparing).
        if (videoView != null && owner.durationMs > 0 && videoView.getDuration() > 0 && owner.vodUrl != null) {
            int curPos = videoView.getCurrentPosition();
            MLog.d(TAG, "before curPos = " + curPos);
            // Worked example: with durationMs 3 600 000, a position of 3 580 000 lies in the last
            // 30 s, so 0 is stored and the next play starts from the beginning. A negative
            // position also stores 0, and a position of 1 200 000 is kept as it is.
            if (curPos < 0 || curPos >= (owner.durationMs - 30 * 1000)) {
                curPos = 0;
            }
            MLog.d(TAG, "after curPos = " + curPos);
            // The progress is written to the database as well as to vodUrl. MSG_FETCH_PLAY_URL
            // calls this before every new fetch, so the episode being left keeps its position.
            owner.vodUrl.setPlayProgress(curPos);
            VodDatabase.getInstance().saveMovieUrl(owner.vodUrl);
        }
    }

    /**
     * Reads the player position into seekPosition and shows it as a whole-number percent of
     * durationSec. Example: 90 500 ms with durationSec 3600 gives curPos 90.5, progress (int)(9050
     * / 3600) = 2, and the text for 90 seconds. Before prepare durationSec is 0, so the bar is
     * left as it is, but seekPosition is still overwritten.
     */
    public static void updateSeekBar(VodDetailFragment owner) {
        owner.seekPosition = owner.videoView.getCurrentPosition();

        float curPos   = owner.seekPosition / 1000f;
        if (owner.durationSec != 0) {
            int progress = (int) (curPos * 100 / owner.durationSec);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + progress);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(ViewUtils.formatTime((int) curPos));
        }
    }

    /**
     * Shows or hides the centre play-state icon. Callers that hide it pass 0, which
     * setBackgroundResource treats as removing the background.
     */
    public static void setCtrlIcon(VodDetailFragment owner, boolean show, int ctrlIcon) {
        if (owner.opImage != null) {
            owner.opImage.setVisibility(show ? View.VISIBLE : View.GONE);
            owner.opImage.setBackgroundResource(ctrlIcon);
        }
    }

    /**
     * Finds the open top-level menu entry in menuAdapter by exact string match on currentSubLang.
     * It returns 0 when the adapter is missing, currentSubLang is null, or nothing matches, so
     * focus then lands on the first entry.
     */
    public static int findSubIndex(VodDetailFragment owner) {
        int subIndex = 0;
        if (owner.menuAdapter == null) {
            return subIndex;
        }

        int count = owner.menuAdapter.getItemCount();
        for (int i = 0; i < count; ++i) {
            if (owner.currentSubLang != null && owner.currentSubLang.equals(owner.menuAdapter.getItem(i))) {
                return i;
            }
        }

        return subIndex;
    }

    /**
     * Same percent conversion as updateSeekBar, but for a given target p in ms. It neither reads
     * the player nor changes seekPosition, so the bar can preview a seek before MSG_REALLY_SEEK
     * applies it 500 ms later.
     */
    public static void updateSeekBarAt(VodDetailFragment owner, int p) {
        float curPos   = p / 1000f;
        if (owner.durationSec != 0) {
            int progress = (int) (curPos * 100 / owner.durationSec);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(ViewUtils.formatTime((int) curPos));
        }
    }

    /**
     * Builds a log label from the view's class simple name, followed by its id in hex in
     * parentheses when it has one. A null view gives the text "null". Only focus and key logging
     * in this class use it.
     */
    public static String describeView(View view) {
        if (view == null) return "null";

        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append("(0x");
                sb.append(Integer.toHexString(view.getId()));
                sb.append(")");
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    /**
     * Stores the movie in the arguments under the load_datas string key. onCreate reads it back
     * under the same key, so both sides must use the same resource.
     */
    public static VodDetailFragment newInstance(Context context, VODMovie vodMovie) {
        VodDetailFragment fragment = new VodDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(context.getString(R.string.load_datas), vodMovie);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void release() {
        // Teardown order: the speed task and the token listener are detached first, the favourite
        // change is sent once if needed, the unfinished progress is saved, and then every helper's
        // owner is cleared. Callbacks that check owner then return early instead of touching a
        // fragment that is going away.
        super.release();
        MLog.d(TAG, "execExDestroy");
        VodDataManager.getInstance().cancelSpeedTask();
        if (actManager != null) {
            actManager.delActListener(actListener);
        }
        EventBus.getInstance().unregister(this);

        // This comparison needs movie, so it must run before movie is set to null a few lines
        // below.
        if (isFav != movie.getIsFav()) {
            VodDataManager.getInstance().startFavUpdate(getContext(), null, movie, isFav, true, null);
        }

        // Example: progress 120 000 with a total of 3 600 000 is saved. A URL whose stored
        // progress equals or exceeds the total is not saved again.
        if (vodUrl != null && vodUrl.getPlayProgress() < vodUrl.getPlayTotalProgress()) VodDatabase.getInstance().saveMovieUrl(vodUrl);
        vodUrl = null;
        movie = null;

        // Drops the context held by the player settings, then the settings object itself.
        if (videoView.playerSettings != null) {
            videoView.playerSettings.context = null;
            videoView.playerSettings = null;
        }

        if (handler != null) {
            // Clearing every pending message first keeps delayed watchdog, notice, seek-loop and
            // fetch messages from running after owner is gone. Any that still arrive return early
            // on the null owner.
            handler.removeCallbacksAndMessages(null);
            handler.owner = null;
            handler  = null;
        }

        if (clickListener != null) {
            clickListener.owner = null;
            clickListener   = null;
        }

        if (keyHandler != null) {
            keyHandler.owner = null;
            keyHandler       = null;
        }

        if (upAdapter != null) {
            // Listeners are detached before the adapters' lists are cleared and nulled, so no item
            // callback reaches the cleared listeners.
            upAdapter.delRvItemListener(kindListener);
            if (upAdapter.pageTitles != null) {
                upAdapter.pageTitles.clear();
                upAdapter.pageTitles = null;
            }
            upAdapter.context = null;
            if (upAdapter.items != null) {
                upAdapter.items.clear();
                upAdapter.items = null;
            }
            upAdapter = null;
        }
        if (downAdapter != null) {
            downAdapter.delRvItemListener(episodeListener);
            downAdapter.context = null;
            if (downAdapter.items != null) {
                downAdapter.items.clear();
                downAdapter.items = null;
            }
            downAdapter = null;
        }

        if (kindListener != null) {
            kindListener.owner = null;
            kindListener = null;
        }
        if (episodeListener != null) {
            episodeListener.owner = null;
            episodeListener = null;
        }

        if (actListener   != null) {
            actListener.owner = null;
            actListener   = null;
        }
    }

    @Override
    public final void onExStop() {
        // Records the stop position in vodUrl without writing it to the database, then stops and
        // releases the player. onResume replays from this position only while prepared is still
        // true; release or the next savePlayProgress persists it.
        super.onExStop();
        MLog.d(TAG, "execExStop");

        if (videoView != null) {
            if (vodUrl != null) {
                int curPos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + curPos);
                vodUrl.setPlayProgress(curPos);
            }

            videoView.stopPlayback();
            videoView.releasePlayer();
        }
        // The load watchdog goes with the player; the play URL is fetched again on the next token.
        Utils.removeMsg(handler, MSG_MARK_PLAY_ERROR);

        // The marquee is stopped only while the notice bar is on screen or visible. onResume
        // restarts it under the same test.
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marquee != null) marquee.stopScroll();
        }
    }

    /**
     * Accepts only the 4:3 and 16:9 fit modes; any other value becomes 16:9. The live render view
     * changes only when the ratio differs from the current one, but the value is always saved
     * under app_resolution so the choice persists.
     */
    public final void setAspectRatio(int aspectRatio) {
        if (aspectRatio != IjkVideoView.RenderView.AR_4_3_FIT_PARENT && aspectRatio != IjkVideoView.RenderView.AR_16_9_FIT_PARENT) {
            aspectRatio = IjkVideoView.RenderView.AR_16_9_FIT_PARENT;
        }

        if (videoView != null && videoView.currentAspectRatio != aspectRatio) {
            videoView.currentAspectRatio = aspectRatio;
            if (videoView.renderView != null) videoView.renderView.setAspectRatio(aspectRatio);
        }
        AppAdapter.getInstance().saveInt(getString(R.string.app_resolution), aspectRatio);
    }

    /**
     * Position of the saved subtitle language in sub_val_arr, which SubMenuListener indexes with
     * the same positions as the titles in sub_title_arr. Returns 0 when nothing is saved or the
     * value is not in the array.
     */
    public final int getSubLangIndex() {
        String[] vals = getResources().getStringArray(R.array.sub_val_arr);
        String currentVal = ConfigManager.getInstance().getSubLang();
        if (!TextUtils.isEmpty(currentVal)) {
            for (int c = 0; c < vals.length; ++c) {
                if (vals[c].equals(currentVal)) {
                    return c;
                }
            }
        }
        return 0;
    }

    /**
     * Asks the movie detail for lang's subtitle file for the current episode index, which is 0
     * before any play URL arrives, and prefixes the current data host with a slash. Returns null
     * without details, and returns an empty or null name unchanged when no subtitle exists.
     */
    public final String getSubtitleUrl(String lang) {
        if (movieDetail == null) return null;
        int urlIndex = 0;
        if (vodUrl != null) {
            urlIndex = vodUrl.getUrlIndex();
        }
        String fn = movieDetail.getSubtitles(lang, urlIndex);
        if (!TextUtils.isEmpty(fn)) {
            fn = HostUtil.Ins().getCurDataHost() + "/" + fn;
        }
        return fn;
    }

    /**
     * Hides the subtitle and audio menu and detaches the focus logger that the Menu key attached.
     * It then hands focus back to the video view, so its keys reach KeyHandler again.
     */
    public final void hideMenuBar() {
        Log.d("SubMenuFocus", "hideMenuBar");
        if (menuRoot != null) {
            menuRoot.setVisibility(View.GONE);
        }

        if (getView() != null && focusLogger != null) {
            getView().getViewTreeObserver().removeOnGlobalFocusChangeListener(focusLogger);
            focusLogger = null;
        }
        ViewUtils.setFocusable(videoView, true, true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Everything created here must exist before onCreateView wires it to views. movie stays
        // null when no arguments were given, and onCreateView then skips the details request.
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        handler = new DetailHandler(this);
        clickListener = new ClickHandler(this);
        focusListener = new FocusHandler(this);
        keyHandler = new KeyHandler(this);

        // Real screen width, -1 when the window service is unavailable
        WindowManager windowManager = (WindowManager) com.rendara.utils.Utils.getApp()
                .getSystemService(Context.WINDOW_SERVICE);
        int width;
        if (windowManager == null) {
            width = -1;
        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            width = point.x;
        }
        screenWidth = width;

        kindListener = new PageItemListener(this);
        episodeListener = new EpisodeItemListener(this);
        // Reads the movie under the same load_datas key that newInstance used to store it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            movie = (VODMovie) arguments.getParcelable(getString(R.string.load_datas));
        }
        hostUtil = HostUtil.Ins();
        actManager = ActionDispatcher.getInstance();
        upAdapter = new EpisodeTabAdapter(getContext());
        downAdapter = new ContentPageAdapter(getContext());
        // Page tab events go to kindListener and episode grid events go to episodeListener.
        // release detaches both.
        upAdapter.addRvItemListener(kindListener);
        downAdapter.addRvItemListener(episodeListener);
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
        touchListener = new TouchHandler(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the page only on the first call. Later calls return the same rootView
        // with its state. The first call also starts the details request for this movie and posts
        // MSG_NOTICE for the notice marquee.
        MLog.d(TAG, "onCreateView " + rootView);

        if (rootView == null) {
            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.vod_detail_page, container, false);
            titleText = rootView.findViewById(R.id.movie_title_v);
            seekBar = rootView.findViewById(R.id.ui_seekbar);
            totalTimeText = rootView.findViewById(R.id.total_time_v);
            speedText = rootView.findViewById(R.id.speed_v);

            smallImage = rootView.findViewById(R.id.details_small_img);
            ImageView focusImage = rootView.findViewById(R.id.oper_status);
            mainTitleText = rootView.findViewById(R.id.details_main_title);
            directorText  = rootView.findViewById(R.id.details_dy);
            actorText     = rootView.findViewById(R.id.details_yy);
            overviewText  = rootView.findViewById(R.id.details_overview_text);
            upList = rootView.findViewById(R.id.details_list_up);
            downList = rootView.findViewById(R.id.details_list_down);
            playButton = rootView.findViewById(R.id.details_op_play);
            favButton = rootView.findViewById(R.id.details_op_fav);
            fullscreenButton = rootView.findViewById(R.id.details_op_fulls);
            jujiButton = rootView.findViewById(R.id.details_op_juji);
            opRoot = rootView.findViewById(R.id.details_op_root);
            playRoot = rootView.findViewById(R.id.detail_page_play_root_v);
            loadRoot = rootView.findViewById(R.id.detail_load_root_v);
            contentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedText = rootView.findViewById(R.id.detail_load_speed_v);
            playTipsText = rootView.findViewById(R.id.detail_play_tips_v);
            opImage = rootView.findViewById(R.id.detail_op_v);

            scrollRoot = rootView.findViewById(R.id.scroll_root);
            marquee    = rootView.findViewById(R.id.scroll_tv);
            ratio43Button = rootView.findViewById(R.id.details_op_4_3);
            ratio169Button = rootView.findViewById(R.id.details_op_16_9);
            decodeButton = rootView.findViewById(R.id.decode_btn);

            // All seven buttons share one click, key and focus listener; each of those switches on
            // the view id.
            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullscreenButton.setOnClickListener(clickListener);
            ratio43Button.setOnClickListener(clickListener);
            ratio169Button.setOnClickListener(clickListener);
            decodeButton.setOnClickListener(clickListener);
            playButton.setOnKeyListener(this.keyHandler);
            jujiButton.setOnKeyListener(this.keyHandler);
            favButton.setOnKeyListener(this.keyHandler);
            fullscreenButton.setOnKeyListener(this.keyHandler);
            ratio43Button.setOnKeyListener(this.keyHandler);
            ratio169Button.setOnKeyListener(this.keyHandler);
            decodeButton.setOnKeyListener(this.keyHandler);
            playButton.setOnFocusChangeListener(this.focusListener);
            jujiButton.setOnFocusChangeListener(this.focusListener);
            favButton.setOnFocusChangeListener(this.focusListener);
            fullscreenButton.setOnFocusChangeListener(this.focusListener);
            ratio43Button.setOnFocusChangeListener(this.focusListener);
            ratio169Button.setOnFocusChangeListener(this.focusListener);
            decodeButton.setOnFocusChangeListener(this.focusListener);

            upRoot = rootView.findViewById(R.id.details_list_root_up_v);
            downRoot = rootView.findViewById(R.id.details_list_root_down_v);
            overviewLayout = rootView.findViewById(R.id.details_overview);
            rvRoot = rootView.findViewById(R.id.details_rv_root);
            videoView = rootView.findViewById(R.id.video_view);
            subtitleView = rootView.findViewById(R.id.subtitle_view);

            menuRoot = rootView.findViewById(R.id.menu_root_v);

            this.subMenuView = rootView.findViewById(R.id.submenu_gh);
            this.menuView = rootView.findViewById(R.id.menu_gh);
            this.subMenuView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            this.menuView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));

            // ConfigManager is initialised before getSubLangIndex below reads the saved subtitle
            // language.
            ConfigManager.getInstance().init(this.activity);
            // The second-level menu starts on the subtitle titles with a footer. SubMenuListener
            // treats the last item position as the entry that opens the subtitle settings page.
            this.subMenuAdapter = new SubMenuAdapter(this.subMenuView, 0, R.layout.sub_menu_item);
            this.subMenuAdapter.showFooter = true;
            this.subMenuAdapter.footerIconRes = R.drawable.icon_zm;
            List<String> subTitles = Arrays.asList(getResources().getStringArray(R.array.sub_title_arr));
            this.subMenuAdapter.setNames(new ArrayList<String>(subTitles));
            this.subMenuAdapter.addRvItemListener(new SubMenuListener(this));

            this.subMenuAdapter.setSelIndex(getSubLangIndex());
            this.subMenuView.setAdapter(this.subMenuAdapter);
            this.subMenuView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
            this.menuView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));

            // The top-level menu starts with only the subtitle entry. MSG_AUDIO appends the
            // audio-track entry after a prepare that finds at least two audio tracks, and removes
            // it again otherwise.
            this.menuAdapter = new SubMenuAdapter(this.menuView, R.drawable.icon_zm, R.layout.menu_item);
            ArrayList<String> menuTitles = new ArrayList<String>();
            menuTitles.add(getString(R.string.sub_title));
            this.menuAdapter.setNames(menuTitles);
            this.menuAdapter.addRvItemListener(new MenuListener(this));
            this.menuView.setAdapter(this.menuAdapter);
            currentSubLang = getString(R.string.sub_title);

            // Player callbacks go to the listeners built in onCreate. Key and touch input on the
            // video drive pausing, seeking and the control bar.
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            this.videoView.setOnKeyListener(this.keyHandler);
            this.videoView.setOnTouchListener(this.touchListener);

            upList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
            upList.setAdapter(upAdapter);
            upList.addItemDecoration(new JujiCategoryOffsetDecoration(this.getContext()));

            // Example: a page of 40 episodes fills four rows of 10, and Up on positions 0 to 9
            // leaves the grid for the tabs.
            downSpanCount = 10;
            downList.setLayoutManager(new GridLayoutManager(this.activity, downSpanCount));
            downList.setAdapter(downAdapter);
            downList.addItemDecoration(new JujiItemOffsetDecoration(this.getContext()));

            if (movie != null) {
                VodDataManager dataManager = VodDataManager.getInstance();
                Context context = this.getContext();
                // Only one details request runs at a time. The previous task is released and its
                // future cancelled before the new task and future are stored in the shared
                // VodDataManager.
                if (dataManager.detailsTask != null) {
                    dataManager.detailsTask.release();
                    dataManager.detailsTask = null;
                }
                Future detailsFuture = dataManager.detailsFuture;
                if (detailsFuture != null) {
                    detailsFuture.cancel(true);
                    dataManager.detailsFuture = null;
                }
                dataManager.detailsTask = new VodDataManager.ScanNewVodDetailsTask(dataManager, context, movie, handler);
                dataManager.detailsFuture = ActionDispatcher.getInstance().submit(dataManager.detailsTask);
            }
            Utils.sendMsg(handler, MSG_NOTICE);

            // dec_index 0 (the default, also while none is saved) is hardware decoding and 1 software,
            // as in refreshMediaCodec; the button names the decoder it switches to.
            int decode_index = AppAdapter.getInstance().getInt("dec_index");
            decodeButton.setText(decode_index != 1 ? AppMain.res().getString(R.string.sf_dec) : AppMain.res().getString(R.string.hw_dec));
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // Restarts the notice marquee only if its bar is visible, mirroring onExStop.
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marquee != null) marquee.startScroll();
        }
        // Replays the episode that onExStop stopped: the same URL is set again and playback seeks
        // to the position recorded at stop.
        if (prepared) {
            videoView.setVideoPath(VodDataManager.toAbsoluteUrlSlash(vodUrl.getUrl()));
            videoView.seekTo(vodUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public final void onStart() {
        // needToken is taken from waitToken before super.onStart runs. When no token is awaited,
        // onToken runs at once; it only refreshes headers then, and playback waits for the play
        // button or an episode click.
        needToken = waitToken;
        super.onStart();
        MLog.d(TAG, "onStart");

        // The listener is kept across starts and registered again on each one. release removes it
        // from the dispatcher.
        if (actListener == null) {
            actListener = new TokenListener(this);
        }
        if (actManager != null) {
            actManager.addActListener(actListener);
        }
        if (!needToken) actListener.onToken();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    /**
     * Full screen hides the content area and stretches the player root to the parent. Leaving full
     * screen restores the fixed height. After layout, the page tabs and the grid are moved back to
     * the playing episode, and focus returns to the play button or to the grid.
     */
    public final void setFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams param = playRoot.getLayoutParams();
        if (fullScreen) {
            contentRoot.setVisibility(View.GONE);
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playRoot.setLayoutParams(param);
        } else {
            contentRoot.setVisibility(View.VISIBLE);
            param.height = (int)getResources().getDimension(R.dimen.vod_detail_page_play_root_v_height);
            playRoot.setLayoutParams(param);
        }

        playRoot.invalidate();
        playRoot.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreen) {
                    ViewUtils.setFocusable(videoView, true, true);
                } else {
                    int playPos  = movie.getPlayPos();
                    // 40 episodes per page
                    int upPage   = playPos / 40;
                    // Example: playPos 85 lies on page 2 (85 / 40). If another page is shown, the
                    // tabs switch. setSelIndex(-1) makes sure onItemSelected sees a changed index
                    // and rebuilds the grid range.
                    if (upAdapter.curPage != upPage) {
                        if (upAdapter.pageListener != null) { upAdapter.pageListener.onPageChanged(upAdapter, false); }
                        upAdapter.setCurPage(upPage);
                        upAdapter.setSelIndex(-1);
                        downAdapter.clearPlayIndex();
                        if (kindListener != null) { kindListener.onItemSelected(upPage <= 0 ? 0 : upPage); }
                    }

                    ViewUtils.setFocusable(videoView, false, false);
                    // Focus returns to the play button if that button or the fullscreen button had
                    // it last. Otherwise it goes to the playing cell in the grid.
                    if (lastFocusView == playButton || lastFocusView == fullscreenButton) {
                        ViewUtils.setFocusable(playButton, true, true);
                    } else {
                        // The grid is refocused only while it accepts descendant focus. Inside the
                        // task, episode 85 is offset 5 on its page: that cell is selected, and the
                        // absolute index 85 is marked as playing.
                        if (downRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                            downRoot.post(new Runnable() {
                                @Override
                                public void run() {
                                    int pageOffset = (movie.getPlayPos() % 40);
                                    int page = ( pageOffset < 0 ? 0 : pageOffset );
                                    downAdapter.setSelection(page);
                                    downAdapter.clearPlayIndex();
                                    downAdapter.setPlayIndex(playPos);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the second-level menu for the open top-level entry. When audio is open and tracks
     * exist, it lists the audio labels without a footer; otherwise it lists the subtitle titles
     * with the footer and the saved language selected. notifyDataSetChanged runs only when the
     * footer flag actually changes.
     */
    public final void refreshSubMenu() {
        if (subMenuAdapter == null) {
            return;
        }
        if (getString(R.string.audio_track).equals(currentSubLang) &&
            audioTracks != null &&
            audioTracks.size() > 0
        ) {
            if (subMenuAdapter.footerEnabled) {
                subMenuAdapter.footerEnabled = false;
                subMenuAdapter.notifyDataSetChanged();
            }

            ArrayList<String> audioList = new ArrayList<String>();
            for (DetailsRvItem item : (ArrayList<DetailsRvItem>) audioTracks) {
                audioList.add(item.getKey());
            }
            subMenuAdapter.setNames(audioList);
            subMenuAdapter.setSelIndex(selectedAudioIndex);
        } else {
            if (!subMenuAdapter.footerEnabled) {
                subMenuAdapter.footerEnabled = true;
                subMenuAdapter.notifyDataSetChanged();
            }

            ArrayList<String> subTitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.sub_title_arr)));
            subMenuAdapter.setNames(subTitles);
            subMenuAdapter.setSelIndex(getSubLangIndex());
        }
    }

    /**
     * Goes through the handler, so the loading view and the speed task change on the handler's
     * thread in message order.
     */
    public static void sendLoadingState(VodDetailFragment owner, boolean show) {
        Utils.sendMsg(owner.handler, show, MSG_LOADING_CHANGE);
    }

    /**
     * dec_index 0 turns on all four MediaCodec-related player preferences and 1 turns them off;
     * any other stored value is reset to 0 and treated as 0. The decode button calls this and then
     * releases the player and fetches the URL again, so playback restarts under the new settings.
     */
    private void refreshMediaCodec() {
        int mapMC = AppAdapter.getInstance().getInt("dec_index");
        if (mapMC != 0 && mapMC != 1) {
            AppAdapter.getInstance().saveInt("dec_index", 0);
            mapMC = 0;
        }
        boolean codec = mapMC == 0;
        PlayerOptions playerOptions = videoView.playerSettings;
        String key = playerOptions.context.getString(R.string.pref_key_media_codec_handle_resolution_change);
        playerOptions.prefs.edit().putBoolean(key, codec).apply();

        String codecKey = playerOptions.context.getString(R.string.pref_key_using_media_codec);
        playerOptions.prefs.edit().putBoolean(codecKey, codec).apply();

        String autoRotateKey = playerOptions.context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        playerOptions.prefs.edit().putBoolean(autoRotateKey, codec).apply();

        String dataSourceKey = playerOptions.context.getString(R.string.pref_key_using_mediadatasource);
        playerOptions.prefs.edit().putBoolean(dataSourceKey, codec).apply();
    }

    /**
     * Built in onCreate with the default looper, so its messages run on that thread. Once release
     * clears owner, every message is ignored.
     */
    public static final class DetailHandler extends Handler {
        public VodDetailFragment owner;

        public DetailHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (owner == null) return;
            switch (msg.what) {
            // The message carries no data. The details are read from the first row of the local
            // VODMovieDetail table, and nothing changes if that table is empty.
            case MSG_CUR_DETAIL: {
                if (owner.movie != null) {
                    owner.isFav = owner.movie.getIsFav();
                }

                List<VODMovieDetail> detailList = VodDatabase.getInstance().daoHolder.daoSession
                        .getVODMovieDetailDao().queryBuilder().list();
                VODMovieDetail detail = null;
                if (detailList != null && detailList.size() > 0) {
                    detail                = detailList.get(0);
                }
                if (detail != null) {
                    String mainTitle = detail.getTitle();
                    if (!TextUtils.isEmpty(mainTitle)) {
                        Resources r      = owner.getResources();
                        // The formatted title begins with the plain title, so its length marks
                        // where the large text size ends and the small size for area, language,
                        // year and duration begins.
                        int splitIndex   = mainTitle.length();
                        String areaYear  = owner.getString(R.string.detail_title_fmt, mainTitle, detail.getArea(), detail.getLanguage(), detail.getYear(), detail.getDuration());
                        int bigTextSize  = (int)r.getDimension(R.dimen.vod_details_main_title_big_textsize);
                        int smallTextSize= (int)r.getDimension(R.dimen.vod_details_main_title_small_textsize);

                        SpannableString spannableString = new SpannableString(areaYear);
                        spannableString.setSpan(new AbsoluteSizeSpan(bigTextSize)  , 0, splitIndex                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(smallTextSize), splitIndex, areaYear.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        owner.mainTitleText.setText(spannableString);
                    }
                    owner.directorText.setText(owner.getString(R.string.detail_dy_fmt, detail.getDirector()));
                    owner.actorText.setText(owner.getString(R.string.detail_yy_fmt, detail.getActor()));
                    owner.overviewText.setText(owner.getString(R.string.detail_overview_fmt, detail.getContent()));
                    owner.favButton.setText(owner.getString(owner.movie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));

                    Glide.with((Activity) owner.activity).load(VodDataManager.toAbsoluteUrl(detail.getImgUrl())).into(owner.smallImage);
                    // Posted so the play button takes focus after this layout pass.
                    owner.playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.setFocusable(owner.playButton, true, true);
                        }
                    });

                    // The episode button appears only when the movie has more than one play URL.
                    if (detail.getPlayUrlNum() > 1) {
                        owner.jujiButton.setVisibility(View.VISIBLE);
                    } else {
                        owner.jujiButton.setVisibility(View.GONE);
                    }

                    // Stored last. onToken fetches a play URL only once movieDetail is set, and
                    // the episode lists read their page titles and episode count from it.
                    owner.movieDetail = detail;
                }
                break;
            }

            case MSG_PLAY_URL: {
                // A new play starts as not buffered, and the end-of-series tip from a previous
                // completion is hidden.
                owner.bufferReady = false;
                owner.playTipsText.setVisibility(View.GONE);
                owner.vodUrl = (VODMovieUrl) msg.getData().getParcelable(owner.getString(R.string.load_datas));
                if (owner.vodUrl != null) {
                    int urlSize = owner.movieDetail.getPlayUrlNum();
                    String title = owner.movieDetail.getTitle();
                    // For multi-episode movies the title gets the 1-based episode number; urlIndex
                    // 0 is shown as 1.
                    if (urlSize > 1) {
                        title = owner.getString(R.string.detail_seekbar_title_fmt, title,
                                owner.vodUrl.getUrlIndex() + 1);
                    }
                    owner.titleText.setText(title);
                    // A retry flagged by the watchdog or by an error switches the VOD host here,
                    // once for each flagged retry.
                    if (owner.reloadPending) {
                        owner.reloadPending = false;
                        owner.hostUtil.switchNextVodHost();
                    }
                    String url = owner.vodUrl.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        owner.videoView.setVideoPath(VodDataManager.toAbsoluteUrlSlash(url));
                        if (owner.subtitleView != null) {
                            SubHelper.getInstance().loadSubtitle(
                                    owner.getContext(), owner.getSubtitleUrl(currentLang(owner)), owner.handler);
                        }
                        owner.videoView.seekTo(owner.vodUrl.getPlayProgress());
                        owner.videoView.start();
                        sendLoadingState(owner, true);
                        // The 30 s watchdog: onPrepared or a buffering end removes it. If neither
                        // happens in time, MSG_MARK_PLAY_ERROR flags a host switch and fetches
                        // again.
                        Utils.sendMsg(this, MSG_MARK_PLAY_ERROR, 30000L);
                    }
                }
                break;
            }

            case MSG_LOADING_CHANGE: {
                // msg.obj carries the show flag as a Boolean. While loading and the control bar is
                // hidden, a fresh speed task is started to report speed. Hiding the loading view
                // stops that task unless the control bar is showing.
                boolean show = (Boolean) msg.obj;
                if (owner.loadRoot != null) {
                    owner.loadRoot.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                if (show) {
                    if (!owner.videoCtrlRoot.isShown()) {
                        VodDataManager dataManager = VodDataManager.getInstance();
                        dataManager.cancelSpeedTask();
                        dataManager.speedTask = new VodDataManager.SpeedTask(this);
                        dataManager.speedFuture = ActionDispatcher.getInstance().submit(dataManager.speedTask);
                    }
                } else {
                    if (!owner.videoCtrlRoot.isShown()) {
                        VodDataManager.getInstance().cancelSpeedTask();
                    }
                }
                break;
            }

            case MSG_LOAD_SPEED: {
                // The same speed text goes to whichever of the loading view and the control bar is
                // on screen, or to both.
                String prefix = (String)msg.obj;
                if (owner.loadRoot.isShown()) {
                    owner.loadSpeedText.setText(prefix);
                }
                if (owner.videoCtrlRoot.isShown()) {
                    owner.speedText.setText(prefix);
                }
                break;
            }

            case MSG_NOTICE: {
                AppAdapter prefs   = AppAdapter.getInstance();
                String notice      = prefs.getStr(owner.getString(R.string.notice_text));
                long noticeDurtion = prefs.getLong(owner.getString(R.string.notice_duration));
                boolean isEmpty    = TextUtils.isEmpty(notice);
                // Example of the timing: a saved duration of 15 hides the bar after 15 000 ms. A
                // duration of -1 keeps a non-empty notice scrolling with no hide scheduled. An
                // empty notice schedules the hide at once.
                if (!isEmpty) {
                    owner.marquee.setTextSize(owner.getResources().getDimension(R.dimen.vod_detail_scroll_text_size));
                    owner.scrollRoot.setVisibility(View.VISIBLE);
                    owner.marquee.stopScroll();
                    owner.marquee.setContent(notice);
                }

                if (noticeDurtion != -1L || isEmpty) {
                    Utils.sendMsg(this, MSG_NOTICE_EXIT, isEmpty ? 0L : noticeDurtion * 1000L);
                }
                break;
            }
            case MSG_NOTICE_EXIT:
                owner.marquee.stopScroll();
                owner.scrollRoot.setVisibility(View.GONE);
                break;

            case MSG_CTRL_SEEK_BAR:
                // Refreshes the bar from the player and reschedules itself every second. The loop
                // ends only when exit, seek, key, touch or completion code removes it.
                updateSeekBar(owner);
                Utils.sendMsg(this, MSG_CTRL_SEEK_BAR, 1000L);
                break;
            case MSG_REALLY_SEEK:
                setCtrlIcon(owner, false, 0);
                // Example: with durationMs 600 000, a target of 600 000 (where Right clamps it) is
                // moved back to 570 000 before seeking. Playback then resumes and the one-second
                // bar loop restarts.
                if (owner.seekPosition == owner.durationMs) {
                    owner.seekPosition -= 30 * 1000;
                }
                owner.videoView.seekTo(owner.seekPosition);
                owner.videoView.start();
                Utils.sendMsg(this, MSG_CTRL_SEEK_BAR, 1000L);
                break;
            case MSG_EXIT_CTRL_BAR:
                // A seek still waiting for its 500 ms delay is dropped together with the bar and
                // its refresh loop.
                Utils.removeMsg(this, MSG_REALLY_SEEK);
                Utils.removeMsg(this, MSG_CTRL_SEEK_BAR);
                owner.videoCtrlRoot.setVisibility(View.GONE);
                break;

            case MSG_FETCH_PLAY_URL: {
                // Progress is saved before the new fetch, so the episode being left keeps its
                // resume point.
                savePlayProgress(owner);
                VodDataManager dataManager = VodDataManager.getInstance();
                Context context = owner.getContext();
                VODMovie vodMovie = owner.movie;
                VODMovieDetail vodDetail = owner.movieDetail;
                DetailHandler detailHandler = owner.handler;
                Future playUrlFuture = dataManager.playUrlFuture;
                // Only one play URL request runs at a time. The old future is cancelled and its
                // task released before the new task and future are stored in VodDataManager.
                if (playUrlFuture != null) {
                    playUrlFuture.cancel(true);
                    dataManager.playUrlFuture = null;
                }
                if (dataManager.playUrlTask != null) {
                    dataManager.playUrlTask.release();
                    dataManager.playUrlTask = null;
                }
                dataManager.playUrlTask = new VodDataManager.PlayUrlTask(context, vodMovie, vodDetail, detailHandler);
                dataManager.playUrlFuture = ActionDispatcher.getInstance().submit(dataManager.playUrlTask);
                break;
            }
            case MSG_MARK_PLAY_ERROR:
                // Shared retry path for the watchdog and player errors. The next MSG_PLAY_URL
                // switches host before playing the refetched URL.
                owner.reloadPending = true;
                Utils.sendMsg(this, MSG_FETCH_PLAY_URL);
                break;
            // The subtitle style is applied before the file loads. Every style value comes from
            // the same SubHelper config (an empty value means the saved one).
            case MSG_INIT_SUB_TRACK: {
                // The bundle carries the downloaded subtitle path under the sub_src_path key. The
                // file is loaded in the saved language only when a subtitle view exists.
                Bundle bstr = msg.getData();
                if (bstr != null && owner.subtitleView != null) {
                    SubHelper ins = SubHelper.getInstance();
                    SimpleSubtitleView view = owner.subtitleView;
                    if (view != null) {
                        SubConfig config = ins.config;
                        if (config != null) {
                            ins.setTextSize(view, config.textSize, false);
                            ins.setTextColor(view, config.textColor, false);
                            ins.setBackground(view, config.bgColor, config.bgAlpha, false, false);
                            ins.setMargin(view, config.margin, config.marginTop, false);
                            ins.setWidth(view, config.width, false);
                        }
                    }
                    owner.subtitleView.loadSubtitle(bstr.getString(owner.getString(R.string.sub_src_path)), ConfigManager.getInstance().getSubLang());
                }
                break;
            }
            case MSG_AUDIO: {
                // Copies the current top-level menu names, skipping nulls, so setNames receives a
                // fresh list when an entry is added or removed.
                ArrayList<String> navList = new ArrayList<>();
                for (int i = 0; i < owner.menuAdapter.getItemCount(); ++i) {
                    String item = owner.menuAdapter.getItem(i);
                    if (item != null) navList.add(item);
                }

                // 根据audioList的长度增加或删除音轨菜单
                String audioTrack = owner.getString(R.string.audio_track);
                int audioTrackIndex = navList.indexOf(audioTrack);
                // Example: two audio tracks add the entry at the end of the menu, while one track
                // or none removes it.
                if ((owner.audioTracks != null ? owner.audioTracks.size() : 0) >= 2) {
                    if (audioTrackIndex < 0) {
                        navList.add(navList.size(), audioTrack);
                        owner.menuAdapter.setNames(navList);
                    }
                } else {
                    // audioList长度小于2 删除音轨菜单
                    if (audioTrackIndex >= 0) {
                        navList.remove(audioTrackIndex);
                        owner.menuAdapter.setNames(navList);

                        // 如果音轨刚删除 并且刚好在音轨设置的二级菜单里，那么跳到“字幕”
                        if (audioTrack.equals(owner.currentSubLang)) {
                            owner.currentSubLang = owner.getString(R.string.sub_title);
                            owner.refreshSubMenu();
                        }
                    }
                }

                // 如果刚更改音轨，则确保更新一下音轨的滚动位置
                if (audioTrack.equals(owner.currentSubLang)) {
                    // Keeps the audio submenu's highlight on the track that onPrepared or a user
                    // click marked.
                    owner.subMenuAdapter.setSelIndex(owner.selectedAudioIndex);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    public static final class ClickHandler implements View.OnClickListener {
        public VodDetailFragment owner;

        public ClickHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            // release clears owner, and clicks after that do nothing.
            if (owner == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.details_op_play:
                    // When something is already prepared, Play only enters full screen. Otherwise
                    // it fetches the URL for the current episode.
                    if (owner.prepared) {
                        owner.setFullScreen(true);
                    } else {
                        Utils.sendMsg(owner.handler, MSG_FETCH_PLAY_URL);
                    }
                    break;
                case R.id.details_op_juji:
                    if (owner.overviewLayout.isShown()) {
                        owner.overviewLayout.setVisibility(View.GONE);
                    }
                    if (!owner.rvRoot.isShown()) {
                        // Example: playPos 85 opens page 2, and playPos -1 (no episode chosen)
                        // sets the current page to -1 but selects tab 0. setSelIndex(-1) first
                        // forces onItemSelected to rebuild the grid range.
                        int playIndex = owner.movie.getPlayPos();
                        int playPage = playIndex == -1 ? -1 : playIndex / 40;
                        owner.upAdapter.setCurPage(playPage);
                        owner.upAdapter.setSelIndex(-1);
                        owner.rvRoot.setVisibility(View.VISIBLE);
                        owner.upAdapter.setPageTitles(owner.movieDetail.getPageTitles());
                        if (owner.kindListener != null) {
                            owner.kindListener.onItemSelected(playPage > 0 ? playPage : 0);
                        }
                    }
                    break;
                case R.id.details_op_fav:
                    // Only the local flag and label change here. The server update happens once,
                    // in release.
                    if (owner.movieDetail != null) {
                        owner.isFav = !owner.isFav;
                        owner.favButton.setText(owner.getString(owner.isFav ? R.string.vod_unfav : R.string.vod_fav));
                    }
                    break;
                case R.id.details_op_fulls:
                    if (owner.prepared) {
                        owner.setFullScreen(true);
                    }
                    break;
                case R.id.decode_btn:
                    int dec_index = AppAdapter.getInstance().getInt("dec_index");
                    // Flips between hardware (0) and software (1). Any stored value other than 1
                    // switches to software. The toast names the decoder being switched to, and the
                    // button label then names the other one.
                    if (dec_index != 1) {
                        AppMain.showToast(String.format(
                                AppMain.res().getString(R.string.change_dec),
                                owner.getString(R.string.sf_dec))
                        );
                        dec_index = 1;
                    } else if (dec_index == 1) {
                        AppMain.showToast(String.format(
                                AppMain.res().getString(R.string.change_dec),
                                owner.getString(R.string.hw_dec))
                        );
                        dec_index = 0;
                    }
                    owner.decodeButton.setText(dec_index == 0 ? AppMain.res().getString(R.string.sf_dec) : AppMain.res().getString(R.string.hw_dec));
                    AppAdapter.getInstance().saveInt("dec_index", dec_index);
                    owner.refreshMediaCodec();

                    // 每次修改完MediaCodec重新播放视频
                    VodDetailFragment.savePlayProgress(owner);
                    // The player is stopped and released after the progress is saved. The fetch
                    // that follows starts a new player at that position under the updated codec
                    // preferences.
                    if (owner.videoView != null) {
                        owner.videoView.stopPlayback();
                        owner.videoView.releasePlayer();
                    }
                    Utils.sendMsg(owner.handler, MSG_FETCH_PLAY_URL);
                    break;
                case R.id.details_op_4_3:
                    owner.setAspectRatio(IjkVideoView.RenderView.AR_4_3_FIT_PARENT);
                    break;
                case R.id.details_op_16_9:
                    owner.setAspectRatio(IjkVideoView.RenderView.AR_16_9_FIT_PARENT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Focus on Play shows the overview and hides the episode lists. Focus on the episode button
     * does the reverse, in the same way as clicking it.
     */
    public static final class FocusHandler implements View.OnFocusChangeListener {
        public VodDetailFragment owner;

        public FocusHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean focused) {
            if (owner == null) {
                return;
            }

            int viewID = view.getId();
            if (focused) {
                // Every focus gain is recorded, whatever the view, so setFullScreen can restore
                // focus.
                owner.lastFocusView = view;
                switch (viewID) {
                    case R.id.details_op_play:
                        if (owner.rvRoot.isShown()) {
                            owner.rvRoot.setVisibility(View.GONE);
                        }
                        if (!owner.overviewLayout.isShown()) {
                            owner.overviewLayout.setVisibility(View.VISIBLE);
                            // Posted so the play button takes focus again after the overview
                            // becomes visible.
                            owner.playButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.setFocusable(owner.playButton, true, true);
                                }
                            });
                        }
                        break;
                    case R.id.details_op_juji:
                        if (owner.overviewLayout.isShown()) {
                            owner.overviewLayout.setVisibility(View.GONE);
                        }
                        if (!owner.rvRoot.isShown()) {
                            int playIndex = owner.movie.getPlayPos();
                            int selPos    = playIndex == -1 ? -1 : playIndex / 40;
                            owner.upAdapter.setCurPage(selPos);
                            owner.upAdapter.setSelIndex(-1);
                            owner.rvRoot.setVisibility(View.VISIBLE);
                            owner.upAdapter.setPageTitles(owner.movieDetail.getPageTitles());
                            if (owner.kindListener != null) {
                                owner.kindListener.onItemSelected(selPos > 0 ? selPos : 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts on key-down only; key-up returns false at once. Returning true consumes the key, which
     * stops the default focus move or back navigation.
     */
    public static final class KeyHandler implements View.OnKeyListener {
        public VodDetailFragment owner;

        public KeyHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean result     = false;
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return result;
            }

            if (owner == null) {
                return result;
            } else {
                int viewID = view.getId();
                Log.d("SubMenuFocus", "MOnKey v=" + describeView(view) + " key=" + KeyEvent.keyCodeToString(keyCode));
                switch (keyCode) {
                // The first Left shows the control bar at the current position. Each further Left
                // while the bar is visible moves the target back 30 s (clamped at 0), previews it
                // and restarts the 500 ms delay, so rapid presses add up to a single seek.
                // Example: at 100 000 ms, two quick presses preview 40 000 and seek once. The bar
                // hides 5 s after the last press.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (viewID == R.id.video_view) {
                        Utils.removeMsg(owner.handler, MSG_EXIT_CTRL_BAR);
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(owner.handler, MSG_REALLY_SEEK);
                            Utils.removeMsg(owner.handler, MSG_CTRL_SEEK_BAR);
                            owner.seekPosition -= owner.seekStepMs;
                            if (owner.seekPosition < 0) {
                                owner.seekPosition = 0;
                            }

                            VodDetailFragment.updateSeekBarAt(owner, owner.seekPosition);
                            Utils.sendMsg(owner.handler, MSG_REALLY_SEEK, 500L);
                            setCtrlIcon(owner, true, R.drawable.ic_liv_left);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            VodDetailFragment.updateSeekBar(owner);
                            owner.seekPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, MSG_CTRL_SEEK_BAR, 1000L);
                        }
                        Utils.sendMsg(owner.handler, MSG_EXIT_CTRL_BAR, 5000L);

                        result = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Centre and Enter pause or resume only once prepared. They are still consumed
                    // on the video while loading.
                    if (viewID == R.id.video_view) {
                        if (owner.prepared) {
                            if (owner.videoView.isPlaying()) {
                                owner.videoView.pause();
                                setCtrlIcon(owner, true, R.drawable.ic_liv_stop);
                            } else {
                                owner.videoView.start();
                                setCtrlIcon(owner, false, 0);
                            }
                        }

                        result = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (viewID == R.id.video_view) {
                        Utils.removeMsg(owner.handler, MSG_EXIT_CTRL_BAR);
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(owner.handler, MSG_REALLY_SEEK);
                            Utils.removeMsg(owner.handler, MSG_CTRL_SEEK_BAR);
                            // Clamped at durationMs. MSG_REALLY_SEEK then moves a target exactly
                            // at the end back by 30 s.
                            owner.seekPosition += owner.seekStepMs;
                            if (owner.seekPosition > owner.durationMs) {
                                owner.seekPosition = owner.durationMs;
                            }

                            VodDetailFragment.updateSeekBarAt(owner, owner.seekPosition);
                            Utils.sendMsg(owner.handler, MSG_REALLY_SEEK, 500L);
                            setCtrlIcon(owner, true, R.drawable.ic_liv_right);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            VodDetailFragment.updateSeekBar(owner);
                            owner.seekPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, MSG_CTRL_SEEK_BAR, 1000L);
                        }
                        Utils.sendMsg(owner.handler, MSG_EXIT_CTRL_BAR, 5000L);

                        result = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from any button except Play enters the page tabs when at least one page
                    // exists. The button row is blocked, the tab row is enabled, and after layout
                    // the selected tab, or the playing page (playPos / 40) if none is selected,
                    // takes focus.
                    if (viewID == R.id.details_op_fulls || viewID == R.id.details_op_juji || viewID == R.id.details_op_fav ||
                        viewID == R.id.details_op_4_3 || viewID == R.id.details_op_16_9 || viewID == R.id.decode_btn
                    ) {
                        if (owner.upAdapter.pageCount > 0) {
                            ViewUtils.setFocusable(owner.opRoot, false, false);
                            owner.opRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            ViewUtils.setFocusable(owner.upRoot, true, false);
                            ViewUtils.setFocusable(owner.upList, true, true);

                            int selPos  = owner.upAdapter.selectedIndex;
                            int playPos = owner.movie.getPlayPos();
                            int curPos  = selPos == -1 ? (playPos / 40) : selPos;
                            owner.upAdapter.setSelIndex(curPos);
                            owner.upList.post(new Runnable() {
                                @Override
                                public void run() {
                                    owner.upRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    EpisodeTabAdapter adapter = owner.upAdapter;
                                    adapter.setSelection(adapter.selectedIndex);
                                }
                            });
                        }
                    } else {
                        owner.contentRoot.isShown();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    View mr = owner.menuRoot;
                    // Back closes an open menu first, from any view. On the video it then closes
                    // the control bar, and only when neither is open does it leave full screen.
                    // Otherwise Back is not consumed.
                    if (mr != null && mr.isShown()) {
                        owner.hideMenuBar();
                        result = true;
                        break;
                    }
                    if (viewID == R.id.video_view) {
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.sendMsg(owner.handler, MSG_EXIT_CTRL_BAR);
                            result = true;
                        } else {
                            if (!owner.contentRoot.isShown()) {
                                owner.setFullScreen(false);
                                result = true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // Menu toggles the menu bar and is always consumed. Opening it refreshes the
                    // submenu for the open entry, attaches the focus logger once, and after layout
                    // focuses the open entry in the top-level menu.
                    if (owner.menuRoot != null && owner.menuRoot.isShown()) {
                        owner.hideMenuBar();
                    } else {
                        if (owner.menuRoot != null) {
                            owner.refreshSubMenu();
                            owner.menuRoot.setVisibility(View.VISIBLE);
                            if (owner.getView() != null && owner.focusLogger == null) {
                                owner.focusLogger = new GlobalFocusLogger();
                                owner.getView().getViewTreeObserver().addOnGlobalFocusChangeListener(owner.focusLogger);
                            }
                            Log.d("SubMenuFocus", "showMenuBar: curFocus=" + describeView(owner.getActivity() == null ? null : owner.getActivity().getCurrentFocus()));
                            owner.menuRoot.post(new SelectTask(owner));
                        }
                    }
                    result = true;
                    break;
                default:
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Listens to the page tabs. Selecting a tab shows that page's episodes (up to 40) in the grid,
     * with the playing episode marked if it falls on that page.
     */
    public static final class PageItemListener implements ItemClickListener {
        public VodDetailFragment owner;

        public PageItemListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int position) {
            if (owner == null) {
                return;
            }
            // Skips the rebuild when the tab is already selected. Callers that need a rebuild set
            // the selection to -1 first.
            if (position != owner.upAdapter.selectedIndex) {
                owner.upAdapter.setSelIndex(position);

                // Example: tab 2 of a 95-episode movie gives range 80 to 95 after clipping.
                // playPos 85 lies inside, so 85 is marked; playPos 10 gives -1, so nothing is
                // marked.
                int pageNum      = 40;
                int playUrlIndex = owner.movie.getPlayPos();
                int pageStart    = position * pageNum;
                int pageEnd      = pageStart + pageNum;
                int urlSize      = owner.movieDetail.getPlayUrlNum();
                if (pageEnd > urlSize) {
                    pageEnd = urlSize;
                }
                int selPage    = (pageStart <= playUrlIndex && playUrlIndex < pageEnd) ? playUrlIndex : -1;

                owner.downAdapter.setPageRange(pageStart, pageEnd, selPage);
            }
        }

        @Override
        public final void onItemKey(int position, int keyEvent) {
            if (owner == null) {
                return;
            }

            switch (keyEvent) {
                // Up and Down both block the tab row first, so focus cannot remain there. The
                // posted tasks then re-enable the target row after layout.
                case KeyEvent.KEYCODE_DPAD_UP:
                    ViewUtils.setFocusable(owner.upRoot, false, false);
                    ViewUtils.setFocusable(owner.upList, false, false);
                    owner.upRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocusable(owner.opRoot, true, false);

                    owner.opRoot.post(new LeftFocusTask(this));
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ViewUtils.setFocusable(owner.upRoot, false, false);
                    ViewUtils.setFocusable(owner.upList, false, false);
                    owner.upRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    ViewUtils.setFocusable(owner.downRoot, true, false);
                    ViewUtils.setFocusable(owner.downList, true, true);
                    owner.downList.post(new RightFocusTask(this));
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            // Same range computation as onItemSelected, for clicks on a tab.
            if (position != owner.upAdapter.selectedIndex) {
                owner.upAdapter.setSelIndex(position);

                int pageNum      = 40;
                int playUrlIndex = owner.movie.getPlayPos();
                int pageStart    = position * pageNum;
                int pageEnd      = pageStart + pageNum;
                int urlSize      = owner.movieDetail.getPlayUrlNum();
                if (pageEnd > urlSize) {
                    pageEnd = urlSize;
                }
                int selPage    = (pageStart <= playUrlIndex && playUrlIndex < pageEnd) ? playUrlIndex : -1;

                owner.downAdapter.setPageRange(pageStart, pageEnd, selPage);
            }
        }
    }

    public static final class EpisodeItemListener implements ItemClickListener {
        public VodDetailFragment owner;

        public EpisodeItemListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int position) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (owner == null) return;
            // Remembers the focused cell so RightFocusTask can return to it when focus comes back
            // down from the tabs.
            owner.downAdapter.focusIndex = position;
        }

        @Override
        public final void onItemKey(int position, int keyEvent) {
            if (owner == null) {
                return;
            }

            // Only Up on the first row (positions 0 to downSpanCount - 1, that is 0 to 9) leaves
            // the grid for the tabs. Up on lower rows moves within the grid.
            if (keyEvent == KeyEvent.KEYCODE_DPAD_UP && position < owner.downSpanCount) {
                ViewUtils.setFocusable(owner.downRoot, false, false);
                ViewUtils.setFocusable(owner.downList, false, false);
                owner.downRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ViewUtils.setFocusable(owner.upRoot, true, false);
                ViewUtils.setFocusable(owner.upList, true, true);

                owner.opRoot.post(new PageFocusTask(this));
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (owner == null) {
                return;
            }
            // Grid positions are relative to the page, and adding pageStart turns them into
            // episode indexes. Example: cell 5 on page 2 is episode 85.
            position += owner.downAdapter.pageStart;

            // Clicking the episode already playing and prepared just enters full screen instead of
            // fetching it again.
            if (position == owner.movie.getPlayPos() && owner.prepared) {
                owner.setFullScreen(true);
                return;
            }
            int playUrlPageIndex = position / 40;
            owner.movie.setPlayPos(position);

            // Example: choosing episode 85 while page 1 is current switches the page to 2 (85 /
            // 40). The grid then marks 85 as playing before the fetch starts.
            if (owner.upAdapter.curPage != playUrlPageIndex) {
                if (owner.upAdapter.pageListener != null) {
                    owner.upAdapter.pageListener.onPageChanged(owner.upAdapter, false);
                }
                owner.upAdapter.setCurPage(playUrlPageIndex);
            }
            owner.downAdapter.clearPlayIndex();
            owner.downAdapter.setPlayIndex(position);

            Utils.sendMsg(owner.handler, MSG_FETCH_PLAY_URL);
        }
    }

    /**
     * Called when the player finishes preparing. It cancels the watchdog, records the duration,
     * hooks the subtitle engine to this player, rebuilds the audio track list, and then posts
     * MSG_AUDIO so the menu matches the new tracks.
     */
    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public VodDetailFragment owner;

        public PreparedListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onPrepared(IMediaPlayer mp) {
            if (owner == null) return;

            Utils.removeMsg(owner.handler, MSG_MARK_PLAY_ERROR);
            owner.prepared = true;
            owner.bufferReady = true;
            sendLoadingState(owner, false);

            owner.durationMs  = owner.videoView.getDuration();
            owner.durationSec = owner.videoView.getDuration() / 1000;
            owner.totalTimeText.setText(ViewUtils.formatTime(owner.durationSec));
            // The total is stored so that release can tell a finished episode from one that is
            // still in progress.
            owner.vodUrl.setPlayTotalProgress(owner.durationMs);

            if (owner.subtitleView != null) {
                owner.subtitleView.engine.player = mp;
                SubHelper.getInstance().loadSubtitle(
                        owner.getContext(), owner.getSubtitleUrl(currentLang(owner)), owner.handler);
            }

            // 首次播放（或重播）时，建立selectTrack上的Track的Index表
            if (owner.videoView != null) {
                // Keeps only the audio tracks with an IjkMediaFormat, labelling each by its
                // 1-based order and storing its player index. The player's selected index is
                // translated into a list position. Example: tracks video, audio, audio with track
                // 2 selected give values 1 and 2 and a selectedAudioIndex of 1.
                owner.audioTracks.clear();
                ITrackInfo[] tracks = owner.videoView.getTrackInfo();
                int trackLen = tracks != null ? tracks.length : 0;
                int selectedIndex;
                IjkMediaPlayer p = DensityHelper.toIjkPlayer(owner.videoView.mediaPlayer);
                if (p == null) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = p.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                }
                for (int i = 0; i < trackLen; ++i) {
                    ITrackInfo info = tracks[i];
                    if (info.getFormat() instanceof IjkMediaFormat && ITrackInfo.MEDIA_TRACK_TYPE_AUDIO == info.getTrackType()) {
                        if (selectedIndex == i) {
                            selectedIndex = owner.audioTracks.size();
                        }
                        owner.audioTracks.add(new DetailsRvItem(owner.getString(R.string.audio_track_fmt, owner.audioTracks.size() + 1), String.valueOf(i), 1, null));
                    }
                }

                owner.selectedAudioIndex = selectedIndex;

                // A track the user chose earlier is selected again on each new prepare, as long as
                // that position still exists. Parse or selection failures are only logged.
                if (owner.selectedAudio >= 0 && owner.selectedAudio < owner.audioTracks.size()) {
                    try {
                        int trackId = Integer.parseInt(((DetailsRvItem)owner.audioTracks.get(owner.selectedAudio)).getVal());
                        IjkMediaPlayer player = DensityHelper.toIjkPlayer(owner.videoView.mediaPlayer);
                        if (player != null) {
                            player.selectTrack(trackId);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "selectTrack error: ", e);
                    }
                }
            }

            Utils.sendMsg(owner.handler, MSG_AUDIO);
        }
    }

    /**
     * Buffering start shows loading and arms the same 30 s watchdog as a new play. Buffering end
     * cancels it, resumes playback if it is not playing, and hides the end-of-series tip. The
     * method always returns false.
     */
    public static final class InfoListener implements IMediaPlayer.OnInfoListener {
        public VodDetailFragment owner;

        public InfoListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int arg2) {
            if (owner == null) {
                return false;
            }

            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    owner.bufferReady = false;
                    sendLoadingState(owner, true);
                    Utils.sendMsg(owner.handler, MSG_MARK_PLAY_ERROR, 30000L);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.removeMsg(owner.handler, MSG_MARK_PLAY_ERROR);
                    owner.bufferReady = true;
                    if (!owner.videoView.isPlaying()) owner.videoView.start();
                    sendLoadingState(owner, false);
                    if (owner.playTipsText.isShown()) owner.playTipsText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {
        public VodDetailFragment owner;

        public ErrorListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        /**
         * Any error clears prepared and retries at once through MSG_MARK_PLAY_ERROR, which flags a
         * host switch for the refetched URL. Returning false leaves the error unconsumed.
         */
        @Override
        public final boolean onError(IMediaPlayer mp, int what, int extra) {
            if (owner == null) return false;

            owner.prepared = false;
            Utils.sendMsg(owner.handler, MSG_MARK_PLAY_ERROR);
            return false;
        }
    }

    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public VodDetailFragment owner;

        public CompletionListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        /**
         * Stops the seek loops, resets the stored progress to 0 and fills the bar. On the last
         * episode (playPos + 1 equals the URL count) the end tip appears. Otherwise a
         * multi-episode movie moves to the next episode and fetches it. Example: with 12 URLs,
         * finishing position 3 plays position 4.
         */
        @Override
        public final void onCompletion(IMediaPlayer mp) {
            if (owner == null) return;

            owner.prepared = false;
            Utils.removeMsg(owner.handler, MSG_CTRL_SEEK_BAR);
            Utils.removeMsg(owner.handler, MSG_REALLY_SEEK);

            owner.vodUrl.setPlayProgress(0);
            VodDetailFragment.updateSeekBarAt(owner, owner.durationMs);

            int urlSize = owner.movieDetail.getPlayUrlNum();
            if ((urlSize) == (owner.movie.getPlayPos() + 1)) {
                owner.playTipsText.setVisibility(View.VISIBLE);
            } else if (urlSize > 1) {
                owner.movie.setPlayPos(owner.movie.getPlayPos() + 1);
                Utils.sendMsg(owner.handler, MSG_FETCH_PLAY_URL);
            }
        }
    }

    /**
     * Passes every touch on the video to the tap detector and always returns true, so the view
     * keeps receiving the whole gesture whatever the detector reports.
     */
    public static final class TouchHandler implements View.OnTouchListener {
        public TapDetector gestureDetector;

        public TouchHandler(VodDetailFragment fragment) {
            gestureDetector = new TapDetector(fragment.getActivity(), new GestureHandler(fragment));
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            boolean handled = gestureDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + handled);
            return true;
        }
    }

    /**
     * Handles the second-level menu, which lists audio tracks or subtitle languages depending on
     * currentSubLang.
     */
    public static final class SubMenuListener implements ItemClickListener {
        public VodDetailFragment owner;

        public SubMenuListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemKey(int position, int fromID) {
            if (owner == null) return;

            switch (fromID) {
                // 在二级菜单上按返回/菜单/上，隐藏字幕选项
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_DPAD_UP:
                    owner.hideMenuBar();
                    break;
                // 在二级菜单上按下，选中一级菜单的当前项
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    owner.menuAdapter.setSelection(findSubIndex(owner));
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (owner == null) return;
            // In audio mode, a click selects the player track stored at that position and records
            // it as the user's choice, which onPrepared reapplies to later players.
            if (owner.getString(R.string.audio_track).equals(owner.currentSubLang)) {
                if (owner.audioTracks != null && position < owner.audioTracks.size()) {
                    try {
                        int trackId = Integer.parseInt(((DetailsRvItem)owner.audioTracks.get(position)).getVal());
                        IjkMediaPlayer p = DensityHelper.toIjkPlayer(owner.videoView.mediaPlayer);
                        if (p != null) {
                            p.selectTrack(trackId);
                        }
                        owner.selectedAudio = position;
                        owner.selectedAudioIndex = position;
                        owner.subMenuAdapter.setSelIndex(position);
                    } catch (Exception e) {
                        Log.e(TAG, "selectTrack error: ", e);
                    }
                }
                return;
            }

            // The last item opens the subtitle settings page
            int count = owner.subMenuAdapter.getItemCount();
            if (position == count - 1) {
                FragmentActivity activity = owner.getActivity();
                SimpleSubtitleView subView = owner.subtitleView;
                if (activity != null) {
                    DialogFragment dialog = new SubSetMainPage(subView);
                    FragmentManager fm = activity.getSupportFragmentManager();
                    dialog.show(fm, "SubSetMainPage");
                }
                return;
            }

            // Subtitle positions map directly to sub_val_arr. A position past its end falls back
            // to the zh-CN code.
            String[] vals = owner.getResources().getStringArray(R.array.sub_val_arr);
            String s_title = owner.subMenuAdapter.getItem(position);
            String s_val = position < vals.length ? vals[position] : "zh-CN";

            // Clears the subtitles on screen and a pending message in the subtitle engine before
            // the new language loads.
            if (owner.subtitleView != null) {
                owner.subtitleView.setSubtitles(null);
                Handler subHandler = owner.subtitleView.engine.handler;
                if (subHandler != null) subHandler.removeMessages(2184);
            }

            AppMain.showToast(owner.getString(R.string.sub_load_tips, s_title));

            SharedPreferences sp = ConfigManager.getInstance().prefs;
            SharedPreferences.Editor prefs = null;
            if (sp != null) prefs = sp.edit();
            if (prefs != null) {
                // The language is stored under SUB_LANG with commit, which writes synchronously
                // before the subtitle load starts below.
                prefs.putString("SUB_LANG", s_val);
                prefs.commit();
            }

            View vv = owner.subtitleView;
            if (vv != null) {
                vv.setVisibility(View.VISIBLE);
                // Loads the new language for the current episode by the chosen value directly,
                // without reading the saved setting back.
                SubHelper.getInstance().loadSubtitle(
                        owner.getContext(), owner.getSubtitleUrl(s_val), owner.handler);
            }

            // 更新二级选择菜单的选中项目
            owner.subMenuAdapter.setSelIndex(position);
        }

        @Override
        public final void onItemSelected(int position) {
        }
    }

    /**
     * Handles the top-level menu. Moving the selection to another entry switches the second-level
     * menu at once.
     */
    public static final class MenuListener implements ItemClickListener {
        public VodDetailFragment owner;

        public MenuListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int position) {
            if (owner == null) return;
            String nav = owner.menuAdapter.getItem(position);
            if (nav != null && !nav.equals(owner.currentSubLang)) {
                owner.currentSubLang = nav;
                owner.refreshSubMenu();
            }
        }

        @Override
        public final void onItemKey(int position, int fromID) {
            if (owner == null) return;

            switch (fromID) {
                // 在一级菜单上按上，选中二级菜单的当前项
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and a click both send focus to the second-level menu's selected item.
                    owner.subMenuAdapter.setSelection(owner.subMenuAdapter.selectedIndex);
                    break;
                // 在一级菜单上按返回/菜单，隐藏字幕选项
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    owner.hideMenuBar();
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (owner == null) return;
            owner.subMenuAdapter.setSelection(owner.subMenuAdapter.selectedIndex);
        }
    }

    /**
     * Each token builds fresh request headers. If a player exists they go straight to it and the
     * pending copy is cleared; otherwise they are left in videoView.headers for the next player.
     */
    public static final class TokenListener extends OnSimpleActListener {
        public VodDetailFragment owner;

        public TokenListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onToken() {
            if (owner == null) {
                return;
            }

            if (owner.actManager != null) {
                Map<String, String> mapInfo = owner.actManager.buildInnerHeaders(owner.getContext(), false);
                if (mapInfo == null) return;

                if (owner.videoView != null) {
                    owner.videoView.headers = mapInfo;
                    if (owner.videoView.mediaPlayer != null) {
                        owner.videoView.mediaPlayer.updateHeader(mapInfo);
                        owner.videoView.headers = null;
                    }
                }

                // Only the first token after a start that waited for one fetches the play URL, and
                // only once the details are loaded. needToken is cleared so later tokens only
                // refresh the headers.
                if (owner.needToken && owner.movieDetail != null) {
                    owner.needToken = false;
                    Utils.sendMsg(owner.handler, MSG_FETCH_PLAY_URL);
                }
            }
        }
    }

    public static final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Last drag percent. A new touch reuses it as the starting point while bufferReady is
         * false.
         */
        public int               lastSeekPercent;
        public VodDetailFragment owner;

        public GestureHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            if (owner != null && owner.prepared) {
                Utils.removeMsg(owner.handler, MSG_REALLY_SEEK);
                Utils.removeMsg(owner.handler, MSG_CTRL_SEEK_BAR);
                MLog.d(TAG, "onDown " + owner.startSeekPercent + " old");
                if (owner.bufferReady) {
                    // Example: a position of 900 000 of 3 600 000 ms gives 25. The long multiply
                    // keeps position times 100 from overflowing int on long videos.
                    owner.startSeekPercent = (int)(owner.videoView.getCurrentPosition() * 100L / owner.durationMs);
                } else {
                    owner.startSeekPercent = lastSeekPercent;
                }
                MLog.d(TAG, "onDown " + owner.startSeekPercent + " new");
                // Seek mode is reset on every touch, so each drag must qualify again. The bar
                // refresh and the 5 s hide are scheduled even for a plain tap.
                owner.seekMode = NoneMode;

                Utils.sendMsg(owner.handler, MSG_CTRL_SEEK_BAR, 1000L);
                Utils.sendMsg(owner.handler, MSG_EXIT_CTRL_BAR, 5000L);
            }
            return false;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));

            if (owner != null && owner.prepared) {
                switch (owner.seekMode) {
                    case NoneMode:
                        // A scroll enters seek mode only when its horizontal distance exceeds its
                        // vertical one by more than scrollThreshold. That first step shows the bar
                        // but does not seek.
                        if (Math.abs(distanceX) - Math.abs(distanceY) > owner.scrollThreshold) {
                            owner.seekMode = SeekMode;
                            Utils.removeMsg(owner.handler, MSG_EXIT_CTRL_BAR);
                            Utils.removeMsg(owner.handler, MSG_REALLY_SEEK);
                            if (!owner.videoCtrlRoot.isShown()) {
                                owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                                VodDetailFragment.updateSeekBar(owner);
                                Utils.sendMsg(owner.handler, MSG_CTRL_SEEK_BAR, 1000L);
                            }
                            Utils.sendMsg(owner.handler, MSG_EXIT_CTRL_BAR, 5000L);
                        }
                        break;
                    // 滑动SeekBar
                    case SeekMode:
                        // The drag distance as a share of the screen width is added to the start
                        // percent. Example: start 25, width 1920 and a 480 px drag give 25 + 25 =
                        // 50, so the target is half the duration. The result is clamped to 0 to
                        // 100 and applied 500 ms after the last move.
                        float newSeek = e2.getX() - e1.getX();
                        Utils.removeMsg(owner.handler, MSG_EXIT_CTRL_BAR);
                        Utils.removeMsg(owner.handler, MSG_REALLY_SEEK);
                        Utils.removeMsg(owner.handler, MSG_CTRL_SEEK_BAR);
                        float startPercent = owner.startSeekPercent;
                        lastSeekPercent = (int) ((newSeek / owner.screenWidth * 100) + startPercent);
                        if (lastSeekPercent > 100) lastSeekPercent = 100;
                        else if (lastSeekPercent < 0) lastSeekPercent = 0;
                        owner.seekPosition = (int) (((long)owner.durationMs * lastSeekPercent) / 100L);

                        VodDetailFragment.updateSeekBarAt(owner, owner.seekPosition);
                        Utils.sendMsgArg12(owner.handler, owner.seekPosition, lastSeekPercent, MSG_REALLY_SEEK, 500L);
                        setCtrlIcon(owner, true, newSeek > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);

                        Utils.sendMsg(owner.handler, MSG_EXIT_CTRL_BAR, 5000L);
                        break;
                    default:
                        break;
                }
            }
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // Tapping the video pauses or resumes like the centre key, but only once prepared.
            if (owner == null) {
                return true;
            }

            if (owner.prepared) {
                if (owner.videoView.isPlaying()) {
                    owner.videoView.pause();
                    setCtrlIcon(owner, true, R.drawable.ic_liv_stop);
                } else {
                    owner.videoView.start();
                    setCtrlIcon(owner, false, 0);
                }
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    /**
     * Logs every focus change in the view tree while the menu bar is open. Menu attaches it and
     * hideMenuBar removes it.
     */
    public static final class GlobalFocusLogger implements ViewTreeObserver.OnGlobalFocusChangeListener {
        @Override
        public void onGlobalFocusChanged(View old, View now) {
            Log.d("GlobalFocus", "onFocusChanged " + describeView(old) + " -> " + describeView(now));
        }
    }

    /**
     * Posted when the menu opens, so it runs after layout. It lets the menu take focus before its
     * items and then focuses the open entry.
     */
    public static final class SelectTask implements Runnable {
        private VodDetailFragment owner;

        SelectTask(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.menuView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            owner.menuAdapter.setSelection(findSubIndex(owner));
        }
    }

    /**
     * Posted after Up from the tabs. It lets the button row's children take focus again and
     * focuses the episode button.
     */
    public static final class LeftFocusTask implements Runnable {
        private PageItemListener owner;

        LeftFocusTask(PageItemListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.owner.opRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            ViewUtils.setFocusable(owner.owner.jujiButton, true, true);
        }
    }

    /**
     * Posted after Down from the tabs, so that the grid accepts focus again by the time it runs.
     */
    public static final class RightFocusTask implements Runnable {
        private PageItemListener owner;

        RightFocusTask(PageItemListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.owner.downRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // The grid takes the focus on its last focused episode (the first one to begin with).
            owner.owner.downAdapter.setSelection(owner.owner.downAdapter.focusIndex);
        }
    }

    /**
     * Posted after Up from the grid's first row. It lets the tab row's children take focus and
     * focuses the selected tab.
     */
    public static final class PageFocusTask implements Runnable {
        private EpisodeItemListener owner;

        PageFocusTask(EpisodeItemListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.owner.upRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EpisodeTabAdapter adapter = owner.owner.upAdapter;
            adapter.setSelection(adapter.selectedIndex);
        }
    }
}
