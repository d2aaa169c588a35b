/*
 * Exercises LinkManager under Robolectric against a local HTTP server that setUp starts and whose
 * routes can be set to fail. Each test drives LinkManager through its public tasks, such as login
 * from a stored account, card payment, a public-IP lookup and a speed meter, then waits on latches
 * in a shared listener that LinkManager calls back. The tests assert the resulting UsrInfo state,
 * the listener's results, the uploaded log files and the headers built. setUp must register the
 * listener before a task starts, and tearDown unregisters it and resets the failing route.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.TrafficStats;

import com.android.sotv.R;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import response.LoginResponse;
import standin.StandInServer;
import support.Program;

/** The operator link as the home screen sets it up (MainActivity#onCreate), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LinkManagerTest {
    private StandInServer server;
    private Application app;
    private LinkManager link;
    /**
     * One instance per test object, registered in setUp and removed in tearDown.
     */
    private final Listener listener = new Listener();

    /**
     * Each latch counts down from 1, so an await returns as soon as the first matching callback
     * arrives; later calls do not change it.
     */
    static class Listener extends OnSimpleActListener {
        final CountDownLatch failed = new CountDownLatch(1);
        final CountDownLatch feedback = new CountDownLatch(1);
        final CountDownLatch paid = new CountDownLatch(1);
        /**
         * volatile so values written inside callbacks are visible to the test thread after it
         * wakes from an await.
         */
        volatile boolean paySuccess = true;
        volatile String feedbackText;

        @Override
        public void onFailed() {
            failed.countDown();
        }

        @Override
        public void onFeedBackLogNotify(String msg) {
            feedbackText = msg;
            feedback.countDown();
        }

        @Override
        public void onPay(boolean success, String msg) {
            paySuccess = success;
            paid.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        link = new LinkManager();
        Program.configure(link);
        link.addActListener(listener);
    }

    @After
    public void tearDown() {
        link.delActListener(listener);
        // Turns the "/api/down" route back on in case loginFailsOverToTheNextApiHost left it
        // failing.
        server.setDown("/api/down", false);
    }

    private void storeAccount(String sn, String ps, String id) {
        // Writes the account as four lines in the order serial, password, user id, token into the
        // conf file under the app root path, which restartInitTask then reads.
        Utils.saveFileContentForPath(Utils.getRootPath(app) + "/conf", sn + "\n" + ps + "\n" + id + "\nt-1-a-b-c\n");
    }

    @Test
    public void storedExpiredAccountIsRefused() throws Exception {
        // The stored token here is "t-1-a-b-c"; this account is expected to end in STATE_EXPIRE.
        storeAccount("0a1b2c3d4e5f", "12345678", "10001");
        link.restartInitTask(app);
        assertTrue(listener.failed.await(30, TimeUnit.SECONDS));
        assertEquals(UsrInfo.STATE_EXPIRE, link.usrInfo.getState());
        assertFalse(link.usrInfo.isLoginOK());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLogIsUploaded() throws Exception {
        storeAccount("0a1b2c3d4e5f", "Pw4log77", "10001");
        link.restartInitTask(app);
        assertTrue(listener.failed.await(30, TimeUnit.SECONDS));
        assertEquals(UsrInfo.STATE_OTH_ERR, link.usrInfo.getState());
        assertTrue(listener.feedback.await(30, TimeUnit.SECONDS));
        // The first notice says the upload started; the next one comes when it has ended.
        String started = listener.feedbackText;
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, until feedbackText differs
        // from the first notice.
        for (int i = 0; i < 300 && started.equals(listener.feedbackText); i++) Thread.sleep(100);
        File dir = new File(System.getProperty("sotv.ftp.dir"));
        // Upload file names are matched on the user id and serial stored above, so only this
        // account's logs are checked.
        String[] uploaded = dir.list((d, name) -> name.contains("-10001-0a1b2c3d4e5f-"));
        assertNotNull(uploaded);
        assertTrue(uploaded.length > 0);
        // The uploaded log names the login call but holds neither the password nor the token.
        for (String name : uploaded) {
            String log = new String(java.nio.file.Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
            assertTrue(log.contains("method=1-1-2"));
            assertFalse(log.contains("Pw4log77"));
            assertFalse(log.contains("t-1-a-b-c"));
        }
    }

    @Test
    public void cardRechargeAnswersUnpaid() throws Exception {
        link.startPay(app, "card-1", "pw-1");
        assertTrue(listener.paid.await(30, TimeUnit.SECONDS));
        // The expected outcome is a failed payment: onPay reports success false.
        assertFalse(listener.paySuccess);
    }

    @Test
    public void loginFailsOverToTheNextApiHost() throws Exception {
        // Puts a host list with a failing entry in front, then marks that route down so the login
        // has to move on to another API host.
        AppAdapter.getInstance().saveStr(app.getString(R.string.cache_spec_api_hosts), "http://down.example/api/down");
        server.setDown("/api/down", true);
        storeAccount("0a1b2c3d4e5f", "12345678", "10001");
        try {
            link.restartInitTask(app);
            assertTrue(listener.failed.await(45, TimeUnit.SECONDS));
            assertEquals(UsrInfo.STATE_EXPIRE, link.usrInfo.getState());
            assertTrue(HostUtil.Ins().getCurApiHost().endsWith("/api/wbtj5hmx"));
        } finally {
            // Removing the saved host list in finally keeps it from affecting later tests even
            // when an assertion fails.
            AppAdapter.getInstance().remove(app.getString(R.string.cache_spec_api_hosts));
        }
    }

    @Test
    public void heartbeatIntervalComesFromTheReply() {
        LoginResponse response = new LoginResponse(app, "10001", "12345678");
        response.parse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"sys_time\":" + System.currentTimeMillis() / 1000
                + ",\"token\":\"t-" + (System.currentTimeMillis() / 1000 + 3600) + "-a-b-c\",\"heart_interval\":45}}", "1-1-3");
        // The reply's heart_interval of 45 is expected back as 45 × 1000 = 45000 milliseconds.
        assertEquals(45000L, response.getHeartInterval());
    }

    @Test
    public void innerHeadersNeedALiveToken() {
        UsrInfo usr = link.usrInfo;
        usr.setUsrID("10001");
        usr.setSysTime(System.currentTimeMillis());
        // The token's second field is set one hour past the current time; below, the same field
        // set to 1 makes buildInnerHeaders return null.
        usr.setUsrTOKEN("t-" + (System.currentTimeMillis() / 1000 + 3600) + "-a-b-c");
        usr.setState(UsrInfo.STATE_OK);
        Map<String, String> headers = link.buildInnerHeaders(app, true);
        assertEquals("10001", headers.get(app.getString(com.rendara.R.string.http_headers_userid)));
        assertEquals(usr.getUsrTOKEN(), headers.get(app.getString(com.rendara.R.string.http_headers_usertoken)));
        assertNotNull(headers.get(app.getString(com.rendara.R.string.http_headers_xapikey)));
        usr.setUsrTOKEN("t-1-a-b-c");
        assertNull(link.buildInnerHeaders(app, false));
        // Puts the shared UsrInfo back to STATE_NONE after the test.
        usr.setState(UsrInfo.STATE_NONE);
    }

    @Test
    public void publicIpAndSpeedAreRead() throws Exception {
        // Runs the task directly on the test thread, so the IP state can be asserted straight
        // after.
        new LinkManager.PubIpTask(link, app).run();
        assertTrue(link.usrInfo.ipIsOK());
        final CountDownLatch speed = new CountDownLatch(1);
        final String[] text = new String[1];
        link.addSpeedListener(s -> {
            // Only formatted readings ending in KB/S or MB/S release the latch, so any other text
            // from the listener is ignored.
            if (s.endsWith("KB/S") || s.endsWith("MB/S")) {
                text[0] = s;
                speed.countDown();
            }
        });
        // Starts at 1 MiB received; about 1.2 s later 512 KiB more is added, so the speed task
        // sees a rise between two of its samples.
        ShadowTrafficStats.setTotalRxBytes(1024 * 1024);
        link.startSpeedTask();
        Thread.sleep(1200);
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 512 * 1024);
        assertTrue(speed.await(10, TimeUnit.SECONDS));
        link.stopSpeedTask();
        assertNotNull(text[0]);
    }
}
