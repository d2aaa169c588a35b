/*
 * Restores focus to the selected item of a filter row once focus has moved into that row.
 * FilterWindow.updateRowFocus posts this to the row layout, so it runs after the current key event
 * has been handled. It first lets the layout pass focus to its children. It then looks up the view
 * holder at the adapter's selected position. If that item has a view, the view is made focusable;
 * if not, the list scrolls to it and a KindScrollRunnable is posted to finish the job.
 */
package app.vod.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.vod.search.YearAdapter;
import app.vod.search.FilterKindAdapter;
import app.vod.search.KindScrollRunnable;
import utils.ViewUtils;

/**
 * 影片过滤聚焦延时执行任务。
 * 影片过滤切行聚焦时，恢复该切换所在行内的选中Item聚焦效果。
 */
public final class FilterFocusRunnable implements Runnable
{
    /**
     * 切进聚焦行布局对象。
     */
    public final LinearLayout layout;
    /**
     * 切进聚焦所在行使用的Category适配器。
     */
    public final FilterKindAdapter kindAdapter;
    /**
     * 切进聚焦所在行使用的年代适配器。
     */
    public final YearAdapter filterAdapter;

    /**
     * 构造函数。
     *
     * @param layout        切进聚焦行布局对象。
     * @param kindAdapter   切进聚焦所在行使用的Category适配器。
     * @param filterAdapter 切进聚焦所在行使用的年代适配器。
     */
    public FilterFocusRunnable(LinearLayout layout, FilterKindAdapter kindAdapter, YearAdapter filterAdapter)
    {
        super();
        this.layout = layout;
        this.kindAdapter = kindAdapter;
        this.filterAdapter = filterAdapter;
    }

    @Override
    public void run()
    {
        // Undoes the FOCUS_BLOCK_DESCENDANTS that updateRowFocus sets on a row being left, so this
        // row's items can take focus again.
        layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Only one adapter is used. If both are given, the kind adapter wins; FilterWindow passes
        // the year adapter alone only for the year row.
        if (null != kindAdapter)
        {
            // A selectedPos outside 0 to itemCount-1 skips the restore, so the row keeps whatever
            // focus the layout gives it.
            if ((kindAdapter.selectedPos >= 0) && (kindAdapter.selectedPos < kindAdapter.itemCount))
            {
                kindAdapter.selectedHolder = (FilterKindAdapter.KindHolder) kindAdapter.recyclerView.findViewHolderForAdapterPosition(kindAdapter.selectedPos);
                if (null == kindAdapter.selectedHolder)
                {
                    // findViewHolderForAdapterPosition returns null when the item has no attached
                    // view. The list therefore scrolls there first, and the posted runnable runs
                    // after that scroll has been laid out.
                    kindAdapter.recyclerView.scrollToPosition(kindAdapter.selectedPos);
                    kindAdapter.recyclerView.post(new KindScrollRunnable(kindAdapter, kindAdapter.selectedPos));
                } else
                {
                    View itemView = kindAdapter.selectedHolder.itemView;
                    ViewUtils.setFocusable(itemView, true, true);
                }
            }
        } else if (null != filterAdapter)
        {
            if ((filterAdapter.selectedPos >= 0) && (filterAdapter.selectedPos < filterAdapter.itemCount))
            {
                filterAdapter.selectedHolder = (YearAdapter.YearHolder) filterAdapter.recyclerView.findViewHolderForAdapterPosition(filterAdapter.selectedPos);
                if (null == filterAdapter.selectedHolder)
                {
                    filterAdapter.recyclerView.scrollToPosition(filterAdapter.selectedPos);
                    filterAdapter.recyclerView.post(new KindScrollRunnable(filterAdapter, filterAdapter.selectedPos));
                } else
                {
                    View itemView = filterAdapter.selectedHolder.itemView;
                    ViewUtils.setFocusable(itemView, true, true);
                }
            }
        }
    }
}
