/*
 * Keeps one shared subtitle configuration and applies its background, text colour, text size,
 * margin and width to a SimpleSubtitleView, and fetches subtitle files off the calling thread.
 * Each setter takes a string value, falls back to the value stored in config when that string is
 * empty, applies it to the view, and writes it back through ConfigManager only when isSave is
 * true. All setters do nothing until config is set, which InitSubCfgTask does by loading it or by
 * creating and saving defaults. loadSubtitle hands a HandleSubTask to ActionDispatcher; the task
 * caches the file under the app root path and posts its local path to a Handler.
 */
package app.subtitle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.sotv.R;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.widget.subtitle.widget.SimpleSubtitleView;
import com.widget.subtitle.widget.utils.SubConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Future;

import utils.DensityHelper;

import okhttp3.ResponseBody;

import app.speech2.ActionDispatcher;

import config.ConfigManager;

/**
 * 含义:字幕助手
 */
public final class SubHelper {
    /**
     * Set once under the class lock in getInstance; volatile so a thread that sees it non-null
     * also sees a fully built object.
     */
    public static volatile SubHelper instance;
    public Future<?> initFuture;
    /**
     * Shared settings that each setter reads as its fallback and updates when saving; while it is
     * null every setter and saveConfig return at once.
     */
    public SubConfig config;
    /**
     * Tracks only the latest subtitle load, so a new load can interrupt the one before it.
     */
    public Future<?> loadFuture;

    /**
     * 功能：获取字幕工具类(单例方法)
     *
     * @return SubHelper
     */
    public static SubHelper getInstance() {
        // Double-checked locking: the unlocked test keeps later calls cheap, and the second test
        // inside the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (SubHelper.class) {
                if (instance == null) {
                    instance = new SubHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 字幕背景
     *
     * @param isSave         是否保存配置
     * @param hideBackground 为 true 时不显示背景
     */
    public final void setBackground(SimpleSubtitleView subView, String bgColor, String alpha, boolean isSave, boolean hideBackground) {
        if (config == null) return;
        // An empty argument means the stored colour is applied again, for example when a view is
        // first shown; with no stored colour either, the view is left untouched.
        if (TextUtils.isEmpty(bgColor)) {
            bgColor = config.bgColor;
            if (TextUtils.isEmpty(bgColor)) return;
        }
        ColorDrawable bg = new ColorDrawable(Color.parseColor(bgColor));
        // Alpha is a percentage string such as "50%"; an empty one also falls back to the stored
        // value.
        if (TextUtils.isEmpty(alpha)) alpha = config.bgAlpha;
        // The colour starting with "#00FFFFFF" skips the alpha step, and so does an empty alpha,
        // leaving the drawable at the alpha parsed from the colour.
        if (!bgColor.startsWith("#00FFFFFF") && !TextUtils.isEmpty(alpha)) {
            int percent = Integer.parseInt(alpha.replace("%", ""));
            float fraction = percent / 100f;
            // Maps 0–100 percent onto 0–255: "50%" gives 0.5 * 255 = 127.5, rounded to 128.
            int opacity = Math.round(fraction * 255);
            bg.setAlpha(opacity);
        }
        // The drawable is always kept as the backup background, so a background hidden here can
        // later be shown again with the same colour and alpha.
        subView.setBackupBackground(bg);
        subView.setBackground(hideBackground ? null : bg);

        if (isSave) {
            //保存最新的配置
            config.bgColor = bgColor;
            config.bgAlpha = alpha;
            saveConfig();
        }
    }

    /**
     * 文字颜色
     */
    public final void setTextColor(SimpleSubtitleView subView, String txtColor, boolean isSave) {
        if (config == null) return;
        // Same fallback as the background: an empty argument reapplies the stored colour, and
        // without one nothing changes.
        if (TextUtils.isEmpty(txtColor)) {
            txtColor = config.textColor;
            if (TextUtils.isEmpty(txtColor)) return;
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // colour reaches the caller before anything is saved.
        subView.setTextColor(Color.parseColor(txtColor));
        if (isSave) {
            config.textColor = txtColor;
            saveConfig();
        }
    }

    /**
     * 字幕大小 textSize
     *
     * @param textSize 单位：百分比(%)
     */
    public final void setTextSize(SimpleSubtitleView subView, String textSize, boolean isSave) {
        if (config == null || subView == null) return;
        if (TextUtils.isEmpty(textSize)) {
            textSize = config.textSize;
            if (TextUtils.isEmpty(textSize)) return;
        }

        // The percentage scales the default dimension in pixels, for example "120%" with a 20px
        // default gives round(24.0) = 24 px.
        int percent = Integer.parseInt(textSize.replace("%", ""));
        float p = percent / 100f;

        final Resources res = subView.getResources();
        final float textSizeDef = res.getDimension(R.dimen.subtitle_view_textsize);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to stop it
        // being scaled by density a second time.
        subView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(textSizeDef * p));
        if (isSave) {
            config.textSize = textSize;
            saveConfig();
        }
    }

    /**
     * 字幕上下边距
     *
     * @param isVertical 为 true 时字幕靠顶部显示，否则靠底部
     */
    public final void setMargin(SimpleSubtitleView subView, String margin, String isVertical, boolean isSave) {
        if (config == null || subView == null) return;
        if (TextUtils.isEmpty(margin)) {
            margin = config.margin;
            if (TextUtils.isEmpty(margin)) return;
        }

        // Both the margin and the top/bottom choice need a value, from the argument or from
        // config, before the layout is touched.
        if (TextUtils.isEmpty(isVertical)) {
            isVertical = config.marginTop;
            if (TextUtils.isEmpty(isVertical)) return;
        }

        ViewGroup subParent = (ViewGroup) subView.getParent();
        // Only "true", in any letter case, puts the subtitle at the top; any other string, such as
        // "1", places it at the bottom.
        boolean isV = Boolean.parseBoolean(isVertical);
        // The margin is an integer with no unit conversion, so it is used as pixels by the layout
        // params.
        final int marginParse = Integer.parseInt(margin);

        // Each parent type needs its own LayoutParams class; for a parent of any other type the
        // layout is left as it is, yet the values are still saved when isSave is true.
        if (subParent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subView.getLayoutParams();
            if (isV) {
                // Only the margin on the chosen side is written; the opposite margin keeps
                // whatever value it had.
                layoutParams.topMargin = marginParse;
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.bottomMargin = marginParse;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }

            subView.setLayoutParams(layoutParams);
        } else if (subParent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subView.getLayoutParams();
            if (isV) {
                layoutParams.topMargin = marginParse;
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.bottomMargin = marginParse;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }

            subView.setLayoutParams(layoutParams);
        } else if (subParent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subView.getLayoutParams();
            // RelativeLayout has no gravity in its params, so centring and the top or bottom edge
            // are set as rules instead.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (isV) {
                layoutParams.topMargin = marginParse;
                // The opposite edge rule is removed first, because a view aligned to both parent
                // top and bottom would stretch between them.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                layoutParams.bottomMargin = marginParse;
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            subView.setLayoutParams(layoutParams);
        }

        if (isSave) {
            config.margin = margin;
            config.marginTop = isVertical;
            //保存最新的配置
            saveConfig();
        }
    }

    public final void setWidth(SimpleSubtitleView subView, String width, boolean isSave) {
        if (config == null) return;
        if (TextUtils.isEmpty(width)) {
            width = config.width;
            if (TextUtils.isEmpty(width)) return;
        }

        final ViewGroup.LayoutParams lp = subView.getLayoutParams();
        // Only an exact match with the first entry of the width array makes the view fill its
        // parent; any other value, stored or passed, wraps its content.
        String[] arr = subView.getResources().getStringArray(R.array.sub_adjustment_width_val_arr);
        lp.width = (arr[0].equals(width)) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        subView.setLayoutParams(lp);

        if (isSave) {
            config.width = width;
            saveConfig();
        }
    }

    /**
     * 保存配置
     */
    public final void saveConfig() {
        if (config == null) return;
        // Persists the whole config object, so each setter's save also writes all other current
        // settings.
        ConfigManager.getInstance().saveConfig(config);
    }

    /**
     * 加载字幕
     */
    public final void loadSubtitle(Context mCtx, String subPath, Handler handler) {
        // cancel(true) interrupts the running task; its Thread.sleep(0) checks then stop it from
        // posting the older file's path after the new load starts.
        if (loadFuture != null) {
            loadFuture.cancel(true);
            loadFuture = null;
        }
        loadFuture = ActionDispatcher.getInstance().submit(new HandleSubTask(mCtx, subPath, handler));
    }

    /**
     * 含义:解析字幕任务
     */
    public static final class HandleSubTask implements Runnable {
        /**
         * Context and handler are cleared by release when run ends, so a finished task holds no
         * reference to them.
         */
        public Context context;
        public String subPath;
        public Handler handler;
        /**
         * The message code the handler receives along with a Bundle that holds the local subtitle
         * path.
         */
        public int msgWhat = 26;

        public HandleSubTask(Context context, String subPath, Handler handler) {
            this.context = context;
            this.subPath = subPath;
            this.handler = handler;
        }

        @Override
        public final void run() {
            try {
                Log.d("SubHelper", "HandleSubTask subPath=" + subPath);
                // An empty directory name ends the task without fetching anything or posting a
                // message.
                String subNetName = DensityHelper.resolveDir(subPath);
                if (!TextUtils.isEmpty(subNetName)) {
                    // Files are grouped under a "subtitles" folder of the app root path, one
                    // subfolder per resolved name.
                    File dirFile = new File(Utils.getRootPath(context) + File.separator + "subtitles" + File.separator + subNetName);
                    if (!dirFile.exists()) dirFile.mkdirs();

                    // The file name is the text after the last "/" of the path; a path with no "/"
                    // keeps its whole text as the name.
                    String subName = subPath.substring(subPath.lastIndexOf("/") + 1);
                    File subFile = new File(dirFile, subName);
                    // A file that exists and is non-empty is treated as already downloaded and is
                    // posted without a new request.
                    if (!subFile.exists() || subFile.length() <= 0) {
                        ResponseBody body = OKHttpUtils.getIns().getResponseBody(subPath, ActionDispatcher.getInstance().buildInnerHeaders(context, false));
                        if (body != null) {
                            final InputStream is = body.byteStream();
                            if (null != is) {
                                // Copies the response in 512-byte chunks until read reports no
                                // more bytes.
                                byte[] bs = new byte[512];
                                int len = 0;
                                FileOutputStream fos = null;
                                // Each task writes its own part file, which takes the subtitle's
                                // name only once whole: a download cut short or cancelled is never
                                // reused, and two loads of one file do not write into each other.
                                File partFile = new File(dirFile,
                                        subName + "." + Thread.currentThread().getId() + ".part");
                                try {
                                    fos = new FileOutputStream(partFile);
                                    while ((len = is.read(bs)) > 0) {
                                        fos.write(bs, 0, len);
                                    }

                                    fos.flush();
                                    fos.close();
                                    // Cleared after a successful close so the finally block does
                                    // not close the stream a second time.
                                    fos = null;

                                    // Thread.sleep(0) throws InterruptedException if the task was
                                    // interrupted, for example by loadFuture.cancel(true), so a
                                    // cancelled task posts nothing. The catch here absorbs it.
                                    Thread.sleep(0L);

                                    // The path is posted only when bytes were actually written. An
                                    // empty response leaves no file, so the next load fetches it
                                    // again.
                                    if (partFile.length() > 0 && partFile.renameTo(subFile)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(context.getString(R.string.sub_src_path), subFile.getAbsolutePath());
                                        Utils.sendMsg(handler, bundle, msgWhat);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (null != fos) fos.close();
                                    } catch (Exception ex) {
                                    }
                                    // After a successful rename the part file no longer exists, so
                                    // this delete only clears what remains after a failure or an
                                    // empty response.
                                    partFile.delete();
                                    // The response body is closed on every path through the copy,
                                    // freeing the connection even after an exception.
                                    body.close();
                                }
                            }
                        }
                    } else {
                        // For a cached file the same interrupt check runs before posting; an
                        // interrupt ends up in the outer catch, so nothing is sent.
                        Thread.sleep(0L);
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.sub_src_path), subFile.getAbsolutePath());
                        Utils.sendMsg(handler, bundle, msgWhat);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs whether the task posted, failed or was interrupted.
                release();
            }
        }

        /**
         * 功能：释放对象
         */
        public final void release() {
            this.context = null;
            this.handler = null;
        }
    }

    /**
     * Fills in the helper's config when it is still null: it loads the stored config, creates a
     * default one if none is stored, sets its defaults from the context, and saves the result
     * back.
     */
    public static final class InitSubCfgTask implements Runnable {
        public Context context;
        public SubHelper helper;

        public InitSubCfgTask(SubHelper subHelper, Context context) {
            this.helper = subHelper;
            this.context = context;
        }

        @Override
        public final void run() {
            try {
                // An existing config is left as it is, so running this task again does not reset
                // settings the user has changed.
                if (helper.config == null) {
                    helper.config = ConfigManager.getInstance().loadConfig();
                    if (helper.config == null) helper.config = new SubConfig();
                    // Defaults are applied to a loaded config as well as to a new one, then saved,
                    // so the stored copy holds them too.
                    helper.config.initDefaults(context);
                    ConfigManager.getInstance().saveConfig(helper.config);
                }
                Log.d("SubHelper", "InitSubCfgTask after " + helper.config);
                // Raises InterruptedException if the task was interrupted; the catch below only
                // logs it, since config is already set by then.
                Thread.sleep(0L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }

        /**
         * 功能：释放对象
         */
        public final void release() {
            this.context = null;
            this.helper = null;
        }
    }
}
