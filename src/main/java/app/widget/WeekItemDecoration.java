package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

/** The gap between the date buttons of the catch-up week row (none after the last one). */
public class WeekItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // -1 for a view being removed, which then gets no gap.
        int position = parent.getChildAdapterPosition(view);
        int last = state.getItemCount() - 1;
        int space = (int) view.getResources().getDimension(R.dimen.playback_week_item_space);
        // For example, with 7 dates positions 0 to 5 get the space on their right and position 6
        // gets none.
        outRect.set(0, 0, position >= 0 && position < last ? space : 0, 0);
    }
}
