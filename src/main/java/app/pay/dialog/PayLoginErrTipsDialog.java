/*
 * Shows the login error head and tips with OK focused by default. OK and exit hide this dialog
 * first; change user opens the login dialog on top of it without hiding it.
 */
package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.renbevia.MainActivity;

import app.speech2.ActionDispatcher;

/**
 * Login refused because the account is in use on another device (state -8): shows UsrInfo's error
 * head and tips. OK tries the login again, change user opens the login dialog, exit leaves the
 * program.
 */
public final class PayLoginErrTipsDialog extends PayDialogBase {

    public PayLoginErrTipsDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_err_tips_layout);

        UsrInfo usrInfo = UsrInfo.Ins();
        final TextView headV = findViewById(R.id.pay_login_err_tips_head_v);
        // The head is replaced only when UsrInfo has a non-empty one; otherwise the layout's text
        // stays.
        if (!TextUtils.isEmpty(usrInfo.getErrTipsHead())) {
            headV.setText(usrInfo.getErrTipsHead());
        }
        final TextView tipsV = findViewById(R.id.pay_login_err_tips_text_v);
        // Unlike the head, the tips text is set whether or not it is empty.
        tipsV.setText(usrInfo.getErrTips());

        final Button btnOk = findViewById(R.id.pay_login_err_tips_ok_v);
        bindClick(btnOk);
        bindClick(findViewById(R.id.pay_login_err_tips_change_v));
        bindClick(findViewById(R.id.pay_login_err_tips_exit_v));
        // Posted so OK takes the focus after layout; what 1 focuses the button without clicking
        // it.
        btnOk.post(new ButtonClickTask(btnOk, 1));
    }

    @Override
    public final void onClick(Activity activity, View v) {
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.pay_login_err_tips_ok_v:
                mainActivity.hidePayLoginErrTipsDialog();
                // Restarting the init task starts the login again with the stored account.
                ActionDispatcher.getInstance().restartInitTask(activity);
                break;
            case R.id.pay_login_err_tips_change_v:
                // This dialog is not hidden here, so it stays open under the login dialog.
                mainActivity.showPayLoginOpDialog();
                break;
            case R.id.pay_login_err_tips_exit_v:
                mainActivity.hidePayLoginErrTipsDialog();
                // Exit hides the dialog before leaving through onBackPressed.
                mainActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
