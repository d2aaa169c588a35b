/*
 * Login dialog that takes a device id and password. The OK button checks them against
 * PayDialogBase's idPattern and psPattern. On a match it appends the device id suffix string and
 * calls submitAccount; on a mismatch it clears both fields. Exit hides the dialog and forwards a
 * back press to MainActivity. The registering flag marks a submission in progress.
 */
package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sotv.R;
import com.renbevia.MainActivity;
import com.utils.AppMain;

public final class PayLoginOpDialog extends PayDialogBase {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_login_op_layout);

        deviceIdEdit = findViewById(R.id.pay_login_op_dev_id_edit_v);
        passwordEdit = findViewById(R.id.pay_login_op_dev_ps_edit_v);
        // The password field starts out filled with a fixed value.
        passwordEdit.setText("22222222");

        final Button btnOk = findViewById(R.id.pay_login_op_ok_v);
        bindClick(btnOk);
        final View btnCanel = findViewById(R.id.pay_login_op_exit_v);
        bindClick(btnCanel);

        // Restricts typed ids to letters and digits.
        deviceIdEdit.setKeyListener(new PayLoginKeyListener());
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onClick(Activity activity, View v) {
        // Shows a reminder toast only; execution continues into the switch below.
        if(registering) {
            AppMain.showToast(activity.getString(R.string.registering));
        }
        // The activity passed in must be a MainActivity, or the cast throws.
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.pay_login_op_exit_v:
                mainActivity.hidePayLoginOpDialog();
                // Hides the dialog first, then lets the activity handle the back press.
                mainActivity.onBackPressed();
                break;

            case R.id.pay_login_op_ok_v:
                final String userName = deviceIdEdit.getText().toString();
                final String userPass = passwordEdit.getText().toString();
                // find succeeds if any part of the text matches, unless the pattern itself is
                // anchored.
                final boolean match = idPattern.matcher(userName).find();
                final boolean pwsMatch = psPattern.matcher(userPass).find();
                if(match && pwsMatch) {
                    Log.d(TAG, "onClick id=" + userName);
                    registering = true;
                    AppMain.showToast(activity.getString(R.string.registering));
                    // The suffix is appended before submitting. PayPersonalCenterDialog strips it
                    // again when it shows the stored id.
                    final String devSuffix = getContext().getString(R.string.device_id_suffix);
                    Log.d(TAG, "onClick id=" + userName + " suffix=" + devSuffix);
                    submitAccount(userName + devSuffix, userPass);
                }else {
                    AppMain.showToast(activity.getString(R.string.num_and_ps_no_right));
                    // Any failed check clears the flag and both fields, so the user must type both
                    // again.
                    registering = false;
                    deviceIdEdit.setText("");
                    passwordEdit.setText("");
                }
                break;

        }
    }

    public PayLoginOpDialog(Context context){
        super(context, R.style.DialogTheme);
    }

    private static final String TAG = "PayLoginOpDialog";

    public EditText deviceIdEdit;
    public EditText passwordEdit;
    /**
     * Set when an account is submitted; only the failed-validation branch resets it here.
     */
    public boolean registering;
}
