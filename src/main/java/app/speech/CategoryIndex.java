/*
 * Manages one keyed Lucene index stored under rootPath/lucene/<dataVersion>/<key>. When the remote
 * version is newer than localVersion, it downloads a versioned zip, unpacks it into that directory
 * and validates the extracted files against the expected count. Searching opens the directory
 * named by searchPath, which is kept apart from indexPath, and maps every hit to a TitleData.
 * localVersion and searchPath are read here but assigned from outside the class.
 */
package app.speech;

import android.text.TextUtils;
import android.util.Log;

import com.rendara.utils.HostUtil;

import com.melmeria.datas.ConfItem;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.FSDirectory;

import okhttp3.Response;
import okhttp3.ResponseBody;

import speech.search.SpeechDataLoader;
import speech.search.StorageUtil;

import zip.ZipExtractor;

public final class CategoryIndex {
    public String searchPath;
    /**
     * Numeric version string of the installed index. When it is empty or null, any remote version
     * gets downloaded.
     */
    public String localVersion;
    public String indexPath;
    public String key;

    /**
     * Creates the key's directory up front, so downloads can write into indexPath without checking
     * for it again.
     */
    public CategoryIndex(String rootPath, String key) {
        String separator = File.separator;
        File file = new File(new StringBuilder(rootPath).append(separator).append("lucene")
                .append(separator).append(SpeechManager.getInstance().dataVersion).append(separator).append(key).toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        this.indexPath = file.getAbsolutePath();
        this.key = key;
    }

    /**
     * Returns true only when three things hold: the directory has at least one entry, the entry
     * count equals item's cFileNum when item is given, and no entry has zero length. For example,
     * cFileNum 5 with 4 files fails. A missing directory or one that cannot be listed gives a null
     * array and counts as zero.
     */
    public final boolean checkIndexFiles(File file, ConfItem item) {
        Log.d("a", String.format("%s checkIndesExists start", this.key));
        File[] files;
        if (file.exists()) {
            files = file.listFiles();
        } else {
            files = null;
        }
        int count;
        if (files == null) {
            count = 0;
        } else {
            count = files.length;
        }
        if (count == 0) {
            Log.e("a", String.format("%s checkIndesExists over false, luceneFNum=%d err", this.key, count));
            return false;
        }
        if (item != null && item.getcFileNum() != count) {
            Log.e("a", String.format("%s checkIndesExists over false, cFileNum=%d luceneFNum=%d err", this.key,
                    item.getcFileNum(), count));
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (files[i].length() <= 0L) {
                Log.e("a", String.format("%s checkIndesExists over false, %s zero", this.key, files[i].getName()));
                return false;
            }
        }
        Log.d("a", String.format("%s checkIndesExists over true", this.key));
        return true;
    }

    /**
     * Returns true only when the download, the extraction and the check of indexPath/<version> all
     * succeed. It returns false without downloading when the local version is at least as new,
     * e.g. localVersion "12" against version "12". A non-numeric version makes parseLong throw,
     * and the outer catch turns that into false.
     */
    public final boolean handleUpdate(ConfItem item) {
        String version = item.getVersion();
        Log.d("a", String.format("%s handleUpdate start, %s", this.key, version));
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(this.localVersion) && Long.parseLong(this.localVersion) >= Long.parseLong(version)) {
                return false;
            }
            // only the leftover .zip files go; the current index stays until syncConfigs replaces it
            StorageUtil.deleteMatchingFiles(this.indexPath, ".zip", ".zip");
            String url = HostUtil.mapHost(String.format("%s/%s/%s/%s/%s%s", "http://files.example", "lucene",
                    SpeechManager.getInstance().dataVersion, this.key, version, ".zip"));
            // The zip lands beside the index as <version>.zip and is removed once extracted.
            File zipFile = new File(this.indexPath, version + ".zip");
            byte[] buffer = new byte[4096];
            // Three retries follow the first attempt, so there are up to four downloads before
            // giving up.
            int retries = 3;
            while (true) {
                ResponseBody body = null;
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                long contentLength = 0L;
                try {
                    // Each attempt starts from a fresh empty file, so bytes from a failed try
                    // never mix with the new ones.
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    File parentFile = zipFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (parentFile.exists()) {
                        zipFile.createNewFile();
                    }
                    output = new BufferedOutputStream(new FileOutputStream(zipFile));
                    Response response = SpeechDataLoader.getInstance().fetchResponse(url);
                    body = response == null ? null : response.body();
                    // With no response, body is null, this line throws and the attempt counts as
                    // failed. When the server sends no length, contentLength is -1 and the size
                    // check below is skipped.
                    contentLength = body.contentLength();
                    input = new BufferedInputStream(body.byteStream());
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    success = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("a", String.format("checkUpdate %s download err:%s count=%d", version, exception.getMessage(),
                            retries));
                    success = false;
                } finally {
                    try {
                        body.close();
                    } catch (Exception exception) {}
                    try {
                        input.close();
                    } catch (Exception exception) {}
                    try {
                        output.close();
                    } catch (Exception exception) {}
                }
                // An incomplete download counts as failed
                if (contentLength > 0L) {
                    // When the length is known, the file size alone decides success, even if the
                    // copy threw after enough bytes were written.
                    success = zipFile.length() >= contentLength;
                }
                if (!success && retries > 0) {
                    retries--;
                    continue;
                }
                Log.d("a", String.format("%s checkUpdate download %s %b", this.key, url, success));
                if (success) {
                    // Extraction targets indexPath, but the check then looks in
                    // indexPath/<version>, so the archive has to contain a folder named after the
                    // version.
                    new ZipExtractor(zipFile).extractTo(this.indexPath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    success = this.checkIndexFiles(new File(this.indexPath, version), item);
                }
                return success;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("a", String.format("checkUpdate %s err:%s", this.key, exception.getMessage()));
            return false;
        } finally {
            // Runs on every exit, including the early return for an up-to-date index.
            Log.d("a", String.format("%s handleUpdate over, %s", this.key, version));
        }
    }

    /**
     * Opens searchPath fresh on each call, runs the query with no hit limit and turns each stored
     * document into a TitleData. It returns an empty list when nothing matches but null on any
     * error, including a Mid or PinYinNum field that is not an integer.
     */
    public final List<TitleData> searchTitles(Query query) {
        Log.d("a", String.format("searchQueryTD %s luceneFileAbsth=%s", this.key, this.searchPath));
        IndexReader reader = null;
        FSDirectory directory = null;
        try {
            ArrayList<TitleData> list = new ArrayList<>();
            directory = FSDirectory.open(new File(this.searchPath));
            reader = DirectoryReader.open(directory);
            IndexSearcher searcher = new IndexSearcher(reader);
            // Integer.MAX_VALUE asks for every match, in score order.
            ScoreDoc[] scoreDocs = searcher.search(query, Integer.MAX_VALUE).scoreDocs;
            for (int i = 0; i < scoreDocs.length; i++) {
                Document document = searcher.doc(scoreDocs[i].doc);
                TitleData data = new TitleData();
                data.setMid(Integer.parseInt(document.get(TitleDataDao.Properties.Mid.columnName)));
                data.setSrcText(document.get(TitleDataDao.Properties.SrcText.columnName));
                data.setChsText(document.get(TitleDataDao.Properties.ChsText.columnName));
                data.setPinYin(document.get(TitleDataDao.Properties.PinYin.columnName));
                data.setPinYinNoSpace(document.get(TitleDataDao.Properties.PinYinNoSpace.columnName));
                data.setPinYinNum(Integer.parseInt(document.get(TitleDataDao.Properties.PinYinNum.columnName)));
                data.setLetter(document.get(TitleDataDao.Properties.Letter.columnName));
                data.setTextType(document.get(TitleDataDao.Properties.TextType.columnName));
                data.setImg(document.get(TitleDataDao.Properties.Img.columnName));
                data.setCid(document.get(TitleDataDao.Properties.Cid.columnName));
                data.setPid(document.get(TitleDataDao.Properties.Pid.columnName));
                list.add(data);
            }
            return list;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("a", String.format("searchQueryTD %s err:%s", this.key, exception.getMessage()));
            return null;
        } finally {
            // The reader is closed before its directory. Either may still be null if opening
            // failed, and the exception that raises is swallowed.
            try {
                reader.close();
            } catch (Exception exception) {}
            try {
                directory.close();
            } catch (Exception exception) {}
        }
    }

    public final String getSearchPath() {
        return this.searchPath;
    }

    public final String getKey() {
        return this.key;
    }
}
