/*
 * Plays titles on the VOD detail page through the ijkplayer classes against the test server,
 * reusing VodActivityTest's setUp, tearDown and static helpers. play opens the page, presses OK
 * and waits until the page is prepared and playing. source reads the player's data source, and
 * episode builds the expected URL with the host in its path. Several tests point
 * StandInServer.PROPERTY at a local socket for one step and restore it in finally, so later
 * requests reach the test server again.
 */
package com.models.vod.newvod;

import static com.models.vod.newvod.VodActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import app.cache.ui.VodDetailFragment;
import app.speech2.ActionDispatcher;
import app.subtitle.SubHelper;
import app.subtitle.settings.AbsSubSetMenuPage;
import app.subtitle.settings.SubSetMainPage;
import standin.StandInServer;
import support.Program;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/** Playing on the VOD detail page: the ijkplayer stand-in plays the stand-in server's episodes. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    /**
     * The host under which episodes are served by default; episode(VOD, ...) gives the URL
     * expected there.
     */
    private static final String VOD = "api.service.example";
    /**
     * An instance only for its setUp and tearDown; everything else in VodActivityTest is static.
     */
    private final VodActivityTest screen = new VodActivityTest();
    /**
     * Set by open, so source and the tests read the page opened last.
     */
    private VodDetailFragment detail;

    @Before
    public void setUp() throws Exception {
        screen.setUp();
    }

    @After
    public void tearDown() {
        screen.tearDown();
    }

    private VodDetailFragment open(int mid, String title) throws Exception {
        return detail = VodActivityTest.open(VodActivityTest.with(mid, title), VodDetailFragment.class, f -> f.movieDetail != null);
    }

    /** Opens the title's detail page and presses Play (the page gives it the focus); waits until it plays. */
    private VodDetailFragment play(int mid, String title) throws Exception {
        open(mid, title);
        key(OK);
        assertTrue(Program.settle(() -> detail.prepared && detail.videoView.isPlaying()));
        return detail;
    }

    private String source() {
        return detail.videoView.mediaPlayer.getDataSource();
    }

    /** The episode's media on the VOD host named (the stand-in server keeps hosts apart in the path). */
    private static String episode(String host, int mid, int n) {
        // Example: host vod-b.example, mid 2014, episode 1 gives the base URL followed by
        // /_host/vod-b.example/vod/media/2014/1.wav.
        return server.baseUrl() + "/_host/" + host + "/vod/media/" + mid + "/" + n + ".wav";
    }

    @Test
    public void playStartsTheEpisodeWithTheRequestHeadersAndResumesFromTheSavedPosition() throws Exception {
        play(2014, "The Three-Day Case");
        assertEquals(episode(VOD, 2014, 1), source());
        Map<String, String> headers = detail.videoView.headers;
        // Media requests carry the user id and the token UsrInfo holds.
        assertEquals("10001", headers.get(app.getString(com.rendara.R.string.http_headers_userid)));
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), headers.get(app.getString(com.rendara.R.string.http_headers_usertoken)));
        // Advances the clock 90 s so playback passes 90 000 ms; after BACK and reopening, play
        // must resume within 10 s after that point instead of from 0.
        idle(90_000);
        int watched = detail.videoView.getCurrentPosition();
        assertTrue(watched >= 90_000);
        key(BACK);
        play(2014, "The Three-Day Case");
        int at = detail.videoView.getCurrentPosition();
        assertTrue(at + " after " + watched, at >= watched && at < watched + 10_000);
    }

    @Test
    public void completionPlaysTheNextEpisodeAndAfterTheLastShowsTheTip() throws Exception {
        play(2014, "The Three-Day Case");
        for (int n = 2; n <= 3; n++) {
            // Idling one episode's length ends it; episode 2 and then 3 must start, with the title
            // ending in its number.
            idle(detail.durationMs);
            String next = episode(VOD, 2014, n);
            assertTrue(Program.settle(() -> next.equals(source()) && detail.videoView.isPlaying()));
            assertTrue(text(detail.titleText).endsWith(String.valueOf(n)));
        }
        // After the third there is no next episode: the tip shows and the source stays on episode
        // 3.
        idle(detail.durationMs);
        assertTrue(detail.playTipsText.isShown());
        assertEquals(episode(VOD, 2014, 3), source());
    }

    @Test
    public void dpadSeeksPausesResumesInFullScreenAndBackLeavesIt() throws Exception {
        play(2014, "The Three-Day Case");
        // OK while playing goes full screen: the content hides and the video view takes the focus.
        key(OK);
        assertFalse(detail.contentRoot.isShown());
        assertEquals(detail.videoView, focus());
        int from = detail.videoView.getCurrentPosition();
        // The first RIGHT shows the controls. After two more and a 500 ms idle the position must
        // be at least 60 s ahead, and one LEFT must bring it back into the 30 to 60 s range.
        key(RIGHT);
        assertTrue(detail.videoCtrlRoot.isShown());
        key(RIGHT, RIGHT);
        idle(500);
        assertTrue(detail.videoView.getCurrentPosition() >= from + 60_000);
        key(LEFT);
        idle(500);
        int back = detail.videoView.getCurrentPosition();
        assertTrue(back >= from + 30_000 && back < from + 60_000);
        key(OK);
        assertFalse(detail.videoView.isPlaying());
        key(OK);
        assertTrue(detail.videoView.isPlaying());
        // The first BACK only hides the controls; the second leaves full screen and gives the
        // focus back to Play.
        key(BACK);
        assertFalse(detail.videoCtrlRoot.isShown());
        assertFalse(detail.contentRoot.isShown());
        key(BACK);
        assertTrue(detail.contentRoot.isShown());
        assertEquals(detail.playButton, focus());
    }

    @Test
    public void ratioButtonsGiveFourThirdsAndSixteenNinthsAndKeepTheChoice() throws Exception {
        play(2014, "The Three-Day Case");
        View render = detail.videoView.renderView;
        detail.ratio43Button.performClick();
        idle(100);
        // The delta allows for rounding: for 4:3, 4·height must be within 3 of 3·width, e.g. width
        // 1280 with height 960 gives 3840 on both sides. Each choice is saved under app_resolution
        // as 5 or 4.
        assertEquals(4 * render.getHeight(), 3 * render.getWidth(), 3);
        assertEquals(5, AppAdapter.getInstance().getInt(app.getString(R.string.app_resolution)));
        detail.ratio169Button.performClick();
        idle(100);
        assertEquals(16 * render.getHeight(), 9 * render.getWidth(), 9);
        assertEquals(4, AppAdapter.getInstance().getInt(app.getString(R.string.app_resolution)));
    }

    @Test
    public void decoderButtonSwitchesTheDecoderAndReplaysFromThePosition() throws Exception {
        play(2014, "The Three-Day Case");
        // Software first, then hardware: each round plays 60 s more and clicks decode. It then
        // expects a toast naming the decoder, a new player that plays, a matching MediaCodec
        // setting and no rewind.
        for (boolean hardware : new boolean[]{false, true}) {
            idle(60_000);
            IMediaPlayer before = detail.videoView.mediaPlayer;
            int at = detail.videoView.getCurrentPosition();
            detail.decodeButton.performClick();
            idle(100);
            assertEquals(app.getString(R.string.change_dec, app.getString(hardware ? R.string.hw_dec : R.string.sf_dec)), toast());
            assertTrue(Program.settle(() -> detail.videoView.mediaPlayer != before && detail.videoView.isPlaying()));
            assertEquals(hardware, detail.videoView.playerSettings.getUsingMediaCodec());
            assertTrue(detail.videoView.getCurrentPosition() >= at);
        }
    }

    /** Opens episode 1 of 2014 and plays it; its media request goes to silent, which takes it and never answers. */
    private void playUnanswered(ServerSocket silent) throws Exception {
        open(2014, "The Three-Day Case");
        // The base URL points at the silent socket only while OK starts the load.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
        try {
            key(OK);
            // Waits only for a player to exist; it never prepares, because the socket never
            // answers.
            assertTrue(Program.settle(() -> detail.videoView.mediaPlayer != null));
        } finally {
            System.setProperty(StandInServer.PROPERTY, server.baseUrl());
        }
    }

    @Test
    public void stallPastTheWatchdogSwitchesTheVodHostAndRetries() throws Exception {
        // Saves a second API host and re-initialises HostUtil, after which the first media request
        // goes to vod-b.example.
        AppAdapter.getInstance().saveStr(app.getString(com.rendara.R.string.cache_spec_api_hosts), "http://vod-b.example/api");
        HostUtil.Ins().init(app, ActionDispatcher.getInstance().dev.getInnerHost());
        try (ServerSocket silent = new ServerSocket(0)) {
            playUnanswered(silent);
            assertTrue(source(), source().endsWith("/_host/vod-b.example/vod/media/2014/1.wav"));
            // At 29 s the player is still unprepared; by 30 s it must have moved to the VOD host
            // and be playing there.
            idle(29_000);
            assertFalse(detail.prepared);
            idle(1_000);
            assertTrue(Program.settle(() -> episode(VOD, 2014, 1).equals(source()) && detail.videoView.isPlaying()));
        } finally {
            // Removes the extra host and re-initialises, so later tests see the default host list.
            AppAdapter.getInstance().remove(app.getString(com.rendara.R.string.cache_spec_api_hosts));
            HostUtil.Ins().init(app, ActionDispatcher.getInstance().dev.getInnerHost());
        }
    }

    @Test
    public void leavingWhileAnEpisodeLoadsStopsItsWatchdog() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            playUnanswered(silent);
            // Stopping while the episode loads must release the player and leave no pending
            // message with what 25 on the page's handler.
            controller.pause().stop();
            assertNull(detail.videoView.mediaPlayer);
            assertFalse(detail.handler.hasMessages(25));
        }
    }

    @Test
    public void aSubtitleDownloadCutShortIsFetchedWholeTheNextTime() throws Exception {
        String url = "http://data.example/vod/subtitles/1003_1_en.srt";
        String[] path = new String[1];
        // The callback records the subtitle path from the message data; path stays null until a
        // message carries one.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> (path[0] = msg.getData().getString(app.getString(R.string.sub_src_path))) != null);
        try (ServerSocket cut = new ServerSocket(0)) {
            // The peer reads the request headers up to the blank line, then promises 4000 bytes
            // but sends far fewer before closing, so the download is cut short.
            Thread peer = new Thread(() -> {
                try (Socket s = cut.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4000\r\n\r\n1\n00:00:01,000 --> 00:00:02,000\nCi".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // the cut is the point
                }
            });
            peer.start();
            System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:" + cut.getLocalPort());
            try {
                // Runs on this thread, so the request reaches the socket while the property still
                // points at it.
                new SubHelper.HandleSubTask(app, url, handler).run();
            } finally {
                System.setProperty(StandInServer.PROPERTY, server.baseUrl());
            }
            peer.join();
        }
        idle(100);
        // A cut download must report no path; the next run against the test server must fetch the
        // whole file, equal to the server's copy.
        assertNull(path[0]);
        new SubHelper.HandleSubTask(app, url, handler).run();
        idle(100);
        assertNotNull(path[0]);
        assertEquals(server.readData("files/vod/subtitles/1003_1_en.srt"), new String(Files.readAllBytes(Paths.get(path[0])), StandardCharsets.UTF_8));
    }

    @Test
    public void theSubtitleStyleDialogComesBackWhenTheScreenIsRecreated() throws Exception {
        play(2014, "The Three-Day Case");
        key(OK, MENU);
        // The last sub-menu entry opens the subtitle style dialog; after recreate, the fragment
        // manager must restore it under its tag.
        detail.subMenuView.findViewHolderForAdapterPosition(detail.subMenuAdapter.getItemCount() - 1).itemView.performClick();
        idle(300);
        controller.recreate();
        idle(300);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("SubSetMainPage"));
    }

    @Test
    public void menuListsSubtitleLanguagesAndAudioTracksAndTheChosenSubtitlesShowInTime() throws Exception {
        play(2014, "The Three-Day Case");
        key(OK, MENU);
        assertTrue(detail.menuRoot.isShown());
        // Title 2014 offers only subtitles in the menu; 1002 below adds audio tracks.
        assertEquals(Arrays.asList(app.getString(R.string.sub_title)), detail.menuAdapter.names);
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.sub_title_arr)), detail.subMenuAdapter.names);
        // Picking the first language saves zh-CN as the subtitle language, and cues then load.
        detail.subMenuView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("zh-CN", config.ConfigManager.getInstance().getSubLang());
        assertTrue(Program.settle(() -> detail.subtitleView.engine.subtitles != null));
        // BACK closes the menu, and two LEFT presses seek back.
        key(BACK, LEFT, LEFT);
        idle(600);
        // the cue shown before a seek stays until its own end (the seek runs 500 ms after the last press), so
        // the first cue may come late or only for a moment; seeking back from early in the second cue leaves
        // the first one most of its span, and the next one comes within its time
        assertTrue(Program.settle(() -> "字幕测试，第二行。".equals(text(detail.subtitleView))
                && detail.videoView.getCurrentPosition() >= 2_000 && detail.videoView.getCurrentPosition() < 2_800));
        // Seeking back again must show the first cue and then the second, and the position must
        // land between 2 000 and 3 800 ms.
        key(LEFT, LEFT);
        assertTrue(Program.settle(() -> "三日谜案 第1集".equals(text(detail.subtitleView))));
        assertTrue(Program.settle(() -> "字幕测试，第二行。".equals(text(detail.subtitleView))));
        long at = detail.videoView.getCurrentPosition();
        assertTrue(at + "", at >= 2_000 && at < 3_800);

        play(1002, "City of Long Night");
        key(OK, MENU);
        assertEquals(Arrays.asList(app.getString(R.string.sub_title), app.getString(R.string.audio_track)), detail.menuAdapter.names);
        key(RIGHT);
        assertEquals(Arrays.asList("Track 1", "Track 2"), detail.subMenuAdapter.names);
        // UP, RIGHT, OK choose the second track; the player must then report 2 as its selected
        // audio track.
        key(UP, RIGHT, OK);
        IjkMediaPlayer player = (IjkMediaPlayer) detail.videoView.mediaPlayer;
        assertEquals(2, player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
    }

    private static AbsSubSetMenuPage page(SubSetMainPage dialog) {
        // Waits for page changes, then takes the newest child fragment as the page on top.
        idle(100);
        java.util.List<androidx.fragment.app.Fragment> pages = dialog.getChildFragmentManager().getFragments();
        return (AbsSubSetMenuPage) pages.get(pages.size() - 1);
    }

    private static void dialogKey(SubSetMainPage dialog, int... codes) {
        // Keys go to the dialog window's decor view, since the dialog has a window of its own.
        View root = dialog.getDialog().getWindow().getDecorView();
        for (int code : codes) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle(100);
        }
    }

    @Test
    public void subtitleStyleDialogAppliesEachChoiceAndKeepsIt() throws Exception {
        play(2014, "The Three-Day Case");
        key(OK, MENU);
        detail.subMenuView.findViewHolderForAdapterPosition(detail.subMenuAdapter.getItemCount() - 1).itemView.performClick();
        idle(300);
        SubSetMainPage dialog = (SubSetMainPage) detail.getActivity().getSupportFragmentManager().findFragmentByTag("SubSetMainPage");
        // Each pair clicks an item on the main page, then an option on the page it opens, and BACK
        // returns to the main page.
        int[][] choices = {{1, 0}, {2, 4}, {3, 1}, {4, 1}, {5, 3}};
        for (int[] choice : choices) {
            page(dialog).items[choice[0]].performClick();
            page(dialog).items[choice[1]].performClick();
            dialogKey(dialog, BACK);
        }
        page(dialog).items[0].performClick();
        // This call only waits for the page that item 0 opened.
        page(dialog);
        dialogKey(dialog, UP, OK, BACK, BACK);
        // The style must hold now and again after leaving and replaying, so the choices are
        // stored, not only applied.
        assertStyled(detail);
        key(BACK, BACK);
        play(2014, "The Three-Day Case");
        assertTrue(Program.settle(() -> detail.subtitleView.engine.subtitles != null));
        assertStyled(detail);
    }

    private static void assertStyled(VodDetailFragment detail) {
        View subtitles = detail.subtitleView;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) subtitles.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        // Only the vertical bits of the gravity are compared, so any horizontal gravity passes.
        assertEquals(Gravity.TOP, lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(Color.argb(128, 0x14, 0x78, 0xfb), ((ColorDrawable) subtitles.getBackground()).getColor());
        assertEquals(Color.YELLOW, detail.subtitleView.getCurrentTextColor());
        // The text size must be 1.5 times the dimension, rounded, within half a pixel.
        assertEquals(Math.round(subtitles.getResources().getDimension(R.dimen.subtitle_view_textsize) * 1.5f), detail.subtitleView.getTextSize(), 0.5f);
    }
}
