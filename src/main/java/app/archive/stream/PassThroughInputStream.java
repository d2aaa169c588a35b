/*
 * Reads entry data unchanged: its cipher leaves the buffer as it is and reports all count bytes as
 * processed. As a result, DecryptInputStream.read returns the source bytes exactly as read, and
 * the password is never used.
 */
package app.archive.stream;

import java.io.IOException;

import cipher.StreamTransform;
import model.ArchiveEntry;

/**
 * {@link DecryptInputStream} variant that does not implement any filter upon
 * underlying byte source.
 */
public final class PassThroughInputStream extends DecryptInputStream<PassThroughInputStream.PassThroughCipher> {

    public static final class PassThroughCipher implements StreamTransform {

        @Override
        public final int transform(byte[] buffer, int offset, int count) {
            // No byte is altered; the full count is reported.
            return count;
        }
    }

    public PassThroughInputStream(ArchiveSource source, ArchiveEntry fileInfo, char[] password) throws IOException {
        super(source, fileInfo, password);
    }

    @Override
    public final PassThroughCipher createDecryptor(ArchiveEntry fileInfo, char[] password) {
        // The entry and password are ignored because no key is needed.
        return new PassThroughCipher();
    }
}
