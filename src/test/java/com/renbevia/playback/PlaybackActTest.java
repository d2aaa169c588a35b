/*
 * Robolectric tests of the catch-up activity: its channel and EPG adapters, the seven-day date
 * strip, ExoPlayer playback of a chosen entry, and the EPG loader on its own. startLoggedIn logs
 * in, builds the activity and lays out its decor view at 1280x720 so list rows exist, then waits
 * until both adapters have items. The date-strip tests lay out weekRootV again before asking for
 * view holders, because findViewHolderForAdapterPosition only finds rows that are bound and laid
 * out.
 */
package com.renbevia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.vallarex.playback.Chal;
import com.vallarex.playback.EpgObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import speech.ChalEpgManager;
import standin.StandInServer;
import support.Program;

/** The catch-up screen, logged in by the test's own call, with channels and EPG from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActTest {
    private ActivityController<PlaybackAct> controller;
    private PlaybackAct act;

    @Before
    public void setUp() throws Exception {
        Program.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Program.logOut();
    }

    private void startLoggedIn() throws Exception {
        Program.logIn();
        controller = Robolectric.buildActivity(PlaybackAct.class).setup();
        act = controller.get();
        View decor = act.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
        assertTrue(Program.settle(() -> act.chalAdapter.getCount() > 0 && act.epgAdapter.getCount() > 0));
    }

    @Test
    public void channelListComesFromTheCatchUpList() throws Exception {
        startLoggedIn();
        assertEquals(8, act.chalAdapter.getCount());
        assertNotNull(((Chal) act.chalAdapter.getItem(0)).getName());
    }

    @Test
    public void sevenDatesTodayFirst() throws Exception {
        startLoggedIn();
        assertEquals(7, act.weekAdapter.getItemCount());
        // Index 0 is today in yyyy.MM.dd, the same format getDate returns.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), act.weekAdapter.getSelDate(0).getDate());
    }

    @Test
    public void choosingADateLoadsThatDaysEpgAndCachesIt() throws Exception {
        startLoggedIn();
        String channel = ((Chal) act.chalAdapter.getItem(0)).getChannelId();
        act.weekRootV.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        act.weekRootV.layout(0, 0, 1280, 100);
        // Clicking the fourth day starts an EPG load; the loading view leaving VISIBLE marks its
        // end.
        act.weekRootV.findViewHolderForAdapterPosition(3).itemView.performClick();
        String date = act.weekAdapter.getSelDate(3).getDate();
        assertTrue(Program.settle(() -> act.loading.getVisibility() != View.VISIBLE));
        // The day's EPG is cached by channel id and then by date string.
        assertNotNull(act.playBackHelper.epgCache.get(channel).get(date));
        EpgObj first = (EpgObj) act.epgAdapter.getItem(0);
        // playTimestamp is in seconds, so it is multiplied by 1000 before formatting; the first
        // entry has to fall on the chosen date.
        long start = Long.parseLong(first.getPlayTimestamp()) * 1000L;
        assertEquals(date, new SimpleDateFormat("yyyy.MM.dd").format(new Date(start)));
    }

    @Test
    public void downOnAnotherDayMovesTheMarkOfTheDayChosenBefore() throws Exception {
        startLoggedIn();
        act.weekRootV.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        act.weekRootV.layout(0, 0, 1280, 100);
        View chosen = act.weekRootV.findViewHolderForAdapterPosition(1).itemView;
        chosen.performClick();
        assertTrue(Program.settle(() -> act.loading.getVisibility() != View.VISIBLE));
        assertTrue(chosen.isActivated());
        View other = act.weekRootV.findViewHolderForAdapterPosition(3).itemView;
        // DOWN on another day activates it and deactivates the earlier choice, so only one day
        // keeps the mark.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(other.isActivated());
        assertFalse(chosen.isActivated());
    }

    @Test
    public void aScreenCreatedBeforeTheOldOneIsReleasedStillShowsItsData() throws Exception {
        startLoggedIn();
        // The new instance is created before the old one is destroyed, so the old one's teardown
        // runs while the new one already exists; the new one must still fill its channel list.
        ActivityController<PlaybackAct> relaunched = Robolectric.buildActivity(PlaybackAct.class).create();
        controller.pause().stop().destroy();
        controller = relaunched.start().resume();
        act = relaunched.get();
        assertTrue(Program.settle(() -> act.chalAdapter.getCount() > 0));
    }

    @Test
    public void choosingAnEntryPlaysItThenFullScreenThenBack() throws Exception {
        startLoggedIn();
        EpgObj entry = (EpgObj) act.epgAdapter.getItem(2);
        View row = act.epgList.getAdapter().getView(2, null, act.epgList);
        // A first click on a row plays its entry, and a second click on the same row sets
        // fullScreen.
        act.epgList.performItemClick(row, 2, 2);
        Program.settle(() -> act.player.getCurrentMediaItem() != null);
        MediaItem item = act.player.getCurrentMediaItem();
        String uri = item.playbackProperties.uri.toString();
        // The URI carries the entry's start and end timestamps as its starttime and endtime
        // values.
        assertTrue(uri, uri.contains("starttime=" + entry.getPlayTimestamp()));
        assertTrue(uri, uri.contains("endtime=" + entry.getEndTimestamp()));
        assertFalse(act.fullScreen);
        act.epgList.performItemClick(row, 2, 2);
        assertTrue(act.fullScreen);
        // BACK while in full screen clears fullScreen.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(act.fullScreen);
    }

    @Test
    public void anEpgEntryThatFailsToParseEndsTheLoadWithTheEntriesBeforeIt() throws Exception {
        StandInServer server = Program.start();
        // The second entry's title is an object and not a string; the load must still end and
        // report the first entry.
        server.path("/dvr/mt9txb8x/epg/odd/", (m, p, q, b, h, s) -> StandInServer.Reply.json(
                "{\"list\":[{\"title\":\"News\"},{\"title\":{\"en\":\"Sport\"},\"playTimestamp\":\"2\"}],\"date\":\"x\"}"));
        Program.logIn();
        ChalEpgManager helper = new ChalEpgManager();
        // The helper is used without an activity, so its cache is set here.
        helper.epgCache = new androidx.collection.ArrayMap<>();
        @SuppressWarnings("unchecked") SparseArray<EpgObj>[] got = new SparseArray[1];
        helper.addOnEpgListener(epgs -> got[0] = epgs);
        Thread load = new Thread(helper.new EpgLoadTask("odd", "2024.01.01"));
        // A daemon thread and a 10 s join keep a stuck load from blocking the run; isAlive then
        // shows whether it ended.
        load.setDaemon(true);
        load.start();
        load.join(10000);
        assertFalse(load.isAlive());
        assertEquals("News", got[0].get(0).getTitle());
    }

    @Test
    public void withoutActivationTheScreenClosesWithInfo() {
        Program.logOut();
        // Only create() is called: without activation the activity is already finishing after
        // onCreate.
        controller = Robolectric.buildActivity(PlaybackAct.class).create();
        PlaybackAct closed = controller.get();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
        assertTrue(shadowOf(closed).getResultIntent().hasExtra("INFO_KEY"));
        controller = null;
    }
}
