package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sotv.R;
import com.renbevia.MainActivity;
import com.utils.AppMain;

/**
 * Card recharge from the personal centre. A card number and password that pass the patterns are
 * submitted to the registered listener (the home screen starts the recharge); the dialog stays open
 * until the recharge succeeds (message 2 closes it).
 */
public final class PayInputCardDialog extends PayDialogBase {

    public EditText cardSnEdit;
    public EditText cardPwdEdit;

    public PayInputCardDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_input_card_layout);

        cardSnEdit = findViewById(R.id.pay_input_card_sn_edit_v);
        cardPwdEdit = findViewById(R.id.pay_input_card_ps_edit_v);
        final Button btnOk = findViewById(R.id.pay_input_card_ok_v);
        bindClick(btnOk);
        bindClick(findViewById(R.id.pay_input_card_exit_v));
        // Only the card number field gets PayRegKeyListener.
        cardSnEdit.setKeyListener(new PayRegKeyListener());
    }

    @Override
    public final void onClick(Activity activity, View v) {
        final MainActivity mainActivity = (MainActivity) activity;
        switch (v.getId()) {
            case R.id.pay_input_card_ok_v: {
                final String cardSn = cardSnEdit.getText().toString();
                final String cardPwd = cardPwdEdit.getText().toString();
                if (idPattern.matcher(cardSn).find() && psPattern.matcher(cardPwd).find()) {
                    // No dismiss here: the dialog stays open while the recharge runs, unlike
                    // CardInputDialog.
                    submitAccount(cardSn, cardPwd);
                } else {
                    AppMain.showToast(activity.getString(R.string.num_and_ps_no_right));
                    // Both fields are emptied after a rejected pair.
                    cardSnEdit.setText("");
                    cardPwdEdit.setText("");
                }
                break;
            }
            case R.id.pay_input_card_exit_v:
                // The personal centre the card entry was opened from is still open below.
                mainActivity.hidePayInputCardDialog();
                break;
            default:
                break;
        }
    }
}
