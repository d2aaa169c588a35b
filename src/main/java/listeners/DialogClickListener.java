package listeners;

import android.util.Log;

import com.rendara.data.UsrInfo;
import com.renbevia.MainActivity;

import app.pay.dialog.PayDialogBase;
import app.speech2.ActionDispatcher;

/**
 * What the home screen does with a pair submitted by one of its form dialogs. type: 0 card input
 * (card number, card password) → the recharge (LinkManager#startPay, answer as message 2);
 * 1 login, 2 register, 3 change password (device id with suffix, password) → the account becomes
 * the one the link logs in with and the init task starts again with it (answer as message 3).
 */
public final class DialogClickListener implements PayDialogBase.SubmitListener {

    private static final String TAG = "DialogClickListener";

    public MainActivity activity;
    public int type;

    public DialogClickListener(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onSubmit(PayDialogBase dialog, String id, String ps) {
        // Read once, so the null check and the calls use the same activity.
        MainActivity act = activity;
        if (act == null) {
            return;
        }
        ActionDispatcher link = ActionDispatcher.getInstance();
        switch (type) {
            case 0:
                // For type 0, id and ps are the card number and card password.
                link.startPay(act, id, ps);
                break;
            case 1:
            case 2:
            case 3: {
                Log.d(TAG, "login with the submitted account, type=" + type);
                UsrInfo usrInfo = UsrInfo.Ins();
                // The shared account holds the submitted pair before the init task is started with
                // it.
                usrInfo.setUsrSN(id);
                usrInfo.setUsrPS(ps);
                // The typed account is a new one: its password must go out (skipUsrCheck), and a
                // running init task is replaced (force).
                link.startInitTask(act, id, ps, true, true);
                break;
            }
            // Any other type ignores the submit.
            default:
                break;
        }
    }
}
