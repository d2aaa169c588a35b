/*
 * Downloads and parses a subtitle file from a URL on the thread that runs it, passing
 * SubtitleLoader the URL's path component and the charset. Unlike the local task, the caption
 * values are handed on as parsed, with no conversion and no language. The outcome is posted to the
 * main-thread executor with kind 0.
 */
package subtitle;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;

import executor.AppExecutors;

public final class RemoteSubtitleParseTask implements Runnable {
    public final String url;
    public final String charset;
    public final SubtitleLoader.Callback callback;

    public RemoteSubtitleParseTask(String url, String charset,
                                   SubtitleLoader.Callback callback) {
        this.url = url;
        this.charset = charset;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String urlString = this.url;
        String charset = this.charset;
        SubtitleLoader.Callback callback = this.callback;
        try {
            Log.d("i", "parseRemote: remoteSubtitlePath = " + urlString);
            URL url = new URL(urlString);
            InputStream is = url.openStream();
            TreeMap captions = SubtitleLoader.parse(is, url.getPath(), charset).captions;
            ArrayList subtitles = captions == null ? null : new ArrayList<>(captions.values());
            if (callback != null) {
                AppExecutors.getInstance().mainThread.execute(new SuccessDispatchRunnable(callback, subtitles,
                        0));
            }
        } catch (Exception e) {
            // Malformed URLs, network failures and parse errors all end up here and reach the
            // callback's onError.
            e.printStackTrace();
            if (callback != null) {
                AppExecutors.getInstance().mainThread.execute(new ErrorDispatchRunnable(callback, e, 0));
            }
        }
    }
}
