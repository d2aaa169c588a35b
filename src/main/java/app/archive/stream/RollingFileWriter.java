package app.archive.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Split file whose volumes are named after the base file with a numbered extension.
 */
public final class RollingFileWriter extends RollingFileBase {

    public RollingFileWriter(File volume, int maxSize) throws FileNotFoundException {
        super(volume, true, maxSize);
    }

    /**
     * Replaces the base extension with a 1-based, three-digit volume number. Index 0 gives .001, 9
     * gives .010 and 99 gives .100. The base name must contain a dot, or substring throws.
     */
    @Override
    public final File fileForIndex(int index) throws IOException {
        String name = baseFile.getCanonicalPath();
        int dot = name.lastIndexOf(".");
        String pattern = name.substring(0, dot);
        String zeros = index < 9 ? "00" : (index < 99) ? "0" : "";

        return new File(pattern + "." + zeros + (index + 1));
    }
}
