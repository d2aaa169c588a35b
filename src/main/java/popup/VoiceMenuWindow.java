package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sotv.R;
import com.rendara.utils.AppAdapter;

/**
 * The home screen's voice settings menu: the language the speech recogniser is asked for
 * (AppAdapter key R.string.voice_extra_language, read by every startSysVoice call). One entry per
 * language of R.array.voice_menu_lang_names / voice_menu_lang_codes; the stored one is marked
 * selected, a click stores the entry's code ("" = the system language) and closes the menu.
 */
public final class VoiceMenuWindow {

    public Activity activity;
    public PopupWindow popupWindow;
    public LinearLayout listV;

    public VoiceMenuWindow(Activity activity) {
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.voice_menu_layout, null);
        listV = content.findViewById(R.id.voice_menu_list_v);
        // The last argument makes the popup focusable, so D-pad keys go to its entries.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets Back and touches outside close the menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        String key = activity.getString(R.string.voice_extra_language);
        String cur = AppAdapter.getInstance().getStr(key);
        // No stored value counts as "", so the system-language entry is marked.
        if (cur == null) {
            cur = "";
        }
        String[] names = activity.getResources().getStringArray(R.array.voice_menu_lang_names);
        String[] codes = activity.getResources().getStringArray(R.array.voice_menu_lang_codes);
        // Names or codes without a partner in the other array are not shown.
        int count = Math.min(names.length, codes.length);
        View selectedV = null;
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.voice_menu_item, listV, false);
            item.setText(names[i]);
            final String code = codes[i];
            // The tag holds the code, so select can re-mark entries by comparing tags.
            item.setTag(code);
            // If no code matches the stored one, no entry is marked and no entry is given focus.
            item.setSelected(code.equals(cur));
            if (item.isSelected()) {
                selectedV = item;
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(code);
                }
            });
            listV.addView(item);
        }
        if (selectedV != null) {
            // Focus starts on the stored language, so OK on it just closes the menu.
            selectedV.requestFocus();
        }
    }

    /** Stores the recogniser language, marks its entry and closes the menu. */
    public void select(String code) {
        Activity act = activity;
        // Once the activity is cleared, nothing is stored and the menu stays open.
        if (act == null) {
            return;
        }
        // Stored before closing, so the next startSysVoice call uses it.
        AppAdapter.getInstance().saveStr(act.getString(R.string.voice_extra_language), code);
        for (int i = 0; i < listV.getChildCount(); i++) {
            View child = listV.getChildAt(i);
            child.setSelected(code.equals(child.getTag()));
        }
        popupWindow.dismiss();
    }
}
