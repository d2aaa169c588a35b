package app.archive.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input stream that delegates reading to an inner {@link DecryptInputStream}.
 */
public abstract class WrappedInputStream extends InputStream {

    /** Reference to wrapped inner stream. */
    public DecryptInputStream inner;

    /** Buffer for implementation of required methods of InputStream. */
    public byte singleByte[] = new byte[1];

    public WrappedInputStream(DecryptInputStream inner) {
        this.inner = inner;
    }

    public void attachStream(InputStream pushbackTarget) throws IOException {
        inner.attachStream(pushbackTarget);
    }

    /**
     * No-op by default. Subclasses that read ahead return their unused input here.
     */
    public void pushBack(PushbackInputStream psbStream) throws IOException {}

    @Override
    public int read() throws IOException {
        return read(singleByte) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Bytes arrive already decrypted by the inner stream.
        return inner.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        inner.close();
    }
}
