/*
 * Encodes a list of strings as one semicolon-separated string and splits it back. Entries that
 * contain ';' split apart, and trailing empty entries are lost: ["a","",""] joins to "a;;" but
 * splits back to ["a"].
 */
package app.strings;

import android.text.TextUtils;

import java.util.ArrayList;

public final class StringListCodec {
    /**
     * Separators go only between items, so ["a","b"] gives "a;b" and an empty list gives "".
     */
    public final String join(ArrayList<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = arrayList.size();
        int last = size - 1;
        for (int i = 0; i < last; i++) {
            stringBuilder.append(arrayList.get(i));
            stringBuilder.append(";");
        }
        if (size > 0) {
            stringBuilder.append(arrayList.get(last));
        }
        return stringBuilder.toString();
    }

    /**
     * A null or empty input gives an empty list rather than null.
     */
    public final ArrayList<String> split(String string) {
        String[] stringArray;
        int count;
        ArrayList<String> arrayList = new ArrayList<String>();
        if (TextUtils.isEmpty(string)) {
            stringArray = null;
        } else {
            stringArray = string.split(";");
        }
        if (stringArray == null) {
            count = 0;
        } else {
            count = stringArray.length;
        }
        for (int i = 0; i < count; ++i) {
            arrayList.add(stringArray[i]);
        }
        return arrayList;
    }
}
