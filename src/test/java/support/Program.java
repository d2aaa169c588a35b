package support;

import android.app.Application;

import app.speech2.ActionDispatcher;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        Application app = RuntimeEnvironment.getApplication();
        ActionDispatcher link = ActionDispatcher.getInstance();
        synchronized (link) {
            if (!link.inited) {
                OKHttpUtils.getIns().initNetTools(app);
                link.appAdapter.init(app);
                link.dev.setInnerHost("http://api.service.example/api/wbtj5hmx");
                link.dev.setAppID("YOUR_APP_ID");
                link.dev.setAppKey("YOUR_APP_KEY");
                link.usrInfo.setConfName("conf");
                MLog.init(app);
                link.inited = true;
            }
        }
        return server;
    }

    /** The state a successful login would leave: the stand-in never gives it, so the test sets it itself. */
    public static void logIn() {
        UsrInfo usr = UsrInfo.Ins();
        usr.setUsrSN("0a1b2c3d4e5f");
        usr.setUsrPS("12345678");
        usr.setUsrID("10001");
        usr.setSysTime(System.currentTimeMillis());
        usr.setUsrTOKEN("t-" + (System.currentTimeMillis() / 1000 + 3600) + "-a-b-c");
        usr.setExpire("30");
        usr.setState(UsrInfo.STATE_OK);
    }

    public static void logOut() {
        UsrInfo.Ins().setState(UsrInfo.STATE_NONE);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds (bounded: about 15 s). */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }
}
