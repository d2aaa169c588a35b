/*
 * Loads a subtitle file from local storage on whatever thread runs it. SubtitleLoader parses the
 * stream using the file path and the charset, and the parsed captions are converted into Subtitle
 * objects tagged with the language. The result or any exception is posted to the main-thread
 * executor, wrapped in a dispatch runnable with kind 1.
 */
package subtitle;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import executor.AppExecutors;
import model.Subtitle;

public final class LocalSubtitleParseTask implements Runnable {
    public final String path;
    public final String charset;
    public final String language;
    public final SubtitleLoader.Callback callback;

    public LocalSubtitleParseTask(String path, String charset,
                                  String language, SubtitleLoader.Callback callback) {
        this.path = path;
        this.charset = charset;
        this.language = language;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String path = this.path;
        String charset = this.charset;
        String language = this.language;
        SubtitleLoader.Callback callback = this.callback;
        try {
            Log.d("i", "parseLocal: localSubtitlePath = " + path);
            File file = new File(path);
            // TreeMap values come out in ascending key order, and the copied list keeps that
            // order.
            TreeMap captions = SubtitleLoader.parse(new FileInputStream(file), file.getPath(), charset).captions;
            // When the parse yields no caption map, null is passed on to convert.
            List<Subtitle> subtitles = SubtitleLoader.convert(language, captions == null ? null : new ArrayList<>(captions.values()));
            // Without a callback, the result is discarded.
            if (callback != null) {
                AppExecutors.getInstance().mainThread.execute(new SuccessDispatchRunnable(callback, subtitles,
                        1));
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a parse error, is printed and reported rather
            // than thrown, so run() returns normally.
            e.printStackTrace();
            if (callback != null) {
                AppExecutors.getInstance().mainThread.execute(new ErrorDispatchRunnable(callback, e, 1));
            }
        }
    }
}
