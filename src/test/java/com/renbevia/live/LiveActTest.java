/*
 * Robolectric tests that drive the live TV activity through its remote-key handling, its list
 * popup and its player view, then check what plays, what the screen shows and what the app store
 * holds. Each test logs in, builds the activity with setup() and polls through Program.settle
 * until playing() reports a source from the video view's player. setUp prepares the speech data
 * when it is not ready and clears stored keys so tests cannot see each other's choices. tearDown
 * clears any forced outage, destroys the activity and logs out. Main-looper time only moves when a
 * test idles it, so delayed work such as the list auto-hide and the digit timeout runs only when a
 * test steps the clock that far.
 */
package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.widget.media.LiveIjkVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.speech.SpeechManager;
import app.speech2.ActionDispatcher;
import databinding.BottomLayoutBinding;
import databinding.ListLayoutBinding;
import parse.PlaylistParser;
import speech.SpeechChalSelector;
import standin.StandInServer;
import support.Program;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The live screen, logged in by the test's own call, with the channel list and streams from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveActTest {
    /**
     * Returned by Program.start; tests mark paths down on it to make stream requests fail.
     */
    private StandInServer server;
    private ActivityController<LiveAct> controller;
    private LiveAct act;

    @Before
    public void setUp() throws Exception {
        server = Program.start();
        SpeechManager speech = SpeechManager.getInstance();
        // Both tasks are called through run() on the test thread, so the channel data is in place
        // before the activity is built.
        if (!speech.isDatasReady()) {
            // What the home screen does on its start and after its login: the speech environment and its data.
            new SpeechManager.InitSpeechEnvTask(speech, RuntimeEnvironment.getApplication(), null).run();
            new SpeechManager.RefreshSpeechDatasTask(speech, RuntimeEnvironment.getApplication(), null).run();
        }
        // Clears the keys the activity keeps between starts (storedFavourites reads FAV-LIST and
        // the decoder test reads dec_index), so each test begins on channel 1 with no favourites
        // and hardware decoding.
        for (String key : new String[]{"FAV-LIST", "CUR-CHAL", "CUR-KIND", "dec_index"}) {
            AppAdapter.getInstance().remove(key);
        }
    }

    @After
    public void tearDown() {
        // Runs before the activity is destroyed, so a test that failed partway does not leave the
        // live path down for the next test.
        server.setDown("/live/", false);
        // controller is null when a test hands the activity off, as the closing test does, so no
        // lifecycle calls are made on it.
        if (controller != null) controller.pause().stop().destroy();
        Program.logOut();
    }

    /**
     * Logs in first, because without an account the screen finishes itself (see the last test). It
     * returns only once a source is playing and fails the test otherwise.
     */
    private void start() throws Exception {
        Program.logIn();
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        act = controller.get();
        assertTrue(Program.settle(() -> playing() != null));
    }

    /**
     * The activity is rebuilt in the same process, so anything the new one restores must come from
     * the app store and not from the old instance.
     */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        start();
    }

    private LiveIjkVideoView video() {
        return LiveAct.getBinding(act).videoView;
    }

    /** The source the player stand-in is playing, or null. */
    private String playing() {
        // A player that exists but reports isPlaying false reads as null, which is how the polls
        // wait for real playback and not just a prepared player.
        IMediaPlayer player = video().mediaPlayer;
        return player != null && player.isPlaying() ? player.getDataSource() : null;
    }

    private String stream(String key) {
        // Uses whatever data host HostUtil holds at call time, so the expected URL follows the
        // host in effect.
        return HostUtil.Ins().getCurDataHost() + "/live/" + key + "/index.m3u8";
    }

    private SpeechChalSelector channels() {
        return LiveAct.getLiveHelper(act);
    }

    private List<String> names(List<Chal> chals) {
        List<String> names = new ArrayList<>();
        for (Chal chal : chals) names.add(chal.getName());
        return names;
    }

    private List<String> favourites() {
        // The favourites kind is looked up by the localized sc_tv label, the same text the kind
        // list shows.
        return names(channels().getChalsForKind(act.getString(R.string.sc_tv)));
    }

    /** The favourites as kept in the app's store. */
    private static List<?> storedFavourites() {
        Object stored = AppAdapter.getInstance().getObj("FAV-LIST");
        // A missing key means no favourites have been saved yet, and is read as an empty list.
        return stored == null ? new ArrayList<>() : (List<?>) stored;
    }

    private static void idle() {
        // Advances 50 ms of main-looper time, far short of the 2 to 10 second delays that tests
        // step through on purpose.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** A remote key pressed and released on the screen. */
    private void key(int code) {
        // Sends both halves because some actions, such as channel up and down, fire only when the
        // key comes up.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** The list popup's window, which has the focus while it shows. */
    private View popup() {
        // getRootView climbs from the list layout to the popup window's root; keys go there and
        // not to the activity because that window holds the focus.
        return LiveAct.getListLayoutBinding(act).getRoot().getRootView();
    }

    private void popupKeys(int... codes) {
        for (int code : codes) {
            popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle();
        }
    }

    /** ENTER held on the popup's focused row until the long press fires. */
    private void popupLongPress() {
        popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idles past the platform long-press timeout plus 100 ms, so the long-press callback
        // posted on key down runs before the up event arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test
    public void loadsTheKindsAndPlaysTheFirstChannelWithHeadersAndSpeed() throws Exception {
        start();
        List<String> kinds = new ArrayList<>();
        for (Kind kind : channels().kinds) kinds.add(kind.getTrueName());
        // Nine kinds: the all-channels label, six kinds from the playlist, then the favourites and
        // decoder kinds after them.
        assertEquals(Arrays.asList(act.getString(R.string.all_tv), "News", "Sports", "Movies", "Kids", "Music", "World",
                act.getString(R.string.sc_tv), act.getString(R.string.decoder)), kinds);
        assertEquals(12, channels().getChalsForKind(act.getString(R.string.all_tv)).size());
        // Passing lower-case "sports" returns the two channels of the kind listed as "Sports".
        assertEquals(Arrays.asList("体育频道", "Sports Plus"), names(channels().getChalsForKind("sports")));
        assertTrue(favourites().isEmpty());
        // The decoder kind holds two rows, hardware then software; choosing one changes decoding
        // and not the stream (see theDecoderRows test).
        assertEquals(Arrays.asList(act.getString(R.string.hw_dec), act.getString(R.string.sf_dec)),
                names(channels().getChalsForKind(act.getString(R.string.decoder))));

        assertEquals(stream("news1"), playing());
        Map<String, String> headers = video().headers;
        // The player view carries the logged-in account's id and token as HTTP headers for the
        // stream request.
        assertEquals("10001", headers.get(act.getString(com.rendara.R.string.http_headers_userid)));
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), headers.get(act.getString(com.rendara.R.string.http_headers_usertoken)));
        // The centre overlay stays hidden while playback runs; the failover test treats it showing
        // as the sign of a player error.
        assertTrue(LiveAct.isCenterHide(act));
        BottomLayoutBinding bottom = LiveAct.getBottomLayoutBinding(act);
        assertEquals("1", bottom.chalIdText.getText().toString());
        assertEquals("新闻综合", bottom.chalNameText.getText().toString());
        // The speed label is filled in later, so it is polled until it shows a number followed by
        // KB/S or MB/S.
        assertTrue(Program.settle(() -> bottom.speedText.getText().toString().matches("[0-9.]+[KM]B/S")));
    }

    /**
     * Every host the code names goes to the one stand-in server (HostUtil.mapHost keeps only the path), so the
     * data hosts cannot be told apart there: the stream is failed by path while the screen retries.
     */
    @Test
    public void aPlayerErrorSwitchesToTheNextDataHostAndReplays() throws Exception {
        // With this stored host list, init puts the backup host first, so the first stream attempt
        // goes to it.
        AppAdapter.getInstance().saveStr(RuntimeEnvironment.getApplication().getString(R.string.cache_spec_api_hosts), "http://backup.example/api/wbtj5hmx");
        HostUtil.Ins().init(RuntimeEnvironment.getApplication(), "http://api.service.example/api/wbtj5hmx");
        // Only the backup host's live path fails, so the retry on the main host can play.
        server.setDown("//backup.example/live/", true);
        try {
            Program.logIn();
            controller = Robolectric.buildActivity(LiveAct.class).setup();
            act = controller.get();
            // Waits for the centre overlay to show, which marks the player error, before taking
            // the failed player.
            assertTrue(Program.settle(() -> video().mediaPlayer != null && !LiveAct.isCenterHide(act)));
            IMediaPlayer failed = video().mediaPlayer;
            // The data source keeps the host it was built from in its /_host/ segment, which shows
            // that the first attempt used the backup host.
            assertTrue(failed.getDataSource().contains("/_host/backup.example/"));
            assertTrue(Program.settle(() -> playing() != null));
            assertTrue(playing().contains("/_host/api.service.example/live/news1/"));
            assertTrue(Program.settle(() -> LiveAct.isCenterHide(act)));
        } finally {
            // Runs even when the test fails, because HostUtil.Ins() is shared and later tests
            // build stream URLs from it.
            server.setDown("//backup.example/live/", false);
            AppAdapter.getInstance().remove(RuntimeEnvironment.getApplication().getString(R.string.cache_spec_api_hosts));
            HostUtil.Ins().init(RuntimeEnvironment.getApplication(), "http://api.service.example/api/wbtj5hmx");
        }
    }

    @Test
    public void enterOpensTheListDpadBrowsesAClickPlaysAndTheChoiceIsRestoredOnTheNextStart() throws Exception {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        assertFalse(LiveAct.isListHide(act));
        ListLayoutBinding list = LiveAct.getListLayoutBinding(act);
        // Nine rows, one for each kind checked in the first test.
        assertEquals(9, list.kindList.getAdapter().getCount());
        // With no key for ten seconds, the list hides itself.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(LiveAct.isListHide(act));

        key(KeyEvent.KEYCODE_ENTER);
        // LEFT moves to the kind column, two DOWNs reach index 2 (Sports), RIGHT enters the
        // channel column and DOWN selects its second row.
        popupKeys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, channels().selectedKindIndex);
        assertEquals("Sports Plus", ((Chal) list.chalList.getSelectedItem()).getName());
        // CENTER on the selected row plays that channel and closes the list.
        popupKeys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Program.settle(() -> stream("sport2").equals(playing())));
        assertTrue(LiveAct.isListHide(act));

        restart();
        assertEquals(stream("sport2"), playing());
        // The restored indexes are 2 and 1, the kind and row chosen before the restart.
        assertEquals(2, channels().kindIndex);
        assertEquals(1, channels().chalIndex);
    }

    @Test
    public void upAndDownSwitchTheChannelOnKeyUp() throws Exception {
        start();
        // Key down alone only moves the shown number to 2; the stream does not change until the
        // key comes up.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle();
        assertEquals("2", LiveAct.getBottomLayoutBinding(act).chalIdText.getText().toString());
        assertEquals(stream("news1"), playing());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(Program.settle(() -> stream("news24").equals(playing())));

        // DOWN from channel 2 goes back to channel 1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Program.settle(() -> stream("news1").equals(playing())));
    }

    @Test
    public void digitsSwitchToThatChannelNumberAfterTheDelayAndAnUnknownNumberDoesNothing() throws Exception {
        start();
        // The digit shows in numText at once. After 2 s the old stream is still playing, and by 3
        // s the switch to channel 5 has happened.
        key(KeyEvent.KEYCODE_5);
        assertEquals("5", LiveAct.getBinding(act).numText.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(stream("news1"), playing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Program.settle(() -> stream("movie1").equals(playing())));
        assertEquals(View.GONE, LiveAct.getBinding(act).numText.getVisibility());

        IMediaPlayer player = video().mediaPlayer;
        // 99 names no channel: after the delay the number is dropped, the player object is the
        // same and chalIndex stays 4, the zero-based index of channel 5.
        key(KeyEvent.KEYCODE_9);
        key(KeyEvent.KEYCODE_9);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, LiveAct.getBinding(act).numText.getVisibility());
        assertSame(player, video().mediaPlayer);
        assertEquals(4, channels().chalIndex);
    }

    @Test
    public void leftAndRightChangeTheVolumeWithinItsBounds() throws Exception {
        start();
        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below the maximum shows that RIGHT raises the volume by exactly one
        // step and that a second RIGHT stays at the maximum; the LEFT half checks the same at
        // zero.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void longPressAddsAFavouriteKeptAcrossARestartAndASecondOneRemovesIt() throws Exception {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        // The first long press on the focused first row adds that channel to favourites; the long
        // press after the restart removes it. The stored list is polled in both cases.
        popupLongPress();
        assertTrue(Program.settle(() -> storedFavourites().contains("新闻综合")));
        assertEquals(Arrays.asList("新闻综合"), favourites());

        restart();
        assertEquals(Arrays.asList("新闻综合"), favourites());
        key(KeyEvent.KEYCODE_ENTER);
        popupLongPress();
        assertTrue(Program.settle(() -> !storedFavourites().contains("新闻综合")));
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void theDecoderRowsSwitchToSoftwareDecodingAndReplay() throws Exception {
        start();
        assertTrue(video().settings.getUsingMediaCodec());
        key(KeyEvent.KEYCODE_ENTER);
        popupKeys(KeyEvent.KEYCODE_DPAD_LEFT);
        // From kind 0, eight DOWNs reach index 8, the decoder kind, which is the last of the nine.
        for (int i = 0; i < 8; i++) popupKeys(KeyEvent.KEYCODE_DPAD_DOWN);
        popupKeys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(act.getString(R.string.sf_dec), ((Chal) LiveAct.getListLayoutBinding(act).chalList.getSelectedItem()).getName());
        // Kept so the test can see that software decoding brings a new player object.
        IMediaPlayer hardware = video().mediaPlayer;
        popupKeys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Program.settle(() -> video().mediaPlayer != hardware && playing() != null));
        // dec_index 1 matches the software row, the second in the decoder kind.
        assertEquals(1, AppAdapter.getInstance().getInt("dec_index"));
        assertFalse(video().settings.getUsingMediaCodec());
        assertEquals(stream("news1"), playing());
        assertTrue(LiveAct.isListHide(act));
    }

    @Test
    public void aYouTubePageChannelPlaysThe720pVariantOfItsPage() throws Exception {
        start();
        // DOWN from the first channel moves to Travel Live, a channel given by a video page
        // instead of a stream.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Travel Live", LiveAct.getBottomLayoutBinding(act).chalNameText.getText().toString());
        // The expected URL is the page's 1280x720 variant on the server's base URL, not a /_host/
        // stream URL.
        String variant = server.baseUrl() + "/live/travel/index.m3u8?variant=1280x720";
        assertTrue(Program.settle(() -> variant.equals(playing())));
    }

    @Test
    public void aPagePlaylistWhoseResolutionIsTheLastAttributeGivesThe720pVariant() throws Exception {
        // For the watch path the handler answers with JSON naming a manifest; for any other path
        // under /plain-page/ it answers with a master playlist in which RESOLUTION is the last
        // attribute of each STREAM-INF line.
        server.path("/plain-page/", (m, p, q, b, h, s) -> StandInServer.Reply.json(p.endsWith("/watch")
                ? "{\"hlsManifestUrl\":\"https:\\/\\/manifest.video-host.example\\/plain-page\\/index.m3u8\"}"
                : "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nhttp://media.example/360.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nhttp://media.example/720.m3u8\n"));
        List<Message> got = Collections.synchronizedList(new ArrayList<>());
        // Each message is copied because the Looper recycles the original after handleMessage
        // returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                got.add(copy);
            }
        };
        // run() works on the test thread and posts its result to the handler; the message with
        // what 81 carries the chosen variant URL in obj.
        new ActionDispatcher.PlaylistFetchTask("https://www.youtube.com/plain-page/watch", handler).run();
        assertEquals("http://media.example/720.m3u8", Program.await(got, 81).obj);
    }

    @Test
    public void aChannelListAnswerThatIsNoJsonObjectLeavesNoChannels() {
        PlaylistParser parser = new PlaylistParser();
        // A body that is not JSON has to leave chalCount at zero without an exception escaping the
        // call.
        parser.loadKinds("Service Unavailable");
        assertEquals(0, parser.chalCount);
    }

    @Test
    public void withoutTheAccountTheScreenClosesWithInfo() throws Exception {
        Program.logOut();
        // Built with no account logged in, the activity finishes with RESULT_OK and an INFO_KEY
        // extra.
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        LiveAct closed = controller.get();
        assertTrue(Program.settle(closed::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
        assertTrue(shadowOf(closed).getResultIntent().hasExtra("INFO_KEY"));
        // Cleared so that tearDown skips the lifecycle calls on this finished activity.
        controller = null;
    }
}
