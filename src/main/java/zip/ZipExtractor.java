/*
 * Streams a zip file's entries one by one and writes each to a path under a target folder,
 * creating folders as needed. Every entry path is made canonical and checked against the canonical
 * target folder before anything is written. The first failure to create a folder or an
 * out-of-folder entry ends extraction with an IOException.
 */
package zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file (java.util.zip) into a folder, keeping the entries' folder structure. An entry
 * whose path would end outside the target folder stops the extraction with an IOException.
 */
public final class ZipExtractor {
    private final File zipFile;

    public ZipExtractor(File zipFile) {
        this.zipFile = zipFile;
    }

    public void extractTo(String dirPath) throws IOException {
        // Canonical form resolves "..", "." and symbolic links, so the prefix test below compares
        // real paths.
        File dir = new File(dirPath).getCanonicalFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        byte[] buffer = new byte[8192];
        try (InputStream fileIn = new FileInputStream(zipFile);
             ZipInputStream in = new ZipInputStream(fileIn)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName()).getCanonicalFile();
                // The separator is appended so a sibling folder is refused: with dir /a/out, the
                // entry "../out2/x" becomes /a/out2/x, which does not start with "/a/out/"; an
                // entry that resolves to dir itself fails too.
                if (!target.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    int read;
                    // read returns -1 at the end of the current entry, which ends the copy loop
                    // for that file.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                in.closeEntry();
            }
        }
    }
}
