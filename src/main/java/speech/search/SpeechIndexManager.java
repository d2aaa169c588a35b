/*
 * Matches query text against per-category Lucene indexes of titles and writes the hits into a
 * result database through dbMgr. Index entries live in categoryIndexes, keyed by category name;
 * syncConfigs, init and updateFromServer create missing entries, and the first and last also read
 * a JSON config that gives each category's name, version and file count. The config is read from
 * the backup file under rootPath or fetched over the network. init must run before any method that
 * saves results, because it is what sets dbMgr. searchByWildcard and searchSimilarTitles take the
 * text variants and pinyin maps from a SearchTextObj, query one category's index, rank the hits
 * with fixed score tiers or a pinyin similarity formula, and pass them to saveResults, which
 * returns the score that the caller gets.
 */
package speech.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.SortComparator;
import com.melmeria.R;
import com.melmeria.datas.ConfItem;
import com.melmeria.datas.SearchTextObj;
import com.melmeria.datas.WordModel;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.DensityHelper;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.rendara.utils.HostUtil;
import pinyin.PinyinUtils;
import app.speech.CategoryIndex;
import app.speech.SpeechManager;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.IOUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SpeechIndexManager {
    /**
     * Base directory passed to SpeechDBMgr.initDBs and to every CategoryIndex, and the parent of
     * the config backup file; the constructor guarantees it is non-empty.
     */
    public String rootPath;
    /**
     * One CategoryIndex per category name; entries are only ever added here, never removed, so
     * state such as searchPath set by syncConfigs persists across later calls.
     */
    public ArrayMap<String, CategoryIndex> categoryIndexes;

    public static final int EMPTY_FLAG = 0;
    /**
     * Null until init runs; saveResults and saveRelatedTitles call insertTitleDatas on it, and in
     * saveResults a null here is swallowed by its catch so the method returns 0.
     */
    public SpeechDBMgr dbMgr;

    /**
     * Only records the path and an empty map; databases are opened later by init, and indexes are
     * created on demand.
     */
    public SpeechIndexManager(String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            throw new IllegalArgumentException("speechRootPath null");
        }
        categoryIndexes = new ArrayMap<>();
        this.rootPath = rootPath;
    }

    /**
     * Turns one raw text into a de-duplicated list of search strings in two stages: first it
     * cleans the text and derives variants (marker removal, HD suffix stripping), then each
     * variant either passes through unchanged when it has no ASCII digit, or is replaced by up to
     * three forms: digits kept, each digit spelled with PinyinUtils.numberToText, and each digit
     * run spelled as one number. A null original throws at the first replaceAll; text that cleans
     * to nothing yields a list holding one empty string.
     */
    public final List<String> buildSearchVariants(String original) {
        List<String> variants = new ArrayList<>();
        // Without the UNICODE_CHARACTER_CLASS flag, \d matches only ASCII 0 to 9, so full-width
        // digits alone do not make find() succeed below.
        Pattern pattern = Pattern.compile("\\d+");
        // Four buffers shared by every variant of the second loop; the no-digit path never writes
        // to them and the digit path clears all four at its end, so nothing carries from one
        // variant to the next.
        StringBuilder tmpNumEngSb = new StringBuilder();
        StringBuilder tmpCharSb = new StringBuilder();
        StringBuilder tmpWordSb = new StringBuilder();
        StringBuilder numEngSb = new StringBuilder();

        // Bracketed groups are removed before the general punctuation strip; if the order were
        // reversed, the brackets would go but their contents would remain. The resolution rule
        // needs a CJK character right before the marker and drops everything after it, e.g. a CJK
        // title followed by 1080p loses the whole 1080p tail, because \d+ takes 108, then 0, then
        // p matches.
        String s = original.replaceAll("&amp;", "") // html 转义字符
                .replaceAll("（[A-Za-z0-9|\\p{P}|\\p{S}]*）", "") // 全角括号
                .replaceAll("\\([A-Za-z0-9|\\p{P}|\\p{S}]*\\)", "") // 半角括号
                .replaceAll("\\[[A-Za-z0-9|\\p{P}|\\p{S}]*\\]", "") // 中括号
                .replaceAll("【[A-Za-z0-9|\\p{P}|\\p{S}]*】", "") // 中文方括号
                .replaceAll("(?<=[\\u4e00-\\u9fa5])\\.*([A-Za-z]D)*\\.*([\\d]+0[P|p]).*", "") // 匹配4D、1080p
                .replaceAll("\\p{P}|\\p{S}|\\p{Z}", "") // \p{P}
                // “标点符号”；
                // \p{S}
                // “ 特殊符号”；
                // \p{Z}
                // “空白字符
                .replaceAll("\\p{Z}", "");// 把中间的空格去掉
        // The cleaned text is always the first entry; every later add is guarded by contains, so
        // the list never holds duplicates.
        variants.add(s);

        String replaced = s.replaceAll("\\+", "加");
        if (!variants.contains(replaced)) {
            variants.add(replaced);
        }

        replaced = s.replaceAll("\\+", "PLUS");
        if (!variants.contains(replaced)) {
            variants.add(replaced);
        }

        // The size is captured first so that strings appended inside this loop are not themselves
        // expanded; only the entries present before it are processed.
        int size = variants.size();
        for (int i = 0; i < size; i++) {
            String str = variants.get(i).replaceAll("\\p{P}", "");
            if (!variants.contains(str)) {
                variants.add(str);
            }

            str = variants.get(i).replaceAll("（.*?）|\\(.*?\\)|\\p{P}", "");
            if (!variants.contains(str)) {
                variants.add(str);
            }

            // Strips an HD marker from the punctuation-free string when it sits in the last three
            // characters. Example: a four-character string ending in HD has hdLen 2, so its first
            // two characters are kept; a string ending in HD plus one character has hdLen 3. The
            // length check keeps at least one character.
            int endIndex = str.length();
            if (endIndex >= 4) {
                int hdLen = 0;
                String lastHDKey = str.substring(endIndex - 3);
                if (lastHDKey.startsWith("HD")) {
                    hdLen = 3;
                } else if (lastHDKey.endsWith("HD")) {
                    hdLen = 2;
                }
                if (hdLen > 0) {
                    lastHDKey = str.substring(0, endIndex - hdLen);
                    if (!variants.contains(lastHDKey)) {
                        variants.add(lastHDKey);
                    }
                }
            }
        }

        // Re-read so the digit stage also covers the strings added by the HD stripping above.
        size = variants.size();
        s = null;
        // The dash is a sentinel meaning the current character is not a digit; any non-digit value
        // would work since only the comparison at the check below reads it.
        String asciiDigit = "-";
        int countNum;
        List<String> searchSetences = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // 按规则从title生成搜索短句searchSetence
            s = variants.get(i);

            // A variant with no ASCII digit is kept as is, even if it contains full-width digits;
            // those are converted only when an ASCII digit also occurs somewhere in the same
            // variant.
            Matcher matcher = pattern.matcher(s);
            if (!matcher.find()) {// 说明没数字
                if (!searchSetences.contains(s)) {// 避免重复加入
                    searchSetences.add(s);
                }
                continue;// 已处理完此title
            }

            // Length of the digit run being collected; non-zero means tmpNumEngSb holds digits
            // still waiting to be spelled.
            countNum = 0;

            for (char c : s.toCharArray()) {
                if (c >= '0' && c <= '9') {
                    // 逐个提取数字
                    tmpNumEngSb.append(c);
                    // 单个数字转换
                    tmpCharSb.append(PinyinUtils.numberToText(String.valueOf(c - '0')));
                    // 生成word
                    tmpWordSb.append(c);
                    countNum++;
                    continue;
                }

                // Full-width digits are mapped by offset, e.g. full-width 5 minus full-width 0
                // plus ASCII 0 gives ASCII 5, and then take the same three paths as ASCII digits.
                if (c >= '０' && c <= '９') {// 全角数字
                    asciiDigit = String.valueOf((char) (c - '０' + '0'));
                } else {// 其他非0～9的字符
                    asciiDigit = "-";
                }

                if (!"-".equals(asciiDigit)) {
                    // 逐个提取数字
                    tmpNumEngSb.append(asciiDigit);
                    // 单个数字转换
                    tmpCharSb.append(PinyinUtils.numberToText(String.valueOf(asciiDigit.charAt(0) - '0')));
                    // 生成word
                    tmpWordSb.append(asciiDigit);
                    countNum++;
                    continue;
                }

                // The first non-digit after a run spells the whole run at once. Example for a
                // title of the form X12Y: numEngSb gets X, numberToText("12"), Y; tmpCharSb gets
                // X, numberToText("1"), numberToText("2"), Y; tmpWordSb gets X12Y.
                if (countNum > 0) {// 处理整数词
                    numEngSb.append(PinyinUtils.numberToText(tmpNumEngSb.toString()));
                    tmpNumEngSb.setLength(0);
                    countNum = 0;
                }

                // 非数字的元素append
                numEngSb.append(c);
                tmpCharSb.append(c);
                tmpWordSb.append(c);
            }

            // A run at the very end of the string has no following non-digit to flush it, so it is
            // spelled here; tmpNumEngSb is cleared with the other buffers just below.
            if (countNum > 0) {// 若文字的末尾有整数
                numEngSb.append(PinyinUtils.numberToText(tmpNumEngSb.toString()));
            }

            // 生成searchSetence
            String searchSetence = tmpWordSb.toString();
            // Added in the fixed order digit form, per-digit form, whole-number form; any form
            // equal to one already present is skipped.
            if (!searchSetences.contains(searchSetence)) {
                searchSetences.add(searchSetence);
            }

            searchSetence = tmpCharSb.toString();
            if (!searchSetences.contains(searchSetence)) {
                searchSetences.add(searchSetence);
            }

            searchSetence = numEngSb.toString();
            if (!searchSetences.contains(searchSetence)) {
                searchSetences.add(searchSetence);
            }

            tmpWordSb.setLength(0);
            tmpCharSb.setLength(0);
            numEngSb.setLength(0);
            tmpNumEngSb.setLength(0);
        }

        return searchSetences;
    }

    /**
     * Removes duplicate entries by TitleData.equals, keeping the first one, stamps the kept
     * entries with isCategory and timestamp, and inserts them as one batch into the result
     * database. It returns the given score when the list is non-empty and the insert does not
     * throw; on an empty list or any exception it returns 0, so callers can return its value
     * directly. Only the kept objects are stamped, and the caller's objects are changed in place.
     */
    public final float saveResults(List<TitleData> resultTDList, float score, boolean isCategory, String timestamp) {
        try {
            if (!resultTDList.isEmpty()) {
                List<TitleData> saveResultTDList = new ArrayList<>();
                for (TitleData titleData : resultTDList) {
                    if (!saveResultTDList.contains(titleData)) {
                        titleData.setIsCategory(isCategory);
                        titleData.setTimestamp(timestamp);
                        saveResultTDList.add(titleData);
                    }
                }

                DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                helper.setData(saveResultTDList);
                dbMgr.insertTitleDatas(helper);
                return score;
            }
        } catch (Exception e) {

        }
        return 0.0f;
    }

    /**
     * Builds the category config map from a JSON array of objects with name, version and
     * c_file_num, taken from the network when isNetLoad is true, otherwise from the backup file
     * under rootPath. Returns null instead of an empty map. After a successful network load the
     * raw text replaces the backup file, so a later local load sees the same config.
     */
    public final ArrayMap<String, ConfItem> getConfItems(boolean isNetLoad) {
        ArrayMap<String, ConfItem> confItems = new ArrayMap<>();
        String msg = null;
        try {
            if (isNetLoad) {
                int errCount = 3;
                String url = HostUtil.mapHost(String.format("%s/%s/%s/%s", "http://static.example", "lucene", SpeechManager.getInstance().dataVersion, "lucene_conf_json.bak"));
                // Fetches until the body text is non-empty or the counter runs out: errCount goes
                // 3, 2, 1, 0 across failures, and the fourth failure sees 0 > 0 as false, so at
                // most four requests are made.
                while (true) {
                    Response response = SpeechDataLoader.getInstance().fetchResponse(url);
                    ResponseBody body = null;
                    try {
                        // A failure to get or read the body, a null response included, is caught
                        // here, leaves msg null and counts as one failed attempt rather than
                        // ending the load.
                        body = response.body();
                        msg = body.string();
                    } catch (Exception e) {
                        msg = null;
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }

                    // 读取失败时最多重试3次
                    if (TextUtils.isEmpty(msg) && errCount-- > 0) {
                        continue;
                    }
                    break;
                }

                Log.d("c", String.format("getConfItemsFromServer url=%s result=%s", url, msg));
            } else {
                String filePath = new File(rootPath, "lucene_conf_json.bak").getAbsolutePath();
                msg = StorageUtil.readFileText(filePath);
            }

            // A null or non-array text throws here; the outer catch then leaves the map empty, so
            // the method returns null.
            JsonArray jsonArray = JsonParser.parseString(msg).getAsJsonArray();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JsonObject confObj = jsonArray.get(i).getAsJsonObject();
                // A missing field makes get return null and the next call throws; the loop then
                // stops, and entries parsed before the bad one stay in the map and are returned.
                String name = confObj.get("name").getAsString();
                String version = confObj.get("version").getAsString();
                int cFileNum = confObj.get("c_file_num").getAsInt();
                // An entry is kept only when name and version are non-empty, bare file names and
                // the file count is positive; a later entry with the same name overwrites an
                // earlier one.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(version) && cFileNum > 0
                        && isSingleFileName(name) && isSingleFileName(version)) {
                    ConfItem item = new ConfItem();
                    item.setName(name);
                    item.setVersion(version);
                    item.setcFileNum(cFileNum);
                    confItems.put(name, item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("c", new StringBuilder().append("getConfItemsFromServer err:").append(e.getMessage()).toString());
        }

        if (confItems.isEmpty()) {
            return null;
        }

        try {
            // Only network text is written back, and only when at least one entry passed the
            // checks; a write failure is logged but still returns the parsed map.
            if (!TextUtils.isEmpty(msg) && isNetLoad) {
                File backup2 = new File(rootPath, "lucene_conf_json.bak");
                if (backup2.exists()) {
                    backup2.delete();
                }

                StorageUtil.writeFileText(backup2.getAbsolutePath(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("c", new StringBuilder().append("getConfItemsFromServer write err:").append(e.getMessage()).toString());
        }
        return confItems;
    }

    /**
     * True only for a single path segment: for a value like a/b, File.getName returns b, which
     * differs from the input, and the dot and double-dot names are rejected by name.
     */
    private static boolean isSingleFileName(String name) {
        return !".".equals(name) && !"..".equals(name) && new File(name).getName().equals(name);
    }

    /**
     * Makes the local index files match the config, trying the backup file first and the network
     * only when that yields no entries. For each category it keeps the subdirectory of indexPath
     * whose name equals the config version and passes checkIndexFiles, and deletes every other
     * entry there. Returns false when no config can be loaded or when any category ends without a
     * usable local version.
     */
    public final boolean syncConfigs(Context context) {
        boolean ok = true;
        boolean isNetLoad = false;
        ArrayMap<String, ConfItem> confItems = getConfItems(isNetLoad);
        if (confItems == null) {
            isNetLoad = true;
            confItems = getConfItems(isNetLoad);
            if (confItems == null) {
                return false;
            }
        }

        for (String name : confItems.keySet()) {
            ConfItem item = confItems.get(name);
            CategoryIndex index = categoryIndexes.get(name);
            if (index == null) {
                index = new CategoryIndex(rootPath, name);
                categoryIndexes.put(name, index);
            }

            boolean isChecked = false;
            if (item != null) {
                isChecked = true;
                // Cleared before the scan so a version found by an earlier sync does not survive
                // once its directory is gone or fails the check.
                index.searchPath = null;
                index.localVersion = null;

                // 检查本地已缓存的相应版本的lucene文件
                File[] files = new File(index.indexPath).listFiles();
                // listFiles returns null when the directory is missing or unreadable; that case
                // counts as zero files, so the category ends unchecked.
                int fileCount = files == null ? 0 : files.length;
                for (int i = 0; i < fileCount; i++) {
                    File file = files[i];
                    // Only a directory named exactly like the configured version can be kept;
                    // older versions and files failing checkIndexFiles are deleted.
                    if (file.getName().equals(item.getVersion()) && index.checkIndexFiles(file, item)) {
                        index.localVersion = file.getName();
                        index.searchPath = file.getAbsolutePath();
                    } else {
                        // 删除版本不正确或校验失败的文件
                        StorageUtil.deleteMatchingFiles(file.getAbsolutePath(), "", "");
                    }
                }

                isChecked = !(TextUtils.isEmpty(index.localVersion) || TextUtils.isEmpty(index.searchPath));
            }
            // Combined with and-assignment so the loop keeps going: every category is still
            // scanned and cleaned after one fails.
            ok &= isChecked;
        }

        // Runs only when the config came from the network, i.e. when the local backup was
        // unusable.
        if (isNetLoad) {
            removeConfBackup();
        }
        return ok;
    }

    /**
     * Opens the databases under rootPath and makes sure every SearchCategory has an index. Entries
     * already in categoryIndexes, for example ones created by syncConfigs, are kept. The pinyin
     * (pinyin4j, format in DensityHelper) needs no dictionary set-up.
     */
    public final void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        (dbMgr = SpeechDBMgr.Ins()).initDBs(context, rootPath);

        for (SearchCategory searchCategory : SearchCategory.values()) {
            String name = searchCategory.name();
            CategoryIndex luceneIndexer = categoryIndexes.get(name);
            if (luceneIndexer != null) {
                continue;
            }

            luceneIndexer = new CategoryIndex(rootPath, name);
            categoryIndexes.put(name, luceneIndexer);
        }
    }

    /**
     * Both File objects name the same path, so once the first delete succeeds the second exists
     * check is false and the call simply removes the backup; the next syncConfigs then has to load
     * from the network.
     */
    public final void removeConfBackup() {
        File backup1 = new File(rootPath, "lucene_conf_json.bak");
        File backup2 = new File(rootPath, "lucene_conf_json.bak");
        if (backup1.exists()) {
            backup1.delete();
        }

        if (backup2.exists()) {
            StorageUtil.writeFileText(backup1.getAbsolutePath(), StorageUtil.readFileText(backup2.getAbsolutePath()));
            backup2.delete();

        }
    }

    /**
     * Runs wildcard contains-queries for every variant, first on the Chinese text column and then
     * on the pinyin column, and sorts hits into tiers: prefix 100, suffix 99.99, other 99 for
     * text; prefix 98.99, suffix 98, other 97.99 for pinyin. The returned score is 100 if any
     * variant had a text prefix hit, otherwise the first tier reached in execution order. Example:
     * variant one gives only contains hits (score 99) and variant two gives a suffix hit, and the
     * score stays 99. Any exception, a missing index included, gives 0.
     */
    public final float searchByWildcard(Context context, SearchCategory searchCategory, SearchTextObj obj, String timestamp) {
        String searchCategoryName = searchCategory.name();
        boolean isCategory = searchCategoryName.endsWith(context.getString(R.string.category_suffix));

        CategoryIndex index = categoryIndexes.get(searchCategoryName);

        List<String> searchTextVariants = obj.getSearchTextVariants();
        SimpleArrayMap<String, String> variantPinyinMap = obj.getVariantPinYinMap();
        List<TitleData> resultTDList = new ArrayList<>();
        String searchColumn = TitleDataDao.Properties.ChsText.columnName;
        int variantsSize = searchTextVariants.size();
        float score = 0.0f;

        try {
            resultTDList.clear();
            List<TitleData> overlapResultList = new ArrayList<>();
            List<TitleData> containResultList = new ArrayList<>();

            /** 第一步先查询搜索字符串的汉字名称 */
            for (int i = 0; i < variantsSize; i++) {
                String newSearchStr = searchTextVariants.get(i);

                // Both leading and trailing wildcards are used, so every title containing the
                // variant anywhere in that column is returned.
                List<TitleData> tmpResultList = index.searchTitles(new WildcardQuery(new Term(searchColumn, String.format("*%s*", newSearchStr))));
                if (tmpResultList == null || tmpResultList.isEmpty()) {// 判断当前检索到的名称是否有结果
                    continue;
                }

                Collections.sort(tmpResultList, SortComparator.TITLE_LENGTH_COMPARATOR);
                // The list keeps the hits of earlier variants, so only the ones added here count.
                int earlierHits = overlapResultList.size();
                for (TitleData object : tmpResultList) {
                    if (object.getChsText().startsWith(newSearchStr)) {
                        object.setSecore(100.0f);
                        overlapResultList.add(object);
                    }
                }
                if (overlapResultList.size() > earlierHits) {
                    score = 100.0f;
                }
                // removeAll drops every title already in the overlap list, including those matched
                // by earlier variants, so a title keeps the tier of its first match; contains hits
                // can still repeat across variants, and saveResults removes those duplicates.
                tmpResultList.removeAll(overlapResultList);

                for (TitleData object : tmpResultList) {
                    if (object.getChsText().endsWith(newSearchStr)) {
                        object.setSecore(99.99f);
                        overlapResultList.add(object);
                    }
                }
                if (score == 0.0f && !overlapResultList.isEmpty()) {
                    score = 99.99f;
                }
                tmpResultList.removeAll(overlapResultList);

                for (TitleData object : tmpResultList) {
                    object.setSecore(99.0f);
                    containResultList.add(object);
                }
                if (score == 0.0f && !containResultList.isEmpty()) {
                    score = 99.0f;
                }
            }

            /** 第二步根据搜索字符串的汉字名，查找对应的拼音 */
            searchColumn = TitleDataDao.Properties.PinYin.columnName;
            List<TitleData> pinyinOverlapList = new ArrayList<>();
            List<TitleData> pinyinContainList = new ArrayList<>();
            for (int i = 0; i < variantsSize; i++) {
                // The pinyin for each variant comes from the map in the SearchTextObj, keyed by
                // the same variant string used in the first stage.
                String newSearchStr = String.format("*%s*", variantPinyinMap.get(searchTextVariants.get(i)));
                List<TitleData> tmpResultList = index.searchTitles(new WildcardQuery(new Term(searchColumn, newSearchStr)));

                // The asterisks are removed again to get the raw pinyin that the prefix and suffix
                // checks compare against.
                String compareString = newSearchStr.replaceAll("\\*", "");
                if (tmpResultList != null && !tmpResultList.isEmpty()) {

                    Collections.sort(tmpResultList, SortComparator.TITLE_LENGTH_COMPARATOR_ALT);

                    for (TitleData object : tmpResultList) {
                        if (object.getPinYin().startsWith(compareString)) {
                            object.setSecore(98.99f);
                            pinyinOverlapList.add(object);
                        }
                    }

                    if (score == 0.0f && !pinyinOverlapList.isEmpty()) {
                        score = 98.99f;
                    }

                    tmpResultList.removeAll(pinyinOverlapList);

                    for (TitleData object : tmpResultList) {
                        if (object.getPinYin().endsWith(compareString)) {
                            object.setSecore(98.0f);
                            pinyinOverlapList.add(object);
                        }
                    }

                    if (score == 0.0f && !pinyinOverlapList.isEmpty()) {
                        score = 98.0f;
                    }

                    tmpResultList.removeAll(pinyinOverlapList);

                    for (TitleData object : tmpResultList) {
                        object.setSecore(97.99f);
                        pinyinContainList.add(object);
                    }

                    if (score == 0.0f && !pinyinContainList.isEmpty()) {
                        score = 97.99f;
                    }
                }
            }

            // 通配符查询，每次搜索都是新的查询，所以将之前的数据清空
            resultTDList.clear();
            // Concatenated from best to worst tier; since saveResults keeps the first of equal
            // titles, a title found by both stages is saved with its text-stage entry.
            resultTDList.addAll(overlapResultList);
            resultTDList.addAll(containResultList);
            resultTDList.addAll(pinyinOverlapList);
            resultTDList.addAll(pinyinContainList);

            if (!resultTDList.isEmpty()) {
                return saveResults(resultTDList, score, isCategory, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            score = 0.0f;
        }
        return score;
    }

    /**
     * Ranks titles by pinyin similarity in three stages, returning at the first that yields
     * results. Stage one builds wildcard patterns from pairs of query syllables, runs them on an
     * IndexSearcher opened on the index's searchPath and scores every hit; hits at or above the
     * threshold are kept (50 for title-suffix categories, 95 otherwise). Stage two runs a fuzzy
     * query on the Chinese text, narrowed by fuzzy no-space pinyin when there are several hits,
     * and scores 96; stage three runs a fuzzy pinyin query and scores 95.99. Returns the saved
     * score, or 0 when nothing matched or anything threw.
     */
    public final float searchSimilarTitles(Context context, SearchCategory searchCategory, SearchTextObj obj, String timestamp) {
        String typeValue = searchCategory.name();
        boolean isCategory = typeValue.endsWith(context.getString(R.string.category_suffix));
        // 相似度分数需达到的最低值
        float similarMinNumber = typeValue.endsWith(context.getString(R.string.title_suffix)) ? 50.0f : 95.0f;
        CategoryIndex index = categoryIndexes.get(typeValue);

        List<String> searchTextVariants = obj.getSearchTextVariants();
        SimpleArrayMap<String, String> variantPinyinMap = obj.getVariantPinYinMap();// 中文内容和拼音对应表
        SimpleArrayMap<String, String> variantPinyinNoSpaceMap = obj.getVariantPinYinNoSpaceMap();// 中文内容和无空格拼音对应表
        SimpleArrayMap<String, String> variantLetterMap = obj.getVariantLetterMap();// 中文内容和拼音首字母对应表
        List<TitleData> resultTDList = new ArrayList<>();
        String searchColumn = TitleDataDao.Properties.PinYin.columnName;
        int variantsSize = searchTextVariants.size();
        int maxCombined = 2;// 拼音组合的最大个数
        float score = 0.0f;
        FSDirectory directory = null;
        IndexReader indexReader = null;

        try {
            resultTDList.clear();
            List<WordModel> models = new ArrayList<>();
            // Stripped forms of patterns that already returned hits for the current variant; a
            // later pattern contained in one of them is skipped. Cleared for each variant.
            List<String> queriedWords = new ArrayList<>();
            StringBuilder stringBuffer = new StringBuilder();
            directory = FSDirectory.open(new File(index.getSearchPath()));
            indexReader = DirectoryReader.open(directory);
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);
            // 第一个变体含数字时从下一个变体开始
            int variantIndex = Pattern.compile("\\d+").matcher(searchTextVariants.get(0)).find() ? 1 : 0;
            score = 0.0f;

            for (; variantIndex < variantsSize; variantIndex++) {
                String searchStr = searchTextVariants.get(variantIndex);
                String fullPY = variantPinyinMap.get(searchStr);
                String searchLetter = variantLetterMap.get(searchStr);
                String fullNoSpacePY = variantPinyinNoSpaceMap.get(searchStr);

                // Syllables of the query pinyin; the first syllable is used neither in patterns
                // nor in scoring, so compareNub, the number that are, is one less. Example: four
                // syllables give compareNub 3 and pinyinIndexes 1, 2, 3.
                String[] pinyinList = fullPY.split(" ");
                int pinyinNub = pinyinList.length;
                int compareNub = pinyinNub - 1;// 第一个拼音不参与匹配
                String[] pinyinIndexes = new String[compareNub];
                for (int i = 1; i < pinyinNub; i++) {
                    pinyinIndexes[i - 1] = String.valueOf(i);
                }

                // 由拼音下标组合生成通配符查询模式
                List<String[]> dataList = new ArrayList<>();
                boolean lastWasGap = false;
                // With maxCombined at 2 this runs once, for m = 2, when compareNub is at least 2;
                // a query of one or two syllables adds no pattern. The models list is never
                // cleared, so patterns built for earlier variants are queried again for later
                // ones.
                for (int m = Math.min(maxCombined, compareNub); m > 1; m--) {
                    StorageUtil.collectCombinations(dataList, pinyinIndexes, m);
                    int dataSize = dataList.size();
                    for (int j = 0; j < dataSize; j++) {
                        String[] tmpLeftIndexArray = dataList.get(j);
                        stringBuffer.setLength(0);
                        // Pattern tracing for syllables p0 to p3: the entry 1, 2 gives * p1 p2 *,
                        // and the entry 1, 3 has a gap of two, so a wildcard goes between: * p1 *
                        // p3 *.
                        stringBuffer.append("* ");
                        int preIndex = Integer.parseInt(tmpLeftIndexArray[0]);
                        stringBuffer.append(pinyinList[preIndex]);
                        for (int k = 1; k < m; k++) {
                            int curIndex = Integer.parseInt(tmpLeftIndexArray[k]);
                            stringBuffer.append(" ");
                            boolean isGap = curIndex - preIndex != 1;
                            if (isGap && !lastWasGap) {
                                stringBuffer.append("* ");
                            }
                            stringBuffer.append(pinyinList[curIndex]);
                            lastWasGap = isGap;
                            preIndex = curIndex;
                        }
                        stringBuffer.append(" *");
                        WordModel wordModel = new WordModel(stringBuffer.toString(), m);
                        if (models.indexOf(wordModel) < 0) {
                            models.add(wordModel);
                        }
                    }
                }

                resultTDList.clear();
                queriedWords.clear();
                score = 0.0f;
                int queriedCount = 0;
                for (WordModel sub : models) {
                    String starSearchStr = sub.getWordModel();
                    // Only one leading and one trailing asterisk are removed, so the spaces and
                    // any inner wildcard stay in the string used for the containment check.
                    String pinYinNoSpace = starSearchStr.replaceAll("^(\\*)|(\\*)$", "");
                    int skipIndex = 0;
                    while (skipIndex < queriedCount && !queriedWords.get(skipIndex).contains(pinYinNoSpace)) {
                        skipIndex++;
                    }
                    if (skipIndex < queriedCount) {// 已查询过包含此模式的内容，无需再查询
                        Log.d("c", String.format("searchSimilarTitleDatas %s skip %s", index.getKey(), sub));
                        continue;
                    }

                    // Integer.MAX_VALUE asks for every matching document, so each hit of the
                    // pattern is scored below.
                    TopDocs topDocs = indexSearcher.search(new WildcardQuery(new Term(searchColumn, starSearchStr)), Integer.MAX_VALUE);
                    if (topDocs.totalHits > 0) {
                        // 这样后面的相同子集可以忽略掉
                        queriedWords.add(pinYinNoSpace);
                        queriedCount++;
                    }

                    for (int i = 0; i < topDocs.totalHits; i++) {
                        Document doc = indexSearcher.doc(topDocs.scoreDocs[i].doc);
                        String titleText = doc.get(TitleDataDao.Properties.SrcText.columnName);
                        String titlePinYin = doc.get(TitleDataDao.Properties.PinYin.columnName);
                        String letter = doc.get(TitleDataDao.Properties.Letter.columnName);
                        String titlePinYinNoSpace = doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName);

                        String[] titleSyllables = titlePinYin.split(" ");
                        int titlePinyinNub = titleSyllables.length;
                        int lengthDiff = Math.abs(titlePinyinNub - pinyinNub);
                        // Flags, at index syllable-minus-one, which query syllables from the
                        // second on found a title syllable; the head and tail bonuses read these
                        // flags.
                        int[] leftIndexes = new int[pinyinNub];
                        Arrays.fill(leftIndexes, 0);
                        // When the syllable counts differ by at most two, each query syllable
                        // searches the title from position 1 and order is ignored; otherwise the
                        // scan resumes where the last match stopped, so matches must appear in
                        // order.
                        boolean restartMatch = lengthDiff <= 2;
                        SparseIntArray matchedIndexes = new SparseIntArray();
                        int maxContinuous = 0;
                        int matchCount = 0;
                        int continuousCount = 0;
                        int k = 1;
                        for (int index1 = 1; index1 < pinyinNub; index1++) {
                            String pinyin = pinyinList[index1];
                            if (restartMatch) {
                                k = 1;
                            }
                            while (k < titlePinyinNub) {
                                // Values are title positions already taken by a match, so each
                                // title syllable matches at most one query syllable.
                                if (matchedIndexes.indexOfValue(k) >= 0) {
                                    k++;
                                    continue;
                                }
                                String titlePinyin = titleSyllables[k];
                                // Two syllables match when either is a prefix of the other, e.g.
                                // zh and zhang, or zhang and zhan.
                                if (!titlePinyin.startsWith(pinyin) && !pinyin.startsWith(titlePinyin)) {
                                    k++;
                                    continue;
                                }
                                matchCount++;
                                continuousCount++;
                                leftIndexes[index1 - 1] = 1;
                                matchedIndexes.put(matchedIndexes.size(), k);
                                break;
                            }
                            // The longest run is updated at the end of a scan or at the last
                            // syllable; a syllable with no match ends the run.
                            if (k >= titlePinyinNub || index1 == compareNub) {
                                maxContinuous = Math.max(maxContinuous, continuousCount);
                                k = 1;
                                continuousCount = 0;
                            }
                        }
                        // The stored syllable count excludes the first syllable, mirroring
                        // compareNub.
                        titlePinyinNub--;

                        /**
                         * 条件一：拼音匹配的个数越大,分数越高
                         */
                        float tempScore = 0.3f - (compareNub - matchCount) / 100.0f;
                        /**
                         * 条件二：拼音的连续最大匹配数量
                         */
                        float continuous = maxContinuous;
                        // The continuity bonus ranges from 0.2 for a full run down to 0.09 at 40
                        // percent of compareNub, and nothing below that.
                        if (maxContinuous >= compareNub) {
                            tempScore += 0.2f;
                        } else if (continuous >= compareNub * 0.9f) {
                            tempScore += 0.19f;
                        } else if (continuous >= compareNub * 0.85f) {
                            tempScore += 0.18f;
                        } else if (continuous >= compareNub * 0.8f) {
                            tempScore += 0.17f;
                        } else if (continuous >= compareNub * 0.75f) {
                            tempScore += 0.16f;
                        } else if (continuous >= compareNub * 0.7f) {
                            tempScore += 0.15f;
                        } else if (continuous >= compareNub * 0.65f) {
                            tempScore += 0.14f;
                        } else if (continuous >= compareNub * 0.6f) {
                            tempScore += 0.13f;
                        } else if (continuous >= compareNub * 0.55f) {
                            tempScore += 0.12f;
                        } else if (continuous >= compareNub * 0.5f) {
                            tempScore += 0.11f;
                        } else if (continuous >= compareNub * 0.45f) {
                            tempScore += 0.1f;
                        } else if (continuous >= compareNub * 0.4f) {
                            tempScore += 0.09f;
                        }

                        /** 拼音匹配的位置，修正前半匹配部分的得分 */
                        float halfLengthScore = 0.03f / compareNub;
                        /** 后半部分的得分修正 */
                        float afterHalfScore = 0.02f / compareNub;
                        // A match at the first compared syllable adds 0.03 plus 0.03/compareNub
                        // for each consecutive match from the start, so a full run adds 0.06; the
                        // tail block below adds at most 0.04 the same way.
                        if (1 == leftIndexes[0]) {
                            tempScore += 0.03f;
                            for (int n = 0; n < compareNub && leftIndexes[n] != 0; n++) {
                                tempScore += halfLengthScore;
                            }
                        }
                        int tailIndex = compareNub - 1;
                        if (1 == leftIndexes[tailIndex]) {
                            tempScore += 0.02f;
                            for (; tailIndex >= 0 && leftIndexes[tailIndex] != 0; tailIndex--) {
                                tempScore += afterHalfScore;
                            }
                        }

                        /** 无空格拼音匹配 */
                        float noSpaceRate = (float) DensityHelper.commonLength(fullNoSpacePY, titlePinYinNoSpace) / fullNoSpacePY.length();
                        if (noSpaceRate == 1.0f) {
                            tempScore += 0.1f;
                        } else if (noSpaceRate >= 0.9f) {
                            tempScore += 0.09f;
                        } else if (noSpaceRate >= 0.8f) {
                            tempScore += 0.08f;
                        } else if (noSpaceRate >= 0.7f) {
                            tempScore += 0.07f;
                        } else if (noSpaceRate >= 0.6f) {
                            tempScore += 0.06f;
                        } else if (noSpaceRate >= 0.5f) {
                            tempScore += 0.05f;
                        } else if (noSpaceRate >= 0.4f) {
                            tempScore += 0.04f;
                        } else if (noSpaceRate >= 0.3f) {
                            tempScore += 0.03f;
                        } else if (noSpaceRate >= 0.2f) {
                            tempScore += 0.02f;
                        } else if (noSpaceRate >= 0.1f) {
                            tempScore += 0.01f;
                        }

                        /** 拼音首字母匹配 */
                        float letterRate = (float) DensityHelper.commonLength(searchLetter, letter) / searchLetter.length();
                        if (letterRate == 1.0f) {
                            tempScore += 0.2f;
                        } else if (letterRate >= 0.8f) {
                            tempScore += 0.15f;
                        } else if (letterRate >= 0.6f) {
                            tempScore += 0.1f;
                        } else if (letterRate >= 0.5f) {
                            tempScore += 0.05f;
                        }

                        /** 标题的长短与搜索内容的匹配修正 */
                        float lengthScore = 0.1f - lengthDiff / 100.0f;
                        if (lengthScore < 0.0f) {
                            lengthScore = 0.0f;
                        }
                        // Worked maximum: full match and run (0.3 + 0.2), head and tail runs (0.06
                        // + 0.04), full no-space and letter rates (0.1 + 0.2) and equal length
                        // (0.1) total 1.0, i.e. 100.
                        float titleScore = (tempScore + lengthScore) * 100.0f;

                        if (titleScore >= similarMinNumber) {
                            TitleData resultItem = new TitleData();
                            resultItem.setSrcText(titleText);

                            // 已有相同标题时保留分数高的
                            int relateNum = resultTDList.indexOf(resultItem);
                            if ((relateNum < 0 ? 0.0f : resultTDList.get(relateNum).getSecore()) < titleScore) {
                                resultItem.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                                resultItem.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                                resultItem.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                                resultItem.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                                resultItem.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                                resultItem.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                                resultItem.setLetter(letter);
                                resultItem.setPinYinNoSpace(titlePinYinNoSpace);
                                resultItem.setPinYin(titlePinYin);
                                resultItem.setPinYinNum(titlePinyinNub);
                                resultItem.setSecore(titleScore);

                                resultTDList.remove(resultItem);
                                resultTDList.add(resultItem);
                            }
                            score = Math.max(score, titleScore);
                        }
                    }
                }

                // A best score of 80 or more ends the variant loop; otherwise the next variant
                // clears resultTDList, so only the last processed variant's hits reach
                // saveResults.
                if (score >= 80.0f) {
                    break;// 符合条件中止循环
                }
            }

            // The reader is closed before the fuzzy stages, which query through index.searchTitles
            // instead.
            indexReader.close();
            directory.close();

            Log.d("c", String.format("searchSimilarTitleDatas DB resultTDListBK=%s", resultTDList));
            if (!resultTDList.isEmpty()) {
                return saveResults(resultTDList, score, isCategory, timestamp);
            }

            /**
             * 汉字模糊查询，多个结果时再用无空格拼音模糊查询取交集
             */
            searchColumn = TitleDataDao.Properties.ChsText.columnName;
            resultTDList.clear();
            // The first variant with any result decides: with more than one Chinese hit, only
            // those also returned by the no-space pinyin fuzzy query are kept, collected from the
            // end of that list backwards.
            for (int i = 0; i < variantsSize; i++) {
                String searchStr = searchTextVariants.get(i);
                List<TitleData> chsResultList = index.searchTitles(new FuzzyQuery(new Term(searchColumn, searchStr)));
                int resultCount = chsResultList == null ? 0 : chsResultList.size();
                if (resultCount > 1) {
                    resultTDList.clear();
                    List<TitleData> subResultList = index.searchTitles(new FuzzyQuery(new Term(TitleDataDao.Properties.PinYinNoSpace.columnName,
                            variantPinyinNoSpaceMap.get(searchStr))));
                    resultCount = subResultList == null ? 0 : subResultList.size();
                    while (--resultCount >= 0) {
                        TitleData item = subResultList.get(resultCount);
                        if (chsResultList.indexOf(item) >= 0) {
                            item.setSecore(96.0f);
                            resultTDList.add(item);
                        }
                    }
                }

                // The Chinese hits are taken when the intersection is empty or did not run.
                if (resultTDList.isEmpty() && chsResultList != null && !chsResultList.isEmpty()) {
                    for (TitleData item : chsResultList) {
                        item.setSecore(96.0f);
                        resultTDList.add(item);
                    }
                }

                if (!resultTDList.isEmpty()) {
                    return saveResults(resultTDList, 96.0f, isCategory, timestamp);
                }
            }

            /**
             * 拼音模糊查询
             */
            searchColumn = TitleDataDao.Properties.PinYin.columnName;
            resultTDList.clear();
            // The first variant whose full pinyin gets any fuzzy hit is saved with 95.99; later
            // variants are not tried.
            for (int i = 0; i < variantsSize; i++) {
                String newSearchStr = variantPinyinMap.get(searchTextVariants.get(i));
                List<TitleData> tmpResultList = index.searchTitles(new FuzzyQuery(new Term(searchColumn, newSearchStr)));
                if (tmpResultList != null && !tmpResultList.isEmpty()) {
                    resultTDList.clear();
                    for (TitleData item : tmpResultList) {
                        item.setSecore(95.99f);
                        resultTDList.add(item);
                    }
                    return saveResults(resultTDList, 95.99f, isCategory, timestamp);
                }
            }
            // Reaching here means the last variant of stage one kept no hit, and a kept hit would
            // have made the list non-empty, so this returns 0.
            return score;
        } catch (Exception e) {
            e.printStackTrace();
            score = 0.0f;
            // closed here too when the scoring threw before the normal close (closing again is harmless)
            IOUtils.closeWhileHandlingException(indexReader, directory);
        }
        return score;
    }

    /**
     * For each title, finds related items in the typePrefix title index and saves them with that
     * title's score and the given timestamp. The searched column follows the title's TextType:
     * actor, director, language or area columns are searched for the title's text anywhere in the
     * value, category types for the exact cid, and other types for an empty field name.
     * SearchCategory.valueOf throws for a TextType that is not a constant of that enum, and
     * nothing here catches it.
     */
    public final void saveRelatedTitles(Context context, String typePrefix, List<TitleData> titles, DBQueryHelper helper, String timestamp) {
        CategoryIndex indexer;
        String searchColumn;
        String fieldValue = null;
        int size;
        boolean isUserCid;
        TitleData titleData;

        if (categoryIndexes == null) {
            return;
        }
        indexer = categoryIndexes.get(new StringBuilder(typePrefix).append(context.getString(R.string.title_suffix))
                .toString());
        size = titles.size();// 不同的TextType，有相应的关联字段

        List<TitleData> resultChildItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            isUserCid = false;
            titleData = titles.get(i);

            // 按类别选择关联字段
            switch (SearchCategory.valueOf(titleData.getTextType())) {
                case VOD_ACTOR:
                    searchColumn = TitleDataDao.Properties.Actor.columnName;
                    break;

                case VOD_DIRECTOR:
                    searchColumn = TitleDataDao.Properties.Director.columnName;
                    break;

                case VOD_LANG:
                case CR_VOD_LANG:
                    searchColumn = TitleDataDao.Properties.Language.columnName;
                    break;

                case VOD_AREA:
                case CR_VOD_AREA:
                    searchColumn = TitleDataDao.Properties.Area.columnName;
                    break;

                case LIVE_CATEGORY:
                case VOD_CATEGORY:
                case PLAYBACK_CATEGORY:
                case CR_LIVE_CATEGORY:
                case CR_VOD_CATEGORY:
                    isUserCid = true;
                    searchColumn = TitleDataDao.Properties.Cid.columnName;
                    break;

                default:
                    searchColumn = "";
            }

            // A WildcardQuery term without * or ? matches only that exact term, so category types
            // need the cid to equal the stored value exactly.
            fieldValue = isUserCid ? titleData.getCid() : String.format("*%s*", titleData.getSrcText());

            List<TitleData> result = indexer.searchTitles(new WildcardQuery(new Term(searchColumn, fieldValue)));
            if (result == null || result.isEmpty()) {
                continue;
            }

            // The list is reused for every title: it is cleared and refilled, duplicates within
            // one title's results are skipped, and each item takes the score of the title it
            // relates to.
            resultChildItems.clear();
            for (TitleData item : result) {
                if (!resultChildItems.contains(item)) {
                    item.setSecore(titleData.getSecore());
                    item.setTimestamp(timestamp);
                    resultChildItems.add(item);
                }
            }

            // 插入
            helper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
            helper.setData(resultChildItems);
            dbMgr.insertTitleDatas(helper);
        }

    }

    /**
     * Forces a network config load and calls handleUpdate for each category, creating missing
     * indexes first. Returns true if at least one category updated, and only then removes the
     * config backup. When the load fails, getConfItems returns null, keySet throws, and the catch
     * logs and returns false.
     */
    public final boolean updateFromServer(Context context) {
        boolean isSuccess = false;
        try {
            ArrayMap<String, ConfItem> confItems = getConfItems(true);
            for (String name : confItems.keySet()) {
                ConfItem confItem = confItems.get(name);
                CategoryIndex index = categoryIndexes.get(name);
                if (index == null) {
                    index = new CategoryIndex(rootPath, name);
                    categoryIndexes.put(name, index);
                }

                // The or-assignment evaluates handleUpdate for every entry, so one success does
                // not skip the remaining categories.
                isSuccess |= index.handleUpdate(confItem);
            }
            // 配置文件备份删除
            if (isSuccess) {
                removeConfBackup();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("c", new StringBuilder().append("updateLuceneFromServer err:").append(e.getMessage()).toString());
        }

        return isSuccess;
    }
}
