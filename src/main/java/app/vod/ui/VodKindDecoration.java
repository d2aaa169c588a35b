/*
 * Gives each RecyclerView item a right gap of fixed size, read once from a dimension resource when
 * the decoration is built.
 */
package app.vod.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/**
 * 影片筛选行的分割线：每个Item右侧留出间距。
 */
public final class VodKindDecoration extends RecyclerView.ItemDecoration {

    public final int rightOffset;

    public VodKindDecoration(Context context) {
        rightOffset = (int) context.getResources().getDimension(R.dimen.vod_filter_item_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The base call clears outRect, so the gap is added to zero, and every item gets it, the
        // last one included.
        outRect.right += rightOffset;
    }
}
