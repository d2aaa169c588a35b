/*
 * Holds the bottom bar's three text views, found once by id when bind wraps an inflated root.
 * Callers can then set the channel number, name and speed text without looking the views up again.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.android.sotv.R;

/** Binding of layout bottom_layout (the bottom bar: channel number, name and network speed). */
public class BottomLayoutBinding extends ViewDataBinding {

    public final TextView chalIdText;
    public final TextView chalNameText;
    public final TextView speedText;

    protected BottomLayoutBinding(View root) {
        super(root);
        // A view missing from the root leaves its field null.
        chalIdText = root.findViewById(R.id.chal_id_text);
        chalNameText = root.findViewById(R.id.chal_name_text);
        speedText = root.findViewById(R.id.speed_text);
    }

    public static BottomLayoutBinding bind(View root) {
        return new BottomLayoutBinding(root);
    }
}
