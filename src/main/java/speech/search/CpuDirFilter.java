/*
 * FileFilter that accepts a file when the pattern occurs anywhere in its bare name, since find()
 * needs no full match.
 */
package speech.search;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class CpuDirFilter implements FileFilter {

    public final Pattern pattern;

    public CpuDirFilter(Pattern p) {
       pattern = p;
    }

    @Override
    public final boolean accept(File pathname) {
        return pattern.matcher(pathname.getName()).find();
    }
}
