/*
 * Decompresses raw-deflate entry data. Each read pulls a compressed chunk from the inner
 * DecryptInputStream into buffer, hands it to the Inflater and returns the inflated bytes.
 * lastRead keeps the size of the last chunk, so pushBack can return the Inflater's unconsumed tail
 * to a PushbackInputStream from the inner stream's raw copyBuffer. attachStream and close both end
 * the Inflater.
 */
package app.archive.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * {@link WrappedInputStream} variant that decompresses the inner stream's data
 * with an {@link Inflater}.
 */
public final class InflatingInputStream extends WrappedInputStream {

    /** Decompressor for the entry data. */
    public Inflater inflater;

    /** Buffer holding compressed input read from the inner stream. */
    public byte buffer[];

    /** The very last number of bytes read actually from underlying stream. */
    public int lastRead;

    /** Buffer for implementation of required methods of InputStream. */
    public byte singleByte[] = new byte[1];

    public InflatingInputStream(DecryptInputStream inner) {
        super(inner);
        // nowrap true means raw deflate data with no zlib header or trailing checksum.
        inflater = new Inflater(true);
        buffer = new byte[4096];
    }

    @Override
    public final void attachStream(InputStream pushbackTarget) throws IOException {
        if (inflater != null) {
            // Nulled after ending so close does not end the same Inflater a second time.
            inflater.end();
            inflater = null;
        }
        super.attachStream(pushbackTarget);
    }

    @Override
    public final void pushBack(PushbackInputStream psbStream) throws IOException {
        int rem = inflater.getRemaining();
        if (rem > 0) {
            // The unused bytes are the tail of the chunk last read. For example, with lastRead
            // 4096 and rem 100, offsets 3996 to 4095 of copyBuffer are unread. copyBuffer holds
            // the raw bytes from before the transform.
            psbStream.unread(inner.copyBuffer, lastRead - rem, rem);
        }
    }

    @Override
    public final int read() throws IOException {
        return read(singleByte) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        try {
            for (;;) {
                // Returns 0 when the Inflater needs more input, needs a dictionary or has
                // finished, so the loop checks those cases next.
                int count = inflater.inflate(b, off, len);
                if (count != 0) {
                    return count;
                }
                // A preset dictionary cannot be supplied here, so that case is reported as end of
                // stream like a finished one.
                if (inflater.finished() || inflater.needsDictionary()) {
                    return -1;
                }
                if (inflater.needsInput()) {
                    // Reads through WrappedInputStream into the inner stream, which applies its
                    // decryptor to the chunk in place.
                    lastRead = super.read(buffer, 0, buffer.length);
                    if (lastRead == -1) {
                        // The source ran out before the deflate data signalled its end.
                        throw new EOFException("Unexpected end of input stream");
                    }
                    inflater.setInput(buffer, 0, lastRead);
                }
            }
        } catch (DataFormatException ex) {
            // InputStream methods may only throw IOException, so the format error is wrapped.
            throw new IOException(ex);
        }
    }

    @Override
    public final void close() throws IOException {
        if (inflater != null) {
            inflater.end();
        }
        super.close();
    }
}
