/*
 * Shows a settings menu page: a heading plus up to eight text rows built from the titles and
 * checked arrays, with an end arrow on each checked row. Subclasses must fill titles and checked
 * in onCreate, before onCreateView reads them, and they override the restoreSelection and
 * onItemClick hooks. A tap goes through ItemClickListener, which stores the row index in
 * selectedIndex and then calls onItemClick. onResume posts a TaskRunnable for the selected row.
 */
package app.subtitle.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.sotv.R;
import com.vallarex.live.TaskRunnable;

import utils.DensityHelper;

public class AbsSubSetMenuPage extends Fragment {
    public String title;
    
    public View rootView;
    public String[] titles;
    /**
     * Must match titles in length, or no rows are built at all.
     */
    public boolean[] checked;
    /**
     * Stays null until rows are built, so it also marks a page whose rows have not been set up.
     */
    public TextView[] items;
    
    public ItemClickListener listener;
    /**
     * -1 means no row is selected; it is set by a click or by restoreSelection.
     */
    public int selectedIndex = -1;
    
    public AbsSubSetMenuPage(String title) {
        super();
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new ItemClickListener(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the fragment comes back from the back stack. It is
        // rebuilt only when no rows exist yet, which includes a page whose arrays never matched.
        if (rootView == null || items == null) {
            rootView = inflater.inflate(R.layout.sub_set_menu_page_layout, container, false);
            TextView titleView = rootView.findViewById(R.id.sub_set_menu_pape_title_v);
            titleView.setText(title);
            
            int titleCount = titles == null ? 0 : titles.length;
            int checkedCount = checked == null ? 0 : checked.length;
            // With no titles, or with a length mismatch such as 6 titles against 5 flags, no row
            // is shown.
            if (titleCount > 0 && titleCount == checkedCount) {
                int[] indexArr = new int[] {
                    R.id.sub_set_menu_pape_v1, 
                    R.id.sub_set_menu_pape_v2, 
                    R.id.sub_set_menu_pape_v3, 
                    R.id.sub_set_menu_pape_v4, 
                    R.id.sub_set_menu_pape_v5, 
                    R.id.sub_set_menu_pape_v6, 
                    R.id.sub_set_menu_pape_v7, 
                    R.id.sub_set_menu_pape_v8
                };
                // Only eight row slots exist in the layout, so 10 titles give 8 rows and the last
                // two are ignored.
                int len = Math.min(indexArr.length, titleCount);
                items = new TextView[len];
                for (int i = 0; i < len; i++) {
                    TextView itemView = rootView.findViewById(indexArr[i]);
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setText(titles[i]);
                    // The listener reads this tag back as an Integer, so it has to be the boxed
                    // row index.
                    itemView.setTag(i);
                    Drawable drawable = null;
                    if (checked[i]) {
                        drawable = itemView.getResources().getDrawable(R.drawable.sub_set_menu_arrow);
                        if (drawable != null) {
                            int size = DensityHelper.dpToPx(22f);
                            // setCompoundDrawablesRelative draws using the drawable's existing
                            // bounds, so a 22dp square must be set first or the icon would have no
                            // size.
                            drawable.setBounds(0, 0, size, size);
                        }
                    }
                    // Passing null for unchecked rows clears any end icon.
                    itemView.setCompoundDrawablesRelative(null, null, drawable, null);
                    itemView.setOnClickListener(listener);
                    items[i] = itemView;
                }
            }
        }
        // Runs on every view creation, even when the view is reused, so subclasses can set
        // selectedIndex before onResume reads it.
        restoreSelection();
        return rootView;
    }
    
    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Cutting the back-reference means clicks that still reach this listener after
            // destruction do nothing.
            listener.page = null;
            listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AbsSubSetMenuPage", "onResume");
        if (items == null) return;
        // The bounds check skips -1 and any index past the built rows, for example 8 when only 8
        // rows exist.
        if (selectedIndex >= 0 && selectedIndex < items.length) {
            items[selectedIndex].post(new TaskRunnable(this, 2));
        }
    }
    
    /**
     * Hook that is empty by default; a subclass can set selectedIndex here from saved state.
     */
    public void restoreSelection() {
        
    }
    
    public void onItemClick(int position) {
        
    }
    
    public static final class ItemClickListener implements View.OnClickListener {
        public AbsSubSetMenuPage page;
        public ItemClickListener(AbsSubSetMenuPage page) {
            super();
            this.page = page;
        }

        @Override
        public final void onClick(View v) {
            if (page != null) {
                // Records the selection before calling the hook, so it persists even if
                // onItemClick does nothing.
                page.selectedIndex = (Integer)v.getTag();
                page.onItemClick(page.selectedIndex);
            }
        }
    }
}
