/*
 * Adds a fixed right and bottom gap, taken from dimension resources, to each item of a
 * RecyclerView grid. The gaps are read once in the constructor and applied in getItemOffsets.
 */
package widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/**
 * Spacing of the voice-result poster grid: a gap to the right of and below every poster.
 */
public final class RecomOffsetDecoration extends RecyclerView.ItemDecoration {

    public final int rightOffset;
    public final int bottomOffset;

    public RecomOffsetDecoration(Context context) {
        rightOffset = context.getResources().getDimensionPixelSize(R.dimen.vod_recom_item_right_offset);
        bottomOffset = context.getResources().getDimensionPixelSize(R.dimen.vod_recom_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The superclass sets the offsets first and the gaps are added on top of whatever it
        // wrote, rather than replacing it.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right += rightOffset;
        outRect.bottom += bottomOffset;
    }
}
