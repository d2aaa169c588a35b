/*
 * Runs the app's background network work and reports results to registered listeners. A fixed pool
 * of ten threads runs the init loop (login, then heartbeats), card payment, log upload, speed
 * sampling, host pings and the public-IP lookup. A pool of twenty threads runs update downloads,
 * keyed by package name. Each start method cancels the task it replaces before submitting a new
 * one, and each task clears its own references in release() from its finally block.
 * ActivityTracker registers the connectivity receiver when the first activity starts, and
 * unregisters it and stops the tasks when the last one stops.
 */
package app.link;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.HttpResult;
import com.rendara.data.Params;
import com.rendara.data.PingHelper;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import response.LoginResponse;
import response.PayResponse;

public class LinkManager {

    /**
     * Raw-typed list of OnActListener callbacks; every task loop casts each element back when it
     * notifies.
     */
    public ArrayList actListeners;
    /**
     * Kept equal to actListeners.size() by addActListener and delActListener, the only places that
     * change either one. Task loops use it as their index bound instead of asking the list.
     */
    public int actListenerCount;
    /**
     * Lifecycle callbacks that drive receiver registration and task shutdown; it holds a
     * back-reference to this manager.
     */
    public ActivityTracker activityTracker;
    public AppAdapter appAdapter;
    public boolean inited;
    /**
     * Ten-thread pool shared by the init, pay, feedback, speed, ping and public-IP tasks, and by
     * anything passed to submit().
     */
    public ExecutorService ioExecutor;
    /**
     * Twenty-thread pool used only by startDownload, so update downloads run apart from the init
     * loop's pool.
     */
    public ExecutorService downloadExecutor;
    /**
     * Connectivity receiver created once here; regReceiver and unRegReceiver register and
     * unregister this same instance.
     */
    public NetworkReceiver netReceiver;
    public FeedBackLogTask feedBackTask;
    public PayTask payTask;
    /**
     * One future per task kind; the matching stop method cancels it with interrupt and sets it to
     * null, which start methods rely on.
     */
    public Future<?> feedBackFuture;
    /**
     * Non-null while an InitTask is submitted; startInitTask treats a non-null value as already
     * running unless forced.
     */
    public Future<?> initFuture;
    public Future<?> payFuture;
    /**
     * Set by NetworkReceiver on each usable-connectivity broadcast after cancelling the previous
     * lookup.
     */
    public Future<?> pubIpFuture;
    public Future<?> speedFuture;
    public Future<?> translatorInitFuture;
    public HostUtil hostUtil;
    public ArrayList speedListeners;
    public int speedListenerCount;
    /**
     * When true, startInitTask submits no InitTask and returns false; it starts out false.
     */
    public AtomicBoolean stopRequested;
    /**
     * Futures and tasks share package-name keys; startDownload adds, removes and replaces entries
     * in both maps together.
     */
    public ArrayMap<String, Future<DownloadTask>> downloadFutures;
    public ArrayMap<String, DownloadTask> downloadTasks;
    public UsrInfo usrInfo;
    public Dev dev;

    /**
     * Both pools are created eagerly. The receiver and tracker receive this instance, so they can
     * call back into it once the tracker is registered with the Application.
     */
    public LinkManager() {
        this.downloadFutures = new ArrayMap<>();
        this.downloadTasks = new ArrayMap<>();
        this.usrInfo = UsrInfo.Ins();
        this.hostUtil = HostUtil.Ins();
        this.dev = Dev.Ins();
        this.actListeners = new ArrayList();
        this.speedListeners = new ArrayList();
        this.ioExecutor = Executors.newFixedThreadPool(10);
        this.downloadExecutor = Executors.newFixedThreadPool(20);
        this.netReceiver = new NetworkReceiver(this);
        this.activityTracker = new ActivityTracker(this);
        this.appAdapter = AppAdapter.getInstance();
        this.stopRequested = new AtomicBoolean(false);
    }

    /**
     * Adds the listener only when it is non-null and not already present (contains uses equals),
     * so the counter never counts a duplicate.
     */
    public void addActListener(OnActListener listener) {
        if (listener != null) {
            if (this.actListeners == null) {
                return;
            }

            if (!this.actListeners.contains(listener)) {
                this.actListeners.add(listener);
                ++this.actListenerCount;
            }
        }

    }

    /**
     * Same rule as addActListener for speed listeners: null and duplicates are ignored, so
     * speedListenerCount tracks the list size.
     */
    public void addSpeedListener(OnSpeedListener listener) {
        if (listener != null) {
            if (this.speedListeners == null) {
                return;
            }

            if (!this.speedListeners.contains(listener)) {
                this.speedListeners.add(listener);
                ++this.speedListenerCount;
            }
        }

    }

    /**
     * Removes and decrements only when the listener is present, so removing an unknown or null
     * listener leaves the counter unchanged.
     */
    public void delActListener(OnActListener listener) {
        if (listener != null) {
            if (this.actListeners == null) {
                return;
            }

            if (this.actListeners.contains(listener)) {
                this.actListeners.remove(listener);
                --this.actListenerCount;
            }
        }

    }

    /**
     * Mirror of delActListener for speed listeners; SpeedTask reads speedListenerCount on every
     * tick.
     */
    public void delSpeedListener(OnSpeedListener listener) {
        if (listener != null) {
            if (this.speedListeners == null) {
                return;
            }

            if (this.speedListeners.contains(listener)) {
                this.speedListeners.remove(listener);
                --this.speedListenerCount;
            }
        }

    }

    /**
     * Starts at most one download per package name. A task whose active flag is still true is left
     * alone. A missing task, or one that has run release() (active false), is discarded along with
     * its future, and a fresh DownloadTask is submitted in its place.
     */
    public final void startDownload(Context context, UpdateApp app) {
        String packageName = app.getPackageName();
        DownloadTask task = null;

        try {
            task = this.downloadTasks.get(packageName);
        } catch (Exception e) {
        }

        boolean active = false;
        if (task != null) {
            active = task.active;
        }

        // Each DownloadTask run ends in release(), which clears active, so a finished or failed
        // download is replaced the next time the same package is requested.
        if (!active) {
            if (task != null) {
                task.release();
                this.downloadTasks.remove(packageName);
            }

            Future future = this.downloadFutures.get(packageName);
            if (future != null) {
                // Cancelling with interrupt stops a previous run that may still hold the same
                // target file before the new task writes to it.
                future.cancel(true);
                this.downloadFutures.remove(packageName);
            }

            // The task is submitted first and both maps are filled afterwards, so the future
            // stored under the key is the one for this task.
            task = new DownloadTask(app, context, this);
            future = this.downloadExecutor.submit(task);
            this.downloadTasks.put(packageName, task);
            this.downloadFutures.put(packageName, future);
        }

    }

    /**
     * Cancels any running upload first and gives the task the application context, because the
     * task can outlive the caller's activity.
     */
    public final void startFeedBackLog(Context context) {
        this.stopFeedBackTask();
        this.feedBackTask = new FeedBackLogTask(this, context.getApplicationContext());
        this.feedBackFuture = this.ioExecutor.submit(this.feedBackTask);
    }

    public final String createRegJson(String method, REGCls regCls, boolean skipUsrCheck) {
        byte type = -1;
        switch (method) {
            case "1-1-2":
                type = 0;
                break;
            case "1-1-6":
                type = 1;
                break;
            case "1-1-13":
                type = 2;
                break;
            case "1-1-30":
                type = 3;
                break;
            case "1-1-31":
                type = 4;
                break;
            default:
                break;
        }

        Gson gson;
        // Example for method "1-1-2" with skipUsrCheck false: an empty password gives 1.1. With ID
        // and password set but an empty token it gives 1.2, and with a token it gives 1.3. With
        // skipUsrCheck true the first test is skipped, so only the token decides between 1.2 and
        // 1.3.
        switch (type) {
            case 0:
                if (!skipUsrCheck && (TextUtils.isEmpty(this.usrInfo.getUsrID()) || TextUtils.isEmpty(this.usrInfo.getUsrPS()))) {
                    gson = new GsonBuilder().setVersion(1.1D).create();
                } else if (TextUtils.isEmpty(this.usrInfo.getUsrTOKEN())) {
                    gson = new GsonBuilder().setVersion(1.2D).create();
                } else {
                    gson = new GsonBuilder().setVersion(1.3D).create();
                }
                break;
            case 1:
                gson = new GsonBuilder().setVersion(1.4D).create();
                break;
            case 2:
            case 3:
                gson = new GsonBuilder().setVersion(1.5D).create();
                break;
            case 4:
                gson = new GsonBuilder().setVersion(1.6D).create();
                break;
            default:
                gson = new GsonBuilder().setVersion(1.3D).create();
        }

        return gson.toJson(regCls);
    }

    /**
     * Builds and sends a request for method using the stored credentials and returns the response
     * string from OKHttpUtils. Returns "" without any network call when the ID, password, SN or
     * token is empty, so callers must treat "" as both "not logged in" and "no answer".
     */
    public final String buildRequestUrl(String method) {
        REGCls regCls = null;
        String usrID = this.usrInfo.getUsrID();
        String usrPS = this.usrInfo.getUsrPS();
        String usrSN = this.usrInfo.getUsrSN();
        String usrTOKEN = this.usrInfo.getUsrTOKEN();
        if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrPS) && !TextUtils.isEmpty(usrSN) && !TextUtils.isEmpty(usrTOKEN)) {
            regCls = new REGCls();
            Params params = new Params();
            params.setClient_id(usrID);
            params.setPassword(usrPS);
            params.setSn(usrSN);
            params.setToken(usrTOKEN);
            params.setHardware(this.dev.getHardware());
            params.setVersion(this.dev.getVerCode());
            params.setDevice_id(usrSN);
            // Method "1-1-31" alone carries the fixed app id; createRegJson also gives that method
            // its own Gson version.
            if (method.equals("1-1-31")) {
                params.setApp_id("104");
            }

            com.rendara.data.System system = new com.rendara.data.System();
            system.setFrom(this.dev.getAppID());
            system.setVersion("V1");
            String nonce = Utils.genNonceStr();
            system.setNonce(nonce);
            regCls.setMethod(method);
            regCls.setSystem(system);
            regCls.setParams(params);
            // genS returns the signature at index 0 and the time at index 1; both go into the
            // System block before serialization.
            String[] sign = CYUtil.genS(method);
            regCls.getSystem().setTime(sign[1]);
            regCls.getSystem().setSign(sign[0]);
            MLog.d("a", String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, regCls));
        }

        if (regCls == null) {
            MLog.d("a", String.format("method=%s usrInfo data member null -> %s", method, this.usrInfo));
            return "";
        } else {
            String regJson = this.createRegJson(method, regCls, false);
            MLog.d("a", String.format("method=%s regJson -> %s", method, regJson));
            // Posts to the current API host as HostUtil reports it at call time; a host switch
            // made by InitTask changes where later calls go.
            String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), regJson);
            MLog.d("a", String.format("method=%s valStr -> %s", method, valStr));
            return valStr;
        }
    }

    /**
     * Synchronized, so two callers cannot both cancel and then both install a pay task; the
     * previous task is cancelled and released before the new one is stored.
     */
    public final synchronized void startPay(Context context, String cardSn, String cardPwd) {
        this.stopPayTask();
        this.payTask = new PayTask(this, context, cardSn, cardPwd);
        this.payFuture = this.ioExecutor.submit(this.payTask);
    }

    /**
     * Returns headers for an internal request, or null when there is no user info, when the token
     * has expired and no API key is wanted, or when no header got a value. With withApiKey true an
     * expired token is allowed, because the X-API-key header alone makes the map non-null.
     */
    public final Map<String, String> buildInnerHeaders(Context context, boolean withApiKey) {
        if (this.usrInfo == null) {
            return null;
        } else if (!withApiKey && this.usrInfo.tokenExpired()) {
            MLog.e("a", "reqInnerHeaders tokenExpired");
            return null;
        } else {
            Map<String, String> headers = new ArrayMap<>();
            boolean hasHeader = false;

            // A failure partway through keeps the headers already added; the map is still returned
            // if at least one was set.
            try {
                String usrID = this.usrInfo.getUsrID();
                String usrTOKEN = this.usrInfo.getUsrTOKEN();
                if (!TextUtils.isEmpty(usrID)) {
                    headers.put(context.getString(R.string.http_headers_userid), this.usrInfo.getUsrID());
                    hasHeader = true;
                }

                if (!TextUtils.isEmpty(usrTOKEN)) {
                    headers.put(context.getString(R.string.http_headers_usertoken), this.usrInfo.getUsrTOKEN());
                    hasHeader = true;
                }

                if (withApiKey) {
                    // genXak is called for its effect on usrInfo, which getXak reads back on the
                    // next line, so the two calls must stay in this order.
                    CYUtil.genXak(this.usrInfo);
                    headers.put(context.getString(R.string.http_headers_xapikey), this.usrInfo.getXak());
                    hasHeader = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("a", "reqInnerHeaders err: " + e.getMessage());
            }

            MLog.d("a", "reqInnerHeaders over");
            return hasHeader ? headers : null;
        }
    }

    /**
     * Requires inited to be true, otherwise it throws. Returns true only when an InitTask is
     * already running and force is false. Every other path returns false: either stopRequested
     * blocked the start, or a new InitTask was submitted after the old one was cancelled.
     */
    public final synchronized boolean startInitTask(Context context, String usrSN, String usrPS, boolean skipUsrCheck, boolean force) {
        StringBuilder builder = new StringBuilder();
        builder.append("startInitTask ");
        builder.append(this.initFuture);
        builder.append(" ");
        builder.append(force);
        builder.append(" manually=");
        // The stop flag is read once here for the log line only; the decision uses a second read
        // taken after stopInitTask.
        AtomicBoolean stop = this.stopRequested;
        boolean stopped = false;
        if (stop != null && stop.get()) {
            stopped = true;
        }

        builder.append(stopped);
        Log.d("a", builder.toString());
        if (!this.inited) {
            throw new IllegalArgumentException("must first call init method");
        } else if (this.initFuture != null && !force) {
            return true;
        } else {
            // The old InitTask is cancelled before the stop flag is checked, so a forced call with
            // the flag set leaves no init task running at all.
            this.stopInitTask();
            stop = this.stopRequested;
            stopped = false;
            if (stop != null && stop.get()) {
                stopped = true;
            }

            if (stopped) {
                return false;
            } else {
                this.initFuture = this.ioExecutor.submit(new InitTask(this, context, usrSN, usrPS, skipUsrCheck));
                return false;
            }
        }
    }

    /**
     * Non-forced restart with empty SN and password, so InitTask falls back to stored credentials,
     * and a task that is already running is kept.
     */
    public final synchronized boolean restartInitTask(Context context) {
        Log.d("a", "startInitTask forceStop=false");
        return this.startInitTask(context, "", "", true, false);
    }

    /**
     * Only one SpeedTask runs at a time; cancelling interrupts the old task's sleep, and its
     * finally block releases it.
     */
    public final void startSpeedTask() {
        this.stopSpeedTask();
        this.speedFuture = this.ioExecutor.submit(new SpeedTask(this));
    }

    /**
     * Releasing the task clears its context and manager before the future is cancelled, so the
     * interrupted task does not notify listeners.
     */
    public final void stopFeedBackTask() {
        if (this.feedBackTask != null) {
            this.feedBackTask.release();
            this.feedBackTask = null;
        }

        if (this.feedBackFuture != null) {
            this.feedBackFuture.cancel(true);
            this.feedBackFuture = null;
        }

    }

    /**
     * Synchronized on the manager like startInitTask, so a cancel cannot interleave with the
     * check-and-submit there. Clearing initFuture lets the next startInitTask submit a new task.
     */
    public final synchronized void stopInitTask() {
        Log.d("a", "stopInitTask " + this.initFuture);
        if (this.initFuture != null) {
            this.initFuture.cancel(true);
            this.initFuture = null;
        }

    }

    /**
     * Cancels first and then releases, the reverse of stopFeedBackTask; either order leaves both
     * fields null.
     */
    public final void stopPayTask() {
        if (this.payFuture != null) {
            this.payFuture.cancel(true);
            this.payFuture = null;
        }

        if (this.payTask != null) {
            this.payTask.release();
            this.payTask = null;
        }

    }

    /**
     * SpeedTask has no stored task reference, so the interrupt from cancel is what ends its loop,
     * through the sleep throwing.
     */
    public final void stopSpeedTask() {
        if (this.speedFuture != null) {
            this.speedFuture.cancel(true);
            this.speedFuture = null;
        }

    }

    /**
     * Exposes the I/O pool to nested classes such as startPing and NetworkReceiver.
     */
    public final Future<?> submit(Runnable runnable) {
        return this.ioExecutor.submit(runnable);
    }

    /**
     * Returns null for an empty host, so callers must null-check or wrap the result. Otherwise the
     * helper is marked running before submission, and PingHostTask sets it back to not running
     * when it finishes.
     */
    public static PingHelper startPing(LinkManager manager, String host) {
        PingHelper helper;
        if (TextUtils.isEmpty(host)) {
            helper = null;
        } else {
            helper = new PingHelper();
            helper.setRunning(true);
            helper.setHost(host);
            helper.setTask(manager.submit(new PingHostTask(helper)));
        }

        return helper;
    }

    /**
     * Uploads the local log file over FTP and returns whether storeFile succeeded. Any failed
     * step, or a missing file, returns false, and the finally block always tries to close, log out
     * and disconnect, even when the connection never opened.
     */
    public static boolean uploadLog(Context context) {
        boolean uploaded = false;
        if (context == null) {
            return false;
        }

        FTPClient client = new FTPClient();
        InputStream stream = null;

        try {
            // the upload server's host and account come from the settings (HostUtil)
            client.connect(HostUtil.getFtpHost(), HostUtil.getFtpPort());
            // Stops early when the server's greeting reply is not a 2xx completion code.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                return false;
            }

            if (!client.login(HostUtil.getFtpUser(), HostUtil.getFtpPassword())) {
                return false;
            }

            if (FTPReply.isPositiveCompletion(client.sendCommand("TYPE", "I"))) {
                client.setFileType(FTP.BINARY_FILE_TYPE);
            }

            // Passive mode makes the client open the data connection, which works when the device
            // is behind NAT.
            client.enterLocalPassiveMode();
            String rootPath = Utils.getRootPath(context);
            File file = new File(rootPath, "dream_log.txt");
            stream = new FileInputStream(file);
            Dev dev = Dev.Ins();
            UsrInfo info = UsrInfo.Ins();
            // The remote name joins app id, user id, SN, timestamp and local file name with
            // dashes, so uploads from different users or times do not overwrite each other.
            String remoteName = String.format("%s-%s-%s-%s-%s", dev.getAppID(), info.getUsrID(), info.getUsrSN(), Utils.genGMT8_FullTime(), file.getName());
            uploaded = client.storeFile(remoteName, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }

            try {
                client.logout();
            } catch (Exception e) {
            }

            try {
                client.disconnect();
            } catch (Exception e) {
            }
        }

        return uploaded;
    }

    /**
     * Appends one entry to the log file that uploadLog sends. Each entry starts with a blank line,
     * followed by time, package name, version code and the message on their own labelled lines.
     */
    public static void writeLog(Context context, String log) {
        if (context == null) {
            return;
        }

        File file = new File(Utils.getRootPath(context), "dream_log.txt");
        // 日志文件过大时重新创建
        if (file.length() > 2000000L) {
            // Deleting and recreating an empty file caps the log at roughly 2 MB before this entry
            // is appended.
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }

        FileOutputStream stream = null;
        StringBuilder builder = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            String content = builder.append("\n").append("\ntime: ").append(Utils.genGMT8_FullTime())
                    .append("\napp: ").append(packageName).append("\nversion: ")
                    .append(Utils.getVerCode(context, packageName)).append("\nlog: ")
                    .append(log).toString();
            // Append mode, so entries build up across calls until the size cap resets the file.
            stream = new FileOutputStream(file, true);
            stream.write(content.getBytes());
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("a", "wLog error");
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counts started activities to detect foreground and background transitions. The step from 0
     * to 1 registers the connectivity receiver, and the step back to 0 unregisters it and stops
     * the manager's tasks.
     */
    public static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        public LinkManager linkManager;
        public boolean appInited;
        public WeakReference<Activity> lastActivity;
        /**
         * Incremented in onActivityStarted and decremented in onActivityStopped only for tracked
         * activities, so the count reflects activities that are currently started.
         */
        public AtomicInteger startedCount;
        /**
         * Copy-on-write list, so lifecycle callbacks can change it while it is being iterated on
         * another thread.
         */
        public CopyOnWriteArrayList<Activity> activities;

        public ActivityTracker(LinkManager manager) {
            this.linkManager = manager;
            this.appInited = false;
            this.lastActivity = null;
            this.startedCount = new AtomicInteger(0);
            this.activities = new CopyOnWriteArrayList<>();
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            Log.d("a", "onActivityCreated " + activity);
            if (this.lastActivity != null) {
                this.lastActivity = new WeakReference<>(activity);
            }

            this.activities.add(activity);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            Log.d("a", "onActivityDestroyed " + activity);
            if (this.activities.indexOf(activity) >= 0) {
                this.activities.remove(activity);
            }

        }

        @Override
        public final void onActivityPaused(Activity activity) {
            Log.d("a", "onActivityPaused " + activity);
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            Log.d("a", "onActivityResumed " + activity);
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.d("a", "onActivitySaveInstanceState");
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            Log.d("a", "onActivityStarted " + activity);
            // An activity re-started after its list entry was removed is added again, so the
            // matching onActivityStopped still finds it.
            if (this.activities.indexOf(activity) < 0) {
                this.activities.add(activity);
            }

            // Count not yet incremented, so zero here means this is the first visible activity:
            // the app is entering the foreground.
            if (this.startedCount.get() <= 0) {
                Log.d("a", "onActivityStarted is foreground");
                // On the first foreground entry only, the app_inited flag is removed, so
                // InitTask's first successful heartbeat clears the cached notice and image keys
                // again.
                if (!this.appInited) {
                    AppAdapter adapter = this.linkManager.appAdapter;
                    if (adapter != null) {
                        adapter.remove(activity.getString(R.string.app_inited));
                    }

                    this.appInited = true;
                }

                LinkManager manager = this.linkManager;
                if (manager != null) {
                    Context appContext = activity.getApplicationContext();
                    // The application context is used so the registration is not tied to this one
                    // activity's lifetime.
                    manager.regReceiver(appContext);
                }
            }

            this.startedCount.incrementAndGet();
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            MLog.d("a", "onActivityStopped " + activity);
            // Stops from activities never tracked are logged and do not touch the counter, so it
            // cannot be driven below the real number of started activities.
            if (this.activities.indexOf(activity) < 0) {
                Log.d("a", "onActivityStopped activity err");
            } else {
                // Reaching zero means no activity is visible. The receiver is unregistered inside
                // its own try, so a failure there still lets the tasks below be stopped.
                if (this.startedCount.decrementAndGet() <= 0) {
                    Log.d("a", "onActivityStopped is background");

                    try {
                        LinkManager manager = this.linkManager;
                        Context appContext = activity.getApplicationContext();
                        manager.unRegReceiver(appContext);
                    } catch (Exception e) {
                    }

                    LinkManager manager = this.linkManager;
                    if (manager != null) {
                        Log.d("a", "onStop");
                        manager.stopFeedBackTask();
                        manager.stopInitTask();
                        manager.stopPayTask();
                        manager.stopSpeedTask();
                        // Download futures are cancelled but left in the maps; startDownload later
                        // replaces any entry whose task is no longer active.
                        if (manager.downloadFutures != null && !manager.downloadFutures.isEmpty()) {
                            Iterator iterator = manager.downloadFutures.keySet().iterator();

                            while (iterator.hasNext()) {
                                Future future = manager.downloadFutures.get(iterator.next());
                                if (future != null) {
                                    future.cancel(true);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Registers for connectivity-change broadcasts on each foreground entry; NetworkReceiver then
     * reacts to network changes.
     */
    private void regReceiver(Context context) {
        Log.d("a", "regReceiver");
        if (context != null) {
            if (this.netReceiver == null) {
                return;
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this.netReceiver, filter);
        }

    }

    /**
     * Paired with regReceiver through the same receiver instance; the caller catches what the
     * platform throws for a receiver that is not registered.
     */
    private void unRegReceiver(Context context) {
        MLog.d("a", "unRegReceiver");
        if (context != null) {
            context.unregisterReceiver(this.netReceiver);
        }

    }

    /**
     * Redeems a card (serial and password) through method "1-1-6" with the stored user
     * credentials. It then tells every act listener whether the server's message equals the
     * expected success text.
     */
    public static final class PayTask implements Runnable {
        public Context context;
        public String cardSn;
        public String cardPwd;
        public LinkManager linkManager;

        public PayTask(LinkManager manager, Context context, String cardSn, String cardPwd) {
            this.linkManager = manager;
            this.context = context;
            this.cardSn = cardSn;
            this.cardPwd = cardPwd;
        }

        /**
         * Clears the card data and references; stopPayTask calls it from outside, and run calls it
         * in finally.
         */
        public final void release() {
            this.context = null;
            this.linkManager = null;
            this.cardPwd = null;
            this.cardSn = null;
        }

        @Override
        public final void run() {
            try {
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(this.linkManager.usrInfo.getUsrID());
                params.setPassword(this.linkManager.usrInfo.getUsrPS());
                params.setSn(this.linkManager.usrInfo.getUsrSN());
                params.setToken(this.linkManager.usrInfo.getUsrTOKEN());
                params.setCard_sn(this.cardSn);
                params.setCard_pwd(this.cardPwd);
                params.setDevice_id(this.linkManager.usrInfo.getUsrSN());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(this.linkManager.dev.getAppID());
                system.setVersion("V1");
                regCls.setMethod("1-1-6");
                regCls.setSystem(system);
                regCls.setParams(params);
                String[] sign = CYUtil.genS("1-1-6");
                regCls.getSystem().setTime(sign[1]);
                regCls.getSystem().setSign(sign[0]);
                String regJson = this.linkManager.createRegJson("1-1-6", regCls, false);
                Log.d("a", String.format("PayTask regJson -> %s", regJson));
                String curApiHost = this.linkManager.hostUtil.getCurApiHost();
                int retryCount = 0;
                String valStr;

                // Repeats the request while the answer is empty. With the counter checked after
                // each attempt, that is at most four requests: attempts with the counter at 0, 1
                // and 2 continue, and the one at 3 stops.
                while (true) {
                    valStr = OKHttpUtils.getIns().getJsonUrlStr(curApiHost, regJson);
                    if (!TextUtils.isEmpty(valStr)) {
                        break;
                    }

                    if (retryCount++ >= 3) {
                        break;
                    }
                }

                Log.d("a", String.format("PayTask valStr -> %s", valStr));
                PayResponse payResponse = new PayResponse();
                payResponse.parse(valStr);
                boolean success = true;
                String tips = this.context.getString(R.string.pay_success);
                // On failure the tip shown to listeners is the host, request JSON and raw response
                // on three lines instead of the pay_success string.
                if (TextUtils.isEmpty(payResponse.msg) || !payResponse.msg.equals("成功")) {
                    tips = String.format("%s\n%s\n%s", curApiHost, regJson, valStr);
                    success = false;
                }

                // Iteration is bounded by actListenerCount; a listener may be null-checked but is
                // never skipped by index.
                for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                    OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                    if (listener != null) {
                        listener.onPay(success, tips);
                    }
                }

                // The response fields are cleared after all listeners have been notified.
                payResponse.msg = null;
                payResponse.data = null;
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }

        }
    }

    /**
     * Runs the system ping command four times against a host stripped to its bare name. It stores
     * the formatted output and the packet-loss percentage in the PingHelper, using 100 when no
     * loss figure can be read.
     */
    public static final class PingHostTask implements Runnable {
        public PingHelper pingHelper;

        public PingHostTask(PingHelper helper) {
            this.pingHelper = helper;
        }

        @Override
        public final void run() {
            String queue = "";
            Process process = null;
            BufferedReader reader = null;

            try {
                queue = this.pingHelper.getHost();
                int start;
                if (queue.startsWith("http://")) {
                    start = 7;
                } else if (queue.startsWith("https://")) {
                    start = 8;
                } else {
                    start = 0;
                }

                // 去掉协议头, 只保留主机名
                char[] chars = queue.toCharArray();
                StringBuilder builder = new StringBuilder();

                // Copying stops at the first ':' or '/', so a port or path after the host name is
                // dropped.
                for (int i = start; i < chars.length; ++i) {
                    char c = chars[i];
                    if (c == ':' || c == '/') {
                        break;
                    }

                    builder.append(c);
                }

                queue = builder.toString().trim();
                MLog.d("a", "PingHostTask " + queue);
                // An empty name after stripping skips the ping. The finally block still stores the
                // "ping null" text and clears running.
                if (TextUtils.isEmpty(queue)) {
                    queue = "ping null";
                    return;
                }

                // This text is used only as the header of the stored output; the process itself
                // gets the split argument array on the next line.
                String command = String.format("\nping -c 4 %s\n", queue);
                process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "4", queue});
                // The output is read only after the process exits, so the buffered lines cover all
                // four probes.
                process.waitFor();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                builder.setLength(0);
                builder.append("\n");
                builder.append(command);
                ArrayList lines = new ArrayList();

                String line;
                while ((line = reader.readLine()) != null) {
                    MLog.d("a", "PingHostTask result: " + line);
                    builder.append("\t");
                    builder.append(line);
                    builder.append("\n");
                    lines.add(line);
                }

                queue = builder.toString();
                if (TextUtils.isEmpty(queue)) {
                    queue = "ping null";
                }

                // 从输出中取出丢包率的数字
                builder.setLength(0);

                // Scans every line for "packet loss" and keeps the digits before '%' in the
                // comma-separated part that names it. For example, "4 packets transmitted, 3
                // received, 25% packet loss, time 3004ms" yields " 25% packet loss" and then 25.
                for (int i = lines.size() - 1; i >= 0; --i) {
                    String text = (String) lines.get(i);
                    if (!TextUtils.isEmpty(text) && text.contains("packet loss")) {
                        for (String part : text.split(",")) {
                            if (part.contains("packet loss")) {
                                for (char c : part.toCharArray()) {
                                    if (c == '%') {
                                        break;
                                    }

                                    if (c >= '0' && c <= '9') {
                                        builder.append(c);
                                    }
                                }
                            }
                        }
                    }
                }

                // With no digits found, or digits that will not parse, the loss counts as 100, the
                // value InitTask reads as a dead network.
                int lossPkgNum;
                if (builder.length() > 0) {
                    try {
                        lossPkgNum = Integer.parseInt(builder.toString());
                    } catch (Exception e) {
                        lossPkgNum = 100;
                    }
                } else {
                    lossPkgNum = 100;
                }

                this.pingHelper.setLossPkgNum(lossPkgNum);
                MLog.d("a", "lossPkgNum = " + lossPkgNum);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    process.destroy();
                } catch (Exception e) {
                }

                try {
                    reader.close();
                } catch (Exception e) {
                }

                // The queue text and the not-running state are always written back, even after an
                // exception, so readers see the ping as finished.
                if (this.pingHelper != null) {
                    try {
                        this.pingHelper.setQueue(queue);
                    } catch (Exception e) {
                    }

                    this.pingHelper.setRunning(false);
                }

                this.pingHelper = null;
            }
        }
    }

    /**
     * Uploads the log file, retrying on failure, then sends each act listener one message that
     * combines the feedback label with either the success or the failure string.
     */
    public static final class FeedBackLogTask implements Runnable {
        public Context context;
        public LinkManager linkManager;

        public FeedBackLogTask(LinkManager manager, Context context) {
            this.linkManager = manager;
            this.context = context;
        }

        public final void release() {
            this.context = null;
            this.linkManager = null;
        }

        @Override
        public final void run() {
            Log.d("a", "FeedBackLogTask start");
            int retries = 3;

            try {
                boolean uploaded;
                // With retries starting at 3 and checked with post-decrement, a failing upload is
                // tried four times before giving up.
                while (true) {
                    uploaded = LinkManager.uploadLog(this.context);
                    if (uploaded) {
                        break;
                    }

                    if (retries-- <= 0) {
                        break;
                    }
                }

                String feedback = this.context.getString(R.string.feedback);
                String result = String.format("%s %s\n\n\n\n", feedback,
                        this.context.getString(uploaded ? R.string.feedback_ok : R.string.feedback_bad));
                Log.d("a", "FeedBackLogTask resultStr = " + result);

                // The context and manager are read after the upload. A stopFeedBackTask during the
                // upload nulls them, and the resulting exception ends the run without notifying
                // anyone.
                for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                    OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                    if (listener != null) {
                        listener.onFeedBackLogNotify(result);
                    }
                }

                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }

        }
    }

    /**
     * Downloads one update package into the app's root directory. If a package already on disk has
     * a version code at least as high as the update's, it notifies each act listener with that
     * file and the update tips.
     */
    public static final class DownloadTask implements Runnable {
        /**
         * True from construction until release(); startDownload checks it to decide whether a task
         * for the same package is still in progress.
         */
        public boolean active;
        public Context context;
        public LinkManager linkManager;
        public UpdateApp update;

        public DownloadTask(UpdateApp app, Context context, LinkManager manager) {
            this.update = app;
            this.context = context;
            this.linkManager = manager;
            this.active = true;
        }

        public final void release() {
            this.context = null;
            this.active = false;
            this.update = null;
            this.linkManager = null;
        }

        /**
         * Compares canonical paths, so ".." segments or symlinks that move the file out of dir
         * make this false.
         */
        private static boolean isInDir(File dir, File file) throws IOException {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        }

        @Override
        public final void run() {
            try {
                Log.d("a", String.format("DownloadUpdateTask %s", this.update));
                String url = this.update.getUrl();
                if (TextUtils.isEmpty(url)) {
                    Log.e("a", "downloadUrl null");
                    return;
                }

                // A relative URL is joined to the current data host, adding '/' only when the URL
                // lacks a leading one.
                if (!url.startsWith("http")) {
                    url = String.format(url.startsWith("/") ? "%s%s" : "%s/%s", HostUtil.Ins().getCurDataHost(), url);
                }

                Log.d("a", String.format("DownloadUpdateTask url %s", url));
                // fileName keeps the leading '/' from lastIndexOf, and all whitespace is removed;
                // for ".../my app.apk" it becomes "/myapp.apk".
                String fileName = url.substring(url.lastIndexOf("/")).replaceAll("\\s", "");
                String rootPath = Utils.getRootPath(this.context);
                String path = rootPath + File.separator + fileName;
                File file = new File(path);
                // Nothing is downloaded unless the resolved file's parent is exactly the root
                // directory.
                if (!isInDir(new File(rootPath), file)) {
                    Log.e("a", "DownloadUpdateTask fileName err: " + fileName);
                    return;
                }
                ResponseBody body = null;
                InputStream input = null;
                FileOutputStream output = null;
                int retryCount = 0;

                // Each pass first checks a file left by an earlier pass. A file whose version code
                // is high enough ends the task with a notification, so verification after a
                // download happens on the next pass. A stale or unreadable file is deleted and
                // downloaded again.
                while (true) {
                    try {
                        // 已下载的安装包版本足够新时直接通知更新
                        if (file.exists()) {
                            Log.d("a", "DownloadUpdateTask verify " + file.getAbsolutePath());
                            PackageInfo packageInfo = Utils.getDiskApkPackageInfo(this.context, path);
                            int diskVersion;
                            if (packageInfo == null) {
                                diskVersion = 0;
                            } else {
                                diskVersion = packageInfo.versionCode;
                            }

                            Log.d("a", "DownloadUpdateTask verify diskVersion=" + diskVersion + " updateAppVer=" + this.update.getVersion());
                            // A file whose package info cannot be read has diskVersion 0 and is
                            // never accepted, whatever the update's version.
                            if (packageInfo != null && diskVersion >= this.update.getVersion()) {
                                for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                                    OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                                    if (listener != null) {
                                        listener.onUpdate(file, this.update.getTips());
                                    }
                                }

                                return;
                            }

                            file.delete();
                        }

                        // A 500,000-byte buffer is allocated on each pass and copies the body in
                        // chunks.
                        byte[] buffer = new byte[512000];

                        // Repeats the request while the body is null, at most four times. The same
                        // retryCount also limits the outer loop.
                        do {
                            body = OKHttpUtils.getIns().getUrlResponse(url).body();
                        } while (body == null && retryCount++ < 3);

                        input = body.byteStream();
                        output = new FileOutputStream(file);

                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }

                            output.write(buffer, 0, read);
                        }

                        output.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("a", "DownloadUpdateTask download err:" + e.getMessage());
                    } finally {
                        try {
                            output.close();
                        } catch (Exception e) {
                        }

                        try {
                            input.close();
                        } catch (Exception e) {
                        }

                        try {
                            body.close();
                        } catch (Exception e) {
                        }
                    }

                    Log.d("a", "DownloadUpdateTask download over");
                    // Because this counter is shared with the body retries, the outer loop runs at
                    // most four passes in all. For example, with bodies always present it ends
                    // after the fourth pass, whose downloaded file is then never verified.
                    if (retryCount++ >= 3) {
                        Thread.sleep(1L);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }

        }
    }

    /**
     * Samples the device's total received-byte counter every 1.5 s and sends each speed listener a
     * rate string. Values of 1000 KB/S and above are shown as MB/S with up to two decimals.
     */
    public static final class SpeedTask implements Runnable {
        public LinkManager linkManager;
        public boolean running;

        public SpeedTask(LinkManager manager) {
            this.linkManager = manager;
        }

        public final void release() {
            this.linkManager = null;
            this.running = false;
        }

        @Override
        public final void run() {
            try {
                StringBuilder builder = new StringBuilder();
                this.running = true;
                long lastRxBytes = 0L;
                long lastTime = 0L;

                // running is set here and cleared only by release(). The loop ends when
                // stopSpeedTask's interrupt makes sleep throw and the finally block runs.
                while (this.running) {
                    long totalRxBytes = TrafficStats.getTotalRxBytes();
                    long now = System.currentTimeMillis();
                    long rxDelta = totalRxBytes - lastRxBytes;
                    // An unchanged byte count keeps the builder's previous text, so listeners
                    // receive the last rate again, or an empty string before any rate was
                    // computed.
                    if (rxDelta != 0L) {
                        long timeDelta = now - lastTime;
                        if (timeDelta != 0L) {
                            builder.setLength(0);
                            // Integer math in this order: 3,072,000 bytes over 1500 ms gives 2048,
                            // times 1000 is 2,048,000, divided by 1024 is 2000 KB/s. That is at
                            // least 1000, so 2000 / 1024.0 is shown as "1.95MB/S".
                            long speed = rxDelta / timeDelta * 1000L / 1024L;
                            if (speed >= 1000L) {
                                builder.append(new DecimalFormat("#.##").format(speed / 1024.0));
                                builder.append("MB/S");
                            } else {
                                builder.append(speed);
                                builder.append("KB/S");
                            }
                        }
                    }

                    Log.d("a", "UpdateSpeedTask " + builder);

                    for (int i = 0; i < this.linkManager.speedListenerCount; ++i) {
                        OnSpeedListener listener = (OnSpeedListener) this.linkManager.speedListeners.get(i);
                        if (listener != null) {
                            listener.onSpeed(builder.toString());
                        }
                    }

                    // The baselines are updated after the sleep, so the next delta covers this
                    // sleep plus the time spent notifying.
                    Thread.sleep(1500L);
                    lastRxBytes = totalRxBytes;
                    lastTime = now;
                }

                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }

        }
    }

    /**
     * The login and heartbeat loop. It loads credentials, sends method "1-1-2" until the server
     * accepts them, then repeats "1-1-3" at the interval the server returns. On empty or error
     * answers it switches API hosts, and it starts downloads for any update apps in each response.
     */
    public static final class InitTask implements Runnable {
        public boolean skipUsrCheck;
        public Context context;
        /**
         * Pings a fixed backup host; its loss figure turns a failed login into the net_bad
         * message.
         */
        public PingHelper backupPingHelper;
        /**
         * Loop condition of the do-while in run; release() clears it.
         */
        public boolean looping;
        public LinkManager linkManager;
        public PingHelper pingHelper;
        public String usrPS;
        public String usrSN;
        /**
         * Makes onSuccess fire only on the first successful heartbeat of this task; later
         * heartbeats send only info, images and token callbacks.
         */
        public boolean loggedInNotified;

        public InitTask(LinkManager manager, Context context, String usrSN, String usrPS, boolean skipUsrCheck) {
            this.linkManager = manager;
            this.context = context;
            this.usrSN = usrSN;
            this.usrPS = usrPS;
            this.skipUsrCheck = skipUsrCheck;
            this.looping = true;
        }

        /**
         * Writes each ping's formatted output to the persistent log; the try blocks absorb a null
         * helper or a ping that produced no text.
         */
        public final void logPingQueues() {
            try {
                String queue = this.pingHelper.getQueue();
                if (!TextUtils.isEmpty(queue)) {
                    MLog.dWithLog("a", String.format("%s", queue));
                }
            } catch (Exception e) {
            }

            try {
                String queue = this.backupPingHelper.getQueue();
                if (!TextUtils.isEmpty(queue)) {
                    MLog.dWithLog("a", String.format("%s", queue));
                }
            } catch (Exception e) {
            }

        }

        /**
         * Ends the loop, stops both pings and drops every reference; stopInitTask's cancel
         * interrupts a sleep, and run's finally then calls this.
         */
        public final void release() {
            this.looping = false;

            try {
                this.pingHelper.release();
            } catch (Exception e) {
            }

            try {
                this.backupPingHelper.release();
            } catch (Exception e) {
            }

            this.backupPingHelper = null;
            this.pingHelper = null;
            this.context = null;
            this.linkManager = null;
        }

        /**
         * Clears the previous round's pings before run starts new ones against the host it is
         * about to use.
         */
        public final void releasePingHelpers() {
            try {
                this.pingHelper.release();
            } catch (Exception e) {
            }

            try {
                this.backupPingHelper.release();
            } catch (Exception e) {
            }

            this.backupPingHelper = null;
            this.pingHelper = null;
        }

        @Override
        public final void run() {
            try {
                // Order matters: hostUtil is initialised with the inner host that checkHardware
                // produced, and usrInfo is reset before credentials are loaded into it.
                this.linkManager.dev.checkHardware(this.context);
                this.linkManager.hostUtil.init(this.context, this.linkManager.dev.getInnerHost());
                this.linkManager.usrInfo.reset();
                Log.d("InitTask", "this.sn = " + this.usrSN);
                Log.d("InitTask", "this.password set = " + !TextUtils.isEmpty(this.usrPS));
                // Credentials passed in are used only if both are non-empty; otherwise stored ones
                // are read, which is the path restartInitTask takes with its empty arguments.
                if (!TextUtils.isEmpty(this.usrSN) && !TextUtils.isEmpty(this.usrPS)) {
                    this.linkManager.usrInfo.setUsrSN(this.usrSN);
                    this.linkManager.usrInfo.setUsrPS(this.usrPS);
                } else {
                    // 读取存储的用户登录信息
                    this.linkManager.usrInfo.readUserInfo(this.context);
                    this.linkManager.usrInfo.tokenExpired();
                }

                // Incomplete base info stops the task before any request: state -5 and the error
                // tips are set, and each listener gets onFailed.
                if (!UsrInfo.Ins().isUsrBaseInfoOK()) {
                    UsrInfo.Ins().setState(-5);
                    UsrInfo.Ins().setMsgStr("");
                    UsrInfo.Ins().setErrTipsHead(this.context.getString(R.string.login_info_err_tips));
                    UsrInfo.Ins().setErrTips(this.context.getString(R.string.no_act_tips, UsrInfo.Ins().getUsrID(),
                            String.valueOf(-5), UsrInfo.Ins().getMsgStr(), String.valueOf(-5),
                            this.linkManager.dev.getHardware()));

                    for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                        OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }

                    return;
                }

                Params params = new Params();
                params.setDevice_id(this.linkManager.usrInfo.getUsrSN());
                params.setSn(this.linkManager.usrInfo.getUsrSN());
                params.setVersion(this.linkManager.dev.getVerCode());
                params.setHardware(this.linkManager.dev.getHardware());
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(this.linkManager.dev.getAppID());
                system.setVersion("V1");
                REGCls regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                // Counts how many host switches remain; it is reloaded after every answer that is
                // not an empty-or-error retry.
                int apiHostNum = this.linkManager.hostUtil.getApiHostNum();
                LoginResponse loginResponse = new LoginResponse(this.context, this.linkManager.usrInfo.getUsrID(), this.linkManager.usrInfo.getUsrPS());
                String method = "1-1-2";
                // 1: 已登录, 正在心跳
                int loggedIn = 0;

                // 先登录, 登录成功后循环心跳, 心跳失败时重新登录
                do {
                    // A token that expires after heartbeats is caught here: heartbeat passes end
                    // with loggedIn 0, so the next pass switches back to login.
                    boolean tokenExpired = this.linkManager.usrInfo.tokenExpired();
                    Log.d("a", "curTokenExpired = " + tokenExpired);
                    if (tokenExpired && loggedIn == 0) {
                        Log.d("a", "token expired, login again");
                        method = "1-1-2";
                    }

                    Log.d("a", "CYUtil.genS = " + UsrInfo.Ins().toString());
                    Log.d("a", "CYUtil.genS = " + Dev.Ins().toString());
                    Log.d("a", "CYUtil.curMethodStr = " + method);
                    // A new signature, time and nonce are made on every pass, so retries and
                    // heartbeats never reuse a signed request.
                    String[] sign = CYUtil.genS(method);
                    Log.d("a", "CYUtil.genArr = " + sign[0].toString());
                    params.setClient_id(this.linkManager.usrInfo.getUsrID());
                    params.setPassword(loginResponse.getPassword());
                    params.setRpassword(loginResponse.getPassword());
                    system.setTime(sign[1]);
                    system.setSign(sign[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(this.linkManager.usrInfo.getUsrTOKEN());
                    regCls.setMethod(method);
                    // skipUsrCheck reaches createRegJson, so a login without stored user ID and
                    // password can still get the 1.2 or 1.3 field set.
                    String regJson = this.linkManager.createRegJson(method, regCls, this.skipUsrCheck);
                    this.releasePingHelpers();
                    String curApiHost = this.linkManager.hostUtil.getCurApiHost();
                    Log.d("a", "apiHost = " + curApiHost);
                    this.pingHelper = LinkManager.startPing(this.linkManager, curApiHost);
                    // Both pings run while the request is in flight; their results are read only
                    // if this pass fails.
                    this.backupPingHelper = LinkManager.startPing(this.linkManager, HostUtil.mapHost("http://8.8.8.8"));
                    int retryCount = 0;
                    HttpResult httpResult;
                    String result;

                    // Up to four posts to the same host while the result is empty, with the same
                    // post-increment count as PayTask.
                    while (true) {
                        httpResult = OKHttpUtils.getIns().getJsonUrlStrNew(curApiHost, regJson);
                        result = httpResult.getResult();
                        if (!TextUtils.isEmpty(result)) {
                            break;
                        }

                        if (retryCount++ >= 3) {
                            break;
                        }
                    }

                    int code = httpResult.getCode();
                    String info = String.format(Locale.getDefault(),
                            "ipaddr=%s %s\nhost=%s\nmethod=%s\ncode:%d\nerr:%s\nvalStr=%s",
                            this.linkManager.usrInfo.getIpStr(), this.linkManager.usrInfo.getAddStr(), curApiHost, method,
                            Integer.valueOf(code), httpResult.getErrMsg(), result);
                    MLog.dWithLog("a", info);
                    if (TextUtils.isEmpty(result) || Utils.jsonIsErr(result)) {
                        long startTime = System.currentTimeMillis();
                        this.logPingQueues();
                        long elapsed = System.currentTimeMillis() - startTime;
                        Log.d("a", "endSleepT = " + elapsed);
                        // 还有可用的 api host 时切换后重试
                        if (--apiHostNum >= 0 && code <= 602) {
                            // Whatever time logPingQueues took counts toward a 7-second pause:
                            // 1200 ms spent leaves a 5800 ms sleep before the next host is tried.
                            long sleepTime = Math.max(7000L - elapsed, 0L);
                            MLog.eWithLog("a", "server data empty, sleep " + sleepTime);
                            Thread.sleep(sleepTime);
                            this.linkManager.hostUtil.switchNextApiHost();
                            loggedIn = 0;
                            // continue in a do-while evaluates the looping condition, so the retry
                            // happens with the next host and the same method.
                            continue;
                        }

                        // Once no host is left, or the code is above 602, the empty or error
                        // result falls through and is parsed like any other answer.
                        MLog.eWithLog("a", "server data empty, timeout, needn't retry");
                    }

                    apiHostNum = this.linkManager.hostUtil.getApiHostNum();
                    if (method.equals("1-1-2")) {
                        loginResponse.parse(result, method);
                        // Only an empty result that needs re-login retries at once; a non-empty
                        // rejection goes on to the failure handling below.
                        if (loginResponse.needReLogin() && TextUtils.isEmpty(result)) {
                            MLog.eWithLog("a", "loginLog. failure, login again");
                            loggedIn = 0;
                            continue;
                        }

                        Log.d("a", "BuildConfig.METHOD_LOGIN result " + UsrInfo.Ins().isLoginOK());
                        // Login accepted: the working host may be cached, and the next pass sends
                        // the heartbeat method.
                        if (UsrInfo.Ins().isLoginOK()) {
                            if (this.linkManager.hostUtil.getApiHostsNoDataApi()) {
                                this.linkManager.hostUtil.setHostForCurApi(curApiHost);
                                this.linkManager.appAdapter.saveStr(this.context.getString(R.string.cache_spec_api_hosts), curApiHost);
                            }

                            method = "1-1-3";
                            loggedIn = 1;
                        } else {
                            PingHelper backup = this.backupPingHelper;
                            // A loss of 100 means every backup probe, or the loss parse, failed,
                            // so the error message is replaced with the bad-network text.
                            if (backup != null && backup.getLossPkgNum() == 100) {
                                loginResponse.setErrMsg(this.context.getString(R.string.net_bad));
                            }

                            int state = UsrInfo.Ins().getState();
                            String tipsHead;
                            // The state set by parsing selects the tip header: -8, -7, -6, -5 and
                            // -3 have their own strings, and any other state gets the generic one.
                            if (state == -8) {
                                tipsHead = this.context.getString(R.string.login_duplicate_err_tips);
                            } else if (state == -7) {
                                tipsHead = this.context.getString(R.string.login_exists_err_tips);
                            } else if (state == -6) {
                                tipsHead = this.context.getString(R.string.login_ser_err_tips);
                            } else if (state == -5) {
                                tipsHead = this.context.getString(R.string.login_info_err_tips);
                            } else if (state == -3) {
                                tipsHead = this.context.getString(R.string.login_expire_err_tips);
                            } else {
                                tipsHead = this.context.getString(R.string.login_oth_err_tips);
                            }

                            UsrInfo.Ins().setErrTipsHead(tipsHead);
                            UsrInfo.Ins().setErrTips(this.context.getString(R.string.no_act_tips, UsrInfo.Ins().getUsrID(),
                                    String.valueOf(loginResponse.getCode()), UsrInfo.Ins().getMsgStr(),
                                    String.valueOf(httpResult.getCode()), this.linkManager.dev.getHardware()));

                            for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                                OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }

                            loggedIn = 0;
                        }
                    } else {
                        // Only method "1-1-3" is handled here; any other non-login method skips
                        // straight to loggedIn 0.
                        if (method.equals("1-1-3")) {
                            String appInited = this.context.getString(R.string.app_inited);
                            // The first heartbeat after the tracker removed app_inited clears the
                            // cached notice text, duration and image URLs, then sets the flag so
                            // later heartbeats keep them.
                            if (!this.linkManager.appAdapter.getB(appInited)) {
                                this.linkManager.appAdapter.remove(this.context.getString(R.string.notice_text));
                                this.linkManager.appAdapter.remove(this.context.getString(R.string.notice_duration));
                                this.linkManager.appAdapter.remove(this.context.getString(R.string.cache_img_urls));
                                this.linkManager.appAdapter.saveB(appInited, true);
                            }

                            loginResponse.parse(result, method);
                            Log.d("a", "BuildConfig.METHOD_HEART result " + UsrInfo.Ins().isLoginOK());
                            if (UsrInfo.Ins().isLoginOK()) {
                                if (this.linkManager.hostUtil.getApiHostsNoDataApi()) {
                                    this.linkManager.hostUtil.setHostForCurApi(curApiHost);
                                    this.linkManager.appAdapter.saveStr(this.context.getString(R.string.cache_spec_api_hosts), curApiHost);
                                }

                                for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                                    OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                                    if (listener != null) {
                                        if (!this.loggedInNotified) {
                                            listener.onSuccess();
                                        }

                                        if (loginResponse.hasInfo()) {
                                            listener.onInfo(loginResponse.getInfoTitle(), loginResponse.getInfoContent());
                                        }

                                        if (loginResponse.hasImg()) {
                                            listener.onImg(this.linkManager.appAdapter.getSysImgUrls(this.context));
                                        }

                                        listener.onToken();
                                    }
                                }

                                this.loggedInNotified = true;
                            }

                            // A heartbeat that asks for re-login or reports failure switches back
                            // to the login method without sleeping.
                            if (loginResponse.needReLogin() || !UsrInfo.Ins().isLoginOK()) {
                                Log.d("a", "stop heart, login again");
                                method = "1-1-2";
                                loggedIn = 0;
                                continue;
                            }

                            this.linkManager.hostUtil.syncApiAndDataHost(this.linkManager.hostUtil.getCurApiHost());
                            Log.d("a", "next heart sleep " + loginResponse.getHeartInterval());
                            // The heartbeat interval from the server is slept here; an interrupt
                            // from stopInitTask throws out of the loop into the finally block.
                            Thread.sleep(loginResponse.getHeartInterval());
                        }

                        // Clearing loggedIn lets the token-expiry check at the top of the next
                        // pass force a new login.
                        loggedIn = 0;
                    }

                    // Any pass that ends not logged in starts a log upload, tells listeners, and
                    // ends this task. stopInitTask clears initFuture so NetworkReceiver can start
                    // a new one later.
                    if (!UsrInfo.Ins().isLoginOK()) {
                        this.linkManager.startFeedBackLog(this.context);
                        String tips = this.context.getString(R.string.feedback_start_tips);

                        for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                            OnActListener listener = (OnActListener) this.linkManager.actListeners.get(i);
                            if (listener != null) {
                                listener.onFeedBackLogNotify(tips);
                            }
                        }

                        this.linkManager.stopInitTask();
                        return;
                    }

                    // Each update app in the latest response goes to startDownload, which skips
                    // packages whose download is still active.
                    List<UpdateApp> updateApps = loginResponse.getUpdateApps();
                    int updateAppNum;
                    if (updateApps == null) {
                        updateAppNum = 0;
                    } else {
                        updateAppNum = updateApps.size();
                    }

                    Log.d("a", "updateAppNum=" + updateAppNum);

                    for (int i = 0; i < updateAppNum; ++i) {
                        UpdateApp app = updateApps.get(i);
                        this.linkManager.startDownload(this.context, app);
                    }
                } while (this.looping);

                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }

        }
    }

    /**
     * On a connectivity change with a usable network, restarts the public-IP lookup and, when not
     * logged in, restarts the init task.
     */
    public static final class NetworkReceiver extends BroadcastReceiver {
        public LinkManager linkManager;

        public NetworkReceiver(LinkManager manager) {
            this.linkManager = manager;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (this.linkManager == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Both the action and Utils.isNetAvailable must pass; a broadcast reporting loss of
            // connectivity does nothing.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && Utils.isNetAvailable(context)) {
                LinkManager manager = this.linkManager;
                Future<?> future = manager.pubIpFuture;
                if (future != null) {
                    future.cancel(true);
                    manager.pubIpFuture = null;
                }

                // The previous lookup is cancelled first, so only the newest one updates the
                // stored IP and address.
                manager.pubIpFuture = manager.submit(new PubIpTask(manager, context));
                if (!UsrInfo.Ins().isLoginOK()) {
                    MLog.d("a", "onReceive startInitTask");
                    LinkManager target = this.linkManager;
                    // Holding the manager's monitor here is the same lock restartInitTask takes,
                    // so the call simply re-enters it.
                    synchronized (target) {
                        Log.d("a", "startInitTask");
                        target.restartInitTask(context);
                    }
                }
            }
        }
    }

    /**
     * Fetches the public IP and location text, stores them in UsrInfo, saves each to AppAdapter
     * only when it is valid, and then tells each act listener the lookup is over.
     */
    public static final class PubIpTask implements Runnable {
        public Context context;
        public LinkManager linkManager;

        public PubIpTask(LinkManager manager, Context context) {
            this.linkManager = manager;
            this.context = context;
        }

        public final void release() {
            this.linkManager = null;
            this.context = null;
        }

        @Override
        public final void run() {
            try {
                String[] pubIPInfo = Utils.getPubIPInfo();
                UsrInfo info = UsrInfo.Ins();
                // Index 1 of the result is the IP and index 0 the address text, which InitTask
                // later puts into its log line.
                info.setIpStr(pubIPInfo[1]);
                info.setAddStr(pubIPInfo[0]);
                AppAdapter adapter = AppAdapter.getInstance();
                if (info.ipIsOK()) {
                    adapter.saveStr(this.context.getString(R.string.uip), info.getIpStr());
                }

                if (info.addrIsOK()) {
                    adapter.saveStr(this.context.getString(R.string.uaddr), info.getAddStr());
                }

                // Unlike the other task loops there is no null check, so a null entry ends the
                // notification loop at that index.
                for (int i = 0; i < this.linkManager.actListenerCount; ++i) {
                    ((OnActListener) this.linkManager.actListeners.get(i)).onPubIpAddOver();
                }

                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.release();
            }

        }
    }
}
