/*
 * Lets the user choose between registering and logging in, or dismiss the tips. The register and
 * login buttons open the matching dialogs on MainActivity. The third button hides this dialog and
 * ends the activity when the user is neither logged in nor in an expiry-error state.
 */
package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.renbevia.MainActivity;

public final class PayRegTipsDialog extends PayDialogBase {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_tips_layout);

        bindClick(findViewById(R.id.pay_reg_tips_reg_v));
        bindClick(findViewById(R.id.pay_reg_tips_login_v));
        bindClick(findViewById(R.id.pay_reg_tips_btn_v));
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onClick(Activity activity, View v) {
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.pay_reg_tips_reg_v:
                mainActivity.showPayRegOpDialog();
                break;
            case R.id.pay_reg_tips_login_v:
                mainActivity.showPayLoginOpDialog();
                break;

            case R.id.pay_reg_tips_btn_v:
                mainActivity.hidePayRegTipsDialog();
                final UsrInfo usrInfo = UsrInfo.Ins();
                // The activity is shut down only when there is no valid login and no expiry error.
                // execStop runs before execDestroy.
                if(!usrInfo.isLoginOK() && !usrInfo.isExpireErr()) {
                    mainActivity.execStop();
                    mainActivity.execDestroy();
                }
                break;
        }
    }

    public PayRegTipsDialog(Context context){
        super(context, R.style.DialogTheme);
    }
}
