/*
 * Adds a right gap and a bottom gap to each key item of a keyboard grid. One pair of resource
 * sizes is used when fullMode is true and another pair otherwise.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/**
 * 键盘项RecyclerView分割线。
 */
public final class FullKeyOffsetDecoration extends RecyclerView.ItemDecoration
{
	/**
	 * 是否为全键盘，否为T9键盘。
	 */
	public boolean fullMode;
	/**
	 * 全键盘模式下，两列间的右侧像素偏移量。
	 */
	public int leftOffsetFull;
	/**
	 * 全键盘模式下，两行间的下侧像素偏移量。
	 */
	public int bottomOffsetFull;
	/**
	 * T9键盘模式下，两列间的右侧像素偏移量。
	 */
	public int leftOffsetT9;
	/**
	 * T9键盘模式下，两行间的下侧像素偏移量。
	 */
	public int bottomOffsetT9;

	/**
	 * 构造函数
	 *
	 * @param context 参数为Context对象。
	 */
	public FullKeyOffsetDecoration(Context context)
	{
		Resources resources = context.getResources();
		leftOffsetFull = (int) resources.getDimension(R.dimen.vod_full_key_left_offset_full);
		bottomOffsetFull = (int) resources.getDimension(R.dimen.vod_full_key_bottom_offset_full);
		leftOffsetT9 = (int) resources.getDimension(R.dimen.vod_full_key_left_offset_t9);
		bottomOffsetT9 = (int) resources.getDimension(R.dimen.vod_full_key_bottom_offset_t9);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		super.getItemOffsets(outRect, view, parent, state);
		// fullMode is read on each offset pass. After changing it, the gaps change only when the
		// list lays out again, for example after invalidateItemDecorations.
		if (fullMode)
		{
			// Gaps are added to whatever the base call left in outRect, not assigned over it.
			outRect.right += leftOffsetFull;
			outRect.bottom += bottomOffsetFull;
		} else
		{
			outRect.right += leftOffsetT9;
			outRect.bottom += bottomOffsetT9;
		}
	}
}
