package gallavio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.android.sotv.R;
import com.rendara.data.NewVodParams;
import com.rendara.data.NewVodRoot;
import com.rendara.data.NewVodSystem;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.models.vod.datas.Class_all;
import com.models.vod.datas.Data;
import com.models.vod.datas.DetailData;
import com.models.vod.datas.MovieData;
import com.models.vod.datas.MovieDetail;
import com.models.vod.datas.Movie_list;
import com.models.vod.datas.Play_url;
import com.models.vod.datas.Primary_label;
import com.models.vod.datas.Root;
import com.models.vod.datas.SearchData;
import com.models.vod.datas.Search_list;
import com.models.vod.datas.Type_extend;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import app.speech2.ActionDispatcher;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import app.link.LinkManager;
import com.alibaba.fastjson.serializer.PropertyPreFilter;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import app.speech.SpeechManager;
import vodlisteners.VodKindListener;
import vodlisteners.VodMovieListener;
import vodstore.VodDatabase;
import utils.ViewUtils;
import vodutils.VodQueryParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

// VOD data manager. Runs VOD requests and cache work (VodDatabase) as background tasks and reports the results to handlers.
public final class VodDataManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    public static volatile VodDataManager instance;

    /**
     * Raw lists of registered listeners; the add methods use indexOf, which compares with equals,
     * so an equal listener is kept only once.
     */
    public ArrayList vodKindListeners = new ArrayList();
    public ArrayList vodMovieListeners = new ArrayList();

    /**
     * Each task/Future pair below holds the latest submitted run of one kind of work, so that its
     * start or cancel method can release the task's references and interrupt the running thread.
     */
    public KindListTask kindTask;
    public Future<?> kindTaskFuture;

    public ScanMoviesTask scanMoviesTask;
    public Future<?> scanMoviesFuture;

    public PlayUrlTask playUrlTask;
    public Future<?> playUrlFuture;

    public SpeedTask speedTask;
    public Future<?> speedFuture;

    public FavHistoryTask favHistoryTask;
    public Future<?> favHistoryFuture;
    public LoadKindMoviesTask loadMoviesTask;
    public Future<?> loadMoviesFuture;
    public Future<?> filterFuture;

    public Future<?> idleFuture;

    public Future<?> speechPageFuture;

    public Future<?> selectFuture;

    public ScanNewVodKindsTask scanKindsTask;
    public Future<?> scanKindsFuture;
    /**
     * Set only by ScanNewVodKindsTask after a non-empty type-tags reply, and read by
     * LoadFilterTask; it stays null until such a scan has succeeded.
     */
    public List<Primary_label> primaryLabels;

    public ScanNewVodKindMoviesTask scanKindMoviesTask;
    public Future<?> scanKindMoviesFuture;

    public ScanNewVodMoviesForServerTask serverMoviesTask;
    public Future<?> serverMoviesFuture;

    public ScanNewVodDetailsTask detailsTask;
    public Future<?> detailsFuture;

    public LoadFilterTask filterTask;

    /**
     * Lazily creates the single manager; the second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static VodDataManager getInstance() {
        if (instance == null) {
            synchronized (VodDataManager.class) {
                if (instance == null)
                    instance = new VodDataManager();
            }
        }
        return instance;
    }

    // Intentionally empty.
    public final void init() {
    }

    // Intentionally empty.
    public final void reset() {
    }

    /**
     * Does nothing for a null listener or one already registered, so repeated registration from a
     * screen that is shown again does not cause duplicate callbacks.
     */
    public void addVodKindListener(VodKindListener listener) {
        if (listener == null || vodKindListeners == null)
            return;
        if (vodKindListeners.indexOf(listener) >= 0)
            return;
        vodKindListeners.add(listener);
    }

    /**
     * Same rules as addVodKindListener, applied to the movie listener list.
     */
    public void addVodMovieListener(VodMovieListener listener) {
        if (listener == null || vodKindListeners == null)
            return;
        if (vodMovieListeners.indexOf(listener) >= 0)
            return;
        vodMovieListeners.add(listener);
    }

    /**
     * Removes the listener only when indexOf finds it, so removing an unknown or null listener is
     * a no-op.
     */
    public void delVodKindListener(VodKindListener listener) {
        if (listener == null || vodKindListeners == null)
            return;
        if (vodKindListeners.indexOf(listener) < 0)
            return;
        vodKindListeners.remove(listener);
    }

    /**
     * Removes a movie listener only when it is registered; null is ignored.
     */
    public void delVodMovieListener(VodMovieListener listener) {
        if (listener == null || vodKindListeners == null)
            return;
        if (vodMovieListeners.indexOf(listener) < 0)
            return;
        vodMovieListeners.remove(listener);
    }

    // KindListTask reads the child kinds of a kind from the cache and sends them to the handler.
    public static final class KindListTask implements Runnable {

        /**
         * References are held only until run finishes; release nulls them so the finished task
         * keeps no Activity context or Handler alive.
         */
        public Handler handler;
        public VODKind kind;
        public Context context;

        public KindListTask(Context context, Handler h, VODKind kind) {
            this.handler = h;
            this.kind = kind;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.kind = null;
            this.context = null;
        }

        @Override
        public final void run() {
            // Reads the children of the kind's kid from the cache and posts them with message code
            // 2, under the key named by R.string.load_datas.
            try {
                VodDatabase db = VodDatabase.getInstance();
                ArrayList<VODKind> list = db.getChildKinds(kind.getKid());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), list);
                Utils.sendMsg(handler, bundle, 2);
                // Thread.sleep throws InterruptedException when cancel(true) has interrupted this
                // thread; the catch below swallows it, and the finally block still releases the
                // task.
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always runs, on success, on failure and on interruption, so the task never keeps
                // its references after run.
                release();
            }
        }
    }

    /**
     * Only one kind load runs at a time: the old task is released and its Future is cancelled with
     * interruption before the new task is submitted.
     */
    public final void startKindLoad(Context context, Handler h, VODKind kind) {
        if (kindTask != null) {
            kindTask.release();
            kindTask = null;
        }
        if (kindTaskFuture != null) {
            kindTaskFuture.cancel(true);
            kindTaskFuture = null;
        }
        kindTask = new KindListTask(context, h, kind);
        kindTaskFuture = ActionDispatcher.getInstance().submit(kindTask);
    }

    // Moves the UI page of a kind forward or back using the cached movies. When the page is not cached yet,
    // the next cache page is loaded from the server first.
    public static final class ScanMoviesTask implements Runnable {

        /**
         * isPrev picks the direction of the page step, and retryOnEmpty is true only when the
         * server task has already fetched data once, which stops an endless fetch loop on an empty
         * page.
         */
        public Context context;
        public Handler handler;
        public VODKind kind;
        public VodDataManager owner;
        public boolean isPrev;
        public boolean retryOnEmpty;
        public int msgWhat;
        public String searchKeyword;

        public ScanMoviesTask(VodDataManager owner, VODKind k, Context context, boolean isPrev, boolean retryOnEmpty, Handler h, int msgWhat, String searchKeyword) {
            this.owner = owner;
            this.kind = k;
            this.isPrev = isPrev;
            this.retryOnEmpty = retryOnEmpty;
            this.handler = h;
            this.msgWhat = msgWhat;
            this.searchKeyword = searchKeyword;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.kind = null;
            this.owner = null;
            this.context = null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            // A task released before it started has a null owner and does nothing.
            if (owner == null)
                return;
            try {
                Resources res = context.getResources();
                // remove pending page tips
                Utils.removeMsg(handler, 6);
                int uiPageIndex, totalMovieNum, kid;

                VODKind dbKind;
                VodDatabase db = VodDatabase.getInstance();

                long start = System.currentTimeMillis();

                // The page position is read from the stored kind, not from the kind that was
                // passed in, so every task steps from the same saved page index.
                kid = kind.getKid();
                dbKind = db.getKind(kid);
                totalMovieNum = dbKind.getTotalMovieNum();
                uiPageIndex = dbKind.getUiPageIndex();

                // Boundary checks run only when the kind has movies; with zero movies the index is
                // stepped anyway, so a freshly reset kind at index -1 can move to page 0.
                if (totalMovieNum > 0) {

                    // first page
                    if (uiPageIndex == 0 && isPrev) {
                        MLog.e("a", "first page, needn't load data again");
                        Bundle tipB = new Bundle();
                        tipB.putString(context.getString(R.string.info_key),
                                context.getString(R.string.first_page_tips));
                        tipB.putIntArray(context.getString(R.string.toast_params_key), new int[]{
                                Gravity.TOP | Gravity.RIGHT,
                                (int) res.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset),
                                (int) res.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset),
                                (int) res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                        });
                        Utils.sendMsg(handler, tipB, 6, 200L);
                        return;
                    }

                    // last page
                    if (uiPageIndex + 1 == dbKind.getUiPageTotalNum() && !isPrev) {
                        MLog.e("a", "last page, needn't load data again");
                        Bundle tipB = new Bundle();
                        tipB.putString(context.getString(R.string.info_key),
                                context.getString(R.string.last_page_tips));
                        tipB.putIntArray(context.getString(R.string.toast_params_key), new int[]{
                                Gravity.BOTTOM | Gravity.RIGHT,
                                (int) res.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset),
                                (int) res.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset),
                                (int) res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                        });
                        Utils.sendMsg(handler, tipB, 6, 200L);
                        return;
                    }
                }

                // Example: after ScanNewVodKindMoviesTask resets the index to -1, a forward step
                // gives 0, the first page.
                uiPageIndex += (isPrev ? -1 : 1);
                MLog.d("a", String.format("uiPageIndex=%d", uiPageIndex));

                Bundle b;
                // moviesNum treats a null result as zero movies, so both null and empty lead to
                // the server fetch below.
                ArrayList<VODMovie> movies = db.getMoviesPage(kid, uiPageIndex);
                int moviesNum = (movies == null ? 0 : movies.size());
                // Any server fetch still running is cancelled before a new one is submitted, and
                // the stored page index is not changed here. The server task calls startScanMovies
                // again with retryOnEmpty true, so the index is advanced once the page exists.
                if (moviesNum == 0 && !retryOnEmpty) {
                    owner.cancelServerMovies();
                    owner.serverMoviesFuture = ActionDispatcher.getInstance().submit(owner.serverMoviesTask = new ScanNewVodMoviesForServerTask(owner, kind, context, isPrev, handler, msgWhat, searchKeyword));
                } else {

                    // modify the current page of the requested kind
                    this.kind.setUiPageIndex(uiPageIndex);

                    // modify the current page of the database
                    dbKind.setUiPageIndex(uiPageIndex);
                    // Saves the new index so the next step, and the server task's check that the
                    // index has not changed, see this page as current.
                    db.updateKind(dbKind);

                    totalMovieNum = dbKind.getTotalMovieNum();
                    // The parent is only used by the general-kind title below; search (kid -1) and
                    // filter (kid -4) titles do not read it.
                    VODKind parent = db.getKind(dbKind.getPid());
                    String kindTitle = null, pageTitle = null;
                    // Kid -1 is the search kind: the hot-search entry shows only the total, while
                    // a keyword search shows the typed keyword, or the kind's name when no keyword
                    // was given.
                    if (kid == -1) {
                        if (kind.getName().equals(context.getString(R.string.hot_search))) {
                            kindTitle = context.getString(R.string.hot_search_fmt, totalMovieNum);
                        } else {
                            kindTitle = context.getString(R.string.search_kind_fmt, (TextUtils.isEmpty(searchKeyword)) ? kind.getName() : searchKeyword, totalMovieNum);
                        }
                        // The page number is shown one-based; with zero movies the expression
                        // gives -1 + 1 = 0, so an empty result reads as page 0. Example: index 2
                        // of 7 pages shows 3 and 7.
                        pageTitle = context.getString(R.string.main_page_fmt, (totalMovieNum > 0 ? dbKind.getUiPageIndex() : -1) + 1, dbKind.getUiPageTotalNum());
                    } else if (kid == -4) {
                        String allStr = context.getString(R.string.all);
                        StringBuilder filterKindStr = new StringBuilder();
                        // Example: "A|all|B", where "all" is the localized all string, becomes
                        // "A|B|" in the loop, and the trailing "|" is then deleted; if every part
                        // is "all", the title shows "all".
                        String[] fitterKindNameArr = kind.getName().split("[|]");
                        for (String fitlerKindName : fitterKindNameArr) {
                            if (!fitlerKindName.equals(allStr)) {
                                filterKindStr.append(fitlerKindName).append("|");
                            }
                        }
                        if (filterKindStr.length() == 0) {
                            filterKindStr.append(context.getString(R.string.all));
                        } else {
                            int lastIndex = filterKindStr.lastIndexOf("|");
                            // Each appended part ends with "|", so the last "|" is the trailing
                            // separator; the guard keeps a lone "|" at position 0.
                            if(lastIndex > 0) {
                                filterKindStr.deleteCharAt(lastIndex);
                            }
                        }
                        kindTitle = context.getString(R.string.filter_kind_fmt, filterKindStr, totalMovieNum);
                        pageTitle = context.getString(R.string.main_page_fmt, (totalMovieNum > 0 ? dbKind.getUiPageIndex() : -1) + 1, dbKind.getUiPageTotalNum());
                    } else {
                        // General kinds are titled with the parent's name, their own name and the
                        // total movie count.
                        kindTitle = context.getString(R.string.main_kind_fmt, parent.getName(), dbKind.getName(), totalMovieNum);
                        pageTitle = context.getString(R.string.main_page_fmt, (totalMovieNum > 0 ? dbKind.getUiPageIndex() : -1) + 1, dbKind.getUiPageTotalNum());
                    }

                    // notify the handler with the page movies, the page text and the kind title
                    b = new Bundle();
                    b.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                    b.putString(context.getString(R.string.page_info_key), pageTitle);
                    b.putString(context.getString(R.string.kind_info_key), kindTitle);
                    // Message code 41 carries the page's movies together with the page text and
                    // the kind title, so the screen can update all three at once.
                    Utils.sendMsg(handler, b, 41);
                }
                // Logs how long the whole page step took, including the database reads.
                MLog.d("a", String.format("ScanMoviesTask cost %d ms", System.currentTimeMillis() - start));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Only one page scan runs at a time; the previous one is cancelled and released before the new
     * task is created.
     */
    public final void startScanMovies(VODKind kind, Context context, boolean isPrev, boolean retryOnEmpty, Handler h, int msgWhat, String searchKeyword) {
        cancelScanMovies();
        scanMoviesTask = new ScanMoviesTask(this, kind, context, isPrev, retryOnEmpty, h, msgWhat, searchKeyword);
        scanMoviesFuture = ActionDispatcher.getInstance().submit(scanMoviesTask);
    }

    /**
     * Interrupts the running scan and nulls its references; a task released this way returns at
     * its owner check or fails and is caught.
     */
    public final void cancelScanMovies() {
        if (scanMoviesFuture != null) {
            scanMoviesFuture.cancel(true);
            scanMoviesFuture = null;
        }
        if (scanMoviesTask != null) {
            scanMoviesTask.release();
            scanMoviesTask = null;
        }
    }

    // PlayUrlTask sends the playback URL at the movie's play position. If there is a play record, its progress is kept.
    public static final class PlayUrlTask implements Runnable {

        public Context context;
        public Handler handler;
        public VODMovie movie;
        public VODMovieDetail detail;

        public PlayUrlTask(Context context, VODMovie m, VODMovieDetail detail, Handler h) {
            this.movie = m;
            this.handler = h;
            this.detail = detail;
            this.context = context;
        }

        public final void release() {
            this.detail = null;
            this.handler = null;
            this.movie = null;
            this.context = null;
        }

        @Override
        public final void run() {
            try {
                VODMovieUrl u, urlTemp;
                VodDatabase db = VodDatabase.getInstance();

                // A position of -1, set by buildMovieList, means nothing has been played yet; when
                // the detail lists any URL, playback starts at the first entry, index 0.
                if (movie.getPlayPos() < 0 && detail.getPlayUrlNum() > 0) {
                    movie.setPlayPos(0);
                }
                u = db.getMovieUrl(movie);

                // Looks up the saved play record for this URL, which holds the progress from an
                // earlier session.
                urlTemp = db.getUrlRecord(u);

                // With no record the progress is 0. Because of the && short-circuit on the next
                // line, urlTemp is read only when progress is above 0, which needs a record.
                int progress = (urlTemp == null ? 0 : urlTemp.getPlayProgress());

                // Saved progress is kept only when it lies strictly between 0 and the total.
                // Example: 3000 of 3000 is reset to 0, so a finished episode starts again from the
                // beginning.
                progress = (progress > 0 && progress < urlTemp.getPlayTotalProgress() ? progress : 0);
                u.setPlayProgress(progress);

                // Saves the URL only when the progress was changed by the check above, so an
                // unchanged record is not written twice.
                if (progress != (urlTemp == null ? 0 : urlTemp.getPlayProgress())) {
                    VodDatabase.getInstance().saveMovieUrl(u);
                }

                Bundle b = new Bundle();
                b.putParcelable(context.getString(R.string.load_datas), u);
                // Code 8 carries the URL with its progress set, ready to play.
                Utils.sendMsg(handler, b, 8);

                // History and the URL row are saved after the reply is sent, so storage work does
                // not delay playback.
                db.saveHistory(movie);
                db.saveMovieUrl(u);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * The task is not kept in a field, so a favorite or history change cannot be cancelled and
     * always runs to the end.
     */
    public final void startFavUpdate(Context context, VODKind kind, VODMovie m, boolean isAdd, boolean isFavKind, Handler h) {
        ActionDispatcher.getInstance().submit(new FavUpdateTask(this, context, kind, m, isAdd, isFavKind, h));
    }

    public static final class FavUpdateTask implements Runnable {

        public VODMovie movie;
        public Handler handler;
        public VODKind kind;
        public VodDataManager owner;
        public boolean isAdd, isFavKind;
        public Context context;

        public FavUpdateTask(VodDataManager owner, Context context, VODKind kind, VODMovie m, boolean isAdd, boolean isFavKind, Handler h) {
            this.owner = owner;
            this.kind = kind;
            this.handler = h;
            this.isAdd = isAdd;
            this.movie = m;
            this.isFavKind = isFavKind;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.kind = null;
            this.owner = null;
            this.movie = null;
            this.context = null;
        }

        @Override
        public final void run() {
            try {
                VodDatabase db = VodDatabase.getInstance();
                // When a kind is given, its name decides between favorites and history; the
                // isFavKind flag is used only when the kind is null.
                boolean isFavkind = (kind != null ? kind.getName().equals(context.getString(R.string.fav_jl)) : isFavKind);

                // A null movie clears the whole favorite or history list rather than changing one
                // entry.
                if (movie == null) {
                    if (isFavkind) {
                        db.clearFavs();
                    } else {
                        db.clearHistory();
                    }
                } else {
                    if (isFavkind) {
                        if (isAdd) {
                            db.addFav(movie);
                        } else {
                            db.removeFav(movie);
                        }
                    } else {
                        if (isAdd) {
                            db.saveHistory(movie);
                        } else {
                            db.removeHistory(movie);
                        }
                    }
                }

                // With a handler, the list is reloaded with isRefresh true, so the page index is
                // clamped to the new page count instead of stepped.
                if (handler != null) {
                    owner.startFavHistory(context, handler, kind, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Only one favorite/history page load runs at a time; the previous one is cancelled and
     * released first.
     */
    public final void startFavHistory(Context context, Handler h, VODKind kind, boolean isPrev, boolean isRefresh) {
        cancelFavHistory();
        favHistoryTask = new FavHistoryTask(this, context, kind, h, isPrev, isRefresh);
        favHistoryFuture = ActionDispatcher.getInstance().submit(favHistoryTask);
    }

    // The favorite/history task reads one page of favorites or history from the cache according to the current page index
    // and sends it to the handler.
    public static final class FavHistoryTask implements Runnable {

        public Context context;
        public Handler handler;
        public VODKind kind;
        public boolean isPrev, isRefresh;
        public VodDataManager owner;

        public FavHistoryTask(VodDataManager owner, Context context, VODKind kind, Handler h, boolean isPrev, boolean isRefresh) {
            this.owner = owner;
            this.handler = h;
            this.kind = kind;
            this.isPrev = isPrev;
            this.isRefresh = isRefresh;
            this.context = context;
        }

        public final void release() {
            this.kind = null;
            this.owner = null;
            this.handler = null;
            this.context = null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            if (owner == null)
                return;
            try {

                Resources res = context.getResources();

                VodDatabase db = VodDatabase.getInstance();
                // The kind's name picks the source: the favorites string means favorites, any
                // other name means history.
                boolean isFavKind = kind.getName().equals(context.getString(R.string.fav_jl));

                int totalMovieNum = (isFavKind ? db.countFavs() : db.countHistory());

                // Ten movies per page, rounded up. Example: 23 movies give 2 + 1 = 3 pages.
                int pageNum = totalMovieNum / 10 + (totalMovieNum % 10 != 0 ? 1 : 0);
                // Counts are updated on the passed-in kind object only; nothing here writes the
                // kind back to the database.
                if (kind.getTotalMovieNum() != totalMovieNum) {
                    kind.setTotalMovieNum(totalMovieNum);
                    kind.setUiPageTotalNum(pageNum);
                }
                int uiPageIndex = kind.getUiPageIndex();
                if (totalMovieNum > 0) {
                    // A refresh keeps the current page; only a real page step moves the index and
                    // can show a first-page or last-page tip.
                    if (!isRefresh) {
                        uiPageIndex += (isPrev ? -1 : 1);
                        if (uiPageIndex < 0 && isPrev) {
                            MLog.e("a", "first page, needn't load data again");
                            Bundle tipB = new Bundle();
                            tipB.putString(context.getString(R.string.info_key),
                                    context.getString(R.string.first_page_tips));
                            tipB.putIntArray(context.getString(R.string.toast_params_key), new int[]{
                                    Gravity.TOP | Gravity.RIGHT,
                                    (int) res.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset),
                                    (int) res.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset),
                                    (int) res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                            });
                            Utils.sendMsg(handler, tipB, 6, 200L);
                            return;
                        }
                        // Example: with 3 pages, index 2 plus a forward step gives 3, which is not
                        // less than 3, so the last-page tip is sent.
                        if (uiPageIndex >= pageNum && !isPrev) {
                            MLog.e("a", "last page, needn't load data again");
                            Bundle tipB = new Bundle();
                            tipB.putString(context.getString(R.string.info_key),
                                    context.getString(R.string.last_page_tips));
                            tipB.putIntArray(context.getString(R.string.toast_params_key), new int[]{
                                    Gravity.BOTTOM | Gravity.RIGHT,
                                    (int) res.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset),
                                    (int) res.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset),
                                    (int) res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                            });
                            Utils.sendMsg(handler, tipB, 6, 200L);
                            return;
                        }
                    }
                    // Clamps the index into 0..pageNum-1. Example: after deletions leave 2 pages
                    // while the index was 2, the refresh shows index 1; a negative index becomes
                    // 0.
                    uiPageIndex = (uiPageIndex >= 0 ? (uiPageIndex >= pageNum ? pageNum - 1 : uiPageIndex) : 0);
                } else {
                    // With no entries the index is forced to 0, so the next load starts from the
                    // first page.
                    uiPageIndex = 0;
                }

                kind.setUiPageIndex(uiPageIndex);

                ArrayList<VODMovie> movies = (isFavKind ? db.getFavMoviesPage(uiPageIndex)
                        : db.getHistoryMoviesPage(uiPageIndex));
                // A null page is replaced with an empty list, so the Bundle always carries a list.
                if (movies == null)
                    movies = new ArrayList<VODMovie>();

                String kindInfo = context.getString(R.string.fav_history_kind_fmt, kind.getName(), totalMovieNum);

                Bundle b = new Bundle();
                b.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                b.putString(context.getString(R.string.kind_info_key), kindInfo);
                b.putString(context.getString(R.string.page_info_key),
                        context.getString(R.string.main_page_fmt, (pageNum == 0 ? 0 : kind.getUiPageIndex() + 1), pageNum));

                Utils.sendMsg(handler, b, 41);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Stops the running favorite/history task: its references are nulled and its Future is
     * cancelled with interruption.
     */
    public final void cancelFavHistory() {
        if (favHistoryTask != null) {
            favHistoryTask.release();
            favHistoryTask = null;
        }
        if (favHistoryFuture != null) {
            favHistoryFuture.cancel(true);
            favHistoryFuture = null;
        }
    }

    public static final class LoadKindMoviesTask implements Runnable {

        public Context context;
        public VodDataManager owner;
        public VODKind kind;
        public Handler handler;

        public LoadKindMoviesTask(Context context, VodDataManager owner, VODKind kind, Handler h) {
            this.context = context;
            this.owner = owner;
            this.kind = kind;
            this.handler = h;
        }

        public final void release() {
            this.context = null;
            this.owner = null;
            this.kind = null;
            this.handler = null;
        }

        /**
         * Serves the kind's cached movies when at least 20 are stored; otherwise it fetches 20
         * from the server and replaces the cache for this kid.
         */
        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            try {

                int pid = kind.getPid();
                int kid = kind.getKid();

                VodDatabase db = VodDatabase.getInstance();
                ArrayList<VODMovie> movies = db.getCachedMovies(pid, kid);
                // A count below 20, including none, triggers the fetch; the request asks for page
                // 1 with 20 items, sort type 2 and the kind's kid as type id.
                if (movies == null || movies.size() < 20) {

                    ActionDispatcher.getInstance();
                    VodQueryParams qp = VodDataManager.recommendQueryParams();
                    NewVodRoot root = owner.createRequestRoot(context);
                    // A null root means credentials are missing; postNewVodRequest then returns
                    // null and no request is sent.
                    if (root != null) {
                        NewVodParams p = root.getParams();
                        p.setType_id(kid);
                        p.setSortType(2);
                        p.setPage(1);
                        p.setNumber(20);
                    }

                    String rVal = postNewVodRequest(owner, root, qp, "/d9camca7/mac/api/getVideoList");

                    // The kid's cached movies are deleted before the reply is parsed, so when the
                    // reply is empty the cache for this kid stays empty and an empty list is
                    // posted.
                    db.deleteMoviesByKid(kid);
                    db.notifyMoviesChanged();

                    // buildMovieList copies the kind's pid into each movie, so setting this
                    // constant first gives the inserted movies that pid; the real pid is put back
                    // afterwards.
                    int pidTmp = kind.getPid();
                    kind.setPid(2147483644);
                    boolean isChinese = ViewUtils.isChinese(context);
                    movies = new ArrayList<VODMovie>();
                    if (!TextUtils.isEmpty(rVal)) {
                        Root<MovieData> rootData = JSON.parseObject(rVal, new TypeReference<Root<MovieData>>() {});
                        MovieData data = (rootData == null ? null : rootData.getData());
                        movies = buildMovieList(owner, (data != null ? data.getData_list() : null), kind, isChinese);
                        if (!movies.isEmpty())
                            db.insertMovies(movies);
                    }
                    kind.setPid(pidTmp);

                    // Listeners are told about kind changes after the movies are inserted.
                    db.notifyKindsChanged();

                } else {
                    // Cached path: at least 20 movies are posted with code 41 without any request.
                    Bundle b = new Bundle();
                    b.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                    Utils.sendMsg(handler, b, 41);
                    return;
                }

                Bundle b = new Bundle();
                b.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                // Server path: the freshly built list is posted with the same code 41, so the
                // receiver handles both paths the same way.
                Utils.sendMsg(handler, b, 41);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    // Builds the category, area and language filter lists from the loaded primary labels.
    public static final class LoadFilterTask implements Runnable {

        public VodDataManager owner;
        public Handler handler;
        public Context context;

        public LoadFilterTask(VodDataManager owner, Context context, Handler h) {
            this.owner = owner;
            this.handler = h;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.owner = null;
            this.context = null;
        }

        @Override
        public final void run() {
            // Needs primaryLabels from an earlier successful kinds scan; when that field is null,
            // only the "all" category is sent and the area and language lists stay empty.
            if (owner == null)
                return;
            try {
                List<Primary_label> labels = owner.primaryLabels;
                boolean isChinese = ViewUtils.isChinese(context);

                String strAll = context.getString(R.string.all);
                ArrayList<VODKind> categories = new ArrayList<VODKind>();
                ArrayList<VODKind> areas = new ArrayList<VODKind>();
                ArrayList<VODKind> languages = new ArrayList<VODKind>();
                VODKind kind;
                // The first category is always "all", with pid 0 and kid 0, so the category list
                // is never empty.
                kind = new VODKind();
                kind.setName(strAll);
                kind.setPid(0);
                kind.setKid(0);
                categories.add(kind);
                int labelSize = labels == null ? 0 : labels.size();
                // Each label with a type id becomes a category with pid 0, kid equal to that type
                // id and the name part for the current language; a failing label is skipped.
                for (int i = 0; i < labelSize; i++) {
                    try {
                        Primary_label label = labels.get(i);
                        if(label == null || label.getType_id() == null) {
                            continue;
                        }
                        kind = new VODKind();
                        kind.setPid(0);
                        kind.setKid(label.getType_id().intValue());
                        kind.setName(VodDataManager.pickTitlePart(label.getTypeName(), isChinese));
                        categories.add(kind);
                    } catch (Exception e) {
                    }
                }
                Type_extend ex = null;
                // The loop stops at the first label that has a Type_extend, so areas and languages
                // come from that one label only.
                for (int i = 0; i < labelSize && ex == null; i++) {
                    Primary_label label = labels.get(i);
                    if (label == null || label.getType_extend() == null)
                        continue;
                    ex = label.getType_extend();
                }
                // Without any Type_extend, no area or language entries are built at all, not even
                // "all".
                if (ex != null) {
                    String[] arr;
                    kind = new VODKind();
                    kind.setName(strAll);
                    // Area entries use pid -4 and kid -2, and language entries use pid -4 and kid
                    // -3; every entry of one list shares those ids and differs only by name.
                    kind.setPid(-4);
                    kind.setKid(-2);
                    areas.add(kind);
                    // Values are split on "|", empty parts are skipped and the rest are trimmed.
                    // Example: "A| B||C" gives A, B and C after the "all" entry.
                    arr = (ex.getArea() == null ? new String[] {} : ex.getArea().split("[|]"));
                    for (String val : arr) {
                        if (TextUtils.isEmpty(val))
                            continue;
                        kind = new VODKind();
                        kind.setPid(-4);
                        kind.setKid(-2);
                        kind.setName(val.trim());
                        areas.add(kind);
                    }
                    kind = new VODKind();
                    kind.setName(strAll);
                    kind.setPid(-4);
                    kind.setKid(-3);
                    languages.add(kind);
                    arr = (ex.getLang() == null ? new String[] {} : ex.getLang().split("[|]"));
                    for (String val : arr) {
                        if (TextUtils.isEmpty(val))
                            continue;
                        kind = new VODKind();
                        kind.setPid(-4);
                        kind.setKid(-3);
                        kind.setName(val.trim());
                        languages.add(kind);
                    }
                }
                Bundle b = new Bundle();
                b.putParcelableArrayList(context.getString(R.string.load_filter_area_datas), areas);
                b.putParcelableArrayList(context.getString(R.string.load_filter_language_datas), languages);
                b.putParcelableArrayList(context.getString(R.string.load_filter_category_datas), categories);
                // One message with code 23 carries all three lists under separate keys.
                Utils.sendMsg(handler, b, 23);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    // speed monitoring task.
    public static final class SpeedTask implements Runnable {

        /**
         * Checked once per pass of the loop; release sets it to false, which ends the loop after
         * the current pass.
         */
        public boolean running;
        public Handler handler;

        public SpeedTask(Handler h) {
            this.handler = h;
        }

        public final void release() {
            this.running = false;
            this.handler = null;
        }

        /**
         * Samples the device's total received bytes about once a second and posts the rate as text
         * with code 10.
         */
        @Override
        public final void run() {
            this.running = true;
            StringBuilder spFormat = new StringBuilder();
            long lastTotalBytes = 0;
            long nowTotalBytes = 0;
            long t = 0;
            long nowT = 0;
            long bytesPerKb = 1024;
            long st;
            try {
                while (running) {
                    nowTotalBytes = TrafficStats.getTotalRxBytes();
                    nowT = System.currentTimeMillis();
                    // When no bytes arrived or no time passed, the text is not rebuilt, so the
                    // previous rate is posted again.
                    if (nowTotalBytes - lastTotalBytes != 0 && nowT - t != 0) {
                        spFormat.setLength(0);
                        // Bytes per millisecond times 1000 gives bytes per second, then divided by
                        // 1024. Example: 512000 bytes in 1000 ms gives 512 per ms, 512000 per
                        // second, then 500 KB/S. The division per millisecond is done in whole
                        // numbers.
                        st = ((nowTotalBytes - lastTotalBytes) / (nowT - t) * 1000) / bytesPerKb;
                        // At 1000 KB/S or more the rate is shown in MB with up to two decimals.
                        // Example: 2048 KB gives 2 MB/S.
                        if (st < 1000) {
                            spFormat.append(st);
                            spFormat.append("KB/S");
                        } else {
                            spFormat.append(new DecimalFormat("#.##").format(st / 1024.0));
                            spFormat.append("MB/S");
                        }
                    }
                    t = nowT;
                    lastTotalBytes = nowTotalBytes;
                    MLog.d("a", "SpeedTask " + spFormat);
                    Utils.sendMsg(handler, spFormat.toString(), 10);
                    // cancelSpeedTask interrupts this sleep; the exception ends the loop and the
                    // finally block releases the task.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Stops the speed loop both ways: release clears the running flag and cancel(true) interrupts
     * the one-second sleep.
     */
    public final void cancelSpeedTask() {
        if (speedTask != null) {
            speedTask.release();
            speedTask = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    public static final class ScanNewVodDetailsTask implements Runnable {

        public VodDataManager owner;
        public VODMovie movie;
        public Handler handler;
        public Context context;

        public ScanNewVodDetailsTask(VodDataManager owner, Context context, VODMovie m, Handler h) {
            this.owner = owner;
            this.movie = m;
            this.handler = h;
            this.context = context;
        }

        public final void release() {
            this.owner = null;
            this.movie = null;
            this.handler = null;
            this.context = null;
        }
        /**
         * Loads one movie's detail and play URLs from the server and keeps only that movie's data
         * in the detail and URL tables.
         */
        @Override
        public final void run() {
            if (owner == null)
                return;
            try  {

                VodDatabase db = VodDatabase.getInstance();

                // All stored details and URLs are deleted and detached before the request, so even
                // a failed request leaves both tables empty.
                db.daoHolder.daoSession.getVODMovieDetailDao().deleteAll();
                db.daoHolder.daoSession.getVODMovieDetailDao().detachAll();

                db.daoHolder.daoSession.getVODMovieUrlDao().deleteAll();
                db.daoHolder.daoSession.getVODMovieUrlDao().detachAll();

                // The detail request sends the movie's mid as vod_id and uses the full parameter
                // filter.
                NewVodRoot root = owner.createRequestRoot(context);
                if (root != null) {
                    NewVodParams p = root.getParams();
                    p.setVod_id(movie.getMid());
                }

                ArrayList<VODMovieUrl> urls;
                String rVal = postNewVodRequest(owner, root, VodDataManager.fullQueryParams(), "/d9camca7/mac/api/getVideoDetails");
                MLog.d("a", String.format("ScanNewVodDetailsTask rVal=%s", rVal));
                if (!TextUtils.isEmpty(rVal)) {

                    Root<DetailData> rootData = JSON.parseObject(rVal, new TypeReference<Root<DetailData>>() {});
                    DetailData data = (rootData == null ? null : rootData.getData());
                    MovieDetail detail = (data == null ? null : data.getMovieDetail());
                    if (detail != null) {
                        boolean isChinese = ViewUtils.isChinese(context);

                        VODMovieDetail md = new VODMovieDetail();
                        // Bilingual values are stored as "first/second" text; pickTitlePart keeps
                        // the part for the current language, while year, duration and content are
                        // stored as sent.
                        md.setTitle(VodDataManager.pickTitlePart(detail.getName(), isChinese));
                        md.setArea(VodDataManager.pickTitlePart(detail.getVod_area(), isChinese));
                        md.setLanguage(VodDataManager.pickTitlePart(detail.getVod_lang(), isChinese));
                        md.setYear(detail.getVod_year());
                        md.setDuration(detail.getVod_duration());
                        md.setDirector(VodDataManager.pickTitlePart(detail.getVod_director(), isChinese));
                        md.setActor(VodDataManager.pickTitlePart(detail.getVod_actor(), isChinese));
                        md.setContent(detail.getContent());
                        md.setImgUrl(VodDataManager.toAbsoluteUrl(detail.getVod_pic()));
                        md.setSubtitlesList(detail.getSubtitles());
                        md.setSubtitlesEnList(detail.getSubtitles_en());
                        md.setSubtitlesMsList(detail.getSubtitles_ms());
                        List<Play_url> play_url = detail.getPlay_url();
                        // The URL count includes null or blank entries, which are skipped below,
                        // so playUrlNum can be larger than the number of stored URLs.
                        int urlSize = play_url == null ? 0 : play_url.size();
                        md.setPlayUrlNum(urlSize);

                        // page titles such as "1-40", 40 urls per page
                        ArrayList<String> pageTitles = new ArrayList<>();
                        if (urlSize > 0) {
                            // Forty URLs per page, rounded up. Example: 95 URLs give 3 pages
                            // titled "1-40", "41-80" and "81-95".
                            int pageNum = urlSize / 40
                                    + (urlSize % 40 != 0 ? 1 : 0);
                            for (int pageIndex = 0; pageIndex < pageNum; pageIndex++) {
                                int startVal = pageIndex * 40 + 1;
                                int endVal = Math.min(startVal + 40 - 1,
                                        urlSize);
                                pageTitles.add(String.format("%d-%d", startVal, endVal));
                            }
                        }
                        md.setPageTitles(pageTitles);

                        db.daoHolder.daoSession.getVODMovieDetailDao().insert(md);

                        if (urlSize > 0) {
                            VODMovieUrl vodUrl;
                            Play_url url = null;
                            urls = new ArrayList<VODMovieUrl>();
                            for (int i = 0; i < urlSize; i++) {
                                try {
                                    url = play_url.get(i);
                                    if (url == null || TextUtils.isEmpty(url.getPlay_url()))
                                        continue;
                                    vodUrl = new VODMovieUrl();
                                    vodUrl.setUrl(url.getPlay_url().trim());
                                    // The index is the entry's position in the server list, so
                                    // skipped entries leave gaps, and indexes keep the server's
                                    // order.
                                    vodUrl.setUrlIndex(i);
                                    vodUrl.setMid(movie.getMid());
                                    vodUrl.setKid(movie.getKid());
                                    vodUrl.setPid(movie.getPid());
                                    urls.add(vodUrl);
                                } catch (Exception e) {
                                }
                            }
                            if (!urls.isEmpty()) {
                                // The URLs are inserted in one transaction and then detached from
                                // the session.
                                db.daoHolder.daoSession.getVODMovieUrlDao().insertInTx(urls);
                                db.daoHolder.daoSession.getVODMovieUrlDao().detachAll();
                            }
                        }

                        // Copies the stored favorite flag, history flag and play position into the
                        // caller's movie object, so the detail screen shows the saved state.
                        VODMovie tempMovie = db.getMovie(movie);
                        if (tempMovie != null) {
                            movie.setIsFav(tempMovie.getIsFav());
                            movie.setIsHistory(tempMovie.getIsHistory());
                            movie.setPlayPos(tempMovie.getPlayPos());
                        }

                        // Code 7 carries no data; the receiver reads the detail and URLs back from
                        // the database. It is sent only when a detail was parsed.
                        Utils.sendMsg(handler, 7);
                        Thread.sleep(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public static final class ScanNewVodKindMoviesTask implements Runnable {

        public VodDataManager owner;
        public VODKind kind;
        public Handler handler;
        public int msgWhat;
        public String keyword;
        public Context context;

        public ScanNewVodKindMoviesTask(VodDataManager owner, VODKind k, Context context, Handler h, int msgWhat, String keyword) {
            this.owner = owner;
            this.kind = k;
            this.handler = h;
            this.msgWhat = msgWhat;
            this.keyword = keyword;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.kind = null;
            this.owner = null;
            this.context = null;
            this.keyword = null;
        }

        /**
         * First load of a kind or a search: it stores the kind, fetches cache page 1, resets
         * paging and then starts the first UI page scan.
         */
        @Override
        public final void run() {
            if (owner == null)
                return;
            try {

                VodDatabase db = VodDatabase.getInstance();
                int kindKid = kind.getKid();
                boolean isChinese = ViewUtils.isChinese(context);
                VODKind curKind = db.getKind(kindKid);
                // The kind is inserted when missing, and replaced when its stored name differs,
                // which happens when a new keyword reuses the search kid.
                if (curKind == null) {
                    db.daoHolder.daoSession.getVODKindDao().insert(curKind = kind);
                } else if (curKind.getName() == null || !curKind.getName().equals(kind.getName())) {
                    db.updateKind(curKind = kind);
                }

                // A search caches 80 movies per request and shows 8 per UI page; other kinds cache
                // 120 and show 12, so one cache page holds 10 UI pages either way.
                int pageInterval = (kindKid == -1 ? 80 : 120);

                VodQueryParams qp = (kindKid == -1 ? kindQueryParams() : recommendQueryParams());
                // Always cache page 1; the page size set next overrides what prepareRequest left
                // in the request.
                NewVodRoot root = prepareRequest(owner, context, kind, keyword, 1, qp);
                if (root != null) {
                    NewVodParams p = root.getParams();
                    p.setNumber(pageInterval);
                }

                // Kid -1 goes to the search endpoint, and every other kid goes to the list
                // endpoint.
                String method = (kindKid == -1 ? "/d9camca7/mac/api/videoSearch" : "/d9camca7/mac/api/getVideoList");
                String rVal = postNewVodRequest(owner, root, qp, method);
                MLog.d("a", String.format("ScanNewVodCkindMoviesTask rVal=%s", rVal));
                ArrayList<VODMovie> movies;

                // Every cached movie of every kind is deleted, not just this kind's, so the movie
                // table only holds the kind being browsed.
                db.daoHolder.daoSession.getVODMovieDao().deleteAll();
                db.notifyMoviesChanged();

                if (!TextUtils.isEmpty(rVal)) {
                    int total = 0;
                    if (kindKid == -1) {
                        Root<SearchData> rootData = JSON.parseObject(rVal, new TypeReference<Root<SearchData>>() {});
                        SearchData data = (rootData == null ? null : rootData.getData());
                        movies = buildSearchMovies(owner, (data == null ? null : data.getData_list()), kind, isChinese);
                        if (!movies.isEmpty())
                            db.insertMovies(movies);
                        total = (data == null ? 0 : data.getTotal_quantity());
                    } else {
                        Root<MovieData> rootData = JSON.parseObject(rVal, new TypeReference<Root<MovieData>>() {});
                        MovieData data = (rootData == null ? null : rootData.getData());
                        movies = buildMovieList(owner, (data == null ? null : data.getData_list()), kind, isChinese);
                        if (!movies.isEmpty())
                            db.insertMovies(movies);
                        total = (data == null ? 0 : data.getTotal_quantity());
                    }
                    int pageNum = (kindKid == -1 ? 8 : 12);
                    // Example: 250 movies with 120 per cache page give 3 cache pages and a
                    // remainder of 10; with 12 per UI page they give 21 UI pages.
                    updatePageCounts(owner, curKind, total, pageInterval, pageNum);

                    // The UI index -1 makes ScanMoviesTask's forward step land on page 0; cache
                    // index 1 records that page 1 is now loaded.
                    curKind.setUiPageIndex(-1);
                    curKind.setCachePageIndex(1);
                    db.updateKind(curKind);
                }

                // Runs even when the reply was empty; ScanMoviesTask then finds no page and sends
                // the server task.
                owner.startScanMovies(kind, context, false, false, handler, msgWhat, keyword);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Only one first load runs at a time; the previous one is cancelled and released before the
     * new task is submitted.
     */
    public final void startScanKindMovies(VODKind kind, Context context, Handler h, int msgWhat, String keyword) {
        cancelScanKindMovies();
        this.scanKindMoviesTask = new ScanNewVodKindMoviesTask(this, kind, context, h, msgWhat, keyword);
        scanKindMoviesFuture = ActionDispatcher.getInstance().submit(scanKindMoviesTask);
    }

    /**
     * Interrupts the first-load task and nulls its references.
     */
    public final void cancelScanKindMovies() {
        if (scanKindMoviesFuture != null) {
            scanKindMoviesFuture.cancel(true);
            scanKindMoviesFuture = null;
        }
        if (scanKindMoviesTask != null) {
            scanKindMoviesTask.release();
            scanKindMoviesTask = null;
        }
    }

    // Loads the next or previous cache page of a kind from the server, then shows the UI page
    // again if it has not changed in the meantime.
    public static final class ScanNewVodMoviesForServerTask implements Runnable {

        public VodDataManager owner;
        public VODKind kind;
        public boolean isPrev;
        public Handler handler;
        public int msgWhat;
        public String keyword;
        public Context context;

        public ScanNewVodMoviesForServerTask(VodDataManager owner, VODKind k, Context context, boolean isPrev, Handler h, int msgWhat, String keyword) {
            this.owner = owner;
            this.kind = k;
            this.isPrev = isPrev;
            this.handler = h;
            this.msgWhat = msgWhat;
            this.keyword = keyword;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.kind = null;
            this.owner = null;
            this.context = null;
            this.keyword = null;
        }

        @Override
        public final void run() {
            if (owner == null)
                return;
            try {

                VodDatabase db = VodDatabase.getInstance();
                int kindKid = kind.getKid();
                boolean isChinese = ViewUtils.isChinese(context);
                VODKind curKind = db.getKind(kindKid);
                if (curKind != null) {
                    int total = 0;
                    // A cache index of 0 or below counts as 0 before the step. Example: index 1
                    // stepped forward gives 2; stepped backward it gives 0, which is out of range,
                    // so no request is made.
                    int cachePageIndex = (curKind.getCachePageIndex() > 0 ? curKind.getCachePageIndex() : 0) + (isPrev ? -1 : 1);
                    int cachePageTotalNum = curKind.getCachePageTotalNum();
                    // Only cache pages from 1 to the stored total are requested; outside that
                    // range the kind is still saved unchanged.
                    if (cachePageIndex >= 1 && cachePageIndex <= cachePageTotalNum) {
                        int pageInterval = (kindKid == -1 ? 80 : 120);

                        VodQueryParams qp = (kindKid == -1 ? kindQueryParams() : recommendQueryParams());
                        NewVodRoot root = prepareRequest(owner, context, kind, keyword, cachePageIndex, qp);
                        if (root != null) {
                            NewVodParams p = root.getParams();
                            p.setNumber(pageInterval);
                        }

                        String method = (kindKid == -1 ? "/d9camca7/mac/api/videoSearch" : "/d9camca7/mac/api/getVideoList");
                        String rVal = postNewVodRequest(owner, root, qp, method);
                        MLog.d("a", String.format("ScanNewVodMoviesForServerTask rVal=%s", rVal));
                        if (!TextUtils.isEmpty(rVal)) {
                            ArrayList<VODMovie> movies;
                            if (kindKid == -1) {
                                Root<SearchData> rootData = JSON.parseObject(rVal, new TypeReference<Root<SearchData>>() {});
                                SearchData data = (rootData == null ? null : rootData.getData());
                                movies = buildSearchMovies(owner, (data == null ? null : data.getData_list()), kind, isChinese);
                                if (data != null)
                                    total = data.getTotal_quantity();
                            } else {
                                Root<MovieData> rootData = JSON.parseObject(rVal, new TypeReference<Root<MovieData>>() {});
                                MovieData data = (rootData == null ? null : rootData.getData());
                                movies = buildMovieList(owner, (data == null ? null : data.getData_list()), kind, isChinese);
                                if (data != null)
                                    total = data.getTotal_quantity();
                            }
                            // New movies are added to the movies already cached, so earlier cache
                            // pages stay available for paging back.
                            if (!movies.isEmpty())
                                db.insertMovies(movies);
                            int pageNum = (kindKid == -1 ? 8 : 12);
                            // Counts are recomputed from the new reply's total, so a catalog that
                            // grew or shrank changes the page counts.
                            updatePageCounts(owner, curKind, total, pageInterval, pageNum);
                            // The cache index moves only when a reply arrived; after a failed
                            // request the next try asks for the same page again.
                            curKind.setCachePageIndex(cachePageIndex);
                        }
                        db.updateKind(curKind);
                    }
                }

                // The UI page is rescanned only if the stored UI index still equals the value read
                // before the request; if another scan moved the page in the meantime, its result
                // is left alone.
                VODKind latestKind = db.getKind(kindKid);
                if (latestKind != null && curKind != null && latestKind.getUiPageIndex() == curKind.getUiPageIndex()) {
                    // retryOnEmpty is true, so if the page is still empty, ScanMoviesTask shows it
                    // instead of starting another fetch.
                    owner.startScanMovies(kind, context, isPrev, true, handler, msgWhat, keyword);
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Interrupts the running server fetch and releases it; ScanMoviesTask calls this before
     * submitting a new one.
     */
    public final void cancelServerMovies() {
        if (serverMoviesFuture != null) {
            serverMoviesFuture.cancel(true);
            serverMoviesFuture = null;
        }
        if (serverMoviesTask != null) {
            serverMoviesTask.release();
            serverMoviesTask = null;
        }
    }

    public static final class ScanNewVodKindsTask implements Runnable {

        public VodDataManager owner;
        public Handler handler;
        public Context context;

        public ScanNewVodKindsTask(VodDataManager owner, Context context, Handler h) {
            this.owner = owner;
            this.handler = h;
            this.context = context;
        }

        public final void release() {
            this.handler = null;
            this.context = null;
            this.owner = null;
        }

        /**
         * Rebuilds the two-level kind tree from the server's type tags and posts the top-level
         * kinds with code 40.
         */
        @Override
        public final void run() {
            if (owner == null)
                return;
            try {

                VODKind kind = null;

                // load two-level menu data
                ArrayList<VODKind> topNodes = new ArrayList<VODKind>();

                VodDatabase db = VodDatabase.getInstance();

                // Kinds and movies in the main store are deleted before the request, so a failed
                // request leaves both tables empty and posts nothing.
                db.daoHolder.daoSession.getVODKindDao().deleteAll();
                db.notifyKindsChanged();
                db.daoHolder.daoSession.getVODMovieDao().deleteAll();
                db.notifyMoviesChanged();

                try {
                    SharedPreferences sp = context.getSharedPreferences("new_vod", Context.MODE_PRIVATE);
                    // The second store's movies and URLs are cleared only once; the flag saved in
                    // "new_vod" preferences skips this on later runs, and any error here is
                    // ignored.
                    boolean hasCleared = sp.getBoolean("oth_cleared", false);
                    if (!hasCleared) {
                        db.cacheHolder.daoSession.getVODMovieDao().deleteAll();
                        db.cacheHolder.daoSession.getVODMovieUrlDao().deleteAll();
                        sp.edit().putBoolean("oth_cleared", true).apply();
                    }
                } catch (Exception e) {
                }

                String rVal = null;
                NewVodRoot root = owner.createRequestRoot(context);

                rVal = postNewVodRequest(owner, root, VodDataManager.listQueryParams(), "/d9camca7/mac/api/getTypeTags");
                MLog.d("a", String.format("ScanNewVodKindsTask rVal=%s", rVal));
                try {
                    // The raw reply is written to a file; a failure to write does not stop the
                    // scan.
                    Utils.saveDataToSD(AppMain.ctx(), "vod_tags_log.txt", rVal);
                } catch (Exception e) {}

                // An empty reply or an empty label list ends the task without a message, so the
                // caller gets no kinds.
                if(TextUtils.isEmpty(rVal)) {
                    return;
                }

                Root<Data> rootData = JSON.parseObject(rVal, new TypeReference<Root<Data>>() {});
                List<Primary_label> labels  = rootData == null ? null : (rootData.getData() == null ? null : rootData.getData().getPrimary_label());
                if (labels == null || labels.isEmpty()) {
                    return;
                }
                for (Primary_label pl : labels) {
                    if (pl == null) {
                        continue;
                    }
                    MLog.e("a", String.format("NEW_VOD_TYPE type_id=%s name=%s",
                            pl.getType_id(), pl.getTypeName()));
                }

                // Shared with LoadFilterTask, which builds its filter lists from these labels.
                owner.primaryLabels = labels;

                int dbKindSize = 100;
                int kid, pid;

                String allStr;

                boolean isChinese = ViewUtils.isChinese(context);
                int sort = 0;
                allStr = context.getString(R.string.all);
                ArrayList<VODKind> dbKinds = new ArrayList<VODKind>();

                int labelSize = labels.size();

                List<Class_all> classAlls;
                int classAllSize;

                for (int i = 0; i < labelSize; i++) {
                    try {
                        Primary_label pl = labels.get(i);
                        if(pl == null || pl.getType_id() == null) {
                            continue;
                        }
                        // Top-level kinds use the label's type id as kid and pid 0, and sort by
                        // their position in the reply.
                        pid = pl.getType_id().intValue();
                        kind = new VODKind();
                        kind.setPid(0);
                        kind.setKid(pid);
                        kind.setSort(i);
                        kind.setName(VodDataManager.pickTitlePart(pl.getTypeName(), isChinese));
                        kind.setUiPageIndex(-1);
                        kind.setUiPageTotalNum(0);
                        kind.setCachePageIndex(-1);
                        kind.setCachePageTotalNum(0);
                        kind.setTotalMovieNum(0);
                        kind.setCachePageMod(0);
                        topNodes.add(kind);
                        dbKinds.add(kind);

                        Type_extend ex = pl.getType_extend();
                        classAlls = (ex == null ? null : ex.getClass_all());
                        classAllSize = (classAlls == null ? 0 : classAlls.size());

                        sort = 0;
                        kind = new VODKind();
                        kind.setPid(pid);
                        // Sub-kind kids are built from the type id times 100. Example: type 3 with
                        // two classes gives "all" as 300, sorted 3, and the classes as 301 and
                        // 302, sorted 2 and 1.
                        kid = pid * dbKindSize;
                        kind.setKid(kid);
                        kind.setSort(classAllSize + 1 + sort);
                        kind.setName(allStr);
                        kind.setUiPageIndex(-1);
                        kind.setUiPageTotalNum(0);
                        kind.setCachePageIndex(-1);
                        kind.setCachePageTotalNum(0);
                        kind.setTotalMovieNum(0);
                        kind.setCachePageMod(0);
                        dbKinds.add(kind);

                        Class_all classAll;
                        for (int j = 0; j < classAllSize; j++) {
                            try {
                                classAll = classAlls.get(j);
                                if (classAll == null) {
                                    continue;
                                }
                                String typeName;
                                // Chinese uses the zh name; other languages use en and fall back
                                // to zh when en is empty. Entries without any name are skipped,
                                // but their position still counts in the kid.
                                if (isChinese) {
                                    typeName = classAll.getZh();
                                } else {
                                    if (TextUtils.isEmpty(classAll.getEn())) {
                                        typeName = classAll.getZh();
                                    } else {
                                        typeName = classAll.getEn();
                                    }
                                }
                                if (TextUtils.isEmpty(typeName)) {
                                    continue;
                                }
                                kind = new VODKind();
                                kind.setPid(pid);
                                kind.setKid(kid + j + 1 + sort);
                                kind.setSort(classAllSize - (j + sort));
                                kind.setName(typeName.trim());
                                kind.setUiPageIndex(-1);
                                kind.setUiPageTotalNum(0);
                                kind.setCachePageIndex(-1);
                                kind.setCachePageTotalNum(0);
                                kind.setTotalMovieNum(0);
                                kind.setCachePageMod(0);
                                dbKinds.add(kind);
                            } catch (Exception e) {
                                // stop reading the sub kinds of this label
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                if (!dbKinds.isEmpty()) {
                    // All kinds are inserted in one transaction, and listeners are told once
                    // afterwards.
                    db.daoHolder.daoSession.getVODKindDao().insertInTx(dbKinds);
                    db.notifyKindsChanged();
                }
                Bundle b = new Bundle();
                b.putParcelableArrayList(context.getString(R.string.load_datas), topNodes);
                Utils.sendMsg(handler, b, 40);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Only one kinds scan runs at a time; the previous one is released and cancelled before the
     * new one starts.
     */
    public final void startScanKinds(Context context, Handler h) {
        if (scanKindsTask != null) {
            scanKindsTask.release();
            scanKindsTask = null;
        }
        if (scanKindsFuture != null) {
            scanKindsFuture.cancel(true);
            scanKindsFuture = null;
        }
        scanKindsFuture = ActionDispatcher.getInstance().submit(scanKindsTask = new ScanNewVodKindsTask(this, context, h));
    }

    public static final class SpeechResultPageTask implements Runnable {

        public Handler handler;
        public int msgWhat;
        public MeanParser meanParser;
        public TitleData titleData;

        public SpeechResultPageTask(Handler h, MeanParser meanParser, TitleData titleData) {
            this.handler = h;
            // The message code is fixed at 86 for every result page.
            this.msgWhat = 86;
            this.meanParser = meanParser;
            this.titleData = titleData;
        }

        public final void release() {
            this.handler = null;
            this.titleData = null;
            this.meanParser = null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            // Loads the page at the parser's current page index, using its query, page size and
            // timestamp.
            try {
                ArrayList<TitleData> pageDatas = (ArrayList<TitleData>) SpeechManager
                        .getInstance().queryResultPage(
                                this.meanParser.getQueryDBCon(),
                                this.meanParser.getPageIndex(),
                                this.meanParser.getDbLimit(),
                                this.meanParser.getTimestamp());

                MLog.d("a", "HandleSpeechResultPageTask " + this.meanParser);
                MLog.d("a", "HandleSpeechResultPageTask " + pageDatas);
                // When a title is given, pages 0 to pageNum-1 are searched in order for it,
                // compared with equals; the first page that holds it replaces the result, and its
                // page and item indexes are stored in the parser.
                if (this.titleData != null) {
                    int pageNum = this.meanParser.getPageNum();
                    ArrayList<TitleData> tempDatas;
                    int index;
                    for (int i = 0; i < pageNum; i++) {
                        tempDatas = (ArrayList<TitleData>) SpeechManager
                                .getInstance().queryResultPage(
                                        this.meanParser.getQueryDBCon(), i,
                                        this.meanParser.getDbLimit(),
                                        this.meanParser.getTimestamp());
                        if (tempDatas == null || tempDatas.isEmpty()) {
                            continue;
                        }
                        index = tempDatas.indexOf(this.titleData);
                        if (index >= 0) {
                            meanParser.setItemIndex(index);
                            meanParser.setPageIndex(i);
                            pageDatas = tempDatas;
                            break;
                        }
                    }
                }

                Bundle b = new Bundle();
                // The reply carries the parser, the searched title when given, and the page list,
                // which can be null when the query returned nothing.
                b.putParcelable(AppMain.ctx().getString(R.string.speech_mean_parser), this.meanParser);
                if (this.titleData != null) {
                    b.putParcelable(AppMain.ctx().getString(R.string.speech_oth_app_submit_titledata), this.titleData);
                }
                b.putParcelableArrayList(AppMain.ctx().getString(R.string.speech_final_page_result), pageDatas);
                Utils.sendMsg(handler, b, msgWhat);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Cancels the previous speech page load with interruption; the new task is not stored, so only
     * its Future can be cancelled later.
     */
    public final void startSpeechPage(Handler h, MeanParser meanParser, TitleData titleData) {
        if (speechPageFuture != null) {
            speechPageFuture.cancel(true);
            speechPageFuture = null;
        }
        speechPageFuture = ActionDispatcher.getInstance().submit(new SpeechResultPageTask(h, meanParser, titleData));
    }

    public static final class SpeechSelResultTask implements Runnable {

        public Handler movieHandler;
        public Handler speakHandler;
        public MeanParser meanParser;
        public TitleData titleData;

        public SpeechSelResultTask(Handler movieHandler, Handler speakHandler, MeanParser meanParser, TitleData titleData) {
            this.movieHandler = movieHandler;
            this.speakHandler = speakHandler;
            this.meanParser = meanParser;
            this.titleData = titleData;
        }

        public final void release() {
            this.meanParser = null;
            this.titleData = null;
            this.movieHandler = null;
        }

        @Override
        public final void run() {
            try {
                String title = null, textType = null;
                if (this.titleData != null) {
                    title = this.titleData.getSrcText();
                    textType = this.titleData.getTextType();
                }
                Log.d("a", "HandleSpeechSelResultTask: " + this.titleData);

                // A text type that does not start with "VOD" refers to another app. Its name is
                // the text before the last "_", so "X_Y" gives "X". A type without "_" makes
                // substring throw, which is caught, and nothing is sent.
                if (!TextUtils.isEmpty(textType) && !textType.startsWith("VOD")) {
                    Bundle b = new Bundle();
                    String appName = textType.substring(0, textType.lastIndexOf("_"));
                    this.meanParser.setJumpAppName(appName);
                    this.meanParser.setJumpAppPck("");
                    this.meanParser.setTitle(title);
                    this.meanParser.setTitleTextTypeName(textType);
                    b.putParcelable(AppMain.res().getString(R.string.speech_mean_parser), this.meanParser);
                    // Code 88 goes to the speech handler with the parser naming the app to open;
                    // the package is left empty.
                    Utils.sendMsg(speakHandler, b, 88);
                } else {
                    Bundle b = new Bundle();
                    Bundle speakB = new Bundle();
                    // Without a title, only the spoken message is sent, with code 87. With a
                    // title, a minimal movie built from the title data is sent to the movie
                    // handler with code 89, followed by the spoken text.
                    if (TextUtils.isEmpty(title)) {
                        speakB.putString(AppMain.res().getString(R.string.speech_final_speak),
                                AppMain.res().getString(R.string.speech_nono_chal));
                    } else {
                        VODMovie movie = new VODMovie();
                        movie.setTitle(this.titleData.getSrcText());
                        movie.setMid(this.titleData.getMid());
                        movie.setImg(this.titleData.getImg());
                        speakB.putString(AppMain.res().getString(R.string.speech_final_speak),
                                AppMain.res().getString(R.string.speech_open_chal_fmt, movie.getTitle()));
                        b.putParcelable(AppMain.res().getString(R.string.speech_sel_movie), movie);
                        Utils.sendMsg(movieHandler, b, 89);
                    }
                    Utils.sendMsg(speakHandler, speakB, 87);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * A query-parameter set is passed to postNewVodRequest as the fastjson filter that decides
     * which request properties get written. Each call returns a new object because prepareRequest
     * removes names from it.
     */
    public static VodQueryParams recommendQueryParams() {
        return new VodQueryParams(
                "recommend",
                "sortord",
                "searchType",
                "searchValue",
                "vod_name",
                "vod_id"
        );
    }

    /**
     * The parameter set used for the detail request; it is passed to postNewVodRequest unchanged.
     */
    public static VodQueryParams fullQueryParams() {
        return new VodQueryParams(
                "recommend",
                "year",
                "area",
                "earlier_year",
                "page",
                "number",
                "sortType",
                "sortord",
                "searchType",
                "searchValue",
                "vod_language",
                "type_class",
                "type_id",
                "vod_name"
        );
    }

    /**
     * The parameter set used for the type-tags request in the kinds scan.
     */
    public static VodQueryParams listQueryParams() {
        return new VodQueryParams(
                "recommend",
                "year",
                "area",
                "earlier_year",
                "page",
                "number",
                "sortType",
                "sortord",
                "searchType",
                "searchValue",
                "vod_language",
                "type_class",
                "vod_name",
                "vod_id"
        );
    }

    /**
     * The parameter set used for search requests (kid -1); prepareRequest removes more names from
     * it depending on the search type.
     */
    public static VodQueryParams kindQueryParams() {
        return new VodQueryParams(
                "recommend",
                "year",
                "area",
                "earlier_year",
                "type_id",
                "sortType",
                "type_class",
                "vod_name",
                "vod_id",
                "vod_language"
        );
    }

    // createRequestRoot: builds the request root for method 1-1-33. Returns null when the user id, password, sn or token is missing.
    public final NewVodRoot createRequestRoot(Context context) {

        // The device serial is sent both as device id and as sn, and the type id defaults to 0 so
        // that callers only override what they need.
        NewVodRoot root = null;

        root = new NewVodRoot();

        LinkManager lm = ActionDispatcher.getInstance();

        String usrID = lm.usrInfo.getUsrID();
        String password = lm.usrInfo.getUsrPS();
        String sn = lm.usrInfo.getUsrSN();
        String token = lm.usrInfo.getUsrTOKEN();

        // Any empty credential makes the root null; every caller then sends no request, because
        // postNewVodRequest returns null for a null root.
        if (TextUtils.isEmpty(usrID) || TextUtils.isEmpty(password) || TextUtils.isEmpty(sn) || TextUtils.isEmpty(token)) {
            root = null;
        } else {
            NewVodParams p = new NewVodParams();
            p.setPassword(password);
            p.setDevice_id(sn);
            p.setSn(sn);
            p.setClient_id(usrID);
            p.setHardware(lm.dev.getHardware());
            p.setToken(token);
            p.setType_id(0);

            // The result's first element is used as the sign and its second as the time, both for
            // the same method id that the root declares.
            String[] vs = CYUtil.genVS("1-1-33");
            NewVodSystem systemData = new NewVodSystem();
            systemData.setSign(vs[0]);
            systemData.setFrom(lm.dev.getAppID());
            systemData.setTime(vs[1]);
            String version = "0";
            try {
                // The app's versionCode is sent as text; if it cannot be read, "0" is kept.
                version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
            }
            systemData.setVersion(version);

            root.setMethod("1-1-33");
            root.setParams(p);
            root.setSystem(systemData);
        }

        if (root != null && root.getParams() != null) {
            // Runs only for a complete root, so every request carries the destination language.
            root.getParams().setSystem_lang(AppMain.getDstLang(context));
        }

        return root;
    }

	// build the movie list returned by the network
    public static ArrayList<VODMovie> buildMovieList(VodDataManager owner, List<Movie_list> list, VODKind kind, boolean isChinese) {
        // Turns each list item into a movie that takes its kid and pid from the kind. A failing
        // item, such as a null one, is skipped, so the result is never null and can be shorter
        // than the input.
        ArrayList<VODMovie> movies = new ArrayList<VODMovie>();
        int moviesSize = (list == null ? 0 : list.size());
        Movie_list item;

        VODMovie vodMovie;

        for (int i = 0; i < moviesSize; i++) {
            try {
                item = list.get(i);
                vodMovie = new VODMovie();
                vodMovie.setMid(item.getVod_id());
                vodMovie.setKid(kind.getKid());
                vodMovie.setPid(kind.getPid());
                vodMovie.setTitle(pickTitlePart(item.getName(), isChinese));
                vodMovie.setImg(toAbsoluteUrl(item.getVod_pic()));
                vodMovie.setSubVer(item.getVod_version());
                // -1 marks "not played yet"; PlayUrlTask turns it into 0 when the detail has URLs.
                vodMovie.setPlayPos(-1);
                movies.add(vodMovie);
            } catch (Exception e) {
            }
        }
        return movies;
    }

    // build the movie search list returned by the network
    public static ArrayList<VODMovie> buildSearchMovies(VodDataManager owner, List<Search_list> list, VODKind kind, boolean isChinese) {
        // Same mapping as buildMovieList, for search result items; failing items are skipped and
        // the list is never null.
        ArrayList<VODMovie> movies = new ArrayList<VODMovie>();
        int moviesSize = (list == null ? 0 : list.size());
        Search_list item;

        VODMovie vodMovie;

        for (int i = 0; i < moviesSize; i++) {
            try {
                item = list.get(i);
                vodMovie = new VODMovie();
                vodMovie.setMid(item.getVod_id());
                vodMovie.setKid(kind.getKid());
                vodMovie.setPid(kind.getPid());
                vodMovie.setTitle(pickTitlePart(item.getName(), isChinese));
                vodMovie.setImg(toAbsoluteUrl(item.getVod_pic()));
                vodMovie.setSubVer(item.getVod_version());
                vodMovie.setPlayPos(-1);
                movies.add(vodMovie);
            } catch (Exception e) {
            }
        }
        return movies;
    }

    // Modify the kind's paging information, such as total number of pages, page mod,UI paging information
    public static void updatePageCounts(VodDataManager owner, VODKind dbKind, int total, int pageInterval, int pageNum) {
        // Example: total 250, 120 per cache page and 12 per UI page give 3 cache pages, a
        // remainder of 10 and 21 UI pages. A size of 0 or less gives 0 pages and avoids dividing
        // by zero.
        dbKind.setTotalMovieNum(total);
        dbKind.setCachePageTotalNum((pageInterval > 0 ? (int) Math.ceil(1.0 * total / pageInterval) : 0));
        dbKind.setCachePageMod(pageInterval > 0 ? total % pageInterval : 0);
        dbKind.setUiPageTotalNum((pageNum > 0 ? (int) Math.ceil(1.0 * total / pageNum) : 0));
    }

    /**
     * Fills the search, filter or category fields of a new request for the given page and removes
     * the names of unused fields from qp. It returns null when credentials are missing.
     */
    public static NewVodRoot prepareRequest(VodDataManager owner, Context context, VODKind kind, String keyword, int page, VodQueryParams qp) {
        int typeId = 0;
        NewVodRoot root = owner.createRequestRoot(context);
        if (root != null) {
            NewVodParams p = root.getParams();
            String all = context.getString(R.string.all);
            // The search kind: the hot-search entry requests type 0 with sort type 2 and without
            // search fields; otherwise the lowercased kind name is sent as the search value with
            // search type 2 and sortord 2.
            if (kind.getKid() == -1) {
                String searchName = kind.getName() == null ? "" : kind.getName();
                if (searchName.equals(context.getString(R.string.hot_search))) {
                    qp.removeParam("searchType");
                    qp.removeParam("searchValue");
                    p.setType_id(0);
                    p.setSortType(2);
                } else {
                    p.setSearchType(2);
                    String searchValue = searchName.toLowerCase();
                    p.setSearchValue(searchValue);
                    p.setSortord(2);
                }
                qp.removeParam("area");
                qp.removeParam("year");
                qp.removeParam("earlier_year");
                qp.removeParam("type_class");
            } else if (kind.getPid() == -4) {
                String[] filters = kind.getName().split("[|]");
                String category = filters.length > 1 ? filters[1] : all;
                String language = filters.length > 2 ? filters[2] : all;
                String dateStr = filters.length > 3 ? filters[3] : all;
                try {
                    typeId = Integer.parseInt(keyword);
                    p.setType_id(typeId);
                } catch (Exception e) {
                    p.setType_id(0);
                }
                // Each filter value equal to "all" is dropped from the request; any other value is
                // sent.
                if (!all.equals(category)) {
                    p.setArea(category);
                } else {
                    qp.removeParam("area");
                }
                if (!all.equals(language)) {
                    p.setVod_language(language);
                } else {
                    qp.removeParam("vod_language");
                }
                if (!all.equals(dateStr)) {
                    p.setYear(dateStr);
                } else {
                    qp.removeParam("year");
                }
                qp.removeParam("earlier_year");
                qp.removeParam("type_class");
                p.setSortType(1);
            } else {
                // A general kind requests its parent's type id, with its own name as type class;
                // the "all" sub-kind drops the class so that the whole type is listed.
                typeId = kind.getPid();
                p.setType_id(typeId);
                String name = kind.getName();
                p.setType_class(name);
                if (all.equals(name)) {
                    qp.removeParam("type_class");
                }
                qp.removeParam("area");
                qp.removeParam("year");
                qp.removeParam("earlier_year");
                p.setSortType(1);
            }

            p.setPage(page);
        }
        return root;
    }

    public static String postNewVodRequest(VodDataManager owner, NewVodRoot root, PropertyPreFilter qp, String server) {
        String rVal = null;
        if (root != null) {
            // fastjson writes the root through the qp filter, and WriteMapNullValue makes
            // properties that pass the filter appear even when they are null.
            String requestVal = JSON.toJSONString(root, SerializeConfig.globalInstance, new SerializeFilter[]{qp}, null, JSON.DEFAULT_GENERATE_FEATURE, SerializerFeature.WriteMapNullValue);
            // the body carries the user's credentials, so only the url is logged
            MLog.e("a", String.format("NEW_VOD_REQ url=%s", HostUtil.Ins().getCurVodHost() + server));
            int maxRetryTimes = 3;
            // Up to four attempts (the first plus three retries), stopping at the first non-empty
            // reply; an empty request body gives "" on every attempt.
            for (int i = 0; i <= maxRetryTimes; i++) {
                if (TextUtils.isEmpty(requestVal)) {
                    MLog.d("a", "getOthMethodVal regJson null");
                    rVal = "";
                } else {
                    MLog.d("a", String.format("method=%s", "1-1-33"));
                    // The URL is the current VOD host followed by the endpoint path, read again on
                    // each attempt.
                    rVal = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurVodHost() + server, requestVal);
                    MLog.d("a", String.format("newvod method=%s valStr -> %s", "1-1-33", rVal));
                }
                if (!TextUtils.isEmpty(rVal)) {
                    break;
                }
            }
        }
        return rVal;
    }

    public static String pickTitlePart(String text, boolean isChinese) {
        // Null or empty text gives "" instead of null.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String[] values = text.split("/");
        // Values look like "first/second": Chinese gets the first part and other languages the
        // second. Example: "A/B" gives A or B, text without "/" is returned whole, and parts after
        // the second are ignored.
        String val = (values.length <= 1 ? values[0] : values[isChinese ? 0 : 1]).trim();
        return val;
    }

    public static String toAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A relative path gets the current host in front, with a "/" added only when the path
        // lacks one. Example: host h and "img/a.jpg" give "h/img/a.jpg". Without a host the path
        // is returned unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String host = HostUtil.Ins().getCurVodHost();
            if (TextUtils.isEmpty(host)) {
                return url;
            }
            return (host + (url.startsWith("/") ? "" : "/") + url);
        }
        return url;
    }

    /**
     * Like toAbsoluteUrl, except that null or empty input is returned as given, so null stays null
     * instead of becoming "".
     */
    public static String toAbsoluteUrlSlash(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String host = HostUtil.Ins().getCurVodHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return (host + (url.startsWith("/") ? "" : "/") + url);
    }
}
