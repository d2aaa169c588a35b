/*
 * Tests of VodDataManager's background jobs, which report back by posting Messages to a
 * main-looper Handler; the handler copies each one into got, and Program.await waits for a message
 * with a given what. setUp logs in and clears the VodDatabase and VodDataManager singletons, so
 * each test starts with a fresh database and manager. Most tests first call subKinds, which scans
 * the top kinds and loads the first one's sub-kinds, and then page movies, search, load details or
 * edit favourites.
 */
package gallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.speech2.ActionDispatcher;
import com.android.sotv.R;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import support.Program;
import vodstore.VodDatabase;

/** The VOD data jobs through VodDataManager, as the VOD screens call it, against the stand-in VOD API. */
@RunWith(RobolectricTestRunner.class)
public class VodDataManagerTest {
    private final List<Message> got = new ArrayList<>();
    private Context ctx;
    private Handler handler;
    private VodDataManager vod;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Program.start();
        Program.logIn();
        ctx = RuntimeEnvironment.getApplication();
        // Nulling both instances makes getInstance build new ones, so rows saved by an earlier
        // test are not seen.
        VodDatabase.instance = null;
        VodDataManager.instance = null;
        vod = VodDataManager.getInstance();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                got.add(copy);
            }
        };
    }

    @After
    public void tearDown() {
        server.setDown("/d9camca7", false);
        Program.logOut();
    }

    private Message await(int what) throws Exception {
        return Program.await(got, what);
    }

    private <T extends android.os.Parcelable> ArrayList<T> list(Message m) {
        // Results arrive as a Parcelable list under the load_datas key.
        return m.getData().getParcelableArrayList(ctx.getString(R.string.load_datas));
    }

    private String page(Message m) {
        return m.getData().getString(ctx.getString(R.string.page_info_key));
    }

    private List<VODKind> subKinds() throws Exception {
        vod.startScanKinds(ctx, handler);
        ArrayList<VODKind> tops = list(await(40));
        // Sub-kinds come from the first top kind; the first test shows index 0 is the All entry.
        vod.startKindLoad(ctx, handler, tops.get(0));
        return list(await(2));
    }

    @Test
    public void scanKindsGivesTopKindsThenAllAndSubKinds() throws Exception {
        vod.startScanKinds(ctx, handler);
        ArrayList<VODKind> tops = list(await(40));
        assertEquals(5, tops.size());
        vod.startKindLoad(ctx, handler, tops.get(0));
        ArrayList<VODKind> subs = list(await(2));
        assertEquals(ctx.getString(R.string.all), subs.get(0).getName());
        assertTrue(subs.size() > 2);
    }

    @Test
    public void kindMoviesPageByPageThenFromTheCache() throws Exception {
        VODKind all = subKinds().get(0);
        // The page text reads current/total, here 1/3, with 12 movies on a page.
        vod.startScanKindMovies(all, ctx, handler, 3, "");
        Message first = await(41);
        assertEquals("1/3", page(first));
        assertEquals(12, list(first).size());
        vod.startScanMovies(all, ctx, false, false, handler, 3, "");
        assertEquals("2/3", page(await(41)));
        vod.startScanMovies(all, ctx, false, false, handler, 3, "");
        assertEquals("3/3", page(await(41)));
        // A fourth request after page 3/3 gets a message with what 6 and no page.
        vod.startScanMovies(all, ctx, false, false, handler, 3, "");
        await(6);
        // With the API path down, the call whose first flag is true still returns page 2/3 with 12
        // movies, so that earlier page comes from the cache.
        server.setDown("/d9camca7", true);
        vod.startScanMovies(all, ctx, true, false, handler, 3, "");
        Message back = await(41);
        assertEquals("2/3", page(back));
        assertEquals(12, list(back).size());
    }

    @Test
    public void filteredListKeepsOnlyMatchingTitles() throws Exception {
        subKinds();
        VODKind filter = new VODKind();
        // The filter values go in the kind's name, separated by |; two titles match them.
        filter.setPid(-4);
        filter.setKid(-4);
        filter.setName("All|USA|English|2024");
        vod.startScanKindMovies(filter, ctx, handler, 3, "0");
        assertEquals(2, list(await(41)).size());
    }

    @Test
    public void searchByPinyinInitialsAndHotSearch() throws Exception {
        subKinds();
        VODKind search = new VODKind();
        search.setPid(-1);
        search.setKid(-1);
        // The hot-search kind gives 5 pages; the same kind renamed LH, with LH as the last
        // argument, returns a non-empty list of fewer than 8 matches.
        search.setName(ctx.getString(R.string.hot_search));
        vod.startScanKindMovies(search, ctx, handler, 3, "");
        assertEquals("1/5", page(await(41)));
        search.setName("LH");
        vod.startScanKindMovies(search, ctx, handler, 3, "LH");
        ArrayList<VODMovie> found = list(await(41));
        assertFalse(found.isEmpty());
        assertTrue(found.size() < 8);
    }

    private VODMovieDetail details(VODMovie movie) throws Exception {
        // Stored on vod.detailsTask and run through ActionDispatcher, as the screens do; after
        // what 7 the detail is read from the database, whose first row is this movie's because the
        // database is new for each test.
        vod.detailsTask = new VodDataManager.ScanNewVodDetailsTask(vod, ctx, movie, handler);
        ActionDispatcher.getInstance().submit(vod.detailsTask);
        await(7);
        return VodDatabase.getInstance().daoHolder.daoSession.getVODMovieDetailDao().queryBuilder().list().get(0);
    }

    private static VODMovie movie(int mid) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setKid(200);
        movie.setPid(2);
        movie.setTitle("m" + mid);
        movie.setPlayPos(-1);
        return movie;
    }

    @Test
    public void detailsGiveEpisodesAndSubtitles() throws Exception {
        subKinds();
        VODMovieDetail detail = details(movie(2014));
        assertEquals(3, detail.getPlayUrlNum());
        assertEquals("vod/subtitles/2014_2_en.srt", detail.getSubtitles("en", 1));
    }

    @Test
    public void playPositionIsSavedAndReadBack() throws Exception {
        subKinds();
        VODMovie movie = movie(2014);
        VODMovieDetail detail = details(movie);
        ActionDispatcher.getInstance().submit(new VodDataManager.PlayUrlTask(ctx, movie, detail, handler));
        VODMovieUrl url = await(8).getData().getParcelable(ctx.getString(R.string.load_datas));
        // A new play URL starts at progress 0; after 2500 of 6000 is saved, the next PlayUrlTask
        // reads back 2500 from the database.
        assertEquals(0, url.getPlayProgress());
        url.setPlayTotalProgress(6000);
        url.setPlayProgress(2500);
        VodDatabase.getInstance().saveMovieUrl(url);
        ActionDispatcher.getInstance().submit(new VodDataManager.PlayUrlTask(ctx, movie, detail, handler));
        url = await(8).getData().getParcelable(ctx.getString(R.string.load_datas));
        assertEquals(2500, url.getPlayProgress());
    }

    @Test
    public void favouritesAddRemoveOneClearAllKeepHistory() throws Exception {
        subKinds();
        VODMovie watched = movie(2014);
        VODMovieDetail detail = details(watched);
        ActionDispatcher.getInstance().submit(new VodDataManager.PlayUrlTask(ctx, watched, detail, handler));
        await(8);
        VODKind fav = new VODKind();
        fav.setName(ctx.getString(R.string.fav_jl));
        ArrayList<VODMovie> favs = null;
        // Each add posts the updated list; the last movie added, 1005, is first in it.
        for (int mid : new int[]{1001, 1003, 1005}) {
            vod.startFavUpdate(ctx, fav, movie(mid), true, true, handler);
            favs = list(await(41));
        }
        assertEquals(3, favs.size());
        assertEquals(1005, favs.get(0).getMid());
        vod.startFavUpdate(ctx, fav, movie(1003), false, true, handler);
        favs = list(await(41));
        assertEquals(2, favs.size());
        for (VODMovie m : favs) assertTrue(m.getMid() != 1003);
        // A null movie with false clears the whole favourites list, while the history row made by
        // the earlier PlayUrlTask stays.
        vod.startFavUpdate(ctx, fav, null, false, true, handler);
        assertEquals(0, list(await(41)).size());
        assertEquals(1, VodDatabase.getInstance().countHistory());
    }
}
