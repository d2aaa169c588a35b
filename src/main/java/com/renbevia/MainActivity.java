/*
 * Runs the home screen: it lays out the category tiles, the banner and the top movie row, starts
 * the shared login, speech and translator set-up, and turns every background result into a
 * numbered message handled by MessageHandler on the main thread. Background callbacks
 * (ActListener, NetReceiver, dispatcher and speech tasks) only post messages to mHandler, and the
 * handler then shows dialogs, fills views or starts the next task. In onCreate the login init is
 * held through stopRequested until the translator task posts message 30. Login outcomes then
 * arrive as message 3, which hides the dialogs on success or picks the next dialog through
 * showActDialogForState. Only the instance that is the task root tears down the shared singletons,
 * in onExecDestroy, and that method ends the process.
 */
package com.renbevia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.rendara.data.RelativeAppHelper;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.NetType;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.bumptech.glide.Glide;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.VODKind;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.views.MGlideModule;
import com.views.MarqueeView;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;

import adapters.HomeTopRvAdapter;
import app.pay.dialog.CardInputDialog;
import app.pay.dialog.ChangePsDialog;
import app.pay.dialog.PayExpireTipsDialog;
import app.pay.dialog.PayInputCardDialog;
import app.pay.dialog.PayLoginErrTipsDialog;
import app.pay.dialog.PayLoginOpDialog;
import app.pay.dialog.PayPersonalCenterDialog;
import app.pay.dialog.PayRegOpDialog;
import app.pay.dialog.PayRegTipsDialog;
import app.pay.dialog.SignInRegisterDialog;
import app.widget.dialog.UpdateDialog;
import app.speech2.ActionDispatcher;
import utils.EventBus;
import base.BaseFragment;
import app.link.LinkManager;
import listeners.BannerImageTask;
import listeners.DialogClickListener;
import listeners.HomeItemClickListener;
import popup.VoiceMenuWindow;
import voice.recom.SpeechRecomFragment;
import app.speech.CategoryIndex;
import app.speech.SpeechManager;
import app.speech.TtsInitListener;
import speech.search.JumpApp;
import speech.search.MeanType;
import speech.search.SpeechIndexManager;
import uiutils.BannerItem;
import utils.ViewUtils;
import uiutils.ScaleAnimUtils;
import gallavio.VodDataManager;
import vodstore.VodDatabase;
import app.cache.ui.VodDetailFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity {

    /**
     * Log tag for this screen; GlobalFocusLogger writes under the same string, so both sets of
     * messages can be filtered together.
     */
    private static final String TAG = "WinTV31/Main";
    static {System.loadLibrary("cherry");}

    /**
     * Request code for every screen started from here, including voice launches through
     * startActivityWithBundle; onActivityResult treats only this code as a return from a
     * sub-screen, and voice recognition results use the separate code 65534.
     */
    public static final int DEFAULT_CODE = 0;

    private AlertDialog payDialog;
    /**
     * Login progress dialog: message 8 with arg1 1 creates it through showLoginDialog and arg1 0
     * removes it through dismissLoginDialog; both leave the field null when no dialog is showing.
     */
    private ProgressDialog loginDialog;
    private ChangePsDialog changePsDialog;
    private SignInRegisterDialog signInRegisterDialog;
    /**
     * Error dialog built by showErrorDialog. Its dismiss listener nulls this field through
     * clearActDialog, so the field is cleared however the dialog closes, not only through
     * hideActDialog.
     */
    private Dialog actDialog;
    private PayRegTipsDialog payRegTipsDialog;
    private PayRegOpDialog payRegOpDialog;
    private PayLoginOpDialog payLoginOpDialog;
    private PayLoginErrTipsDialog payLoginErrTipsDialog;
    private PayPersonalCenterDialog payPersonalCenterDialog;
    private PayInputCardDialog payInputCardDialog;
    private PayExpireTipsDialog payExpireTipsDialog;


    private VoiceMenuWindow voiceMenuWindow;
    private FrameLayout voiceRootV;
    /**
     * Set once in onCreate. When it is false, onExecStop only undoes its own onStart and
     * onExecDestroy returns at once, so a second copy never tears down the shared singletons.
     */
    private boolean actIsTaskRoot;
    private ImageView main_net_v;
    /**
     * The shared ActionDispatcher singleton, taken in onCreate. onExecDestroy empties its members
     * one by one and then nulls this field, so onExecStop checks it for null before use.
     */
    private ActionDispatcher exActer;
    /**
     * Shared VOD loader. Message 40 stores the running movie load in its loadMoviesFuture and
     * loadMoviesTask fields, so a later kinds result can cancel the earlier load before starting a
     * new one.
     */
    private VodDataManager vodHelper;
    /**
     * Receives login, pay, notice and update callbacks from the dispatcher and forwards them as
     * messages. It is added in onCreate and again in each onStart, and removed in onExecStop;
     * onExecDestroy cuts its link back to this activity.
     */
    private ActListener mOnActListener;
    /**
     * Created on the first onStart and reused afterwards. Each onStart registers it for
     * connectivity, Wi-Fi signal and clock broadcasts, and onExecStop unregisters it.
     */
    private NetReceiver netReceiver;
    /**
     * Formats the clock text as 24-hour "HH:mm", for example 21:05; it is used by onStart and
     * updateTimeView.
     */
    private SimpleDateFormat timeFormat;

    private ScaleAnimUtils scaleAnimUtils;
    private HomeTopRvAdapter homeTopRvAdapter;
    private BannerAdapter mxBannerAdapter;
    private Button voiceSetV,searchBtnV;
    /**
     * The view whose key press moved focus into the movie row. KeyListener sets it inside its
     * posted runnable, after the row has taken focus.
     */
    public View up_View;
    public XBanner xBanner;
    private RecyclerView rv;
    /**
     * Category tiles. For the VOD tiles the view tag holds a numeric kind id, which
     * setRootVisibility and ClickListener both parse.
     */
    private FrameLayout movieRootV, teleplayRootV, varietyRootV, liveRootV, playbackRootV, childrenRootV, sportsRootV, recordRootV,historycollectionRootV;
    private FrameLayout mainRootV, main_search_v, mainScrollRootV, mainRvRootV;
    private MarqueeView scrollV;
    private TextView mainUsrInfoV, id_v;
    private FocusAnimListener mOnFocusChangeListener;
    private ClickListener mOnClickListener;
    private KeyListener mOnKeyListener;
    /**
     * Days left on the account. Message 3 parses it from the user's expire string, so an expire of
     * "30" gives 30, and message 38 prompts only when it is above 1.
     */
    private int days;
    private RelativeLayout viewpager;
    /**
     * Created in onCreate on the main thread and handed to BaseActivity through setParentHandler;
     * every background task in this screen reports back through it.
     */
    private MessageHandler mHandler;
    private TextView main_time_v2,main_history_collection_text_v;
    /**
     * onCreate copies these three values into locals and passes them to the dispatcher's dev and
     * usrInfo objects, but only during the first initialisation, while the dispatcher's inited
     * flag is still false.
     */
    private String keyStr = "YOUR_APP_KEY";
    private String confStr = "conf";
    private String comIdStr = "YOUR_APP_ID";
    /**
     * Native set-up from the library loaded when the class initialises; onCreate calls it right
     * after setContentView.
     */
    private native void init_2();
    private native void releaseApp();
    /**
     * Dismisses the login progress dialog, if there is one, and nulls the field, so a second call
     * does nothing.
     */
    public static void dismissLoginDialog(MainActivity activity)
    {
        if (activity.loginDialog != null) {
            activity.loginDialog.dismiss();
            activity.loginDialog = null;
        }
    }
    /**
     * Shows or hides the movie, teleplay, variety, children, sports and record tiles, depending on
     * whether the kind list contains each tile's kind id. The live, playback and history tiles are
     * not changed here.
     */
    public static void updateRootVisibility(MainActivity activity, ArrayList<VODKind> lstKinds)
    {
        activity.setRootVisibility(activity.movieRootV, lstKinds);
        activity.setRootVisibility(activity.teleplayRootV, lstKinds);
        activity.setRootVisibility(activity.varietyRootV, lstKinds);
        activity.setRootVisibility(activity.childrenRootV, lstKinds);
        activity.setRootVisibility(activity.sportsRootV, lstKinds);
        activity.setRootVisibility(activity.recordRootV, lstKinds);
    }
    /**
     * Dismisses the error dialog, if there is one. Nulling the field here as well as in the
     * dismiss listener leaves it null whichever path runs first.
     */
    public final void hideActDialog()
    {
        if (actDialog != null) {
            actDialog.dismiss();
            actDialog = null;
        }
    }
    /**
     * Dismisses four dialogs: the error dialog, the login-error tips, the change-password dialog
     * and the sign-in/register dialog. The pay login, register and personal-centre dialogs are
     * left open and have their own hide methods.
     */
    public final void hideAllDialogs()
    {
        hideActDialog();
        hidePayLoginErrTipsDialog();
        hideChangePsDialog();
        hideSignInRegisterDialog();
    }
    /**
     * Picks the next step from the current login state, as read from UsrInfo. States other than
     * -8, -5, -3 and -6 do nothing here; message 3 handles -7 itself before it ever calls this
     * method.
     */
    public static void showActDialogForState(MainActivity activity)
    {
        // The MAC is read through the ETH net type each time it is needed; it is not cached
        // between cases.
        NetType netType = NetType.ETH;
        String mac;
        Log.d(TAG, "showActDialog: "+netType.getMac(activity));
        UsrInfo usrInfo = UsrInfo.Ins();
        Log.d(TAG, "UsrInfo: "+usrInfo.getState());
        Log.d(TAG, "UsrInfo: "+usrInfo.getErrTipsHead());
        Log.d(TAG, "UsrInfo: "+usrInfo.getErrTips());
        // The -5 and -6 cases do nothing else on SDK levels above 31 apart from what is written
        // below, while -3 always hides the four common dialogs first.
        switch (usrInfo.getState())
        {
            case -8:
                activity.showPayLoginErrTipsDialog(UsrInfo.Ins().getErrTips());
                break;
            // On SDK 31 and lower, a MAC of twelve zeros (after the colons are removed) opens
            // sign-in/register, and any other MAC restarts the init task with it. On newer SDK
            // levels the sign-in/register dialog always opens.
            case -5:
                if (Build.VERSION.SDK_INT <= 31) {
                    // Colons are stripped before the comparison and before the value is passed on.
                    // For example, aa:bb:cc:00:11:22 becomes aabbcc001122.
                    mac = netType.getMac(activity).replaceAll(":", "");
                    if (mac.equals("000000000000")){
                        activity.showSignInRegisterDialog();
                    }else {
                        Log.d(TAG, "UsrInfo2: "+usrInfo.getState());
                        Log.d(TAG, "UsrInfo2: "+usrInfo.getErrTipsHead());
                        Log.d(TAG, "UsrInfo2: "+usrInfo.getErrTips());
                        // Same call as in the -6 case except for the first flag, which is true
                        // here and false there.
                        ActionDispatcher.getInstance().startInitTask(activity, mac, "10110472", true, true);
                    }
                }
                else {
                    activity.showSignInRegisterDialog();
                }
                break;
            // Example: on SDK 33 the error dialog branch is never taken, so state -3 always opens
            // the personal centre; on SDK 30 with a non-zero MAC it shows the error dialog with
            // the server's tips text.
            case -3:
                activity.hideAllDialogs();
                mac = netType.getMac(activity).replaceAll(":", "");
                if (Build.VERSION.SDK_INT <= 31 && !mac.equals("000000000000")) {
                    activity.showErrorDialog(usrInfo.getErrTips());
                } else {
                    activity.showPayPersonalCenterDialog();
                }
                break;
            // Refreshes a change-password dialog that is already open. On SDK 31 and lower it then
            // either opens sign-in/register or restarts init with the MAC; above 31 the refresh is
            // the only action.
            case -6:
                if (activity.changePsDialog != null)
                    activity.changePsDialog.refresh();
                if (Build.VERSION.SDK_INT <= 31){
                    mac = netType.getMac(activity).replaceAll(":", "");
                    if (mac.equals("000000000000")){
                        activity.showSignInRegisterDialog();
                    }else {
                        ActionDispatcher.getInstance().startInitTask(activity, mac, "10110472", false, true);
                    }
                }
                break;
        }
    }

    /**
     * Replaces any existing progress dialog rather than stacking a second one. The dialog is not
     * cancelable, so only message 8 with arg1 0, or a direct call to dismissLoginDialog, removes
     * it.
     */
    public static void showLoginDialog(MainActivity activity)
    {
        if (activity.loginDialog != null) {
            activity.loginDialog.dismiss();
            activity.loginDialog = null;
        }
        activity.loginDialog = ProgressDialog.show(activity, "", AppMain.res().getString(R.string.logining));
        activity.loginDialog.setCancelable(false);
    }
    /**
     * XBanner page filler. It holds the activity so it can reach resources, the theme and Glide
     * for each page.
     */
    public static final class BannerAdapter implements XBanner.XBannerAdapter
    {
        public MainActivity activity = null;
        public BannerAdapter(MainActivity act)
        {
            activity = act;
        }

        /**
         * Fills a page of ad_item: a URL item is loaded into the page's image, the placeholder item
         * ("ad_def") shows the placeholder drawable.
         */
        @Override
        public void loadBanner(XBanner banner, Object model, View view, int position) {
            ImageView imgV = view.findViewById(R.id.ad_img_v);
            if (activity == null || imgV == null || !(model instanceof BannerItem)) {
                return;
            }
            BannerItem item = (BannerItem) model;
            if (item.isUrl()) {
                // Drawables, not resource ids: Glide resolves ids through AppCompat, which this app lacks.
                android.graphics.drawable.Drawable def = activity.getResources().getDrawable(R.drawable.ad_def, activity.getTheme());
                Glide.with(activity).load(HostUtil.mapHost(item.getImg())).placeholder(def).error(def).into(imgV);
            } else {
                imgV.setImageResource(R.drawable.ad_def);
            }
        }
    }
    /**
     * Parses the view's tag as a kind id and shows the view only when a kind with that id is in
     * the list; otherwise it is set to GONE. Example: tag "3" with kinds 1 and 3 gives VISIBLE,
     * and with kinds 1 and 2 gives GONE. A tag that does not parse, or a null list, throws, and
     * the catch leaves the visibility unchanged.
     */
    public final void setRootVisibility(View rootV, ArrayList<VODKind> lstKinds){
        if(rootV == null){
            return;
        }
        try {
            int kId = Integer.parseInt(String.valueOf(rootV.getTag()));
            boolean isExist = false;
            int size = lstKinds.size();
            VODKind rootKind;
            // Linear scan that stops at the first match and skips null entries, so a duplicate
            // kind id changes nothing.
            for(int i=0;i<size;i++){
                rootKind =lstKinds.get(i);
                if( rootKind != null && (rootKind.getKid() == kId)){
                    isExist = true;
                    break;
                }
            }
            rootV.setVisibility(isExist?View.VISIBLE:View.GONE);
        }catch (Exception e){

        }
    }

    /**
     * Main-thread dispatcher for every async result in this screen. Message "what" codes: 1 card
     * input, 2 pay result, 3 login result, 4 update ready, 5 toast, 6/7 hide or show the scrolling
     * notice, 8 the login progress dialog, 30 link stop, 36 change user, 38/39 exit prompts, 40/41 VOD kinds and
     * movies, 80 banner, 84/87/88 speech.
     */
    public static final class MessageHandler extends Handler {

        /**
         * Set once by the constructor. Every message is dropped while it is null.
         */
        public MainActivity activity = null;

        public MessageHandler(MainActivity act) {
            activity = act;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public final void handleMessage(Message msg) {
            // Reads the field once, so every case uses the same reference even if the field
            // changes.
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }
            Log.d(TAG, "handleMessage "+msg.what);
            switch (msg.what) {
                // Opens the card input dialog at the top centre, pushed down by a dimension value,
                // and makes it non-cancelable. Messages 1 come from a failed-pay retry and from
                // the error dialog when the state is -3.
                case 1: {
                    CardInputDialog dlg = new CardInputDialog(activity);
                    android.view.Window dlgWin = dlg.getWindow();
                    android.view.WindowManager.LayoutParams lp = dlgWin.getAttributes();
                    dlgWin.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP);
                    // With TOP gravity, lp.y is the distance from the top edge of the screen.
                    lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    dlgWin.setAttributes(lp);
                    dlg.setCancelable(false);
                    // The result listener overrides nothing, so the dialog's result is not acted
                    // on from here.
                    dlg.setOnResultListener(new CardInputDialog.ResultListener() {
                    });
                    dlg.show();
                    break;
                }

                // Pay result from ActListener.onPay. On success it closes the pay-related dialogs,
                // shows a toast, and restarts init if the user is still not logged in. On failure
                // it offers a retry or an exit.
                case 2: {
                    Bundle bundle = msg.getData();
                    boolean payResult = bundle.getBoolean("pay_val", false);
                    if (payResult) {
                        activity.hideActDialog();
                        activity.hideChangePsDialog();
                        activity.hidePayInputCardDialog();
                        // Routed through message 5 rather than shown directly, so an empty string
                        // is skipped the same way as for any other toast.
                        Utils.sendMsg(this, AppMain.res().getString(R.string.num_and_ps_right), 5);
                        if(!UsrInfo.Ins().isLoginOK()) {
                            activity.exActer.restartInitTask(activity);
                        }
                    } else {
                        String payMsg = bundle.getString("pay_msg");
                        String conf = AppMain.res().getString(R.string.again_input);
                        String exit = AppMain.res().getString(R.string.exit);
                        // Example: a pay_msg of "expired" gives the card_pay_err text, a newline,
                        // then "expired"; a null pay_msg is formatted as the text "null".
                        String msgStr = String.format("%s\n%s", AppMain.res().getString(R.string.card_pay_err), payMsg);
                        new AlertDialog.Builder(activity).setMessage(msgStr).setCancelable(false).setNegativeButton(conf, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int buttonType) {
                                dialog.dismiss();
                                // Retry goes back through message 1, which builds a fresh card
                                // input dialog.
                                Utils.sendMsg(MessageHandler.this, 1);
                            }
                        }).setPositiveButton(exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int buttonType) {
                                // This button only closes the dialog and may restart init; it does
                                // not leave the app.
                                dialog.dismiss();
                                if(!UsrInfo.Ins().isLoginOK()){
                                    activity.exActer.restartInitTask(activity);
                                }
                            }
                        }).create().show();
                    }
                    break;
                }

                // Login result, posted by both onSuccess and onFailed of ActListener. It fills the
                // user line when a user ID exists, always closes the login progress dialog, and
                // then branches on isLoginOK.
                case 3: {
                    UsrInfo usrInfo = UsrInfo.Ins();
                    String usrName = usrInfo.getUsrID();
                    if (!TextUtils.isEmpty(usrName)) {
                        activity.mainUsrInfoV.setText(AppMain.res().getString(R.string.usr_info_fmt, usrName, usrInfo.getExpire()));
                        activity.mainUsrInfoV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        // Example: an expire of "30" sets days to 30; message 38 later compares
                        // this value with 1.
                        activity.days = Integer.parseInt(usrInfo.getExpire());
                        // Each login with a user ID submits a new notice load, which reports back
                        // through mHandler.
                        activity.exActer.submit(new ActionDispatcher.NoticeLoadTask(activity.mHandler));
                        activity.id_v.setText(AppMain.res().getString(R.string.usr_id_fmt, usrName));
                    }
                    // The argument order is handler, arg1, what: this posts message 8 with arg1 0,
                    // which dismisses the login progress dialog.
                    Utils.sendMsgArg1(this, 0, 8);
                    if(!UsrInfo.Ins().isLoginOK()){
                        // State -7 keeps the login form open: it shows a toast and clears the
                        // form's fields and its registering flag, and does not switch dialogs.
                        if (UsrInfo.Ins().getState() == -7)
                        {
                            AppMain.showToast(activity.getString(R.string.login_exists_err_tips));
                            activity.resetPayLoginOpDialog();
                        }
                        else
                            MainActivity.showActDialogForState(activity);
                    } else {
                        // On success every dialog this screen tracks is closed, including those
                        // that hideAllDialogs leaves open.
                        activity.hidePayRegTipsDialog();
                        activity.hidePayLoginOpDialog();
                        activity.hidePayPersonalCenterDialog();
                        activity.hidePayRegOpDialog();
                        activity.hideActDialog();
                        activity.hideAllDialogs();
                        // Kinds are scanned only while the movie row is empty, so a repeated
                        // successful login does not reload the home content.
                        if(activity.homeTopRvAdapter.getItemCount() <= 0 ){
                            activity.vodHelper.startScanKinds(activity, this);
                        }
                    }
                    break;
                }

                // Shows the update dialog only when both the bundle and the downloaded APK file
                // exist; a missing file is ignored without a message.
                case 4: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        File apkFile = (File) bundle.getSerializable("FILE_KEY");
                        String info = bundle.getString("INFO_KEY");
                        if (apkFile != null && apkFile.exists()) {
                            UpdateDialog dlg = new UpdateDialog(activity, info);
                            dlg.apkFile = apkFile;
                            dlg.show();
                        }
                    }
                    break;
                }

                // Toast text comes in msg.obj; a null or empty string is ignored.
                case 5: {
                    String str = (String) msg.obj;
                    if (!TextUtils.isEmpty(str)) {
                        AppMain.showToast(str);
                    }
                    break;
                }

                // Ends the notice: it stops the marquee and hides its container. Message 7 queues
                // this message after the notice's display time.
                case 6:
                    activity.scrollV.stop();
                    activity.mainScrollRootV.setVisibility(View.GONE);
                    break;

                // Shows a notice in the marquee for NUM_KEY seconds and then queues message 6 to
                // hide it again.
                case 7: {
                    BaseBundle bundle = msg.getData();
                    if (bundle != null) {
                        String info = bundle.getString("INFO_KEY");
                        // Seconds to milliseconds, done in long arithmetic: NUM_KEY 15 gives
                        // 15000.
                        long millis = bundle.getLong("NUM_KEY") * 1000L;
                        activity.mainScrollRootV.setVisibility(View.VISIBLE);
                        activity.scrollV.setContent(info);
                        // The delayed hide is queued on activity.mHandler, which is this same
                        // handler.
                        Utils.sendMsg(activity.mHandler, 6, millis);
                    }
                    break;
                }

                // Any arg1 other than 0 or 1 is ignored.
                case 8: {
                    int v = msg.arg1;
                    if (v == 1) {
                        showLoginDialog(activity);
                    }
                    else if (v == 0) {
                        dismissLoginDialog(activity);
                    }
                    break;
                }

                // The translator is set up (TranslatorInitTask): lifts the hold on the init task that
                // onCreate set (stopRequested), under the same dispatcher lock, and starts the login.
                case 30: {
                    LinkManager dispatcher = ActionDispatcher.getInstance();
                    synchronized (dispatcher) {
                        AtomicBoolean stopRequested = dispatcher.stopRequested;
                        if (stopRequested != null) {
                            stopRequested.set(false);
                        }
                    }
                    if (!UsrInfo.Ins().isLoginOK()) {
                        ActionDispatcher.getInstance().stopInitTask();
                        ActionDispatcher.getInstance().restartInitTask(AppMain.ctx());
                    } else if (activity.mOnActListener != null) {
                        if (UsrInfo.Ins().isLoginOK()) {
                            activity.mOnActListener.onSuccess();
                        } else {
                            activity.mOnActListener.onFailed();
                        }
                    }
                    break;
                }

                // "Change user" of the error dialog: the login form for another account.
                case 36:
                    activity.showPayLoginOpDialog();
                    break;

                // The country code arrives in msg.obj and is checked only when the user is logged
                // in.
                case 38: {
                    String countryCode = (String) msg.obj;
                    if (UsrInfo.Ins().isLoginOK()) {
                        try {
                            // Only a logged-in account with more than one day left gets this
                            // prompt. Its button ends the process through ExitCloseListener. A
                            // null obj throws, and the exception is caught and logged.
                            if (countryCode.equals("CN") && activity.days > 1) {
                                new AlertDialog.Builder(activity).setTitle(R.string.tips)
                                        .setMessage(R.string.close_china)
                                        .setPositiveButton("\u786e\u5b9a", new ExitCloseListener())
                                        .setCancelable(false)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                // Non-cancelable notice whose only button ends the process through
                // ExitCloseListener.
                case 39:
                    new AlertDialog.Builder(activity).setTitle(R.string.tips)
                            .setMessage("\u7f51\u7edc\u72b6\u6001\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002")
                            .setPositiveButton("\u786e\u5b9a", new ExitCloseListener())
                            .setCancelable(false).show();
                    break;

                // Kinds result. It always updates the tile visibility. Only while the movie row is
                // empty and the list has kinds does it start loading movies for the first kind,
                // after cancelling and releasing any earlier load.
                case 40:{
                    Bundle bundle = msg.getData();
                    if(bundle == null){
                        return;
                    }
                    // The bundle key is the text of the load_datas string resource, the same key
                    // ClickListener uses for its intent extra.
                    ArrayList<VODKind> lstKinds = bundle.getParcelableArrayList(activity.getString(R.string.load_datas));
                    Log.i("LOAD_PKINDS",lstKinds.toString());
                    updateRootVisibility(activity, lstKinds);
                    // Example: with kinds [5, 7] and an empty row, movies for kind 5 are loaded; a
                    // later kinds message after the row is filled only changes tile visibility.
                    if(activity.homeTopRvAdapter.getItemCount() <= 0 && !lstKinds.isEmpty()){
                        VodDataManager vodHelper = activity.vodHelper;
                        VODKind firstKind = lstKinds.get(0);
                        MessageHandler handler = activity.mHandler;
                        // The old future is cancelled with interrupt before the new submit, so at
                        // most one movie load started here is running.
                        Future loadFuture = vodHelper.loadMoviesFuture;
                        if (loadFuture != null) {
                            loadFuture.cancel(true);
                            vodHelper.loadMoviesFuture = null;
                        }
                        // The old task is released as well as cancelled, and both fields are
                        // nulled before being replaced.
                        VodDataManager.LoadKindMoviesTask loadTask = vodHelper.loadMoviesTask;
                        if (loadTask != null) {
                            loadTask.release();
                            vodHelper.loadMoviesTask = null;
                        }
                        // One statement stores the new task and its future, keeping the two fields
                        // paired for the next cancel.
                        vodHelper.loadMoviesFuture = ActionDispatcher.getInstance().submit(
                                vodHelper.loadMoviesTask = new VodDataManager.LoadKindMoviesTask(activity, vodHelper, firstKind, handler));
                    }
                    break;
                }
                // Movies result: it replaces the row adapter's list and redraws the whole row.
                case 41:{
                    Bundle bundle = msg.getData();
                    if(bundle == null){
                        return;
                    }
                    ArrayList lstMovies = bundle.getParcelableArrayList(activity.getString(R.string.load_datas));
                    Log.i("LOAD_MOVIES",lstMovies.toString());
                    HomeTopRvAdapter adapter = activity.homeTopRvAdapter;
                    // The previous list object is emptied before the swap, so any other holder of
                    // that same list sees it empty.
                    List movieList = adapter.movieList;
                    if (movieList != null) {
                        movieList.clear();
                    }
                    adapter.movieList = lstMovies;
                    adapter.notifyDataSetChanged();
                    break;
                }
                // Voice result that already names a target app; it goes straight to jumpToOtherApp
                // when the parser is present.
                case 88:{
                    MeanParser meanParser = null;
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        meanParser = bundle.getParcelable(activity.getString(R.string.speech_mean_parser));
                    }
                    if(meanParser != null) {
                        activity.jumpToOtherApp(meanParser,bundle);
                    }
                    break;
                }
                // Recognised speech intent. A missing parser or an unknown meaning is answered
                // with spoken text; otherwise the MeanType ordinal picks the action.
                case 84:{
                    Bundle bundle = msg.getData();
                    MLog.d(TAG, "SPEECH_LIB_RESULT "+bundle);
                    if(bundle != null){
                        MeanParser meanParser = bundle.getParcelable(activity.getString(R.string.speech_mean_parser));
                        MeanType meanType = null;
                        if(meanParser != null){
                            meanType = meanParser.getMeanType();
                        }
                        // Example: a bundle with no parser leaves meanType null, and the
                        // unknown-speech text is spoken.
                        if(meanType == null || meanType.equals(MeanType.MEAN_UNKNOWN)){
                            SpeechManager.getInstance().speak(activity.getString(R.string.speech_unknow));
                        }else {
                            // The branches follow enum ordinals, not named constants, so
                            // reordering MeanType changes which branch runs.
                            switch (meanType.ordinal()){
                                // Opens the recommendation fragment with the parser and the
                                // submitted title data, or passes the parser to that fragment if
                                // it is already current. Nothing happens while the detail fragment
                                // is current.
                                case 2: {
                                    BaseFragment curFrgm = EventBus.getInstance().getCurFragment();
                                    if(!(curFrgm instanceof VodDetailFragment)){
                                        if(!(curFrgm instanceof SpeechRecomFragment)){
                                            activity.changeFragment(new SpeechRecomFragment(meanParser, (TitleData) bundle.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata))));
                                        }else {
                                            curFrgm.handleVoiceDatas(meanParser);
                                        }
                                    }
                                    break;
                                }
                                // Ordinal 3 jumps with the parser as received, and ordinal 4 first
                                // forces the target name to "LIVE". Ordinal 6 only speaks, and the
                                // remaining ordinals do nothing.
                                case 3:
                                    activity.jumpToOtherApp(meanParser,bundle);
                                    break;
                                case 4:
                                    meanParser.setJumpAppName("LIVE");
                                    activity.jumpToOtherApp(meanParser,bundle);
                                    break;
                                case 6:
                                    SpeechManager.getInstance().speak(activity.getString(R.string.speech_no_chal));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                // Speaks the final text from the bundle, if there is any; a missing bundle gives
                // an empty string, which is skipped.
                case 87: {
                    BaseBundle bundle = msg.getData();
                    String speakStr;
                    if(bundle == null){
                        speakStr = "";
                    } else {
                        speakStr = bundle.getString(AppMain.res().getString(R.string.speech_final_speak));
                    }
                    if(!TextUtils.isEmpty(speakStr)){
                        SpeechManager.getInstance().speak(speakStr);
                    }
                    break;
                }
                // Banner images and notice text. It sets the marquee text and hands the URL list
                // to BannerImageTask.
                case 80: {
                    Bundle bundle = msg.getData();

                    ArrayList<String> imgUrlList = bundle.getStringArrayList("IMG_LIST");

                    String notice = bundle.getString("NOTICE");

                    Log.i("onImg",imgUrlList.toString());

                    if (activity == null || activity.xBanner==null) {
                        return;
                    }
                    // An empty notice is replaced by a fixed default text before it is shown.
                    if(notice.isEmpty()){
                        notice = "欢迎使用！";
                    }
                    activity.scrollV.setContent(notice);
                    // This handler runs on the main thread, so runOnUiThread runs the task at once
                    // instead of queueing it.
                    activity.runOnUiThread(new BannerImageTask(this,imgUrlList, 0));
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Teardown for the task-root instance. It empties the dispatcher's trackers, task maps and
     * executors, releases user, host, adapter and network helpers, cuts the listeners' links to
     * this activity, then shuts down speech and clears the Glide statics before ending the
     * process.
     */
    @Override
    public final void onExecDestroy()
    {
        if (!actIsTaskRoot) {
            return;
        }

        // Takes a local copy, because the field is nulled at the end of this block.
        ActionDispatcher exActer = this.exActer;
        if (exActer != null) {
            // The tracker is the lifecycle callback object onCreate registered with the
            // Application; here its list and last activity are cleared.
            LinkManager.ActivityTracker activityTracker = exActer.activityTracker;
            if (activityTracker != null) {
                activityTracker.activities.clear();
                activityTracker.lastActivity = null;
                exActer.activityTracker = null;
            }
            ArrayList actListeners = exActer.actListeners;
            if (actListeners != null) {
                actListeners.clear();
                exActer.actListeners = null;
            }
            ArrayMap<String, Future<LinkManager.DownloadTask>> futureMap = exActer.downloadFutures;
            if (futureMap != null) {
                // Every pending download future is cancelled with interrupt before the map is
                // cleared and dropped.
                for (String key : futureMap.keySet()) {
                    Future<LinkManager.DownloadTask> future = exActer.downloadFutures.get(key);
                    if (future != null) {
                        future.cancel(true);
                    }
                }
                exActer.downloadFutures.clear();
                exActer.downloadFutures = null;
            }
            ArrayMap<String, LinkManager.DownloadTask> taskMap = exActer.downloadTasks;
            if (taskMap != null) {
                // Each download task is released after the futures are cancelled, then the map is
                // cleared and dropped.
                for (String key : taskMap.keySet()) {
                    LinkManager.DownloadTask task = exActer.downloadTasks.get(key);
                    if (task != null) {
                        task.release();
                    }
                }
                exActer.downloadTasks.clear();
                exActer.downloadTasks = null;
            }
            ArrayList remainingListeners = exActer.actListeners;
            if (remainingListeners != null) {
                remainingListeners.clear();
                exActer.actListeners = null;
            }
            // shutdownNow interrupts running tasks and discards queued ones in both executors.
            ExecutorService executor = exActer.ioExecutor;
            if (executor != null) {
                executor.shutdownNow();
                exActer.ioExecutor = null;
            }
            ExecutorService downloadExecutor = exActer.downloadExecutor;
            if (downloadExecutor != null) {
                downloadExecutor.shutdownNow();
                exActer.downloadExecutor = null;
            }
            // Init and the speed meter are stopped after their executors are shut down, before user and host
            // data are released.
            exActer.stopInitTask();
            exActer.stopSpeedTask();
            UsrInfo usrInfo = exActer.usrInfo;
            if (usrInfo != null) {
                usrInfo.release();
                exActer.usrInfo = null;
            }
            HostUtil hostUtil = exActer.hostUtil;
            if (hostUtil != null) {
                hostUtil.release();
                exActer.hostUtil = null;
            }
            // After this, the null checks in onCreate and in message 30 skip the stop flag.
            exActer.stopRequested = null;
            exActer.dev = null;
            ArrayList speedListeners = exActer.speedListeners;
            if (speedListeners != null) {
                speedListeners.clear();
                exActer.speedListeners = null;
            }
            AppAdapter appAdapter = exActer.appAdapter;
            if (appAdapter != null) {
                appAdapter.release();
                exActer.appAdapter = null;
            }
            // The two app-wide helpers are released here, after the dispatcher's own members.
            OKHttpUtils.getIns().release();
            RelativeAppHelper.Ins().release();
            Future translatorInitFuture = exActer.translatorInitFuture;
            if (translatorInitFuture != null) {
                translatorInitFuture.cancel(true);
                exActer.translatorInitFuture = null;
            }
            // Clears the static singleton reference as well as this field, so nothing here still
            // points at the emptied dispatcher.
            ActionDispatcher.instance = null;
            this.exActer = null;
        }

        // Nulling the listener's activity makes any late callback return at its null check instead
        // of posting to this screen.
        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        // The receiver's links are cut; it is not unregistered here, because onExecStop does that.
        if (netReceiver != null) {
            netReceiver.activity = null;
            netReceiver.wifiManager = null;
            netReceiver = null;
        }
        // Undoes the setSelected(true) that onCreate applies to the history text view.
        main_history_collection_text_v.setSelected(false);

        // Speech teardown. It cancels init and tasks, empties the result list and count, stops and
        // shuts down TTS, shuts down both executors, then releases the index and its database.
        SpeechManager speechManager = SpeechManager.getInstance();
        Log.d("c", "release");
        Future initFuture = speechManager.initFuture;
        if (initFuture != null) {
            initFuture.cancel(true);
            speechManager.initFuture = null;
        }
        speechManager.cancelRefreshTask();
        speechManager.cancelHandleTasks();
        ArrayList resultList = speechManager.searchList;
        if (resultList != null) {
            resultList.clear();
        }
        AtomicInteger itemCount = speechManager.itemCount;
        if (itemCount != null) {
            itemCount.set(0);
        }
        // The engine is stopped before shutdown, and the field is nulled so onCreate builds a new
        // engine on the next start.
        TextToSpeech tts = speechManager.tts;
        if (tts != null) {
            tts.stop();
            speechManager.tts.shutdown();
            speechManager.tts = null;
        }
        ExecutorService voiceExecutor = speechManager.threadPool;
        if (voiceExecutor != null) {
            voiceExecutor.shutdownNow();
            speechManager.threadPool = null;
        }
        speechManager.itemCount = null;
        speechManager.searchList = null;
        ExecutorService speechExecutor = speechManager.singleExecutor;
        if (speechExecutor != null) {
            speechExecutor.shutdownNow();
            speechManager.singleExecutor = null;
        }
        SpeechIndexManager indexManager = speechManager.speechIndex;
        if (indexManager != null) {
            // Entries are removed while a copy of the key set is walked, so none is skipped.
            ArrayMap<String, CategoryIndex> categoryMap = indexManager.categoryIndexes;
            if (categoryMap != null) {
                for (String key : new ArrayList<>(categoryMap.keySet())) {
                    indexManager.categoryIndexes.remove(key);
                }
            }
            SpeechDBMgr dbMgr = indexManager.dbMgr;
            if (dbMgr != null) {
                dbMgr.release();
                indexManager.dbMgr = null;
            }
            speechManager.speechIndex = null;
        }
        // With the instance reference cleared, the next getInstance call does not get back this
        // emptied manager.
        SpeechManager.instance = null;
        // Clears the four statics; onCreate sets linkManager and appContext.
        MGlideModule.linkManager = null;
        MGlideModule.appContext = null;
        MGlideModule.loader = null;
        MGlideModule.requestManager = null;
        // Ends the player profiling that onCreate began with native_profileBegin.
        IjkMediaPlayer.native_profileEnd();
        // Ends the process, so anything not released above goes with it.
        System.exit(0);
    }

    /**
     * Each hide method dismisses its dialog if one is present and nulls the field, so calling it
     * with nothing open, or twice, does nothing.
     */
    public void hideChangePsDialog(){
        if (changePsDialog != null) {
            changePsDialog.dismiss();
            changePsDialog = null;
        }
    }

    public void hidePayExpireTipsDialog(){
        if (payExpireTipsDialog != null) {
            payExpireTipsDialog.dismiss();
            payExpireTipsDialog = null;
        }
    }

    public void hidePayInputCardDialog(){
        if (payInputCardDialog != null) {
            payInputCardDialog.dismiss();
            payInputCardDialog = null;
        }
    }

    public void hidePayLoginErrTipsDialog(){
        if (payLoginErrTipsDialog != null) {
            payLoginErrTipsDialog.dismiss();
            payLoginErrTipsDialog = null;
        }
    }
    public void hidePayLoginOpDialog(){
        if (payLoginOpDialog != null) {
            payLoginOpDialog.dismiss();
            payLoginOpDialog = null;
        }
    }

    public void hidePayPersonalCenterDialog(){
        if (payPersonalCenterDialog != null) {
            payPersonalCenterDialog.dismiss();
            payPersonalCenterDialog = null;
        }
    }
    public void hidePayRegOpDialog(){
        if (payRegOpDialog != null) {
            payRegOpDialog.dismiss();
            payRegOpDialog = null;
        }
    }
    public void hidePayRegTipsDialog(){
        if (payRegTipsDialog != null) {
            payRegTipsDialog.dismiss();
            payRegTipsDialog = null;
        }
    }
    public void hideSignInRegisterDialog(){
        if (signInRegisterDialog != null) {
            signInRegisterDialog.dismiss();
            signInRegisterDialog = null;
        }
    }

    /**
     * Closes an open voice overlay and moves focus to the live tile, then starts the screen for
     * the parser's app name, using JumpApp ordinals 1 (live), 2 (VOD) and 3 (playback). Any
     * exception, such as a null or unknown name in valueOf, returns false.
     */
    @Override
    public boolean handleAppLaunch(MeanParser meanParser, Bundle fromBundle) {
        try{
            // A voiceState of 1 means the voice overlay is open; closing it first keeps the new
            // screen from opening beneath it.
            if(EventBus.getInstance().voiceState == 1){
                EventBus.getInstance().closeVoice(this);
                liveRootV.requestFocus();
            }
            String appName = meanParser.getJumpAppName();
            // The name must match a JumpApp constant exactly, for example "LIVE" as set by speech
            // message 84.
            JumpApp jumpApp = JumpApp.valueOf(appName);
            switch (jumpApp.ordinal()){
                case 1:{
                    startActivityWithBundle(LiveAct.class, fromBundle);
                    break;
                }
                case 2:{
                    Log.d(TAG, "handleAppLaunch: "+fromBundle.getParcelable(getString(R.string.speech_mean_parser)));
                    startActivityWithBundle(com.models.vod.newvod.MainActivity.class, fromBundle);
                    break;
                }
                case 3:{
                    startActivityWithBundle(PlaybackAct.class, fromBundle);
                    break;
                }
            }
            // Names that resolve to other ordinals still return true without starting anything.
            return true;
        }catch (Exception e){}
        return false;
    }

    /**
     * Closes the four common dialogs, then shows a non-cancelable sign-in/register dialog on a
     * transparent window background.
     */
    public void showSignInRegisterDialog(){
        hideAllDialogs();

        SignInRegisterDialog dialog = new SignInRegisterDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        signInRegisterDialog = dialog;
    }

    /**
     * The dialog is refreshed right after show. Its listener code 3 sets it apart from the card
     * input (0), login (1) and register (2) listeners.
     */
    public void showChangePsDialog(){
        hideAllDialogs();
        ChangePsDialog dialog = new ChangePsDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        dialog.refresh();
        changePsDialog = dialog;
        dialog.regListener(new DialogClickListener(this, 3));
    }

    /**
     * Shows the login-error tips dialog, with the window size taken from dimension resources and
     * applied after show.
     */
    public void showPayLoginErrTipsDialog(String tips){
        hideAllDialogs();
        Resources res = getResources();
        PayLoginErrTipsDialog dialog = new PayLoginErrTipsDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_login_err_tips_layout_w), (int)res.getDimension(R.dimen.pay_login_err_tips_layout_h));
        payLoginErrTipsDialog = dialog;
    }

    /**
     * Only the four common dialogs are hidden here; an already open pay login dialog is not
     * dismissed before the new one is stored.
     */
    public void showPayLoginOpDialog(){
        hideAllDialogs();
        Resources res = getResources();
        PayLoginOpDialog dialog = new PayLoginOpDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_login_op_layout_w), (int)res.getDimension(R.dimen.pay_login_op_layout_h));
        payLoginOpDialog = dialog;
        dialog.regListener(new DialogClickListener(this, 1));
    }

    /**
     * The personal-centre dialog is the only one of these that stays cancelable, since
     * setCancelable(false) is never called on it.
     */
    public void showPayPersonalCenterDialog(){
        hidePayPersonalCenterDialog();
        Resources res = getResources();
        PayPersonalCenterDialog dialog = new PayPersonalCenterDialog(this);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_expire_tips_layout_w), (int)res.getDimension(R.dimen.pay_expire_tips_layout_h));
        payPersonalCenterDialog = dialog;
    }

    /**
     * Each pay dialog below is sized after show from its own width and height dimensions; the
     * dialogs that take a listener get a DialogClickListener with their own code.
     */
    public void showPayRegOpDialog(){
        hidePayRegOpDialog();
        Resources res = getResources();
        PayRegOpDialog dialog = new PayRegOpDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_reg_op_layout_w), (int)res.getDimension(R.dimen.pay_reg_op_layout_h));
        payRegOpDialog = dialog;
        dialog.regListener(new DialogClickListener(this, 2));
    }

    public void showPayInputCardDialog(){
        hidePayInputCardDialog();
        Resources res = getResources();
        PayInputCardDialog dialog = new PayInputCardDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_input_card_layout_w), (int)res.getDimension(R.dimen.pay_input_card_layout_h));
        payInputCardDialog = dialog;
        dialog.regListener(new DialogClickListener(this, 0));
    }
    /**
     * Clears the open login form, both fields and the registering flag, so the user can retry; it
     * does nothing when the form is not open.
     */
    public void resetPayLoginOpDialog(){
        if(this.payLoginOpDialog != null){
            this.payLoginOpDialog.registering = false;
            this.payLoginOpDialog.deviceIdEdit.setText("");
            this.payLoginOpDialog.passwordEdit.setText("");
        }
    }
    public void showPayRegTipsDialog(){
        hidePayRegTipsDialog();
        Resources res = getResources();
        PayRegTipsDialog dialog = new PayRegTipsDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_reg_tips_layout_w), (int)res.getDimension(R.dimen.pay_reg_tips_layout_h));
        payRegTipsDialog = dialog;
    }
    public void showPayExpireTipsDialog(){
        hidePayExpireTipsDialog();
        Resources res = getResources();
        PayExpireTipsDialog dialog = new PayExpireTipsDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setLayout((int)res.getDimension(R.dimen.pay_expire_tips_layout_w), (int)res.getDimension(R.dimen.pay_expire_tips_layout_h));
        payExpireTipsDialog = dialog;
    }

    /**
     * The voice menu is built on first use and reused afterwards, centred over the main root view.
     */
    public void showVoiceMenuWindow(){
        if(voiceMenuWindow==null) {
            voiceMenuWindow = new VoiceMenuWindow(this);
        }
        voiceMenuWindow.popupWindow.showAtLocation(mainRootV, android.view.Gravity.CENTER, 0, 0);
    }


    /**
     * D-pad handler for the tiles and top buttons. Up from a tile, or down from search or voice
     * settings, moves focus into the movie row when the row has items. It always returns false, so
     * the default key handling still runs.
     */
    public static final class KeyListener implements View.OnKeyListener {

        public MainActivity activity = null;

        public KeyListener(MainActivity act) {
            activity = act;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events go on; key-up is passed through at once.
            int keyAction = event.getAction();
            if (keyAction == KeyEvent.ACTION_UP) {
                return false;
            }

            MainActivity activity = this.activity;
            if (activity == null) {
                return false;
            }

            switch (v.getId()) {
                case R.id.main_live_root_v:
                case R.id.main_playback_root_v:
                case R.id.main_movie_root_v:
                case R.id.main_teleplay_root_v:
                case R.id.main_variety_root_v:
                case R.id.main_children_root_v:
                    switch (keyCode){
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // With an empty row, nothing blocks focus, and the default search
                            // moves as usual.
                            if(activity.homeTopRvAdapter.getItemCount()<=0){
                                return false;
                            }

                            // The source container is made unfocusable and blocks its children
                            // right away, so the default focus search for this key cannot land
                            // back inside it.
                            ViewUtils.setFocusable(activity.viewpager,false,false);
                            activity.viewpager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                            // Posted so the row becomes focusable and takes focus after the
                            // current key event has been dispatched.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.mainRvRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    ViewUtils.setFocusable(activity.mainRvRootV,true,true);
                                    activity.homeTopRvAdapter.requestFocusItem();
                                    activity.up_View = v;
                                }
                            });
                            // Returning false still lets the framework handle this key.
                            return false;
                    }
                    break;
                case R.id.main_search_btnv:
                case R.id.main_voice_set_v:
                    switch (keyCode){
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            Log.d(TAG, "main_search_v KEYCODE_DPAD_DOWN "+activity.homeTopRvAdapter.getItemCount());
                            if(activity.homeTopRvAdapter.getItemCount()<=0){
                                return false;
                            }
                            ViewUtils.setFocusable(activity.main_search_v,false,false);
                            activity.main_search_v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.mainRvRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    ViewUtils.setFocusable(activity.mainRvRootV,true,true);
                                    activity.homeTopRvAdapter.requestFocusItem();
                                    activity.up_View = v;
                                }
                            });
                            return false;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Click router. Each launch uses DEFAULT_CODE so onActivityResult sees the return, and then
     * calls execStop.
     */
    public static final class ClickListener implements View.OnClickListener {

        public MainActivity activity = null;

        public ClickListener(MainActivity act) {
            activity = act;
        }

        @Override
        public final void onClick(View v) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            int id = v.getId();
            Intent intent;
            switch (id) {
                case R.id.main_live_root_v:
                    intent = new Intent(activity, LiveAct.class);
                    activity.startActivityForResult(intent, DEFAULT_CODE);
                    // execStop runs right after the launch, so the listeners and receiver are
                    // detached while the new screen is up.
                    activity.execStop();
                    break;
                case R.id.main_search_btnv:
                    intent = new Intent(activity, com.models.vod.newvod.MainActivity.class);
                    // The same VOD screen is opened with HIS_FAV_SERACH 2 for search and 1 for
                    // history/collection.
                    intent.putExtra("HIS_FAV_SERACH", 2);
                    activity.startActivityForResult(intent, DEFAULT_CODE);
                    activity.execStop();
                    break;
                case R.id.main_playback_root_v:
                    intent = new Intent(activity, PlaybackAct.class);
                    activity.startActivityForResult(intent, DEFAULT_CODE);
                    activity.execStop();
                    break;
                case R.id.main_voice_set_v:
                    activity.showVoiceMenuWindow();
                    break;
                case R.id.main_children_root_v:
                case R.id.main_movie_root_v:
                case R.id.main_teleplay_root_v:
                case R.id.main_variety_root_v:
                case R.id.main_sports_root_v:
                case R.id.main_record_root_v:

                    // The tag is the kind id; when the store has no such kind, the click does
                    // nothing.
                    String kidTag = v.getTag().toString();
                    VODKind kind = VodDatabase.getInstance().getKind(Integer.parseInt(kidTag));
                    if(kind!=null){
                        intent = new Intent(activity, com.models.vod.newvod.MainActivity.class);
                        intent.putExtra(activity.getString(R.string.load_datas),kind);
                        activity.startActivityForResult(intent, DEFAULT_CODE);
                        activity.execStop();
                    }
                    break;
                case R.id.main_history_collection_root_v:
                    intent = new Intent(activity, com.models.vod.newvod.MainActivity.class);
                    intent.putExtra("HIS_FAV_SERACH", 1);
                    activity.startActivityForResult(intent, DEFAULT_CODE);
                    activity.execStop();
                    break;
                // Voice input starts only once speech data is ready; before that, a spoken notice
                // is played instead.
                case R.id.main_voice_root_v:
                    Log.d(TAG, "voiceRootV "+SpeechManager.getInstance().isDatasReady());
                    if(SpeechManager.getInstance().isDatasReady()){
                        SpeechManager.getInstance().stopSpeak();
                        SpeechManager.getInstance().startSysVoice(activity, AppAdapter.getInstance().getStr(activity.getString(R.string.voice_extra_language)));
                    }else {
                        SpeechManager.getInstance().speak(activity.getString(R.string.speech_not_work_no_init_over));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scales a tile up when it gains focus and back down when it loses it, using one animator
     * shared across all tiles.
     */
    public static final class FocusAnimListener implements View.OnFocusChangeListener {
        public MainActivity activity = null;

        public FocusAnimListener(MainActivity act) {
            activity = act;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            ScaleAnimUtils anim = activity.scaleAnimUtils;
            // Example: when focus moves from tile A to tile B and A's lost-focus callback comes
            // first, B's start ends A's running animation, so A snaps to the normal scale before B
            // animates to the focus scale.
            float scaleX = hasFocus ? anim.focusScaleX : anim.normalScaleX;
            float scaleY = hasFocus ? anim.focusScaleY : anim.normalScaleY;
            // The running animation is ended before the animator is given a new target, so the
            // earlier view is left at its end value rather than half-scaled.
            if (anim.animator.isRunning()) {
                anim.animator.end();
            }
            anim.scaleXHolder.setFloatValues(scaleX);
            anim.scaleYHolder.setFloatValues(scaleY);
            anim.animator.setTarget(v);
            anim.animator.setValues(anim.scaleXHolder, anim.scaleYHolder);
            anim.animator.start();
            // The focused tile is raised so its scaled-up size draws over its neighbours; the cast
            // means this listener is only suited to FrameLayout views.
            if (hasFocus) {
                ((FrameLayout) v).bringToFront();
            }
        }
    }

    /**
     * Turns dispatcher callbacks into handler messages and never touches views itself; each
     * callback does nothing once its activity link is null.
     */
    public static final class ActListener extends OnSimpleActListener {

        public MainActivity activity = null;

        public ActListener(MainActivity act) {
            activity = act;
        }

        @Override
        public final void onFailed() {
            MLog.d("MOnActListener", "onFailed UsrInfo state=" + UsrInfo.Ins().getState());

            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            // A failure posts the same message 3 as success, and message 3 decides from isLoginOK.
            Utils.sendMsg(activity.mHandler, 3);
        }

        @Override
        public final void onInfo(String usrInfo, long keepTime) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            // A notice with no text or a zero keep time is dropped, so message 7 never gets a zero
            // delay from here.
            if (TextUtils.isEmpty(usrInfo) || keepTime == 0) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("INFO_KEY", usrInfo);
            bundle.putLong("NUM_KEY", keepTime);
            Utils.sendMsg(activity.mHandler, bundle, 7);
        }

        @Override
        public final void onPay(boolean payResult, String payMsg) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            // Bundles the pay outcome under the keys that message 2 reads.
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay_val", payResult);
            bundle.putString("pay_msg", payMsg);
            Utils.sendMsg(activity.mHandler, bundle, 2);
        }

        @Override
        public final void onSuccess() {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }
            // Speech data is refreshed only for a logged-in user whose speech data is not yet
            // ready, before message 3 is posted.
            if(UsrInfo.Ins().isLoginOK()) {
                if (!SpeechManager.getInstance().isDatasReady()){
                    MLog.d(TAG, "isInitDatas " + SpeechManager.getInstance().isDatasReady());
                    SpeechManager.getInstance().refreshDatas(activity, activity.mHandler);
                }
            }

            Utils.sendMsg(activity.mHandler, 3);
        }

        @Override
        public final void onUpdate(File upfile, String info) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_KEY", upfile);
            bundle.putString("INFO_KEY", info);
            Utils.sendMsg(activity.mHandler, bundle, 4);
        }
    }

    /**
     * Updates the network icon and the clock from system broadcasts; it does nothing once its
     * activity link is null.
     */
    public static final class NetReceiver extends BroadcastReceiver {

        public MainActivity activity = null;
        public WifiManager wifiManager = null;

        public NetReceiver(MainActivity act) {
            activity = act;
            wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo connInfo = Utils.isNetAvailableWithInfo(context);
                // A Wi-Fi connection sets the level-3 icon until the next signal-strength change;
                // other connection types leave the icon as it is.
                if (connInfo != null && connInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    activity.main_net_v.setImageResource(R.drawable.wifi3);
                }
            }
            else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // A null BSSID skips the update and leaves the icon unchanged.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                    // RSSI is mapped to five levels, 0 to 4, each with its own icon; the default
                    // branch falls back to level 3.
                    switch (WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5)) {
                        case 0: {
                            activity.main_net_v.setImageResource(R.drawable.wifi0);
                            break;
                        }
                        case 1: {
                            activity.main_net_v.setImageResource(R.drawable.wifi1);
                            break;
                        }
                        case 2: {
                            activity.main_net_v.setImageResource(R.drawable.wifi2);
                            break;
                        }
                        case 3: {
                            activity.main_net_v.setImageResource(R.drawable.wifi3);
                            break;
                        }
                        case 4: {
                            activity.main_net_v.setImageResource(R.drawable.wifi4);
                            break;
                        }
                        default: {
                            activity.main_net_v.setImageResource(R.drawable.wifi3);
                            break;
                        }
                    }
                }
            }
            else if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Clock ticks, time changes and time zone changes all redraw the same HH:mm text.
                activity.updateTimeView();
            }
        }
    }


    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }


    /**
     * Two results are handled: a return from a sub-screen shows its INFO_KEY text when not logged
     * in, and code 65534 passes recognition results to SpeechManager.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEFAULT_CODE) {
            if (!UsrInfo.Ins().isLoginOK()) {
                if (data != null) {
                    String str = data.getStringExtra("INFO_KEY");
                    showErrorDialog(str);
                }
            }
        }
        // Results are searched with JumpApp.ALL, and their outcome comes back to this screen
        // through mHandler.
        if (requestCode == 65534 && data!=null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            SpeechManager.getInstance().handleSpeechResult(this, JumpApp.ALL, mHandler, results);
        }
    }


    /**
     * Each time the screen becomes visible it resumes Glide, adds the listener, draws the clock
     * and registers the receiver before submitting the update check.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        // The paused flag and resumeRequests are set together under the class lock.
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.resumeRequests();
        }

        // Added here and also in onCreate, and removed in onExecStop, so the listener is attached
        // while the screen is visible.
        exActer.addActListener(mOnActListener);

        main_time_v2.setText(timeFormat.format(new Date()));

        if (netReceiver == null) {
            netReceiver = new NetReceiver(this);
        }
        IntentFilter filterNetStatus = new IntentFilter();
        filterNetStatus.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filterNetStatus.addAction(Intent.ACTION_TIME_CHANGED);
        filterNetStatus.addAction(Intent.ACTION_TIME_TICK);
        filterNetStatus.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filterNetStatus.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Registered on every start; onExecStop unregisters it, keeping the two paired across
        // visible periods.
        registerReceiver(netReceiver, filterNetStatus);

        // The app update check runs each time the screen becomes visible.
        exActer.submit(new ActionDispatcher.UpdateCheckTask(exActer,this));
    }

    /**
     * Detaches what onStart attached. Only the task root cancels the speech refresh, since other
     * instances share the same speech manager.
     */
    @Override
    public final void onExecStop()
    {
        if (actIsTaskRoot) {
            SpeechManager.getInstance().cancelRefreshTask();
        }
        if (exActer != null) {
            exActer.delActListener(mOnActListener);
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    /**
     * Runs stop, then destroy, then the default back handling, in that order.
     */
    @Override
    public void onBackPressed() {
        execStop();
        execDestroy();
        super.onBackPressed();
    }

    /**
     * Builds the screen, runs the one-time dispatcher set-up, holds the init task, wires views and
     * listeners, then starts the speech and translator set-up that later reports through mHandler.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance started from the launcher on top of an existing task finishes at once,
        // before any view or shared state is touched.
        actIsTaskRoot = isTaskRoot();
        if (!actIsTaskRoot) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }


        // The native set-up and the player library loading follow the layout.
        setContentView(R.layout.activity_main);
        init_2();
        // Pairs with native_profileEnd in onExecDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Log.d(TAG ,String.format("dev %dx%d-%f", dm.widthPixels, dm.heightPixels, dm.density));
        timeFormat = new SimpleDateFormat("HH:mm");

        mHandler = new MessageHandler(this);
        setParentHandler(mHandler);

        // Queues message 8 with arg1 1, so the login progress dialog appears once onCreate has
        // returned.
        Utils.sendMsgArg1(mHandler, 1, 8);

        scaleAnimUtils = new ScaleAnimUtils();
        exActer = ActionDispatcher.getInstance();
        vodHelper = VodDataManager.getInstance();

        LinkManager linkManager = exActer;
        Context context = AppMain.ctx();
        String comIdStr = this.comIdStr;
        String keyStr = this.keyStr;
        String confStr = this.confStr;
        // Set-up done once per dispatcher under its lock: lifecycle tracking, HTTP tools, the
        // adapter, device settings and the config name, then the inited flag.
        synchronized (linkManager) {
            if (!linkManager.inited) {
                Application app = (Application) context.getApplicationContext();
                // The dispatcher's tracker is registered with the Application and sees every
                // activity's lifecycle, not only this one.
                app.registerActivityLifecycleCallbacks(linkManager.activityTracker);
                OKHttpUtils.getIns().initNetTools(app);
                linkManager.appAdapter.init(app);
                linkManager.dev.setInnerHost("http://api.service.example/api/wbtj5hmx");
                linkManager.dev.setDevType(16166161);
                linkManager.dev.setAppID(comIdStr);
                linkManager.dev.setAppKey(keyStr);
                linkManager.dev.setProvider("com.android.sotv.fileprovider");
                linkManager.dev.setContentTag("live");
                linkManager.dev.setShowTips(true);
                linkManager.usrInfo.setConfName(confStr);
                MLog.init(app);
                linkManager.inited = true;
            }
        }
        // The listener must be created before the views are wired, because message handling and
        // onStart both use it.
        exActer.addActListener(mOnActListener = new MainActivity.ActListener(this));
        // Holds the init task (startInitTask refuses while stopRequested is set) until message 30.
        synchronized (linkManager) {
            AtomicBoolean stopRequested = linkManager.stopRequested;
            if (stopRequested != null) {
                stopRequested.set(true);
            }
        }

        main_net_v = findViewById(R.id.main_net_v);
        main_search_v = findViewById(R.id.main_search_v);
        mainRootV = findViewById(R.id.main_root_v);
        searchBtnV = findViewById(R.id.main_search_btnv);
        voiceSetV = findViewById(R.id.main_voice_set_v);

        mainScrollRootV = findViewById(R.id.main_scroll_root_v);
        scrollV = findViewById(R.id.main_scroll_text_v);

        liveRootV = findViewById(R.id.main_live_root_v);
        mainUsrInfoV = findViewById(R.id.main_usr_info_v);
        playbackRootV = findViewById(R.id.main_playback_root_v);

        movieRootV = findViewById(R.id.main_movie_root_v);
        teleplayRootV = findViewById(R.id.main_teleplay_root_v);
        varietyRootV = findViewById(R.id.main_variety_root_v);

        childrenRootV = findViewById(R.id.main_children_root_v);
        sportsRootV = findViewById(R.id.main_sports_root_v);
        recordRootV = findViewById(R.id.main_record_root_v);

        historycollectionRootV = findViewById(R.id.main_history_collection_root_v);

        voiceRootV = findViewById(R.id.main_voice_root_v);

        id_v = findViewById(R.id.id_v);

        main_time_v2 = findViewById(R.id.main_time_v2);

        xBanner = findViewById(R.id.home_ad_v);
        viewpager = findViewById(R.id.main_viewpager);
        mainRvRootV = findViewById(R.id.main_rv_movies_v);
        main_history_collection_text_v = findViewById(R.id.main_history_collection_text_v);

        // Marked selected in onCreate; onExecDestroy clears it again.
        main_history_collection_text_v.setSelected(true);
        xBanner.loadImage(mxBannerAdapter = new BannerAdapter(this));
        rv = findViewById(R.id.main_rv_movies);
        rv.setAdapter(homeTopRvAdapter = new HomeTopRvAdapter(this, rv));
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        // One placeholder page, so the banner has content before message 80 brings the real
        // images.
        List<BannerItem> items = new ArrayList<>();
        items.add(new BannerItem("ad_def"));
        if (xBanner != null) {
            xBanner.setBannerData(R.layout.ad_item, items);
            xBanner.setPageTransformer(Transformer.Cube);
            xBanner.setPageChangeDuration(1000);
            xBanner.startAutoPlay();
        }


        // Clears the background of every ancestor from the user line's grandparent up to the top;
        // its direct parent keeps its background. This depends on running before the window is
        // attached, when the top view's parent is still null and the loop ends.
        View pView = (View) mainUsrInfoV.getParent();
        while ((pView = (View) pView.getParent()) != null) {
            pView.setBackgroundResource(0);
        }

        scrollV.setTextColor(Color.WHITE);
        scrollV.setTextSize(getResources().getDimension(R.dimen.main_scroll_text_size));
        scrollV.setTextSpeed(0.8F);

        mOnFocusChangeListener = new FocusAnimListener(this);
        mOnClickListener = new ClickListener(this);
        mOnKeyListener = new KeyListener(this);

        // The live, playback, movie, teleplay, variety and children tiles and the two top buttons
        // get both click and key listeners.
        liveRootV.setOnClickListener(mOnClickListener);
        liveRootV.setOnKeyListener(mOnKeyListener);

        playbackRootV.setOnClickListener(mOnClickListener);
        playbackRootV.setOnKeyListener(mOnKeyListener);

        movieRootV.setOnKeyListener(mOnKeyListener);
        movieRootV.setOnClickListener(mOnClickListener);

        teleplayRootV.setOnKeyListener(mOnKeyListener);
        teleplayRootV.setOnClickListener(mOnClickListener);

        varietyRootV.setOnClickListener(mOnClickListener);
        varietyRootV.setOnKeyListener(mOnKeyListener);

        childrenRootV.setOnClickListener(mOnClickListener);
        childrenRootV.setOnKeyListener(mOnKeyListener);

        // Sports, record, history and voice get click only, so KeyListener never moves focus into
        // the row from them.
        sportsRootV.setOnClickListener(mOnClickListener);

        recordRootV.setOnClickListener(mOnClickListener);
        historycollectionRootV.setOnClickListener(mOnClickListener);

        voiceRootV.setOnClickListener(mOnClickListener);

        searchBtnV.setOnClickListener(mOnClickListener);
        searchBtnV.setOnKeyListener(mOnKeyListener);

        voiceSetV.setOnClickListener(mOnClickListener);
        voiceSetV.setOnKeyListener(mOnKeyListener);

        // The item key listener overrides nothing; item clicks go to HomeItemClickListener with
        // code 0.
        homeTopRvAdapter.setmOnItemKeyListener(new HomeTopRvAdapter.ItemKeyListener() {
        });
        homeTopRvAdapter.setmOnItemClickListener(new HomeItemClickListener(this, 0));

        // onExecDestroy clears these Glide statics again.
        MGlideModule.linkManager = exActer;
        MGlideModule.appContext = getApplicationContext();
        LinkManager glideLinkManager = MGlideModule.linkManager;
        if (glideLinkManager != null) {
            glideLinkManager.addActListener(new MGlideModule.LinkActListener(null));
        }

        {
            // Logs every focus change in this window under this screen's tag.
            scrollV.getViewTreeObserver().addOnGlobalFocusChangeListener(new GlobalFocusLogger());
        }


        // Restarts speech set-up: it cancels any earlier init, creates the TTS engine only if none
        // exists, and submits the environment init on the single executor when that executor is
        // present.
        SpeechManager speechManager = SpeechManager.getInstance();
        Context applicationContext = getApplicationContext();
        Future initFuture = speechManager.initFuture;
        if (initFuture != null) {
            initFuture.cancel(true);
            speechManager.initFuture = null;
        }
        // Created with the application context so the engine does not hold this activity.
        if (speechManager.tts == null) {
            speechManager.tts = new TextToSpeech(applicationContext, new TtsInitListener(speechManager));
        }
        // With no executor, no environment init is submitted and initFuture stays null.
        ExecutorService speechExecutor = speechManager.singleExecutor;
        if (speechExecutor != null) {
            speechManager.initFuture = speechExecutor.submit(new SpeechManager.InitSpeechEnvTask(speechManager, applicationContext, mHandler));
        }

        ActionDispatcher dispatcher = ActionDispatcher.getInstance();
        Future translatorInitFuture = dispatcher.translatorInitFuture;
        if (translatorInitFuture != null) {
            translatorInitFuture.cancel(true);
            dispatcher.translatorInitFuture = null;
        }
        // Only one translator set-up runs (it ends with message 30): an old one is cancelled first.
        dispatcher.translatorInitFuture = dispatcher.submit(new ActionDispatcher.TranslatorInitTask(mHandler));
    }
    /**
     * Back closes an open voice overlay and consumes the key. Search and key code 217 start voice
     * input or speak the not-ready notice, and those keys then still go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: "+keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(EventBus.getInstance().voiceState == 1){
                    EventBus.getInstance().closeVoice(this);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
            // The raw code is handled exactly like KEYCODE_SEARCH.
            case 217:
                if(SpeechManager.getInstance().isDatasReady()){
                    SpeechManager.getInstance().stopSpeak();
                    SpeechManager.getInstance().startSysVoice(this, AppAdapter.getInstance().getStr(getString(R.string.voice_extra_language)));
                }else {
                    SpeechManager.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new error dialog after closing the old one. Its label and its action both depend on
     * the login state, each read separately when it is needed.
     */
    public final void showErrorDialog(String str)
    {
        hideActDialog();
        actDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog).setCancelable(false).setTitle(AppMain.res().getString(R.string.tips)).setMessage(str).setPositiveButton(UsrInfo.Ins().getState() == -3 ? AppMain.res().getString(R.string.pay_kind) : AppMain.res().getString(R.string.change_usr), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Example: at state -3 the button reads pay_kind and posts message 1 for card
                // input; in any other state it reads change_usr and posts message 36 for the login
                // form.
                Utils.sendMsg(mHandler, UsrInfo.Ins().getState() == -3 ? 1 : 36);
            }
        }).setNegativeButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // "Exit" takes the full back path, so on the task root it ends up in
                // onExecDestroy.
                onBackPressed();
            }
        }).create();

        // Clears actDialog however the dialog closes, keeping the field in step with what is on
        // screen.
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.clearActDialog(MainActivity.this);
            }
        });
        actDialog.show();
    }

    /**
     * Copies the voice bundle into the extras, when there is one, and starts the screen with
     * DEFAULT_CODE.
     */
    public final void startActivityWithBundle(Class<?> cls,Bundle bundle){
        Intent intent = new Intent(this, cls);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, DEFAULT_CODE);
    }

    /**
     * Resolves the voice target to a package and a spoken name, refuses to jump to this app
     * itself, announces the jump and launches it, then speaks the outcome. It does nothing when
     * both the name and the package are empty.
     */
    public final void jumpToOtherApp(MeanParser meanParser,Bundle bundle){
        String jumpAppName = meanParser.getJumpAppName();
        String jumpAppPackageName = meanParser.getJumpAppPck();
        MLog.d(TAG, String.format("jumpToOthApp appName=%s appPckName=%s",jumpAppName,jumpAppPackageName));
        if(TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPackageName)) {
            return;
        }
        // With only a name, entries of app_pck_arr are read as name-package-label; for example
        // "LIVE-some.pkg-Live TV" gives the package some.pkg and the spoken name Live TV. A name
        // with no entry leaves the package empty, and nothing happens.
        if(!TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPackageName)){
            for (String appPckStr : AppMain.res().getStringArray(R.array.app_pck_arr)) {
                String[] split = appPckStr.split("-");
                if(split[0].equals(jumpAppName)){
                    jumpAppPackageName = split[1];
                    jumpAppName = split[2];
                    break;
                }
            }
        }
        if(!TextUtils.isEmpty(jumpAppPackageName)) {
           // A target in this app's own package is only announced as already in use.
           if(jumpAppPackageName.equals(getPackageName())){
               SpeechManager.getInstance().speak(getString(R.string.speech_using_app_fmt, jumpAppName));
               return;
           }
           if(!TextUtils.isEmpty(jumpAppName)){
               SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_fmt, jumpAppName));
           }
           // handleAppLaunch reads the parser's original name, so the label from the array only
           // changes what is spoken.
           if(handleAppLaunch(meanParser, bundle)) {
               if (TextUtils.isEmpty(jumpAppName)) {
                   SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_ok));
               }
           }else {
               if (!TextUtils.isEmpty(jumpAppName)) {
                   SpeechManager.getInstance().speak(getString(R.string.speech_no_app, jumpAppName));
               }
           }
        }
    }

    /**
     * Called by NetReceiver for clock ticks and time changes.
     */
    private void updateTimeView() {
        main_time_v2.setText(timeFormat.format(new Date()));
    }

    /**
     * Used by the error dialog's dismiss listener; it nulls the field without dismissing anything.
     */
    public static void clearActDialog(MainActivity activity){
        activity.actDialog = null;
    }

}
