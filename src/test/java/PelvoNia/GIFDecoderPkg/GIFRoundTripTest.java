/*
 * Encodes indexed images with GIFEncoder into memory and reads them back with the project's
 * GIFDecoder or with ImageIO, checking pixels, palette, transparency and stored comment text.
 * Helpers build a fixed 256-entry palette, seeded pixel data and the encoded bytes. Other helpers
 * splice extra blocks into an encoded stream at a fixed offset, which lets the tests add a plain
 * text extension or a second image. Two tests probe decoding limits: a stream cut in half must
 * raise IOException, and two decoders on separate threads, one stalled mid-stream, must each
 * return their own pixels.
 */
package PelvoNia.GIFDecoderPkg;

import static org.junit.Assert.*;

import PelvoNia.GIFEncoderPkg.GIFEncoder;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import org.junit.Test;

public class GIFRoundTripTest {
    /**
     * Red rises with the index, green falls, and blue is the index times 7 cut to a byte, so entry
     * 40 has blue 280 & 0xFF = 24; the wrapping blue ramp gives the decoded table a check that is
     * not just the index.
     */
    static IndexColorModel model() {
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        for (int i = 0; i < 256; i++) { r[i] = (byte) i; g[i] = (byte) (255 - i); b[i] = (byte) (i * 7); }
        return new IndexColorModel(8, 256, r, g, b);
    }

    // Noisy rows (many codes: width growth and table resets) between rows of runs (codes not yet in the table).
    static byte[] pixels(int w, int h) {
        // The fixed seed makes every call with the same size return the same array, which the
        // tests rely on when they compare an expected array made by a second call.
        Random rnd = new Random(7);
        byte[] p = new byte[w * h];
        for (int i = 0; i < p.length; i++)
            p[i] = (byte) ((i / w) % 2 == 0 ? rnd.nextInt(256) : (i % w) / 10);
        return p;
    }

    /**
     * A null transparent means none; otherwise its int value is narrowed to a byte, so 200 becomes
     * -56 and still marks palette entry 200, and the 2.0 passed here is the version the first test
     * reads the comment back under as "2.0".
     */
    static byte[] write(int w, int h, byte[] p, Integer transparent, String comment, boolean interlace) throws Exception {
        GIFEncoder enc = new GIFEncoder(w, h, p, model());
        if (transparent != null) enc.setTransparentPixel((byte) (int) transparent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        enc.JavaQuatWrite(out, comment, interlace, 2.0);
        return out.toByteArray();
    }

    @Test
    public void projectDecoderReadsEverythingBack() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Forty lines with a non-ASCII character make a comment far longer than one 255-byte GIF
        // sub-block, and it must come back unchanged.
        for (int i = 0; i < 40; i++) sb.append("line ").append(i).append(" = 0.125 caf\u00e9\n");
        String comment = sb.toString();
        byte[] p = pixels(300, 200);
        GIFDecoder d = new GIFDecoder(new ByteArrayInputStream(write(300, 200, p, 200, comment, false)), false);
        assertEquals(300, d.getWidth());
        assertEquals(200, d.getHeight());
        assertArrayEquals(p, d.pixelsAsIndices());
        byte[] table = d.globalRGBTable().byteTable;
        assertEquals(768, table.length);
        // Blue sits at offset 3*i+2 in the flat table, so this checks the decoded palette keeps
        // its RGB triplet order as well as its values.
        for (int i = 0; i < 256; i++) assertEquals((byte) (i * 7), table[3 * i + 2]);
        assertTrue(d.transparentPixelP());
        assertEquals(200, d.transparentPixelIndex());
        assertEquals(comment, d.getApplicationData("PelvoNia", "2.0"));
    }

    @Test
    public void imageIOReadsColoursPlainAndInterlaced() throws Exception {
        int w = 37, h = 23;
        byte[] p = pixels(w, h);
        IndexColorModel m = model();
        // The same pixels are encoded plain and interlaced, and both must decode to the same
        // colours, so interlacing may change only the row order in the file.
        for (boolean interlace : new boolean[] {false, true}) {
            byte[] gif = write(w, h, p, null, "", interlace);
            assertFalse(new GIFDecoder(new ByteArrayInputStream(gif), true).transparentPixelP());
            // ImageIO serves as a reader independent of the project's decoder, checking the
            // encoder's output rather than one reader agreeing with itself.
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(gif));
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    assertEquals("interlace " + interlace, m.getRGB(p[y * w + x] & 0xFF), img.getRGB(x, y));
        }
    }

    // Without transparency or comment the encoder's image descriptor starts at byte 796.
    static final int IMAGE_AT = 6 + 7 + 768 + 15;

    /**
     * Concatenates the parts in order into one new array.
     */
    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    // A plain text extension (grid 1,2 40x8, cells 8x8, colours 1 on 0, text "Hi") before the image.
    static byte[] withText(byte[] gif) {
        // The bytes follow the GIF plain text extension layout: introducer and label, a 12-byte
        // block of little-endian fields, one 2-byte data sub-block, and the zero terminator.
        byte[] text = {0x21, 0x01, 12, 1, 0, 2, 0, 40, 0, 8, 0, 8, 8, 1, 0, 2, 'H', 'i', 0};
        // Cutting at IMAGE_AT inserts the extension just before the image descriptor, after the
        // header and colour table.
        return join(Arrays.copyOf(gif, IMAGE_AT), text, Arrays.copyOfRange(gif, IMAGE_AT, gif.length));
    }

    @Test
    public void secondFrameAndLaterCommentAreRead() throws Exception {
        byte[] p = pixels(40, 30), q = pixels(40, 30);
        // Both arrays come from the same seed, so filling the first row of q with 9 is what makes
        // the two frames differ.
        Arrays.fill(q, 0, 40, (byte) 9);
        byte[] a = write(40, 30, p, null, "", false), b = write(40, 30, q, null, "", false);
        // A comment extension with one 4-byte sub-block, the zero terminator, then the trailer
        // 0x3B that ends the whole stream.
        byte[] comment = {0x21, (byte) 0xFE, 4, 'n', 'o', 't', 'e', 0, 0x3B};
        // The first file loses its trailer, the second contributes only its image descriptor and
        // data without its trailer, and the comment block supplies the final trailer, giving one
        // stream with two images followed by a comment.
        GIFDecoder d = new GIFDecoder(new ByteArrayInputStream(join(Arrays.copyOf(a, a.length - 1),
                Arrays.copyOfRange(b, IMAGE_AT, b.length - 1), comment)), false);
        assertArrayEquals(p, d.pixelsAsIndices(0));
        assertArrayEquals(q, d.pixelsAsIndices(1));
        assertEquals("note", ((GIFDecoder.CommentExtension) d.commentExtensions().elementAt(0)).data());
    }

    @Test
    public void plainTextExtensionIsReadInItsFields() throws Exception {
        GIFDecoder d = new GIFDecoder(new ByteArrayInputStream(withText(write(40, 30, pixels(40, 30), null, "", false))), true);
        GIFDecoder.TextExtension t = (GIFDecoder.TextExtension) d.textExtensions().elementAt(0);
        assertEquals(40, t.gridWidth());
        assertEquals(8, t.cellHeight());
        assertEquals(1, t.foregroundColorIndex());
        assertEquals("Hi", t.data());
    }

    @Test
    public void textBeforeTheImageIsNoPicture() throws Exception {
        byte[] p = pixels(40, 30);
        GIFDecoder d = new GIFDecoder(new ByteArrayInputStream(withText(write(40, 30, p, null, "", false))), false);
        assertEquals(40, d.getWidth());
        assertArrayEquals(p, d.pixelsAsIndices());
        // A width of -1 for image 1 shows the text extension was not counted as a second picture.
        assertEquals(-1, d.width(1));
    }

    /**
     * The timeout turns a decoder that waits forever for the missing bytes into a failure instead
     * of a hung run.
     */
    @Test(timeout = 10000)
    public void truncatedFileSkippedEndsInAnError() throws Exception {
        byte[] gif = write(300, 200, pixels(300, 200), null, "", false);
        try {
            // Half of the bytes end inside the compressed image data, past the header and palette.
            new GIFDecoder(new ByteArrayInputStream(Arrays.copyOf(gif, gif.length / 2)), true);
            fail("a file cut short was read");
        } catch (IOException e) { }
    }

    @Test
    public void twoDecodersOnTwoThreadsKeepTheirOwnState() throws Exception {
        byte[] p = pixels(300, 200);
        byte[] gif = write(300, 200, p, null, "", false);
        // paused tells the main thread that the first decoder is blocked mid-stream; resume
        // releases it once the second decode is done.
        CountDownLatch paused = new CountDownLatch(1), resume = new CountDownLatch(1);
        // A slow stream, as from a URL: it stalls halfway through the image data.
        ByteArrayInputStream slow = new ByteArrayInputStream(gif) {
            // Each read is capped at 1000 bytes so pos passes the halfway mark in small steps; the
            // first read after that blocks on resume, and only once, since paused has then reached
            // zero.
            public synchronized int read(byte[] b, int off, int len) {
                if (pos > gif.length / 2 && paused.getCount() > 0) {
                    paused.countDown();
                    try { resume.await(); } catch (InterruptedException e) { }
                }
                return super.read(b, off, Math.min(len, 1000));
            }
        };
        // The array slot lets the lambda hand its result back; an exception leaves it null, so the
        // last assertion fails.
        byte[][] got = new byte[1][];
        Thread first = new Thread(() -> {
            try { got[0] = new GIFDecoder(slow, false).pixelsAsIndices(); } catch (Exception e) { }
        });
        first.start();
        paused.await();
        byte[] q = pixels(37, 23);
        // This whole decode runs while the first one is blocked, so any decoding state shared
        // between instances would mix the two images.
        assertArrayEquals(q, new GIFDecoder(new ByteArrayInputStream(write(37, 23, q, null, "", false)), false).pixelsAsIndices());
        resume.countDown();
        // The bounded join keeps a stuck first decoder from hanging the test; its result is then
        // checked for null or wrong pixels.
        first.join(10000);
        assertArrayEquals(p, got[0]);
    }

    @Test
    public void interlacedImageComesBackInRowOrder() throws Exception {
        byte[] p = pixels(37, 23);
        assertArrayEquals(p, new GIFDecoder(new ByteArrayInputStream(write(37, 23, p, null, "", true)), false).pixelsAsIndices());
    }
}
