/*
 * Reads a DRM-typed chunk's whole payload into a growable byte array, 16384 bytes per read, until
 * the source returns -1 or the load is cancelled. cancelLoad may run on another thread; it sets
 * the volatile flag that the loop checks before each read, and getBytesLoaded reports progress
 * meanwhile. On success, the bytes are trimmed to their exact count and stored on the subclass.
 * That subclass must be ChunkSource.BytesChunk, or the cast throws.
 */
package app.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Arrays;

import source.ChunkSource;

public abstract class ByteArrayChunk extends Chunk {
    public byte[] data;
    public volatile boolean cancelled;
    public int bytesLoaded;

    public ByteArrayChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, byte[] data) {
        super(dataSource, dataSpec, C.DATA_TYPE_DRM, trackFormat, trackSelectionReason,
                trackSelectionData, C.TIME_UNSET, C.TIME_UNSET);
        this.data = data;
    }

    @Override
    public final void load() throws IOException {
        try {
            dataSource.open(dataSpec);
            int result = 0;
            this.bytesLoaded = 0;
            while (result != -1 && !this.cancelled) {
                // Before each read this makes room for a full 16384-byte read at offset
                // bytesLoaded, and one growth always suffices. For example, with 16384 bytes and a
                // first read of 10000, 16384 < 26384, so the array grows to 32768.
                byte[] data = this.data;
                if (data == null) {
                    this.data = new byte[16384];
                } else if (data.length < this.bytesLoaded + 16384) {
                    // Grow the buffer by one read size
                    this.data = Arrays.copyOf(data, data.length + 16384);
                }
                result = dataSource.read(this.data, this.bytesLoaded, 16384);
                if (result != -1) {
                    this.bytesLoaded += result;
                }
            }

            // A cancelled load keeps no result, and the data source is closed in finally either
            // way.
            if (!this.cancelled) {
                ((ChunkSource.BytesChunk) this).result = Arrays.copyOf(this.data, this.bytesLoaded);
            }
        } finally {
            Util.closeQuietly(dataSource);
        }
    }

    @Override
    public final boolean isLoadCanceled() {
        return this.cancelled;
    }

    @Override
    public final void cancelLoad() {
        this.cancelled = true;
    }

    @Override
    public final long getBytesLoaded() {
        return this.bytesLoaded;
    }
}
