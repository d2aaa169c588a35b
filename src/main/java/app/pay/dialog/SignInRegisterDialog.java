/*
 * Full-screen sign-in menu with three buttons, all routed through this class's onClick to
 * MainActivity. The register button opens the login dialog, the login button opens the
 * change-password dialog, and quit forwards a back press. dismiss drops the activity and button
 * references.
 */
package app.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.sotv.R;
import com.renbevia.MainActivity;

public final class SignInRegisterDialog extends Dialog implements View.OnClickListener {

    public static final String TAG = SignInRegisterDialog.class.getSimpleName();

    public Button loginButton;
    public Button quitButton;
    public Button registerButton;
    public MainActivity activity;

    public SignInRegisterDialog(Context context) {
        // Uses a black full-screen theme with no title bar instead of an app dialog style.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        Log.d(TAG, "SignInRegisterDialog: ");
        final Window window = getWindow();
        // Keeps the soft keyboard hidden while the dialog is shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.signin_register_dialog_layout);
        // The context must be a MainActivity, or the cast throws.
        activity = (MainActivity) context;

        registerButton = this.findViewById(R.id.register);
        loginButton = this.findViewById(R.id.login);
        quitButton = this.findViewById(R.id.quit);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Each case acts on the id of the view clicked; any other id is ignored by the default
            // branch.
            case R.id.register:
                activity.showPayLoginOpDialog();
                break;
            case R.id.login:
                activity.showChangePsDialog();
                break;
            case R.id.quit:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // After dismiss, activity is null and onClick must not run again on this instance.
        if (activity != null) {
            activity = null;
        }
        quitButton = null;
        loginButton = null;
        registerButton = null;
    }

}
