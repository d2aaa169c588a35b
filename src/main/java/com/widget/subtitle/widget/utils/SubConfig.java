package com.widget.subtitle.widget.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.sotv.R;

/**
 * The subtitle style the user chose in the subtitle settings, saved by ConfigManager. All values
 * are the strings of the settings arrays: colours "#AARRGGBB"/"#RRGGBB", alpha and text size in
 * percent ("50%"), margin in pixels, marginTop "true" for subtitles at the top, width one of
 * sub_adjustment_width_val_arr.
 */
public class SubConfig {

    /**
     * Plain strings as Gson writes and reads them; a field absent from the saved JSON stays null.
     */
    public String bgColor;
    public String bgAlpha;
    public String textColor;
    public String textSize;
    public String margin;
    public String marginTop;
    public String width;

    /** Fills each value not chosen yet with its default. */
    public void initDefaults(Context context) {
        // An empty value counts as not chosen.
        if (TextUtils.isEmpty(bgColor)) bgColor = context.getString(R.string.sub_default_bg_color);
        if (TextUtils.isEmpty(bgAlpha)) bgAlpha = context.getString(R.string.sub_default_bg_alpha);
        if (TextUtils.isEmpty(textColor)) textColor = context.getString(R.string.sub_default_text_color);
        if (TextUtils.isEmpty(textSize)) textSize = context.getString(R.string.sub_default_text_size);
        if (TextUtils.isEmpty(margin)) {
            // The default margin is the dimension in this device's pixels, kept as its decimal
            // string.
            margin = String.valueOf(context.getResources().getDimensionPixelSize(R.dimen.subtitle_view_margin));
        }
        // By default the subtitles sit at the bottom.
        if (TextUtils.isEmpty(marginTop)) marginTop = "false";
        if (TextUtils.isEmpty(width)) width = context.getString(R.string.sub_default_width);
    }

    @Override
    public String toString() {
        return "SubConfig[bgColor=" + bgColor + " bgAlpha=" + bgAlpha + " textColor=" + textColor
                + " textSize=" + textSize + " margin=" + margin + " marginTop=" + marginTop
                + " width=" + width + "]";
    }
}
