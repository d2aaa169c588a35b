package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/** Binding of layout login_layout (the panel shown while login and the channel list load). */
public class LoginLayoutBinding extends ViewDataBinding {

    /**
     * Only the root is bound; the layout has no fields here.
     */
    protected LoginLayoutBinding(View root) {
        super(root);
    }

    public static LoginLayoutBinding bind(View root) {
        return new LoginLayoutBinding(root);
    }
}
