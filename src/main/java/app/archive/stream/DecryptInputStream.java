package app.archive.stream;

import java.io.IOException;
import java.io.InputStream;

import bits.FlagUtils;
import cipher.StreamTransform;
import helper.ArchiveUtils;
import model.ArchiveEntry;

/**
 * Base class for entry input streams that read from an {@link ArchiveSource}
 * and pass the data through a decryption filter.
 */
public abstract class DecryptInputStream<T extends StreamTransform> extends InputStream {

    /** Original source this stream would be read from. */
    public ArchiveSource source;

    /** Applied decryption filter. */
    public T decryptor;

    /** Archive entry that is serving by this stream. */
    public ArchiveEntry fileInfo;

    /** Copy of the last bytes read from the source, kept so unused input can be pushed back. */
    public byte[] copyBuffer;

    /** Buffer for implementation of required methods of InputStream. */
    public byte singleByte[] = new byte[1];

    /**
     * createDecryptor runs before fileInfo is assigned, so implementations must use the parameter,
     * not the field.
     */
    public DecryptInputStream(ArchiveSource source, ArchiveEntry fileInfo, char[] password) throws IOException {
        this.source = source;
        decryptor = createDecryptor(fileInfo, password);
        this.fileInfo = fileInfo;
        // Without this flag copyBuffer stays null, and InflatingInputStream.pushBack cannot unread
        // leftover input.
        if (FlagUtils.isBitSet(ArchiveUtils.getEntryFlags(fileInfo), 2)) {
            // only entries with this flag keep a copy of the raw input
            copyBuffer = new byte[4096];
        }
    }

    public abstract T createDecryptor(ArchiveEntry fileInfo, char[] password) throws IOException;

    public void attachStream(InputStream pushbackTarget) throws IOException {
    }

    /**
     * Fills the whole buffer with at most 15 further reads after the first. A zero-length read
     * counts toward that limit. A short total throws.
     */
    public final int readFully(byte[] buffer) throws IOException {
        ArchiveSource ars = source;
        int bytesRead = ars.inputStream.read(buffer);
        if (bytesRead != buffer.length) {
            int remaining = buffer.length - bytesRead;
            int nextRead = bytesRead;
            for (int retry = 0; bytesRead < buffer.length && nextRead != -1 && retry < 15; retry++) {
                nextRead = ars.inputStream.read(buffer, bytesRead, remaining);
                if (nextRead > 0) {
                    bytesRead += nextRead;
                    remaining -= nextRead;
                }
            }
            if (bytesRead != buffer.length) {
                throw new IOException("Cannot read fully into byte buffer");
            }
        }
        return bytesRead;
    }

    @Override
    public int read() throws IOException {
        // Masks to 0..255, so a 0xFF byte is not mistaken for end of stream (-1).
        return read(singleByte) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = ArchiveUtils.readFromSource(source, b, off, len);
        if (bytesRead > 0) {
            byte bb[] = copyBuffer;
            if (bb != null) {
                // Copied before transform, so copyBuffer holds the raw source bytes.
                // InflatingInputStream reads at offset 0 and at most 4096 bytes, which matches
                // this buffer's size.
                System.arraycopy(b, 0, bb, 0, bytesRead);
            }
            decryptor.transform(b, off, bytesRead);
        }
        return bytesRead;
    }

    @Override
    public final void close() throws IOException {
        // Closes the whole archive source, not just this entry.
        source.close();
    }
}
