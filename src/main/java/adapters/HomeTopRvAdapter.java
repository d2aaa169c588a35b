/*
 * Binds a list of VOD movies to focusable poster items and remembers the last focused position so
 * requestFocusItem can give the focus back there later. Each bind sets click, focus and key
 * listeners on the item. Keys go first to the optional ItemKeyListener. On key-down, UP and DOWN
 * go through leaveRow, which reopens the tiles and search areas, moves the focus and blocks the
 * row again. LEFT and RIGHT are consumed at the row's ends. A null movieList counts as an empty
 * row.
 */
package adapters;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.models.vod.datas.VODMovie;
import com.rendara.utils.HostUtil;
import com.renbevia.MainActivity;

import java.util.List;

import gallavio.VodDataManager;
import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * The home screen's recommended movie row (posters of the first VOD kind). The home screen moves
 * the focus into the row (KeyListener); UP from an item hands it back to the search bar, DOWN to the
 * tiles, each time to the view it came from (MainActivity.up_View) when that lies there.
 */
public final class HomeTopRvAdapter extends RecyclerView.Adapter<HomeTopRvAdapter.Holder> {

    /** Key presses on an item; return true to take the key from the row. */
    public interface ItemKeyListener {
        /**
         * Returning false lets the row's own D-pad handling run, so an implementation only needs
         * to return true for the keys it takes over.
         */
        default boolean onItemKey(View v, int position, int keyCode, KeyEvent event) {
            return false;
        }
    }

    public MainActivity activity;
    public RecyclerView recyclerView;
    /**
     * getItem and getItemCount read this field directly; nothing here calls notifyDataSetChanged
     * when it is replaced.
     */
    public List<VODMovie> movieList;
    /**
     * Updated by each item's focus listener. requestFocusItem sets it back to 0 once it is past
     * the list's end.
     */
    public int focusPosition;
    public ItemKeyListener mOnItemKeyListener;
    /**
     * Gets both the clicks (onItemClick) and the focus gains (onItemFocus) of the items.
     */
    public ItemClickListener mOnItemClickListener;

    public HomeTopRvAdapter(MainActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    public void setmOnItemKeyListener(ItemKeyListener listener) {
        mOnItemKeyListener = listener;
    }

    public void setmOnItemClickListener(ItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Out-of-range positions give null instead of throwing; for example, position 5 of a five-item
     * list returns null.
     */
    public VODMovie getItem(int position) {
        if (movieList == null || position < 0 || position >= movieList.size()) {
            return null;
        }
        return movieList.get(position);
    }

    @Override
    public int getItemCount() {
        return movieList == null ? 0 : movieList.size();
    }

    /** Gives the focus to the item focused last (the first one at first). */
    public void requestFocusItem() {
        // Copied into a final local so the posted Runnable keeps the same RecyclerView.
        final RecyclerView rv = recyclerView;
        if (rv == null || getItemCount() <= 0) {
            return;
        }
        // For example, if focusPosition is 7 and the list has shrunk to 5 items, the focus goes to
        // item 0.
        if (focusPosition >= getItemCount()) {
            focusPosition = 0;
        }
        final int position = focusPosition;
        // Non-null only while the item at that position is laid out on screen.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        // An off-screen item gets its view in the next layout, so the lookup is repeated in a
        // posted task; if it is still missing, the focus is left where it was.
        rv.scrollToPosition(position);
        rv.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
                if (h != null) {
                    h.itemView.requestFocus();
                }
            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_movie_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // When getItem returns null, the holder keeps whatever it showed before.
        VODMovie movie = getItem(position);
        if (movie == null) {
            return;
        }
        holder.title.setText(movie.getTitle());
        String img = movie.getImg();
        // A null or empty image shows the fallback drawable directly, without starting a Glide
        // load.
        if (img == null || img.isEmpty()) {
            holder.poster.setImageResource(R.drawable.linkvod);
        } else {
            // Drawables, not resource ids: Glide resolves ids through AppCompat, which this app lacks.
            Drawable def = holder.itemView.getResources().getDrawable(R.drawable.linkvod, holder.itemView.getContext().getTheme());
            // The image path is made absolute and then host-mapped before loading; the same
            // fallback drawable is shown while loading and on error.
            Glide.with(holder.itemView.getContext())
                    .load(HostUtil.mapHost(VodDataManager.toAbsoluteUrl(img)))
                    .placeholder(def).error(def)
                    .into(holder.poster);
        }
        // Listeners are set again on every bind and read getAdapterPosition when the event
        // happens, so a recycled holder reports its current position, not its position at bind
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, pos);
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int pos = holder.getAdapterPosition();
                // Focus changes during an update, when the position is NO_POSITION, leave
                // focusPosition unchanged.
                if (hasFocus && pos != RecyclerView.NO_POSITION) {
                    focusPosition = pos;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemFocus(pos);
                    }
                }
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int pos = holder.getAdapterPosition();
                // The listener sees key-up events too, and may get NO_POSITION as the position.
                if (mOnItemKeyListener != null && mOnItemKeyListener.onItemKey(v, pos, keyCode, event)) {
                    return true;
                }
                // Only key-down moves the focus; key-up is passed on by returning false.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // UP leaves for the search area, with its button as the fallback target.
                        return leaveRow(R.id.main_search_v, R.id.main_search_btnv);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // DOWN leaves for the tiles pager, with the live root as the fallback
                        // target.
                        return leaveRow(R.id.main_viewpager, R.id.main_live_root_v);
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // The focus stays in the row at its ends.
                        return pos <= 0;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // For example, with 5 items, RIGHT is consumed at position 4 (4 >= 4) and
                        // passed on at position 3.
                        return pos >= getItemCount() - 1;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Blocks the row again, opens the tiles and the search bar, and focuses the view the row was
     * entered from if it lies in the target area, else the area's default view.
     */
    public boolean leaveRow(int areaId, int defaultId) {
        // Without an activity the key is not consumed, so the normal focus search handles it.
        MainActivity act = activity;
        if (act == null) {
            return false;
        }
        View row = act.findViewById(R.id.main_rv_movies_v);
        ViewGroup area = act.findViewById(areaId);
        ViewGroup tiles = act.findViewById(R.id.main_viewpager);
        ViewGroup search = act.findViewById(R.id.main_search_v);
        // If the row or the target area is missing, nothing changes and the key goes on.
        if (row == null || area == null) {
            return false;
        }
        // The areas are reopened before requestFocus, because a view under a
        // FOCUS_BLOCK_DESCENDANTS parent cannot take the focus.
        if (tiles != null) {
            tiles.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        if (search != null) {
            search.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        // The remembered view is used only if it is still under the target area and visible;
        // otherwise the area's default view is focused.
        View target = act.up_View;
        if (target == null || !isInside(target, area) || target.getVisibility() != View.VISIBLE) {
            target = act.findViewById(defaultId);
        }
        if (target != null) {
            target.requestFocus();
        }
        // The row is blocked only after the target has taken the focus.
        ViewUtils.setFocusable(row, false, false);
        ((ViewGroup) row).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The key is consumed even when neither the remembered view nor the default view exists.
        return true;
    }

    /**
     * Walks up the parent chain from v until it meets area (v itself counts) or reaches a parent
     * that is not a View.
     */
    private static boolean isInside(View v, View area) {
        Object p = v;
        while (p instanceof View) {
            if (p == area) {
                return true;
            }
            p = ((View) p).getParent();
        }
        return false;
    }

    /**
     * Looks up the poster and title once per created item view, so binding does no view searches.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView title;

        public Holder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.home_movie_poster_v);
            title = itemView.findViewById(R.id.home_movie_title_v);
        }
    }
}
