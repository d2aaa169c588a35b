/*
 * Shows the stored account's device id, with a trailing device id suffix removed, and its
 * password. OK opens the card input dialog and exit returns to the login dialog. After setup, a
 * ButtonClickTask is posted on the OK button. The back key also forwards a back press to
 * MainActivity when UsrInfo reports an expiry error.
 */
package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.renbevia.MainActivity;

public final class PayPersonalCenterDialog extends PayDialogBase {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_personal_center_layout);

        String usrSN = UsrInfo.Ins().getUsrSN();
        // An empty or null id is shown as is, with no suffix handling.
        if(!TextUtils.isEmpty(usrSN)) {
            final String suffix = getContext().getString(R.string.device_id_suffix);
            // Only a trailing suffix, taken as plain text, is dropped.
            if (usrSN.endsWith(suffix)) {
                // Example: id "ab12-tv" with suffix "-tv" gives length 7 - 3 = 4, so "ab12" is
                // shown.
                usrSN = usrSN.substring(0, usrSN.length() - suffix.length());
            }
        }

        final TextView deviceId = findViewById(R.id.pay_personal_center_dev_id_edit_v);
        deviceId.setText(usrSN);

        final TextView devicePs = findViewById(R.id.pay_personal_center_dev_ps_edit_v);
        devicePs.setText(UsrInfo.Ins().getUsrPS());

        final Button btnOk = findViewById(R.id.pay_personal_center_ok_v);
        bindClick(btnOk);
        final View btnCanel = findViewById(R.id.pay_personal_center_exit_v);
        bindClick(btnCanel);

        // Posting queues the task on the button's message queue, so it runs after onCreate returns
        // rather than during setup.
        final ButtonClickTask task = new ButtonClickTask(btnOk, 1);
        btnOk.post(task);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onClick(Activity activity, View v) {
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.pay_personal_center_exit_v:
                mainActivity.showPayLoginOpDialog();
                break;
            case R.id.pay_personal_center_ok_v:
                mainActivity.showPayInputCardDialog();
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && UsrInfo.Ins().isExpireErr()) {
            Context context = getContext();
            // The dialog's context may be a theme wrapper around the activity, so one level is
            // unwrapped before casting to MainActivity.
            if(context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            final MainActivity mainActivity = (MainActivity) context;
            mainActivity.onBackPressed();
        }
        // The key still reaches the default handling, so a back press also goes through the
        // dialog's own back behaviour.
        return super.onKeyDown(keyCode, event);
    }

    public PayPersonalCenterDialog(Context context){
        super(context, R.style.DialogTheme);
    }
}
