/*
 * Puts a fixed bottom gap, read from a dimension resource, under each item of the vertical
 * language list that LanguageMenuWindow builds.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/**
 * 语言菜单项RecyclerView分割线。
 */
public final class LanguageOffsetDecoration extends RecyclerView.ItemDecoration
{
    /**
     * 行间距像素偏移值。
     */
    public int bottomOffset;

    /**
     * 构造函数
     *
     * @param context 参数为Context对象。
     */
    public LanguageOffsetDecoration(Context context)
    {
        Resources resources = context.getResources();
        bottomOffset = (int) resources.getDimension(R.dimen.vod_language_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is changed, and it is added to the base offsets, so the last item also
        // gets the gap.
        outRect.bottom += bottomOffset;
    }
}
