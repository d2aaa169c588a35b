package support;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Message;

import app.link.LinkManager;

import app.speech2.ActionDispatcher;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the stand-in server, the link set up as the home screen does, the test's own login state. */
public final class Program {
    private Program() {
    }

    /** Starts the stand-in server and configures the link once, as MainActivity#onCreate does. */
    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        ActionDispatcher link = ActionDispatcher.getInstance();
        // The link is shared by all tests; the lock and inited make configure run only once.
        synchronized (link) {
            if (!link.inited) configure(link);
        }
        return server;
    }

    /** The link's settings as MainActivity#onCreate gives them. */
    public static void configure(LinkManager link) {
        Application app = RuntimeEnvironment.getApplication();
        OKHttpUtils.getIns().initNetTools(app);
        link.appAdapter.init(app);
        link.dev.setInnerHost("http://api.service.example/api/wbtj5hmx");
        link.dev.setAppID("YOUR_APP_ID");
        link.dev.setAppKey("YOUR_APP_KEY");
        link.usrInfo.setConfName("conf");
        MLog.init(app);
        link.inited = true;
    }

    /** The state a successful login would leave: the stand-in never gives it, so the test sets it itself. */
    public static void logIn() {
        UsrInfo usr = UsrInfo.Ins();
        usr.setUsrSN("0a1b2c3d4e5f");
        usr.setUsrPS("12345678");
        usr.setUsrID("10001");
        usr.setSysTime(System.currentTimeMillis());
        // The token carries a time one hour ahead in seconds: now 1700000000 gives
        // "t-1700003600-a-b-c".
        usr.setUsrTOKEN("t-" + (System.currentTimeMillis() / 1000 + 3600) + "-a-b-c");
        usr.setExpire("30");
        usr.setState(UsrInfo.STATE_OK);
    }

    public static void logOut() {
        UsrInfo.Ins().setState(UsrInfo.STATE_NONE);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds (bounded: about 15 s). */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        // 150 rounds of a 100 ms sleep make about 15 s; on timeout it returns false and leaves the
        // failing to the caller.
        for (int i = 0; i < 150; i++) {
            // Idle first, so a condition already met costs no sleep.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            Thread.sleep(100);
            // The looper clock moves on by the time slept, so delayed posts come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** Waits, as settle does, for a message of that kind among those a handler took, and takes it out. */
    public static Message await(List<Message> got, int what) throws InterruptedException {
        Message[] found = new Message[1];
        settle(() -> {
            synchronized (got) {
                for (Iterator<Message> it = got.iterator(); it.hasNext(); ) {
                    Message m = it.next();
                    if (m.what == what) {
                        // Only the first message of that kind is taken out; later ones stay for
                        // the next await.
                        it.remove();
                        found[0] = m;
                        return true;
                    }
                }
            }
            return false;
        });
        if (found[0] == null) fail("no message " + what + ", got " + got);
        return found[0];
    }
}
