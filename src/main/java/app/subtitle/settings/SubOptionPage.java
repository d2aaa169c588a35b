/*
 * Second-level option list for one subtitle setting, chosen by type: 0 width, 1 background color,
 * 2 background opacity, 3 font color, and any other value font size. onCreate loads display titles
 * and the matching values from string arrays, so values[i] is the setting sent for row i. A tap
 * passes that value to a SubHelper setter, applied to the parent dialog's subtitle view.
 * restoreSelection preselects the row whose value equals the matching field of SubHelper's current
 * config. No row gets an arrow.
 */
package app.subtitle.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.android.sotv.R;
import com.widget.subtitle.widget.SimpleSubtitleView;
import com.widget.subtitle.widget.utils.SubConfig;

import app.subtitle.SubHelper;

import java.util.Arrays;

/**
 * 字幕设置二级选项页面
 */
public final class SubOptionPage extends AbsSubSetMenuPage {
    /**
     * TitlePage passes the row position minus one; the no-argument constructor gives 0, so a
     * recreated page shows widths.
     */
    public final int type;
    public String[] values;
    
    public SubOptionPage(String title, int type) {
        super(title);
        this.type = type;
    }

    /** Used when the activity is recreated (with the settings dialog). */
    public SubOptionPage() {
        this(null, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Each branch calls super.onCreate first, so the click listener exists before the base
        // class builds rows.
        switch (type) {
        case 0:// 字幕宽度
            super.onCreate(savedInstanceState);
            Resources res = getResources();
            titles = res.getStringArray(R.array.sub_adjustment_width_title_arr);
            values = res.getStringArray(R.array.sub_adjustment_width_val_arr);
            // A flag array of the same length is needed for the base class to build rows; every
            // flag is false, so no arrows are shown.
            checked = new boolean[titles.length];
            Arrays.fill(checked, false);
            break;
            
        case 1:// 背景色
            super.onCreate(savedInstanceState);
            Resources bgRes = getResources();
            titles = bgRes.getStringArray(R.array.sub_background_color_arr_title);
            values = bgRes.getStringArray(R.array.sub_background_color_val_arr);
            checked = new boolean[titles.length];
            Arrays.fill(checked, false);
            break;
            
        case 2:// 背景不透明度
            super.onCreate(savedInstanceState);
            // For opacity the labels are the values themselves, so both arrays are the same
            // object.
            titles = getResources().getStringArray(R.array.sub_background_transparency_val_arr);
            values = titles;
            checked = new boolean[titles.length];
            Arrays.fill(checked, false);
            break;
            
        case 3:// 字体颜色
            super.onCreate(savedInstanceState);
            Resources colorRes = getResources();
            titles = colorRes.getStringArray(R.array.sub_font_color_title_arr);
            values = colorRes.getStringArray(R.array.sub_font_color_val_arr);
            checked = new boolean[titles.length];
            Arrays.fill(checked, false);
            break;
            
        default:// 字体大小
            super.onCreate(savedInstanceState);
            // Font size also reuses its labels as values.
            titles = getResources().getStringArray(R.array.sub_font_size_val_arr);
            values = titles;
            checked = new boolean[titles.length];
            Arrays.fill(checked, false);
            break;
        }
    }

    /**
     * position comes from the row tag, so it is below the number of rows shown. For types 0, 1 and
     * 3, values must be at least as long as titles.
     */
    @Override
    public final void onItemClick(int position) {
        Fragment fragment;
        SimpleSubtitleView subtitleView = null;
        switch (type) {
        case 0:
            fragment = getParentFragment();
            if (fragment instanceof SubSetMainPage) {
                subtitleView = ((SubSetMainPage)fragment).subtitleView;
            }
            // If the parent is not a SubSetMainPage or has no subtitle view, as after recreation,
            // the tap has no effect, but selectedIndex is already updated.
            if (subtitleView != null) {
                SubHelper.getInstance().setWidth(subtitleView, values[position], true);
            }
            break;
            
        case 1:
            fragment = getParentFragment();
            if (fragment instanceof SubSetMainPage) {
                subtitleView = ((SubSetMainPage)fragment).subtitleView;
            }
            if (subtitleView != null) {
                // The color goes in the first value slot and the second slot is empty.
                SubHelper.getInstance().setBackground(subtitleView, values[position], "", true, false);
            }
            break;
            
        case 2:
            fragment = getParentFragment();
            if (fragment instanceof SubSetMainPage) {
                subtitleView = ((SubSetMainPage)fragment).subtitleView;
            }
            if (subtitleView != null) {
                // Here it is the reverse: opacity goes in the second slot and the color slot is
                // empty.
                SubHelper.getInstance().setBackground(subtitleView, "", values[position], true, false);
            }
            break;
            
        case 3:
            fragment = getParentFragment();
            if (fragment instanceof SubSetMainPage) {
                subtitleView = ((SubSetMainPage)fragment).subtitleView;
            }
            if (subtitleView != null) {
                SubHelper.getInstance().setTextColor(subtitleView, values[position], true);
            }
            break;
            
        default:
            fragment = getParentFragment();
            if (fragment instanceof SubSetMainPage) {
                subtitleView = ((SubSetMainPage)fragment).subtitleView;
            }
            if (subtitleView != null) {
                SubHelper.getInstance().setTextSize(subtitleView, values[position], true);
            }
            break;
        }
    }
    
    @Override
    public final void restoreSelection() {
        // Once a row is chosen, it is kept. When the page comes back from the back stack, the row
        // last tapped stays selected instead of being matched again from config.
        if (selectedIndex > -1) {
            return;
        }
        
        if (values == null) {
            return;
        }
        
        SubConfig config;
        String value = "";
        switch (type) {
        case 0:
            config = SubHelper.getInstance().config;
            if (config != null) {
                value = config.width;
            }
            // With no config or an empty stored value, nothing is preselected.
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // The loop does not break, so with duplicate values the last match wins: values
            // {"a","b","a"} with "a" selects 2. With no match, selectedIndex stays -1.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    selectedIndex = i;
                }
            }
            break;
            
        case 1:
            config = SubHelper.getInstance().config;
            if (config != null) {
                value = config.bgColor;
            }
            if (TextUtils.isEmpty(value)) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    selectedIndex = i;
                }
            }
            break;
            
        case 2:
            config = SubHelper.getInstance().config;
            if (config != null) {
                value = config.bgAlpha;
            }
            if (TextUtils.isEmpty(value)) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    selectedIndex = i;
                }
            }
            break;
            
        case 3:
            config = SubHelper.getInstance().config;
            if (config != null) {
                value = config.textColor;
            }
            if (TextUtils.isEmpty(value)) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    selectedIndex = i;
                }
            }
            break;
            
        default:
            config = SubHelper.getInstance().config;
            if (config != null) {
                value = config.textSize;
            }
            if (TextUtils.isEmpty(value)) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    selectedIndex = i;
                }
            }
            break;
        }
    }
}
