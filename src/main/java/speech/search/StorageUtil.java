/*
 * String and file helpers for speech search: fixed-size combinations of an array, recursive
 * deletion by name flag, pinyin search keys from text, and reading, writing and locating a
 * writable storage root. toPinyinSearchKeys reads four string-array resources, and two of them
 * must stay index-aligned with special_handle_words. getRootPath uses isWritableDir to choose
 * between external and internal app storage.
 */
package speech.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melmeria.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import utils.DensityHelper;

public final class StorageUtil {

    /**
     * Replaces the list's contents with every num-sized combination of elements, keeping their
     * order: {a,b,c} with num 2 gives {a,b}, {a,c}, {b,c}. num 0 yields one empty array, a num
     * above the length yields none, and a negative num throws.
     */
    public static void collectCombinations(List<String[]> combinations,
                                    String[] elements, int num) {

        combinations.clear();

        combineRecursive(combinations, elements, 0, new String[num], 0);
    }

    public static void combineRecursive(List<String[]> combinations,
                                         String[] elements, int pos, String[] combination, int idx) {
        int nc = combination.length;
        // When idx reaches the size the combination is complete. It is copied because later picks
        // overwrite the same working array.
        if (idx + 1 > nc) {
            combinations.add(Arrays.copyOf(combination, nc));
            return;
        }

        // This is the highest start index that still leaves enough elements for the remaining
        // slots. With 3 elements and size 2, slot 0 may take indexes 0 to 1, and slot 1 may take
        // indexes up to 2.
        final int N = elements.length + 1 + idx - nc;
        for (int i = pos; i < N; i++) {
            combination[idx] = elements[i];
            combineRecursive(combinations, elements, i + 1, combination,
                    idx + 1);
        }
    }

    /**
     * Walks depth first. A file is deleted when its name contains fileNameFlag or its parent
     * directory matches; an empty fileNameFlag matches every file. A directory matches when
     * dirNameFlag is empty or appears in its name, and it is deleted after its children because
     * delete fails on a non-empty directory. Results of delete are ignored.
     */
    public static void deleteMatchingFiles(String dirPath, String fileNameFlag, String dirNameFlag) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            return;
        }
        boolean isDir = file.isDirectory();
        boolean isDelFile = false;
        if (isDir) {
            isDelFile = TextUtils.isEmpty(dirNameFlag) || file.getName().contains(dirNameFlag);
        } else {
            isDelFile = TextUtils.isEmpty(fileNameFlag) || file.getName().contains(fileNameFlag);
        }
        File[] files = isDir ? file.listFiles() : null;
        int length = files != null ? files.length : 0;
        for (int i = 0; i < length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                deleteMatchingFiles(f.getAbsolutePath(), fileNameFlag, dirNameFlag);
            } else if (isDelFile || f.getName().contains(fileNameFlag)) {
                f.delete();
            }
        }
        if (isDelFile) {
            file.delete();
        }

    }

    /**
     * Returns four strings: the spaced pinyin wrapped in spaces, the first letters, the pinyin
     * with separators removed, and the word count. Empty input gives "", "", "", "0". Runs of
     * letters and digits stay together, each Chinese character becomes its pinyin, and every other
     * character stands alone.
     */
    public static String[] toPinyinSearchKeys(Context context, String srcStr) {
        char[] src = TextUtils.isEmpty(srcStr) ? null : srcStr.toUpperCase().toCharArray();
        int srcLength = src != null ? src.length : 0;

        if (srcLength == 0) {
            return new String[]{"", "", "", "0"};
        }

        List<String> srcWords = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words));

        StringBuilder sbContainSpace = new StringBuilder();
        StringBuilder sbTmp = new StringBuilder();

        // Class of the previous character: 4 letter or digit, 3 Chinese, 5 other;
        // the first character starts from 4 or 1 so that no space is put before it.
        char ch = src[0];
        int charFlag = 'A' <= ch && ch <= 'Z' || '0' <= ch && ch <= '9' ? 4 : 1;

        boolean isContainChinese = false;

        for (int i = 0; i < srcLength; ++i) {
            char c = src[i];
            // prevCharFlag is 3 only after a letter or digit, and 0 only for a first character
            // that is neither. So "AB中1" builds AB, then a space and the pinyin, then a space and
            // 1.
            int prevCharFlag = charFlag - 1;
            if ('A' <= c && c <= 'Z' || '0' <= c && c <= '9') {
                if (prevCharFlag != 3) {
                    sbContainSpace.append(" ");
                }
                sbContainSpace.append(c);
                charFlag = 4;
            } else {
                if (prevCharFlag != 0) {
                    sbContainSpace.append(" ");
                }
                if ('\u4e00' <= c && c <= '\u9fa5') {
                    try {
                        sbContainSpace.append(PinyinHelper.toHanYuPinyinString(String.valueOf(c), DensityHelper.pinyinFormat, DensityHelper.pinyinSeparator, DensityHelper.pinyinOption));
                    } catch (Exception e) {
                        // a format pinyin4j refuses leaves the character as it is
                        sbContainSpace.append(c);
                    }
                    charFlag = 3;
                    isContainChinese = true;
                } else {
                    sbContainSpace.append(c);
                    charFlag = 5;
                }
            }
        }
        // A source space becomes its own word between separators. "A B" gives "A   B" and the
        // pieces A, "", "", B; the empty pieces survive the rebuild and count toward the returned
        // word count.
        String[] words = sbContainSpace.toString().split(" ");
        int length = words.length;
        sbContainSpace.setLength(0);

        List<String> dstWords = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words_pinyin));
        for (int i = 0; i < length; ++i) {
            String word = words[i];

            // Matching is exact against the uppercased or pinyin word built above, so
            // special_handle_words entries must be written in that form.
            int index = srcWords.indexOf(word);
            if (index < 0) {
                sbContainSpace.append(word);
            } else {
                sbContainSpace.append(dstWords.get(index));
            }
            sbContainSpace.append(" ");
        }
        // Drops the space appended after the last word; text of spaces alone has no word.
        if (sbContainSpace.length() > 0) {
            sbContainSpace.deleteCharAt(sbContainSpace.length() - 1);
        }

        String pinyinContainSpace = sbContainSpace.toString();
        words = pinyinContainSpace.split(" ");
        length = words.length;

        String pinyin = pinyinContainSpace.replaceAll("\\p{Z}", "");
        if (isContainChinese) {
            List<String> ignoreFirstLetterWords = Arrays.asList(context.getResources().getStringArray(R.array.igore_first_letter_words));

            dstWords = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words_first_letters));
            // Per word, a special word adds its mapped first letters, a word in
            // igore_first_letter_words adds itself whole, and any other word adds its first
            // character. For example, AB, a pinyin word and 1 give A, that pinyin's initial and 1.
            for (int i = 0; i < length; ++i) {
                String word = words[i];
                if (TextUtils.isEmpty(word)) {
                    continue;
                }
                int index = srcWords.indexOf(word);
                if (index >= 0) {
                    sbTmp.append(dstWords.get(index));
                } else {
                    if (ignoreFirstLetterWords.indexOf(word) < 0) {
                        sbTmp.append(word.charAt(0));
                    } else {
                        sbTmp.append(word);
                    }
                }
            }
        } else {
            // Without Chinese, the first-letter key is the whole separator-free string.
            sbTmp.append(pinyin);
        }
        String firstLetters = sbTmp.toString();
        sbTmp.setLength(0);
        // sbTmp is emptied and reused to build " AB x 1 ", so every word, first and last included,
        // has a space on each side.
        return new String[]{sbTmp.append(" ").append(pinyinContainSpace).append(" ").toString(),
                firstLetters, pinyin, String.valueOf(length)
        };
    }

    /**
     * Reads the whole file, 1024 bytes at a time, and decodes it at the end in the platform default
     * charset. Returns null for an empty path or on any error.
     */
    public static String readFileText(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            FileInputStream fis = null;
            try {
                try {
                    fis = new FileInputStream(filepath);
                    byte by[] = new byte[1024];
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    int len = 0;
                    // The bytes are decoded only after all of them are read, so a multi-byte
                    // character split across two 1024-byte reads stays intact.
                    while ((len = fis.read(by)) > 0) {
                        sb.write(by, 0, len);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VoiceUtils", "getFileContentForPath err: " + e.getMessage());
                }
            } finally {
                try {
                    if (null != fis) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Tests by creating a tmp_test_folder subdirectory and removing it. A probe that already
     * exists counts as writable with no write made, and a missing rootPath makes mkdir fail.
     */
    public static boolean isWritableDir(String rootPath) {
        boolean isWritable = false;
        if (!TextUtils.isEmpty(rootPath)) {
            File file = new File(rootPath, "tmp_test_folder");
            isWritable = file.exists();
            if (!isWritable) {
                isWritable = file.mkdir();
                if (isWritable) {
                    file.delete();
                }
            }
        }
        return isWritable;
    }

    /**
     * Tries app-specific external storage first, then internal files. A null from
     * getExternalFilesDir throws here and is logged. If neither path is writable, the last path
     * obtained is still returned, so the result is null only when both lookups failed.
     */
    public static String getRootPath(Context context) {
        String rootPath = null;
        try {
            rootPath = context.getExternalFilesDir("").getAbsolutePath();
            if (isWritableDir(rootPath)) {
                return rootPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VoiceUtils", new StringBuilder().append("getRootPath getExternalFilesDir err:").append(e.getMessage()).toString());
        }
        try {
            rootPath = context.getFilesDir().getAbsolutePath();
            if (isWritableDir(rootPath)) {
                return rootPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VoiceUtils", new StringBuilder().append("getRootPath getFilesDir err:").append(e.getMessage()).toString());
        }
        Log.e("VoiceUtils", "getRootPath null");
        return rootPath;
    }

    /**
     * Overwrites the file with the text encoded in the platform default charset. An empty path or
     * empty text returns false and leaves any existing file untouched.
     */
    public static boolean writeFileText(String filepath, String text) {
        if (!TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(text)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filepath);
                fos.write(text.getBytes());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("VoiceUtils", String.format("saveFileContentForPath %s err", filepath));
            } finally {
                try {
                    if (null != fos) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

}
