/*
 * Holds a copy of the given long values and one Slot per value, each Slot starting with an empty
 * index array; EMPTY is the shared zero-length instance.
 */
package app.buffer;

import java.util.Arrays;

public final class SampleBuffer {
    public static final SampleBuffer EMPTY = new SampleBuffer();
    public final int length;
    public final long[] values;
    public final Slot[] slots;

    public SampleBuffer(long... values) {
        this.length = values.length;
        this.values = Arrays.copyOf(values, length);
        this.slots = new Slot[length];
        for (int i = 0; i < length; i++) {
            slots[i] = new Slot();
        }
    }

    public static final class Slot {
        public final int[] indexes;

        public Slot() {
            this.indexes = new int[0];
        }
    }
}
