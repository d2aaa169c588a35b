/*
 * Builds a popup with a vertical list of languages. Clicking an entry stores the chosen language
 * tag in app preferences, or removes it for the system choice, then applies it, recreates the
 * activity and closes the popup. Closing the popup runs the dismiss listener, which drops the
 * window's references to the fragment, activity, popup, adapter and listener and unlinks the
 * listener from this window. Because of that, a window object serves one showing, and
 * MainMenuWindow builds a new one each time.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.rendara.utils.AppAdapter;
import com.models.vod.base.BaseActivity;
import com.utils.AppMain;

import app.vod.search.LanguageMenuAdapter;
import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * 语言选择菜单。
 */
public final class LanguageMenuWindow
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
     * 语言菜单列表RecyclerView对象。
     */
    public RecyclerView languageRv;
    /**
     * 语言菜单列表适配器LanguageMenuAdapter对象。
     */
    public LanguageMenuAdapter languageAdapter;
    /**
     * 语言菜单列表项监听器。
     */
    public LanguageItemListener languageListener;

    /**
     * 构造函数
     *
     * @param fragment 当前充当父容器的Fragmnet对象。
     */
    public LanguageMenuWindow(final Fragment fragment)
    {
        this.fragment = fragment;
        // Cast to BaseActivity because the click handler calls its setActRestarted and recreate.
        this.activity = (BaseActivity) fragment.getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popupView = inflater.inflate(R.layout.vod_language_menu_layout, null);
        languageRv = popupView.findViewById(R.id.language_rv);
        languageRv.addItemDecoration(new LanguageOffsetDecoration(this.fragment.getContext()));
        languageRv.setLayoutManager(new LinearLayoutManager(this.fragment.getActivity(), RecyclerView.VERTICAL, false));
        languageAdapter = new LanguageMenuAdapter(this.fragment);
        languageRv.setAdapter(this.languageAdapter);
        languageAdapter.addRvItemListener(languageListener = new LanguageItemListener(this));
        // 弹出菜单列表显示
        Resources resource = activity.getResources();
        int width = (int) resource.getDimension(R.dimen.vod_main_language_window_width);
        // Fixed width from resources; the height wraps the list. Focusable so D-pad keys reach the
        // list.
        popupWindow = new PopupWindow(popupView, width, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // After this listener runs, no member of this window may be relied on. The listener's null
        // owner makes any late click return at once.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                activity = null;
                LanguageMenuWindow.this.fragment = null;
                popupWindow = null;
                if (null != languageAdapter)
                {
                    languageAdapter.releaseListeners();
                    languageAdapter.recyclerView = null;
                    languageAdapter.languageNames = null;
                    languageAdapter.languageTags = null;
                    if (null != languageAdapter.listeners)
                    {
                        languageAdapter.listeners.clear();
                        languageAdapter.listeners = null;
                    }
                    languageAdapter = null;
                }
                if (null != languageListener)
                {
                    languageListener.owner = null;
                    languageListener = null;
                }
            }
        });
    }

    /**
     * 语言菜单项点击监听器。
     */
    public static final class LanguageItemListener implements ItemClickListener
    {
        /**
         * 拥有者LanguageMenuWindow对象。
         */
        public LanguageMenuWindow owner;

        /**
         * 构造函数
         *
         * @param owner 拥有者LanguageMenuWindow对象。
         */
        public LanguageItemListener(LanguageMenuWindow owner)
        {
            this.owner = owner;
        }

        @Override
        public void onKey(int position, int keyCode)
        {

        }

        @Override
        public void onItemClick(View view, int position)
        {
            if (null == owner)
            {
                return;
            }
            // 获取当前选择的语言名
            LanguageMenuAdapter adapter = owner.languageAdapter;
            String[] tags;
            String language;
            // The language tag is taken from languageTags at the clicked position, and only when
            // the position is within 0 to itemCount-1.
            if ((position >= 0) && (position < adapter.itemCount) && ((tags = adapter.languageTags) != null))
                language = tags[position];
            else
                language = null;
            // 更新语言设置
            Context context = view.getContext();
            // The tag "sys" means follow the system language. It becomes an empty string, which
            // the branch below handles by removing the saved setting.
            if (language.equals("sys"))
            {
                // 恢复系统默认语言
                language = "";
            }
            AppAdapter appAdapter = AppAdapter.getInstance();
            // The preference key itself comes from a string resource.
            String key = AppMain.res().getString(R.string.app_language);
            String curLanguage = appAdapter.getStr(key);
            // An empty language removes the stored key and applies the system setting. A non-empty
            // one is saved and applied only when it differs from the stored value, so picking the
            // current language neither re-saves nor re-applies it.
            if (TextUtils.isEmpty(language))
            {
                // 设置系统语言
                if (curLanguage != language)
                {
                    appAdapter.remove(key);
                    ViewUtils.applyLanguage(context, language);
                }
            } else
            {
                // 设置自定义语言
                if (TextUtils.isEmpty(curLanguage) || !curLanguage.equals(language))
                {
                    appAdapter.saveStr(key, language);
                    ViewUtils.applyLanguage(context, language);
                }
            }
            // 更新显示
            if (null != owner.activity)
            {
                // recreate rebuilds the activity so its views load their strings again under the
                // newly applied language.
                owner.activity.setActRestarted(true);
                owner.activity.recreate();
            }
            // Dismissing runs the dismiss listener, which clears owner and the adapter, so this
            // must stay the last step.
            owner.popupWindow.dismiss();
        }

        @Override
        public void onItemSelected(int position)
        {

        }
    }
}
