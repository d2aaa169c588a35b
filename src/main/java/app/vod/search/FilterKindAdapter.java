package app.vod.search;

import android.view.View;

import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the VOD filter window (category, area or language): its kinds side by side, all
 * itemWidth wide. The chosen kind (selectedPos, "all" at 0 to begin with) is marked selected;
 * FilterWindow moves the mark and reads the kind with kindAt.
 */
public final class FilterKindAdapter extends FilterRowAdapter<FilterKindAdapter.KindHolder> {

    public List<VODKind> kinds = new ArrayList<>();

    public FilterKindAdapter(int itemWidth) {
        super(itemWidth);
    }

    /** Replaces the kinds; the mark goes back to the first ("all"). */
    public void setItems(List<VODKind> items) {
        // The kinds are copied, and null gives an empty row.
        kinds = items == null ? new ArrayList<VODKind>() : new ArrayList<>(items);
        itemCount = kinds.size();
        // The old holder belongs to the previous items. Binding position 0 sets selectedHolder
        // again.
        selectedPos = 0;
        selectedHolder = null;
        notifyDataSetChanged();
    }

    /** The kind at position, null outside the row. */
    public VODKind kindAt(int position) {
        // Unlike labelAt, this checks the bounds, so callers may pass any position.
        return position >= 0 && position < kinds.size() ? kinds.get(position) : null;
    }

    @Override
    public String labelAt(int position) {
        VODKind kind = kinds.get(position);
        // A null kind shows an empty label.
        return kind == null ? "" : kind.getName();
    }

    @Override
    protected KindHolder newHolder(View itemView) {
        return new KindHolder(itemView);
    }

    public static final class KindHolder extends RowHolder {
        public KindHolder(View itemView) {
            super(itemView);
        }
    }
}
