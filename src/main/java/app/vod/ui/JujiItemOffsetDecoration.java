/*
 * Adds a fixed right and bottom gap, read once from dimension resources, to every item of a list,
 * so items are spaced both across and down.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/**
 * 剧集Item项RecyclerView分割线。
 */
public final class JujiItemOffsetDecoration extends RecyclerView.ItemDecoration
{
    /**
     * 列之间的右侧像素偏移量。
     */
    public int rightOffset;
    /**
     * 行之间的下侧像素偏移量。
     */
    public int bottomOffset;

    /**
     * 构造函数
     *
     * @param context 参数为Context对象。
     */
    public JujiItemOffsetDecoration(Context context)
    {
        Resources resources = context.getResources();
        rightOffset = (int) resources.getDimension(R.dimen.vod_juji_item_right_offset);
        // getDimension returns pixels as a float, and the cast truncates, so 10.7 becomes 10.
        bottomOffset = (int) resources.getDimension(R.dimen.vod_juji_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right += rightOffset;
        outRect.bottom += bottomOffset;
    }
}
