package app.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sotv.R;
import com.rendara.data.UsrInfo;
import com.utils.AppMain;

import app.speech2.ActionDispatcher;

/**
 * Card recharge entry (message 1 of the home screen). A card number and password that pass the
 * patterns go to LinkManager#startPay; its answer comes back as the home screen's message 2. The
 * dialog closes on submit, so "again" in the pay-error dialog opens a fresh one.
 */
public final class CardInputDialog extends PayDialogBase {

    /** Outcome of the dialog; both callbacks are optional. */
    public interface ResultListener {
        /** A card was handed to the link. */
        default void onSubmit(String cardSn, String cardPwd) {
        }

        /** The dialog was left without a card. */
        default void onCancel() {
        }
    }

    public EditText cardSnEdit;
    public EditText cardPwdEdit;
    public ResultListener resultListener;

    public CardInputDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    public void setOnResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_input_layout);

        cardSnEdit = findViewById(R.id.card_input_sn_edit_v);
        cardPwdEdit = findViewById(R.id.card_input_ps_edit_v);
        final Button btnOk = findViewById(R.id.card_input_ok_v);
        bindClick(btnOk);
        bindClick(findViewById(R.id.card_input_exit_v));
        // Only the card number gets PayRegKeyListener; the password field keeps its layout key
        // handling.
        cardSnEdit.setKeyListener(new PayRegKeyListener());
    }

    @Override
    public final void onClick(Activity activity, View v) {
        switch (v.getId()) {
            case R.id.card_input_ok_v: {
                final String cardSn = cardSnEdit.getText().toString();
                final String cardPwd = cardPwdEdit.getText().toString();
                // find() accepts text that holds a letter or digit anywhere, so "#1!" passes. Only
                // empty text or text with none of them fails.
                if (idPattern.matcher(cardSn).find() && psPattern.matcher(cardPwd).find()) {
                    // The pay request goes to the link before the listener hears of the card and
                    // before the dialog closes. AppMain.ctx() is used, not the activity.
                    ActionDispatcher.getInstance().startPay(AppMain.ctx(), cardSn, cardPwd);
                    if (resultListener != null) {
                        resultListener.onSubmit(cardSn, cardPwd);
                    }
                    dismiss();
                } else {
                    AppMain.showToast(getContext().getString(R.string.num_and_ps_no_right));
                    // Both fields are emptied after a rejected pair, so the user enters both
                    // again.
                    cardSnEdit.setText("");
                    cardPwdEdit.setText("");
                }
                break;
            }
            case R.id.card_input_exit_v:
                // onCancel runs while the dialog is still showing, before dismiss.
                if (resultListener != null) {
                    resultListener.onCancel();
                }
                dismiss();
                // Leaving without a card goes on as the pay-error dialog's exit does: a logged-out
                // user gets the login (and so the account dialog) again.
                if (!UsrInfo.Ins().isLoginOK()) {
                    ActionDispatcher.getInstance().restartInitTask(AppMain.ctx());
                }
                break;
            default:
                break;
        }
    }
}
