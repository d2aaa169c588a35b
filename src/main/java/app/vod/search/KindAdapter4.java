package app.vod.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.datas.DetailsRvItem;
import com.android.sotv.R;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * The episode page tabs of the detail page ("1-40", "41-80", ...). selectedIndex is the tab whose
 * episodes are shown (activated); curPage is the tab holding the episode that plays (selected).
 * A focused tab is reported to the listeners as selected.
 */
public final class KindAdapter4 extends RecyclerView.Adapter<KindAdapter4.PageHolder> implements ItemForwarder.Host {

    /** Told before the page of the playing episode changes. */
    public interface PageListener {
        void onPageChanged(KindAdapter4 adapter, boolean byUser);
    }

    public Context context;
    public RecyclerView recyclerView;
    public ArrayList<String> pageTitles;
    /** One item per tab: key = its title, value = its index. */
    public List<DetailsRvItem> items;
    public int pageCount;
    public int curPage = -1;
    public int selectedIndex = -1;
    public PageListener pageListener;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public final ItemForwarder handler = new ItemForwarder(this);

    public KindAdapter4(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void addRvItemListener(ItemClickListener listener) {
        if (listener != null && listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void delVodKindListener(ItemClickListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Sets the tab titles (copied); the tabs are rebuilt. */
    public void setPageTitles(ArrayList<String> titles) {
        pageTitles = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        items = new ArrayList<>();
        for (int i = 0; i < pageTitles.size(); i++) {
            items.add(new DetailsRvItem(pageTitles.get(i), String.valueOf(i), DetailsRvItem.TYPE_TEXT, null));
        }
        pageCount = items.size();
        notifyDataSetChanged();
    }

    /** Marks the tab of the playing episode (-1: none). */
    public void setCurPage(int page) {
        curPage = page;
        refreshMarks();
    }

    /** Marks the tab whose episodes are shown (-1: none). */
    public void setSelIndex(int index) {
        selectedIndex = index;
        refreshMarks();
    }

    /** Updates the marks of the tabs on screen without rebinding them (the focus stays put). */
    private void refreshMarks() {
        if (recyclerView == null) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION) {
                child.setActivated(pos == selectedIndex);
                ((PageHolder) recyclerView.getChildViewHolder(child)).label.setSelected(pos == curPage);
            }
        }
    }

    /** Focuses the tab at position (scrolling to it first when needed). */
    public void setSelection(final int position) {
        if (position < 0 || position >= pageCount || recyclerView == null) {
            return;
        }
        PageHolder holder = (PageHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView == null) return;
                    PageHolder h = (PageHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (h != null) {
                        ViewUtils.requestFocus(h.itemView, true, true);
                    }
                }
            });
        } else {
            ViewUtils.requestFocus(holder.itemView, true, true);
        }
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_detail_page_tab_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.label.setText(items.get(position).getKey());
        holder.itemView.setActivated(position == selectedIndex);
        holder.label.setSelected(position == curPage);
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class PageHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public PageHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.detail_page_tab_v);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public List<ItemClickListener> getItemListeners() {
        return listeners;
    }
}
