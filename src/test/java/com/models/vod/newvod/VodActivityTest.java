/*
 * Robolectric tests that drive MainActivity through the extras the home screen sends: a VODKind, a
 * VODMovie, or an int that picks favourites/history or search. setUp starts the server, logs in,
 * clears the VodDatabase and VodDataManager instances and several AppAdapter entries so tests
 * don't see each other's choices. tearDown brings the server path back up, destroys the activity
 * and logs out. The helpers are static and share the static controller, server and app, so
 * VodPlayerTest imports and reuses them; open with non-null extras must run before any helper that
 * reads controller. Keys go through dispatchKeyEvent with a fallback focus search, and
 * Program.settle polls until a condition holds.
 */
package com.models.vod.newvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.rendara.utils.AppAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.cache.ui.FavHistoryFragment;
import app.cache.ui.SearchFragment;
import app.cache.ui.VodDetailFragment;
import app.cache.ui.VodMainFragment;
import app.speech2.ActionDispatcher;
import app.vod.ui.FilterWindow;
import gallavio.VodDataManager;
import standin.StandInServer;
import support.Program;
import vodstore.VodDatabase;

/** The VOD screen as the home screen opens it, logged in by the test's own call, with data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    /**
     * Short names for the key codes, so sequences like key(DOWN, DOWN) read like remote presses.
     */
    static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER, MENU = KeyEvent.KEYCODE_MENU;
    static final int BACK = KeyEvent.KEYCODE_BACK;
    /**
     * Static so the helpers and VodPlayerTest share the running activity; set to null by close.
     */
    static ActivityController<MainActivity> controller;
    static StandInServer server;
    static Context app;

    @Before
    public void setUp() throws Exception {
        server = Program.start();
        Program.logIn();
        app = RuntimeEnvironment.getApplication();
        // Clears the static instances so objects built in an earlier test are not reused through
        // them.
        VodDatabase.instance = null;
        VodDataManager.instance = null;
        // Removes the stored language, resolution, the two type keys and dec_index, so a language,
        // ratio or decoder chosen in one test does not carry into the next.
        for (int key : new int[]{R.string.app_language, R.string.app_resolution, R.string.type_input_key, R.string.type_key_key}) {
            AppAdapter.getInstance().remove(app.getString(key));
        }
        AppAdapter.getInstance().remove("dec_index");
    }

    @After
    public void tearDown() {
        // Brings the path back up in case a test left it down, even when that test failed midway.
        server.setDown("/d9camca7", false);
        close();
        Program.logOut();
    }

    static void close() {
        // Steps the activity through pause, stop and destroy only while it is not yet destroyed,
        // so a screen already torn down is not driven through its lifecycle again.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    /** Starts the VOD screen with the home screen's extras (null: the screen is open); waits until the fragment is ready. */
    static <T extends Fragment> T open(Intent extras, Class<T> type, Predicate<T> ready) throws Exception {
        if (extras != null) {
            close();
            // setClass fills in the target component, and setup() runs create, start and resume,
            // so the fragment work the extras start begins at once.
            controller = Robolectric.buildActivity(MainActivity.class, extras.setClass(app, MainActivity.class)).setup();
        }
        // A one-slot array lets the lambda store the fragment it found; the cast is needed because
        // a generic array can't be created directly.
        T[] found = (T[]) new Fragment[1];
        // settle keeps re-evaluating until a resumed fragment of the type exists and passes ready;
        // on timeout the assertion message names the type.
        assertTrue(type.getSimpleName(), Program.settle(() -> (found[0] = shown(type)) != null && ready.test(found[0])));
        return found[0];
    }

    /**
     * Only a resumed fragment counts, so one kept paused on the back stack is skipped; returns
     * null when none matches.
     */
    static <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        }
        return null;
    }

    /** The kind a home tile sends: read from VodDatabase after a kind scan, as the home screen does. */
    static VODKind homeKind(int kid) throws Exception {
        boolean[] scanned = new boolean[1];
        // The handler callback latches the flag once a message with what 40 arrives; |= keeps it
        // set if other messages follow.
        VodDataManager.getInstance().startScanKinds(app, new Handler(Looper.getMainLooper(), msg -> scanned[0] |= msg.what == 40));
        assertTrue(Program.settle(() -> scanned[0]));
        // Reads the kind back from the database rather than building one, so the extra carries the
        // fields the scan stored.
        return VodDatabase.getInstance().getKind(kid);
    }

    static Intent with(VODKind kind) {
        // The same resource key, R.string.load_datas, carries a kind here and a movie in the other
        // with().
        return new Intent().putExtra(app.getString(R.string.load_datas), kind);
    }

    /** The home screen's history/favourites (1) and search (2) buttons. */
    static Intent list(int which) {
        return new Intent().putExtra("HIS_FAV_SERACH", which);
    }

    /** A title as the lists give it to the detail page. */
    static Intent with(int mid, String title) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setTitle(title);
        // The image URL points at the test server so the detail page's image load can succeed.
        movie.setImg(server.baseUrl() + "/img/vod/" + mid + ".png");
        movie.setPlayPos(-1);
        return new Intent().putExtra(app.getString(R.string.load_datas), movie);
    }

    static View focus() {
        return controller.get().getWindow().getDecorView().findFocus();
    }

    /** Remote keys; where the app leaves a D-pad key unhandled the framework moves the focus. */
    static void key(int... codes) {
        for (int code : codes) pressKey(code);
    }

    private static void pressKey(int code) {
        Activity act = controller.get();
        // The return value tells whether the app consumed the DOWN event; the UP event is sent
        // either way, so each press is paired.
        boolean handled = act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Only the four arrows map to a focus direction; OK, MENU and BACK get 0 and never move
        // the focus here.
        int dir = code == UP ? View.FOCUS_UP : code == DOWN ? View.FOCUS_DOWN
                : code == LEFT ? View.FOCUS_LEFT : code == RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = focus();
        // Focus moves only when the app left an arrow unhandled and some view is focused; if
        // focusSearch finds nothing, the focus stays where it is.
        if (!handled && dir != 0 && focused != null) {
            View next = focused.focusSearch(dir);
            if (next != null) next.requestFocus(dir);
        }
        // Runs the main looper 300 ms ahead after each key, so posted work and delayed page loads
        // run before the next key.
        idle(300);
    }

    static void idle(long ms) {
        // Advances Robolectric's main looper clock by ms and runs every task that falls due in
        // that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A finger flick over a list: dy < 0 moves up. */
    static void fling(RecyclerView list, float dy) {
        // All three events share one down time. The move lands halfway and the up lands at y+dy,
        // 10 ms apart, which makes a quick drag; on a list 600 high with dy = 300, y goes 300 →
        // 450 → 600.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Takes the text of a custom TextView toast when there is one, otherwise the text
        // Robolectric recorded for the latest toast; null when no toast was shown.
        return toast == null ? null : toast.getView() instanceof TextView ? text((TextView) toast.getView()) : ShadowToast.getTextOfLatestToast();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void homeExtrasOpenKindsFavouritesSearchAndDetail() throws Exception {
        // Each non-null extra closes the current activity and starts a new one, so the four
        // screens open independently; kind 2 must be selected in the left list as TV Series.
        VodMainFragment main = open(with(homeKind(2)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        assertEquals("TV Series", main.pKindAdapter.items.get(main.pKindAdapter.selectedIndex).getName());
        open(list(1), FavHistoryFragment.class, f -> f.pageLabel.length() > 0);
        open(list(2), SearchFragment.class, f -> f.movieAdapter.itemCount > 0);
        open(with(2014, "The Three-Day Case"), VodDetailFragment.class, f -> f.movieDetail != null);
    }

    @Test
    public void browseKindsPagesWithTheDpadAndFlingThenFromTheCache() throws Exception {
        VodMainFragment main = open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        // Five top kinds on the left; the right list has six entries, starting with the All entry.
        assertEquals(5, main.pKindAdapter.itemCount);
        assertEquals(app.getString(R.string.all), main.kindAdapter.kinds.get(0).getName());
        assertEquals(6, main.kindAdapter.itemCount);
        // Kind 1 holds 26 titles over 3 pages of 12: 12 + 12 + 2.
        assertEquals("Movies·All (26)", text(main.kindInfoText));
        assertEquals("1/3", text(main.pageInfoText));
        // Each visible card's labels must follow that card's own sub-version string: the 4K label
        // reads 4K only when the string contains 4K, and the subtitle badge shows only when it
        // contains 字幕.
        for (int i = 0; i < main.contentList.getChildCount(); i++) {
            View item = main.contentList.getChildAt(i);
            String version = ((VODMovie) main.movieAdapter.movies.get(main.contentList.getChildAdapterPosition(item))).getSubVer();
            assertEquals(version, version.contains("4K"), text(item.findViewById(R.id.main_movie_label4_v)).equals("4K"));
            assertEquals(version, version.contains("字幕"), item.findViewById(R.id.main_movie_label1_v).getVisibility() == View.VISIBLE);
        }
        // Two RIGHT presses carry the focus out of the side lists onto the first card of the grid.
        key(RIGHT, RIGHT);
        assertEquals(main.contentList.getChildAt(0), focus());
        // Two DOWN presses from the top row turn to the next page; the label is polled because the
        // page arrives later.
        key(DOWN, DOWN);
        assertTrue(Program.settle(() -> text(main.pageInfoText).equals("2/3")));
        key(UP);
        assertTrue(Program.settle(() -> text(main.pageInfoText).equals("1/3")));
        // UP on page 1 has no earlier page, so only the first-page tip toast appears.
        key(UP);
        assertTrue(Program.settle(() -> app.getString(R.string.first_page_tips).equals(toast())));
        fling(main.contentList, 300);
        assertTrue(Program.settle(() -> text(main.pageInfoText).equals("2/3")));
        fling(main.contentList, 300);
        // The third page holds the last 2 of the 26 titles.
        assertTrue(Program.settle(() -> text(main.pageInfoText).equals("3/3") && main.movieAdapter.itemCount == 2));
        fling(main.contentList, 300);
        assertTrue(Program.settle(() -> app.getString(R.string.last_page_tips).equals(toast())));
        // With this path down, the fling back must still show page 2 with its 12 titles, so they
        // can only come from data kept earlier.
        server.setDown("/d9camca7", true);
        fling(main.contentList, -300);
        assertTrue(Program.settle(() -> text(main.pageInfoText).equals("2/3") && main.movieAdapter.itemCount == 12));
    }

    @Test
    public void backFromTheDetailPageTheGridTakesItsFlingsOnce() throws Exception {
        VodMainFragment main = open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        // Clicking the first card opens the detail page, and BACK returns to the same grid
        // fragment.
        main.contentList.getChildAt(0).performClick();
        open(null, VodDetailFragment.class, f -> f.movieDetail != null);
        key(BACK);
        open(null, VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        // Reflection reads the grid's private item touch listeners; after the round trip,
        // flingListener must appear exactly once, not once per return.
        java.lang.reflect.Field touch = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
        touch.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) touch.get(main.contentList)).stream().filter(l -> l == main.flingListener).count());
    }

    @Test
    public void aKindTitleBeginningWithABracketIsShown() throws Exception {
        VodMainFragment main = open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        Bundle page = new Bundle();
        // Builds the page bundle the fragment's handler reads for what 41, reusing the movies
        // already shown, with a kind title that starts with a bracket.
        page.putParcelableArrayList(app.getString(R.string.load_datas), new ArrayList<>(main.movieAdapter.movies));
        page.putString(app.getString(R.string.kind_info_key), "(Classics)·All (3)");
        page.putString(app.getString(R.string.page_info_key), "1/1");
        Message msg = Message.obtain(main.handler, 41);
        msg.setData(page);
        msg.sendToTarget();
        // Lets the queued message run on the main looper before the label is read.
        idle(100);
        assertEquals("(Classics)·All (3)", text(main.kindInfoText));
    }

    @Test
    public void kindsArrivingWhileTheRightPaneHasFocusMarkTheKindTheyChoose() throws Exception {
        VodMainFragment main = open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        // DOWN selects left index 1 and its sub-kinds load; RIGHT then moves the focus into the
        // right pane before a fresh kind scan reports to the fragment's handler.
        key(DOWN);
        assertTrue(Program.settle(() -> main.pKindAdapter.selectedIndex == 1 && main.kindAdapter.itemCount > 0));
        key(RIGHT);
        VodDataManager.getInstance().startScanKinds(app, main.handler);
        // The new kinds reset the selection to index 0, and its label must take the focus colour
        // even though the focus is in the right pane.
        assertTrue(Program.settle(() -> main.pKindAdapter.selectedIndex == 0));
        idle(300);
        TextView first = ((app.vod.search.PKindAdapter.SideMenuViewHolder) main.kindLeftList.findViewHolderForAdapterPosition(0)).labelView;
        assertEquals(main.pKindAdapter.focusColor, first.getCurrentTextColor());
    }

    @Test
    public void theScreenListensForTheAccountOnceAcrossAStopAndStart() throws Exception {
        open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        assertEquals(1, accountListeners());
        // A full pause, stop, restart and resume must still leave a count of 1, not 2.
        controller.pause().stop().restart().resume();
        assertEquals(1, accountListeners());
    }

    static long accountListeners() {
        // Counts only ActListener entries bound to the current activity, so listeners tied to
        // other activity instances are ignored.
        return ActionDispatcher.getInstance().actListeners.stream()
                .filter(l -> l instanceof MainActivity.ActListener && ((MainActivity.ActListener) l).activity == controller.get()).count();
    }

    @Test
    public void filterChoiceRefreshesTheGridWithTheFilteredList() throws Exception {
        VodMainFragment main = open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        // MENU opens the menu popup; its filter button opens the filter window, whose area list
        // fills later.
        key(MENU);
        assertTrue(main.menuPopup.popupWindow.isShowing());
        main.menuPopup.filterButton.performClick();
        assertTrue(Program.settle(() -> main.filterPopup.areaAdapter.itemCount > 0));
        FilterWindow filter = main.filterPopup;
        int usa = 0;
        while (!filter.areaAdapter.kindAt(usa).getName().equals("USA")) usa++;
        // Scrolls to the USA row so its view holder exists before the click.
        filter.areaRv.scrollToPosition(usa);
        idle(100);
        filter.areaRv.findViewHolderForAdapterPosition(usa).itemView.performClick();
        // Choosing the area closes the window and leaves 8 titles on a single page, labelled with
        // the area and its count.
        assertTrue(Program.settle(() -> text(main.pageInfoText).equals("1/1")));
        assertFalse(filter.popupWindow.isShowing());
        assertEquals(8, main.movieAdapter.itemCount);
        assertEquals("USA (8)", text(main.kindInfoText));
    }

    @Test
    public void chosenAppLanguageIsKeptAndTheScreenComesBackInIt() throws Exception {
        VodMainFragment main = open(with(homeKind(1)), VodMainFragment.class, f -> f.movieAdapter.itemCount > 0);
        key(MENU);
        main.menuPopup.languageButton.performClick();
        idle(300);
        // The language list sits in a popup window found as the latest one Robolectric recorded;
        // its third row is 简体中文.
        PopupWindow languages = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = languages.getContentView().findViewById(R.id.language_rv);
        assertEquals("简体中文", text((TextView) list.getChildAt(2)));
        // Keeps the old activity so the test can show that the choice saves zh_CN and recreates
        // the screen.
        MainActivity old = controller.get();
        list.getChildAt(2).performClick();
        assertEquals("zh_CN", AppAdapter.getInstance().getStr(app.getString(R.string.app_language)));
        // shown reads controller.get(), so this passes only once the controller returns the new
        // activity with a resumed main fragment.
        assertTrue(Program.settle(() -> shown(VodMainFragment.class) != null && shown(VodMainFragment.class).pKindAdapter.itemCount > 0));
        assertTrue(old.isDestroyed());
        assertEquals("zh_CN", controller.get().getResources().getConfiguration().getLocales().get(0).toString());
        // The first top kind's name now comes in the new locale.
        assertEquals("电影", shown(VodMainFragment.class).pKindAdapter.items.get(0).getName());
    }

    @Test
    public void detailPageShowsTheTitleAndEpisodesAndItsFavouriteButtonAddsAndRemoves() throws Exception {
        VodDetailFragment detail = open(with(2001, "Moon over Changan"), VodDetailFragment.class, f -> f.movieDetail != null);
        // Checks the text built from movieDetail, then that the image loads and that Play holds
        // the first focus.
        assertEquals("Moon over Changan Mainland China · Mandarin · 2022 · 45min", text(detail.mainTitleText));
        assertEquals("Director: Liu Qing", text(detail.directorText));
        assertEquals("Cast: Zheng Xue,He Ping", text(detail.actorText));
        assertTrue(text(detail.overviewText).contains("Moon over Changan: a 2022 Costume title from Mainland China"));
        assertTrue(Program.settle(() -> detail.smallImage.getDrawable() != null));
        assertEquals(detail.playButton, focus());
        key(RIGHT);
        // 45 episodes are split into a 1-40 page listing 40 and a 41-45 page listing 5.
        assertEquals(Arrays.asList("1-40", "41-45"), detail.upAdapter.pageTitles);
        assertEquals(40, detail.downAdapter.getItemCount());
        // DOWN then RIGHT moves to the second episode page, which lists the remaining 5.
        key(DOWN, RIGHT);
        assertEquals(5, detail.downAdapter.getItemCount());
        // UP and RIGHT reach the favourite button; OK adds the title, and the button switches to
        // its remove label.
        key(UP, RIGHT);
        assertEquals(detail.favButton, focus());
        key(OK);
        assertEquals(app.getString(R.string.vod_unfav), text(detail.favButton));
        key(BACK);
        // The favourites list is read from the database, so the title just added comes first;
        // opening it shows the detail page still favourited.
        FavHistoryFragment favs = open(list(1), FavHistoryFragment.class, f -> f.movieAdapter.count > 0);
        assertEquals("Moon over Changan", favs.movieAdapter.movies.get(0).getTitle());
        favs.contentList.getChildAt(0).performClick();
        VodDetailFragment again = open(null, VodDetailFragment.class, f -> f.movieDetail != null);
        assertEquals(app.getString(R.string.vod_unfav), text(again.favButton));
        // Clicking again removes the favourite; after BACK the list holds none, so readiness waits
        // on the page label instead of the count.
        again.favButton.performClick();
        assertEquals(app.getString(R.string.vod_fav), text(again.favButton));
        key(BACK);
        favs = open(list(1), FavHistoryFragment.class, f -> f.pageLabel.length() > 0);
        assertEquals(0, favs.movieAdapter.count);
    }

    /** Presses a key of the search keyboard shown (OK on it). */
    static void press(SearchFragment search, String key) {
        // keys holds the labels as shown, including multi-line T9 labels; the list is scrolled so
        // the holder at that index exists before the click.
        int at = Arrays.asList(search.keyAdapter.keys).indexOf(key);
        search.keyList.scrollToPosition(at);
        idle(100);
        search.keyList.findViewHolderForAdapterPosition(at).itemView.performClick();
    }

    static boolean shows(SearchFragment search, String prefix) {
        // Ready when the info line starts with the prefix and at least one result is listed.
        return text(search.inputText).startsWith(prefix) && search.movieAdapter.itemCount > 0;
    }

    @Test
    public void searchTypesOnFullAndT9KeysInPinyinAndZhuyinWithHotSearchWhenEmpty() throws Exception {
        SearchFragment search = open(list(2), SearchFragment.class, f -> f.movieAdapter.itemCount > 0);
        // With nothing typed, hot search shows 40 titles over 5 pages, so 8 per page.
        assertEquals("Hot search (40)", text(search.inputText));
        assertEquals("1/5", text(search.moviesPageText));
        // Two DOWN and six RIGHT presses walk from the keyboard to the first result card; two more
        // DOWN turn to page 2.
        key(DOWN, DOWN);
        key(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(search.contentList.getChildAt(0), focus());
        key(DOWN, DOWN);
        assertTrue(Program.settle(() -> text(search.moviesPageText).equals("2/5")));
        press(search, "L");
        press(search, "H");
        // Typing L and H filters the results; the typed letters are the only coloured span in the
        // info line.
        assertTrue(Program.settle(() -> shows(search, "(LH) ")));
        assertEquals("LH", search.inputEdit.getText().toString());
        Spanned info = (Spanned) search.inputText.getText();
        ForegroundColorSpan mark = info.getSpans(0, info.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xff1478fb, mark.getForegroundColor());
        assertEquals("LH", info.subSequence(info.getSpanStart(mark), info.getSpanEnd(mark)).toString());
        // del drops the last letter; the full line for L is kept to compare the other input
        // methods against.
        press(search, "del");
        assertTrue(Program.settle(() -> shows(search, "(L) ")));
        String oneL = text(search.inputText);
        // empty clears the input and brings hot search back.
        press(search, "empty");
        assertTrue(Program.settle(() -> shows(search, "Hot search (40)")));
        assertEquals("", search.inputEdit.getText().toString());
        // On the T9 tab, key 5 opens a popup of its letters; the fourth view is L, which must give
        // the same line as typing L.
        search.t9Tab.performClick();
        press(search, "5\nJKL");
        assertEquals("L", text(search.t9Popup.keyViews[3]));
        search.t9Popup.keyViews[3].performClick();
        assertTrue(Program.settle(() -> shows(search, oneL)));
        search.zhuyinTab.performClick();
        // Zhuyin on the full keyboard: ㄌ must give the same line as L, with only the bracketed
        // input changed.
        search.fullKeyTab.performClick();
        press(search, "ㄌ");
        assertTrue(Program.settle(() -> shows(search, "(ㄌ) ")));
        assertEquals(oneL.replace("(L)", "(ㄌ)"), text(search.inputText));
    }

    static VODMovie title(int mid) {
        // A minimal movie for the database: a mid and a title built from it.
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setTitle("Title " + mid);
        return movie;
    }

    @Test
    public void favouritesAndHistoryPageDeleteOneClearAllAndOpenTheDetailPage() throws Exception {
        // 12 favourites (mids 1001 to 1012) fill page 1 with 10 and page 2 with 2; two titles go
        // to history.
        for (int mid = 1001; mid <= 1012; mid++) VodDatabase.getInstance().addFav(title(mid));
        VodDatabase.getInstance().saveHistory(title(2014));
        VodDatabase.getInstance().saveHistory(title(2001));
        FavHistoryFragment favs = open(list(1), FavHistoryFragment.class, f -> f.movieAdapter.count > 0);
        assertEquals("Favourites (12)", text(favs.kindLabel));
        assertEquals("1/2", text(favs.pageLabel));
        key(RIGHT, RIGHT);
        assertEquals(favs.contentList.getChildAt(0), focus());
        key(DOWN, DOWN);
        assertTrue(Program.settle(() -> text(favs.pageLabel).equals("2/2") && favs.movieAdapter.count == 2));
        // Remembers the title selected on page 2 so the delete can be checked against both stored
        // pages.
        String doomed = favs.movieAdapter.movies.get(favs.movieAdapter.selectedIndex).getTitle();
        // MENU on a card asks to delete it, and the dialog's positive button confirms.
        key(MENU);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Program.settle(() -> text(favs.kindLabel).equals("Favourites (11)")));
        assertEquals(11, VodDatabase.getInstance().countFavs());
        VodDatabase.getInstance().getFavMoviesPage(0).forEach(m -> assertFalse(doomed.equals(m.getTitle())));
        VodDatabase.getInstance().getFavMoviesPage(1).forEach(m -> assertFalse(doomed.equals(m.getTitle())));
        // LEFT, LEFT, DOWN move to the history entry; RIGHT and OK there ask to clear it all,
        // which empties history and leaves the 11 favourites.
        key(LEFT, LEFT, DOWN);
        assertTrue(Program.settle(() -> text(favs.kindLabel).equals("History (2)")));
        key(RIGHT, OK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Program.settle(() -> text(favs.kindLabel).equals("History (0)")));
        assertEquals(11, VodDatabase.getInstance().countFavs());
        // Back on favourites, page 1 shows 10 again, and clicking the second card must open that
        // title's detail page.
        key(LEFT, UP);
        assertTrue(Program.settle(() -> favs.movieAdapter.count == 10));
        favs.contentList.getChildAt(1).performClick();
        VodDetailFragment detail = open(null, VodDetailFragment.class, f -> f.movieDetail != null);
        assertEquals(favs.movieAdapter.movies.get(1).getMid(), detail.movie.getMid());
    }
}
