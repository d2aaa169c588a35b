/*
 * Full-screen live TV player: a video view plays the current channel while popup windows show a
 * channel list (kinds on the left, channels on the right), a loading indicator in the center and
 * channel info at the bottom. Player callbacks, dispatcher callbacks, keys, gestures and speech
 * results mostly post message codes, and MessageHandler turns them into panel changes, replays and
 * speech actions on the main thread. Kind and channel indexes, per-kind lists and the loaded flag
 * live in the SpeechChalSelector helper, which the handler, list listeners and FavTask all read
 * and change. The first play waits for three things together: the channel list is loaded, login
 * succeeded and speech data is ready. Every callback object holds the activity in a public field,
 * and onExecDestroy nulls that field on the dispatcher listeners and the handler so late calls
 * return early.
 */
package com.renbevia.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import speech.SpeechChalSelector;
import com.android.sotv.R;
import com.vallarex.live.Chal;
import com.vallarex.live.ChalAdapter;
import com.vallarex.live.Kind;
import com.vallarex.live.KindAdapter;
import com.vallarex.live.TaskRunnable;
import com.vallarex.live.ViewHolder;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.models.vod.newvod.MainActivity;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.widget.media.LiveIjkVideoView;

import databinding.BottomLayoutBinding;
import databinding.CenterLoadLayoutBinding;
import databinding.ListLayoutBinding;
import databinding.LoginLayoutBinding;
import databinding.MyAnimBinding;

import app.widget.dialog.UpdateDialog;

import app.speech2.ActionDispatcher;

import utils.DensityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import login.LoginStubInflateListener;

import recom.RecomImgWindow;
import recom.RecomWindow;

import speech.search.JumpApp;
import speech.search.MeanType;
import speech.search.PlayerAction;

import app.speech.SpeechManager;

import gesture.TapDetector;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveAct extends BaseActivity implements
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "LiveAct/Main";

    /**
     * UI
     */
    private MyAnimBinding binding;
    /**
     * Inflated without a parent in onCreate; the list, center and bottom bindings become the
     * content views of listWindow, centerWindow and bottomWindow.
     */
    private ListLayoutBinding listLayoutBinding;
    private CenterLoadLayoutBinding centerLoadLayoutBinding;
    private BottomLayoutBinding bottomLayoutBinding;
    private LoginLayoutBinding loginLayoutBinding;

    /**
     * Left-side focusable list popup; listhide tracks whether it is up, showListWindow opens it
     * and MSG_HIDE_LIST or hideListWindow closes it.
     */
    private PopupWindow listWindow;
    private PopupWindow centerWindow;
    private PopupWindow bottomWindow;
    private PopupWindow scrollTextWindow;
    /**
     * Search-result popups: recomWindow serves query targets containing LIVE_TITLE and
     * recomImgWindow those containing VOD_TITLE. Both are created at the end of onCreate with the
     * handler and released by releaseRecomWindows(true).
     */
    private RecomWindow recomWindow;
    private RecomImgWindow recomImgWindow;
    /**
     * Receives every touch event through onTouchEvent; this activity is both its gesture listener
     * and its double-tap listener.
     */
    private TapDetector mDetector;

    /**
     * Set through setLoginBind; MSG_REFRESH_LIST hides its root once everything is ready, but only
     * if the login stub has been inflated.
     */
    private ViewDataBinding loginBind;

    private AlertDialog dialog;

    /**
     * Shared ActionDispatcher: it runs background tasks, reports login, token, update and speed
     * events to the listeners registered here, and holds the playlist task that startPlay
     * replaces.
     */
    private ActionDispatcher acter;

    /**
     * Callback objects created in onCreate, each holding this activity in a public field;
     * onExecDestroy nulls that field for the action and speed listeners so a callback after
     * teardown returns at once.
     */
    private ActListener mOnActListener;
    private SpeedListener mOnSpeedListener;
    private PreparedListener mOnPreparedListener;
    private ErrorListener mOnErrorListener;
    private InfoListener mOnInfoListener;
    private CompletionListener mOnCompletionListener;

    private AudioManager audioManager;
    /**
     * Created in onCreate, so it runs on the main thread's looper and every message code below is
     * handled there; onExecDestroy clears its queue before dropping it.
     */
    private MessageHandler mHandler;

    private UsrInfo usrInfo;
    /**
     * Adapter last put on chalList by showListWindow or a kind selection; a chalList click marks
     * the clicked name on it as current.
     */
    private ChalAdapter chalAdapter;

    /**
     * Loading animation inside the center popup; showCenter starts it and hideCenter stops it.
     */
    private AnimationDrawable centerAnim;
    /**
     * Holds kinds, channels per kind, the playing and browsed kind indexes, the playing channel
     * index and the loaded flag; created in onCreate, then cleared and nulled in onExecDestroy.
     */
    private SpeechChalSelector liveHelper;
    /** Channel row browsed in the list, and the row count of the browsed kind. */
    private int selChalIndex;
    private int selChalCount;

    /**
     * Digits typed on the remote, or the index from a spoken number, wait here until
     * MSG_RESET_KEY_DOWN parses them as a 1-based channel number and empties the buffer.
     */
    private StringBuilder keyBuilder = new StringBuilder();

    /**
     * Each hide flag is true while its popup is not showing; all start true because no popup is up
     * when the screen is created.
     */
    private boolean loadList, listhide = true;
    private boolean bottomhide = true;
    private boolean centerhide = true;

    /**
     * True until the first digit of a number arrives; only that digit schedules MSG_RESET_KEY_DOWN
     * three seconds later, so later digits typed in time join the same number.
     */
    private boolean firstPressNumKey = true;
    /**
     * Copied from the base class's execStoped flag in onStart; while set, updatePlayerToken sends
     * a replay as soon as login and the channel list are both ready, then clears it.
     */
    private boolean waitTokenPlay;

    /**
     * Set by PreparedListener, buffering end and MSG_PLAYING, cleared by MSG_REPLAY; MSG_HIDE_LIST
     * brings the loading and info panels back only while it is false.
     */
    private boolean isPlaying;
    /**
     * Extras of the launching intent; a speech request inside them runs once at the first full
     * refresh and is then dropped.
     */
    private Bundle othAppBundle;

    /**
     * Bridges dispatcher callbacks into handler messages. The activity field is nulled in
     * onExecDestroy, so every callback that uses it checks for null first.
     */
    public static final class ActListener extends OnSimpleActListener {

        public LiveAct activity;

        public ActListener(LiveAct activity) {
            this.activity = activity;
        }

        /**
         * The new token goes into the player directly, not through the handler; updatePlayerToken
         * may also send a replay that was waiting for it.
         */
        @Override
        public void onToken() {
            if (activity == null) {
                return;
            }
            updatePlayerToken(activity);
        }

        /**
         * The update file and its text travel in a Bundle under FILE_KEY and INFO_KEY; MSG_UPDATE
         * shows the dialog only when that file exists.
         */
        @Override
        public void onUpdate(File updateFile, String updateInfo) {
            if (activity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_KEY", updateFile);
            bundle.putString("INFO_KEY", updateInfo);
            Utils.sendMsg(activity.mHandler, bundle, MessageHandler.MSG_UPDATE);
        }

        /**
         * Called when a channel list load ends. A loaded list asks for a refresh, which plays only
         * if login and speech data are ready as well; otherwise the error text with the user
         * serial is shown as a toast.
         */
        @Override
        public void onGetDataOver() {
            MLog.d(TAG, "onGetDataOver");
            if (activity == null) {
                return;
            }
            if(getLiveHelper(activity) == null){
                return;
            }
            if ((getLiveHelper(activity).isLoaded())) {
                Utils.sendMsg(activity.mHandler,
                        MessageHandler.MSG_REFRESH_LIST);
            }else{
                // The two "-" arguments fill the remaining slots of the list_err_tips format after
                // the serial.
                String listErrTips = AppMain.res().getString(
                        R.string.list_err_tips,
                        UsrInfo.Ins().getUsrSN(),
                        "-",
                        "-");
                Utils.sendMsg(getHandler(activity), listErrTips, MessageHandler.MSG_LIST_ERROR);
            }
        }

        /**
         * A failed login sends MSG_LOG_ERROR with an empty INFO_KEY, which hands that text back
         * with RESULT_OK and closes the screen.
         */
        @Override
        public void onFailed() {
            if (activity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("INFO_KEY", "");
            Utils.sendMsg(activity.mHandler, bundle, MessageHandler.MSG_LOG_ERROR);
        }

        /**
         * Also called directly at the end of onCreate to start the first load. With login OK it
         * refreshes the token, then restarts the channel list load; without it the screen closes
         * through MSG_LOG_ERROR.
         */
        @Override
        public void onSuccess() {
            if (activity == null) {
                return;
            }
            if (UsrInfo.Ins().isLoginOK()) {
                updatePlayerToken(activity);
                SpeechChalSelector helper = getLiveHelper(activity);
                // Clearing the flag first makes key, touch and refresh paths treat the list as not
                // loaded until the new scan finishes.
                helper.loaded.set(false);
                if (helper.scanFuture != null) {
                    // Any earlier scan is cancelled with interrupt and its task loses its owner
                    // link before a new ChalListLoadTask is submitted, so only the latest scan is
                    // tracked by the helper.
                    helper.scanFuture.cancel(true);
                    helper.scanFuture = null;
                }
                if (helper.scanTask != null) {
                    helper.scanTask.owner = null;
                    helper.scanTask = null;
                }
                helper.scanTask = new SpeechChalSelector.ChalListLoadTask(helper);
                helper.scanFuture = ActionDispatcher.getInstance().submit(helper.scanTask);
                // Speech data is fetched only if it is not ready yet; the answer comes back on the
                // handler passed here.
                if(!SpeechManager.getInstance().isDatasReady()){
                    SpeechManager.getInstance().refreshDatas(activity, getHandler(activity));
                }
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("INFO_KEY", "");
            Utils.sendMsg(activity.mHandler, bundle, MessageHandler.MSG_LOG_ERROR);
        }

    }

    /**
     * Forwards the dispatcher's speed text to the handler, which writes it on whichever of the
     * bottom and center panels is showing.
     */
    public static final class SpeedListener implements OnSpeedListener {

        public LiveAct activity;

        public SpeedListener(LiveAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSpeed(String speedStr) {
            if (activity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("speed", speedStr);
            Utils.sendMsg(getHandler(activity), bundle, MessageHandler.MSG_SPEED);
        }

    }

    /**
     * Runs every UI step of the screen on the main thread: player, dispatcher, key and gesture
     * paths reach the UI through these message codes. The codes only need to be distinct from each
     * other within this handler.
     */
    public static final class MessageHandler extends Handler {

        /**
         * Codes declared without private are visible to the rest of the package; the private ones
         * are posted only from this file.
         */
        static final int MSG_SPEED = 12;
        private static final int MSG_REFRESH_LIST = 13;
        private static final int MSG_LIST_ERROR = 14;

        static final int MSG_HIDE_LIST = 15;
        private static final int MSG_HIDE_BOTTOM = 16;
        private static final int MSG_HIDE_CENTER = 17;
        private static final int MSG_SHOW_BOTTOM = 18;
        private static final int MSG_SHOW_CENTER = 19;
        private static final int MSG_RESET_KEY_DOWN = 20;

        private static final int MSG_UI_SEL_LIST_UPDATE = 21;
        private static final int MSG_UI_SHOW_LOGIN = 22;

        private static final int MSG_UPDATE_RECOM_DATAS = 29;
        private static final int MSG_START_PLAY = 81;
        private static final int MSG_REPLAY = 9;
        private static final int MSG_CHANGE_URL_HOST = 10;
        private static final int MSG_PLAYING = 11;

        private static final int MSG_UPDATE = 4;
        private static final int MSG_TOAST = 5;
        private static final int MSG_LOG_ERROR = 37;

        static final int MSG_SPEECH_LIB_RESULT = 84;
        static final int MSG_SPEECH_LIB_JUMP_OTH_APP = 88;
        static final int MSG_SPEECH_LIB_TTS_SPEAK = 87;
        static final int MSG_SPEECH_LIB_HANDLE_TRANSLATE = 86;
        /** SpeechManager's answer to refreshDatas: the speech data may be ready now. */
        static final int MSG_SPEECH_LIB_DATAS_READY = 85;

        /**
         * Nulled in onExecDestroy right after the queue is cleared.
         */
        public LiveAct activity;

        public MessageHandler(LiveAct activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            MLog.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                // Replays the helper's current channel: refreshCurChal supplies it, both panels
                // are shown, its name is saved under CUR-CHAL and startPlay opens its url. A null
                // channel leaves the screen as it is.
                case MSG_REPLAY:
                    activity.isPlaying = false;
                    // The speed task is started here only when both panels are hidden; while
                    // either is up it is already running.
                    if (activity.centerhide && activity.bottomhide) {
                        getActer(activity).startSpeedTask();
                    }

                    Chal chal = getLiveHelper(activity).refreshCurChal();
                    if (chal != null) {
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_SHOW_CENTER);
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_SHOW_BOTTOM);
                        // The saved name lets MSG_HIDE_LIST find the channel again by name after
                        // the list indexes are reset.
                        AppAdapter.getInstance().saveStr("CUR-CHAL", chal.getName());
                        startPlay(activity, chal.getUrl());
                    }
                    break;

                case MSG_START_PLAY:
                    // obj carries a url string; a null or empty one is ignored.
                    String history = (String) msg.obj;
                    if(history != null && !TextUtils.isEmpty(history)){
                        startPlay(activity, history);
                    }
                    break;

                // Moves to the next data host before replaying, so a relative channel url gets the
                // new host prefixed in startPlay.
                case MSG_CHANGE_URL_HOST:
                    HostUtil.Ins().switchNextDataHost();
                    Utils.sendMsg(getHandler(activity), MessageHandler.MSG_REPLAY);
                    break;

                // The bottom info stays for three seconds after playback starts; the center loader
                // hides at once.
                case MessageHandler.MSG_PLAYING:
                    activity.isPlaying = true;
                    Utils.sendMsg(getHandler(activity), MessageHandler.MSG_HIDE_BOTTOM, 3 * 1000);
                    Utils.sendMsg(getHandler(activity), MessageHandler.MSG_HIDE_CENTER);
                    break;

                case MessageHandler.MSG_SPEED:
                    String speedStr = msg.getData().getString("speed");
                    // Only panels that are showing get the new text; hidden ones keep their old
                    // value until shown again.
                    if (!activity.bottomhide) {
                        getBottomLayoutBinding(activity).speedText.setText(speedStr);
                    }
                    if (!activity.centerhide) {
                        getCenterLoadLayoutBinding(activity).speedText.setText(speedStr);
                    }
                    break;

                // When the activity is still there this case falls through into MSG_REFRESH_LIST,
                // so the speech-data answer runs the same three-way readiness check.
                case MessageHandler.MSG_SPEECH_LIB_DATAS_READY:
                    if (activity == null) {
                        break; // SpeechManager may answer after the screen has closed
                    }
                case MessageHandler.MSG_REFRESH_LIST:
                    // The first play needs three things together: the channel list is loaded,
                    // login succeeded, and speech data is ready. Any of them may finish last, so
                    // this message (or the speech-data answer) may arrive several times before all
                    // three hold.
                    if (getLiveHelper(activity).isLoaded() && UsrInfo.Ins().isLoginOK() && SpeechManager.getInstance().isDatasReady()) {
                        // The login overlay is hidden only if its stub has been inflated.
                        if (getBinding(activity).loginStub.isInflated()) {
                            getLoginBind(activity).getRoot().setVisibility(View.INVISIBLE);
                        }
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_UI_SHOW_LOGIN);
                        // Decoder preferences are written before the first play so the player is
                        // set up with the saved decoder choice.
                        activity.changeDec();
                        getBinding(activity).videoView.setVisibility(View.VISIBLE);

                        // A speech request handed over by another app arrives as a MeanParser
                        // under the speech_mean_parser key of the launch extras.
                        String soServMeanKey = activity.getString(R.string.speech_mean_parser);
                        MeanParser othAppMeanParse = null;
                        if(getOthAppBundle(activity) != null){
                            othAppMeanParse = getOthAppBundle(activity).getParcelable(soServMeanKey);
                        }

                        // Without such a request the current channel simply replays.
                        if(othAppMeanParse == null){
                            Utils.sendMsg(this, MessageHandler.MSG_REPLAY);
                        }else{
                            // The intent's extras are swapped for an empty Bundle and othAppBundle
                            // is cleared below, so the request runs only once even if this
                            // readiness check passes again.
                            activity.getIntent().replaceExtras(new Bundle());
                            // The query target becomes LIVE plus the title suffix, which
                            // handleVoiceResult treats as a live-channel search because it starts
                            // with LIVE; any type other than a number switch is turned into an
                            // open request.
                            othAppMeanParse.setQueryDBCon("LIVE" + activity.getString(R.string.title_suffix));
                            if(othAppMeanParse.getMeanType() != MeanType.MEAN_NUM_SWITCH){
                                othAppMeanParse.setMeanType(MeanType.MEAN_OPEN);
                            }

                            Bundle bundle = new Bundle();
                            bundle.putParcelable(soServMeanKey, othAppMeanParse);

                            // The request chooses the first channel: a replay that onResume queued for
                            // the saved one would start that stream, and its prepare drop the request's replay.
                            removeMessages(MessageHandler.MSG_REPLAY);
                            Utils.sendMsg(this,bundle, MessageHandler.MSG_SPEECH_LIB_RESULT);
                            clearOthAppBundle(activity);
                        }

                    }
                    break;

                // Opens the list only once channels are loaded; before that the request is
                // dropped.
                case MessageHandler.MSG_UI_SEL_LIST_UPDATE:
                    if (getLiveHelper(activity).isLoaded()) {
                        activity.showListWindow();
                    }
                    break;

                // Closes the list and resets browsing to what plays. A chalListSize of 0 means no
                // kind has been sized yet: kind 0 is taken, and the playing channel is found by
                // indexOf with a Chal carrying only the name saved under CUR-CHAL; a miss gives
                // -1, raised to 0.
                case MessageHandler.MSG_HIDE_LIST:
                    hideListWindow(activity);
                    if (getLiveHelper(activity).chalListSize == 0) {
                        getLiveHelper(activity).kindIndex = 0;
                        String curKind = getLiveHelper(activity).getCurKindName();
                        List<Chal> chals = getLiveHelper(activity).getChalsForKind(curKind);
                        int chalsSize = chals.size();
                        getLiveHelper(activity).chalListSize = chalsSize;
                        String curChalName = AppAdapter.getInstance().getStr("CUR-CHAL");
                        Chal curChal = new Chal();
                        curChal.setName(curChalName);
                        int index = chals.indexOf(curChal);
                        getLiveHelper(activity).chalIndex = Math.max(index, 0);
                    }
                    // Browsing positions snap back to the playing kind and channel, so the next
                    // time the list opens it starts there.
                    activity.selChalIndex = getLiveHelper(activity).chalIndex;
                    getLiveHelper(activity).selectedKindIndex = getLiveHelper(activity).kindIndex;
                    MLog.d(TAG, "isPlaying = " + isPlaying(activity));
                    // If nothing is playing, the loading and info panels come back once the list
                    // is gone.
                    if (!isPlaying(activity)) {
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_SHOW_CENTER);
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_SHOW_BOTTOM);
                    }
                    break;

                case MessageHandler.MSG_HIDE_BOTTOM:
                    // The speed task serves both panels, so it stops only when the center panel is
                    // hidden too.
                    if (activity.centerhide) {
                        getActer(activity).stopSpeedTask();
                    }
                    // dismiss runs only for a window that is showing; the flag ends up true either
                    // way.
                    if (!activity.bottomhide) {
                        getBottomWindow(activity).dismiss();
                    }
                    activity.bottomhide = true;
                    break;

                case MessageHandler.MSG_HIDE_CENTER:
                    activity.hideCenter();
                    break;

                case MessageHandler.MSG_SHOW_BOTTOM:
                    activity.showBottomInfo();
                    break;
                case MessageHandler.MSG_SHOW_CENTER:
                    showCenter(activity);
                    break;

                // Turns typed digits into a channel of kind 0. For example, keys 1 then 2 give
                // "12" and index 11, used only if chalCount is above 11; anything else, including
                // text that is not a number, shows the invalid-channel toast. The buffer and its
                // on-screen text are cleared in both cases.
                case MessageHandler.MSG_RESET_KEY_DOWN:
                    activity.firstPressNumKey = true;
                    int index = -1;
                    try {
                        index = Integer.parseInt(getKeyBuilder(activity).toString()) - 1;
                    } catch (Exception e) {
                        // Not a number: index stays -1.
                    }
                    int chalsSize = getLiveHelper(activity).chalCount;
                    if (index >= 0 && index < chalsSize) {
                        getLiveHelper(activity).chalListSize = chalsSize;
                        // The chosen channel always lives in kind 0, so both the playing and
                        // browsed kind are reset and that kind's name is saved under CUR-KIND.
                        getLiveHelper(activity).kindIndex = 0;
                        getLiveHelper(activity).selectedKindIndex = 0;
                        AppAdapter.getInstance().saveStr("CUR-KIND", getLiveHelper(activity).getCurKindName());
                        getLiveHelper(activity).chalIndex = index;
                        activity.selChalIndex = index;
                        // Bottom info and the replay are queued in that order, so the panel shows
                        // the new channel before the stream restarts.
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_SHOW_BOTTOM);
                        Utils.sendMsg(getHandler(activity), MessageHandler.MSG_REPLAY);
                    } else {
                        LiveAct.showToast(AppMain.res().getString(R.string.err_chal_id));
                    }
                    getKeyBuilder(activity).setLength(0);
                    getBinding(activity).numText.setVisibility(View.GONE);
                    break;
                case MessageHandler.MSG_SPEECH_LIB_RESULT:
                    // 处理初分结果
                    handleVoiceResult(activity,msg.getData());
                    break;
                case MessageHandler.MSG_SPEECH_LIB_JUMP_OTH_APP:
                    // 处理跳至其它Activity
                    Bundle otherAppBundle = msg.getData();
                    MLog.d(TAG, "SPEECH_LIB_JUMP_OTH_APP " + otherAppBundle);
                    if (otherAppBundle != null) {
                        MeanParser meanParser = otherAppBundle.getParcelable(activity.getString(R.string.speech_mean_parser));
                        activity.jumpToOthApp(meanParser,otherAppBundle);
                    }
                    break;
                case MessageHandler.MSG_SPEECH_LIB_TTS_SPEAK:
                    // TTS 播放文本
                    String speakStr = "";
                    BaseBundle baseBundle = msg.getData();
                    // A message with no data speaks nothing; the empty check also drops a missing
                    // speech_final_speak value.
                    if(baseBundle == null){
                        speakStr = "";
                    }else{
                        speakStr = baseBundle.getString(activity.getString(R.string.speech_final_speak));
                    }

                    if(!TextUtils.isEmpty(speakStr)){
                        SpeechManager.getInstance().speak(speakStr);
                    }
                    break;
                // Only one translate task is kept: the previous future is cancelled with interrupt
                // before a TranslateTask for this data is submitted with this handler.
                case MSG_SPEECH_LIB_HANDLE_TRANSLATE: {
                    SpeechChalSelector helper = getLiveHelper(activity);
                    Bundle data = msg.getData();
                    if (helper.translateFuture != null) {
                        helper.translateFuture.cancel(true);
                        helper.translateFuture = null;
                    }
                    helper.translateFuture = ActionDispatcher.getInstance().submit(
                            new SpeechChalSelector.TranslateTask(activity, this, data));
                    break;
                }
                // Hands INFO_KEY back to the caller with RESULT_OK and leaves through
                // onBackPressed, which stops and tears down the screen first.
                case MSG_LOG_ERROR:
                    Intent intent = new Intent();
                    intent.putExtra("INFO_KEY",
                            msg.getData().getString("INFO_KEY"));
                    activity.setResult(RESULT_OK, intent);
                    activity.onBackPressed();
                    break;

                // The list-error text is shown like any other toast.
                case MSG_LIST_ERROR:
                case MSG_TOAST:
                    // obj must not be null here, since toString is called on it.
                    LiveAct.showToast(msg.obj.toString());
                    break;

                // The update dialog appears only for a file that exists; UpdateDialog gets the
                // info text and the file to install.
                case MSG_UPDATE:
                    Bundle updateBundle = msg.getData();
                    if (updateBundle != null) {
                        File errUpdateFile =
                                (File) updateBundle.getSerializable("FILE_KEY");
                        String errUpdateInfo = updateBundle.getString("INFO_KEY");
                        if (errUpdateFile != null && errUpdateFile.exists()) {
                            UpdateDialog updateDialog = new UpdateDialog(activity, errUpdateInfo);
                            updateDialog.apkFile = errUpdateFile;
                            updateDialog.show();
                        }
                    }
                    break;

                // The Bundle carries the query target under speech_query_con and one page of
                // results under speech_final_page_result; updateRecomWindowDatas loads that page
                // into the matching popup.
                case MSG_UPDATE_RECOM_DATAS:
                    Bundle fyBundle = msg.getData();
                    updateRecomWindowDatas(activity, fyBundle.getString(activity.getString(R.string.speech_query_con)),
                            fyBundle.getParcelableArrayList(activity.getString(R.string.speech_final_page_result)));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only the write lock is taken in this file, by FavTask; getReadWriteLock hands the same lock
     * to other classes.
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Toggles the long-pressed channel in the favourites on its own thread, holding the write lock
     * for the whole toggle. The channel is taken from the browsed kind at the pressed position;
     * both the name list stored under FAV-LIST and the favourites kind's channel list are changed,
     * and a toast is posted to the UI thread.
     */
    public final class FavTask extends Thread {
        public int index;

        public FavTask(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            readWriteLock.writeLock().lock();
            try {
                List<Chal> chals = getLiveHelper(LiveAct.this).getChalsForKind(getLiveHelper(LiveAct.this).getJumpKindName());
                // No list for the browsed kind means nothing to toggle; finally still releases the
                // lock.
                if (chals == null) {
                    return;
                }
                Chal chal = chals.get(index);
                // FAV-LIST stores channel names, not channels; the first use starts from an empty
                // list.
                List<String> linked = (List<String>) AppAdapter.getInstance().getObj("FAV-LIST");
                if (linked == null) {
                    linked = new ArrayList<>();
                }

                // The favourites kind is found by indexOf with a Kind carrying only the sc_tv
                // name; a missing kinds list gives -1.
                Kind kind = new Kind();
                kind.setName(AppMain.res().getString(R.string.sc_tv));
                ArrayList<Kind> kinds = getLiveHelper(LiveAct.this).kinds;
                int kindIndex = kinds == null ? -1 : kinds.indexOf(kind);
                List<Chal> favChals =
                        getLiveHelper(LiveAct.this).getChalsForKind(AppMain.res().getString(R.string.sc_tv));
                // A name not yet stored is added to both lists and one already stored is removed
                // from both, each case posting its own toast.
                if (linked.indexOf(chal.getName()) < 0) {
                    linked.add(chal.getName());
                    favChals.add(chal);
                    runOnUiThread(new FavAddRunnable(chal));
                } else {
                    linked.remove(chal.getName());
                    favChals.remove(chal);
                    runOnUiThread(new FavDelRunnable(chal));
                }
                AppAdapter.getInstance().saveObj("FAV-LIST", linked);
                int current = getLiveHelper(LiveAct.this).selectedKindIndex;
                MLog.d(TAG, "AppMain.selKindIndex = " + current);
                MLog.d(TAG, "favKindIndex = " + kindIndex);
                final int size = favChals.size();
                // Counts and the selection are adjusted only while the favourites kind is the one
                // being browsed. A removal can leave the selection past the end; for example, with
                // size 3 and selChalIndex 3 it becomes 2. An empty kind selects 0.
                if (current == kindIndex) {
                    getLiveHelper(LiveAct.this).chalListSize = size;
                    selChalCount = size;

                    if (selChalIndex >= size && size != 0) {
                        selChalIndex = (size - 1);
                    } else if (size == 0) {
                        selChalIndex = 0;
                    }

                    // The list is refreshed only if it is still open when this runs on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!listhide) {
                                List<Chal> chals =
                                        getLiveHelper(LiveAct.this).getChalsForKind(getLiveHelper(LiveAct.this).getJumpKindName());

                                // A fresh adapter is built from the browsed kind's list and the
                                // selection is posted, so it is applied after the list takes the
                                // new rows.
                                getListLayoutBinding(LiveAct.this).chalList.setAdapter(new ChalAdapter(chals));
                                getListLayoutBinding(LiveAct.this).chalList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListLayoutBinding(LiveAct.this).chalList.setSelection(selChalIndex);
                                    }
                                });
                                // When the favourites kind has just become empty while its panel
                                // shows, focus goes back to the kind list on the browsed kind and
                                // the channel list stops taking focus.
                                if (selChalCount == 0
                                        && getListLayoutBinding(LiveAct.this).listPanel.isShown()) {
                                    getListLayoutBinding(LiveAct.this).kindList.setSelector(R.drawable.ic_live_focus);
                                    getListLayoutBinding(LiveAct.this).kindList.setFocusable(true);
                                    getListLayoutBinding(LiveAct.this).kindList.setFocusableInTouchMode(true);
                                    getListLayoutBinding(LiveAct.this).kindList.requestFocus();
                                    getListLayoutBinding(LiveAct.this).kindList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getListLayoutBinding(LiveAct.this).kindList.setSelection(getLiveHelper(LiveAct.this).selectedKindIndex);
                                        }
                                    });
                                    getListLayoutBinding(LiveAct.this).chalList.setFocusable(false);
                                    getListLayoutBinding(LiveAct.this).chalList.setFocusableInTouchMode(false);
                                    getListLayoutBinding(LiveAct.this).chalList
                                            .setSelector(R.drawable.bg_live_epg_selected);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure during the toggle is only logged; the lock is still released in
                // finally.
                e.printStackTrace();
                MLog.e(TAG, "");
            } finally {
                // unlock is guarded because ReentrantReadWriteLock throws when the calling thread
                // does not hold the lock.
                try {
                    readWriteLock.writeLock().unlock();
                    MLog.d(TAG, "readWriteLock unlock");
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.e(TAG, "FavTask unlock err");
                }
            }
        }
    }

    /**
     * Sets listhide and drops any pending MSG_HIDE_LIST before dismissing, so a queued timer does
     * not run the hide steps again later.
     */
    public static void hideListWindow(LiveAct activity) {
        activity.listhide = true;
        activity.mHandler.removeMessages(MessageHandler.MSG_HIDE_LIST);
        activity.listWindow.dismiss();
    }

    @Override
    public final void onStart() {
        // waitTokenPlay takes the base class's execStoped value before super.onStart runs; when
        // true, playback resumes through updatePlayerToken once a token, login and list are ready.
        waitTokenPlay = execStoped;
        super.onStart();
        MLog.d(TAG, "onStart");
        // onExecStop removed these listeners, so each start adds them back.
        if (acter != null) {
            acter.addActListener(mOnActListener);
            acter.addSpeedListener(mOnSpeedListener);
        }

    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onExecStop stopped the stream, so each resume replays the current channel when login and
        // the list are ready; before that, the refresh path starts it.
        if (UsrInfo.Ins().isLoginOK() && getLiveHelper(LiveAct.this).isLoaded()) {
            Utils.sendMsg(mHandler, MessageHandler.MSG_REPLAY);
        }
    }

    /**
     * Tears down in order: search popups, the helper's running scan and data, the listener links
     * and the handler queue. Nulling each listener's activity field makes late callbacks return
     * early, and the queue is cleared before the handler's activity is dropped.
     */
    @Override
    public final void onExecDestroy() {
        MLog.d(TAG, "execExDestroy");

        releaseRecomWindows(true);
        if (liveHelper != null) {
            // The running scan is cancelled with interrupt and its task loses its owner link, as
            // in onSuccess.
            if (liveHelper.scanFuture != null) {
                liveHelper.scanFuture.cancel(true);
                liveHelper.scanFuture = null;
            }
            if (liveHelper.scanTask != null) {
                liveHelper.scanTask.owner = null;
                liveHelper.scanTask = null;
            }
            if (liveHelper.chalsByKind != null) {
                liveHelper.chalsByKind.clear();
                liveHelper.chalsByKind = null;
            }
            if (liveHelper.kinds != null) {
                liveHelper.kinds.clear();
                liveHelper.kinds = null;
            }
            liveHelper.loaded = null;
            liveHelper.currentChal = null;
            liveHelper = null;
        }

        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        if (mOnSpeedListener != null) {
            mOnSpeedListener.activity = null;
            mOnSpeedListener = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.activity = null;
            mHandler = null;
        }

        acter = null;
        centerWindow = null;

    }

    @Override
    public final void onExecStop() {
        MLog.d(TAG, "execExStop");
        acter.delActListener(mOnActListener);
        acter.delSpeedListener(mOnSpeedListener);
        acter.stopSpeedTask();
        // All pending messages are dropped before the panels are hidden, so no delayed show or
        // replay message can fire after the stop. A channel number being typed is dropped with
        // its pending reset, so the next digit starts a new one.
        mHandler.removeCallbacksAndMessages(null);
        firstPressNumKey = true;
        keyBuilder.setLength(0);
        getBinding(LiveAct.this).numText.setVisibility(View.GONE);
        // hideCenter stops the loader animation; the list is then closed with the same steps as
        // hideListWindow.
        hideCenter();
        listhide = true;
        mHandler.removeMessages(MessageHandler.MSG_HIDE_LIST);
        listWindow.dismiss();
        getBinding(LiveAct.this).videoView.stopPlayback();
    }

    /**
     * On prepare the stream works, so a pending replay or host switch is dropped, MSG_PLAYING
     * schedules the bottom hide and the loader is hidden.
     */
    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {

        public LiveAct activity;

        public PreparedListener(LiveAct activity) {
            this.activity = activity;
        }

        @Override
        public void onPrepared(IMediaPlayer player) {
            if (activity == null) {
                return;
            }
            activity.isPlaying = true;
            Utils.removeMsg(getHandler(activity), MessageHandler.MSG_REPLAY);
            Utils.removeMsg(getHandler(activity), MessageHandler.MSG_CHANGE_URL_HOST);
            Utils.sendMsg(getHandler(activity), MessageHandler.MSG_PLAYING);

            Utils.sendMsg(getHandler(activity), MessageHandler.MSG_HIDE_CENTER);

        }

    }

    /**
     * On any player error the next data host is chosen and a replay is queued three seconds later.
     */
    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {

        public LiveAct activity;

        public ErrorListener(LiveAct activity) {
            this.activity = activity;
        }

        @Override
        public boolean onError(IMediaPlayer player, int errorType, int errorCode) {
            if (activity == null) {
                return false;
            }

            HostUtil.Ins().switchNextDataHost();
            // If the player reaches prepared within those three seconds, PreparedListener removes
            // this replay.
            Utils.sendMsg(getHandler(activity), MessageHandler.MSG_REPLAY, 3 * 1000);
            return false;
        }

    }

    /**
     * Any info event cancels a pending replay. Buffering start shows the loader and buffering end
     * hides it and marks the stream as playing; both pending center messages are removed first, so
     * only the latest one runs.
     */
    public static final class InfoListener implements IMediaPlayer.OnInfoListener {

        public LiveAct activity;

        public InfoListener(LiveAct activity) {
            this.activity = activity;
        }

        @Override
        public boolean onInfo(IMediaPlayer player, int eventType, int msg) {
            if (activity == null) {
                return false;
            }
            int centerMsg = -1;

            Utils.removeMsg(getHandler(activity), MessageHandler.MSG_REPLAY);

            switch (eventType) {

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    activity.isPlaying = true;
                    centerMsg = MessageHandler.MSG_HIDE_CENTER;
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    centerMsg = MessageHandler.MSG_SHOW_CENTER;
                    break;
                default:
                    break;
            }

            if (centerMsg != -1) {
                Utils.removeMsg(getHandler(activity), MessageHandler.MSG_HIDE_CENTER);
                Utils.removeMsg(getHandler(activity), MessageHandler.MSG_SHOW_CENTER);
                Utils.sendMsg(getHandler(activity), centerMsg);
            }
            return false;
        }

    }

    /**
     * A stream that ends is replayed at once.
     */
    public static final class CompletionListener
            implements IMediaPlayer.OnCompletionListener {

        public LiveAct activity;

        public CompletionListener(LiveAct activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(IMediaPlayer player) {
            MLog.d(TAG, "onCompletion");
            if (activity == null) {
                return;
            }

            Utils.sendMsg(getHandler(activity), MessageHandler.MSG_REPLAY);
        }
    }

    /**
     * Shows the loader only when the list is closed and the loader is not already up; the speed
     * task and animation start with it.
     */
    public static void showCenter(LiveAct activity) {
        MLog.d(TAG, "showCenter");
        if (!activity.listhide || !activity.centerhide) {
            return;
        }
        getActer(activity).startSpeedTask();
        if (!activity.centerAnim.isRunning()) {
            activity.centerAnim.start();
        }

        if (activity.centerhide) {
            activity.centerWindow.showAtLocation(getBinding(activity).getRoot(),
                    Gravity.CENTER, 0, 0);
        }
        activity.centerhide = false;
    }

    /**
     * Mirrors showCenter; the speed task stops only if the bottom panel is hidden as well, since
     * both panels show its text.
     */
    public final void hideCenter() {
        if (bottomhide) {
            getActer(LiveAct.this).stopSpeedTask();
        }
        if (centerAnim.isRunning()) {
            centerAnim.stop();
        }

        if (!centerhide) {
            centerWindow.dismiss();
        }
        centerhide = true;
    }

    /**
     * Maps the saved dec_index to the player's codec switches: 0 turns all four media-codec
     * preferences on, 1 turns them off, and any other stored value, such as 5, is rewritten as 0
     * first. The decoder rows of the channel list save their position here, so row 0 means
     * hardware.
     */
    public void changeDec() {
        int decIndex = AppAdapter.getInstance().getInt("dec_index");
        boolean usingHard = true;
        if (decIndex != 0 && decIndex != 1) {
            AppAdapter.getInstance().saveInt("dec_index", 0);
            decIndex = 0;
        }
        if (decIndex != 0) {
            usingHard = false;
        }

        LiveIjkVideoView videoView = getBinding(LiveAct.this).videoView;
        // Each preference is written with apply, which saves it without blocking the main thread.
        videoView.settings.sharedPreferences.edit().putBoolean(
                AppMain.res().getString(R.string.pref_key_media_codec_handle_resolution_change), usingHard).apply();
        videoView.settings.sharedPreferences.edit().putBoolean(
                AppMain.res().getString(R.string.pref_key_using_media_codec), usingHard).apply();
        videoView.settings.sharedPreferences.edit().putBoolean(
                AppMain.res().getString(R.string.pref_key_using_media_codec_auto_rotate), usingHard).apply();
        videoView.settings.sharedPreferences.edit().putBoolean(
                AppMain.res().getString(R.string.pref_key_using_mediadatasource), usingHard).apply();
    }

    /**
     * Static so runnables and the handler can call it. It inflates a custom layout with the
     * application context and places the toast at the top, lowered by the show_toast_yOffset
     * dimension.
     */
    public static void showToast(String text) {
        View layout =
                LayoutInflater.from(AppMain.ctx()).inflate(R.layout.toast_layout, null);
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);

        int topOffset = (int) AppMain.res().getDimension(R.dimen.show_toast_yOffset);
        Toast toast = new Toast(AppMain.ctx());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Raises the music stream one step and shows the system volume UI; at the maximum nothing
     * changes.
     */
    public final void volumeUp() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        if (currentVolume < maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume + 1, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Opens the list at the left edge and arms the ten-second auto-hide. Both lists get fresh
     * adapters: kinds from the helper, and the current kind's channels with the playing one
     * marked; chalListSize becomes that kind's size, which the up and down keys use for wrapping.
     */
    public final void showListWindow() {
        listWindow.setFocusable(true);
        listWindow.showAtLocation(getBinding(LiveAct.this).getRoot(), Gravity.LEFT, 0, 0);
        listhide = false;
        mHandler.removeMessages(MessageHandler.MSG_HIDE_LIST);
        Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LIST,
                10 * 1000);
        listLayoutBinding.kindList.setSelector(R.drawable.ic_live_focus);
        listLayoutBinding.chalList.setSelector(R.drawable.ic_live_focus);


        KindAdapter adapter = new KindAdapter();
        listLayoutBinding.kindList.setAdapter(adapter);
        adapter.setDatas(getLiveHelper(LiveAct.this).kinds);
        String curKind = getLiveHelper(LiveAct.this).getCurKindName();
        List<Chal> chals = getLiveHelper(LiveAct.this).getChalsForKind(curKind);
        getLiveHelper(LiveAct.this).chalListSize = chals.size();
        chalAdapter = new ChalAdapter(chals);
        chalAdapter.setCurName(getLiveHelper(LiveAct.this).getCurChalName());
        listLayoutBinding.chalList.setAdapter(chalAdapter);

        // TaskRunnable is posted, so it runs after the list has taken the new adapter.
        listLayoutBinding.chalList.post(new TaskRunnable(LiveAct.this, 5));
    }

    /**
     * 显示下方节目信息.
     */
    public void showBottomInfo() {
        // Nothing is shown while the list is open.
        if (!listhide) {
            return;
        }
        getActer(LiveAct.this).startSpeedTask();
        // The current channel's id and name fill the panel; a null channel leaves the previous
        // text.
        Chal chal = getLiveHelper(LiveAct.this).refreshCurChal();
        if (chal != null) {
            String id = String.valueOf(chal.getId());
            getBottomLayoutBinding(LiveAct.this).chalIdText.setText(id);
            getBottomLayoutBinding(LiveAct.this).chalNameText.setText(chal.getName());
        }

        if (listhide) {
            getBottomWindow(LiveAct.this).showAtLocation(getBinding(LiveAct.this).getRoot(),
                    Gravity.BOTTOM, 0, 0);
        }
        bottomhide = false;
        // The panel hides ten seconds later through MSG_HIDE_BOTTOM.
        Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM, 10 * 1000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Builds the screen in order: handler, dispatcher and listeners, then the helper and
        // launch extras, layouts and popups, player callbacks and list listeners. It ends by
        // registering with the dispatcher and calling onSuccess to start the login check and
        // channel load; the search popups are created last with the handler.
        super.onCreate(savedInstanceState);

        // Keeps the display on while this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mHandler = new MessageHandler(LiveAct.this);
        acter = ActionDispatcher.getInstance();
        usrInfo = UsrInfo.Ins();
        mOnActListener = new ActListener(LiveAct.this);
        mOnSpeedListener = new SpeedListener(LiveAct.this);

        liveHelper = new SpeechChalSelector();

        // The launch extras are kept for MSG_REFRESH_LIST, which looks for a speech request inside
        // them.
        othAppBundle = getIntent() == null ? null : getIntent().getExtras();

        LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
        binding = DataBindingUtil.setContentView(this, R.layout.my_anim);
        // The inflate listener is set before the stub is inflated, so it sees this inflation.
        binding.loginStub.setOnInflateListener(new LoginStubInflateListener(this));
        binding.loginStub.getViewStub().inflate();

        listLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.list_layout, null, false);
        centerLoadLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.center_load_layout, null, false);
        bottomLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.bottom_layout, null, false);
        loginLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.login_layout, null, false);

        listWindow = new PopupWindow(listLayoutBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listWindow.setFocusable(true);
        listWindow.setTouchable(true);
        listWindow.setOutsideTouchable(false);
        listWindow.setBackgroundDrawable(new BitmapDrawable());
        listWindow.setOnDismissListener(new ListDismissListener(this));

        centerWindow = new PopupWindow(centerLoadLayoutBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerWindow.setTouchable(true);
        centerWindow.setOutsideTouchable(false);

        bottomWindow = new PopupWindow(bottomLayoutBinding.getRoot(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomWindow.setTouchable(true);
        bottomWindow.setOutsideTouchable(false);

        mOnPreparedListener = new PreparedListener(LiveAct.this);
        getBinding(LiveAct.this).videoView.setOnPreparedListener(mOnPreparedListener);
        mOnErrorListener = new ErrorListener(LiveAct.this);
        getBinding(LiveAct.this).videoView.setOnErrorListener(mOnErrorListener);
        mOnInfoListener = new InfoListener(LiveAct.this);
        getBinding(LiveAct.this).videoView.setOnInfoListener(mOnInfoListener);
        mOnCompletionListener = new CompletionListener(LiveAct.this);
        getBinding(LiveAct.this).videoView
                .setOnCompletionListener(mOnCompletionListener);
        mDetector = new TapDetector(this, this);
        mDetector.setOnDoubleTapListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        centerLoadLayoutBinding.loadImg.setImageResource(R.drawable.load_img_rotate_flower);
        // The drawable set just above must be an AnimationDrawable for this cast to succeed.
        centerAnim = (AnimationDrawable) centerLoadLayoutBinding.loadImg.getDrawable();

        // Moving over a kind previews its channels without changing what plays. It acts only while
        // the kind list has focus, so selections set from code are ignored.
        listLayoutBinding.kindList
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if (!getListLayoutBinding(LiveAct.this).kindList.isFocused()) {
                            return;
                        }
                        if (getLiveHelper(LiveAct.this) == null) {
                            return;
                        }

                        if (position != getLiveHelper(LiveAct.this).selectedKindIndex) {
                            getLiveHelper(LiveAct.this).selectedKindIndex = position;
                            // A newly browsed kind starts at its first channel.
                            selChalIndex = 0;
                            SpeechChalSelector helper = getLiveHelper(LiveAct.this);
                            Kind kind = null;
                            if (helper.kinds != null && helper.kindCount > 0) {
                                kind = helper.kinds.get(position);
                            }
                            if (kind == null) {
                                return;
                            }
                            String curKind = kind.getName();
                            List<Chal> chals = getLiveHelper(LiveAct.this).getChalsForKind(curKind);
                            selChalCount = chals.size();
                            chalAdapter = new ChalAdapter(chals);
                            // The marked row: for the decoder kind it is the chosen decoder
                            // (hardware when dec_index is 0, otherwise software), for any other
                            // kind the playing channel.
                            if (!TextUtils.isEmpty(curKind)) {
                                if (curKind.equals(AppMain.res().getString(R.string.decoder))) {
                                    if (AppAdapter.getInstance().getInt("dec_index") == 0) {
                                        curKind = AppMain.res().getString(R.string.hw_dec);
                                    } else {
                                        curKind = AppMain.res().getString(R.string.sf_dec);
                                    }
                                } else {
                                    curKind = getLiveHelper(LiveAct.this).getCurChalName();
                                }
                                chalAdapter.setCurName(curKind);
                            }
                            getListLayoutBinding(LiveAct.this).chalList.setAdapter(chalAdapter);

                        }
                        // Each selection queues another MSG_HIDE_LIST ten seconds out, keeping the
                        // list up while it is used.
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Clicking the pay kind closes the list at once; any other kind becomes the browsed kind
        // and its channels fill chalList.
        listLayoutBinding.kindList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        String text = viewHolder.nameText.getText().toString().trim();

                        if (!TextUtils.isEmpty(text) && text.equals(AppMain.res().getString(R.string.pay_kind))) {
                            Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LIST, 0L);
                            return;
                        }

                        if (position != getLiveHelper(LiveAct.this).selectedKindIndex) {
                            getLiveHelper(LiveAct.this).selectedKindIndex = position;
                        }
                        String kindName = getLiveHelper(LiveAct.this).getJumpKindName();


                        List<Chal> chals = getLiveHelper(LiveAct.this).getChalsForKind(kindName);
                        selChalCount = chals.size();
                        getListLayoutBinding(LiveAct.this).chalList.setAdapter(new ChalAdapter(chals));

                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }
                });

        // Scrolling queues another auto-hide like a selection does; before channels load nothing
        // happens.
        listLayoutBinding.kindList
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (!getLiveHelper(LiveAct.this).isLoaded()) {
                            return;
                        }
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (!getLiveHelper(LiveAct.this).isLoaded()) {
                            return;
                        }
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }
                });

        // Only key-down events count. Right moves focus to the channel list when it has rows; the
        // posted selection lands on the playing channel if the browsed kind is the playing kind,
        // else on selChalIndex. Returning false lets the list handle the key as well.
        listLayoutBinding.kindList
                .setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return false;
                        }
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                && getListLayoutBinding(LiveAct.this).chalList.getChildCount() > 0) {
                            getListLayoutBinding(LiveAct.this).kindList.setSelector(R.drawable.ic_live_focus);
                            getListLayoutBinding(LiveAct.this).chalList.setSelector(R.drawable.ic_live_focus);
                            getListLayoutBinding(LiveAct.this).chalList.requestFocus();
                            getListLayoutBinding(LiveAct.this).chalList.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getLiveHelper(LiveAct.this).selectedKindIndex == getLiveHelper(LiveAct.this).kindIndex) {
                                        getListLayoutBinding(LiveAct.this).chalList.setSelection(getLiveHelper(LiveAct.this).chalIndex);
                                    } else {
                                        getListLayoutBinding(LiveAct.this).chalList.setSelection(selChalIndex);
                                    }
                                }
                            });

                        }
                        return false;
                    }
                });

        // A click either changes the decoder or plays a channel. A row whose text contains the
        // hardware or software decoder label saves its position as dec_index, hides the old row's
        // marker, rewrites the codec preferences and replays. Any other row sets chalIndex and
        // replays only if it is not the channel already playing.
        listLayoutBinding.chalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                String text = viewHolder.nameText.getText().toString().trim();
                if (chalAdapter != null) {
                    chalAdapter.setCurName(text);
                }

                if(text.contains(AppMain.res().getString(R.string.hw_dec)) ||
                   text.contains(AppMain.res().getString(R.string.sf_dec))){

                    LiveAct.showToast(String.format(AppMain.res().getString(R.string.change_dec), text));

                    int decIndex = AppAdapter.getInstance().getInt("dec_index");
                    if(decIndex != position){

                        // The old decoder row's marker is its first child's first child;
                        // getChildAt gives null when that row is not laid out.
                        RelativeLayout viewRoot = (RelativeLayout) getListLayoutBinding(LiveAct.this).chalList.getChildAt(decIndex);
                        if(viewRoot != null){
                            ((ViewGroup) viewRoot.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
                        }
                        viewHolder.playTag.setVisibility(View.GONE);
                        //更改解码参数
                        AppAdapter.getInstance().saveInt("dec_index",position);
                        changeDec();
                        //重新播放
                        Utils.sendMsg(mHandler, MessageHandler.MSG_REPLAY);
                    }

                    MLog.d(TAG, "decIndex = " + decIndex);

                }else{
                    List<Chal> chals = getLiveHelper(LiveAct.this).getChalsForKind(getLiveHelper(LiveAct.this).getJumpKindName());
                    getLiveHelper(LiveAct.this).chalListSize = chals.size();
                    // index becomes the playing channel's row among the visible children: with the
                    // playing channel at position 12 and row 10 first visible, child 2's marker is
                    // hidden. A negative value means it is above the visible rows or not in this
                    // kind.
                    int index = chals.indexOf(getLiveHelper(LiveAct.this).currentChal.get());
                    int firstVisiblePos = getListLayoutBinding(LiveAct.this).chalList.getFirstVisiblePosition();
                    index -= firstVisiblePos;

                    getLiveHelper(LiveAct.this).chalIndex = position;

                    if (!chals.get(position).getName().equals(getLiveHelper(LiveAct.this).getCurChalName())) {
                       if (index >= 0 ) {
                            RelativeLayout selView = (RelativeLayout) getListLayoutBinding(LiveAct.this).chalList
                                    .getChildAt(index);
                            if (selView != null) {
                                ((ViewGroup) selView.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
                            }
                        }
                        viewHolder.playTag.setVisibility(View.GONE);
                        Utils.sendMsg(mHandler, MessageHandler.MSG_REPLAY, 0L);
                    }
                    // Playing from another kind makes it the playing kind and saves its name under
                    // CUR-KIND.
                    if (!(getLiveHelper(LiveAct.this).selectedKindIndex == getLiveHelper(LiveAct.this).kindIndex)) {
                        getLiveHelper(LiveAct.this).kindIndex = getLiveHelper(LiveAct.this).selectedKindIndex;
                        AppAdapter.getInstance().saveStr("CUR-KIND", getLiveHelper(LiveAct.this).getCurKindName());
                    }
                }

                // The list closes right after any click.
                Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LIST);
            }

        });

        // Only selections made while the channel list has focus record the browsed row, so
        // code-set selections do not move selChalIndex.
        listLayoutBinding.chalList
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (!getListLayoutBinding(LiveAct.this).chalList.isFocused()) {
                            return;
                        }
                        selChalIndex = position;
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        // Left hands focus back to the kind list on the browsed kind; the channel list switches to
        // a plain selector meanwhile.
        listLayoutBinding.chalList
                .setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return false;
                        }
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            getListLayoutBinding(LiveAct.this).chalList
                                    .setSelector(R.drawable.bg_live_epg_selected);
                            getListLayoutBinding(LiveAct.this).kindList.setSelector(R.drawable.ic_live_focus);
                            getListLayoutBinding(LiveAct.this).kindList.requestFocus();
                            getListLayoutBinding(LiveAct.this).kindList.post(new Runnable() {
                                @Override
                                public void run() {
                                    getListLayoutBinding(LiveAct.this).kindList
                                            .setSelection(getLiveHelper(LiveAct.this).selectedKindIndex);
                                }
                            });
                        }
                        return false;
                    }
                });

        // FavTask runs on its own thread and this returns before the toggle is done; returning
        // true consumes the long press, so no click follows it.
        listLayoutBinding.chalList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        new FavTask(position).start();
                        Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LIST, 10 * 1000);
                        return true;
                    }
                });

        // Same auto-hide behaviour as the kind list's scroll listener.
        listLayoutBinding.chalList
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (!getLiveHelper(LiveAct.this).isLoaded()) {
                            return;
                        }
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (!getLiveHelper(LiveAct.this).isLoaded()) {
                            return;
                        }
                        Utils.sendMsg(mHandler,
                                MessageHandler.MSG_HIDE_LIST,
                                10 * 1000);
                    }
                });

        // Registered here as well as in onStart.
        if (acter != null) {
            acter.addActListener(mOnActListener);
            acter.addSpeedListener(mOnSpeedListener);
        }

        // Starts the first login check and channel load directly instead of waiting for a
        // dispatcher callback.
        mOnActListener.onSuccess();

        recomWindow = new RecomWindow(LiveAct.this, mHandler);
        recomImgWindow = new RecomImgWindow(LiveAct.this, mHandler);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyDown " + event);
        if(liveHelper == null){
            return super.onKeyDown(keyCode, event);
        }
        if (!liveHelper.isLoaded()) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (listhide) {
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
                if (currentVolume > 0) {
                    audioManager
                            .setStreamVolume(AudioManager.STREAM_MUSIC,
                                    currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (listhide) {
                volumeUp();
            }
            return true;
        }

        // Digits build a channel number: each is appended and shown, the list closes, and only the
        // first digit schedules MSG_RESET_KEY_DOWN three seconds out, which reads the whole
        // buffer. Typing 4 then 2 in that window gives channel 42; the digit is the key code minus
        // KEYCODE_0, since the ten digit codes are consecutive.
        if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            keyBuilder
                    .append(keyCode - KeyEvent.KEYCODE_0);
            if (!getBinding(LiveAct.this).numText.isShown()) {
                getBinding(LiveAct.this).numText.setVisibility(View.VISIBLE);
            }
            getBinding(LiveAct.this).numText.setText(keyBuilder);
            Utils.sendMsg(mHandler,
                    MessageHandler.MSG_HIDE_LIST);

            if (firstPressNumKey) {
                firstPressNumKey = false;
                Utils.sendMsg(mHandler,
                        MessageHandler.MSG_RESET_KEY_DOWN, 3 * 1000);
            }
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            // Keys that start voice input.
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case 217:
                // Voice input needs the speech data; the player is muted first and
                // onActivityResult restores the volume when recognition returns.
                if(SpeechManager.getInstance().isDatasReady()) {
                    if (getBinding(LiveAct.this).videoView.mediaPlayer != null) {
                        getBinding(LiveAct.this).videoView.mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                    Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LIST);
                    releaseRecomWindows(false);
                    SpeechManager.getInstance().stopSpeak();
                    SpeechManager.getInstance().startSysVoice(this, AppAdapter.getInstance().getStr(getString(R.string.voice_extra_language)));
                }else{
                    SpeechManager.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                }
                break;
            // Enter closes the two panels and opens the list on the playing kind and channel.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!bottomhide) {
                    Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM);
                }
                if (!centerhide) {
                    Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_CENTER);
                }
                getLiveHelper(LiveAct.this).selectedKindIndex = getLiveHelper(LiveAct.this).kindIndex;
                selChalIndex = getLiveHelper(LiveAct.this).chalIndex;
                Utils.sendMsg(mHandler, MessageHandler.MSG_UI_SEL_LIST_UPDATE);
                break;
            // Down steps to the previous channel and wraps: index 0 in a list of 5 becomes 4. It
            // only moves the index and shows the info; onKeyUp sends the replay.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (getLiveHelper(LiveAct.this).isLoaded()) {
                    getLiveHelper(LiveAct.this).chalIndex = (getLiveHelper(LiveAct.this).chalIndex - 1);
                    if(getLiveHelper(LiveAct.this).chalIndex < 0){
                        getLiveHelper(LiveAct.this).chalIndex = getLiveHelper(LiveAct.this).chalListSize - 1;
                    }

                    Utils.sendMsg(mHandler, MessageHandler.MSG_SHOW_BOTTOM);
                }
                break;
            // Up steps to the next channel and wraps: index 4 in a list of 5 becomes 0.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (getLiveHelper(LiveAct.this).isLoaded()) {
                    int next = getLiveHelper(LiveAct.this).chalIndex + 1;
                    getLiveHelper(LiveAct.this).chalIndex = next < getLiveHelper(LiveAct.this).chalListSize ? next : 0;
                    Utils.sendMsg(mHandler, MessageHandler.MSG_SHOW_BOTTOM);
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleAppLaunch(MeanParser meanParse,Bundle bundle){
        String appName = meanParse.getJumpAppName();
        //解析出应用名，去跳转应用
        try {

            JumpApp app = JumpApp.valueOf(appName);
            // Chosen by the declaration order of the app types.
            switch (app.ordinal()){
                case 1:
                    launchAndFinish(LiveAct.class,bundle);
                    break;
                case 2:
                    Log.d(TAG, "handleAppLaunch: " + String.valueOf(bundle.getParcelable(getString(R.string.speech_mean_parser))));
                    launchAndFinish(MainActivity.class,bundle);
                    break;
                case 3:
                    launchAndFinish(PlaybackAct.class,bundle);
                    break;
                default:
                    break;

            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Starts the class with the given extras added, then finishes this screen.
     */
    public final void launchAndFinish(Class<?> cls, Bundle extras){
        Intent intent = new Intent(LiveAct.this, cls);
        if(extras != null){
            intent.putExtras(extras);
        }
        startActivityForResult(intent,0);
        finish();
    }

    /**
     * Acts on a speech result. A missing parser or unknown type is spoken back; play control steps
     * channels through fake key presses; a number reuses the digit-entry path; a jump goes to
     * jumpToOthApp when it names no app or the live app; a search plays a single live match or
     * shows and speaks the result count.
     */
    public static void handleVoiceResult(LiveAct activity,Bundle bundle) {

        if(bundle != null) {
            MeanParser soMeanParser = bundle.getParcelable(activity.getString(R.string.speech_mean_parser));
            MLog.d(TAG, "handleVoiceResult " + soMeanParser);
            MeanType meanType = soMeanParser == null ? null : soMeanParser.getMeanType();
            if (meanType == null || meanType.equals(MeanType.MEAN_UNKNOWN)) {
                SpeechManager.getInstance().speak(activity.getString(R.string.speech_unknow));
                return;
            }
            boolean handleSuc = false;

            // Chosen by the declaration order of the mean types.
            switch (meanType.ordinal()) {
                case 8:
                    // Play control.
                    PlayerAction playCtrlType = soMeanParser.getPlayCtrlType();
                    if(playCtrlType != null){
                        switch (playCtrlType.ordinal()) {
                            case 9:
                                // The down and up pair runs the same step and replay as the
                                // remote: onKeyDown moves the index and onKeyUp sends the replay,
                                // with a null event passed to both.
                                activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
                                activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
                                handleSuc = true;
                                break;
                            case 10:
                                activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
                                activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
                                handleSuc = true;
                                break;
                            default:break;
                        }
                    }

                    if(!handleSuc){
                        SpeechManager.getInstance().speak(activity.getString(R.string.speech_ctrl_no_support));
                    }
                    break;
                case 4:
                    // Switch by channel number.
                    activity.keyBuilder.setLength(0);
                    activity.keyBuilder.append(soMeanParser.getItemIndex());
                    if (!getBinding(activity).numText.isShown()) {
                        getBinding(activity).numText.setVisibility(View.VISIBLE);
                    }
                    getBinding(activity).numText.setText(activity.keyBuilder);
                    Utils.sendMsg(activity.mHandler,
                            MessageHandler.MSG_HIDE_LIST);

                    Utils.sendMsg(activity.mHandler,
                            MessageHandler.MSG_RESET_KEY_DOWN);
                    break;
                case 3:
                    // Jump to another app.
                    JumpApp jumpApp = soMeanParser.getMainAppType();
                    if (jumpApp == null || jumpApp.equals(JumpApp.LIVE)) {
                        activity.jumpToOthApp(soMeanParser,bundle);
                    }
                    break;
                case 6:
                    SpeechManager.getInstance().speak(activity.getString(R.string.speech_no_chal));
                    break;
                case 2:
                    // Database query.
                    int pageCount = 1;
                    try {
                        // A live search with at most one item goes straight to the helper; more
                        // items, or any non-live search, are spoken and shown in a popup, and live
                        // searches are also passed to the helper.
                        boolean isSpeechSearchJM = soMeanParser.getQueryDBCon().startsWith("LIVE");
                        if ((soMeanParser.getItemNum() <= 1) && isSpeechSearchJM) {
                            activity.liveHelper.submitSpeechResult(activity.mHandler, soMeanParser,null);
                        } else {
                            if(!isSpeechSearchJM) {
                                int eachNumInOnePage = activity.getResources().getInteger(R.integer.live_speech_num_each_page);
                                int itemNum = soMeanParser.getItemNum();
                                pageCount = itemNum / eachNumInOnePage + (itemNum % eachNumInOnePage == 0 ? 0 : 1);
                                soMeanParser.setDbLimit(eachNumInOnePage);
                                soMeanParser.setPageNum(pageCount);
                            }
                            int retSize = soMeanParser.getItemNum();
                            int searchResult = isSpeechSearchJM ? R.string.speech_search_result_jm : R.string.speech_search_result;
                            String message = AppMain.ctx().getString(searchResult, retSize);
                            SpeechManager.getInstance().speak(message);
                            activity.showSearchResult(soMeanParser);
                            if(isSpeechSearchJM){
                                activity.liveHelper.submitSpeechResult(activity.mHandler, soMeanParser,null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.e(TAG, "handleVoiceResult " + soMeanParser + "err:" + e.getMessage());
                        // If the search throws while nothing plays, a replay restores the stream.
                        if (!activity.isPlaying) {
                            Utils.sendMsg(activity.mHandler, MessageHandler.MSG_REPLAY);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes earlier search popups, then opens the one matching the query target at the left of
     * the video: LIVE_TITLE uses the text list and VOD_TITLE the image list. Each starts at page 0
     * and asks the helper for it with the popup's own handler; other targets show nothing.
     */
    public final void showSearchResult(MeanParser soMeanParser) {
        releaseRecomWindows(false);
        String queryDbCon = soMeanParser.getQueryDBCon();

        if(queryDbCon.contains("LIVE_TITLE")){
            if(recomWindow != null) {
                View parent = getBinding(LiveAct.this).videoView;
                recomWindow.liveHelper = liveHelper;
                if(parent != null && recomWindow.popupWindow != null){
                    recomWindow.popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
                    recomWindow.meanParser = soMeanParser;
                    soMeanParser.setPageIndex(0);
                    if(recomWindow.liveHelper != null) {
                        recomWindow.liveHelper.queryTitlePage(recomWindow.handler, recomWindow.meanParser);
                    }
                    recomWindow.focusList();
                }
            }
        }else if(queryDbCon.contains("VOD_TITLE")){
            if(recomImgWindow != null){
                View parent = getBinding(LiveAct.this).videoView;
                recomImgWindow.liveHelper = liveHelper;
                if(parent != null && recomImgWindow.popupWindow != null){
                    recomImgWindow.popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
                    recomImgWindow.meanParser = soMeanParser;
                    soMeanParser.setPageIndex(0);
                    recomImgWindow.titleText.setText(AppMain.ctx().getString(R.string.speech_search_result, recomImgWindow.meanParser.getItemNum()));
                    if(recomImgWindow.liveHelper != null) {
                        recomImgWindow.liveHelper.queryTitlePage(recomImgWindow.handler, soMeanParser);
                    }}
            }

        }



    }

    /**
     * Loads a fetched page into the adapter of the popup matching the query target; a popup or
     * adapter already released is skipped.
     */
    public static void updateRecomWindowDatas(LiveAct activity, String queryDbCon, ArrayList titlePageDatas){
        Log.d(TAG, "updateRecomWindowDatas queryDBCon=" + queryDbCon +" titleDatas="+titlePageDatas);
        if(queryDbCon.contains("LIVE_TITLE")){
            if(activity.recomWindow != null){
                if(activity.recomWindow.adapter != null) {
                    activity.recomWindow.adapter.loadDatas(titlePageDatas,0);
                }
            }
        }else if(queryDbCon.contains("VOD_TITLE")){
                if(activity.recomImgWindow != null){
                    if(activity.recomImgWindow.adapter != null) {
                        activity.recomImgWindow.adapter.loadDatas(titlePageDatas,0);
                    }
                }
        }
    }

    /**
     * Resolves a package for the requested app and launches it, speaking progress on the way; with
     * neither a name nor a package it does nothing.
     */
    public final void jumpToOthApp(MeanParser meanParse,Bundle bundle) {
        String jumpAppName = meanParse.getJumpAppName();
        String jumpAppPck = meanParse.getJumpAppPck();

        MLog.d(TAG, String.format("jumpToOthApp appName=%s appPckName=%s", jumpAppName, jumpAppPck));
        //应用名和包名都没有返回就返回
        if(TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)){
            return;
        }

        //应用名不为空，包名为空，获取包名，再跳转
        if(!TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)){
            // Each app_pck_arr entry is three fields joined by "-": the name to match, the package
            // and the name to speak. A match fills in the other two; no match leaves the package
            // empty, so nothing launches.
            String pckArray[] = AppMain.res().getStringArray(R.array.app_pck_arr);
            for(String str:pckArray){
                String[] pckStrArray = str.split("-");
                if(pckStrArray[0].equals(jumpAppName)){
                    jumpAppPck = pckStrArray[1];
                    jumpAppName = pckStrArray[2];
                    break;
                }
            }
        }

        // Only jump when a package name is known.
        if(!TextUtils.isEmpty(jumpAppPck)){
            // A request for this app itself is only answered as already in use.
            if(jumpAppPck.equals(getPackageName())){
                SpeechManager.getInstance().speak(getString(R.string.speech_using_app_fmt,jumpAppName));
                return;
            }else{
                if(!TextUtils.isEmpty(jumpAppName)) {
                    SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_fmt, jumpAppName));
                }
                // Success is spoken only when no app name was known, failure only when one was.
                if (handleAppLaunch(meanParse,bundle)) {
                    if(TextUtils.isEmpty(jumpAppName)) {
                        SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_ok));
                    }
                }else{
                    if(!TextUtils.isEmpty(jumpAppName)) {
                        SpeechManager.getInstance().speak(getString(R.string.speech_no_app, jumpAppName));
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyUp");
        if(liveHelper == null){
            return super.onKeyUp(keyCode, event);
        }
        if (!liveHelper.isLoaded()) {
            return super.onKeyUp(keyCode, event);
        }
        if (getListLayoutBinding(LiveAct.this).chalList.isShown()) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Utils.sendMsg(mHandler, MessageHandler.MSG_REPLAY);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if(!liveHelper.isLoaded()){
            return false;
        }
        if(listhide) {
            int fling = DensityHelper.getFlingDirection(e1, e2);
            switch (fling) {
                case 1:
                case 2:
                case 8:
                    // Fly up.
                    if (e1.getY() - e2.getY() > verticalMinDistance
                            && Math.abs(velocityY) > minVelocity) {
                        if (listhide && getLiveHelper(LiveAct.this).isLoaded()) {
                            // Same forward wrap as the up key, but the info and replay happen at
                            // once instead of waiting for a key release.
                            int next = getLiveHelper(LiveAct.this).chalIndex + 1;
                            getLiveHelper(LiveAct.this).chalIndex = next < getLiveHelper(LiveAct.this).chalListSize ? next : 0;
                            showBottomInfo();
                            Utils.sendMsg(mHandler, MessageHandler.MSG_REPLAY, 0);
                        }
                    }
                    break;
                case 3:
                    volumeUp();
                    break;
                case 4:
                case 5:
                case 6:
                    // Fly down.
                    if (e2.getY() - e1.getY() > verticalMinDistance
                            && Math.abs(velocityY) > minVelocity) {
                        if (listhide && getLiveHelper(LiveAct.this).isLoaded()) {
                            getLiveHelper(LiveAct.this).chalIndex = (getLiveHelper(LiveAct.this).chalIndex - 1);
                            if(getLiveHelper(LiveAct.this).chalIndex < 0){
                                getLiveHelper(LiveAct.this).chalIndex = getLiveHelper(LiveAct.this).chalListSize - 1;
                            }
                            showBottomInfo();
                            Utils.sendMsg(mHandler, MessageHandler.MSG_REPLAY, 0);
                        }
                    }

                    break;
                case 7:
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
                    if (currentVolume > 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        // With the list open the fling is not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        MLog.d(TAG, "onSingleTapConfirmed " + e.getAction());
        if (getLiveHelper(LiveAct.this).isLoaded() && acter != null) {
            if (UsrInfo.Ins().isLoginOK()) {
                selChalIndex = getLiveHelper(LiveAct.this).chalIndex;
                getLiveHelper(LiveAct.this).selectedKindIndex = getLiveHelper(LiveAct.this).kindIndex;

                showListWindow();
                Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_CENTER);
                Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM);
            }
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    // 触屏事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    /**
     * Stops the current stream, then plays url. A relative url gets the current data host put in
     * front of it. Links from the video site named in the check below are resolved by a background
     * task (which maps the page url itself), and only the latest such task is kept. The stream url
     * goes through HostUtil.mapHost.
     */
    public static void startPlay(LiveAct activity, String url) {
        getBinding(activity).videoView.stopPlayback();
        if (!TextUtils.isEmpty(url)) {
            // A url not starting with http is appended to the current data host with no separator
            // added, so the two parts must join as they are.
            if (!url.startsWith("http")) {
                String hostUrl = HostUtil.Ins().getCurDataHost();
                if (!TextUtils.isEmpty(url)) {
                    url = String.format("%s%s", hostUrl, url);
                }
            }
            MLog.d(TAG, "startPlay " + url);

            if(url.startsWith("https://www.youtube.com")){
                ActionDispatcher acter = activity.acter;
                MessageHandler handler = activity.mHandler;
                // A task still running is detached, so its answer goes nowhere.
                if (acter.playlistTask != null) {
                    acter.playlistTask.clearReferences();
                    acter.playlistTask = null;
                }
                acter.playlistTask = new ActionDispatcher.PlaylistFetchTask(url, handler);
                acter.submit(acter.playlistTask);

            }else {
                getBinding(activity).videoView.setVideoPath(HostUtil.mapHost(url));
                getBinding(activity).videoView.start();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult "+data+" requestCode "+requestCode);
        if(getBinding(LiveAct.this).videoView.mediaPlayer != null){
            getBinding(LiveAct.this).videoView.mediaPlayer.setVolume(1.0f, 1.0f);
        }

        //语音交互结果
        if (requestCode == 65534 && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            SpeechManager.getInstance().handleSpeechResult(LiveAct.this, JumpApp.LIVE, mHandler, results);
        }
    }

    @Override
    public void onBackPressed() {
        execStop();
        execDestroy();
        super.onBackPressed();
    }

    /**
     * Pushes fresh request headers into the player. The headers are kept on the view for every
     * player it makes, and the playing one takes them at once. If playback was waiting for a token
     * after a stop, it starts once login and the channel list are ready.
     */
    public static void updatePlayerToken(LiveAct activity) {
        // Nothing happens without a view, user info and helper, or while the token has expired.
        if (getBinding(activity).videoView == null
                || activity.usrInfo == null
                || getLiveHelper(activity) == null || activity.usrInfo.tokenExpired()) {
            return;
        }
        LiveIjkVideoView videoView = getBinding(activity).videoView;
        Map<String, String> headers = activity.acter.buildInnerHeaders(activity, false);
        videoView.headers = headers;
        if (videoView.mediaPlayer != null && headers != null) {
            videoView.mediaPlayer.updateHeader(headers);
        }
        // The waiting replay stays pending until login and the list are both ready; a later call
        // sends it then.
        if (activity.waitTokenPlay) {
            if (!UsrInfo.Ins().isLoginOK()
                    || !getLiveHelper(activity).isLoaded()) {
                return;
            }
            activity.waitTokenPlay = false;
            Utils.sendMsg(getHandler(activity), MessageHandler.MSG_REPLAY);
        }
    }

    /**
     * Puts the kind list on the browsed kind and focuses the channel list on the playing channel
     * index.
     */
    public static void restoreListSelection(LiveAct activity) {
        activity.listLayoutBinding.kindList
                .setSelection(getLiveHelper(activity).selectedKindIndex);
        activity.listLayoutBinding.chalList.setFocusable(true);
        activity.listLayoutBinding.chalList.setFocusableInTouchMode(true);
        activity.listLayoutBinding.chalList.requestFocus();
        activity.listLayoutBinding.chalList.setSelection(getLiveHelper(activity).chalIndex);
    }

    /**
     * With finish false each popup is only dismissed and kept for reuse; with true it is
     * dismissed, its references, adapter and click-listener host are dropped, and the field is
     * nulled so showSearchResult and updateRecomWindowDatas skip it.
     */
    public final void releaseRecomWindows(boolean finish){
        if(recomWindow != null){
            if(finish) {
                recomWindow.dismiss();
                recomWindow.titleText = null;
                recomWindow.meanParser = null;
                recomWindow.handler = null;
                recomWindow.contentView = null;
                recomWindow.popupWindow = null;
                recomWindow.liveHelper = null;
                if(recomWindow.adapter != null){
                    recomWindow.adapter.release();
                    recomWindow.adapter = null;
                }
                if(recomWindow.itemClickListener != null){
                    recomWindow.itemClickListener.host = null;
                    recomWindow.itemClickListener = null;
                }
                recomWindow = null;
            }else{
                recomWindow.dismiss();
            }
        }
        if(recomImgWindow != null){
            if(finish){
                recomImgWindow.dismiss();
                recomImgWindow.listView = null;
                recomImgWindow.meanParser = null;
                recomImgWindow.handler = null;
                recomImgWindow.contentView = null;
                recomImgWindow.popupWindow = null;
                if(recomImgWindow.adapter != null) {
                    recomImgWindow.adapter.release();
                    recomImgWindow.adapter = null;
                }
                if(recomImgWindow.itemClickListener != null){
                    recomImgWindow.itemClickListener.host = null;
                    recomImgWindow.itemClickListener = null;
                }
                recomImgWindow = null;
            }else{
                recomImgWindow.dismiss();
            }
        }
    }

    /**
     * Minimum vertical travel and speed a fling needs to change channel, in the units onFling
     * receives.
     */
    private int verticalMinDistance = 50;
    private int minVelocity = 10;

    /**
     * Replaces the adapter that chalList clicks mark, and returns it.
     */
    public static ChalAdapter setChalAdapter(LiveAct activity, ChalAdapter chalAdapter) {
        activity.chalAdapter = chalAdapter;
        return chalAdapter;
    }

    public static ReentrantReadWriteLock getReadWriteLock(LiveAct activity) {
        return activity.readWriteLock;
    }

    public static boolean isListHide(LiveAct activity) {
        return activity.listhide;
    }

    public static boolean isBottomHide(LiveAct activity) {
        return activity.bottomhide;
    }

    /**
     * Marks the bottom panel hidden without dismissing its window.
     */
    public static void setBottomHide(LiveAct activity) {
        activity.bottomhide = true;
    }

    public static boolean isCenterHide(LiveAct activity) {
        return activity.centerhide;
    }


    public static MessageHandler getHandler(LiveAct activity) {
        return activity.mHandler;
    }

    public static ListLayoutBinding getListLayoutBinding(LiveAct activity) {
        return activity.listLayoutBinding;
    }

    public static SpeechChalSelector getLiveHelper(LiveAct activity) {
        return activity.liveHelper;
    }

    public static CenterLoadLayoutBinding getCenterLoadLayoutBinding(LiveAct activity) {
        return activity.centerLoadLayoutBinding;
    }

    public static BottomLayoutBinding getBottomLayoutBinding(LiveAct activity) {
        return activity.bottomLayoutBinding;
    }

    public static PopupWindow getBottomWindow(LiveAct activity) {
        return activity.bottomWindow;
    }

    public static MyAnimBinding getBinding(LiveAct activity) {
        return activity.binding;
    }

    public static ViewDataBinding getLoginBind(LiveAct activity) {
        return activity.loginBind;
    }

    /**
     * Stores the binding that MSG_REFRESH_LIST hides, and returns it.
     */
    public static ViewDataBinding setLoginBind(LiveAct activity, ViewDataBinding loginBind) {
        activity.loginBind = loginBind;
        return loginBind;
    }

    public static ActionDispatcher getActer(LiveAct activity) {
        return activity.acter;
    }

    public static Bundle getOthAppBundle(LiveAct activity) {
        return activity.othAppBundle;
    }

    /**
     * Drops the launch extras so their speech request is not run again.
     */
    public static void clearOthAppBundle(LiveAct activity) {
        activity.othAppBundle = null;
    }

    public static boolean isPlaying(LiveAct activity) {
        return activity.isPlaying;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setPlaying(LiveAct activity, boolean isPlaying) {
        activity.isPlaying = isPlaying;
        return isPlaying;
    }

    /**
     * Lets the next digit schedule a fresh MSG_RESET_KEY_DOWN.
     */
    public static void resetFirstPressNumKey(LiveAct activity) {
        activity.firstPressNumKey = true;
    }

    public static StringBuilder getKeyBuilder(LiveAct activity) {
        return activity.keyBuilder;
    }

    public static ChalAdapter getChalAdapter(LiveAct activity) {
        return activity.chalAdapter;
    }
}
