/*
 * Decodes one emsg event-message payload from a metadata buffer into a Metadata holding a single
 * EventMessage. The payload is read in order as two null-terminated strings, a timescale, a
 * presentation time and a duration in timescale ticks, and an id, with the remaining bytes kept as
 * the message data.
 */
package app.metadata;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class EmsgDecoder implements MetadataDecoder {

    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer) {

        ByteBuffer buffer = inputBuffer.data;
        int limit = buffer.limit();
        ParsableByteArray reader = new ParsableByteArray(buffer.array(), buffer.limit());
        String schemeIdUri = reader.readNullTerminatedString();
        String value = reader.readNullTerminatedString();
        long timescale = reader.readUnsignedInt();
        // Ticks are divided by timescale: timescale 90000 and 180000 ticks give 2000000 µs, and a
        // duration of 45000 ticks gives 500 ms.
        long presentationTimeUs = Util.scaleLargeTimestamp(reader.readUnsignedInt(), 1000000L, timescale);
        long durationMs = Util.scaleLargeTimestamp(reader.readUnsignedInt(), 1000L, timescale);
        long id = reader.readUnsignedInt();
        // The bytes from the position to the buffer limit become the message data. They are copied
        // so the event does not share the input buffer's array.
        byte[] messageData = Arrays.copyOfRange(buffer.array(), reader.getPosition(), limit);
        return new Metadata(new EventMessage(schemeIdUri, value, durationMs, id, messageData, presentationTimeUs));
    }
}
