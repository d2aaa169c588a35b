package app.metadata;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import f2.g_2;
import f2.o_2;

import java.nio.ByteBuffer;
import java.util.Arrays;

import k1.a_2;
import k1.c_2;

/**
 * Header fields are read in this fixed order, and each one is read before the message data is
 * copied.
 */
public final class EmsgDecoder implements a_2 {

    @Override
    public final Metadata a(c_2 inputBuffer) {

        ByteBuffer buffer = inputBuffer.d;
        int s = buffer.limit();
        g_2 reader = new g_2(buffer.array(), buffer.limit());
        String schemeIdUri = reader.g();
        String value = reader.g();
        long timescale = reader.l();
        long presentationTimeUs = o_2.n(reader.l(), 1000000L, timescale);
        long durationMs = o_2.n(reader.l(), 1000L, timescale);
        long id = reader.l();
        // The bytes from reader.b up to the buffer limit become the message data. They are copied
        // so the event does not share the input buffer's array.
        byte[] messageData = Arrays.copyOfRange(buffer.array(), reader.b, s);
        return new Metadata(new EventMessage(schemeIdUri, value, durationMs, id, messageData, presentationTimeUs));
    }
}
