/*
 * Shows the expiry tips with OK focused by default; both buttons hide this dialog before moving
 * on.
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

/**
 * Tells the user the account has expired (UsrInfo's error tips). OK opens the card recharge, exit
 * leaves the program.
 */
public final class PayExpireTipsDialog extends PayDialogBase {

    public PayExpireTipsDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_expire_tips_layout);

        // The tips text is replaced only when non-empty; otherwise the layout's own text stays.
        final TextView tipsV = findViewById(R.id.pay_expire_tips_text_v);
        String tips = UsrInfo.Ins().getErrTips();
        if (!TextUtils.isEmpty(tips)) {
            tipsV.setText(tips);
        }
        final Button btnOk = findViewById(R.id.pay_expire_tips_ok_v);
        bindClick(btnOk);
        bindClick(findViewById(R.id.pay_expire_tips_exit_v));
        // Posted so the focus is requested after layout; with what 1, ButtonClickTask focuses the
        // button rather than clicking it.
        btnOk.post(new ButtonClickTask(btnOk, 1));
    }

    @Override
    public final void onClick(Activity activity, View v) {
        // The cast requires the dialog to have been opened from MainActivity.
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.pay_expire_tips_ok_v:
                // This dialog is hidden first, so only the card dialog is left on screen.
                mainActivity.hidePayExpireTipsDialog();
                mainActivity.showPayInputCardDialog();
                break;
            case R.id.pay_expire_tips_exit_v:
                mainActivity.hidePayExpireTipsDialog();
                // onBackPressed runs only after this dialog is hidden.
                mainActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
