package PelvoNia.GIFEncoderPkg;

import java.awt.AWTException;
import java.awt.image.IndexColorModel;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

//==============================================================================
//     ---------- GIFEncoder ----------
//  Writes one 8-bit image as a GIF89a: a 256-entry global colour table, an
//  application extension "PelvoNia" whose data is the comment (the FractalSpec
//  text), an optional transparent index and the LZW-compressed indices.

public class GIFEncoder {
    private int width_;
    private int height_;
    private byte[] pixels_;                       // Colour indices, row by row.
    private byte[] rgbTable_ = new byte[3 * 256];
    private boolean transparentP_ = false;
    private byte transparentPixel_;

    private static final int CLEAR    = 256;      // Minimum code size 8.
    private static final int END      = 257;
    private static final int MAXCODES = 4096;     // 12 bits.
    private static final int HSIZE    = 5003;     // Prime, above MAXCODES.

    private OutputStream out_;
    private byte[] block_ = new byte[255];        // The data sub-block being filled.
    private int blockLen_;
    private int bits_;                            // Bits not yet written, low first.
    private int bitCount_;
    private int codeWidth_;
    private int next_;                            // The next free LZW code.

    /**
     * pixels must hold at least width * height indices. A model with fewer than 256 entries leaves
     * the rest of the table zero.
     */
    public GIFEncoder(int width, int height, byte[] pixels, IndexColorModel model) throws AWTException {
        if (pixels == null || pixels.length < width * height)
            throw new AWTException("GIFEncoder: no " + width + "x" + height + " image to write.");
        width_ = width;
        height_ = height;
        pixels_ = pixels;
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        model.getReds(r);
        model.getGreens(g);
        model.getBlues(b);
        for (int i = 0; i < 256; i++) {
            rgbTable_[3 * i] = r[i];
            rgbTable_[3 * i + 1] = g[i];
            rgbTable_[3 * i + 2] = b[i];
        }
    }

    public void setTransparentPixel(byte index) {
        transparentP_ = true;
        transparentPixel_ = index;
    }

    /**
     * Writes the whole file and flushes it, but leaves closing out to the caller.
     */
    public void JavaQuatWrite(OutputStream out, String comment, boolean interlace_p, double version)
      throws IOException {
        out_ = new BufferedOutputStream(out);
        out_.write("GIF89a".getBytes("ISO-8859-1"));
        putWord(width_);                            // Logical screen descriptor.
        putWord(height_);
        // Bits 1,111,0,111: the size field 7 gives 2^(7+1) = 256 entries, which matches the 768
        // bytes of rgbTable_.
        out_.write(0xF7);                           // Global table, 8 bits per primary, 256 entries.
        out_.write(0);                              // Background index.
        out_.write(0);                              // No aspect ratio.
        out_.write(rgbTable_);

        out_.write(0x21);                           // Application extension.
        out_.write(0xFF);
        // 11 bytes: the 8-byte identifier "PelvoNia" plus a 3-byte code.
        out_.write(11);
        // The padding makes the code exactly 3 characters, so the block really holds 11 bytes. A
        // version of 2.0 writes "2.0", and 10.25 writes "10.".
        out_.write(("PelvoNia" + (String.valueOf(version) + "   ").substring(0, 3)).getBytes("ISO-8859-1"));
        // GIFDecoder reads each data byte back as (char) byte, so each char goes out as its low byte.
        for (int i = 0; i < comment.length(); i++)  putByte(comment.charAt(i));
        endBlocks();

        if (transparentP_) {                        // Graphic control extension.
            out_.write(0x21);
            out_.write(0xF9);
            out_.write(4);
            out_.write(1);                          // Only the transparent colour flag.
            putWord(0);                             // No delay.
            out_.write(transparentPixel_ & 0xFF);
            out_.write(0);
        }

        out_.write(0x2C);                           // Image descriptor.
        putWord(0);
        putWord(0);
        putWord(width_);
        putWord(height_);
        // Sets only the interlace flag; there is no local colour table.
        out_.write(interlace_p ? 0x40 : 0);
        out_.write(8);                              // LZW minimum code size.
        compress(interlace_p);
        endBlocks();
        out_.write(0x3B);                           // Trailer.
        out_.flush();
    }

    // LZW: the table maps (prefix code, next index) to a code through an open hash.
    private void compress(boolean interlace_p) throws IOException {
        // The key 0 (prefix 0, pixel 0) is a real key, so keys are stored plus one to leave 0 for
        // empty slots.
        int[] keys = new int[HSIZE];                // key + 1; 0 marks a free slot.
        short[] codes = new short[HSIZE];
        // These are the four GIF interlace passes: rows 0,8,16..., then 4,12..., then 2,6..., then
        // 1,3,...
        int[][] passes = interlace_p ? new int[][] {{0, 8}, {4, 8}, {2, 4}, {1, 2}}
                                     : new int[][] {{0, 1}};
        codeWidth_ = 9;
        next_ = END + 1;
        putCode(CLEAR);
        // -1 means no string is pending. A string runs on across row and pass ends, since LZW sees
        // one stream of indices.
        int prefix = -1;
        for (int p = 0; p < passes.length; p++) {
            for (int y = passes[p][0]; y < height_; y += passes[p][1]) {
                for (int x = 0, at = y * width_; x < width_; x++, at++) {
                    int c = pixels_[at] & 0xFF;
                    if (prefix < 0) { prefix = c; continue; }
                    // prefix < 4096, so key < 4096 * 256 = 1,048,576, and key + 1 cannot overflow.
                    int key = (prefix << 8) | c;
                    int h = key % HSIZE;
                    while (keys[h] != 0 && keys[h] != key + 1)  h = (h + 1) % HSIZE;
                    if (keys[h] != 0) { prefix = codes[h]; continue; }
                    putData(prefix);
                    // The CLEAR goes out at the current width, up to 12, before the width drops
                    // back to 9. Resetting earlier would desynchronise the reader.
                    if (next_ == MAXCODES) {        // Table full: start again.
                        putCode(CLEAR);
                        Arrays.fill(keys, 0);
                        codeWidth_ = 9;
                        next_ = END + 1;
                    } else {
                        keys[h] = key + 1;
                        codes[h] = (short) next_++;
                    }
                    prefix = c;
                }
            }
        }
        // An image with no pixels writes only CLEAR and END.
        if (prefix >= 0)  putData(prefix);
        putCode(END);
        // The bits above the last code are zero, which pads the final byte.
        if (bitCount_ > 0)  putByte(bits_);
        bits_ = bitCount_ = 0;
    }

    // A code for pixels; the reader's table has next_ entries after it, so widen when that fills the width.
    private void putData(int code) throws IOException {
        putCode(code);
        // For example, once next_ reaches 512 at width 9, the width becomes 10. At 12 it stays,
        // and next_ reaching 4096 forces a CLEAR instead. CLEAR and END never widen.
        if (next_ >= (1 << codeWidth_) && codeWidth_ < 12)  codeWidth_++;
    }

    private void putCode(int code) throws IOException {
        // Codes are packed low bit first. At most 7 leftover bits plus 12 new ones, 19 bits in
        // all, fit in bits_.
        bits_ |= code << bitCount_;
        bitCount_ += codeWidth_;
        for (; bitCount_ >= 8; bitCount_ -= 8, bits_ >>>= 8)  putByte(bits_);
    }

    // Data sub-blocks of at most 255 bytes.
    private void putByte(int b) throws IOException {
        block_[blockLen_++] = (byte) b;
        if (blockLen_ == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        // A zero-length block would read as the terminator, so an empty block is never written.
        if (blockLen_ == 0) return;
        out_.write(blockLen_);
        out_.write(block_, 0, blockLen_);
        blockLen_ = 0;
    }

    private void endBlocks() throws IOException {
        flushBlock();
        out_.write(0);                              // Block terminator.
    }

    /**
     * Little-endian 16 bits; sizes above 65535 lose their high bits.
     */
    private void putWord(int w) throws IOException {
        out_.write(w & 0xFF);
        out_.write((w >> 8) & 0xFF);
    }
}
