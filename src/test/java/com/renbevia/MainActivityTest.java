/*
 * Drives the home screen, MainActivity, under Robolectric from its launch through the login
 * dialogs, tiles, banner, marquee, network icon and Back key. setUp calls Program.start and resets
 * UsrInfo before each test. Each test then builds the screen through start or startLoggedIn, and
 * tearDown logs out through Program. Dialogs are found in ShadowDialog's list of shown dialogs.
 * await polls Program.settle until a dialog of the wanted class shows, so replies from other
 * threads can arrive before the checks. backExitsTheProgram installs ExitGuard so that System.exit
 * becomes a catchable exception.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;
import com.rendara.data.UsrInfo;
import com.rendara.utils.Utils;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.stx.xhb.xbanner.XBanner;
import com.views.MarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import app.pay.dialog.CardInputDialog;
import app.pay.dialog.ChangePsDialog;
import app.pay.dialog.PayInputCardDialog;
import app.pay.dialog.PayLoginErrTipsDialog;
import app.pay.dialog.PayLoginOpDialog;
import app.pay.dialog.PayPersonalCenterDialog;
import app.pay.dialog.PayRegOpDialog;
import app.pay.dialog.SignInRegisterDialog;
import app.widget.dialog.UpdateDialog;
import support.Program;

/** The home screen from its start: the stand-in server refuses every login, so each test begins behind the account check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Toast text shown when a form's own field check rejects input; the card, login,
     * change-password and register tests all expect it.
     */
    private static final String NOT_VALID = "The ID or password is not valid.";
    /**
     * Set by start; it stays null before that, which writeConf checks when it picks a context.
     */
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        Program.start();
        // UsrInfo is reached through the static Ins(), so its state is reset here before tests
        // assert on getState.
        UsrInfo.Ins().reset();
    }

    @After
    public void tearDown() {
        // No destroy: the home screen's destroy ends the process (see backExitsTheProgram).
        Program.logOut();
    }

    private void start() {
        // setup() runs create, start and resume and makes the screen visible, so its start-up
        // work, including the login that shows the logging-in dialog, begins here.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts with the test's own logged-in state and the login message, as a login would leave it. */
    private void startLoggedIn() {
        // Must come before start so that the screen is built with the logged-in state.
        Program.logIn();
        start();
        // Sent only after start, because the handler belongs to the built activity.
        Utils.sendMsg(act.getParentHandler(), 3);
    }

    /** The newest showing dialog of that class, or null. */
    private static <T extends Dialog> T shown(Class<T> cls) {
        T found = null;
        // The whole list is walked and found is overwritten on each match, so the last matching
        // dialog in list order wins; closed dialogs are skipped by isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        }
        return found;
    }

    private static <T extends Dialog> T await(Class<T> cls) throws InterruptedException {
        // The class's simple name is the failure message, so a timeout names the dialog that never
        // appeared; shown is then called again to return the dialog itself.
        assertTrue(cls.getSimpleName(), Program.settle(() -> shown(cls) != null));
        return shown(cls);
    }

    private static void click(View v) {
        v.performClick();
        // Runs work already posted to the main looper, so handlers and dialog changes caused by
        // the click take effect before the caller checks them; replies from other threads still
        // need await or settle.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both ids must exist in d's layout as EditText views; otherwise findViewById returns null and
     * setText throws.
     */
    private static void fill(Dialog d, int idId, String id, int psId, String ps) {
        ((EditText) d.findViewById(idId)).setText(id);
        ((EditText) d.findViewById(psId)).setText(ps);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void writeConf(String sn, String ps, String id) {
        // Writes four newline-ended lines under the app's root path: sn, ps, id and a fixed fourth
        // line. Tests call it before start, while act is still null, so the application context
        // supplies the path and the screen finds the file at launch.
        Utils.saveFileContentForPath(Utils.getRootPath(act == null ? RuntimeEnvironment.getApplication() : act)
                + "/conf", sn + "\n" + ps + "\n" + id + "\nt-1-a-b-c\n");
    }

    @Test
    public void startShowsTilesClockNetworkIconAndLoggingInThenSignInRegister() throws Exception {
        start();
        // The first dialog the screen shows is the "logging in" one (the refused login may already have closed it).
        ProgressDialog logging = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        for (int id : new int[]{R.id.main_live_root_v, R.id.main_playback_root_v, R.id.main_movie_root_v,
                R.id.main_teleplay_root_v, R.id.main_variety_root_v, R.id.main_children_root_v,
                R.id.main_history_collection_root_v, R.id.main_search_btnv}) {
            assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
        }
        // The clock must show two-digit hours and minutes, e.g. 09:05.
        assertTrue(((TextView) act.findViewById(R.id.main_time_v2)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertNotNull(((ImageView) act.findViewById(R.id.main_net_v)).getDrawable());

        // Waiting for the sign-in dialog also waits out the refused login, so the state and the
        // closed logging dialog can be checked right after.
        SignInRegisterDialog signIn = await(SignInRegisterDialog.class);
        assertEquals(-5, UsrInfo.Ins().getState());
        assertFalse(logging.isShowing());
        assertNotNull(signIn.registerButton);
        assertNotNull(signIn.loginButton);
        assertNotNull(signIn.quitButton);
    }

    @Test
    public void anExpiredStoredAccountOpensThePersonalCentreAndFillsTheUserLine() throws Exception {
        // With an account stored in conf, the screen opens the personal centre instead of sign-in,
        // and fills it from the conf's first two lines.
        writeConf("0a1b2c3d4e5f", "12345678", "10001");
        start();
        PayPersonalCenterDialog centre = await(PayPersonalCenterDialog.class);
        assertEquals(-3, UsrInfo.Ins().getState());
        assertEquals("0a1b2c3d4e5f", text(centre, R.id.pay_personal_center_dev_id_edit_v));
        assertEquals("12345678", text(centre, R.id.pay_personal_center_dev_ps_edit_v));
        // The user line joins the conf's third line with the days left, 0 here.
        assertEquals("ID 10001 · 0 days left", ((TextView) act.findViewById(R.id.main_usr_info_v)).getText().toString());
        assertEquals("ID 10001", ((TextView) act.findViewById(R.id.id_v)).getText().toString());
    }

    @Test
    public void cardRechargeChecksItsFieldsAndIsRefusedAsUnpaidWithAgainAndExit() throws Exception {
        writeConf("0a1b2c3d4e5f", "12345678", "10001");
        start();
        // OK in the personal centre leads to the card entry form.
        click(await(PayPersonalCenterDialog.class).findViewById(R.id.pay_personal_center_ok_v));
        PayInputCardDialog card = await(PayInputCardDialog.class);
        // An empty card number with a password set is refused by the form itself, before anything
        // is sent.
        fill(card, R.id.pay_input_card_sn_edit_v, "", R.id.pay_input_card_ps_edit_v, "1234");
        click(card.findViewById(R.id.pay_input_card_ok_v));
        assertEquals(NOT_VALID, ShadowToast.getTextOfLatestToast());

        fill(card, R.id.pay_input_card_sn_edit_v, "C0001", R.id.pay_input_card_ps_edit_v, "1234");
        click(card.findViewById(R.id.pay_input_card_ok_v));
        // A filled card passes the field check and is sent; the reply arrives later, so the alert
        // is awaited.
        AlertDialog unpaid = await(AlertDialog.class);
        assertTrue(shadowOf(unpaid).getMessage().toString().startsWith("The recharge failed.\n"));
        assertEquals("Exit", unpaid.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Enter again", unpaid.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // "Enter again" closes this alert and shows a CardInputDialog, a different class from the
        // PayInputCardDialog above.
        click(unpaid.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(await(CardInputDialog.class));
        assertFalse(unpaid.isShowing());
    }

    @Test
    public void theLoginFormRefusesAnEmptyIdAndAWrongPasswordResetsIt() throws Exception {
        start();
        click(await(SignInRegisterDialog.class).registerButton); // the code's "register" button opens the login form
        PayLoginOpDialog login = await(PayLoginOpDialog.class);
        // The form opens with a prefilled password; OK with the id left empty is refused, and the
        // password is cleared.
        assertEquals("22222222", login.passwordEdit.getText().toString());
        click(login.findViewById(R.id.pay_login_op_ok_v));
        assertEquals(NOT_VALID, ShadowToast.getTextOfLatestToast());
        assertEquals("", login.passwordEdit.getText().toString());

        // A well-formed id with a wrong password goes to the server; the refusal toast comes
        // later, hence settle. The form stays open with its id cleared.
        fill(login, R.id.pay_login_op_dev_id_edit_v, "0a1b2c3d4e5f", R.id.pay_login_op_dev_ps_edit_v, "00000000");
        click(login.findViewById(R.id.pay_login_op_ok_v));
        assertTrue(Program.settle(() -> "The account or password is not right.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(-7, UsrInfo.Ins().getState());
        assertTrue(login.isShowing());
        assertEquals("", login.deviceIdEdit.getText().toString());
        assertFalse(login.registering);
    }

    @Test
    public void changePasswordAndRegisterFormsCheckTheirFieldsAndSubmit() throws Exception {
        start();
        click(await(SignInRegisterDialog.class).loginButton); // the code's "login" button opens change-password
        ChangePsDialog change = await(ChangePsDialog.class);
        // An empty password is refused by the form before any request.
        fill(change, R.id.change_ps_dev_id_edit_v, "0a1b2c3d4e61", R.id.change_ps_dev_ps_edit_v, "");
        click(change.findViewById(R.id.change_ps_ok_v));
        assertEquals(NOT_VALID, ShadowToast.getTextOfLatestToast());
        // With both fields set the request goes out, and its reply shows PayLoginErrTipsDialog.
        fill(change, R.id.change_ps_dev_id_edit_v, "0a1b2c3d4e61", R.id.change_ps_dev_ps_edit_v, "87654321");
        click(change.findViewById(R.id.change_ps_ok_v));
        assertNotNull(await(PayLoginErrTipsDialog.class));
        assertEquals(-8, UsrInfo.Ins().getState());

        // No screen opens the register form (no caller of showPayRegOpDialog): opened here through the home screen's own
        // call. It checks only the password (its id keys are limited by PayRegKeyListener).
        act.showPayRegOpDialog();
        PayRegOpDialog reg = await(PayRegOpDialog.class);
        fill(reg, R.id.pay_reg_op_dev_id_edit_v, "0a1b2c3d4e5f", R.id.pay_reg_op_dev_ps_edit_v, "");
        click(reg.findViewById(R.id.pay_reg_op_ok_v));
        assertEquals(NOT_VALID, ShadowToast.getTextOfLatestToast());
        // Once a password is given the form submits, and the reply opens the personal centre with
        // the entered id.
        fill(reg, R.id.pay_reg_op_dev_id_edit_v, "0a1b2c3d4e5f", R.id.pay_reg_op_dev_ps_edit_v, "12345678");
        click(reg.findViewById(R.id.pay_reg_op_ok_v));
        PayPersonalCenterDialog centre = await(PayPersonalCenterDialog.class);
        assertEquals(-3, UsrInfo.Ins().getState());
        assertEquals("0a1b2c3d4e5f", text(centre, R.id.pay_personal_center_dev_id_edit_v));
    }

    @Test
    public void eachTileOpensItsScreenWithItsExtras() throws Exception {
        startLoggedIn();
        RecyclerView row = act.findViewById(R.id.main_rv_movies);
        // Waiting for the recommended row ensures the server's data has been handled before any
        // tile is clicked.
        assertTrue(Program.settle(() -> row.getAdapter().getItemCount() > 0));
        Intent next;
        click(act.findViewById(R.id.main_live_root_v));
        // getNextStartedActivity takes started intents in order, so each click's intent is read
        // right after that click.
        next = shadowOf(act).getNextStartedActivity();
        assertEquals(LiveAct.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        click(act.findViewById(R.id.main_playback_root_v));
        assertEquals(PlaybackAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        int[] tiles = {R.id.main_movie_root_v, R.id.main_teleplay_root_v, R.id.main_variety_root_v,
                R.id.main_children_root_v, R.id.main_record_root_v};
        for (int tile : tiles) {
            View v = act.findViewById(tile);
            click(v);
            next = shadowOf(act).getNextStartedActivity();
            assertEquals(com.models.vod.newvod.MainActivity.class.getName(), next.getComponent().getClassName());
            // Each VOD tile's tag holds its kind id as text, and the VODKind under the load_datas
            // key must carry the same id.
            VODKind kind = next.getParcelableExtra(act.getString(R.string.load_datas));
            assertEquals(Integer.parseInt(v.getTag().toString()), kind.getKid());
        }
        click(act.findViewById(R.id.main_search_btnv));
        // Search passes 2 and history/collection passes 1 under the same key; 0 is the default
        // when the key is absent.
        assertEquals(2, shadowOf(act).getNextStartedActivity().getIntExtra("HIS_FAV_SERACH", 0));
        click(act.findViewById(R.id.main_history_collection_root_v));
        next = shadowOf(act).getNextStartedActivity();
        assertEquals(com.models.vod.newvod.MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("HIS_FAV_SERACH", 0));
    }

    @Test
    public void whileRefusedTheLiveScreenClosesWithInfoAndHomeOffersChangeUserOrExit() throws Exception {
        start();
        await(SignInRegisterDialog.class);
        click(act.findViewById(R.id.main_live_root_v));
        Intent started = shadowOf(act).getNextStartedActivity();
        // Building LiveAct from the intent the tile started runs it for real; while logged out it
        // finishes on its own with an INFO_KEY result.
        LiveAct live = Robolectric.buildActivity(LiveAct.class, started).setup().get();
        assertTrue(Program.settle(live::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        Intent info = shadowOf(live).getResultIntent();
        assertTrue(info.hasExtra("INFO_KEY"));

        // Hands the live screen's result back to the home screen, as a return from that screen
        // would.
        shadowOf(act).receiveResult(started, shadowOf(live).getResultCode(), info);
        AlertDialog error = await(AlertDialog.class);
        assertEquals(info.getStringExtra("INFO_KEY"), shadowOf(error).getMessage().toString());
        assertEquals("Exit", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Change user", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // "Change user" opens the login form.
        click(error.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(await(PayLoginOpDialog.class));
    }

    @Test
    public void kindsTheServerDoesNotListAreHiddenAndTheRecommendedRowFills() throws Exception {
        startLoggedIn();
        RecyclerView row = act.findViewById(R.id.main_rv_movies);
        assertTrue(Program.settle(() -> row.getAdapter().getItemCount() > 0));
        // Sports is hidden because the server lists no such kind, while the listed kinds stay
        // visible.
        assertEquals(View.GONE, act.findViewById(R.id.main_sports_root_v).getVisibility());
        for (int id : new int[]{R.id.main_movie_root_v, R.id.main_teleplay_root_v, R.id.main_variety_root_v,
                R.id.main_children_root_v, R.id.main_record_root_v}) {
            assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
        }
    }

    @Test
    public void theNoticeGoesToTheMarqueeAndItsImagesToTheBanner() throws Exception {
        startLoggedIn();
        MarqueeView marquee = act.findViewById(R.id.main_scroll_text_v);
        XBanner banner = act.findViewById(R.id.home_ad_v);
        // Three banner children show that the notice's images have arrived; the marquee is then
        // checked without further waiting.
        assertTrue(Program.settle(() -> banner.getChildCount() == 3));
        assertTrue(marquee.getContent(), marquee.getContent().startsWith("Welcome to the stand-in service, "));
    }

    @Test
    public void anUpdateFoundShowsTheUpdateDialog() throws Exception {
        start();
        UpdateDialog update = await(UpdateDialog.class);
        assertEquals("sotv-2.apk", update.apkFile.getName());
        // The apk file must be on disk when the update dialog shows.
        assertTrue(update.apkFile.exists());
    }

    @Test
    public void aNetworkChangeSetsTheNetworkIcon() {
        start();
        ImageView icon = act.findViewById(R.id.main_net_v);
        WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Setting a BSSID gives the screen a connection to read; the loop then changes only the
        // signal level.
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        int[] icons = {R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3, R.drawable.wifi4};
        int[] percents = {0, 25, 50, 75, 100};
        // Each level maps to one of five icons: 0% to wifi0, 25% to wifi1, 50% to wifi2, 75% to
        // wifi3 and 100% to wifi4. Each broadcast is handled once the looper idles.
        for (int i = 0; i < icons.length; i++) {
            shadowOf(wifi).setSignalLevelInPercent(percents[i] / 100f);
            act.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
            ShadowLooper.idleMainLooper();
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connectivity broadcast for a connected wifi network also sets the icon, without an
        // RSSI broadcast.
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.wifi3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backExitsTheProgram() {
        start();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitGuard());
        try {
            // Both the down and the up event are sent. The exit raised on Back reaches checkExit,
            // which throws ProgramExit out of dispatchKeyEvent, so fail runs only if no exit
            // happened.
            act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            fail("Back did not exit");
        } catch (ExitGuard.ProgramExit exit) {
            assertEquals("System.exit(0)", exit.getMessage());
        } finally {
            // Restored in finally, so later tests run without the guard even if the assertion
            // fails.
            System.setSecurityManager(before);
        }
    }
}

/**
 * Turns System.exit into an exception. A class of its own: robolectric.properties instruments every class named
 * com.renbevia.MainActivity*, and an instrumented security manager recurses into itself.
 */
final class ExitGuard extends SecurityManager {
    /**
     * The message has the form System.exit(status); exit(0) gives "System.exit(0)", which the Back
     * test compares.
     */
    static final class ProgramExit extends SecurityException {
        ProgramExit(int status) {
            super("System.exit(" + status + ")");
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        // Throwing here stops System.exit before the JVM ends, and the exception carries the
        // status.
        throw new ProgramExit(status);
    }
}
