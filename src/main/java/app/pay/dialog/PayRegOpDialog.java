/*
 * Registration dialog. Only the password is checked against psPattern; the typed id, limited by
 * PayRegKeyListener, gets the device id suffix and both are passed to submitAccount. The
 * registering flag makes later OK clicks show a toast instead. The exit button has its own
 * listener and hides the dialog through MainActivity.
 */
package app.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sotv.R;
import com.renbevia.MainActivity;
import com.utils.AppMain;

public final class PayRegOpDialog extends PayDialogBase {

    public MainActivity activity;
    public EditText deviceIdEdit;
    public EditText passwordEdit;
    public Button exitButton;
    public boolean registering;

    public PayRegOpDialog(Activity activity){
        super(activity, R.style.DialogTheme);
        // The constructor needs a MainActivity; any other Activity makes the cast throw.
        this.activity = (MainActivity) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_op_layout);

        deviceIdEdit = findViewById(R.id.pay_reg_op_dev_id_edit_v);
        passwordEdit = findViewById(R.id.pay_reg_op_dev_ps_edit_v);
        exitButton = findViewById(R.id.pay_reg_op_exit_v);
        final Button okButton = findViewById(R.id.pay_reg_op_ok_v);
        bindClick(okButton);

        // The exit button does not go through bindClick, so the registering check in onClick does
        // not block it.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayRegOpDialog.this.activity.hidePayRegOpDialog();
            }
        });

        deviceIdEdit.setKeyListener(new PayRegKeyListener());
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onClick(Activity activity, View v) {
        if(registering) {
            AppMain.showToast(activity.getString(R.string.registering));
            // While a submission is pending, every routed click is ignored after the toast.
            return;
        }

        switch (v.getId()) {
            case R.id.pay_reg_op_ok_v:
                final String userName = deviceIdEdit.getText().toString();
                final String userPass = passwordEdit.getText().toString();
                // Only the password is validated; the id can be empty, since it is checked only by
                // the key listener.
                final boolean pwsMatch = psPattern.matcher(userPass).find();
                if(pwsMatch) {
                    AppMain.showToast(activity.getString(R.string.registering));
                    registering = true;
                    final String devSuffix = getContext().getString(R.string.device_id_suffix);
                    Log.d("PayRegOpDialog", "onClick id=" + userName + " suffix=" + devSuffix);
                    submitAccount(userName + devSuffix, userPass);
                }else {
                    AppMain.showToast(activity.getString(R.string.num_and_ps_no_right));
                    // On failure the flag is cleared and both fields are emptied.
                    registering = false;
                    deviceIdEdit.setText("");
                    passwordEdit.setText("");
                }
                break;
            case R.id.pay_reg_op_exit_v:
                final MainActivity mainActivity = (MainActivity) activity;
                mainActivity.hidePayRegOpDialog();
                break;
        }
    }
}
