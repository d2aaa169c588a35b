/*
 * Part of the stand-in operator server (see StandInServer): the voice-search data host
 * (http://static.example and http://files.example in the app). It builds, at request time, one Lucene 4.7
 * index per search category from stubs/data/speech_titles.json and serves:
 *
 * GET /lucene/<dataVersion>/lucene_conf_json.bak
 *   the index configuration: [{"name": <category>, "version": <version>, "c_file_num": <files in the index>}, ...]
 *   one entry per category listed in the data file (SpeechIndexManager#getConfItems reads it).
 * GET /lucene/<dataVersion>/<category>/<version>.zip
 *   the category's index as a zip whose entries are "<version>/<index file>" (CategoryIndex#handleUpdate
 *   unpacks it into the category folder and checks the file count against c_file_num). 404 for an unknown
 *   category or another version.
 *
 * Each title is one document; every field is stored and indexed whole (StringField, no analyzer), under the
 * column names of the app's TitleDataDao: MID, SRC_TEXT, CHS_TEXT, PIN_YIN, PIN_YIN_NO_SPACE, PIN_YIN_NUM,
 * LETTER, TEXT_TYPE (= the category), IMG, CID, PID, ACTOR, DIRECTOR, LANGUAGE, AREA. CHS_TEXT is the simplified
 * (opencc4j), upper-cased title without punctuation, symbols and spaces; the pinyin fields are worked out from it
 * with pinyin4j by the rules of the app's StorageUtil#toPinyinSearchKeys, reading the word arrays of
 * src/main/res/values/speech_arrays.xml: PIN_YIN " A B C " (padded), LETTER the first letters, PIN_YIN_NO_SPACE
 * the pinyin without spaces, PIN_YIN_NUM the number of words. VOD_ACTOR, VOD_DIRECTOR, VOD_LANG and VOD_AREA are
 * derived from the VOD_TITLE entries (one document per distinct name, MID 0).
 */
package standin;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

final class SpeechData {
    static final String DATA_FILE = "speech_titles.json";
    static final String CONF_NAME = "lucene_conf_json.bak";
    /** VOD categories made from the fields of the VOD titles: category -> field of VOD_TITLE. */
    private static final String[][] DERIVED = {
            {"VOD_ACTOR", "actor"}, {"VOD_DIRECTOR", "director"}, {"VOD_LANG", "language"}, {"VOD_AREA", "area"}};

    private SpeechData() {
    }

    static void install(StandInServer server) {
        server.path("/lucene/", SpeechData::handle);
    }

    static StandInServer.Reply handle(String method, String path, Map<String, String> query, byte[] body,
                                      Map<String, String> headers, StandInServer server) throws IOException {
        // /lucene/<dataVersion>/lucene_conf_json.bak or /lucene/<dataVersion>/<category>/<version>.zip
        String[] parts = path.substring("/lucene/".length()).split("/");
        JsonObject data = JsonParser.parseString(server.readData(DATA_FILE)).getAsJsonObject();
        String version = data.get("version").getAsString();
        Map<String, List<JsonObject>> categories = categories(data);
        if (parts.length == 2 && parts[1].equals(CONF_NAME)) {
            JsonArray conf = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> e : categories.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("name", e.getKey());
                item.addProperty("version", version);
                item.addProperty("c_file_num", buildIndex(server, e.getKey(), e.getValue()).size());
                conf.add(item);
            }
            return StandInServer.Reply.json(conf.toString());
        }
        // parts[0], the data version, is never compared, so any value gets the same index; a
        // static file host would answer a version it does not hold with 404.
        if (parts.length == 3 && categories.containsKey(parts[1]) && parts[2].equals(version + ".zip")) {
            return new StandInServer.Reply(200, "application/zip", zip(version, buildIndex(server, parts[1], categories.get(parts[1]))));
        }
        return StandInServer.Reply.notFound();
    }

    /** The titles of each category, in the data file's order, with the derived VOD categories. */
    static Map<String, List<JsonObject>> categories(JsonObject data) {
        Map<String, List<JsonObject>> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> titles = new ArrayList<>();
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                titles.add(t.getAsJsonObject());
            }
            map.put(e.getKey(), titles);
        }
        List<JsonObject> vodTitles = map.get("VOD_TITLE");
        if (vodTitles != null) {
            for (String[] d : DERIVED) {
                List<String> names = new ArrayList<>();
                for (JsonObject t : vodTitles) {
                    if (!t.has(d[1])) {
                        continue;
                    }
                    for (String name : t.get(d[1]).getAsString().split(",")) {
                        if (!name.trim().isEmpty() && !names.contains(name.trim())) {
                            names.add(name.trim());
                        }
                    }
                }
                List<JsonObject> titles = new ArrayList<>();
                for (String name : names) {
                    JsonObject t = new JsonObject();
                    t.addProperty("srcText", name);
                    titles.add(t);
                }
                map.put(d[0], titles);
            }
        }
        return map;
    }

    /** Builds the category's index; returns its files (name -> content), in name order. */
    static Map<String, byte[]> buildIndex(StandInServer server, String category, List<JsonObject> titles) throws IOException {
        Path dir = Files.createTempDirectory("speech-index");
        try {
            String[][] words = readWordArrays(server);
            IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_47, null);
            config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
            try (FSDirectory directory = FSDirectory.open(dir.toFile());
                 IndexWriter writer = new IndexWriter(directory, config)) {
                for (JsonObject t : titles) {
                    writer.addDocument(document(server, category, t, words));
                }
                writer.commit();
            }
            Map<String, byte[]> files = new LinkedHashMap<>();
            File[] list = dir.toFile().listFiles();
            if (list != null) {
                Arrays.sort(list);
                for (File f : list) {
                    if (!f.getName().equals("write.lock")) {
                        files.put(f.getName(), Files.readAllBytes(f.toPath()));
                    }
                }
            }
            return files;
        } finally {
            File[] list = dir.toFile().listFiles();
            if (list != null) {
                for (File f : list) {
                    f.delete();
                }
            }
            dir.toFile().delete();
        }
    }

    private static Document document(StandInServer server, String category, JsonObject t, String[][] words) {
        String src = t.get("srcText").getAsString();
        String chs = ZhConverterUtil.toSimple(src).toUpperCase().replaceAll("\\p{P}|\\p{S}|\\p{Z}", "");
        String[] keys = pinyinKeys(chs, words);
        Document doc = new Document();
        add(doc, "MID", t.has("mid") ? t.get("mid").getAsString() : "0");
        add(doc, "SRC_TEXT", src);
        add(doc, "CHS_TEXT", chs);
        add(doc, "PIN_YIN", keys[0]);
        add(doc, "LETTER", keys[1]);
        add(doc, "PIN_YIN_NO_SPACE", keys[2]);
        add(doc, "PIN_YIN_NUM", keys[3]);
        add(doc, "TEXT_TYPE", category);
        String img = t.has("img") ? t.get("img").getAsString() : "";
        add(doc, "IMG", img.startsWith("/") ? server.baseUrl() + img : img);
        add(doc, "CID", t.has("cid") ? t.get("cid").getAsString() : "");
        add(doc, "PID", t.has("pid") ? t.get("pid").getAsString() : "");
        add(doc, "ACTOR", t.has("actor") ? t.get("actor").getAsString() : "");
        add(doc, "DIRECTOR", t.has("director") ? t.get("director").getAsString() : "");
        add(doc, "LANGUAGE", t.has("language") ? t.get("language").getAsString() : "");
        add(doc, "AREA", t.has("area") ? t.get("area").getAsString() : "");
        return doc;
    }

    private static void add(Document doc, String name, String value) {
        if (!value.isEmpty()) {
            doc.add(new StringField(name, value, Field.Store.YES));
        }
    }

    /**
     * The four pinyin keys of a text, by the rules of the app's StorageUtil#toPinyinSearchKeys:
     * padded spaced pinyin, first letters, pinyin without spaces, number of words.
     */
    static String[] pinyinKeys(String text, String[][] words) {
        if (text == null || text.isEmpty()) {
            return new String[]{"", "", "", "0"};
        }
        char[] src = text.toUpperCase().toCharArray();
        List<String> srcWords = Arrays.asList(words[0]);
        StringBuilder spaced = new StringBuilder();
        // previous character: 0 start, 2 Chinese, 3 letter or digit, 4 other
        int prev = 'A' <= src[0] && src[0] <= 'Z' || '0' <= src[0] && src[0] <= '9' ? 3 : 0;
        boolean hasChinese = false;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : src) {
            if ('A' <= c && c <= 'Z' || '0' <= c && c <= '9') {
                if (prev != 3) {
                    spaced.append(' ');
                }
                spaced.append(c);
                prev = 3;
            } else {
                if (prev != 0) {
                    spaced.append(' ');
                }
                if ('\u4e00' <= c && c <= '\u9fa5') {
                    try {
                        spaced.append(PinyinHelper.toHanYuPinyinString(String.valueOf(c), format, " ", true));
                    } catch (Exception e) {
                        spaced.append(c);
                    }
                    prev = 2;
                    hasChinese = true;
                } else {
                    spaced.append(c);
                    prev = 4;
                }
            }
        }
        String[] parts = spaced.toString().split(" ");
        StringBuilder replaced = new StringBuilder();
        for (String w : parts) {
            int i = srcWords.indexOf(w);
            replaced.append(i < 0 ? w : words[1][i]).append(' ');
        }
        replaced.deleteCharAt(replaced.length() - 1);
        String pinyinSpaced = replaced.toString();
        parts = pinyinSpaced.split(" ");
        String pinyin = pinyinSpaced.replaceAll("\\p{Z}", "");
        StringBuilder letters = new StringBuilder();
        if (hasChinese) {
            List<String> keepWhole = Arrays.asList(words[3]);
            for (String w : parts) {
                if (w.isEmpty()) {
                    continue;
                }
                int i = srcWords.indexOf(w);
                if (i >= 0) {
                    letters.append(words[2][i]);
                } else {
                    letters.append(keepWhole.contains(w) ? w : String.valueOf(w.charAt(0)));
                }
            }
        } else {
            letters.append(pinyin);
        }
        return new String[]{" " + pinyinSpaced + " ", letters.toString(), pinyin, String.valueOf(parts.length)};
    }

    /**
     * special_handle_words, special_handle_words_pinyin, special_handle_words_first_letters and
     * igore_first_letter_words of the app's speech_arrays.xml (empty when the file is not found).
     */
    static String[][] readWordArrays(StandInServer server) {
        String[] names = {"special_handle_words", "special_handle_words_pinyin", "special_handle_words_first_letters",
                "igore_first_letter_words"};
        String[][] arrays = new String[names.length][];
        for (int i = 0; i < names.length; i++) {
            arrays[i] = new String[0];
        }
        File xml = new File(server.dataFile("").getParentFile().getParentFile(), "src/main/res/values/speech_arrays.xml");
        if (!xml.isFile()) {
            return arrays;
        }
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getElementsByTagName("string-array");
            for (int n = 0; n < list.getLength(); n++) {
                Element e = (Element) list.item(n);
                int i = Arrays.asList(names).indexOf(e.getAttribute("name"));
                if (i < 0) {
                    continue;
                }
                NodeList items = e.getElementsByTagName("item");
                String[] values = new String[items.getLength()];
                for (int k = 0; k < values.length; k++) {
                    values[k] = items.item(k).getTextContent().trim();
                }
                arrays[i] = values;
            }
        } catch (Exception e) {
            return arrays;
        }
        return arrays;
    }

    static byte[] zip(String version, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(version + "/"));
            zip.closeEntry();
            for (String name : new ArrayList<>(files.keySet())) {
                ZipEntry entry = new ZipEntry(version + "/" + name);
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(files.get(name));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
