package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;

//==============================================================================
//     ---------- RGBxSizeSequence ----------
//  A GIF colour table: entries R,G,B triples, in byteTable as read.

public class RGBxSizeSequence {
    public byte[] byteTable;

    /**
     * Reads exactly 3 * entries bytes, so 256 entries read 768. A stream that ends sooner throws
     * EOFException rather than leaving a short table.
     */
    public RGBxSizeSequence(BufferedInputStream bstream, int entries) throws IOException {
        byteTable = new byte[3 * entries];
        int got = 0, n;
        // A slow stream (a URL) may hand over fewer bytes per read.
        while (got < byteTable.length
               && (n = bstream.read(byteTable, got, byteTable.length - got)) > 0)  got += n;
        if (got < byteTable.length) throw new EOFException("GIF colour table cut short.");
    }
}
