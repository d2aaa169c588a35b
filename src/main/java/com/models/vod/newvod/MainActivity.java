/*
 * Hosts the VOD screens in one activity: it picks the first fragment from the launch intent, then
 * routes voice results to fragments, to spoken prompts or to other activities. MainHandler holds a
 * back-reference to the activity and turns messages 84, 85, 87 and 88 into speech-result handling,
 * a one-time replay of the stored launch bundle, spoken text and app jumps. handleSpeechResult
 * dispatches by MeanType, and jumpToOtherApp resolves the target before handleAppLaunch starts it
 * through startAppActivity. The ActListener is re-registered on every onStart and removed in
 * onExecStop, and onExecDestroy clears shared singletons and back-references before finishing.
 */
package com.models.vod.newvod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.sotv.R;
import com.vallarex.live.TaskRunnable;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import config.ConfigManager;
import utils.EventBus;
import voice.recom.VodRecomFragment;
import app.speech.SpeechManager;
import speech.search.JumpApp;
import speech.search.MeanType;
import app.subtitle.SubHelper;
import app.speech2.ActionDispatcher;
import base.BaseFragment;
import gallavio.VodDataManager;
import app.cache.ui.FavHistoryFragment;
import app.cache.ui.SearchFragment;
import app.cache.ui.VodDetailFragment;
import app.cache.ui.VodMainFragment;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * The main activity
 */
@SuppressWarnings("rawtypes")
public class MainActivity extends BaseActivity {
	private static final String TAG = "WinTV31/Vod/Main";
	/**
	 * Request code for every activity started by startAppActivity; onActivityResult acts only on
	 * 65534, so results for this code reach only super.
	 */
	public static final int DEFAULT_CODE = 0;
	private ActionDispatcher exActer;
	private VodMainFragment mainKindFragment;
	private VodDetailFragment detailFragment;
	private SearchFragment vodSearchFragment;
	private FavHistoryFragment favHistoryFragment;

	/**
	 * Created once in onCreate, added to the dispatcher there and on every onStart, removed in
	 * onExecStop and nulled in onExecDestroy.
	 */
	private ActListener mOnActListener;

	private View contentV;

	private UsrInfo usrInfo;

	private MainHandler mHandler;

	/**
	 * Extras of a plain launch (no kind or movie, type neither 1 nor 2), kept until message 85
	 * replays them as a speech result or an opened title clears them.
	 */
	private Bundle othAppBundle;

	/**
	 * Static class with an explicit activity field; onExecDestroy nulls that field so late
	 * messages stop at the null check in handleMessage.
	 */
	public static final class MainHandler extends Handler {
		public MainHandler(MainActivity activity) {
			this.activity = activity;
		}

		public MainActivity activity;

		@Override
		public final void handleMessage(Message msg) {
			if (activity == null) return;

			switch (msg.what) {
			// Jumps using the parser stored under the speech_mean_parser key; a missing bundle or
			// parser does nothing.
			case 88:
				Bundle data = msg.getData();
				MeanParser parser = null;
				if (data != null) {
					parser = data.getParcelable(activity.getString(R.string.speech_mean_parser));
				}
				if (parser != null) {
					activity.jumpToOtherApp(parser, data);
				}
				break;

			// Speaks the text under the speech_final_speak key; a missing bundle or empty text
			// speaks nothing.
			case 87:
				data = msg.getData();
				String speak = data == null ? "" : data.getString(AppMain.res().getString(R.string.speech_final_speak));
				if (!TextUtils.isEmpty(speak)) {
					SpeechManager.getInstance().speak(speak);
				}
				break;

			case 84:
				handleSpeechResult(activity, msg.getData());
				break;

			// Re-posts the stored launch bundle as message 84 on this handler, so
			// handleSpeechResult sees it on a later dispatch; clearing it right after makes the
			// replay happen once.
			case 85:
				if (getOthAppBundle(activity) != null) {
					Utils.sendMsg(this, getOthAppBundle(activity), 84);
					clearOthAppBundle(activity);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_activity_main);

		Log.d(TAG, "onCreate " + this);

		// Walks from the content view up through each parent until getParent returns null,
		// removing every background along the way.
		View view = findViewById(android.R.id.content);
		contentV = view;
		while (view != null) {
			view.setBackgroundResource(0);
			view = (View) view.getParent();
		}

		// The handler must exist before fragments are created, since handleSpeechResult and
		// sendMsg reach it through mHandler.
		setParentHandler(mHandler = new MainHandler(this));

		usrInfo = UsrInfo.Ins();

		exActer = ActionDispatcher.getInstance(); // 异步任务线程
		mOnActListener = new ActListener(this);
		exActer.addActListener(mOnActListener);

		Intent intent = getIntent();
		Parcelable extra = null;
		int type = 0;
		if (intent != null) {
			// The load_datas extra picks the first screen; with none, HIS_FAV_SERACH 1 opens
			// favorites/history, 2 opens search, anything else the kind list.
			extra = intent.getParcelableExtra(getString(R.string.load_datas));
			type = intent.getIntExtra("HIS_FAV_SERACH",0);
		}
		if (savedInstanceState != null) {
			// Recreated (e.g. after a language change): the fragments come back by themselves.
		} else if (extra instanceof VODKind) {
			VODKind kind = (VODKind) extra;
			mainKindFragment = new VodMainFragment(kind);
			super.changeFragment(mainKindFragment);
		} else if (extra instanceof VODMovie) {
			super.changeFragment(VodDetailFragment.newInstance(this, (VODMovie) extra));
		} else {
			if (type==1) {
				favHistoryFragment = new FavHistoryFragment();
				super.changeFragment(favHistoryFragment);
			} else if (type==2) {
				vodSearchFragment = new SearchFragment();
				super.changeFragment(vodSearchFragment);
			} else {
				mainKindFragment = new VodMainFragment(null);
				super.changeFragment(mainKindFragment);
				// Only this default branch keeps the launch extras for the later replay through
				// message 85.
				othAppBundle = intent.getExtras();
			}
		}

	}

	/**
	 * Static so MainHandler can call it with its activity. Null data does nothing; a missing
	 * parser or an unknown meaning speaks the "unknown" prompt and stops.
	 */
	public static void handleSpeechResult(MainActivity activity, Bundle data) {
		MLog.d(TAG, "SPEECH_LIB_RESULT " + data);
		if (data != null) {
			MeanParser parser = data.getParcelable(activity.getString(R.string.speech_mean_parser));
			MeanType meanType = parser == null ? null : parser.getMeanType();
			if (meanType == null || meanType.equals(MeanType.MEAN_UNKNOWN)) {
				SpeechManager.getInstance().speak(activity.getString(R.string.speech_unknow));
				return;
			}
			// 按 MeanType 分派
			switch (meanType) {
			// With title data, builds a VODMovie from its text, mid and image, queues a spoken
			// confirmation as message 87, opens the detail page and drops any pending launch
			// bundle. Without it, a recommendation fragment is opened, or the current one is
			// handed the parser; on a detail page nothing happens.
			case MEAN_OPEN:
				BaseFragment status = EventBus.getInstance().getCurFragment();
				TitleData titleData = (TitleData) data
						.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata));
				if (titleData != null) {
					VODMovie movie = new VODMovie();
					movie.setTitle(titleData.getSrcText());
					movie.setMid(titleData.getMid());
					movie.setImg(titleData.getImg());
					Bundle bundle = new Bundle();
					bundle.putString(AppMain.res().getString(R.string.speech_final_speak),
							AppMain.res().getString(R.string.speech_open_chal_fmt, movie.getTitle()));
					Utils.sendMsg(activity.mHandler, bundle, 87);
					activity.changeFragment(VodDetailFragment.newInstance(activity, movie));
					activity.othAppBundle = null;
				} else if (!(status instanceof VodDetailFragment)) {
					if (!(status instanceof VodRecomFragment)) {
						titleData = data.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata));
						VodRecomFragment recomFragment = new VodRecomFragment(parser,titleData);
						activity.changeFragment(recomFragment);
					} else {
						status.handleVoiceDatas(parser);
					}
				}
				break;
			case MEAN_JUMP_OTH_APP:
				activity.jumpToOtherApp(parser, data);
				break;
			case MEAN_NUM_SWITCH:
				// Forcing the name lets jumpToOtherApp resolve it through the app table and
				// handleAppLaunch map it to the live activity.
				parser.setJumpAppName("LIVE");
				activity.jumpToOtherApp(parser, data);
				break;
			// No matching channel: only a spoken prompt, no screen change.
			case MEAN_NOTHING:
				SpeechManager.getInstance().speak(activity.getString(R.string.speech_no_chal));
				break;
			default:
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (EventBus.getInstance().actCount == 1) {
				execStop();
				execDestroy();
			}
				return super.onKeyDown(keyCode, event);

			case 1:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case 217:
				if (SpeechManager.getInstance().isDatasReady()) {
					SpeechManager.getInstance().stopSpeak();
					SpeechManager.getInstance()
							.startSysVoice(this, AppAdapter.getInstance().getStr(getString(R.string.voice_extra_language)));
				} else {
					SpeechManager.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
				}
				break;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each app_pck_arr entry splits on "-" into name, package and display name. With appName
	 * "LIVE", no package and an entry "LIVE-pkg.live-Live TV", appPckName becomes "pkg.live" and
	 * appName "Live TV". handleAppLaunch still reads the parser's original name. An empty package
	 * after the lookup launches and speaks nothing.
	 */
	public final void jumpToOtherApp(MeanParser parser, Bundle bundle) {
		String appName = parser.getJumpAppName();
		String appPckName = parser.getJumpAppPck();
		MLog.d(TAG, String.format("jumpToOthApp appName=%s appPckName=%s", appName, appPckName));
		if (TextUtils.isEmpty(appName) && TextUtils.isEmpty(appPckName)) return;

		if (!TextUtils.isEmpty(appName) && TextUtils.isEmpty(appPckName)) {
			String[] app_pck_arr = AppMain.res().getStringArray(R.array.app_pck_arr);
			for (String app : app_pck_arr) {
				String[] pck = app.split("-");
				if (pck[0].equals(appName)) {
					appPckName = pck[1];
					appName = pck[2];
					break;
				}
			}
		}
		if(!TextUtils.isEmpty(appPckName)){
			// A target equal to this app's package only speaks the "already using" prompt; nothing
			// is launched.
			if(appPckName.equals(getPackageName())){
				SpeechManager.getInstance().speak(getString(R.string.speech_using_app_fmt,appName));
				return;
			}
			if (!TextUtils.isEmpty(appName)) SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_fmt,appName));
			// Success speaks the generic OK prompt only when no display name was announced;
			// failure speaks the no-app prompt only when a name exists.
			if(handleAppLaunch(parser, bundle)){
				if(TextUtils.isEmpty(appName)) SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_ok));
			}else{
				if (!TextUtils.isEmpty(appName)) SpeechManager.getInstance().speak(getString(R.string.speech_no_app,appName));
			}
		}

	}

	@Override
	public boolean handleAppLaunch(MeanParser parser, Bundle bundle) {
		try {
			if (EventBus.getInstance().actCount == 1) {
				EventBus.getInstance().removeActivity(this);
			}

			// 按 JumpApp 分派
			switch (JumpApp.valueOf(parser.getJumpAppName())) {

			case LIVE:
				startAppActivity(LiveAct.class, bundle);
				break;

			case VOD:
				Log.d(TAG, "handleAppLaunch: " + bundle.getParcelable(getString(R.string.speech_mean_parser)));
				startAppActivity(MainActivity.class, bundle);
				break;

			case PLAYBACK:
				startAppActivity(PlaybackAct.class, bundle);
				break;

			default:
				break;
			}
			return true;
		} catch (Exception e) {
			// Nothing was launched: this activity stays the tracked one.
			EventBus.getInstance().addActivity(this);
			return false;
		}
	}

	/**
	 * Copies the bundle into the intent, so the parser and title data reach the new activity; for
	 * VOD that is a new MainActivity whose onCreate reads those extras.
	 */
	public final void startAppActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, DEFAULT_CODE);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MLog.d(TAG, "onActivityResult " + data + " requestCode " + requestCode);
		// Only request code 65534 with data is handled; the recognizer's result list goes to
		// SpeechManager with mHandler as the target for follow-up messages.
		if (requestCode == 65534 && data != null) {
			SpeechManager.getInstance().handleSpeechResult(this, JumpApp.VOD, mHandler, data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		// 加载配置文件
		ConfigManager.getInstance().loadConfig(getApplicationContext());
		SubHelper subHelper = SubHelper.getInstance();
		Context applicationContext = getApplicationContext();
		Future initFuture = subHelper.initFuture;
		// A previous subtitle init is cancelled before a new one is submitted, so at most one
		// InitSubCfgTask is tracked across repeated starts.
		if (initFuture != null) {
			initFuture.cancel(true);
			subHelper.initFuture = null;
		}
		subHelper.initFuture = ActionDispatcher.getInstance().submit(new SubHelper.InitSubCfgTask(subHelper, applicationContext));
		// The listener made in onCreate is registered again on every start because onExecStop
		// unregisters it.
		exActer.addActListener(mOnActListener);

	}

	/**
	 * A restored network reuses the success path, posting the listener's TaskRunnable on the UI
	 * thread.
	 */
	@Override
	public final void onNetworkChanged(boolean isOK) {
		if (isOK) {
			mOnActListener.onSuccess();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		Log.d(TAG, "onPause");

	}

	@Override
	public final void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

	}

	@Override
	public final void onExecStop() {
		Log.d(TAG, "execExStop");
		exActer.delActListener(mOnActListener);
	}

	@Override
	public final void onExecDestroy() {
		Log.d(TAG, "execExDestroy");

		EventBus.getInstance().removeActivity(this);

		if (mOnActListener != null) {
			mOnActListener.activity = null;
			mOnActListener = null;
		}

		VodDataManager dataManager = VodDataManager.getInstance();
		ArrayList movieListeners = dataManager.vodMovieListeners;
		if (movieListeners != null) {
			movieListeners.clear();
			dataManager.vodMovieListeners = null;
		}
		ArrayList kindListeners = dataManager.vodKindListeners;
		if (kindListeners != null) {
			kindListeners.clear();
			dataManager.vodKindListeners = null;
		}

		ConfigManager.getInstance().onCfgListener = null;
		ConfigManager.instance = null;

		SubHelper subHelper = SubHelper.getInstance();
		Future initFuture = subHelper.initFuture;
		if (initFuture != null) {
			initFuture.cancel(true);
			subHelper.initFuture = null;
		}
		Future taskFuture = subHelper.loadFuture;
		if (taskFuture != null) {
			taskFuture.cancel(true);
			subHelper.loadFuture = null;
		}
		SubHelper.instance = null;

		// 删除UI中的所有message，防止空指针
		if (mHandler != null) {
			// Nulling the field first makes any message still being dispatched return at the null
			// check.
			mHandler.activity = null;
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		finish();

	}

	/**
	 * Static with a public back-reference that onExecDestroy nulls; both callbacks return early
	 * once it is null.
	 */
	static public final class ActListener extends OnSimpleActListener {

		public MainActivity activity;

		public ActListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onSuccess() {
			if (activity == null)
				return;

			activity.runOnUiThread(new TaskRunnable(this, 4));
		}

		/**
		 * Pops the back stack down to one entry immediately: with 3 entries the loop pops at count
		 * 3 and 2 and stops at 1. It then sets result -1 with an empty INFO_KEY before stopping
		 * and destroying the activity.
		 */
		@Override
		public final void onFailed() {
			if (activity == null)
				return;
			int count = activity.getSupportFragmentManager().getBackStackEntryCount();
			while (count-- > 1) {
				activity.getSupportFragmentManager().popBackStackImmediate();
			}
			Intent intent = new Intent();
			intent.putExtra("INFO_KEY", "");
			activity.setResult(-1,intent);
			activity.execStop();
			activity.execDestroy();

		}
	}

	/**
	 * On a detail page with its main layout hidden, Back closes the menu if shown, else sends
	 * message 13 to the detail handler if its video controls are shown, else leaves full screen;
	 * the key is consumed either way.
	 */
	@Override
	public void onBackPressed() {
		BaseFragment status = EventBus.getInstance().getCurFragment();
		if (status instanceof VodDetailFragment) {
			VodDetailFragment detail = (VodDetailFragment) status;
			View detailLayout = detail.contentRoot;
			// 详情主界面被隐藏时，返回键交给详情页处理
			if (detailLayout != null && !detailLayout.isShown()) {
				View subPanel = detail.menuRoot;
				if (subPanel != null && subPanel.isShown()) {
					detail.hideMenuBar();
				} else {
					View overlayView = detail.videoCtrlRoot;
					if (overlayView != null && overlayView.isShown()) {
						Utils.sendMsg(detail.handler, 13);
					} else {
						detail.setFullScreen(false);
					}
				}
				return;
			}
		}
		// Every fragment, the first one too, is on the back stack: Back on the first one leaves VOD
		// instead of showing an empty screen.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
			return;
		}
		super.onBackPressed();

	}

	/**
	 * Static accessors used by MainHandler for the stored launch bundle.
	 */
	public static Bundle getOthAppBundle(MainActivity context) {
		return context.othAppBundle;
	}

	public static void clearOthAppBundle(MainActivity context) {
		context.othAppBundle = null;
	}

}
