package login;

import android.view.View;
import android.view.ViewStub;

import androidx.databinding.DataBindingUtil;

import com.renbevia.live.LiveAct;

/**
 * Inflate listener of the live screen's login stub: hands the binding of the inflated
 * login/loading panel (made by the stub's proxy) to the activity, which hides the panel once the
 * first channel plays.
 */
public final class LoginStubInflateListener implements ViewStub.OnInflateListener {

    public final LiveAct activity;

    public LoginStubInflateListener(LiveAct activity) {
        this.activity = activity;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs when the stub inflates. The activity gets the binding of the inflated panel's root
        // view.
        LiveAct.setLoginBind(activity, DataBindingUtil.bind(inflated));
    }
}
