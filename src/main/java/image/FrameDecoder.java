/*
 * Splits a byte array into segments, each made of a one-byte type and a two-byte length, and turns
 * them into positioned bitmaps. Palette, bitmap-data and placement segments update a shared
 * DecoderState. A segment of type 128 then builds a bitmap from that state, if the state is
 * complete, and clears it for the next group. decode returns the bitmaps in input order once fewer
 * than three bytes remain. Both the reader and the state are instance fields, so one instance
 * decodes one array at a time.
 */
package image;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.util.Util;

import decode.BaseDecoder;
import decode.BitmapRegion;
import decode.DecodeResult;
import results.RegionListResult;
import util.ByteArrayReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public final class FrameDecoder extends BaseDecoder {

    /**
     * Reader over the input given to decode; it is rewrapped on every call.
     */
    public final ByteArrayReader buffer;
    /**
     * Accumulates palette, sizes, placement and bitmap bytes across segments until a type 128
     * segment consumes them.
     */
    public final DecoderState state;

    public FrameDecoder() {
        super();
        this.buffer = new ByteArrayReader();
        this.state = new DecoderState();
    }

    @Override
    public final DecodeResult decode(byte[] data, int offset, boolean reset) {
        this.buffer.wrap(data, offset);
        // Clearing the state here keeps a half-filled group from an earlier call from leaking into
        // this one.
        this.state.reset();
        ArrayList<BitmapRegion> frames = new ArrayList<>();
        while (true) {
            ByteArrayReader buffer = this.buffer;
            int limit = buffer.limit;
            // A segment header needs three bytes, so the loop ends with two or fewer left. This
            // also happens after a truncated segment has moved the position to limit.
            if (limit - buffer.position < 3) {
                return new RegionListResult(Collections.unmodifiableList(frames), 2);
            }
            DecoderState state = this.state;
            int segmentType = buffer.readUnsignedByte();
            int segmentLength = this.buffer.readUnsignedShort();
            // segmentEnd is where the next header starts, however much the handler below consumed;
            // e.g. a header at 0 with length 12 leaves position 3 and segmentEnd 15.
            int segmentEnd = this.buffer.position + segmentLength;
            BitmapRegion region = null;
            // A segment that claims more bytes than remain is dropped and the reader jumps to
            // limit, so the next pass returns.
            if (segmentEnd > limit) {
                this.buffer.setPosition(limit);
            } else if (segmentType != 128) {
                boolean firstFragment = true;
                switch (segmentType) {
                    case 20:
                        Objects.requireNonNull(state);
                        // A palette body is two skipped bytes, then five bytes per entry; e.g.
                        // length 12 passes 12 % 5 == 2 and yields 12 / 5 = 2 entries.
                        if (segmentLength % 5 != 2) {
                            break;
                        } else {
                            this.buffer.skipBytes(2);
                            // Indices not listed in this segment become 0, which is a fully
                            // transparent color.
                            Arrays.fill(state.palette, 0);
                            int entryCount = segmentLength / 5;
                            for (int entry = 0; entry < entryCount; entry++) {
                                int paletteIndex = this.buffer.readUnsignedByte();
                                int yValue = this.buffer.readUnsignedByte();
                                int crValue = this.buffer.readUnsignedByte();
                                int cbValue = this.buffer.readUnsignedByte();
                                int alpha = this.buffer.readUnsignedByte();
                                // Cr and Cb are centred on 128. Each channel is clamped to 0..255
                                // and packed as alpha, red, green, blue from the high byte down.
                                double luma = yValue;
                                double cr = crValue - 128;
                                double cb = cbValue - 128;
                                int[] palette = state.palette;
                                // YCrCb plus alpha to ARGB
                                palette[paletteIndex] = Util.constrainValue((int) ((1.772d * cb) + luma), 0, 255) | (((alpha << 24) | (Util.constrainValue((int) (luma - (cb * 0.34414d) - (cr * 0.71414d)), 0, 255) << 8)) | (Util.constrainValue((int) ((1.402d * cr) + luma), 0, 255) << 16));
                            }
                            // Bitmaps are built only after a palette has been loaded since the
                            // last reset.
                            state.paletteSet = true;
                            break;
                        }
                    case 21:
                        Objects.requireNonNull(state);
                        if (segmentLength >= 4) {
                            this.buffer.skipBytes(3);
                            // The high bit of the fourth byte marks a first fragment, which
                            // carries the total size and frame dimensions; later fragments only
                            // append data.
                            if ((this.buffer.readUnsignedByte() & 128) == 0) {
                                firstFragment = false;
                            }
                            int remaining = segmentLength - 4;
                            if (firstFragment) {
                                if (remaining >= 7) {
                                    // The 24-bit total includes the four width and height bytes,
                                    // so the data buffer gets totalLength - 4 bytes. remaining
                                    // drops by 7: three length bytes plus those four.
                                    int totalLength = this.buffer.readUnsignedInt24();
                                    if (totalLength >= 4) {
                                        state.frameWidth = this.buffer.readUnsignedShort();
                                        state.frameHeight = this.buffer.readUnsignedShort();
                                        state.buffer.reset(totalLength - 4);
                                        remaining -= 7;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            ByteArrayReader bitmapData = state.buffer;
                            int writePosition = bitmapData.position;
                            int writeLimit = bitmapData.limit;
                            if (writePosition < writeLimit && remaining > 0) {
                                // Copies no more than the free space left in the data buffer; e.g.
                                // remaining 100 with 40 bytes free copies 40, and the rest is
                                // passed over when the reader jumps to segmentEnd.
                                int min = Math.min(remaining, writeLimit - writePosition);
                                this.buffer.readBytes(state.buffer.data, writePosition, min);
                                state.buffer.setPosition(writePosition + min);
                                break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    case 22:
                        Objects.requireNonNull(state);
                        // Needs 19 bytes: canvas width and height, eleven skipped bytes, then the
                        // frame's x and y offset within the canvas.
                        if (segmentLength < 19) {
                            break;
                        } else {
                            state.canvasWidth = this.buffer.readUnsignedShort();
                            state.canvasHeight = this.buffer.readUnsignedShort();
                            this.buffer.skipBytes(11);
                            state.frameX = this.buffer.readUnsignedShort();
                            state.frameY = this.buffer.readUnsignedShort();
                            break;
                        }
                }
            } else {
                // A bitmap is built only when all four sizes are known, the data buffer was sized
                // and completely filled, and a palette is set; otherwise the group yields nothing.
                if (!(state.canvasWidth == 0 || state.canvasHeight == 0 || state.frameWidth == 0 || state.frameHeight == 0)) {
                    ByteArrayReader bitmapData = state.buffer;
                    int dataLimit = bitmapData.limit;
                    if (!(dataLimit == 0 || bitmapData.position != dataLimit || !state.paletteSet)) {
                        // Rewinds the filled data buffer so it can be read back as run-length
                        // pixel codes.
                        bitmapData.setPosition(0);
                        int[] pixels = new int[(state.frameWidth * state.frameHeight)];
                        int pixelIndex = 0;
                        int nextIndex = 0;
                        // run-length encoded palette indices
                        while (pixelIndex < pixels.length) {
                            int colorIndex = state.buffer.readUnsignedByte();
                            // A non-zero byte is a single pixel with that palette index.
                            if (colorIndex != 0) {
                                nextIndex = pixelIndex + 1;
                                pixels[pixelIndex] = state.palette[colorIndex];
                            } else {
                                int runFlags = state.buffer.readUnsignedByte();
                                // A 0 followed by 0 writes nothing, and pixelIndex stays where it
                                // is.
                                if (runFlags == 0) {
                                    continue;
                                }
                                // Bit 64 selects a 14-bit length that uses the next byte; e.g.
                                // flags 0x45 and next byte 0x10 give (5 << 8) | 16 = 1296. Bit 128
                                // adds a palette index byte; without it the run uses color 0, so
                                // flags 0x83 is a 3-pixel run of the following index.
                                int runLength = (runFlags & 64) == 0 ? runFlags & 63 : ((runFlags & 63) << 8) | state.buffer.readUnsignedByte();
                                int runColor = (runFlags & 128) == 0 ? 0 : state.palette[state.buffer.readUnsignedByte()];
                                // Runs are cut at the end of the pixel array, so overlong data
                                // stops at the last pixel.
                                nextIndex = Math.min(runLength + pixelIndex, pixels.length);
                                Arrays.fill(pixels, pixelIndex, nextIndex, runColor);
                            }
                            pixelIndex = nextIndex;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(pixels, state.frameWidth, state.frameHeight, Bitmap.Config.ARGB_8888);
                        float width = state.canvasWidth;
                        float height = state.canvasHeight;
                        // Position and size are fractions of the canvas; e.g. frameX 480 on a
                        // canvas 1920 wide gives 0.25.
                        region = new BitmapRegion(bitmap, state.frameX / width, state.frameY / height, state.frameWidth / width, state.frameHeight / height);
                    }
                }
                // Cleared whether or not a bitmap was built, so each group starts from empty
                // state.
                state.reset();
            }
            if (segmentEnd <= limit) {
                // Skips bytes left unread by a handler and whole segments of unknown type, so
                // reading resumes at the next header.
                this.buffer.setPosition(segmentEnd);
            }
            if (region != null) {
                frames.add(region);
            }
        }
    }

    /**
     * Per-group state filled by the segment handlers and read when a type 128 segment arrives.
     */
    public static final class DecoderState {
        public final ByteArrayReader buffer;
        public int canvasHeight;
        public int canvasWidth;
        public int frameHeight;
        public int frameWidth;
        public int frameX;
        public int frameY;
        public boolean paletteSet;
        /**
         * 256 ARGB colors, indexed by a one-byte palette index.
         */
        public final int[] palette;

        public DecoderState() {
            this.buffer = new ByteArrayReader();
            this.palette = new int[256];
        }

        /**
         * Clears sizes, placement and the data buffer but leaves the palette colors in place. Only
         * paletteSet drops, so a new palette segment is still needed before the next bitmap.
         */
        public final void reset() {
            this.canvasWidth = 0;
            this.canvasHeight = 0;
            this.frameX = 0;
            this.frameY = 0;
            this.frameWidth = 0;
            this.frameHeight = 0;
            this.buffer.reset(0);
            this.paletteSet = false;
        }
    }
}
