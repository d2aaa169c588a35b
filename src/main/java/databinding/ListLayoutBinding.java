/*
 * bind wraps an inflated channel-list popup and finds its panel and both MListView lists by id
 * once. Callers can then fill the kind and channel lists directly.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.android.sotv.R;
import com.views.MListView;

/** Binding of layout list_layout (the channel-list popup): the kind list and the channel list. */
public class ListLayoutBinding extends ViewDataBinding {

    public final LinearLayout listPanel;
    public final MListView kindList;
    public final MListView chalList;

    protected ListLayoutBinding(View root) {
        super(root);
        // Each lookup searches only under root; an id absent there leaves its field null.
        listPanel = root.findViewById(R.id.list_panel);
        kindList = root.findViewById(R.id.kind_list);
        chalList = root.findViewById(R.id.chal_list);
    }

    public static ListLayoutBinding bind(View root) {
        return new ListLayoutBinding(root);
    }
}
