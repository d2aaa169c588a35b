/*
 * Base screen that turns lifecycle callbacks into run-once stop and destroy steps. It also watches
 * connectivity, swaps fragments, and sets the language and resource scaling. onCreate builds the
 * ConnectivityReceiver and onStart registers it. onStop calls execStop, which unregisters the
 * receiver and runs unregisterListeners. onDestroy calls execDestroy, which detaches the receiver
 * and runs releaseResources. onStop, onDestroy and attachBaseContext are final, so subclasses
 * extend this class through the hook methods and onNetworkChanged.
 */
package com.models.vod.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.sotv.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.VoiceActivity;
import com.utils.AppMain;

import java.util.Objects;

import utils.DensityHelper;
import base.BaseFragment;
import utils.EventBus;
import utils.ViewUtils;

public class BaseActivity extends VoiceActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Created in onCreate and registered in every onStart; execDestroy sets it to null after
     * cutting its back link to this activity.
     */
    private BaseActivity.ConnectivityReceiver mReceiver;
    private Handler handler;

    /**
     * The exec flags make execStop and execDestroy do their work once. execStoped is cleared again
     * in onStart, but execDestroyed is never cleared, so destroy work runs at most once per
     * instance.
     */
    public boolean actRestarted;
    public boolean execDestroyed;
    public boolean execStoped;



    /**
     * Static so that the static nested receiver, which has no outer instance, can log under the
     * same tag.
     */
    public static String getLogTag() {
        return TAG;
    }

    public void onExecDestroy() {
        releaseResources();
    }

    public void onExecStop() {
        unregisterListeners();
    }

    /** Stop hook of screens that register listeners in onStart (run by onExecStop). */
    public void unregisterListeners() {
    }

    /** Destroy hook of screens that hold players and helpers (run by onExecDestroy). */
    public void releaseResources() {
    }

    /** Leaving the screen: its listeners go at once, before the stop. */
    public void prepareExit() {
        // onStop removes listeners again through onExecStop, so an override of unregisterListeners
        // must cope with running twice; cleanUp does the same for releaseResources.
        unregisterListeners();
    }

    /** Leaving the screen: its resources go at once, before the destroy. */
    public void cleanUp() {
        releaseResources();
    }

    @Override
    public final void attachBaseContext(Context base) {
        MLog.d(TAG, "attachBaseContext");

        // The wrapped context takes its language from the app_language string resource, passed
        // through AppAdapter.getStr, before ViewUtils.applyLanguage wraps base.
        super.attachBaseContext(
                ViewUtils.applyLanguage(
                        base,
                        AppAdapter.getInstance().getStr(
                                AppMain.res().getString(
                                        R.string.app_language
                                )
                        )
                )
        );
    }

    public void changeFragment(BaseFragment fragment) {
        EventBus eventBus = EventBus.getInstance();
        // The fragment is added to the shared EventBus list only if it is non-null and not already
        // there, and count rises only with such an add.
        if (fragment != null && !eventBus.fragments.contains(fragment)) {
            eventBus.fragments.add(fragment);
            eventBus.count++;
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Putting the replace on the back stack lets Back restore the previous fragment in
        // main_fragment_container.
        transaction.addToBackStack(null);
        transaction.replace(
                R.id.main_fragment_container,
                fragment,
                null
        );
        transaction.commit();
    }

    public void execDestroy() {
        if (!execDestroyed) {
            execDestroyed = true;
            ConnectivityReceiver receiver = mReceiver;
            if (receiver != null) {
                // Clearing the back link makes any broadcast still delivered to the receiver
                // return early in onReceive.
                receiver.activity = null;
                mReceiver = null;
            }
            onExecDestroy();
        }
    }

    public void execStop() {
        if (!execStoped) {
            execStoped = true;
            unregisterReceiver(mReceiver);
            onExecStop();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Resources adaptRes = Objects.requireNonNull(res);
        // The value passed is heightPixels divided by ten: 72 × 1080 / 720 = 108 for a
        // 1080-pixel-high screen, and 72 for a 720-pixel one.
        DensityHelper.adapt(adaptRes, 72.0F * res.getDisplayMetrics().heightPixels / 720);
        return adaptRes;

    }

    public static final class ConnectivityReceiver extends BroadcastReceiver {

        public BaseActivity activity;

        public ConnectivityReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (activity == null) {
                return;
            }
            String action = intent.getAction();
            MLog.d(BaseActivity.getLogTag(), "action = " + action);

            // LOCALE_CHANGED is also registered but is only logged. Only connectivity changes
            // reach onNetworkChanged, with availability read fresh from Utils.isNetAvailable.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                boolean netAvailable = Utils.isNetAvailable(context);
                activity.onNetworkChanged(netAvailable);
            }
        }
    }

    public final void setParentHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getParentHandler(){
        return this.handler;
    }

    public boolean isActRestarted() {
        return actRestarted;
    }

    public void onNetworkChanged(boolean netAvailable) {

    }

    @Override
    public  void onPause () {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mReceiver = new ConnectivityReceiver(this);
        this.actRestarted = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        execDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag lets the next onStop unregister the receiver registered below.
        execStoped = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.LOCALE_CHANGED");

        registerReceiver(mReceiver, filter);
    }

    @Override
    public final void onStop() {
        super.onStop();
        execStop();
    }
}
