/*
 * Adds a right gap and a bottom gap to every item of a list, both read once from dimension
 * resources. The field named leftOffset supplies the right-hand gap.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

public final class MainMovieOffsetDecoration extends RecyclerView.ItemDecoration
{
	/**
	 * 像素值
	 */
	public int leftOffset;
	public int bottomOffset;

	/**
	 * 构造函数
	 */
	public MainMovieOffsetDecoration(Context context)
	{
		Resources resources = context.getResources();
		leftOffset = (int) resources.getDimension(R.dimen.vod_main_movie_left_offset);
		bottomOffset = (int) resources.getDimension(R.dimen.vod_main_movie_bottom_offset);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		super.getItemOffsets(outRect, view, parent, state);
		parent.getChildAdapterPosition(view);
		// Both gaps are added to the base offsets, so every item gets them whatever its position.
		outRect.right += leftOffset;
		outRect.bottom += bottomOffset;
	}
}
