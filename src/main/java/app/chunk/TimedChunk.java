package app.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.Objects;

import upstream.ByteSource;
import upstream.LoadSpec;

/**
 * Media chunk carrying a time offset in microseconds. trackFormat must be non-null, but this
 * is checked only after super has run.
 */
public abstract class TimedChunk extends BaseChunk {
    public final long timeOffsetUs;

    public TimedChunk(ByteSource dataSource, LoadSpec dataSpec, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs,
            long timeOffsetUs) {
        super(dataSource, dataSpec, C.DATA_TYPE_MEDIA, trackFormat, trackSelectionReason,
                trackSelectionData, startTimeUs, endTimeUs);
        Objects.requireNonNull(trackFormat);
        this.timeOffsetUs = timeOffsetUs;
    }
}
