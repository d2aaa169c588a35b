/*
 * Builds the main menu popup with four buttons that share one click listener, which dispatches on
 * the clicked view's id. Search and favourites/history replace the activity's fragment. Filter
 * shows a FilterWindow kept on the VodMainFragment, and language opens a new LanguageMenuWindow.
 * The filter and language entries act only when the host fragment is a VodMainFragment. Every
 * click, whatever its id, ends by dismissing this menu.
 */
package app.vod.ui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.android.sotv.R;
import com.models.vod.base.BaseActivity;

import app.cache.ui.FavHistoryFragment;
import app.cache.ui.SearchFragment;
import app.cache.ui.VodMainFragment;

/**
 * VOD主界面菜单。
 */
public final class MainMenuWindow
{
    /**
     * 充当父容器的Fragment对象。
     */
    public Fragment fragment;
    /**
     * 充当父窗体的BaseActivity对象。
     */
    public BaseActivity activity;
    /**
     * PopupWindow窗口对象。
     */
    public PopupWindow popupWindow;
    /**
     * 搜索菜单项Button对象。
     */
    public Button searchButton;
    /**
     * 筛选菜单项Button对象。
     */
    public Button filterButton;
    /**
     * 收藏/历史菜单项Button对象。
     */
    public Button favHistoryButton;
    /**
     * 语言菜单项Button对象。
     */
    public Button languageButton;
    /**
     * 主菜单Button点击监听器。
     */
    public MainMenuClickListener menuClickListener;

    /**
     * 构造函数
     *
     * @param fragment 当前充当父容器的Fragmnet对象。
     */
    public MainMenuWindow(Fragment fragment)
    {
        if (null == fragment)
            new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        this.fragment = fragment;
        // Cast to BaseActivity because the search and favourites entries call its changeFragment.
        this.activity = (BaseActivity) fragment.getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popupView = inflater.inflate(R.layout.vod_main_menu_layout, null);
        searchButton = popupView.findViewById(R.id.main_menu_search);
        filterButton = popupView.findViewById(R.id.main_menu_filter);
        favHistoryButton = popupView.findViewById(R.id.main_menu_fav_history);
        languageButton = popupView.findViewById(R.id.main_menu_language);
        // One listener instance serves all four buttons and tells them apart by view id.
        menuClickListener = new MainMenuClickListener(this);
        searchButton.setOnClickListener(menuClickListener);
        filterButton.setOnClickListener(menuClickListener);
        favHistoryButton.setOnClickListener(menuClickListener);
        languageButton.setOnClickListener(menuClickListener);
        // 弹出菜单列表显示
        Resources resource = activity.getResources();
        int width = (int) resource.getDimension(R.dimen.vod_main_menu_window_width);
        // Fixed width from resources with wrapped height. Focusable so the buttons can be reached
        // with the D-pad.
        popupWindow = new PopupWindow(popupView, width, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 主菜单点击监听。
     */
    public static final class MainMenuClickListener implements View.OnClickListener
    {
        /**
         * 拥有者MainMenuWindow对象。
         */
        public MainMenuWindow menu;

        /**
         * 构造函数
         *
         * @param menu 拥有者MainMenuWindow对象。
         */
        public MainMenuClickListener(MainMenuWindow menu)
        {
            this.menu = menu;
        }

        @Override
        public void onClick(View view)
        {
            if (null == menu)
                return;
            // An id not listed here falls through the switch and only dismisses the menu.
            switch (view.getId())
            {
                case R.id.main_menu_search:
                    menu.activity.changeFragment(new SearchFragment());
                    break;
                case R.id.main_menu_filter:
                    if (menu.fragment instanceof VodMainFragment)
                    {
                        VodMainFragment vodFragment = (VodMainFragment) menu.fragment;
                        // The FilterWindow is created once per fragment and then reused, so its
                        // selections and its background load carry over between showings.
                        if (null == vodFragment.filterPopup)
                            vodFragment.filterPopup = new FilterWindow(vodFragment, vodFragment.handler);
                        FilterWindow filterWindow = vodFragment.filterPopup;
                        // Shown at the bottom of the fragment's root view. Focus then goes to the
                        // kind row, with no current row to lock.
                        filterWindow.popupWindow.showAtLocation(vodFragment.rootView, Gravity.BOTTOM, 0, 0);
                        filterWindow.updateRowFocus(null, null, filterWindow.categoryRoot, filterWindow.categoryRv, filterWindow.categoryAdapter, null);
                    }
                    break;
                case R.id.main_menu_fav_history:
                    menu.activity.changeFragment(new FavHistoryFragment());
                    break;
                case R.id.main_menu_language:
                    if (menu.fragment instanceof VodMainFragment)
                    {
                        VodMainFragment vodFragment = (VodMainFragment) menu.fragment;
                        // A fresh LanguageMenuWindow is built on every click, because its dismiss
                        // listener clears its fields.
                        LanguageMenuWindow languageMenuWindow = new LanguageMenuWindow(vodFragment);
                        languageMenuWindow.popupWindow.showAtLocation(vodFragment.rootView, Gravity.CENTER, 0, 0);
                        // Posted to the content view so the first list item gets focus only after
                        // the popup's list has laid out its children.
                        languageMenuWindow.popupWindow.getContentView().post(new FocusFirstChildRunnable(languageMenuWindow));
                    }
                    break;
            }
            // Runs after every branch, including hosts that are not a VodMainFragment, where
            // filter and language do nothing else.
            menu.popupWindow.dismiss();
        }
    }
}
