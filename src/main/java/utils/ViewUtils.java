package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.AppMain;

import java.util.Locale;

/**
 * View helpers of the VOD screens: focus switching between panels, positioned toasts, time text and
 * the app language.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Makes a view focusable (or not); with requestFocus it also takes the focus. A view that is
     * made unfocusable gives its focus up.
     */
    public static void setFocusable(View view, boolean focusable, boolean requestFocus) {
        // A null view is ignored, so callers can pass a view that is not inflated yet.
        if (view == null) {
            return;
        }
        // Focus in key mode and in touch mode is set together, so both input modes agree on
        // whether the view can take focus.
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        // This only runs when the view is losing focusability and holds the focus at that moment.
        if (!focusable && view.isFocused()) {
            view.clearFocus();
        }
        // Focus is requested only after the view has been made focusable; otherwise requestFocus
        // would have no effect.
        if (focusable && requestFocus) {
            view.requestFocus();
        }
    }

    /**
     * A short toast at gravity with offsets x/y (px) and text size (px).
     */
    public static void showToast(Activity activity, String text, int gravity, int xOffset, int yOffset, int textSize) {
        // A finishing activity or empty text shows nothing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xCC000000);
        // The padding scales with the text size. For example, textSize 24 gives 12 px left and
        // right and 6 px top and bottom.
        int pad = textSize / 2;
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String formatTime(int seconds) {
        // Negative input shows as "00:00:00". Hours do not wrap at 24, and %02d is only a minimum
        // width, so 360000 gives "100:00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The locale the app's resources use now. */
    public static Locale getLocale() {
        Configuration config = AppMain.res().getConfiguration();
        // From API 24 the first entry of the LocaleList is used; older releases only have the
        // single locale field.
        return Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
    }

    /** True when the context's resources are in Chinese. */
    public static boolean isChinese(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
        // Only the language is compared, so zh_CN and zh_TW both count as Chinese.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * Turns a language tag ("en", "zh_CN", "zh-TW"...) into a Locale; an empty tag gives the
     * system locale.
     */
    public static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            // This reads the system configuration, not the app's resources, so a language applied
            // earlier does not affect it.
            Configuration sys = Resources.getSystem().getConfiguration();
            return Build.VERSION.SDK_INT >= 24 ? sys.getLocales().get(0) : sys.locale;
        }
        // Both "_" and "-" split the tag. For example, "zh-TW" gives language "zh" and country
        // "TW"; any part after the second is dropped.
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * Applies the language to the context's resources and returns a context
     * configured with it, for attachBaseContext.
     */
    public static Context applyLanguage(Context context, String language) {
        // A null context gives null, which the caller passes on unchanged.
        if (context == null) {
            return null;
        }
        Locale locale = toLocale(language);
        Resources res = context.getResources();
        // The change is made on a copy; the resources' current configuration is only replaced
        // through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.locale = locale;
        }
        // The context's own resources are updated as well as the returned context, so code holding
        // the old context also sees the new language.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
