/*
 * Drives the real screens under Robolectric: the home screen, the live player and the VOD screen
 * are built from their activity classes. A voice click or the search key makes a screen start the
 * recogniser for a result, and answer() replies with the text as if it had been recognised. Each
 * test then follows what the screen does with the parsed meaning, such as a result grid or window,
 * a spoken reply, a channel switch or another screen started, which open() builds so it can be
 * checked as well. Shared singletons (the voice engine, the event bus, stored settings) are reset
 * before each test, and the built screens are torn down after it. Waits on asynchronous work pass
 * a condition to Program.settle and assert its result.
 */
package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ui.VodDetailFragment;
import app.speech2.ActionDispatcher;
import com.android.sotv.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.models.vod.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.renbevia.MainActivity;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.vallarex.live.RecomImgAdapter;
import com.vallarex.live.RecomAdapter;
import com.widget.media.LiveIjkVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import speech.search.MeanType;
import standin.StandInServer;
import support.Program;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import utils.EventBus;
import voice.recom.SpeechRecomFragment;
import voice.recom.VodRecomFragment;

/** Voice commands from the screens: the recogniser's answer delivered as an activity result, with speech data from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    /**
     * The voice engine of the current test, taken after the singleton has been reset.
     */
    private SpeechManager speech;
    /**
     * controller holds the screen a test builds; opened holds a screen that one started, built
     * with open().
     */
    private ActivityController<? extends Activity> controller, opened;

    @Before
    public void setUp() throws Exception {
        Program.start();
        // A fresh voice engine per test: its data lives in this test's files.
        SpeechManager.instance = null;
        speech = SpeechManager.getInstance();
        // Event bus state and the stored current channel, kind, favourites and recogniser language
        // are cleared so that one test's choices, such as the language set through the voice menu,
        // do not reach the next.
        EventBus.getInstance().fragments.clear();
        EventBus.getInstance().count = 0;
        for (String key : new String[]{"CUR-CHAL", "CUR-KIND", "FAV-LIST"}) AppAdapter.getInstance().remove(key);
        AppAdapter.getInstance().remove(RuntimeEnvironment.getApplication().getString(R.string.voice_extra_language));
    }

    @After
    public void tearDown() {
        // Home is never destroyed: its destroy ends the process.
        if (opened != null) opened.pause().stop().destroy();
        if (controller != null && !(controller.get() instanceof MainActivity)) controller.pause().stop().destroy();
        // Undoes the Program.logIn done by the screen helpers.
        Program.logOut();
    }

    /** Speech data set up and refreshed, as the screens' own start and login do. */
    private void ready() throws Exception {
        // What the screen has already handed to the voice engine runs first.
        speech.singleExecutor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // Only the missing steps run: init when no index exists yet, and refresh when the data
        // isn't ready. Both run with no handler to report to.
        if (speech.speechIndex == null) new SpeechManager.InitSpeechEnvTask(speech, RuntimeEnvironment.getApplication(), null).run();
        if (!speech.isDatasReady()) new SpeechManager.RefreshSpeechDatasTask(speech, RuntimeEnvironment.getApplication(), null).run();
        // Either way, the data must be ready at this point.
        assertTrue(speech.isDatasReady());
    }

    /** The platform TTS is up (created by the home screen, or here for the other screens). */
    private void ttsUp() {
        // Created here only when the home screen has not already made one; the init listener is
        // then called with SUCCESS in both cases so that speak works.
        if (speech.tts == null) speech.tts = new TextToSpeech(RuntimeEnvironment.getApplication(), new TtsInitListener(speech));
        shadowOf(speech.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private String spoken() {
        // Null until something has been spoken.
        return shadowOf(speech.tts).getLastSpokenText();
    }

    private MainActivity home() throws Exception {
        // Logged in before the home screen is built; setup() then takes the screen through create,
        // start and resume.
        Program.logIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = (MainActivity) controller.get();
        ttsUp();
        return act;
    }

    private LiveAct live(Intent intent) throws Exception {
        Program.logIn();
        // Unlike home, the live screen is built only after speech data and TTS are ready.
        ready();
        ttsUp();
        // What the home screen's start does before: the translator (and its cache) for the result lists.
        new ActionDispatcher.TranslatorInitTask(new Handler(Looper.getMainLooper())).run();
        controller = Robolectric.buildActivity(LiveAct.class, intent).setup();
        LiveAct act = (LiveAct) controller.get();
        // Returns only once a stream is playing, so every live test starts from a playing channel.
        assertTrue(Program.settle(() -> playing(act) != null));
        return act;
    }

    private static String playing(LiveAct act) {
        LiveIjkVideoView video = LiveAct.getBinding(act).videoView;
        IMediaPlayer player = video.mediaPlayer;
        // Gives the data source only while the player exists and is playing; otherwise null, which
        // the settle conditions treat as not yet.
        return player != null && player.isPlaying() ? player.getDataSource() : null;
    }

    private static String stream(String key) {
        // For example, stream("kids1") is the current data host followed by
        // "/live/kids1/index.m3u8", the URL compared with the playing source.
        return HostUtil.Ins().getCurDataHost() + "/live/" + key + "/index.m3u8";
    }

    private static void key(Activity act, int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Sends down then up, as a remote does, followed by 50 ms of main-looper time for the work
        // the key posts.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** D-pad down on a grid: the key goes to the focused item, and, not taken, the focus goes one row down. */
    private static void down(RecyclerView rv, int span) {
        View item = rv.findContainingItemView(rv.findFocus());
        item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // The item one row below sits span positions further on: with span 3, item 4 leads to item
        // 7.
        int below = rv.getChildAdapterPosition(item) + span;
        // On the last row there is no item below, so the focus is left where it is.
        if (below < rv.getAdapter().getItemCount()) {
            rv.scrollToPosition(below);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Scrolled first because the row below may not be laid out yet, and findViewByPosition
            // returns null for such a position.
            rv.getLayoutManager().findViewByPosition(below).requestFocus();
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The recogniser the screen started (request 65534) answers with the spoken text. */
    private static void answer(Activity act, String text) {
        ShadowActivity shadow = shadowOf(act);
        // Consumes the next started-for-result request, so a second call looks at the next
        // recogniser start.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertNotNull("no recogniser started", asked);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(65534, asked.requestCode);
        // The result carries one recognised text in EXTRA_RESULTS and is returned for the
        // request's own intent with RESULT_OK.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(text))));
    }

    private static void voiceOnHome(MainActivity act, String text) {
        act.findViewById(R.id.main_voice_root_v).performClick();
        // Idled so the click's work runs and the recogniser request exists before answer looks for
        // it.
        ShadowLooper.idleMainLooper();
        answer(act, text);
    }

    /** The list of the live result window (a private field of the screen) once it shows that many rows. */
    private static RecyclerView resultWindowList(LiveAct act, String field, int rows) throws Exception {
        // The window is a private field, so it is read by reflection; its popupWindow and listView
        // are read through getField, which finds public fields only.
        java.lang.reflect.Field f = LiveAct.class.getDeclaredField(field);
        f.setAccessible(true);
        Object window = f.get(act);
        PopupWindow popup = (PopupWindow) window.getClass().getField("popupWindow").get(window);
        RecyclerView list = (RecyclerView) window.getClass().getField("listView").get(window);
        // Returns only when the popup is showing and the list holds exactly the given number of
        // rows.
        assertTrue(Program.settle(() -> popup.isShowing() && list.getAdapter().getItemCount() == rows));
        return list;
    }

    /** The home result grid once its page holds that many items. */
    private static SpeechRecomFragment resultGrid(MainActivity act, int items) throws InterruptedException {
        // Fails unless the container shows a SpeechRecomFragment whose adapter holds exactly the
        // given number of items.
        assertTrue(Program.settle(() -> shownIn(act) instanceof SpeechRecomFragment
                && ((SpeechRecomFragment) shownIn(act)).adapter != null
                && ((SpeechRecomFragment) shownIn(act)).adapter.getItemCount() == items));
        return (SpeechRecomFragment) shownIn(act);
    }

    private static Fragment shownIn(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The next screen the activity started (skipping the recogniser requests already answered). */
    private static Intent started(Activity act) throws InterruptedException {
        Intent[] next = new Intent[1];
        Program.settle(() -> {
            // Each call consumes one started intent. Intents with no component, such as the
            // recogniser requests, are dropped and the search goes on.
            Intent i = shadowOf(act).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        // Asserted separately because the result of settle is ignored here.
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    /** The screen another one started, built from its intent. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent must name the expected class before the screen is built; it is stored in
        // opened so tearDown destroys it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(type, intent).setup();
        return type.cast(opened.get());
    }

    private static MeanParser parserOf(Intent intent) {
        // Reads the meaning the intent carries under the speech_mean_parser key.
        return intent.getParcelableExtra(RuntimeEnvironment.getApplication().getString(R.string.speech_mean_parser));
    }

    @Test
    public void homeTitleShowsTheResultGridPagedWithTheDpadAndAChosenItemOpensItsScreen() throws Exception {
        MainActivity act = home();
        ready();
        voiceOnHome(act, "李文的电影");
        // The first page shows 9 titles, and the phrase gives 2 pages.
        SpeechRecomFragment grid = resultGrid(act, 9);
        assertEquals(2, grid.parser.getPageNum());
        TitleData first = grid.adapter.getItemObject(0);

        RecyclerView rv = grid.recyclerView;
        assertNotNull(rv.findFocus());
        // Down through the rows: on the last row it asks for the next page.
        for (int i = 0; i < 3 && grid.adapter.getItemObject(0) == first; i++) down(rv, grid.spanCount);
        // The second page holds the remaining 8 titles, so the phrase matches 9 + 8 = 17 titles in
        // all.
        assertTrue(Program.settle(() -> grid.adapter != null && grid.adapter.getItemCount() == 8));
        // The page index is zero-based, so 1 is the second page.
        assertEquals(1, grid.parser.getPageIndex());
        assertFalse(first.getSrcText().equals(grid.adapter.getItemObject(0).getSrcText()));

        TitleData chosen = grid.adapter.getItemObject(0);
        // Idled so the grid is laid out before position 0 is looked up and clicked.
        ShadowLooper.idleMainLooper();
        rv.getLayoutManager().findViewByPosition(0).performClick();
        // The click starts the VOD screen, which is built here and must show the detail of the
        // chosen title, matched by mid.
        BaseActivity vod = open(com.models.vod.newvod.MainActivity.class, started(act));
        assertTrue(Program.settle(() -> shownIn(vod) instanceof VodDetailFragment));
        assertEquals(chosen.getMid(), ((VodDetailFragment) shownIn(vod)).movie.getMid());
    }

    @Test
    public void onHomeAChosenChannelPlaysInLiveAndAChosenCatchUpItemOpensCatchUp() throws Exception {
        MainActivity act = home();
        ready();
        voiceOnHome(act, "少儿频道");
        SpeechRecomFragment grid = resultGrid(act, 1);
        // The single result for the channel name is that channel.
        assertEquals("少儿频道", grid.adapter.getItemObject(0).getSrcText());
        grid.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        LiveAct live = open(LiveAct.class, started(act));
        // The live screen that was started plays that channel's stream.
        assertTrue(Program.settle(() -> stream("kids1").equals(playing(live))));

        // The grid on show takes the next result in place.
        voiceOnHome(act, "Morning Report");
        // An effectively final copy so the lambda can use it.
        SpeechRecomFragment same = grid;
        assertTrue(Program.settle(() -> "Morning Report".equals(same.adapter.getItemObject(0).getSrcText())));
        // The container still holds the same fragment, not a new one.
        assertEquals(same, shownIn(act));
        grid.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        // Clicking a catch-up item starts the playback screen.
        assertEquals(PlaybackAct.class.getName(), started(act).getComponent().getClassName());
    }

    @Test
    public void openLiveVodAndCatchUpStartThoseScreens() throws Exception {
        MainActivity act = home();
        ready();
        String[][] cases = {{"打开直播", LiveAct.class.getName()},
                {"打开点播", com.models.vod.newvod.MainActivity.class.getName()},
                {"打开回看", PlaybackAct.class.getName()}};
        for (String[] c : cases) {
            voiceOnHome(act, c[0]);
            // The phrase is the failure message, naming the case that failed.
            assertEquals(c[0], c[1], started(act).getComponent().getClassName());
        }
    }

    @Test
    public void aChannelNumberOnHomeStartsLiveWithThatNumber() throws Exception {
        MainActivity act = home();
        ready();
        // On home, the search key starts the recogniser just as the voice view does.
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "第五台");
        Intent intent = started(act);
        // The started live screen receives the parsed number meaning in its intent.
        assertEquals(MeanType.MEAN_NUM_SWITCH, parserOf(intent).getMeanType());
        LiveAct live = open(LiveAct.class, intent);
        assertTrue(Program.settle(() -> stream("movie1").equals(playing(live))));
        // The spoken number 5 becomes channel index 4, one less.
        assertEquals(4, LiveAct.getLiveHelper(live).chalIndex);
    }

    @Test
    public void inLiveAChannelNumberSwitchesToThatChannel() throws Exception {
        LiveAct act = live(new Intent());
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "第五台");
        assertTrue(Program.settle(() -> stream("movie1").equals(playing(act))));
        assertEquals(4, LiveAct.getLiveHelper(act).chalIndex);
    }

    @Test
    public void nothingFoundIsSpokenAsNoChannel() throws Exception {
        MainActivity act = home();
        ready();
        voiceOnHome(act, "没有这个节目");
        // Waits until the TTS's last text is the no-channel reply.
        assertTrue(Program.settle(() -> act.getString(R.string.speech_no_chal).equals(spoken())));
    }

    @Test
    public void withoutSpeechDataTheVoiceButtonSpeaksNotReady() throws Exception {
        // The speech data host does not answer, so the data the home screen asks for never gets ready.
        StandInServer server = Program.start();
        // Requests under /lucene/ fail while the path is down; it is restored in finally so later
        // tests get the data.
        server.setDown("/lucene/", true);
        try {
            MainActivity act = home();
            act.findViewById(R.id.main_voice_root_v).performClick();
            ShadowLooper.idleMainLooper();
            // The click speaks the not-ready reply at once and starts no recogniser.
            assertEquals(act.getString(R.string.speech_not_work_no_init_over), spoken());
            assertNull(shadowOf(act).getNextStartedActivityForResult());
        } finally {
            server.setDown("/lucene/", false);
        }
    }

    @Test
    public void theVoiceMenuKeepsTheChosenLanguageForTheRecogniser() throws Exception {
        MainActivity act = home();
        ready();
        act.findViewById(R.id.main_voice_set_v).performClick();
        ShadowLooper.idleMainLooper();
        // The latest popup window recorded by the application shadow, which is the voice menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup list = menu.getContentView().findViewById(R.id.voice_menu_list_v);
        // The last language row is chosen; its tag holds the language code.
        View last = list.getChildAt(list.getChildCount() - 1);
        last.performClick();
        ShadowLooper.idleMainLooper();
        // Choosing a row closes the menu and stores the code under the voice_extra_language key.
        assertFalse(menu.isShowing());
        String code = (String) last.getTag();
        assertEquals(code, AppAdapter.getInstance().getStr(act.getString(R.string.voice_extra_language)));

        act.findViewById(R.id.main_voice_root_v).performClick();
        ShadowLooper.idleMainLooper();
        // The next recogniser request carries the stored code as EXTRA_LANGUAGE.
        assertEquals(code, shadowOf(act).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void inLiveATitleOfManyShowsTheResultWindowWithTranslatedNames() throws Exception {
        LiveAct act = live(new Intent());
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "李文的电影");
        // The live result window shows 8 titles per page, one fewer than the home grid's 9 for the
        // same phrase.
        RecyclerView list = resultWindowList(act, "recomImgWindow", 8);
        RecomImgAdapter adapter = (RecomImgAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TitleData item = adapter.getItemObject(i);
            assertNotNull(item.getShowName());
            // Each shown name contains its source text, using the translator started in live().
            assertTrue(item.getShowName(), item.getShowName().contains(item.getSrcText()));
        }
        // D-pad down on the last row asks for the next page.
        String first = adapter.getItemObject(0).getSrcText();
        // The last row is focused and receives D-pad down directly.
        View last = list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        last.requestFocus();
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Done once the list holds titles again and its first title differs from the one before.
        assertTrue(Program.settle(() -> adapter.getItemCount() > 0 && !first.equals(adapter.getItemObject(0).getSrcText())));
    }

    /** The picture of the result window's row at pos, or null. */
    private static Drawable picture(RecyclerView list, int pos) {
        View row = list.getLayoutManager().findViewByPosition(pos);
        // Null when the row is not laid out.
        return row == null ? null : ((ImageView) row.findViewById(R.id.recom_img_img_textv)).getDrawable();
    }

    @Test
    public void inLiveAResultWithoutAnImageShowsNoPictureOfTheResultBefore() throws Exception {
        LiveAct act = live(new Intent());
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "李文的电影");
        RecyclerView list = resultWindowList(act, "recomImgWindow", 8);
        RecomImgAdapter adapter = (RecomImgAdapter) list.getAdapter();
        // A title with an image path is loaded into row 0 first, so the ImageView has a picture
        // that could carry over.
        TitleData poster = new TitleData();
        poster.setShowName("有图");
        poster.setImg("/img/vod/1001.png");
        adapter.loadDatas(Collections.singletonList(poster), 0);
        assertTrue(Program.settle(() -> picture(list, 0) != null));
        TitleData plain = new TitleData();
        plain.setShowName("无图");
        // The same row then gets a title with no image.
        adapter.loadDatas(Collections.singletonList(plain), 0);
        // Waits until the row's text shows the new title, so its binding has run.
        assertTrue(Program.settle(() -> {
            View row = list.getLayoutManager().findViewByPosition(0);
            return row != null && "无图".equals(((TextView) row.findViewById(R.id.recom_img_item_textv)).getText().toString());
        }));
        // The row must show no picture, not the previous title's one.
        assertNull(picture(list, 0));
    }

    @Test
    public void inLiveATitleOfSeveralChannelsListsThemAndAChosenOnePlays() throws Exception {
        LiveAct act = live(new Intent());
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "我要看频道");
        // The phrase matches three channels, listed in the plain result window.
        RecyclerView list = resultWindowList(act, "recomWindow", 3);
        RecomAdapter adapter = (RecomAdapter) list.getAdapter();
        int kids = -1;
        // The kids channel's position is found by its source text, since the list order is not
        // checked.
        for (int i = 0; i < adapter.getItemCount(); i++) if ("少儿频道".equals(adapter.getItemObject(i).getSrcText())) kids = i;
        list.getLayoutManager().findViewByPosition(kids).performClick();
        // Clicking it plays its stream in the same screen.
        assertTrue(Program.settle(() -> stream("kids1").equals(playing(act))));
    }

    @Test
    public void inLiveATitleInAnotherKindThanThePlayingOneSwitchesToIt() throws Exception {
        LiveAct act = live(new Intent());
        // Play the second sports channel from the list: the sports kind (two channels) is the playing one.
        key(act, KeyEvent.KEYCODE_ENTER);
        // Keys go to the channel list's root view, so they reach that window and not the activity.
        View popup = LiveAct.getListLayoutBinding(act).getRoot().getRootView();
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The choice made in the list plays the second sports stream.
        assertTrue(Program.settle(() -> stream("sport2").equals(playing(act))));

        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "我要看音乐之声");
        // A voice title from another kind plays its stream, and the spoken reply names it.
        assertTrue(Program.settle(() -> stream("music1").equals(playing(act))));
        assertTrue(Program.settle(() -> spoken() != null && spoken().contains("音乐之声")));
    }

    @Test
    public void inLivePlayControlSwitchesToTheNextAndPreviousChannel() throws Exception {
        LiveAct act = live(new Intent());
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "下一个台");
        // Next from the starting channel plays news24; previous then goes back to news1.
        assertTrue(Program.settle(() -> stream("news24").equals(playing(act))));
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, "上一个台");
        assertTrue(Program.settle(() -> stream("news1").equals(playing(act))));
    }

    /** The VOD screen, started with speech data ready, after the voice key and the answer said. */
    private BaseActivity vodAsked(String said) throws Exception {
        Program.logIn();
        ready();
        ttsUp();
        // The VOD screen is built with no intent extras.
        controller = Robolectric.buildActivity(com.models.vod.newvod.MainActivity.class).setup();
        BaseActivity act = (BaseActivity) controller.get();
        // Idled so the screen's start finishes before the search key is sent.
        ShadowLooper.idleMainLooper();
        key(act, KeyEvent.KEYCODE_SEARCH);
        answer(act, said);
        return act;
    }

    @Test
    public void inVodATitleShowsTheVodResultGridAndAChosenItemItsDetailPage() throws Exception {
        BaseActivity act = vodAsked("李文的电影");
        assertTrue(Program.settle(() -> shownIn(act) instanceof VodRecomFragment
                && ((VodRecomFragment) shownIn(act)).adapter != null
                && ((VodRecomFragment) shownIn(act)).adapter.getItemCount() > 0));
        // The spoken reply carries the count 17, matching the 9 + 8 titles the same phrase gives
        // on the home grid.
        assertTrue(spoken().contains("17"));

        VodRecomFragment grid = (VodRecomFragment) shownIn(act);
        TitleData first = grid.adapter.getItemObject(0);
        // Moves down at most four rows, stopping once the first item changes.
        for (int i = 0; i < 4 && grid.adapter.getItemObject(0) == first; i++) down(grid.recyclerView, grid.spanCount);
        assertTrue(Program.settle(() -> grid.adapter.getItemCount() > 0 && grid.adapter.getItemObject(0) != first));
        // After paging, the grid is on page index 1.
        assertEquals(1, grid.parser.getPageIndex());

        TitleData chosen = grid.adapter.getItemObject(0);
        ShadowLooper.idleMainLooper();
        grid.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        // In VOD the detail opens in the same screen's container rather than in a new screen.
        assertTrue(Program.settle(() -> shownIn(act) instanceof VodDetailFragment));
        assertEquals(chosen.getMid(), ((VodDetailFragment) shownIn(act)).movie.getMid());
    }

    @Test
    public void theResultGridsComeBackWhenTheSystemRecreatesTheirScreen() throws Exception {
        BaseActivity act = vodAsked("李文的电影");
        assertTrue(Program.settle(() -> shownIn(act) instanceof VodRecomFragment));
        // recreate destroys and rebuilds the activity, and the VOD grid must be back in the new
        // instance's container. The home grid is then built by the new screen's fragment factory
        // from its class name alone, as the system does, which needs a public no-argument
        // constructor.
        FragmentActivity again = (FragmentActivity) controller.recreate().get();
        assertTrue(shownIn(again) instanceof VodRecomFragment);
        // The home grid the same way the system recreates it.
        assertTrue(again.getSupportFragmentManager().getFragmentFactory()
                .instantiate(again.getClassLoader(), SpeechRecomFragment.class.getName()) instanceof SpeechRecomFragment);
    }
}
