/*
 * Turns subtitle text into timed cues. loadSubtitle hands a path to a background task chosen by
 * its scheme. parse decodes the whole stream and picks the SubStation or SubRip/WebVTT reader by
 * file extension. Both readers pass each cue through add, which keys it in tto.captions by start
 * time, and both turn timestamps into milliseconds with toMillis. convert then copies a cue list,
 * changing the Chinese script to suit the subtitle language.
 */
package subtitle;

import android.text.TextUtils;

import com.rendara.utils.HostUtil;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import executor.AppExecutors;
import model.Subtitle;
import model.TimedTextObject;

/**
 * Loads subtitle files: SubRip (.srt), WebVTT (.vtt) and SubStation (.ass/.ssa, its Dialogue
 * lines). Local paths are read on the disk thread, http(s) URLs on the network thread; the result
 * reaches the callback on the main thread.
 */
public final class SubtitleLoader {

    private SubtitleLoader() {
    }

    /** Receives the cues of a loaded file (in time order), or the failure. */
    public interface Callback {
        void onSuccess(List<Subtitle> subtitles);

        void onError(Exception error);
    }

    /** Loads a local file or a remote URL; language picks the script of Chinese cues (see convert). */
    public static void loadSubtitle(String path, String language, Callback callback) {
        // A null or empty path returns at once, and the callback is never called.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The scheme check ignores case. A remote URL is passed through HostUtil.mapHost before it
        // is fetched, and only the local task is given the language.
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            AppExecutors.getInstance().networkIO.execute(new RemoteSubtitleParseTask(HostUtil.mapHost(path), null, callback));
        } else {
            AppExecutors.getInstance().diskIO.execute(new LocalSubtitleParseTask(path, null, language, callback));
        }
    }

    /**
     * The hour field is optional, and a comma or a dot may come before the 1 to 3 fraction digits,
     * so both "00:01:02,500 --> ..." and WebVTT's "01:02.500 --> ..." match. Because find() is
     * used, cue settings after the end time do not stop the match.
     */
    private static final Pattern SRT_TIME = Pattern.compile(
            "((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})");
    /**
     * Removes markup tags such as <i> and SubStation override blocks such as {\an8}.
     */
    private static final Pattern TAGS = Pattern.compile("<[^>]*>|\\{[^}]*\\}");

    /**
     * Parses a subtitle file; the format is taken from the name's extension (SubRip and WebVTT when
     * it is neither .ass nor .ssa). A null charset reads UTF-8 (a byte-order mark is skipped).
     */
    public static TimedTextObject parse(InputStream is, String path, String charset) throws IOException {
        String text = readAll(is, charset);
        TimedTextObject tto = new TimedTextObject();
        tto.fileName = path;
        // A null path counts as having no extension, so it is read as SubRip/WebVTT.
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".ass") || lower.endsWith(".ssa")) {
            parseAss(text, tto);
        } else {
            parseSrt(text, tto);
        }
        return tto;
    }

    private static String readAll(InputStream is, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read() returns -1 (or 0), which keeps the whole file in memory.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name makes Charset.forName throw an unchecked exception, not an
            // IOException.
            Charset cs = TextUtils.isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
            String text = new String(out.toByteArray(), cs);
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            return text;
        } finally {
            is.close();
        }
    }

    private static void add(TimedTextObject tto, long start, long end, String content) {
        // A cue with no text, or one whose end is not after its start, is dropped.
        if (end <= start || TextUtils.isEmpty(content)) {
            return;
        }
        // Cues with the same start get keys 1 ms apart, so both are kept: two cues at 5000 are
        // stored under 5000 and 5001, while each Subtitle keeps its real start.
        long key = start;
        while (tto.captions.containsKey(key)) {
            key++;
        }
        tto.captions.put(key, new Subtitle(start, end, content));
    }

    private static void parseSrt(String text, TimedTextObject tto) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;
        long start = -1;
        long end = -1;
        StringBuilder content = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            Matcher m = SRT_TIME.matcher(line);
            // A timing line first stores any cue still open, so a missing blank line does not
            // merge two cues.
            if (m.find()) {
                if (start >= 0) {
                    add(tto, start, end, content.toString().trim());
                }
                start = toMillis(m.group(1));
                end = toMillis(m.group(2));
                content.setLength(0);
            } else if (line.trim().isEmpty()) {
                if (start >= 0) {
                    add(tto, start, end, content.toString().trim());
                }
                start = -1;
                content.setLength(0);
            } else if (start >= 0) {
                if (content.length() > 0) {
                    content.append('\n');
                }
                content.append(TAGS.matcher(line).replaceAll(""));
            }
        }
        // Stores the last cue when the file has no blank line at the end.
        if (start >= 0) {
            add(tto, start, end, content.toString().trim());
        }
    }

    private static void parseAss(String text, TimedTextObject tto) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;
        // These defaults are the positions of Start, End and Text in the usual Events format, and
        // an Events "Format:" line overrides them.
        int startField = 1;
        int endField = 2;
        int textField = 9;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("Format:")) {
                String[] names = line.substring(7).split(",");
                for (int i = 0; i < names.length; i++) {
                    String name = names[i].trim();
                    if (name.equalsIgnoreCase("Start")) startField = i;
                    else if (name.equalsIgnoreCase("End")) endField = i;
                    else if (name.equalsIgnoreCase("Text")) textField = i;
                }
            } else if (line.startsWith("Dialogue:")) {
                // The split limit keeps commas in the text as part of the last field. For
                // "0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi, there", parts[9] is "Hi, there".
                String[] parts = line.substring(9).split(",", textField + 1);
                if (parts.length <= textField) {
                    continue;
                }
                try {
                    long start = toMillis(parts[startField].trim());
                    long end = toMillis(parts[endField].trim());
                    // Tags are removed first, then SubStation's \N and \n escapes become real line
                    // breaks.
                    String content = TAGS.matcher(parts[textField]).replaceAll("")
                            .replace("\\N", "\n").replace("\\n", "\n").trim();
                    add(tto, start, end, content);
                } catch (NumberFormatException e) {
                    // a malformed line is skipped
                }
            }
        }
    }

    /** "h:mm:ss,mmm", "mm:ss.mmm" or "h:mm:ss.cc" to milliseconds. */
    static long toMillis(String time) {
        // For example, "0:00:02.50" splits into "0:00:02" and "50". Its seconds come to 2 and its
        // fraction is padded to 500, so it gives 2500 ms.
        String[] main = time.split("[,.]");
        String[] hms = main[0].split(":");
        long seconds = 0;
        for (String part : hms) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        long fraction = 0;
        if (main.length > 1) {
            String f = main[1].trim();
            fraction = Long.parseLong(f);
            for (int i = f.length(); i < 3; i++) {
                fraction *= 10;
            }
        }
        return seconds * 1000 + fraction;
    }

    /**
     * Gives the cues in the script of the subtitle language: Traditional Chinese for zh-TW/zh-HK,
     * Simplified for other Chinese, unchanged for the rest. A null list gives null.
     */
    public static List<Subtitle> convert(String language, List<Subtitle> subtitles) {
        if (subtitles == null) {
            return null;
        }
        // The language is lower-cased and its underscores become dashes, so "zh_TW" and "zh-Hant"
        // both select Traditional Chinese.
        String lang = language == null ? "" : language.toLowerCase(Locale.ROOT).replace('_', '-');
        boolean chinese = lang.startsWith("zh");
        boolean traditional = lang.endsWith("-tw") || lang.endsWith("-hk") || lang.endsWith("-mo")
                || lang.contains("hant");
        List<Subtitle> result = new ArrayList<>(subtitles.size());
        for (Subtitle s : subtitles) {
            if (s == null) {
                continue;
            }
            String content = s.content;
            if (chinese && !TextUtils.isEmpty(content)) {
                content = traditional ? ZhConverterUtil.toTraditional(content) : ZhConverterUtil.toSimple(content);
            }
            // Every cue is copied from its millisecond times, so the list passed in is left
            // unchanged. Null entries are dropped.
            Subtitle copy = new Subtitle(s.start.millis, s.end.millis, content);
            result.add(copy);
        }
        return result;
    }
}
