/*
 * Top-level subtitle menu: lists setting names from a string array and shows an arrow on every
 * row. A tap opens the matching page inside the parent SubSetMainPage. Row 0 opens
 * AdjustPositionPage, and rows 1 to 5 open a SubOptionPage whose type is the row number minus one.
 * Any other row does nothing.
 */
package app.subtitle.settings;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.sotv.R;

import java.util.Arrays;

/**
 * 设置主界面标题菜单
 */
public final class TitlePage extends AbsSubSetMenuPage {
    public TitlePage(String title) {
        super(title);
    }

    /** Used when the activity is recreated (with the settings dialog). */
    public TitlePage() {
        this(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = getResources().getStringArray(R.array.sub_menu_title_arr);
        checked = new boolean[titles.length];
        // Every row is flagged, so each one gets the arrow.
        Arrays.fill(checked, true);
    }

    @Override
    public final void restoreSelection() {
        // do nothing
    }

    @Override
    public final void onItemClick(int position) {
        Fragment parent = getParentFragment();
        Log.d("TitlePage", "onClickImpl parentFragment=" + parent);
        // Without a SubSetMainPage parent there is no container to open a page in.
        if (!(parent instanceof SubSetMainPage)) {
            return;
        }
        
        SubSetMainPage page = (SubSetMainPage) parent;
        // The tapped row's label becomes the heading of the new page.
        String title = titles[position];
        
        switch (position) {
        case 0:// 字幕位置
            page.showPage(new AdjustPositionPage(title));
            break;
            
         case 1:// 字幕宽度
             page.showPage(new SubOptionPage(title, 0));
             break;
             
         case 2:// 背景色
             page.showPage(new SubOptionPage(title, 1));
             break;
             
         case 3:// 背景不透明度
             page.showPage(new SubOptionPage(title, 2));
             break;
             
         case 4:// 字体颜色
             page.showPage(new SubOptionPage(title, 3));
             break;
             
         case 5:// 字体大小
             page.showPage(new SubOptionPage(title, 4));
             break;
             
        default:
            break;
        }
    }
}
