/*
 * Keeps the kind list and per-kind channel lists, and resolves a spoken result to a kind and
 * channel index. ChalListLoadTask fills kinds, chalsByKind, the indices and loaded from the
 * dispatcher's answer. SpeechResultTask then reads those fields to pick a channel, updates the
 * indices and reports back through Handler messages. PageQueryTask fetches a page of titles, and
 * TranslateTask fills their display names from a local table or a translation service.
 * submitSpeechResult and queryTitlePage cancel any previous future of their kind before submitting
 * a new task to ActionDispatcher. The other methods read the current kind and channel by index.
 */
package speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.sotv.R;
import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.greendao.query.Query;
import app.speech2.ActionDispatcher;
import app.link.LinkManager;
import parse.PlaylistParser;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import app.speech.SpeechManager;

public final class SpeechChalSelector {
    public static final int NO_VALUE = 0;

    @SuppressWarnings("unused")
    public Future<?> queryFuture;

    public Future<?> scanFuture;

    @SuppressWarnings("unused")
    public Future<?> translateFuture;

    public Future<?> titleFuture;

    @SuppressWarnings("unused")
    public ChalListLoadTask scanTask;

    public ArrayList<Kind> kinds;


    /**
     * Kind name maps to that kind's channels, copied from the parser by ChalListLoadTask.
     */
    public ArrayMap<String, ArrayList<Chal>> chalsByKind;

    /**
     * Position within the current kind's channel list; SpeechResultTask sets it when a spoken name
     * matches.
     */
    public int chalIndex;

    /**
     * Current kind used by getCurKindName and refreshCurChal, and as the fallback when a spoken
     * category is unknown.
     */
    public int kindIndex;

    /**
     * Kind chosen for a jump, read by getJumpKindName; set together with kindIndex when a channel
     * is found.
     */
    public int selectedKindIndex;

    /**
     * Set once per load to the parser's selected kind, the same value selectedKindIndex starts
     * from.
     */
    @SuppressWarnings("unused")
    public int initialKindIndex;

    /**
     * Always the size of kinds after a load.
     */
    public int kindCount;

    public int chalListSize;

    @SuppressWarnings("unused")
    public int chalCount;

    @SuppressWarnings("unused")
    public int totalCount;

    /**
     * True only when a load yielded at least one channel and one kind.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Written by refreshCurChal and read by getCurChalName.
     */
    public AtomicReference<Chal> currentChal = new AtomicReference<>();

    public boolean isLoaded() {
        return loaded.get();
    }

    @SuppressWarnings("unused")
    public static final class TranslateTask implements Runnable {
        public Bundle bundle;

        public Handler handler;

        public Context context;

        public TranslateTask(Context context, Handler handler, Bundle bundle) {
            this.context = context;
            this.handler = handler;
            this.bundle = bundle;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            try {
                String dbCon = "";

                // The query takes two positional parameters, source text then target language,
                // which the loop below rebinds per title.
                Query<TranslationEntry> select = TranslationDBMgr.Ins().getTranslationEntryQuery(dbCon, "");
                String dstLang = TransUtils.getDstLang(context, "");
                MLog.d("a", "dstLang=" + dstLang);

                // Untranslated titles are split into Chinese and English batches, each a
                // newline-joined block sent in one request.
                ArrayList<StringBuilder> chinaDatas = new ArrayList<>();
                ArrayList<StringBuilder> englishDatas = new ArrayList<>();

                StringBuilder chinaSrc = new StringBuilder();
                StringBuilder englishSrc = new StringBuilder();

                final String speech_final_page_result = context.getString(R.string.speech_final_page_result);
                ArrayList<TitleData> titleDatas = bundle.getParcelableArrayList(speech_final_page_result);
                int size = titleDatas == null ? 0 : titleDatas.size();

                TitleData item;
                String srcRaw;
                TranslationEntry dbEntry;

                for (int i = 0; i < size; i++) {
                    // A batch is closed only once it reaches 1500 characters, before the next
                    // title is added, so one at 1490 takes a 40-character title and ends at 1531.
                    if (chinaSrc.length() >= 1500) {
                        chinaDatas.add(chinaSrc);
                        chinaSrc = new StringBuilder();
                    }

                    if (englishSrc.length() >= 1500) {
                        englishDatas.add(englishSrc);
                        englishSrc = new StringBuilder();
                    }

                    item = titleDatas.get(i);
                    srcRaw = item.getSrcText();

                    select.setParameter(0, srcRaw);
                    select.setParameter(1, dstLang);
                    dbEntry = select.unique();
                    // With no stored translation the title shows its source text for now. It is
                    // queued as Chinese if it contains Chinese, else as English only if it
                    // contains lowercase. Otherwise it is not sent at all.
                    if (dbEntry == null) {
                        boolean containChinese = TransUtils.isContainChinese(srcRaw);
                        if (containChinese) {
                            chinaSrc.append(srcRaw);
                            chinaSrc.append("\n");
                        } else {
                            boolean containLowerCase = TransUtils.isContainLowerCase(srcRaw);
                            if (containLowerCase) {
                                englishSrc.append(srcRaw);
                                englishSrc.append("\n");
                            }
                        }

                        item.setShowName(item.getSrcText());
                    } else {
                        item.setShowName(dbEntry.getTranslationText());
                    }
                }

                if (chinaSrc.length() > 0) {
                    chinaDatas.add(chinaSrc);
                }

                if (englishSrc.length() > 0) {
                    englishDatas.add(englishSrc);
                }

                // Nothing left to translate, so return; finally still sends message 29 with the
                // bundle.
                if (chinaDatas.isEmpty() && englishDatas.isEmpty()) {
                    return;
                }

                // Chinese batches pass a source language from resources, English batches pass an
                // empty one.
                String srcLangChina = AppMain.ctx().getString(R.string.google_translation_def_src_lang);
                ArrayMap<String, String> allTrans = new ArrayMap<>();
                Map<String, String> localTrans = null;
                GarnoNix gooTrans = GarnoNix.Ins();

                size = chinaDatas.size();
                for (int i = 0; i < size; i++) {
                    localTrans = gooTrans.translation(chinaDatas.get(i).toString(), srcLangChina, dstLang, "\n");
                    if (localTrans != null) {
                        // Results are merged into one map keyed by each source line, so identical
                        // titles share one translation.
                        allTrans.putAll((SimpleArrayMap<String, String>) localTrans);
                    }
                }

                size = englishDatas.size();
                for (int i = 0; i < size; i++) {
                    localTrans = gooTrans.translation(englishDatas.get(i).toString(), "", dstLang, "\n");
                    if (localTrans != null) {
                        allTrans.putAll((SimpleArrayMap<String, String>) localTrans);
                    }
                }

                size = titleDatas.size();
                // Only titles with a non-empty translation are overwritten; others keep the name
                // set in the first loop.
                for (int i = 0; i < size; i++) {
                    item = titleDatas.get(i);
                    String dstTxt = allTrans.get(item.getSrcText());
                    if (!TextUtils.isEmpty(dstTxt)) {
                        item.setShowName(dstTxt);
                    }
                }
                //update speech_final_page_result
                bundle.remove(speech_final_page_result);
                bundle.putParcelableArrayList(speech_final_page_result, titleDatas);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sent on every path, including the early return and exceptions, so the handler
                // always gets message 29; references are dropped afterward.
                Utils.sendMsg(handler, bundle, 29);
                release();
            }
        }

        public final void release() {
            context = null;
            handler = null;
            bundle = null;
        }
    }

    public static final class ChalListLoadTask implements Runnable {
        public SpeechChalSelector owner;

        public ChalListLoadTask(SpeechChalSelector owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LinkManager linkMgr = ActionDispatcher.getInstance();

            try {
                String valStr = null;
                int emptyAnswers = 0;

                // one request plus up to three retries while the answer is empty
                while (true) {
                    valStr = linkMgr.buildRequestUrl("1-1-4");

                    // At most four calls in total; after four empty answers the empty string goes
                    // on to the parser.
                    if (TextUtils.isEmpty(valStr)) {
                        emptyAnswers++;
                        if (emptyAnswers <= 3) {
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                MLog.d("a", String.format("%s valStr = %s", "ScanChalListTask", valStr));

                PlaylistParser mParser = new PlaylistParser();
                mParser.loadKinds(valStr);

                // Fresh containers are filled from the parser rather than sharing its map and
                // list.
                owner.chalsByKind = new ArrayMap<>();

                owner.kinds = new ArrayList<>();

                owner.chalsByKind.putAll((SimpleArrayMap<String, ArrayList<Chal>>) mParser.chalsByKind);
                owner.kinds.addAll(mParser.kinds);

                owner.chalIndex = mParser.curChalIndex;
                // Both indices start from the parser's selected kind.
                owner.selectedKindIndex = owner.initialKindIndex = mParser.selectedKindIndex;
                owner.kindIndex = mParser.curKindIndex;
                owner.chalListSize = mParser.curKindSize;
                owner.chalCount = mParser.chalCount;
                owner.kindCount = owner.kinds.size();

                owner.loaded.set(owner.chalCount > 0 && owner.kindCount > 0);

                if (owner != null) {
                    // Completion goes to the dispatcher's action listeners, each getting
                    // onGetDataOver.
                    ArrayList<OnActListener> actListeners = linkMgr.actListeners;
                    int actListenerCount = linkMgr.actListenerCount;

                    for (int i = 0; i < actListenerCount; i++) {
                        actListeners.get(i).onGetDataOver();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                owner = null;
            }
        }
    }

    public static final class SpeechResultTask implements Runnable {
        public TitleData data;

        public MeanParser parser;

        public Handler handler;

        public SpeechChalSelector host;

        public SpeechResultTask(SpeechChalSelector host, Handler handler, MeanParser parser, TitleData data) {
            this.host = host;
            this.handler = handler;
            this.parser = parser;
            this.data = data;
        }

        @Override
        public void run() {
            String speakStr = "";
            Bundle bundle;
            int selKindIndex = 0;

            try {
                MLog.d("a", "HandleSpeechFinalResultTask " + parser);

                String category = parser.getCategory();
                String chalName = parser.getTitle();

                String titleTextTypeName = parser.getTitleTextTypeName();
                // A type name not starting with "LIVE" sends the result to another app. The app
                // name is the text before the last underscore, so "Player_2" gives "Player".
                // Message 88 carries the parser and data, and finally still sends 87 with an empty
                // speech string.
                if (!TextUtils.isEmpty(titleTextTypeName) && !titleTextTypeName.startsWith("LIVE")) {// other software
                    bundle = new Bundle();
                    int idxLast = titleTextTypeName.lastIndexOf("_");
                    String appName = titleTextTypeName.substring(0, idxLast);
                    parser.setJumpAppName(appName);
                    parser.setJumpAppPck("");
                    bundle.putParcelable(AppMain.ctx().getString(R.string.speech_mean_parser), parser);
                    bundle.putParcelable(AppMain.ctx().getString(R.string.speech_oth_app_submit_titledata), data);
                    Utils.sendMsg(handler, bundle, 88);
                    return;
                }

                // The spoken category is matched against kinds through a Kind holding only that
                // name; no match or no category falls back to the current kindIndex.
                int kindIndex = -1;
                if (!TextUtils.isEmpty(category)) {
                    Kind key = new Kind();
                    key.setName(category);
                    kindIndex = selKindIndex = host.kinds.indexOf(key);
                }

                if (kindIndex < 0) {
                    kindIndex = selKindIndex = host.kindIndex;
                }

                Log.d("a", "hostCls.kindKeys=" + host.kinds);

                String kindName = host.kinds.get(kindIndex).getName();
                Chal chal = new Chal();
                chal.setName(chalName);

                // The channel is looked up by name in the chosen kind first, then in kind 0; a hit
                // in kind 0 makes 0 the selected kind.
                ArrayList<Chal> kindChals = host.chalsByKind.get(kindName);
                int foundIndex = kindChals.indexOf(chal);
                if (foundIndex < 0) {
                    kindName = host.kinds.get(0).getName();
                    selKindIndex = 0;
                    kindChals = host.chalsByKind.get(kindName);
                    foundIndex = kindChals.indexOf(chal);
                }

                String foundName = null;
                if (foundIndex >= 0) {
                    chal = kindChals.get(foundIndex);
                    foundName = chal.getName();
                }

                // Indices change only when a channel is found, so a miss leaves the current kind
                // and channel as they were.
                if (!TextUtils.isEmpty(foundName)) {// find chal
                    host.kindIndex = host.selectedKindIndex = selKindIndex;
                    host.chalIndex = foundIndex;// must update jump chal index
                }

                // Message 9 is sent whether or not a channel was found.
                Utils.sendMsg(handler, 9);

                // A found name fills the jump format string; otherwise a fixed not-found message
                // is spoken.
                int tmpStrId = !TextUtils.isEmpty(foundName) ?
                        R.string.speech_jump_chal_fmt : R.string.speech_chal_bad;

                if (TextUtils.isEmpty(foundName)) {
                    speakStr = AppMain.ctx().getString(tmpStrId);
                } else {
                    speakStr = AppMain.ctx().getString(tmpStrId, foundName);
                }

                Log.d("a", String.format("HandleSpeechFinalResultTask chalName=%s kindIndex=%d  kindName=%s chalIndex=%d",
                        foundName, host.kindIndex, kindName, foundIndex));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always sends message 87; speakStr stays empty if an exception came before it was
                // set.
                bundle = new Bundle();
                bundle.putString(AppMain.ctx().getString(R.string.speech_final_speak), speakStr);
                Utils.sendMsg(handler, bundle, 87);
                release();
            }
        }

        public final void release() {
            data = null;
            host = null;
            parser = null;
            handler = null;
        }
    }

    @SuppressWarnings("unused")
    public static final class PageQueryTask implements Runnable {
        public int code;

        public MeanParser parser;

        public Handler handler;

        public PageQueryTask(Handler handler, MeanParser parser) {
            this.handler = handler;
            // Every page result is delivered with message code 86.
            code = 86;
            this.parser = parser;
        }

        @Override
        public void run() {
            try {
                SpeechManager speechMgr = SpeechManager.getInstance();

                String dbCon = parser.getQueryDBCon();
                int index = parser.getPageIndex();
                int limit = parser.getDbLimit();
                String timestamp = parser.getTimestamp();

                // The page is selected by the parser's query condition, page index, row limit and
                // timestamp.
                ArrayList<TitleData> list = (ArrayList<TitleData>) speechMgr.queryResultPage(dbCon, index, limit, timestamp);

                Bundle bundle = new Bundle();
                bundle.putString(AppMain.ctx().getString(R.string.speech_query_con), parser.getQueryDBCon());
                bundle.putParcelableArrayList(AppMain.ctx().getString(R.string.speech_final_page_result), list);
                Utils.sendMsg(handler, bundle, code);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler = null;
            }
        }
    }

    /**
     * Returns "" rather than null when no channel is current or its name is empty.
     */
    public String getCurChalName() {// chal name
        Chal chal = currentChal.get();
        String curChalName = chal == null ? "" : chal.getName();
        return !TextUtils.isEmpty(curChalName) ? curChalName : "";
    }

    @SuppressWarnings("unused")
    public Chal refreshCurChal() {
        List<Chal> chalList = null;

        // An unknown kind name can give null from the map, which is counted as an empty list here.
        chalList = getChalsForKind(getCurKindName());
        chalListSize = chalList == null ? 0 : chalList.size();

        // Needs a non-negative chalIndex and a non-empty list; otherwise the current channel
        // becomes null.
        Chal chal = chalIndex >= 0 && chalListSize > 0 ? chalList.get(chalIndex) : null;
        currentChal.set(chal);

        return currentChal.get();
    }

    public List<Chal> getChalsForKind(String kindName) {
        // Empty name or no map yet gives an empty list instead of a lookup.
        return !TextUtils.isEmpty(kindName) && chalsByKind != null ? chalsByKind.get(kindName) : Collections.<Chal>emptyList();
    }

    public String getKindName(int kindIdx) {
        // A negative index or no loaded kinds gives "".
        Kind tmpKind = kindIdx >= 0 && kinds != null && kindCount > 0 ? kinds.get(kindIdx) : null;
        String curKindName = tmpKind == null ? "" : tmpKind.getName();
        return !TextUtils.isEmpty(curKindName) ? curKindName : "";
    }

    public String getCurKindName() {
        return getKindName(kindIndex);
    }

    public String getJumpKindName() {
        return getKindName(selectedKindIndex);
    }

    public void submitSpeechResult(Handler handler, MeanParser parser, TitleData data) {
        // The running task is cancelled with interruption before a new one replaces it, so only
        // the latest speech result is tracked.
        if (titleFuture != null) {
            titleFuture.cancel(true);
            titleFuture = null;
        }

        titleFuture = ActionDispatcher.getInstance()
                .submit(new SpeechResultTask(this, handler, parser, data));
    }

    public void queryTitlePage(Handler handler, MeanParser parser) {
        // As with speech results, only the newest page query keeps a future; the previous one is
        // cancelled first.
        if (queryFuture != null) {
            queryFuture.cancel(true);
            queryFuture = null;
        }

        queryFuture = ActionDispatcher.getInstance()
                .submit(new PageQueryTask(handler, parser));
    }
}
