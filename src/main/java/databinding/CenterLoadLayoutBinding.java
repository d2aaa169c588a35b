/*
 * bind wraps an inflated loading view and finds the spinner image and the speed text once by id.
 * The views are kept in final fields for the caller.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.android.sotv.R;

/** Binding of layout center_load_layout (the loading spinner with the network speed). */
public class CenterLoadLayoutBinding extends ViewDataBinding {

    public final ImageView loadImg;
    public final TextView speedText;

    protected CenterLoadLayoutBinding(View root) {
        super(root);
        loadImg = root.findViewById(R.id.load_img);
        // The search runs only under this root, so another layout's speed_text does not clash.
        speedText = root.findViewById(R.id.speed_text);
    }

    public static CenterLoadLayoutBinding bind(View root) {
        return new CenterLoadLayoutBinding(root);
    }
}
