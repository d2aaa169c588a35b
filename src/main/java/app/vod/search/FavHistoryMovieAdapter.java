/*
 * Adapter for the poster grid of the favourites/history page, binding each movie's poster, title
 * and tag badges and sending item events to the adapter's listeners. The constructor reads the
 * grid's span count, puts in ItemHandler as the item forwarder, and adds one hidden focus border
 * to the grid's parent. When a poster gains the focus and the grid is active, ItemHandler moves
 * that border onto it. focus() and MovieRefreshTask record selectedIndex.
 */
package app.vod.search;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.models.vod.datas.VODMovie;
import com.models.vod.views.focus.AbsFocusBorder;
import com.models.vod.views.focus.DrawableFocusBorder;

import java.util.List;

/**
 * Poster grid of the favourites/history page. One focus border, added to the grid's parent, marks
 * the focused poster while the grid is active. columnCount is the grid's span count.
 */
public final class FavHistoryMovieAdapter extends ForwardingAdapter<FavHistoryMovieAdapter.MovieHolder> {

    /** Told when the grid becomes active (holds the focus border) or inactive. */
    public interface ActiveListener {
        void onActiveChanged(FavHistoryMovieAdapter adapter, boolean active);
    }

    public Fragment fragment;
    public List<VODMovie> movies;
    public int count;
    /**
     * Stays -1 until focus() or MovieRefreshTask sets it.
     */
    public int selectedIndex;
    /**
     * Read once in the constructor, so a later change to the span count does not show here.
     */
    public int columnCount;
    public boolean active;
    public DrawableFocusBorder focusBorder;
    public ActiveListener activeListener;

    public FavHistoryMovieAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        // The grid must already have a GridLayoutManager; otherwise this cast fails.
        columnCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // Replaces the plain forwarder made by the field initializer, before any item is bound, so
        // each bound item moves the border.
        handler = new ItemHandler(this);
        Drawable drawable = parent.getContext().getDrawable(R.drawable.focus_2);
        focusBorder = new DrawableFocusBorder(parent.getContext(), new RectF(), drawable);
        // The border goes into the grid's parent, not the grid, so it never takes an adapter
        // position and is never recycled with the items.
        parent.addView(focusBorder, new ViewGroup.LayoutParams(1, 1));
        focusBorder.setVisible(false);
        selectedIndex = -1;
    }

    @Override
    public void release() {
        // The base release detaches the handler, so focus events that come in later no longer
        // reach the border.
        super.release();
        activeListener = null;
    }

    /** An active grid shows the focus border on its focused poster. */
    public void setActive(boolean active) {
        this.active = active;
        if (focusBorder != null) {
            // Both conditions are needed: making the grid active while another pane holds the
            // focus, or with no grid, keeps the border hidden.
            focusBorder.setVisible(active && recyclerView != null && recyclerView.hasFocus());
        }
    }

    /** Focuses the poster at position (scrolling to it first when needed); the grid becomes active. */
    @Override
    protected void focus(MovieHolder holder, int position) {
        selectedIndex = position;
        // active is set directly rather than through setActive, so the border's visibility is left
        // as it is here.
        active = true;
        super.focus(holder, position);
    }

    @Override
    public MovieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieHolder(inflater.inflate(R.layout.vod_main_movie_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(MovieHolder holder, int position) {
        // movies must hold at least count entries; a null movie here throws.
        VODMovie movie = movies.get(position);
        Glide.with(holder.itemView.getContext()).load(movie.getImg())
                .placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(holder.poster);
        holder.title.setText(movie.getTitle());
        holder.bindBadges(movie.getSubVer());
        // A recycled holder may still be selected from an earlier focus; the title is selected
        // again only on focus.
        holder.title.setSelected(false);
        forward(holder.itemView);
    }

    public static final class MovieHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView title;

        public MovieHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.main_movie_img_v);
            title = itemView.findViewById(R.id.main_movie_text_v);
        }

        /** The 4K/1080P/Blu-ray, subtitle and audio badges from the movie's "/"-separated tags. */
        void bindBadges(String subVer) {
            TextView labelSub = itemView.findViewById(R.id.main_movie_label1_v);
            TextView labelAud = itemView.findViewById(R.id.main_movie_label3_v);
            TextView labelVer = itemView.findViewById(R.id.main_movie_label4_v);
            View tagsLine = itemView.findViewById(R.id.main_movie_tags_line_v);
            // Layouts without these views get no badges at all.
            if (labelSub == null || labelAud == null || labelVer == null || tagsLine == null) {
                return;
            }
            // Every badge is hidden first, because a recycled holder may still show the badges of
            // an earlier movie.
            labelSub.setVisibility(View.GONE);
            labelAud.setVisibility(View.GONE);
            labelVer.setVisibility(View.GONE);
            tagsLine.setVisibility(View.GONE);
            if (TextUtils.isEmpty(subVer)) {
                return;
            }
            boolean hasSub = false;
            // For example, "4k/字幕" shows labelVer as "4K" and makes labelSub visible. That sets
            // hasSub, so the tag line shows and labelVer gets the top margin. With "4k/1080p" the
            // last version tag wins, giving "1080P".
            for (String tag : subVer.split("/")) {
                if (TextUtils.isEmpty(tag)) continue;
                if (tag.equalsIgnoreCase("4k") || tag.equalsIgnoreCase("1080p")) {
                    labelVer.setText(tag.toUpperCase());
                    labelVer.setVisibility(View.VISIBLE);
                } else if (tag.equalsIgnoreCase("蓝光")) {
                    labelVer.setText(R.string.blu_ray);
                    labelVer.setVisibility(View.VISIBLE);
                } else if (tag.equals("字幕")) {
                    labelSub.setText(R.string.sub);
                    labelSub.setVisibility(View.VISIBLE);
                    hasSub = true;
                } else if (tag.contains("音轨")) {
                    labelAud.setText(R.string.audio);
                    labelAud.setVisibility(View.VISIBLE);
                    hasSub = true;
                }
            }
            tagsLine.setVisibility(hasSub ? View.VISIBLE : View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) labelVer.getLayoutParams();
            int margin = hasSub ? itemView.getResources().getDimensionPixelSize(R.dimen.movies_page_ex_mitem_label4_v_marginT) : 0;
            // The layout params are written only when the margin changes, which avoids a layout
            // pass on each bind.
            if (lp.topMargin != margin) {
                lp.topMargin = margin;
                labelVer.setLayoutParams(lp);
            }
        }
    }

    /** Moves the border with the focus and forwards clicks, focus gains and key downs. */
    public static final class ItemHandler extends ItemForwarder {
        public ItemHandler(FavHistoryMovieAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            FavHistoryMovieAdapter adapter = (FavHistoryMovieAdapter) this.adapter;
            if (adapter == null) return;
            MovieHolder holder = (MovieHolder) adapter.recyclerView.getChildViewHolder(v);
            // The title's selected state follows the item's focus.
            holder.title.setSelected(hasFocus);
            if (hasFocus && adapter.active && adapter.focusBorder != null) {
                // The options object is a shared instance, so its scale is set to 1 on each focus
                // before the border moves.
                AbsFocusBorder.Options options = AbsFocusBorder.Options.Holder.INSTANCE;
                options.scaleX = 1.0F;
                options.scaleY = 1.0F;
                adapter.focusBorder.onFocus(holder.poster);
            }
            // The border is placed before the listeners hear of the focus gain.
            super.onFocusChange(v, hasFocus);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The base forwards every event except key ups. Returning true consumes both MENU down
            // and MENU up.
            super.onKey(v, keyCode, event);
            // MENU opens the delete dialog here, so it is not passed on to the activity's voice key.
            return keyCode == KeyEvent.KEYCODE_MENU;
        }
    }
}
