package app.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;

import java.util.regex.Pattern;

/**
 * Base of the pay and account dialogs. Clicks of the views given to bindClick reach
 * onClick(Activity, View) with the activity that opened the dialog. submitAccount hands a checked
 * id/password pair (or card number/password) to the listener the activity registered with
 * regListener, which starts the login or the recharge on the link.
 */
public abstract class PayDialogBase extends Dialog {

    private static final String TAG = "PayDialogBase";

    /** An id needs at least one letter or digit; an empty id is refused. */
    public static final Pattern idPattern = Pattern.compile("[A-Za-z0-9]+");
    /** A password needs at least one letter or digit; an empty password is refused. */
    public static final Pattern psPattern = Pattern.compile("[A-Za-z0-9]+");

    /** Told of every submitted pair; the activity decides what the link does with it. */
    public interface SubmitListener {
        void onSubmit(PayDialogBase dialog, String id, String ps);
    }

    public Activity ownerAct;
    public SubmitListener submitListener;

    public PayDialogBase(Context context, int theme) {
        super(context, theme);
        // Resolved once, at construction. It is null when the context wraps no activity, and
        // onClick then receives null.
        ownerAct = findActivity(context);
    }

    public abstract void onClick(Activity activity, View v);

    /** Routes the view's clicks to onClick(Activity, View). A null view is skipped. */
    public final void bindClick(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity found at construction is passed, not the clicked view's context.
                PayDialogBase.this.onClick(ownerAct, view);
            }
        });
    }

    public void regListener(SubmitListener listener) {
        submitListener = listener;
    }

    /** Hands the pair to the registered listener. Without one, nothing is submitted. */
    public void submitAccount(String id, String ps) {
        // Read once into a local, so the null check and the call use the same listener.
        SubmitListener listener = submitListener;
        if (listener == null) {
            Log.w(TAG, "submitAccount: no listener registered");
            return;
        }
        listener.onSubmit(this, id, ps);
    }

    /** The activity behind a (possibly wrapped) context, or null. */
    public static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the check comes before unwrapping. The walk ends
        // with null at the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
