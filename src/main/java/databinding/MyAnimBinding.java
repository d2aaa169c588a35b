package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.android.sotv.R;
import com.widget.media.LiveIjkVideoView;

/** Binding of layout my_anim (the live screen): the player, the digit readout and the login stub. */
public class MyAnimBinding extends ViewDataBinding {

    public final ViewStubProxy loginStub;
    public final LiveIjkVideoView videoView;
    public final TextView numText;

    protected MyAnimBinding(View root) {
        super(root);
        // Wrapping the stub in ViewStubProxy means the login layout is inflated only when the stub
        // is used.
        loginStub = new ViewStubProxy(root.findViewById(R.id.login_stub));
        videoView = root.findViewById(R.id.video_view);
        numText = root.findViewById(R.id.num_text);
    }

    public static MyAnimBinding bind(View root) {
        return new MyAnimBinding(root);
    }
}
