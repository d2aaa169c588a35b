/*
 * Shows, checks and submits the stored account's id and password. refresh only works after
 * onCreate has found the edit fields. The device-id suffix string is removed from the id for
 * display and appended again on submit, so the user edits only the bare id.
 */
package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.renbevia.MainActivity;
import com.utils.AppMain;

/**
 * Logs in with the stored account under a new password: refresh fills the device id (without the
 * device-id suffix) and the password from UsrInfo; OK submits the pair, the id with the suffix
 * appended, to the registered listener. Exit goes back to the sign-in/register dialog.
 */
public final class ChangePsDialog extends PayDialogBase {

    /**
     * Stays null until onCreate, which is why refresh checks it.
     */
    public EditText deviceIdEdit;
    public EditText passwordEdit;

    public ChangePsDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_ps_layout);

        deviceIdEdit = findViewById(R.id.change_ps_dev_id_edit_v);
        passwordEdit = findViewById(R.id.change_ps_dev_ps_edit_v);
        final Button btnOk = findViewById(R.id.change_ps_ok_v);
        bindClick(btnOk);
        bindClick(findViewById(R.id.change_ps_exit_v));
        // Only the id field gets the login key listener; the password field keeps its default
        // input.
        deviceIdEdit.setKeyListener(new PayLoginKeyListener());
    }

    /** Shows the current account; does nothing before the dialog's views exist. */
    public void refresh() {
        if (deviceIdEdit == null || passwordEdit == null) {
            return;
        }
        UsrInfo usrInfo = UsrInfo.Ins();
        String usrSN = usrInfo.getUsrSN();
        // With a suffix S, a stored id 1234S is shown as 1234; an id without that ending, or an
        // empty suffix, leaves it unchanged.
        final String suffix = getContext().getString(R.string.device_id_suffix);
        if (!TextUtils.isEmpty(usrSN) && !TextUtils.isEmpty(suffix) && usrSN.endsWith(suffix)) {
            usrSN = usrSN.substring(0, usrSN.length() - suffix.length());
        }
        deviceIdEdit.setText(usrSN == null ? "" : usrSN);
        String usrPS = usrInfo.getUsrPS();
        passwordEdit.setText(usrPS == null ? "" : usrPS);
    }

    @Override
    public final void onClick(Activity activity, View v) {
        // The cast requires the dialog to have been opened from MainActivity.
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.change_ps_ok_v: {
                final String userName = deviceIdEdit.getText().toString();
                final String userPass = passwordEdit.getText().toString();
                // find() needs only one letter or digit somewhere in the string, so "a-1" passes
                // and an empty field fails.
                if (idPattern.matcher(userName).find() && psPattern.matcher(userPass).find()) {
                    AppMain.showToast(activity.getString(R.string.registering));
                    // The dialog stays open here; what follows depends on the activity's
                    // SubmitListener.
                    submitAccount(userName + getContext().getString(R.string.device_id_suffix), userPass);
                } else {
                    AppMain.showToast(activity.getString(R.string.num_and_ps_no_right));
                    // On failure only the password is cleared; the id is kept for another try.
                    passwordEdit.setText("");
                }
                break;
            }
            case R.id.change_ps_exit_v:
                // This dialog is hidden before the sign-in/register dialog is shown.
                mainActivity.hideChangePsDialog();
                mainActivity.showSignInRegisterDialog();
                break;
            default:
                break;
        }
    }
}
