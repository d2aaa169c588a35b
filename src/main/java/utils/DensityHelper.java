package utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.utils.AppMain;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Small shared helpers: screen adaptation, fling direction, dp, cache directory names, the ijk
 * player behind a player interface, and the pinyin settings and text comparison of the speech
 * search.
 */
public final class DensityHelper {

    /** Pinyin of one Chinese character for the speech index: upper case, no tone, "v" for ü. */
    public static final HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
    /** Separator between the syllables of a converted text. */
    public static final String pinyinSeparator = " ";
    /** Characters that have no pinyin are kept as they are. */
    public static final boolean pinyinOption = true;

    /** The pinyin dictionaries set up by SpeechIndexManager.init, their index and selector. */
    public static List<?> holders;
    public static Object holderIndex;
    public static Object lockHolder;

    static {
        pinyinFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private DensityHelper() {
    }

    /**
     * Screen adaptation in pt: sizes in pt are worked out from xdpi, so setting xdpi to
     * 72 * heightPixels / designHeight makes designHeight pt fill the screen height. The
     * application's resources get the same xdpi, so sizes read through AppMain.res() agree with
     * the screen's.
     */
    public static void adapt(Resources resources, float xdpi) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This changes the metrics object itself, so every pt size worked out later uses the new
        // xdpi. For example, heightPixels 1080 with designHeight 1080 gives xdpi 72, and 1 pt = 1
        // px.
        metrics.xdpi = xdpi;
        Resources appRes = AppMain.res();
        // The application's metrics are changed only when they are a different object.
        if (appRes != resources) {
            appRes.getDisplayMetrics().xdpi = xdpi;
        }
    }

    /**
     * Direction of a fling from e1 to e2 in eight 45-degree sectors, clockwise from up:
     * 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left, 8 up-left; 0 when
     * either event is missing or the points are the same.
     */
    public static int getFlingDirection(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null) {
            return 0;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // Angle clockwise from "up" (screen y grows downwards), 0..360.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        // Adding 22.5 centers each sector on its direction. 10 degrees and 350 degrees both give
        // sector 0 (up), and 90 degrees gives 2, so the method returns 3 (right).
        int sector = (int) ((angle + 22.5) / 45) % 8;
        return sector + 1;
    }

    public static int dpToPx(float dp) {
        // The system density is used, not the adapted resources. The value is rounded half up for
        // positive dp.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Name of the cache directory for a file URL: the MD5 (hex) of the part before its last "/",
     * so files of one remote directory share a local one. Empty when the URL has no directory.
     */
    public static String resolveDir(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int slash = url.lastIndexOf('/');
        if (slash <= 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.substring(0, slash).getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so the name is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The IjkMediaPlayer behind a player, or null when it is another kind of player. */
    public static IjkMediaPlayer toIjkPlayer(IMediaPlayer player) {
        return player instanceof IjkMediaPlayer ? (IjkMediaPlayer) player : null;
    }

    /** Length of the longest common subsequence of a and b (0 when either is null). */
    public static int commonLength(String a, String b) {
        if (a == null || b == null) {
            return 0;
        }
        int n = a.length();
        int m = b.length();
        // Two rolling rows keep memory at O(m). cur[0] is never written and stays 0. For example,
        // "abcd" and "acbd" give 3.
        int[] prev = new int[m + 1];
        int[] cur = new int[m + 1];
        for (int i = 1; i <= n; i++) {
            char c = a.charAt(i - 1);
            for (int j = 1; j <= m; j++) {
                cur[j] = c == b.charAt(j - 1) ? prev[j - 1] + 1 : Math.max(prev[j], cur[j - 1]);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        // After the last swap prev holds the final row. An empty a gives 0.
        return prev[m];
    }
}
