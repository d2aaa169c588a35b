/*
 * Gives every item of a category list the same right-hand gap, read once from a dimension
 * resource.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/**
 * 剧集分类RecyclerView分割线。
 */
public final class JujiCategoryOffsetDecoration extends RecyclerView.ItemDecoration
{
    /**
     * 列之间的右侧像素偏移量。
     */
    public int rightOffset;

    /**
     * 构造函数
     *
     * @param context 参数为Context对象。
     */
    public JujiCategoryOffsetDecoration(Context context)
    {
        Resources resources = context.getResources();
        rightOffset = (int) resources.getDimension(R.dimen.vod_juji_category_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        // Added to the base offsets, so each item gets the gap, including the last one.
        outRect.right += rightOffset;
    }
}
