package vodstore;

import android.content.Context;

import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieUrl;
import com.utils.AppMain;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The VOD store: two greenDAO databases of the same schema.
 * <ul>
 * <li>daoHolder ("vod_data.db"): the kinds with their paging state, the page cache of movies (the
 * cache pages of 120 list / 80 search results a kind has loaded, read 12 / 8 per UI page), the
 * detail of the title shown and its episode URLs. It is rebuilt from the server as the user browses.</li>
 * <li>cacheHolder ("vod_cache.db"): what the user keeps, favourites and history (one VODMovie row per
 * title with its isFav / isHistory flags and last episode), and the play record of each episode (a
 * VODMovieUrl row per title and episode with progress and total length).</li>
 * </ul>
 * Sessions have no identity scope: every read gives fresh objects, so a task can compare what it read
 * earlier with what is stored now.
 */
public final class VodDatabase {
    /** Movies per UI page of a kind's poster grid. */
    public static final int UI_PAGE_SIZE = 12;
    /** Movies per UI page of the search results (the search kind has kid -1). */
    public static final int SEARCH_UI_PAGE_SIZE = 8;
    /**
     * kid of the search results kind. getMoviesPage reads its pages 8 at a time instead of 12.
     */
    public static final int SEARCH_KID = -1;
    /** Movies per page of the favourites and history lists. */
    public static final int FAV_HISTORY_PAGE_SIZE = 10;
    /** pid the home screen's recommended row stores its movies under (LoadKindMoviesTask). */
    public static final int HOME_ROW_PID = 2147483644;

    /**
     * Created on the first getInstance call with the context from AppMain.ctx(). Both databases
     * are opened then.
     */
    public static VodDatabase instance;

    /** One database: its open helper, master and session. */
    public static final class DbHolder {
        public final DaoMaster.OpenHelper openHelper;
        public final DaoMaster daoMaster;
        public final DaoSession daoSession;

        /**
         * Opens the database for writing here, so building a holder creates or upgrades the file.
         * With IdentityScopeType.None, no entity is shared between two reads.
         */
        DbHolder(Context context, String name) {
            openHelper = new DaoMaster.OpenHelper(context, name);
            daoMaster = new DaoMaster(openHelper.getWritableDb());
            daoSession = daoMaster.newSession(IdentityScopeType.None);
        }
    }

    public final DbHolder daoHolder;
    public final DbHolder cacheHolder;

    private VodDatabase(Context context) {
        daoHolder = new DbHolder(context, "vod_data.db");
        cacheHolder = new DbHolder(context, "vod_cache.db");
    }

    /**
     * The lock is taken only while instance is still null. After that, calls return the existing
     * object without locking.
     */
    public static VodDatabase getInstance() {
        if (instance == null) {
            synchronized (VodDatabase.class) {
                if (instance == null)
                    instance = new VodDatabase(AppMain.ctx());
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- kinds

    /** The stored kind with this kid, or null. */
    public VODKind getKind(int kid) {
        // If several rows share a kid, the one with the lowest id is returned, and updateKind
        // writes over that row.
        List<VODKind> list = daoHolder.daoSession.getVODKindDao().queryBuilder()
                .where(VODKindDao.Properties.Kid.eq(kid))
                .orderAsc(VODKindDao.Properties.Id).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The kinds under pid: the "All" kind first, then the sub-kinds in server order (sort descending). */
    public ArrayList<VODKind> getChildKinds(int pid) {
        // Kinds with the same sort value keep their insertion order, through the ascending Id.
        return new ArrayList<VODKind>(daoHolder.daoSession.getVODKindDao().queryBuilder()
                .where(VODKindDao.Properties.Pid.eq(pid))
                .orderDesc(VODKindDao.Properties.Sort).orderAsc(VODKindDao.Properties.Id).list());
    }

    /** Stores the kind's name and paging state over the stored kind of the same kid (inserted if none). */
    public synchronized void updateKind(VODKind kind) {
        // Synchronized so that two updateKind calls cannot both find no stored row and insert the
        // same kid twice.
        VODKindDao dao = daoHolder.daoSession.getVODKindDao();
        VODKind stored = getKind(kind.getKid());
        if (stored == null) {
            // The id is cleared so the insert is given a new key. The caller's object ends up with
            // the stored or new id in either branch.
            kind.setId(null);
            dao.insert(kind);
        } else {
            kind.setId(stored.getId());
            dao.update(kind);
        }
    }

    /** Called after the kinds table was changed directly through the DAO: drops kinds held in memory. */
    public void notifyKindsChanged() {
        daoHolder.daoSession.getVODKindDao().detachAll();
    }

    // ---------------------------------------------------------------- page cache

    /** UI page uiPage (0-based) of the kind's cached movies, in the order they came from the server. */
    public ArrayList<VODMovie> getMoviesPage(int kid, int uiPage) {
        // A negative page gives an empty list rather than a negative offset.
        if (uiPage < 0) {
            return new ArrayList<VODMovie>();
        }
        // With 12 per page, uiPage 2 of kid 7 is rows 25 to 36. Search uiPage 2 is rows 17 to 24.
        // A page past the end gives fewer rows or none.
        int size = (kid == SEARCH_KID ? SEARCH_UI_PAGE_SIZE : UI_PAGE_SIZE);
        return new ArrayList<VODMovie>(daoHolder.daoSession.getVODMovieDao().queryBuilder()
                .where(VODMovieDao.Properties.Kid.eq(kid))
                .orderAsc(VODMovieDao.Properties.Id)
                .offset(uiPage * size).limit(size).list());
    }

    /**
     * The movies cached for a kind, in server order: those stored under its parent pid, or under
     * HOME_ROW_PID where the home screen's recommended row keeps them.
     */
    public ArrayList<VODMovie> getCachedMovies(int pid, int kid) {
        // Rows under HOME_ROW_PID with the same kid count as cached too. Both sets come back mixed
        // in the order they were inserted.
        VODMovieDao dao = daoHolder.daoSession.getVODMovieDao();
        return new ArrayList<VODMovie>(dao.queryBuilder()
                .where(VODMovieDao.Properties.Kid.eq(kid),
                        VODMovieDao.Properties.Pid.in(pid, HOME_ROW_PID))
                .orderAsc(VODMovieDao.Properties.Id).list());
    }

    /** Appends movies to the page cache (after the ones already cached). */
    public void insertMovies(List<VODMovie> movies) {
        // Ids are cleared on the caller's objects so each row gets a new, larger key. Sorting by
        // Id then gives back the server order.
        for (VODMovie m : movies) {
            m.setId(null);
        }
        daoHolder.daoSession.getVODMovieDao().insertInTx(movies);
    }

    /**
     * Matches on kid alone, so the home row's movies of that kid are removed as well.
     */
    public void deleteMoviesByKid(int kid) {
        daoHolder.daoSession.getVODMovieDao().queryBuilder()
                .where(VODMovieDao.Properties.Kid.eq(kid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Called after the movies table was changed directly through the DAO: drops movies held in memory. */
    public void notifyMoviesChanged() {
        daoHolder.daoSession.getVODMovieDao().detachAll();
    }

    // ---------------------------------------------------------------- episode URLs and play records

    /** The URL of the movie's current episode (movie.getPlayPos() = urlIndex) among the URLs of the title shown. */
    public VODMovieUrl getMovieUrl(VODMovie movie) {
        // Looks in daoHolder, the title shown, matching mid and urlIndex with playPos. Gives null
        // when that episode is not stored.
        List<VODMovieUrl> list = daoHolder.daoSession.getVODMovieUrlDao().queryBuilder()
                .where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()),
                        VODMovieUrlDao.Properties.UrlIndex.eq(movie.getPlayPos()))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The play record of the same title and episode, or null. */
    public VODMovieUrl getUrlRecord(VODMovieUrl url) {
        // A null URL has no record. This also lets saveMovieUrl pass a null straight through.
        if (url == null) {
            return null;
        }
        List<VODMovieUrl> list = cacheHolder.daoSession.getVODMovieUrlDao().queryBuilder()
                .where(VODMovieUrlDao.Properties.Mid.eq(url.getMid()),
                        VODMovieUrlDao.Properties.UrlIndex.eq(url.getUrlIndex()))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Saves the play record of the URL's title and episode: URL and progress, and the total length when
     * it is known (a total of 0 keeps the stored one). The caller's object is not changed.
     */
    public synchronized void saveMovieUrl(VODMovieUrl url) {
        // Synchronized so the lookup and the insert or update cannot interleave and store two
        // records for one episode.
        if (url == null) {
            return;
        }
        VODMovieUrlDao dao = cacheHolder.daoSession.getVODMovieUrlDao();
        VODMovieUrl record = getUrlRecord(url);
        // A new record takes only the key fields, mid and urlIndex, from the URL. It is never the
        // caller's object, so the caller's id and fields stay as they were.
        boolean isNew = (record == null);
        if (isNew) {
            record = new VODMovieUrl();
            record.setMid(url.getMid());
            record.setUrlIndex(url.getUrlIndex());
        }
        record.setUrl(url.getUrl());
        record.setKid(url.getKid());
        record.setPid(url.getPid());
        // Progress is always overwritten, 0 included.
        record.setPlayProgress(url.getPlayProgress());
        // Only a positive total replaces the stored one. For example, a stored 5400 saved again
        // with a total of 0 stays 5400.
        if (url.getPlayTotalProgress() > 0) {
            record.setPlayTotalProgress(url.getPlayTotalProgress());
        }
        if (isNew) {
            dao.insert(record);
        } else {
            dao.update(record);
        }
    }

    // ---------------------------------------------------------------- favourites and history

    /** The stored favourite/history entry of the movie's title (same mid), or null. */
    public VODMovie getMovie(VODMovie movie) {
        // addFav and saveHistory keep at most one row per mid, so the first match is the entry.
        List<VODMovie> list = cacheHolder.daoSession.getVODMovieDao().queryBuilder()
                .where(VODMovieDao.Properties.Mid.eq(movie.getMid()))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public int countFavs() {
        return (int) cacheHolder.daoSession.getVODMovieDao().queryBuilder()
                .where(VODMovieDao.Properties.IsFav.eq(true)).count();
    }

    public int countHistory() {
        return (int) cacheHolder.daoSession.getVODMovieDao().queryBuilder()
                .where(VODMovieDao.Properties.IsHistory.eq(true)).count();
    }

    /** Page (0-based, 10 per page) of the favourites, the last added first. */
    public ArrayList<VODMovie> getFavMoviesPage(int page) {
        return keptPage(VODMovieDao.Properties.IsFav.eq(true), page);
    }

    /** Page (0-based, 10 per page) of the history, the last watched first. */
    public ArrayList<VODMovie> getHistoryMoviesPage(int page) {
        return keptPage(VODMovieDao.Properties.IsHistory.eq(true), page);
    }

    /**
     * Both lists are ordered by entry Id, and saveHistory renews that Id. Page 1 is entries 11 to
     * 20. A negative page gives an empty list.
     */
    private ArrayList<VODMovie> keptPage(org.greenrobot.greendao.query.WhereCondition cond, int page) {
        if (page < 0) {
            return new ArrayList<VODMovie>();
        }
        return new ArrayList<VODMovie>(cacheHolder.daoSession.getVODMovieDao().queryBuilder()
                .where(cond).orderDesc(VODMovieDao.Properties.Id)
                .offset(page * FAV_HISTORY_PAGE_SIZE).limit(FAV_HISTORY_PAGE_SIZE).list());
    }

    /** Marks the title as a favourite (the entry is added when the title has none). */
    public synchronized void addFav(VODMovie movie) {
        // A new entry is a favourite only. A title that is already a favourite is not written
        // again.
        VODMovie stored = getMovie(movie);
        if (stored == null) {
            VODMovie entry = copyOf(movie);
            entry.setIsFav(true);
            entry.setIsHistory(false);
            cacheHolder.daoSession.getVODMovieDao().insert(entry);
        } else if (!stored.getIsFav()) {
            stored.setIsFav(true);
            cacheHolder.daoSession.getVODMovieDao().update(stored);
        }
    }

    /**
     * The row is deleted when the title is not in the history either.
     */
    public synchronized void removeFav(VODMovie movie) {
        VODMovie stored = getMovie(movie);
        if (stored != null) {
            stored.setIsFav(false);
            keepOrDelete(stored);
        }
    }

    /**
     * Puts the title at the top of the history with the movie's current episode (playPos); its
     * favourite flag stays as stored.
     */
    public synchronized void saveHistory(VODMovie movie) {
        // The stored row is deleted and a copy inserted with a new, larger Id. That puts the title
        // first in both lists.
        VODMovieDao dao = cacheHolder.daoSession.getVODMovieDao();
        VODMovie stored = getMovie(movie);
        VODMovie entry = copyOf(movie);
        // The movie's own flag is used only when no entry exists yet.
        entry.setIsFav(stored != null ? stored.getIsFav() : movie.getIsFav());
        entry.setIsHistory(true);
        if (stored != null) {
            dao.delete(stored);
        }
        dao.insert(entry);
    }

    public synchronized void removeHistory(VODMovie movie) {
        VODMovie stored = getMovie(movie);
        if (stored != null) {
            stored.setIsHistory(false);
            keepOrDelete(stored);
        }
    }

    /**
     * The matching rows are read first, then each one is updated or deleted.
     */
    public synchronized void clearFavs() {
        VODMovieDao dao = cacheHolder.daoSession.getVODMovieDao();
        List<VODMovie> favs = dao.queryBuilder().where(VODMovieDao.Properties.IsFav.eq(true)).list();
        for (VODMovie m : favs) {
            m.setIsFav(false);
            keepOrDelete(m);
        }
    }

    public synchronized void clearHistory() {
        VODMovieDao dao = cacheHolder.daoSession.getVODMovieDao();
        List<VODMovie> history = dao.queryBuilder().where(VODMovieDao.Properties.IsHistory.eq(true)).list();
        for (VODMovie m : history) {
            m.setIsHistory(false);
            keepOrDelete(m);
        }
    }

    /** An entry that is neither favourite nor history is deleted, else updated. */
    private void keepOrDelete(VODMovie stored) {
        // The row is never left with both flags false.
        VODMovieDao dao = cacheHolder.daoSession.getVODMovieDao();
        if (stored.getIsFav() || stored.getIsHistory()) {
            dao.update(stored);
        } else {
            dao.delete(stored);
        }
    }

    /**
     * The id is null so the insert assigns a new key. Callers then set the two flags themselves.
     */
    private static VODMovie copyOf(VODMovie m) {
        return new VODMovie(null, m.getMid(), m.getKid(), m.getPid(), m.getPlayPos(), m.getTitle(), m.getImg(),
                m.getSubVer(), m.getIsFav(), m.getIsHistory());
    }
}
