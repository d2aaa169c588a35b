package app.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.Objects;

/**
 * Media chunk carrying a time offset in microseconds. trackFormat must be non-null, but this
 * is checked only after super has run.
 */
public abstract class TimedChunk extends Chunk {
    public final long timeOffsetUs;

    public TimedChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs,
            long timeOffsetUs) {
        super(dataSource, dataSpec, C.DATA_TYPE_MEDIA, trackFormat, trackSelectionReason,
                trackSelectionData, startTimeUs, endTimeUs);
        Objects.requireNonNull(trackFormat);
        this.timeOffsetUs = timeOffsetUs;
    }
}
