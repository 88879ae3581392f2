package PelvoNia.GIFDecoderPkg;

import static org.junit.Assert.*;

import PelvoNia.GIFEncoderPkg.GIFEncoder;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.Test;

public class GIFRoundTripTest {
    static IndexColorModel model() {
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        for (int i = 0; i < 256; i++) { r[i] = (byte) i; g[i] = (byte) (255 - i); b[i] = (byte) (i * 7); }
        return new IndexColorModel(8, 256, r, g, b);
    }

    // Noisy rows (many codes: width growth and table resets) between rows of runs (codes not yet in the table).
    static byte[] pixels(int w, int h) {
        Random rnd = new Random(7);
        byte[] p = new byte[w * h];
        for (int i = 0; i < p.length; i++)
            p[i] = (byte) ((i / w) % 2 == 0 ? rnd.nextInt(256) : (i % w) / 10);
        return p;
    }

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
        for (int i = 0; i < 40; i++) sb.append("line ").append(i).append(" = 0.125 caf\u00e9\n");
        String comment = sb.toString();
        byte[] p = pixels(300, 200);
        GIFDecoder d = new GIFDecoder(new ByteArrayInputStream(write(300, 200, p, 200, comment, false)), false);
        assertEquals(300, d.getWidth());
        assertEquals(200, d.getHeight());
        assertArrayEquals(p, d.pixelsAsIndices());
        byte[] table = d.globalRGBTable().byteTable;
        assertEquals(768, table.length);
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
        for (boolean interlace : new boolean[] {false, true}) {
            byte[] gif = write(w, h, p, null, "", interlace);
            assertFalse(new GIFDecoder(new ByteArrayInputStream(gif), true).transparentPixelP());
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(gif));
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    assertEquals("interlace " + interlace, m.getRGB(p[y * w + x] & 0xFF), img.getRGB(x, y));
        }
    }
}
