package app.vod.search;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;

import java.util.List;

/**
 * Adapter of the favourites/history kind list (left side of the favourites page). The selected
 * kind is the current one; when the focus leaves the list the selection is frozen (kept in the
 * highlight colour) and unfrozen when the focus comes back.
 */
public final class FavHistoryKindAdapter extends ForwardingAdapter<ForwardingAdapter.LabelHolder> {

    public Fragment fragment;
    public List<VODKind> kinds;
    public int count;
    public int selectedIndex;
    public boolean frozen;
    public int frozenColor;

    public FavHistoryKindAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        frozenColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
        // the favourites kind is the current one until another is chosen
        selectedIndex = 0;
    }

    /** The kind now shown, null when there is none at the selected index. */
    public VODKind getCurrentKind() {
        try {
            // A null list and an out-of-range index both end up here and give null.
            return kinds.get(selectedIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /** The focus leaves the list: the selected kind keeps the highlight colour. */
    public void freezeSelection() {
        frozen = true;
        LabelHolder holder = holderAt(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(frozenColor);
        }
    }

    /** The list takes the focus again: the selected kind goes back to the normal colour. */
    public void unfreezeSelection() {
        frozen = false;
        LabelHolder holder = holderAt(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
        }
    }

    /** Gives the focus back to the selected kind (scrolling to it when needed). */
    public void refresh() {
        unfreezeSelection();
        // The frozen colour is removed before the focus comes back. setSelection then goes through
        // focus(), which records the index again.
        setSelection(selectedIndex);
    }

    @Override
    protected void focus(LabelHolder holder, int position) {
        // The index is recorded before the focus is given, so getCurrentKind already returns this
        // kind when the focus listeners run.
        selectedIndex = position;
        super.focus(holder, position);
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(inflater.inflate(R.layout.vod_fav_history_kind_item, parent, false), R.id.fav_history_kind_name_v);
    }

    @Override
    public int getItemCount() {
        // Rows are bounded by count, so kinds must hold at least count entries.
        return count;
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        VODKind kind = kinds.get(position);
        // A null kind shows an empty label.
        holder.label.setText(kind == null ? "" : kind.getName());
        // The frozen state also applies on a rebind, so a selected row that is scrolled away and
        // back keeps the highlight colour.
        holder.label.setTextColor(frozen && position == selectedIndex ? frozenColor : Color.WHITE);
        forward(holder.itemView);
    }
}
