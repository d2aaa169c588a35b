package app.vod.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.models.vod.datas.DetailsRvItem;
import com.android.sotv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode page tabs of the detail page ("1-40", "41-80", ...). selectedIndex is the tab whose
 * episodes are shown (activated); curPage is the tab holding the episode that plays (selected).
 * A focused tab is reported to the listeners as selected.
 */
public final class EpisodeTabAdapter extends ForwardingAdapter<ForwardingAdapter.LabelHolder> {

    /** Told before the page of the playing episode changes. */
    public interface PageListener {
        void onPageChanged(EpisodeTabAdapter adapter, boolean byUser);
    }

    public Context context;
    public ArrayList<String> pageTitles;
    /** One item per tab: key = its title, value = its index. */
    public List<DetailsRvItem> items;
    public int pageCount;
    /**
     * A value of -1 means no tab.
     */
    public int curPage = -1;
    public int selectedIndex = -1;
    public PageListener pageListener;

    public EpisodeTabAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /** Sets the tab titles (copied); the tabs are rebuilt. */
    public void setPageTitles(ArrayList<String> titles) {
        // The titles are copied, so later changes to the caller's list leave the tabs as they are.
        // Null gives no tabs.
        pageTitles = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        items = new ArrayList<>();
        for (int i = 0; i < pageTitles.size(); i++) {
            // The value is the tab index as a string.
            items.add(new DetailsRvItem(pageTitles.get(i), String.valueOf(i), DetailsRvItem.TYPE_TEXT, null));
        }
        pageCount = items.size();
        notifyDataSetChanged();
    }

    /** Marks the tab of the playing episode (-1: none). */
    public void setCurPage(int page) {
        curPage = page;
        // refreshMarks updates the marks in place, so the focused tab keeps the focus.
        refreshMarks();
    }

    /** Marks the tab whose episodes are shown (-1: none). */
    public void setSelIndex(int index) {
        selectedIndex = index;
        refreshMarks();
    }

    @Override
    protected void mark(LabelHolder holder, int position) {
        // Activated (shown tab) and selected (playing tab) are separate states, so one tab can
        // carry both or each can be on a different tab. For example, tab 2 can be shown while the
        // episode playing is in tab 0.
        holder.itemView.setActivated(position == selectedIndex);
        holder.label.setSelected(position == curPage);
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_detail_page_tab_item, parent, false), R.id.detail_page_tab_v);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        holder.label.setText(items.get(position).getKey());
        mark(holder, position);
        forward(holder.itemView);
    }
}
