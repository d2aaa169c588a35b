/*
 * Coordinates speech input with a category search index: it launches the system recognizer, turns
 * a recognized phrase into a ranked title match and speaks text back through TextToSpeech.
 * InitSpeechEnvTask builds the index and the ordered category list (searchList, itemCount).
 * RefreshSpeechDatasTask syncs configs and sets datasReady. HandleSpeechResultTask parses the
 * first recognized text and runs one HandleSpeechResultSplitTask per category on threadPool.
 * Results are stored in a result database tagged with a per-run timestamp and later paged through
 * queryResultPage. Refresh and handle tasks share singleExecutor, so they run one at a time, in
 * submit order.
 */
package app.speech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.melmeria.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.datas.SearchTextObj;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import speech.search.CategoryType;
import speech.search.CpuDirFilter;
import speech.search.JumpApp;
import speech.search.MeanType;
import speech.search.SearchCategory;
import speech.search.SpeechDataLoader;
import speech.search.SpeechIndexManager;
import speech.search.StorageUtil;

/**
 * Process-wide holder for the speech index, executors, in-flight futures and TTS engine; the task
 * classes read and write its public fields directly.
 */
public final class SpeechManager {
    public static SpeechManager instance;
    public String indexPath;
    public SpeechIndexManager speechIndex;
    public String dataVersion;

    /**
     * In-flight split searches keyed by SearchCategory name, so each category has at most one live
     * search; sized to the number of categories.
     */
    public ArrayMap<String, Future<?>> futureMap;
    /**
     * Runs the per-category split searches in parallel; sized from the CPU count in the
     * constructor.
     */
    public ExecutorService threadPool;
    public TextToSpeech tts = null;
    public AtomicBoolean datasReady = new AtomicBoolean(false);
    public AtomicBoolean crEnabled = new AtomicBoolean(false);
    /**
     * Single thread shared by refresh and result-handling tasks, which keeps them from
     * overlapping.
     */
    public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public Future<?> initFuture, handleFuture, pendingFuture;
    public AtomicBoolean ttsEnabled = new AtomicBoolean(false);
    /**
     * Categories in search order, filled by InitSpeechEnvTask: the current mode's categories
     * first, then the rest.
     */
    public ArrayList searchList = new ArrayList();
    /**
     * Size of searchList; HandleSpeechResultTask uses it as the number of categories to launch and
     * as the result queue capacity.
     */
    public AtomicInteger itemCount = new AtomicInteger(0);


    public SpeechManager() {
        int searchCount = SearchCategory.values().length;
        futureMap = new ArrayMap<>(searchCount);
        int cpuNum;
        try {
            // Counts entries under the CPU sysfs folder that match cpuN; if listing fails or
            // returns null, the exception is caught and one CPU is assumed.
            Pattern p = Pattern.compile("cpu\\d+");
            cpuNum = new File("/sys/devices/system/cpu/")
                    .listFiles(new CpuDirFilter(p)).length;
        } catch(Exception e) {
            e.printStackTrace();
            cpuNum = 1;
        }
        // 线程池至少保留一个线程
        threadPool = Executors.newFixedThreadPool(Math.max(1, cpuNum - 1));
    }

    /**
     * Lazily creates the shared instance, checking again inside the class lock so two racing first
     * callers build only one.
     */
    public static SpeechManager getInstance() {
        if(instance == null) {
            synchronized (SpeechManager.class) {
                if(instance == null)
                    instance = new SpeechManager();
            }
        }
        return instance;
    }

    public final boolean isDatasReady() {
        // False until a RefreshSpeechDatasTask finishes with a successful config sync.
        return datasReady != null && datasReady.get();
    }


    public final void refreshDatas(Context context, Handler handler) {
        // 防止重复提交
        if(singleExecutor != null && (initFuture == null || initFuture.isDone())
            && !isDatasReady()) {
            cancelRefreshTask();
            // 通知刷新的task做处理
            initFuture = singleExecutor.submit(new RefreshSpeechDatasTask(this, context, handler));
        }
    }

    /**
     * 搜索标题
     * @param context
     * @param texts
     * @param listener
     */
    public final void handleSpeechResult(Context context, JumpApp mode, Handler listener, List texts) {
        // A new recognition result supersedes the old one: the previous split searches and the
        // previous handling task are cancelled with interrupt before the new task is queued.
        cancelHandleTasks();
        if(singleExecutor != null) {
            handleFuture = singleExecutor.submit(new HandleSpeechResultTask(this, context, mode, listener, texts));
        }
    }

    /**
     * Replaces any running search for the same category, then submits a new split task whose score
     * will be put on output; the waiting side counts one queue entry per submitted task.
     */
    public static void startSearchTask(SpeechManager mgr, Context context, ExecutorService executorService,
                                SearchCategory mType, SearchTextObj searchObj, LinkedBlockingQueue output,
                                boolean isWildcard, String timestamp) {
        if(mgr.futureMap != null) {
            String key = mType.name();
            SimpleArrayMap<String, Future<?>> futureMap = mgr.futureMap;
            if(futureMap != null) {
                Future<?> oldFuture = futureMap.remove(key);
                if(oldFuture != null)
                    oldFuture.cancel(true);
            }
            if(executorService != null) {
                mgr.futureMap.put(mType.name(), executorService.submit(
                        new HandleSpeechResultSplitTask(mgr, context, mType, searchObj, output, isWildcard, timestamp)
                ));
            }
        }
    }

    /**
     * 分页查询结果
     * @param textType
     * @param limit
     * @param timestamp
     */
    public final List<TitleData> queryResultPage(String textType, int pageIndex, int limit, String timestamp) {
        // Reads one page of the rows one search run stored for a text type; timestamp must be the
        // run's timestamp string (parser.getTimestamp()), otherwise no rows match.
        DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        helper.addToEqMap(TitleDataDao.Properties.TextType, textType);
        helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);

        // Highest score first, so page 0 begins with the best match.
        helper.setOrderProperty(TitleDataDao.Properties.Secore);
        helper.setDesc(true);
        helper.setPageIndex(pageIndex);
        helper.setLimit(limit);

        return SpeechDBMgr.Ins().queryTitleDataList(helper);
    }

    public final void speak(String text) {
        // Silent unless a TTS engine is set and ttsEnabled is on; QUEUE_FLUSH drops any speech
        // still queued, and every utterance uses id "0".
        if(!TextUtils.isEmpty(text) && tts != null) {
            if(ttsEnabled.get()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "0");
            }
        }
    }


    /**
     * 启动系统默认的语音识别
     *
     */
    public final boolean startSysVoice(Activity activity, String extraLanguage) {
        Log.d("c", "startSysVoice extraLanguage=" + extraLanguage);
        // Free-form recognition; the language extra is added only when a language is given,
        // otherwise the recognizer uses its default.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if(!TextUtils.isEmpty(extraLanguage)) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
        }
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.speech_tips));
        try {
            // The result arrives in the activity's onActivityResult under this request code; false
            // means no activity can handle the recognizer intent.
            activity.startActivityForResult(intent, 65534);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cancels every split search and the current result-handling task; cancel(true) interrupts
     * them, and the Thread.sleep calls in those tasks give them a point to stop.
     */
    public final void cancelHandleTasks() {
        if(futureMap != null) {
            // The keys are copied first: removing from the map while walking its own keySet
            // would skip entries.
            for(String key : new ArrayList<>(futureMap.keySet())) {
                if(futureMap == null)
                    continue;
                Future<?> future = futureMap.remove(key);
                if(future != null)
                    future.cancel(true);
            }
        }
        if(handleFuture != null) {
            handleFuture.cancel(true);
            handleFuture = null;
        }
    }

    /**
     * Cancels the pending refresh and clears the reference, so refreshDatas can submit again.
     */
    public final void cancelRefreshTask() {
        if(initFuture != null) {
            initFuture.cancel(true);
            initFuture = null;
        }
    }


    /**
     * Stops current speech and drops anything queued in the TTS engine.
     */
    public final void stopSpeak() {
        if(tts != null)
            tts.stop();
    }

    /* -- InitSpeechEnvTask --- */
    public static final class InitSpeechEnvTask implements Runnable {
        public SpeechManager manager;
        public JumpApp mode;
        public Context context;
        public String dataDir;
        public Handler handler;
        public int msgWhat;

        /**
         * Building the task also sets manager.dataVersion, before run is ever called; the mode is
         * fixed to JumpApp.ALL.
         */
        public InitSpeechEnvTask(SpeechManager manager, Context context, Handler listener) {
            this.manager = manager;
            this.context = context;
            this.mode = JumpApp.ALL;
            this.handler = listener;
            manager.dataVersion = "20250";
            dataDir = "sotv_speech";
            msgWhat = 83;
        }
        /**
         * Drops references once run ends so a finished task does not keep the context or handler
         * alive.
         */
        public final void clearRefs() {
            manager = null;
            context = null; mode = null;
            handler = null;
        }

        @Override
        public final void run() {
            try {
                // The data folder sits under the storage root and is created on first use; its
                // absolute path becomes the index location.
                File datasDir = new File(StorageUtil.getRootPath(context), dataDir);
                if(!datasDir.exists())
                    datasDir.mkdirs();

                manager.indexPath = datasDir.getAbsolutePath();
                manager.speechIndex = new SpeechIndexManager(manager.indexPath);
                manager.speechIndex.init(context);
                // 重新加载 data config
                SpeechDataLoader.getInstance().createClient();
                // The list is rebuilt from scratch so repeated runs do not add categories twice.
                if(manager.searchList != null)
                    manager.searchList.clear();
                if(manager.itemCount != null)
                    manager.itemCount.set(0);
                // 初始化 searchList, itemCount
                SearchCategory[] categoryTypes = SearchCategory.values();
                int itemCount = categoryTypes.length;

                // 初始化模式 start
                String curModeName = mode.name();
                // With mode ALL the name "ALL" contains no "CR", so crEnabled is false and every
                // category whose name starts with "CR" is dropped from the list.
                manager.crEnabled.set(curModeName.contains("CR"));
                // 当前模式的类别先搜索, 其余类别置后; 未开启CR时跳过CR类别
                ArrayList afterSearchList = new ArrayList();
                for(int i = 0; i< itemCount; i++) {
                    SearchCategory category = categoryTypes[i];
                    String categoryName = category.name();
                    if (manager.crEnabled.get()
                            || !categoryName.startsWith("CR")) {
                        // Example with mode ALL: categories whose names start with "ALL" go first
                        // in enum order, all other non-CR categories follow in enum order.
                        if (categoryName.startsWith(curModeName)) {
                            manager.searchList.add(category);
                        } else {
                            afterSearchList.add(category);
                        }
                    }
                }
                manager.searchList.addAll(afterSearchList);
                // itemCount always equals the list just built, which HandleSpeechResultTask relies
                // on when indexing searchList.
                manager.itemCount.set(manager.searchList.size());
                Thread.sleep(1L);
                // 初始化模式部分 >> end
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sent in finally, so the handler hears msgWhat on both success and failure and
                // cannot tell them apart from this message alone.
                if(handler != null)
                    handler.sendEmptyMessage(msgWhat);
                clearRefs();
            }
        }
    }
    /* -- InitSpeechEnvTask --- */

    /* -- HandleSpeechResultTask --- */
    public static final class HandleSpeechResultTask implements Runnable {
        public SpeechManager manager;
        public Context context;
        public JumpApp mode;
        public Handler handler;
        public List<String> texts;
        /**
         * Set to false by the constructor; the media-search branch runs only if a caller sets it
         * true before run.
         */
        public boolean searchMedia;
        public int msgWhat;


        public HandleSpeechResultTask(SpeechManager manager, Context context, JumpApp mode, Handler listener, List texts) {
            this.manager = manager;
            this.context = context;
            this.mode = mode;
            this.handler = listener;
            msgWhat = 84;
            this.texts = texts;
            this.searchMedia = false;
        }
        public final void clearRefs() {
            manager = null;
            context = null;
            handler = null;
            mode = null;
            texts = null;
        }

        @Override
        public final void run() {

            MeanParser parser = null;
            long timestamp = System.currentTimeMillis();
            try {
                Log.d("c", "HandleSpeechResultTask " + texts);

                // With no texts the method returns at once, but finally still sends the message,
                // carrying a null parser.
                int size = texts == null? 0 : texts.size();
                if(size == 0) {
                    return;
                }
                // Every row this run writes is tagged with this timestamp, which keeps its results
                // apart from earlier runs in the result database.
                String crtTimespamp = String.valueOf(timestamp);
                SpeechDBMgr speechDBMgr = SpeechDBMgr.Ins();
                DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                // 只取第一个识别结果
                String oriText = texts.get(0);
                // Converts Traditional to Simplified Chinese before parsing, so both scripts match
                // the same index entries.
                String txt = ChineseConverter.convert(oriText, ConversionType.T2S, context);
                parser = new MeanParser(mode);
                parser.parseMean(txt);
                parser.setTimestamp(crtTimespamp);

                MeanType meanType = parser.getMeanType();

                CategoryType categoryType = parser.getCategoryType();
                // A null meaning becomes MEAN_UNKNOWN; only an "open" intent with no category or
                // CATEGORY_OTH goes on to search.
                if(meanType == null) {
                    meanType = MeanType.MEAN_UNKNOWN;
                    parser.setMeanType(meanType);
                } else if(meanType.equals(MeanType.MEAN_OPEN)
                        && (categoryType == null || categoryType.equals(CategoryType.CATEGORY_OTH))) {
                    String title = parser.getTitle();
                    String targetCategory = parser.getCategory();
                    // An "open" request with neither title nor category has nothing to search for
                    // and becomes MEAN_NOTHING.
                    if(TextUtils.isEmpty(targetCategory) && TextUtils.isEmpty(title)) {
                        meanType = MeanType.MEAN_NOTHING;
                        parser.setMeanType(meanType);
                    } else {
                        if (searchMedia) {
                            parser.setSrcText(txt);
                            meanType = MeanType.MEAN_OTH_APP_SEARCH_MEDIA;
                            parser.setMeanType(meanType);
                        } else {
                            String title_suffix = context.getString(R.string.title_suffix);
                            //开启线程池开始搜索
                            int callableNum = manager.itemCount.get();
                            LinkedBlockingQueue taskResQue = new LinkedBlockingQueue(callableNum);
                            // The title is the search key; the category name is used only when no
                            // title was parsed.
                            String key = title;
                            if (TextUtils.isEmpty(title))
                                key = targetCategory;
                            // 分别进行通配符和相似度搜索
                            SearchTextObj searchObj = new SearchTextObj(context, manager.speechIndex, key);
                            // Pass 0 runs a wildcard search in every category; pass 1 runs a
                            // similarity search only in categories whose names end with the title
                            // suffix. The similarity pass runs only if the wildcard pass stored no
                            // typed row.
                            for (int j = 0; j < 2; j++) {
                                boolean isWildcard = j == 0;
                                taskResQue.clear();
                                int taskNum = 0;
                                for (int i = 0; i < callableNum; i++) {
                                    SearchCategory mType = (SearchCategory) manager.searchList.get(i);
                                    if (isWildcard || mType.name().endsWith(title_suffix)) {
                                        startSearchTask(manager, context, manager.threadPool, mType, searchObj, taskResQue, isWildcard, parser.getTimestamp());
                                        taskNum++;
                                    }
                                }
                                // 等任务数响应的结果
                                for (int tn = 0; tn < taskNum; tn++) {
                                    taskResQue.take();
                                }
                                SpeechDBMgr.DB_TYPE resultDB = SpeechDBMgr.DB_TYPE.RESULT_DB;
                                helper.reset(resultDB);
                                helper.setOrderProperty(TitleDataDao.Properties.Secore);
                                helper.setDesc(true);
                                helper.addToEqMap(TitleDataDao.Properties.Timestamp, crtTimespamp);
                                // Picks the single highest-scoring row stored by this run, across
                                // all categories.
                                TitleData maxData = speechDBMgr.queryTitleData(helper);
                                String maxTextType = maxData == null ? "" : maxData.getTextType();
                                if (TextUtils.isEmpty(maxTextType))
                                    continue;
                                else {
                                    // Drops the last underscore segment: a type "A_B_C" gives the
                                    // group "A_B". A type with no underscore makes substring
                                    // throw, so no result message is sent.
                                    String maxTextTypeData = maxTextType.substring(0, maxTextType.lastIndexOf("_"));
                                    List<String> allTypes = speechDBMgr.queryTextTypeList(resultDB, crtTimespamp);
                                    int typeNum = allTypes.size();

                                    List<TitleData> relatedTitleList = new ArrayList<>();
                                    helper.reset(resultDB);
                                    for (int i = 0; i < typeNum; i++) {
                                        String curType = allTypes.get(i);
                                        // Gathers the other rows of the same group, skipping the
                                        // title rows themselves, and saves them as related titles
                                        // of the best match.
                                        if (curType.startsWith(maxTextTypeData) && !curType.endsWith(title_suffix)) {
                                            helper.emptyEqMap();
                                            helper.addToEqMap(TitleDataDao.Properties.TextType, curType);
                                            helper.addToEqMap(TitleDataDao.Properties.Timestamp, crtTimespamp);
                                            List<TitleData> relatedDatas = speechDBMgr.queryTitleDataList(helper);
                                            if (relatedDatas != null && !relatedDatas.isEmpty()) {
                                                relatedTitleList.addAll(relatedDatas);
                                            }
                                        }
                                    }
                                    if (!relatedTitleList.isEmpty()) {
                                        manager.speechIndex.saveRelatedTitles(context, maxTextTypeData, relatedTitleList, helper, crtTimespamp);
                                    }
                                    // The final query targets the group's title type, formed as
                                    // group plus title suffix, and break skips the similarity
                                    // pass.
                                    parser.setQueryDBCon(String.format("%s%s", maxTextTypeData, title_suffix));
                                    break;
                                }
                            }
                            // If neither pass stored a typed row, queryDBCon keeps whatever the
                            // parser already had; an empty value yields a count of 0 and
                            // MEAN_NOTHING.
                            String queryDbCont = parser.getQueryDBCon();
                            helper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
                            helper.addToEqMap(TitleDataDao.Properties.TextType, parser.getQueryDBCon());
                            helper.addToEqMap(TitleDataDao.Properties.Timestamp, crtTimespamp);
                            int num = TextUtils.isEmpty(queryDbCont) ? 0 : speechDBMgr.countTitleData(helper);
                            if (num == 0) {
                                meanType = MeanType.MEAN_NOTHING;
                                parser.setMeanType(meanType);
                            } else {
                                // The database limit is set to the full count, so one page can
                                // hold every matching row; num is positive here, so page 1 is
                                // always set.
                                parser.setItemNum(num);
                                parser.setDbLimit(parser.getItemNum());
                                if (num > 0)
                                    parser.setPageNum(1);

                                // 选择分数最高的一条子记录
                                helper.setOrderProperty(TitleDataDao.Properties.Secore);
                                helper.setDesc(true);
                                TitleData data = speechDBMgr.queryTitleData(helper);
                                if (data != null) {
                                    // The parsed title is replaced by the stored source text of
                                    // the best row, so callers see the matched title rather than
                                    // the spoken phrase.
                                    parser.setTitle(data.getSrcText());
                                    parser.setTitleTextTypeName(data.getTextType());
                                }
                                Thread.sleep(1L);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("c", String.format("HandleSpeechResultTask searchTitleData err:%s", e.getMessage()));
                // 出错时不发送结果消息
                context = null;
            } finally {
                // Context is null here after an exception, so the parser is sent only when the run
                // ended normally or returned early on empty input.
                if(handler != null && context != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(context.getString(R.string.speech_mean_parser), parser);
                    Message message = Message.obtain(handler, msgWhat);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                // References are cleared after the message is built, as the bundle key needs the
                // context.
                clearRefs();
            }

        }


    }
    /* -- HandleSpeechResultTask --- */

    /* -- HandleSpeechResultSplitTask --- */
    public static final class HandleSpeechResultSplitTask implements Runnable {

        public SpeechManager manager;
        public SearchCategory category;
        public Context context;
        public SearchTextObj searchObj;
        public boolean wildcard;
        /**
         * Shared with the waiting HandleSpeechResultTask; this task adds exactly one score to it.
         */
        public LinkedBlockingQueue<Float> resultQueue;
        public String timestamp;


        public HandleSpeechResultSplitTask(SpeechManager manager, Context context, SearchCategory mType,
                                    SearchTextObj searchObj, LinkedBlockingQueue<Float> output, boolean isWildcard,
                                    String timestamp) {
            this.manager = manager;
            category = mType;
            this.context = context;
            this.searchObj = searchObj;
            resultQueue = output;
            wildcard = isWildcard;
            this.timestamp = timestamp;
        }

        @Override
        public final void run() {
            float score = 0;
            try {
                Log.d("c", "HandleSpeechResultSplitTask " + category);
                if(category != null) {

                    // Both search calls return a score, and with the timestamp passed in they can
                    // store matching rows under this run.
                    if(wildcard) {
                        score = manager.speechIndex.searchByWildcard(context, category, searchObj, timestamp);
                    } else {
                        score = manager.speechIndex.searchSimilarTitles(context, category, searchObj, timestamp);
                    }
                    // Gives a cancel(true) interrupt a point to stop the task; an interrupt lands
                    // in the catch and the score becomes 0.
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed or interrupted search still reports a score of 0, so the waiting side's
                // count still matches the number of tasks.
                score = 0;
            } finally {
                if(resultQueue != null) {
                    try {
                        // Failures while putting the score are swallowed; the value is a float
                        // boxed as Float for the queue.
                        resultQueue.put(score);
                    } catch(Exception e) {}
                }
                clearRefs();
            }
        }

        public final void clearRefs() {
            manager = null;
            category = null;
            context = null;
            searchObj = null;
            resultQueue = null;
            timestamp = null;
        }
    }
    /* -- HandleSpeechResultSplitTask --- */

    /* -- RefreshSpeechDatasTask --- */
    public static final class RefreshSpeechDatasTask implements Runnable {
        public SpeechManager manager;
        public Context context;
        public boolean refreshed;
        public int msgWhat;
        public Handler handler;

        public RefreshSpeechDatasTask(SpeechManager speechManager, Context context, Handler listener) {
            manager = speechManager;
            this.context = context;
            handler = listener;
            msgWhat = 85;
            // Starts true and nothing shown here sets it false, so every run attempts the server
            // update.
            refreshed = true;

        }

        public final void clearRefs() {
            manager = null;
            context = null;
            handler = null;
        }


        @Override
        public final void run() {
            try {
                // 同步配置文件
                boolean luceneConfigUp = manager.speechIndex.syncConfigs(context);
                if(!luceneConfigUp)
                    refreshed = true;
                if(refreshed) {
                    // 从服务器更新 lucene 数据
                    boolean ldUp = manager.speechIndex.updateFromServer(context);
                    // After new server data arrives the configs are synced again, and that second
                    // result decides readiness.
                    if (ldUp) {
                        Log.d("c", "updateLuceneFromServer have update, refresh");
                        luceneConfigUp = manager.speechIndex.syncConfigs(context);
                    }
                }
                Log.d("c", String.format("InitSpeechDatasTask refreshLuceneOK=%b", luceneConfigUp));
                // datasReady takes the last sync result; a false value lets refreshDatas submit
                // another refresh later.
                manager.datasReady.set(luceneConfigUp);
                // Unlike InitSpeechEnvTask, the handler is notified only when the steps above did
                // not throw.
                if(handler != null)
                    handler.sendEmptyMessage(msgWhat);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearRefs();
            }
        }
    }
    /* -- RefreshSpeechDatasTask --- */
}
