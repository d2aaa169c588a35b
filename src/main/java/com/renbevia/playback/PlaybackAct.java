/*
 * Runs a TV catch-up screen: a channel list, a horizontal row of dates, the programme guide (EPG)
 * of the chosen channel and date, and an ExoPlayer window that can go full screen. When activation
 * is reported valid, ActListener queues a ChalEpgManager channel refresh. Its completion posts
 * message 35 to the static MessageHandler, which fills the channel and week adapters and asks
 * updateEpg for the first date. EPG results come back through EpgDataListener into EpgAdapter.
 * Clicking a programme calls playEpg, which builds an HLS source with start and end times and the
 * static user id and token as headers. The nested listeners reach the screen only through their
 * activity field, which releaseResources sets to null.
 */
package com.renbevia.playback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ui.FocusUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.speech2.ActionDispatcher;
import speech.ChalEpgManager;
import com.rendara.listeners.OnAdapterItemListener;
import listeners.OnEpgListener;
import app.widget.WeekItemDecoration;
import app.widget.dialog.UpdateDialog;

import com.android.sotv.R;
import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalAdapter;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgAdapter;
import com.vallarex.playback.EpgObj;
import com.vallarex.playback.WeekAdapter;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.utils.AppMain;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class PlaybackAct extends BaseActivity implements OnFocusChangeListener, PlaybackPreparer {
    public static final String TAG = "TV_BACK";
    /**
     * Static, so the nested static listeners can post to it through Utils.sendMsg. Each onCreate
     * replaces it, and releaseResources clears it only while it still points at that instance.
     */
    public static MessageHandler myHandler;
    /**
     * The same meter goes into AppMain.buildDataSourceFactory in onCreate and into the player
     * builder in initPlayer.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * The static block below sets its policy once, at class load. onCreate installs it as the
     * process-wide default CookieHandler.
     */
    public static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();

    /**
     * It is built in onCreate with the no-argument Handler constructor, so it uses the main
     * looper. Messages posted from any thread are therefore handled on the UI thread.
     */
    public static class MessageHandler extends Handler {
        public PlaybackAct activity;

        public MessageHandler(PlaybackAct activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // This is null once releaseResources has detached the handler. A message that is still
            // delivered then does nothing.
            PlaybackAct act = this.activity;
            if (null == act) {
                return;
            }

            switch (msg.what) {
                // Hides the spinner and shows the selected channel's order and title in the
                // header.
                case 33: {
                    activity.loading.setVisibility(View.GONE);

                    activity.tv_back_current_channel.setText(activity.selOrder + "   " + activity.selTitle);
                }
                break;
                case 34: {
                    // Ends the whole process through System.exit(0).
                    exitApp(act);
                }
                break;
                case 35: {
                    // Both conditions must hold. Otherwise the message is dropped and no adapter
                    // is touched.
                    if (UsrInfo.Ins().isLoginOK() && activity.playBackHelper.hasData.get()) {
                        if (null != activity.actDialog) {
                            activity.actDialog.dismiss();
                        }
                        activity.findViewById(R.id.bg_start).setVisibility(View.GONE);
                        activity.videoPlayer.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.load_frame).setVisibility(View.GONE);

                        final PlaybackAct ui = activity;
                        // Channel 0 becomes current. Selecting the row and marking date 0 are
                        // posted so they run after the lists have taken the new data.
                        ui.chalAdapter.setDatas(ui.playBackHelper.chals);
                        ui.chalAdapter.setCurChalIndex(0);
                        ui.chalList.post(new Runnable() {
                            @Override
                            public void run() {
                                ui.chalList.setSelection(0);
                            }
                        });
                        ui.weekAdapter.setDatas(ui.playBackHelper.chalDates);
                        ui.weekRootV.post(new Runnable() {
                            @Override
                            public void run() {
                                ui.weekAdapter.markCurDate(0);
                            }
                        });
                        // Loads the guide for date index 0 of the selected channel. The result
                        // arrives later through EpgDataListener.
                        ui.updateEpg(0);
                    }
                }
                break;
                case 4: {
                    // Reads the keys that onUpdate wrote. The dialog is shown only when the file
                    // is present and exists on disk.
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        File f = (File) (bundle.getSerializable("FILE_KEY"));
                        String info = bundle.getString("INFO_KEY");
                        if (null != f && f.exists()) {
                            UpdateDialog d = new UpdateDialog(activity, R.style.Dialog, info);
                            d.apkFile = f;
                            d.show();
                        }
                    }
                }
                break;
            }
        }
    }

    public static void exitApp(PlaybackAct act) {
        System.exit(0);
    }

    /**
     * Receives ActionDispatcher callbacks. onCreate and onStart register it and
     * unregisterListeners removes it. Each callback returns at once when releaseResources has
     * cleared activity.
     */
    public static class ActListener extends OnSimpleActListener {
        public PlaybackAct activity;

        public ActListener(PlaybackAct activity) {
            this.activity = activity;
        }

        /**
         * When valid is false, the info text is returned as the result with RESULT_OK and the
         * screen closes through onBackPressed. When valid is true, the saved programme may be
         * replayed and a channel refresh is queued. onCreate also calls this directly with the
         * current login state.
         */
        @Override
        public void onAct(final boolean valid, final String info) {
            final Activity act = this.activity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read again inside the runnable, because releaseResources may clear the field
                    // between posting and running.
                    PlaybackAct act = activity;
                    if (null == act) {
                        return;
                    }

                    if (!valid) {
                        Intent intent = new Intent();
                        intent.putExtra("INFO_KEY", info);
                        activity.setResult(RESULT_OK, intent);
                        activity.onBackPressed();
                    } else {
                        if (null != activity.playBackHelper) {
                            replayIfNeeded(act);

                            ChalEpgManager helper = activity.playBackHelper;
                            // fetching ensures the load task is queued only once, even if
                            // activation is reported again. hasData is cleared first so that
                            // message 35 ignores stale data until the task sets it.
                            if (!helper.fetching.get()) {
                                helper.hasData.set(false);

                                helper.fetching.set(true);
                                ActionDispatcher.getInstance().submit(new ChalEpgManager.ChalListRefreshTask(helper));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Copies the newest id and token into the static header fields and replays the saved
         * programme if a replay is pending.
         */
        @Override
        public void onToken() {
            PlaybackAct act = this.activity;
            if (null == act) {
                return;
            }

            replayIfNeeded(act);
        }

        /**
         * Hands off to message 35. The handler then checks hasData before using the helper's
         * lists.
         */
        @Override
        public void onGetDataOver() {
            MLog.d(TAG, "onGetDataOver");

            final PlaybackAct act = activity;
            if (null == act) {
                return;
            }

            Utils.sendMsg(myHandler, 35);
        }

        /**
         * The bundle keys must match the ones case 4 reads.
         */
        @Override
        public void onUpdate(File f, String info) {
            PlaybackAct act = this.activity;
            if (null == act) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_KEY", f);
            bundle.putString("INFO_KEY", info);

            Utils.sendMsg(myHandler, bundle, 4);
        }
    }

    /**
     * Registered with playBackHelper in onCreate and onStart. It receives the guide that an
     * EpgLoadTask from updateEpg has loaded.
     */
    public static class EpgDataListener implements OnEpgListener {
        public PlaybackAct activity;

        public EpgDataListener(PlaybackAct activity) {
            this.activity = activity;
        }

        @Override
        public void onEpgLoaded(final SparseArray<EpgObj> epgs) {
            final Activity act = this.activity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    PlaybackAct act = activity;
                    if (null == act) {
                        return;
                    }

                    // Hides the spinner that refreshEpg and the channel handlers show before
                    // asking for a guide.
                    activity.loading.setVisibility(View.GONE);
                    activity.epgAdapter.setDatas(epgs);
                    // The rows are rebound, so the next EPG click must not reuse the saved holder.
                    activity.updateEpg = true;
                }
            });
        }
    }

    /**
     * Attached to the player, the channel list and the EPG list. It moves focus between the four
     * screen areas. onKey always returns false, so each view still handles the key as usual.
     */
    public static class KeyHandler implements View.OnKeyListener {
        public PlaybackAct activity;

        public KeyHandler(PlaybackAct activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            final PlaybackAct act = activity;
            if (null == act) {
                return false;
            }

            // Every action except ACTION_UP is handled. A key held down therefore repeats the
            // move.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        if (v == act.epgList) {
                            // Up leaves the EPG list only from its first row (selected index 0).
                            // From any other row the list moves its own selection.
                            if (act.epgAdapter.getSelEpgIndex() == 0) {
                                act.weekAdapter.unmarkCurDate();

                                FocusUtils.requestFocus(act.weekRootV, true);
                                // FOCUS_AFTER_DESCENDANTS lets a date item take focus. The posted
                                // step then selects the saved week index once the row has focus.
                                act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                                final ViewGroup pad = act.weekRootV;
                                if (null != pad) {
                                    pad.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WeekAdapter adapter = act.weekAdapter;
                                            if (null != adapter) {
                                                act.weekAdapter.selectCurDate(act.weekAdapter.getWeekSelIndex());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        // Down from the player moves focus to the week row. The posted step
                        // switches the row to FOCUS_BEFORE_DESCENDANTS and selects the saved week
                        // index.
                        if (v == act.videoPlayer) {
                            FocusUtils.clearFocus(act.videoPlayer);

                            FocusUtils.requestFocus(act.weekRootV, false);

                            act.weekRootV.post(new Runnable() {
                                @Override
                                public void run() {
                                    WeekAdapter adapter = act.weekAdapter;
                                    if (null != adapter) {
                                        act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

                                        act.weekAdapter.selectCurDate(act.weekAdapter.getWeekSelIndex());
                                    }
                                }
                            });
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        // Left from the EPG list or the player marks the selected date and focuses
                        // the channel list. The posted step puts the list's selection back on the
                        // selected channel.
                        if (v == act.epgList || v == act.videoPlayer) {
                            if (null != act.chalList) {
                                act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());

                                FocusUtils.requestFocus(act.chalList, true);

                                act.chalList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != act.chalList && null != act.chalAdapter) {
                                            act.chalList.setSelection(
                                                    act.chalAdapter.getSelChalIndex()
                                            );
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        // Right from the channel list enters the week row at the current date.
                        if (v == act.chalList) {
                            FocusUtils.clearFocus(act.chalList);

                            FocusUtils.requestFocus(act.weekRootV, true);
                            act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                            final ViewGroup pad = act.weekRootV;
                            if (null != pad) {
                                pad.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != act.weekAdapter) {
                                            WeekAdapter adapter = act.weekAdapter;

                                            adapter.unmarkCurDate();
                                            int curIndex = act.weekAdapter.getWeekCurIndex();

                                            // The channel item-selected handler sets the current
                                            // index to -1, meaning no current date. Here -1
                                            // becomes 0, the first date.
                                            if (curIndex < 0) {
                                                curIndex = 0;
                                            }

                                            act.weekAdapter.selectCurDate(
                                                    curIndex
                                            );
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    }

    static {
        // Keeps only cookies set by the server that sent them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ListView chalList = null, epgList = null;
    public EpgAdapter epgAdapter;
    public ChalAdapter chalAdapter;
    /**
     * Row holder of the programme now marked as playing. The next programme click restores this
     * row's title and badge. It is reset when rows are rebound or the channel selection changes.
     */
    public EpgAdapter.ViewHolder selHolder;
    public WeekAdapter weekAdapter;
    public RecyclerView weekRootV;
    /**
     * selText is the plain title of the marked row, without the suffix added on click.
     */
    public String selTitle = "", selOrder = "", selText;
    public ActionDispatcher acter;

    public ChalEpgManager playBackHelper;
    public Dialog actDialog;

    public AdapterItemListener mOnAdapterItemListener;

    public PlaybackAct.ActListener mOnExActListener;
    public EpgDataListener mOnEpgListener;
    public PlaybackAct.KeyHandler mOnKeyListener;

    public PlayerView videoPlayer;
    public ImageView videoShadow;
    public TextView tv_back_current_channel, tv_back_current_tv,
            tv_back_next_tv;
    /**
     * needRePlay is taken from execStoped in onStart and used once by replayIfNeeded. updateEpg is
     * set when new guide rows were bound.
     */
    public boolean needRePlay, updateEpg;

    public ProgressBar loading;

    public SimpleExoPlayer player;
    public EventLogger eventLogger;
    public DataSource.Factory mediaDataSourceFactory;
    public DefaultTrackSelector trackSelector;
    /**
     * Passed to setPlayWhenReady when a player is built. It is saved from the old player before
     * release.
     */
    public boolean shouldAutoPlay;
    /**
     * Set by onPlayerError and cleared at the end of playEpg. While it is set, position changes
     * save the player state.
     */
    public boolean inErrorState;
    public TrackGroupArray lastSeenTrackGroupArray;
    public ProgressDialog pBar;
    public boolean fullScreen = false;
    public ClickListener mOnClickListener;
    /**
     * onResume resets it to -1 whenever it is 0 or more.
     */
    public int mPositionWhenPaused = -1;
    /**
     * Set by selectWeek and used by refreshEpg.
     */
    public int selDateIndex;
    public String link = null;

    public boolean isPlaying;
    /**
     * A resumeWindow of -1 means there is no saved position, and playEpg then starts from the
     * default position. Any other value makes playEpg seek to the pair resumeWindow,
     * resumePosition.
     */
    public int resumeWindow;
    public long resumePosition;

    /** The account's user id and token, sent as headers with every media request of the player. */
    public static String userId, userToken;

    /**
     * Clears the state that outside objects could still reach. In order: the static handler, then
     * the helper's collections and flags, then the activity links of both listeners, then the
     * player, after its state has been saved.
     */
    @Override
    public void releaseResources() {
        // The handler is detached and its queue cleared before the helper is torn down. A message
        // already queued for 35 would otherwise read playBackHelper after it is set to null. A
        // handler that a newer instance has put in its place is that instance's and stays.
        if (null != myHandler && myHandler.activity == this) {
            myHandler.activity = null;
            myHandler.removeCallbacksAndMessages(null);

            myHandler = null;
        }

        // Each of the helper's lists and caches is emptied and then dropped. Its hasData and
        // fetching flags become null, so the helper cannot be reused after this.
        if (null != playBackHelper) {
            if (null != playBackHelper.epgListeners) {
                playBackHelper.epgListeners.clear();
                playBackHelper.epgListeners = null;
            }
            if (null != playBackHelper.chals) {
                playBackHelper.chals.clear();
                playBackHelper.chals = null;
            }
            if (null != playBackHelper.chalDates) {
                playBackHelper.chalDates.clear();
                playBackHelper.chalDates = null;
            }
            if (null != playBackHelper.epgCache) {
                playBackHelper.epgCache.clear();
                playBackHelper.epgCache = null;
            }
            playBackHelper.hasData = null;
            playBackHelper.fetching = null;
            playBackHelper = null;
        }

        if (null != mOnExActListener) {
            mOnExActListener.activity = null;
            mOnExActListener = null;
        }

        if (null != mOnEpgListener) {
            mOnEpgListener.activity = null;
            mOnEpgListener = null;
        }

        if (null != player) {
            // Play-when-ready and the position are saved before release, because release ends the
            // player. Nulling the player lets initPlayer build a new one.
            shouldAutoPlay = player.getPlayWhenReady();

            savePlayerState();
            player.release();

            player = null;
            trackSelector = null;
            eventLogger = null;
        }

        acter = null;
    }

    /**
     * Undoes the registrations that onCreate and onStart make. Null checks cover a helper or
     * dispatcher that is already released.
     */
    @Override
    public void unregisterListeners() {
        if (null != acter) {
            acter.delActListener(mOnExActListener);
        }
        if (null != playBackHelper) {
            playBackHelper.delOnEpgListener(mOnEpgListener);
        }
    }

    /**
     * Does nothing while a player exists. Otherwise it builds one with adaptive track selection,
     * the shared bandwidth meter and the renderer extension mode chosen by AppMain. It binds the
     * player to the PlayerView with this activity as preparer. onStart on API above 23, onResume
     * on API 23 and below or when the player is missing, and error recovery all call it.
     */
    public final void initPlayer() {
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);
            int extensionRendererMode = AppMain.useExtensionRenderers()
                    ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                    : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
            player = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(BANDWIDTH_METER)
                    .build();
            player.addListener(new PlayerEventListener());
            // The logger sees player, metadata, audio and video events as one analytics listener.
            player.addAnalyticsListener(eventLogger);
            player.setPlayWhenReady(shouldAutoPlay);
            videoPlayer.setPlayer(player);
            videoPlayer.setPlaybackPreparer(this);
        }
    }

    /**
     * Needs a non-null player. A negative position is stored as 0, for example -40 becomes 0.
     */
    public final void savePlayerState() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getCurrentPosition());
    }

    /**
     * Kept non-static so it can read and write the activity's fields directly.
     */
    public class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Ready hides the spinner and marks isPlaying. Buffering shows the spinner. All other
            // states leave the spinner unchanged.
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                loading.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Only while in error state, so ordinary seeks do not overwrite the saved resume
            // point.
            if (inErrorState) {
                savePlayerState();
            }
        }

        /**
         * Walks the cause chain of a source error looking for BehindLiveWindowException. For
         * example, IOException → BehindLiveWindowException sets playerFailed. Any other error only
         * saves the position for a later resume.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            inErrorState = true;

            boolean playerFailed = false;
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                Assertions.checkState(error.type == ExoPlaybackException.TYPE_SOURCE);
                // The cast runs only for a source error. The shown code assumes the cause is an
                // IOException in that case; any other cause type would throw ClassCastException
                // here.
                Throwable cause = (IOException) error.getCause();
                while (cause != null) {
                    if (cause instanceof BehindLiveWindowException) {
                        playerFailed = true;
                        break;
                    }
                    cause = cause.getCause();
                }
            }

            if (playerFailed) {
                // Forgets the resume point, so the next playEpg starts at the default position as
                // well.
                resumeWindow = -1;
                resumePosition = C.TIME_UNSET;

                // initPlayer does nothing while player is non-null. This call only builds a player
                // if one was released or never created; the source is then prepared again from its
                // default position.
                initPlayer();
                player.seekToDefaultPosition();
                player.prepare();
            } else {
                savePlayerState();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Compared by reference, so only a new array object starts the query.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Renderer support is queried, the results are not used.
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Shows the controller and makes the player fill its FrameLayout parent with zero margins. It
     * then moves focus from both lists into the player. onKeyDown reverses this on Back.
     */
    public void fullScreenVideo() {
        videoPlayer.setUseController(true);
        fullScreen = true;

        ViewGroup.LayoutParams para = videoPlayer.getLayoutParams();
        para = (FrameLayout.LayoutParams) videoPlayer
                .getLayoutParams();

        para.height = ViewGroup.LayoutParams.MATCH_PARENT;
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;

        ((FrameLayout.LayoutParams) para).setMargins(0, 0, 0, 0);

        videoPlayer.setLayoutParams(para);

        FocusUtils.clearFocus(chalList);

        FocusUtils.clearFocus(epgList);

        videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        FocusUtils.requestFocus(videoPlayer, true);
    }

    /**
     * prepareExit and cleanUp run before the framework handles Back.
     */
    @Override
    public void onBackPressed() {
        prepareExit();
        cleanUp();
        super.onBackPressed();
    }

    /**
     * Sets up the player parameters, the handler, the helper and the listeners before the views.
     * The adapters are built before onAct runs at the end, because onAct uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView adds content to the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Starts with autoplay on and no resume point.
        shouldAutoPlay = true;
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;
        mediaDataSourceFactory = AppMain.buildDataSourceFactory(BANDWIDTH_METER);

        // Installed only when a different handler is set, so repeated creation does not reset it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.playback_main_act);
        final View mainView = getWindow().getDecorView();
        mainView.setBackgroundResource(R.drawable.main_bg_img);
        getCacheDir().mkdirs();
        getFilesDir().mkdirs();

        myHandler = new MessageHandler(this);
        playBackHelper = new ChalEpgManager();
        acter = ActionDispatcher.getInstance();
        mOnExActListener = new PlaybackAct.ActListener(this);
        mOnEpgListener = new EpgDataListener(this);
        acter.addActListener(mOnExActListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);

        mOnClickListener = new ClickListener(this);
        mOnKeyListener = new PlaybackAct.KeyHandler(this);

        weekRootV = findViewById(R.id.week_root_v);

        loading = findViewById(R.id.loading);
        videoShadow = findViewById(R.id.video_shadow);
        videoShadow.setVisibility(View.GONE);
        videoPlayer = findViewById(R.id.tv_back_video);
        videoPlayer.setOnKeyListener(mOnKeyListener);
        videoPlayer.setOnFocusChangeListener(this);
        videoPlayer.setOnClickListener(mOnClickListener);
        videoPlayer.setUseController(false);

        mOnAdapterItemListener = new AdapterItemListener(this);

        weekRootV.setLayoutManager(
                new LinearLayoutManager(
                        this,
                        RecyclerView.HORIZONTAL,
                        false
                )
        );
        weekRootV.addItemDecoration(
                new WeekItemDecoration()
        );

        weekAdapter = new WeekAdapter(this);
        weekRootV.setAdapter(weekAdapter);
        weekAdapter.setOnAdapterItemListener(mOnAdapterItemListener);

        tv_back_current_channel = findViewById(R.id.tv_back_current_channel);
        tv_back_current_tv = findViewById(R.id.tv_back_current_tv);
        tv_back_next_tv = findViewById(R.id.tv_back_next_tv);

        chalList = findViewById(R.id.tv_back_list);
        chalList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicking the channel that is already current does nothing. Any other channel
                // becomes current, and the selected date becomes the current date.
                Chal vo = (Chal) chalAdapter.getItem(position);

                final Chal lastCurChal = chalAdapter.getCurChal(),
                        newSelChal = vo;
                String newCurChalStr = lastCurChal.toString();

                // Tapping the channel that is already current does nothing. Otherwise the selected
                // date becomes the current date and the EPG of the channel for it is loaded, which
                // also hides the spinner again.
                if ((null != newSelChal) && (newSelChal != lastCurChal)) {
                    loading.setVisibility(View.VISIBLE);

                    chalAdapter.setCurChalIndex(position);
                    weekAdapter.unmarkCurDate();

                    weekAdapter.setWeekCurIndex(weekAdapter.getWeekSelIndex());
                    weekAdapter.markCurDate(weekAdapter.getWeekCurIndex());
                    updateEpg(weekAdapter.getWeekSelIndex());
                }
            }
        });
        chalList
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Moving the highlight to another channel also makes it current. The week
                        // resets to its first date (current -1, selected 0, date 0 marked) and day
                        // 0's guide is loaded.
                        Chal vo = (Chal) chalAdapter.getItem(position);

                        Chal lastCurChal = chalAdapter.getCurChal(),
                                newSelChal = vo;

                        String newCurChalStr = lastCurChal.toString();

                        if ((null != newSelChal) && (newSelChal != lastCurChal)) {
                            loading.setVisibility(View.VISIBLE);

                            chalAdapter.setCurChalIndex(position);
                            weekAdapter.unmarkCurDate();

                            weekAdapter.setWeekCurIndex(-1);

                            weekAdapter.setWeekSelIndex(0);

                            weekAdapter.markCurDate(0);

                            updateEpg(0);
                        }

                        // Done on every selection, since the guide rows are about to be rebound.
                        selHolder = null;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        chalList.setOnKeyListener(mOnKeyListener);

        epgList = findViewById(R.id.tv_back_videos);
        epgList.setOnKeyListener(mOnKeyListener);
        epgList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A click on the programme that is already current goes full screen. A click on
                // any other programme starts playback of it and moves the playing mark to its row.
                EpgObj vo = (EpgObj) epgAdapter.getItem(position);

                if (null == vo) {
                    return;
                }

                epgAdapter.setCurEpgIndex(position);

                EpgObj curEpg = epgAdapter.getCurEpg();

                if (vo.equals(curEpg)) {
                    fullScreenVideo();
                } else {
                    loading.setVisibility(View.VISIBLE);

                    epgAdapter.setCurEpg(vo);

                    // Set by EpgDataListener after new rows were bound. The saved holder may now
                    // show another programme, so it is dropped instead of restored.
                    if (updateEpg) {
                        selHolder = null;

                        updateEpg = false;
                    }

                    // First mark: the plain title is saved, the hint suffix is appended and the
                    // badge switches to the onplay look.
                    if (selHolder == null) {
                        selHolder = (EpgAdapter.ViewHolder) view.getTag();

                        selText = (String) selHolder.title.getText();

                        selHolder.title.setText(selText + "(再次点击全屏)");

                        selHolder.badge.setBackgroundResource(R.drawable.onplay);

                        selHolder.badge.setText(getResources().getString(R.string.onplay));
                    } else {
                        MLog.d(TAG, "selText " + selText);

                        // The previous row gets back its huikan badge and plain title before the
                        // clicked row is marked.
                        selHolder.badge.setBackgroundResource(R.drawable.huikan);

                        selHolder.badge.setText(getResources().getString(R.string.huikan));

                        selHolder.title.setText(selText);
                        selHolder = (EpgAdapter.ViewHolder) view.getTag();

                        selHolder.badge.setBackgroundResource(R.drawable.onplay);

                        selHolder.badge.setText(getResources().getString(R.string.onplay));

                        selText = (String) selHolder.title.getText();
                        MLog.d(TAG, "selText " + selText);
                        selHolder.title.setText(selText + "(再次点击全屏)");
                    }
                    // The selected channel and date become current, so the highlights match what
                    // plays.
                    tv_back_current_channel.setText(chalAdapter.getSelChal().getName());
                    chalAdapter.setCurChalIndex(chalAdapter.getSelChalIndex());
                    weekAdapter.unmarkCurDate();

                    weekAdapter.setWeekCurIndex(weekAdapter.getWeekSelIndex());

                    weekAdapter.markCurDate(weekAdapter.getWeekCurIndex());

                    playEpg(chalAdapter.getCurChal(), vo);

                    // Fills the header with the current programme and the one after it, if the
                    // adapter has them.
                    EpgObj first = epgAdapter.getCurEpg(),
                            second = epgAdapter.next();

                    if (null != first) {
                        tv_back_current_tv.setText(first
                                .getTitle());
                    }

                    if (null != second) {
                        tv_back_next_tv.setText(second
                                .getTitle());
                    }
                }
            }
        });
        epgList
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Tracks the highlighted row, so KeyHandler knows when Up is pressed on
                        // row 0.
                        epgAdapter.setSelEpgIndex(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Only a toast is shown. The rest of the setup continues either way.
        if (!isNetworkAvailable(AppMain.ctx())) {
            Toast toast = Toast.makeText(PlaybackAct.this,
                    R.string.netbad, Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();
        }

        chalAdapter = new ChalAdapter();
        epgAdapter = new EpgAdapter();
        // Links the EPG adapter to the channel adapter.
        epgAdapter.attachChalAdapter(chalAdapter);

        epgList.setAdapter(epgAdapter);
        chalList.setAdapter(chalAdapter);
        // On the main thread runOnUiThread runs the runnable at once. The adapters above must
        // therefore exist before this call.
        mOnExActListener.onAct(UsrInfo.Ins().isLoginOK(), "");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        MLog.d(TAG, String.format("onFocusChange %s hasFocus %b", v, hasFocus));
        if (fullScreen) {
            return;
        }
        if (v == videoPlayer) {
            videoShadow.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In full screen no key reaches the activity's default handling. Back restores the windowed
     * size and margins from dimension resources and hides the controller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fullScreen) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                fullScreen = false;
                videoPlayer.setUseController(false);

                videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ViewGroup.LayoutParams para = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();

                para.height = (int) AppMain.res().getDimension(
                        R.dimen.playback_play_view_h);
                para.width = (int) AppMain.res().getDimension(
                        R.dimen.playback_play_view_w);
                ((FrameLayout.LayoutParams) para).setMargins((int) AppMain.res().getDimension(
                        R.dimen.playback_play_view_marginLeft), (int) AppMain.res().getDimension(
                        R.dimen.playback_play_view_marginTop), 0, 0);
                videoPlayer.setLayoutParams(para);

                // Posted, so focus is requested after the new layout parameters take effect.
                videoPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        FocusUtils.requestFocus(videoPlayer, true);
                    }
                });
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On API 23 and below the player is built here. On higher levels onStart builds it, and this
     * call only covers a player that is still missing.
     */
    @Override
    public void onResume() {
        if (mPositionWhenPaused >= 0) {
            mPositionWhenPaused = -1;
        }

        if ((Util.SDK_INT <= 23 || player == null)) {
            initPlayer();
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        // Read before super.onStart. replayIfNeeded consumes it on the next activation or token
        // callback.
        needRePlay = execStoped;

        super.onStart();
        // Registers the listeners again after unregisterListeners has removed them.
        acter.addActListener(mOnExActListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);

        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    @Override
    public void preparePlayback() {
    }

    /**
     * The week row's link back to this screen: WeekAdapter handles the day keys, clicks and focus
     * itself and reaches the screen through {@link #activity}.
     */
    public static class AdapterItemListener implements OnAdapterItemListener {
        public PlaybackAct activity;

        public AdapterItemListener(PlaybackAct activity) {
            this.activity = activity;
        }
    }

    /** The week row (date buttons). */
    public static RecyclerView getWeekList(PlaybackAct act) {
        return act.weekRootV;
    }

    public static WeekAdapter getWeekAdapter(PlaybackAct act) {
        return act.weekAdapter;
    }

    /** Above the week row: the player window. */
    public static View getUpFocusView(PlaybackAct act) {
        return act.videoPlayer;
    }

    /** Below the week row: the EPG list. */
    public static View getDownFocusView(PlaybackAct act) {
        return act.epgList;
    }

    /** Left of the week row: the channel list. */
    public static View getLeftFocusView(PlaybackAct act) {
        return act.chalList;
    }

    /** The date whose EPG the next refreshEpg loads. */
    public final void selectWeek(int index) {
        selDateIndex = index;
    }

    /**
     * Loads the EPG of the selected date (selectWeek) for a channel, with the spinner shown until
     * it arrives: for chal when given (it becomes the selected channel), else for the selected one.
     */
    public static void refreshEpg(PlaybackAct act, Chal chal) {
        if (null != chal && null != act.chalAdapter) {
            act.chalAdapter.setSelChal(chal);
        }
        act.loading.setVisibility(View.VISIBLE);
        act.updateEpg(act.selDateIndex);
    }

    /**
     * A click on the player hides the focus shadow and goes full screen. Nothing happens when the
     * shadow view is missing.
     */
    public static class ClickListener implements View.OnClickListener {
        public PlaybackAct activity;

        public ClickListener(PlaybackAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PlaybackAct act = this.activity;

            if (null == act) {
                return;
            }

            if (v == activity.videoPlayer) {
                if (null != activity.videoShadow) {
                    activity.videoShadow.setVisibility(View.GONE);

                    activity.fullScreenVideo();
                }
            }
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when there is no
     * ConnectivityManager, no network list or no connected entry. Each entry is printed to
     * standard output.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println("info--->>> " + info[i]);
                    if (NetworkInfo.State.CONNECTED == info[i].getState()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a built player. A non-empty URL that does not start with "http" gets the current data
     * host put directly in front of it, with no separator. For example, "ch/1.m3u8" with host H
     * becomes "Hch/1.m3u8".
     */
    public final void playEpg(Chal vo, EpgObj epg) {
        String starttime = epg.getPlayTimestamp(),
                endtime = epg.getEndTimestamp();

        String url = vo.getUrl();

        if ((!TextUtils.isEmpty(url)) && (!url.startsWith("http"))) {
            url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
        }

        MLog.d(TAG, String.format("playEpg url=%s", url));

        // The EPG start and end timestamps (unix seconds) travel with the playlist request and pick
        // the programme out of the channel's stream. Only the URL identifies the channel.
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("starttime", starttime)
                .appendQueryParameter("endtime", endtime)
                .build();

        // Every request of the player carries the account's user id and token.
        final Map<String, String> authHeaders = new HashMap<>();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken)) {
            authHeaders.put(getString(R.string.http_headers_userid), userId);
            authHeaders.put(getString(R.string.http_headers_usertoken), userToken);
        }
        // The resolver adds the headers to every DataSpec the HLS loader opens, so playlists and
        // media segments both carry them. When either value is empty, no headers are added.
        DataSource.Factory authFactory = new ResolvingDataSource.Factory(mediaDataSourceFactory,
                new ResolvingDataSource.Resolver() {
                    @Override
                    public DataSpec resolveDataSpec(DataSpec dataSpec) {
                        return dataSpec.withAdditionalHeaders(authHeaders);
                    }
                });
        DefaultHlsDataSourceFactory dataSourceFactory = new DefaultHlsDataSourceFactory(authFactory);

        // Failed loads follow the default policy, which here is told to make at least 3 attempts.
        final HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setExtractorFactory(HlsExtractorFactory.DEFAULT)
                .setCompositeSequenceableLoaderFactory(new DefaultCompositeSequenceableLoaderFactory())
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
                .setAllowChunklessPreparation(false)
                .createMediaSource(new MediaItem.Builder().setUri(uri).setTag(epg).build());
        // With a saved point the player seeks there first. Passing false for resetPosition then
        // keeps that seek. Without one the source starts from its default position.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }

        player.setMediaSource(mediaSource, !haveResumePosition);
        player.prepare();
        // Cleared only after the new source is handed to the player. Until then, a pending
        // position change still saves player state through the error-state branch of
        // onPositionDiscontinuity.
        inErrorState = false;
    }

    /**
     * Needs both adapters, a date at the given index and a dispatcher. Otherwise no load is
     * queued. When no channel is selected, a null channel id is sent. The result returns through
     * EpgDataListener.
     */
    public final void updateEpg(int selDateIndex) {
        if ((null != chalAdapter)
                && (null != weekAdapter)) {
            Chal vo = chalAdapter.getSelChal();
            ChalDate dateVO = weekAdapter.getSelDate(selDateIndex);
            if ((null != dateVO) && (null != acter)) {
                String channelId = (null == vo) ? null
                        : vo.getChannelId();
                String date = dateVO.getDate();
                MLog.d("b", "updateEpg " + channelId + " " + date);
                ActionDispatcher.getInstance().submit(playBackHelper.new EpgLoadTask(channelId, date));
            }
        }
    }

    /**
     * The static header credentials change only when both the id and the token are non-empty, so
     * an empty pair keeps the previous values. A pending replay plays the current channel and
     * programme once and clears the flag first.
     */
    public static void replayIfNeeded(PlaybackAct act) {
        UsrInfo userInfo = UsrInfo.Ins();
        String userID = userInfo.getUsrID(),
                token = userInfo.getUsrTOKEN();

        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(token)) {
            userToken = token;
            userId = userID;
        }

        if (act.needRePlay) {
            act.needRePlay = false;

            Chal initChal = (null == act.chalAdapter) ? null
                    : act.chalAdapter
                    .getCurChal();
            EpgObj initEpg = (null == act.epgAdapter) ? null
                    : act.epgAdapter
                    .getCurEpg();

            if ((null != initChal) && (null != initEpg)) {
                act.playEpg(initChal, initEpg);
            }
        }
    }
}
