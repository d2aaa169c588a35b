/*
 * Singleton built on LinkManager that submits background Runnables and reports their results to UI
 * code as Handler messages. The nested tasks cover these jobs: loading a page of speech results,
 * initialising GarnoNix, fetching an update list and starting a download, loading a notice and
 * image list, picking a stream URL from an HLS playlist, and resolving a selected speech result.
 * Four of the six tasks clear their fields in a finally block once run ends. Results go out with
 * message codes 86, 30, 0x50, 81, 87 and 88.
 */
package app.speech2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.sotv.R;
import com.garnonix.db.GarnoNix;
import com.rendara.data.UpdateApp;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.link.LinkManager;
import parse.UpdateChecker;
import app.speech.SpeechManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

public final class ActionDispatcher extends LinkManager {

    private static final String TAG = "a";

    public Future<?> updateFuture;

    public Future<?> noticeFuture;

    public Future<?> imageFuture;

    public Future<?> pageFuture;

    public PlaylistFetchTask playlistTask;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile ActionDispatcher instance;

    public static ActionDispatcher getInstance() {

        if (instance == null) {

            synchronized (ActionDispatcher.class) {

                if (instance == null) {

                    instance = new ActionDispatcher();

                }
            }
        }
        return instance;
    }

    /**
     * Cancels, with interruption, any result-page task still pending or running before submitting
     * the new one, so pageFuture only tracks the latest request.
     */
    public final void submitResultPage(Handler msgHandler, MeanParser parser, TitleData title) {

        if (pageFuture != null) {
            pageFuture.cancel(true);
            pageFuture = null;
        }
        pageFuture = submit(new SpeechPageResultTask(msgHandler,
                parser, title));
    }

    public final static class SpeechPageResultTask implements Runnable {

        public int messageWhat;

        public Handler handler;

        public MeanParser parser;

        public TitleData title;

        public SpeechPageResultTask(Handler handler, MeanParser parser,
                TitleData title) {

            this.handler = handler;

            messageWhat = 86;

            this.parser = parser;

            this.title = title;
        }

        /**
         * Called from run's finally, so a finished task stops holding its handler, parser and
         * title even after an exception.
         */
        public final void clearReferences() {
            handler = null;
            title = null;
            parser = null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            try {

                SpeechManager manager = SpeechManager.getInstance();

                // Loads the page currently selected in parser; it stays the answer unless the
                // title is found on one of the pages scanned below.
                ArrayList<TitleData> pageItems = (ArrayList<TitleData>)
                        manager.queryResultPage(parser.getQueryDBCon(),
                                parser.getPageIndex(), parser.getDbLimit(), parser.getTimestamp());

                MLog.d(TAG, "HandleSpeechResultPageTask " + parser);
                MLog.d(TAG, "HandleSpeechResultPageTask " + pageItems);

                // Find the page that holds the submitted title and select it.
                if (title != null) {

                    // Stops at the first page whose items contain the title by equals; for
                    // example, a title at position 2 of page 3 sets item index 2 and page index 3.
                    for (int i = 0; i < parser.getPageNum(); i++) {

                        ArrayList<TitleData> items = (ArrayList<TitleData>) SpeechManager
                                .getInstance().queryResultPage(parser.getQueryDBCon(), i, parser.getDbLimit(), parser.getTimestamp());

                        if (items != null && !items.isEmpty()) {

                            int idx = items.indexOf(title);

                            if (idx >= 0) {
                                parser.setItemIndex(idx);
                                parser.setPageIndex(i);
                                pageItems = items;
                                break;
                            }
                        }
                    }
                }

                // The bundle carries the parser with any updated indices, the title when one was
                // given, and the chosen page items.
                Bundle bundle = new Bundle();

                bundle.putParcelable(AppMain.ctx().
                                getString(R.string.speech_mean_parser),
                        parser);

                if (title != null) {

                    bundle.putParcelable(AppMain.ctx().
                            getString(R.string.speech_oth_app_submit_titledata), title);

                }

                bundle.putParcelableArrayList(
                        AppMain.ctx().getString(R.string.speech_final_page_result),
                        pageItems);

                Utils.sendMsg(handler, bundle, messageWhat);

            } catch (Exception e) {

                // After any exception no message is sent, but the finally block still drops the
                // references.
                e.printStackTrace();

            } finally {

                clearReferences();

            }
        }
    }


    public final static class TranslatorInitTask implements Runnable {

        public int messageWhat;

        public Handler handler;

        public TranslatorInitTask(Handler handler) {
            this.handler = handler;
            messageWhat = 30;
        }

        @Override
        public final void run() {
            try {

                GarnoNix.Ins().init(AppMain.ctx(), false, false);

                Thread.sleep(1L);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sent from finally, so message 30 reaches the handler whether or not init throws.
                Utils.sendMsg(handler, messageWhat);
            }
        }
    }

    public final static class UpdateCheckTask implements Runnable {

        public Context context;

        public ActionDispatcher service;

        public UpdateCheckTask(ActionDispatcher service, Context context) {
            this.service = service;
            this.context = context;
        }

        public final void clearReferences() {
            context = null;
            service = null;
        }

        @Override
        public final void run() {
            try {
                try {

                    String jsonStr = null;

                    int i = 0;
                    do {
                        // The loop fetches at most four times: i++ runs only after an empty reply,
                        // and the fourth empty reply meets 3 < 3 and stops.
                        jsonStr = OKHttpUtils.getIns().getUrlStr(HostUtil.mapHost("https://app-host.example/sotv.json"));
                    } while (TextUtils.isEmpty(jsonStr) && i++ < 3);

                    MLog.d(TAG, "jsonStr=" + jsonStr);

                    UpdateChecker checker = new UpdateChecker();

                    // jsonStr may still be empty here; any exception from parsing or downloading
                    // is caught by the inner catch and only printed.
                    checker.parseUpdateList(jsonStr);

                    String url = checker.updateUrl;

                    Log.i(TAG, "更新链接" + url);

                    UpdateApp app = new UpdateApp();

                    app.setPackageName(AppMain.ctx().getPackageName());

                    app.setUrl(url);

                    // without a newer version there is no link and nothing to download
                    if (!TextUtils.isEmpty(url)) {
                        service.startDownload(context, app);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } finally {

                clearReferences();

            }
        }
    }

    public final static class NoticeLoadTask implements Runnable {

        public Handler handler;

        public NoticeLoadTask(Handler handler) {

            this.handler = handler;

        }

        public final void run() {
            String notice = "";

            String imgSrcs = "";

            ArrayList<String> list = new ArrayList<>();

            // A new OkHttpClient is built for each run, and execute() makes the call synchronously
            // on the task's thread.
            OkHttpClient callFactory = new OkHttpClient();

            Request.Builder b = new Request.Builder();

            b.url(HostUtil.mapHost("https://k.app-host.example/list.json"));

            Request request = b.build();

            try {

                Call call = callFactory.newCall(request);

                String result = call.execute().body().string();

                Log.i("result", result);

                JSONArray array = new JSONArray(result);

                // Each array element overwrites notice and imgSrcs, so only the last element's
                // values survive; optString yields an empty string for a missing key.
                for (int i = 0; i < array.length(); i++) {

                    notice = array.optJSONObject(i).optString("notice");

                    imgSrcs = array.optJSONObject(i).optString("ImgArray");

                }

                // imgSrcs holds a JSON array in string form whose objects carry an "Img" URL; if
                // it does not parse, JSONException is caught below and the list keeps any URLs
                // already added.
                array = new JSONArray(imgSrcs);

                for (int i = 0; i < array.length(); i++) {

                    String url = array.optJSONObject(i).optString("Img");

                    list.add(url);
                }

            } catch (IOException | JSONException e) {

                // Only IOException and JSONException are caught; the message below is still sent
                // with whatever was collected.
                e.printStackTrace();
            }

            Bundle bundle = new Bundle();

            bundle.putString("NOTICE", notice);

            bundle.putStringArrayList("IMG_LIST", list);

            Utils.sendMsg(handler, bundle, 0x50);

        }

    }

    public final static class PlaylistFetchTask implements Runnable {

        public String url;

        public Handler handler;

        public PlaylistFetchTask(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        public final void clearReferences() {
            url = null;
            handler = null;
        }

        @Override
        public final void run() {

            try {

                String youTubeStr = null;

                int i = 0;
                do {

                    // Same retry rule as the update check, up to four fetches while the reply is
                    // empty; if every reply is empty, the task returns at the check below without
                    // sending a message.
                    youTubeStr = OKHttpUtils.getIns().getUrlStr(HostUtil.mapHost(url));

                } while (TextUtils.isEmpty(youTubeStr) && i++ < 3);

                if (TextUtils.isEmpty(youTubeStr)) {
                    return;
                }

                // Takes the text from the first "hlsManifestUrl" through the end of the first
                // "m3u8"; the + 4 covers the four letters of "m3u8".
                String subStr = youTubeStr.substring(youTubeStr.indexOf("hlsManifestUrl"),
                        youTubeStr.indexOf("m3u8") + 4);

                // Keeps everything from the first "https" and strips each backslash, since the
                // Java literal "\\\\" is the regex for one backslash; an escaped "\/" turns into
                // "/".
                String playListStr = subStr.substring(subStr.indexOf("https")).
                        replaceAll("\\\\", "");

                MLog.d(TAG, "playListStr = " + playListStr);

                // The retry counter carries over from the first download.
                do {

                    // With i carried over, this loop gets 5 - k fetches when the first download
                    // succeeded on attempt k: four after a first-try success, two after a
                    // third-try success.
                    youTubeStr = OKHttpUtils.getIns().getUrlStr(HostUtil.mapHost(playListStr));

                } while (TextUtils.isEmpty(youTubeStr) && i++ < 3);

                Utils.saveDataToSD(AppMain.ctx(),
                        "youtube.m3u8", youTubeStr);

                String[] params = youTubeStr.split("\n");

                int paramsSize = params.length;

                List<String> resolutions = new ArrayList<>(paramsSize);

                List<String> mediaUrls = new ArrayList<>(paramsSize);

                boolean isFindResolution = false;

                String newUrl = null;

                String resolution = null;

                // Collect stream variants; stop at the first one whose resolution ends in 720.
                outer:
                for (String param : params) {

                    if (!TextUtils.isEmpty(param)) {

                        int len = param.length();

                        // A stream tag line sets the flag and reads its resolution; continue skips
                        // the reset at the bottom, so both carry over to the very next line, which
                        // is taken as that variant's URL.
                        if (param.startsWith("#EXT-X-STREAM-INF")) {

                            isFindResolution = true;

                            int resStart = param.indexOf("RESOLUTION=");

                            // 11 is the length of "RESOLUTION="; the value runs to the next comma,
                            // so "...,RESOLUTION=1280x720,CODECS=..." yields "1280x720".
                            if ((resStart + 11) < len) {

                                subStr = param.substring(resStart + 11);

                                // RESOLUTION may be the last attribute, with no comma after it.
                                if ((resStart = subStr.indexOf(",")) < 0) {

                                    resStart = subStr.length();

                                }

                                resolution = subStr.substring(0, resStart).trim();
                            }

                            continue;

                        }

                        // Only the line right after a tag line arrives with the flag set; a blank
                        // line in between runs the reset and loses that variant.
                        if (isFindResolution && !TextUtils.isEmpty(resolution)) {

                            resolutions.add(resolution);

                            mediaUrls.add(param.trim());

                            // A resolution such as 1280x720 ends in "720" and is taken at once,
                            // and any variants after it are not collected.
                            if (resolution.endsWith("720")) {
                                newUrl = param;
                                break outer;
                            }
                        }
                    }

                    isFindResolution = false;

                    resolution = null;
                }

                MLog.d(TAG, resolutions.toString());

                MLog.d(TAG, mediaUrls.toString());

                // Without a 720 variant the last collected URL is used, and with none at all the
                // master playlist URL.
                if (TextUtils.isEmpty(newUrl)) {

                    int idx = mediaUrls.size();

                    newUrl = idx > 0 ? mediaUrls.get(idx - 1) : playListStr;

                }

                Utils.sendMsg(handler, newUrl,
                        81);

                Thread.sleep(1L);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    public final static class SpeechSelResultTask implements Runnable {

        public TitleData title;

        public Handler handler;
        public MeanParser parser;

        public SpeechSelResultTask(Handler handler, MeanParser parser, TitleData title) {

            this.handler = handler;

            this.parser = parser;

            this.title = title;
        }

        public final void clearReferences() {

            parser = null;

            title = null;
        }

        @Override
        public final void run() {

            String textType = null;

            String srcText = null;

            try {

                // A null title leaves textType empty, so it is answered through the 87 branch
                // below.
                if (title != null) {

                    srcText = title.getSrcText();

                    textType = title.getTextType();
                }

                Log.d(TAG, "HandleSpeechSelResultTask: " + title);

                if (TextUtils.isEmpty(textType)) {

                    Bundle bundle = new Bundle();

                    // The speech_nono_chal text goes in under the speech_final_speak key only when
                    // srcText is empty too; otherwise message 87 goes out with an empty bundle.
                    if (TextUtils.isEmpty(srcText)) {

                        bundle.putString(AppMain.res().getString(R.string.speech_final_speak),
                                AppMain.res().getString(R.string.speech_nono_chal));
                    }

                    Utils.sendMsg(handler,
                            bundle,
                            87);

                    return;
                }

                Bundle bundle = new Bundle();

                // Keeps the part before the last underscore, so "music_3" gives "music"; a
                // textType without an underscore makes substring throw, which is caught, and no
                // message is sent.
                String key = textType.substring(0, textType.lastIndexOf("_"));

                // The parser gets that prefix as jump app name, an empty jump package, the source
                // text and the full text type, and then goes out with the title as message 88.
                parser.setJumpAppName(key);

                parser.setJumpAppPck("");

                parser.setTitle(srcText);

                parser.setTitleTextTypeName(textType);

                bundle.putParcelable(AppMain.res().getString(R.string.speech_mean_parser),
                        parser);

                bundle.putParcelable(AppMain.ctx().
                                getString(R.string.speech_oth_app_submit_titledata),
                        title);

                Utils.sendMsg(handler,
                        bundle,
                        88);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

}
