/*
 * Shows search-result movies in a grid RecyclerView; each item has a Glide-loaded poster, a title
 * and tag labels parsed from the movie's sub-version string. Click, focus and key events go to the
 * registered ItemClickListener objects with the adapter position. The constructor adds one
 * DrawableFocusBorder to the RecyclerView's parent, and MovieHolder.setFocusState moves it onto
 * the poster of the item that gains focus; both the focus listener and setSelection call it.
 * setSelection focuses a position directly or, when it has no view yet, scrolls and retries after
 * a post; SetSelectionTask uses it to select the first item.
 */
package app.vod.search;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.models.vod.views.focus.AbsFocusBorder;
import com.models.vod.views.focus.DrawableFocusBorder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import listener.ItemClickListener;
import utils.ViewUtils;

public final class MovieAdapter extends RecyclerView.Adapter {

    public RecyclerView recyclerView;
    /**
     * The RecyclerView's parent; it hosts the focus border view, and SetSelectionTask reads its
     * descendant focusability.
     */
    public ViewGroup parent;

    /**
     * Reported to RecyclerView; onBindViewHolder indexes movies with positions below it, so it
     * must not exceed movies.size().
     */
    public int itemCount;

    public LayoutInflater inflater;
    /**
     * Span count of the grid, read once in the constructor; later changes to the layout manager
     * are not reflected here.
     */
    public int spanCount;
    /**
     * -1 means nothing is selected; setSelection sets it once a holder is found, and
     * SetSelectionTask sets it directly.
     */
    public int selectedIndex;
    public MovieHolder selectedHolder;

    //选中的框
    public DrawableFocusBorder focusBorder;

    /**
     * Elements are cast to VODMovie when bound.
     */
    public ArrayList movies;

    public MovieClickListener clickListener;
    public MovieFocusListener focusListener;
    public MovieKeyListener keyListener;

    public ArrayList listeners;
    public int listenerCount;

    public MovieAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        parent = (ViewGroup) recyclerView.getParent();
        // A GridLayoutManager must be set on the RecyclerView before construction; any other
        // manager fails the cast, and having none throws NullPointerException.
        spanCount = ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount();
        inflater = LayoutInflater.from(this.recyclerView.getContext());
        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }
        clickListener = new MovieClickListener(this);
        keyListener = new MovieKeyListener(this);
        focusListener = new MovieFocusListener(this);
        listeners = new ArrayList();
        // The border starts with an empty RectF and 1x1 layout params; setFocusState later places
        // it with moveTo.
        RectF rectF = new RectF();
        ViewGroup parentView = parent;
        // Fails here with this message if the RecyclerView has no parent, before the border would
        // be added.
        Objects.requireNonNull(parentView, "The FocusBorder parent cannot be null");
        Drawable drawable = parentView.getContext().getDrawable(R.drawable.focus_2);
        DrawableFocusBorder drawableFocusBorder = new DrawableFocusBorder(parentView.getContext(), rectF, drawable);
        // The border is a child of the parent, not of the RecyclerView, so it is never laid out or
        // recycled as a list item.
        parentView.addView(drawableFocusBorder, new ViewGroup.LayoutParams(1, 1));
        focusBorder = drawableFocusBorder;
        selectedIndex = -1;
    }


    /**
     * Forwards each click to every listener with the view and its adapter position.
     */
    public static final class MovieClickListener implements View.OnClickListener {

        public MovieAdapter adapter;

        public MovieClickListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int length = adapter.listenerCount;
                // The loop runs to listenerCount, not listeners.size(). The two stay equal only
                // while listeners are changed through addRvItemListener and delRvItemListener.
                for (int i = 0; i < length; i ++) {
                    ((ItemClickListener) adapter.listeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts on both focus gain and focus loss: each time it looks up the holder at the view's
     * position and updates that holder's focus state, but it notifies listeners only on gain.
     */
    public static final class MovieFocusListener implements View.OnFocusChangeListener {

        public MovieAdapter adapter;

        public MovieFocusListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            // Exceptions from the lookup or from listeners are swallowed.
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // selectedHolder is overwritten on focus loss too, so it refers to the last item
                // whose focus changed.
                adapter.selectedHolder = (MovieHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (adapter.selectedHolder != null) {
                    // On loss only the title's selected state is cleared; the border stays put
                    // until another item gains focus or setFocusBorderVisibility hides it.
                    adapter.selectedHolder.setFocusState(adapter, hasFocus);
                }
                if (hasFocus) {
                    int length = adapter.listenerCount;
                    for (int i = 0; i < length; i ++) {
                        ((ItemClickListener) adapter.listeners.get(i)).onItemFocus(position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static final class MovieKeyListener implements View.OnKeyListener {

        public MovieAdapter adapter;

        public MovieKeyListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int length = adapter.listenerCount;
                    for (int i = 0; i < length; i ++) {
                        ((ItemClickListener) adapter.listeners.get(i)).onItemKey(position, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Never consumes keys, so the framework still handles them after the listeners.
            return false;
        }
    }

    /**
     * Holds the poster and title views found by id; onBindViewHolder looks up the tag views again
     * on every bind.
     */
    public static final class MovieHolder extends RecyclerView.ViewHolder {

        public ImageView poster;
        public TextView title;

        public MovieHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.search_movie_img_v);
            title = itemView.findViewById(R.id.search_movie_text_v);
        }

        /**
         * On focus gain, moves the adapter's shared border onto the poster at scale 1.0; in both
         * cases it sets the title's selected state. adapter is read only when hasFocus is true,
         * which is why onBindViewHolder can pass null together with false.
         */
        public final void setFocusState(MovieAdapter adapter, boolean hasFocus) {
            if (hasFocus) {
                // move the focus border onto the poster at scale 1.0
                AbsFocusBorder border = adapter.focusBorder;
                ImageView view = poster;
                // Options.Holder.INSTANCE is a single shared object; its scales are overwritten
                // here before use, so values left by other callers do not carry over.
                AbsFocusBorder.Options options = AbsFocusBorder.Options.Holder.INSTANCE;
                options.scaleX = 1.0F;
                options.scaleY = 1.0F;
                // If the border still holds a previous view, that view's scale is reset to 1.0 and
                // the reference is cleared before the new view is handled.
                Reference lastView = border.lastFocusView;
                if (lastView != null && lastView.get() != null) {
                    border.setScale(border.lastFocusView.get(), 1.0F, 1.0F);
                    border.lastFocusView.clear();
                }
                if (!(options.scaleX == 1.0F && options.scaleY == 1.0F)) {
                    border.lastFocusView = new WeakReference<>(view);
                }
                border.setVisible(true);
                // The assignments inside the call store the scales on the border as well as
                // passing them to setScale.
                border.setScale(view, border.scaleX = options.scaleX, border.scaleY = options.scaleY);
                border.moveTo(view);
            }
            title.setSelected(hasFocus);
        }
    }

    /**
     * Ignores null and duplicate listeners, so listenerCount matches the list size.
     */
    public void addRvItemListener(ItemClickListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
            listenerCount ++;
        }
    }

    /**
     * Removes a listener only if present, keeping listenerCount in step with the list.
     */
    public void delRvItemListener(ItemClickListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        if (listeners.indexOf(listener) >= 0) {
            listeners.remove(listener);
            listenerCount --;
        }
    }

    /**
     * Shows or hides the shared border without moving it.
     */
    public final void setFocusBorderVisibility(boolean visibility) {
        MLog.d("MovieAdapter", "setFocusBorderVisibility " + visibility);
        focusBorder.setVisible(visibility);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses this one layout; viewType is not read.
        return new MovieHolder(inflater.inflate(R.layout.vod_search_movie_item, parent, false));
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MovieHolder holder = (MovieHolder) viewHolder;
        // The cast fails if the element at this position is not a VODMovie.
        VODMovie movie = (VODMovie) movies.get(position);
        // The same drawable serves as placeholder while loading and as fallback on error, so a
        // missing or bad image URL leaves the default artwork. Glide cancels any earlier load into
        // this recycled ImageView.
        Glide.with(holder.itemView.getContext()).load(movie.getImg()).placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(holder.poster);
        holder.title.setText(movie.getTitle());
        //刷新标签
        String ver = movie.getSubVer();
        TextView label1 = holder.itemView.findViewById(R.id.main_movie_label1_v);
        TextView label3 = holder.itemView.findViewById(R.id.main_movie_label3_v);
        TextView label4 = holder.itemView.findViewById(R.id.main_movie_label4_v);
        View line = holder.itemView.findViewById(R.id.main_movie_tags_line_v);
        // Tags are applied only when the layout contains all four views; otherwise the item shows
        // just poster and title.
        if (label1 != null && label3  != null && label4 != null && line != null) {
            // Every tag view is hidden first so that a recycled holder does not keep tags from its
            // previous movie.
            label1.setVisibility(View.GONE);
            label3.setVisibility(View.GONE);
            label4.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ver)) {
                String[] lines = ver.split("/");
                // Top margin for label4: 0 unless a subtitle or audio tag is shown, in which case
                // it becomes the shared dimension.
                int marginT = 0;
                for (String s : lines) {
                    if (!TextUtils.isEmpty(s)) {
                        // Quality tokens share label4, so when several match, the last one in the
                        // string wins. Example: "4k/1080p/字幕" leaves label4 showing "1080P" and
                        // label1 showing the sub string, and marginT becomes the dimension.
                        if (s.equalsIgnoreCase("4k") || s.equalsIgnoreCase("1080p")) {
                            label4.setText(s.toUpperCase());
                            label4.setVisibility(View.VISIBLE);
                        } else if (s.equalsIgnoreCase("蓝光")) {
                            label4.setText(R.string.blu_ray);
                            label4.setVisibility(View.VISIBLE);
                        } else if (s.equals("字幕")) {
                            label1.setText(R.string.sub);
                            label1.setVisibility(View.VISIBLE);
                            marginT = holder.itemView.getResources().getDimensionPixelSize(R.dimen.movies_page_ex_mitem_label4_v_marginT);
                        } else if (s.contains("音轨")) {
                            label3.setText(R.string.audio);
                            label3.setVisibility(View.VISIBLE);
                            marginT = holder.itemView.getResources().getDimensionPixelSize(R.dimen.movies_page_ex_mitem_label4_v_marginT);
                        }
                    }
                }
                // The divider is shown only when label1 or label3 is visible.
                line.setVisibility(label1.getVisibility() == View.VISIBLE || label3.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) label4.getLayoutParams();
                // The layout params are reassigned only when the margin differs, so a bind with an
                // unchanged margin does not request a new layout.
                if (lp.topMargin != marginT) {
                    lp.topMargin = marginT;
                    label4.setLayoutParams(lp);
                }
            }
        }
        // Clears a selected title state left over from the holder's previous position.
        holder.setFocusState(null, false);
        if (holder.itemView != null) {
            // Listeners are set again on each bind; they resolve the position when an event
            // arrives.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    /**
     * Out-of-range positions are ignored. Without a holder, the grid scrolls and a posted runnable
     * retries, and selectedIndex changes only when a holder is found. Example: on a grid showing
     * items 0–11, setSelection(30) scrolls to item 30, then focuses it and moves the border onto
     * it inside the runnable.
     */
    public final void setSelection(int position) {
        if (position < 0 || position >= itemCount) {
            return;
        }
        selectedHolder = (MovieHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder == null) {
            this.recyclerView.scrollToPosition(position);
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (MovieHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedIndex = position;
                        ViewUtils.setFocusable(selectedHolder.itemView, true, true);
                        selectedHolder.setFocusState(MovieAdapter.this, true);
                    }
                }
            });
        } else {
            selectedIndex = position;
            ViewUtils.setFocusable(selectedHolder.itemView, true, true);
            selectedHolder.setFocusState(this, true);
        }
    }
}
