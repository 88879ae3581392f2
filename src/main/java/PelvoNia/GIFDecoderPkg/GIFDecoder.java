/*
 * Parses a GIF byte stream into its header, logical screen descriptor, optional global color table
 * and lists of images, plain-text, comment and application extensions, and can LZW-decode each
 * image into one color-table index per pixel. The constructor does all reading in one pass over a
 * single BufferedInputStream. Each nested class consumes its own block from that shared stream
 * inside the constructor that builds it, so blocks are built strictly in stream order. Image data
 * flows through LZWInflator, which pulls sub-blocks via BitFile and expands codes through
 * LZWStringTable into the image's pixel array. After construction the accessors only read the
 * stored blocks, choosing images by their position among images alone.
 */
package PelvoNia.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

//==============================================================================
//     ---------- GIFDecoder ----------

public class GIFDecoder {
    /**
     * Becomes true only when the constructor reaches the trailer or a zero byte in place of a
     * block introducer.
     */
    public boolean initialized_p() { return initialized_p_; };

    private boolean initialized_p_     = false;
    private Header header_;
    private LogicalScreenDescriptor logicalScreenDescriptor_;
    /**
     * Stays null unless the logical screen descriptor's global table flag is set.
     */
    private RGBxSizeSequence globalRGBTable_ = null;
    private Vector applicationExtensions_;
    private Vector commentExtensions_;
    /**
     * Each list keeps blocks in stream order, and graphicBlocks_ holds only GraphicsBlock objects
     * for images, so picture numbers below index images and nothing else.
     */
    private Vector graphicBlocks_;
    private Vector textExtensions_;

    final int TRAILER     = 0x3B; // 59        The trailer.
    /**
     * A zero byte where a block introducer is expected ends parsing early but still counts as a
     * successful read.
     */
    final int ZERO        = 0x00;
    final int IMAGE       = 0x2C; // 44        The Graphic Block is an Image descriptor.
    final int EXTENSION   = 0x21; // Extension Introducer.
    final int APPLICATION = 0xFF; // Application Extension Label
    final int COMMENT     = 0xFE; // Comment Extension Label.
    final int CONTROL     = 0xF9; // Graphic Control Extension Label.
    final int TEXT        = 0x01; // Plain Text Extension Label.

    public Header header() { return header_; }
    public LogicalScreenDescriptor logicalScreenDescriptor() { return logicalScreenDescriptor_; }
    public RGBxSizeSequence globalRGBTable() { return globalRGBTable_; }
    public Vector applicationExtensions() { return applicationExtensions_; }
    public Vector commentExtensions() { return commentExtensions_; }
    public Vector graphicBlocks() { return graphicBlocks_; }   // The images only, so picture numbers count images.
    public Vector textExtensions() { return textExtensions_; }
    
    //  These may be useful to external parties.
    public int getWidth() { return width(); }
    /**
     * The picture accessors check only the upper bound. A picture number past the last image gives
     * -1, null or false, while a negative one makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getWidth(int pictureNumber) { return width(pictureNumber); }
    public int getHeight() { return height(); }
    public int getHeight(int pictureNumber) { return height(pictureNumber); }
    /**
     * Returns the decoder's own pixel array, one color-table index per pixel in row order, so
     * changes made by the caller show in later calls. When the image was read with skipImageP the
     * array exists but stays all zero.
     */
    public byte[] pixelsAsIndices(int pictureNumber) {
        if (pictureNumber >= graphicBlocks_.size()) { return null; }
        return ((GraphicsBlock)graphicBlocks_.elementAt(pictureNumber)).pixels; 
    }
    /**
     * Same as pixelsAsIndices(0); an empty image list gives null.
     */
    public byte[] pixelsAsIndices() {
        int pictureNumber = 0;
        if (pictureNumber >= graphicBlocks_.size()) { return null; }
        return ((GraphicsBlock)graphicBlocks_.elementAt(pictureNumber)).pixels; 
    }

    //  These return the width of this particular image.
    public int width(int pictureNumber) {
        // Width and height come from the image's own descriptor, not the logical screen, so each
        // image of an animation can report its own smaller rectangle.
        if (pictureNumber >= graphicBlocks_.size()) { return -1; }
        return ((GraphicsBlock)graphicBlocks_.elementAt(pictureNumber)).imageDescriptor().width(); 
    }
    public int width() {
        int pictureNumber = 0;
        if (pictureNumber >= graphicBlocks_.size()) { return -1; }
        return ((GraphicsBlock)graphicBlocks_.elementAt(pictureNumber)).imageDescriptor().width(); 
    }

    public int height(int pictureNumber) {
        if (pictureNumber >= graphicBlocks_.size()) { return -1; }
        return ((GraphicsBlock)graphicBlocks_.elementAt(pictureNumber)).imageDescriptor().height();
    }
    public int height() {
        int pictureNumber = 0;
        if (pictureNumber >= graphicBlocks_.size()) { return -1; }
        return ((GraphicsBlock)graphicBlocks_.elementAt(pictureNumber)).imageDescriptor().height();
    }

    public boolean transparentPixelP(int pictureNumber) {  // If false all colors are to appear.
        // False covers three cases: no such picture, no Graphic Control Extension before the
        // image, or a control whose transparent flag is clear.
        if (pictureNumber >= graphicBlocks_.size()) { return false; }

        GraphicsBlock block = (GraphicsBlock)graphicBlocks_.elementAt(pictureNumber);
        if (block == null)  { return false; }

        if (block.control() == null) { return false; }

        return block.control().transparentColorFlag();
    }
    public boolean transparentPixelP() {  // If false all colors are to appear.
        int pictureNumber = 0;
        if (pictureNumber >= graphicBlocks_.size()) { return false; }

        GraphicsBlock block = (GraphicsBlock)graphicBlocks_.elementAt(pictureNumber);
        if (block == null)  { return false; }

        if (block.control() == null) { return false; }

        return block.control().transparentColorFlag();
    }

    /**
     * Returns -1 when there is no such picture or no control block. When a control exists with its
     * transparent flag clear, GraphicsControl has already forced the index to 0, so check
     * transparentPixelP first to tell that 0 from a real index 0.
     */
    public int transparentPixelIndex(int pictureNumber) {
        if (pictureNumber >= graphicBlocks_.size()) { return -1; }

        GraphicsBlock block = (GraphicsBlock)graphicBlocks_.elementAt(pictureNumber);
        if (block == null || block.control() == null) { return -1; }
        return block.control().transparentColorIndex();
    }
    public int transparentPixelIndex() {
        int pictureNumber = 0;
        if (pictureNumber >= graphicBlocks_.size()) { return -1; }

        GraphicsBlock block = (GraphicsBlock)graphicBlocks_.elementAt(pictureNumber);
        if (block == null || block.control() == null) { return -1; }
        return block.control().transparentColorIndex();
    }

    //  The skip image part of the function allows the program to skip the LZW
    //  decompression of the image.
    public GIFDecoder(InputStream stream, boolean skipImageP) throws AWTException, IOException {
        // A null stream is reported as an IOException rather than a NullPointerException.
        if (stream == null)  throw new IOException("File does not exist.");

        // These may be more than one.
        applicationExtensions_ = new Vector();
        commentExtensions_ = new Vector();
        graphicBlocks_ = new Vector();
        textExtensions_ = new Vector();

        // All block readers share this one buffered stream and read from it in place, so the order
        // of the calls below must follow the order of blocks in the file.
        BufferedInputStream bstream = new BufferedInputStream(stream);
        header_ = new Header(bstream);
        logicalScreenDescriptor_ = new LogicalScreenDescriptor(bstream);
        // The global table, when present, follows the screen descriptor directly with
        // sizeOfRGBTable() entries; a packed size field of 7 gives 256.
        if (logicalScreenDescriptor_.globalRGBTableFlag()) {
            globalRGBTable_ = new RGBxSizeSequence(bstream,
                    logicalScreenDescriptor_.sizeOfRGBTable());
        }

        int bb;
        // Each pass reads one block introducer byte, and the loop stops on the trailer. End of
        // stream yields -1, which reaches the default case and throws with code -1.
        for (bb  = bstream.read();
             bb != TRAILER;
             bb  = bstream.read()) {
            switch (bb) {
                case ZERO:
                    initialized_p_ = true;
                    return;

                case IMAGE:
                    // An image with no preceding Graphic Control Extension gets a null control.
                    graphicBlocks_.addElement(new GraphicsBlock(bstream, null, skipImageP));
                    break;

                case EXTENSION:
                    // Extensions are refused only when the version string is exactly 87a; any
                    // other version accepts them.
                    if (header().version87_p()) throw new AWTException("Illegal extension in GIF87a file.");
                    GraphicsControl control     = null; 
                    // The label byte follows the introducer. When it is the graphic control label,
                    // that block is parsed and the very next byte is taken as the label of what it
                    // governs, matched directly against the text label and the image separator.
                    bb = bstream.read();
                    if (bb == CONTROL) {
                        control = new GraphicsControl(bstream);
                        bb = bstream.read();
                    }
                    // Every branch either continues the outer loop, which also reads the next
                    // introducer, or throws. The continue is needed because the outer EXTENSION
                    // case has no break and would otherwise fall into its default and throw.
                    switch (bb) {
                        case TEXT:
                            textExtensions_.addElement(new TextExtension(bstream, control));
                            continue;
                        case IMAGE:
                            graphicBlocks_.addElement(new GraphicsBlock(bstream, control, skipImageP));
                            continue;
                        case COMMENT:
                            // Comment and application extensions take no graphic control, so a
                            // control block immediately before either is an error.
                            if (control != null) throw new AWTException
                                    ("Control block preceeds Comment block.");
                            commentExtensions_.addElement(new CommentExtension(bstream));
                            continue;
                        case APPLICATION:
                            if (control != null) throw new AWTException
                                    ("Control block preceeds Application block.");
                            applicationExtensions_.addElement(new ApplicationExtension(bstream));
                            continue;
                        default:
                            throw new AWTException("Unknown extension label code " + bb);
                    }
                default:
                    throw new AWTException("Unknown block code " + bb);
            }
        }
        // Reached on the trailer; bytes after it are never read.
        initialized_p_ = true;
    }

    //  Returns the data of the first application extension matching both the
    //  identifier and the authentication code, or null.
    public String getApplicationData(String id, String authCode) {
        if (applicationExtensions_ == null) { return null; }
        // The full 8-character identifier and the 3-character code must match exactly, padding
        // included. A null id throws NullPointerException from equals, while a null authCode
        // simply never matches.
        for (int i = 0; i < applicationExtensions_.size(); i++) {
            ApplicationExtension ae = (ApplicationExtension)applicationExtensions_.elementAt(i);
            if (id.equals(ae.identifier())) {
                // The authentication code is kept as raw bytes and turned into a string here, one
                // char per byte.
                String aeAuthCode = Util_bytesToString(ae.authenticationCode);
                if (aeAuthCode.equals(authCode)) { return ae.data(); }
            }
        }
        return null;
    }

    /**
     * Reads the six-byte signature and version from the start of the stream and keeps only whether
     * the version is 87a, the one fact later parsing uses.
     */
    class Header {
        private boolean version87_p_ = false;

        Header(BufferedInputStream bstream) throws IOException, AWTException {
            // buf is allocated by its field initializer, which Java runs before this constructor
            // body even though the declaration appears below it.
            bstream.read(buf, 0, 3);
            if (! Util_bytesToString(buf).equals("GIF")) throw new AWTException("Invalid File Type, not GIF");
            bstream.read(buf, 0, 3);
            // Any version other than exactly 87a leaves version87_p_ false, which permits
            // extensions.
            if (Util_bytesToString(buf).equals("87a")) { version87_p_ = true; }
        }

        byte buf[] = new byte[3];

        boolean version87_p() { return version87_p_; }
    }


    /**
     * Reads the seven bytes after the header: screen width and height, a packed flags byte, the
     * background color index and the pixel aspect ratio.
     */
    class LogicalScreenDescriptor {
        int width_;
        int height_;
        boolean globalRGBTableFlag_;         
        int     colorResolution_;
        boolean sortFlag_;
        int     sizeOfRGBTable_            = 0;
        int     backgroundColorIndex_;
        int     pixelAspectRatio_;

                                        int  width() { return width_; }
                                        int  height() { return height_; }
                                        boolean globalRGBTableFlag() { return globalRGBTableFlag_; }
                                        int  colorResolution() { return colorResolution_; }
                                        boolean sortFlag() { return sortFlag_; }
                                        int  sizeOfRGBTable() { return (int) Math.pow(2, sizeOfRGBTable_ + 1); }
        // The number of entries in the global RGB Table: 2^(sizeOfRGBTable_ + 1).
                                        int  backgroundColorIndex() { return backgroundColorIndex_; }
                                        int  pixelAspectRatio() { return pixelAspectRatio_; }

        LogicalScreenDescriptor(BufferedInputStream bstream) throws IOException, AWTException {
            byte word[] = new byte[2];
            byte byte1;
            bstream.read(word, 0, 2);
            // Both dimensions are two-byte little-endian values; bytes 0x40 0x01 give 320.
            width_ = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            height_ = Util_bytesToInt(word);
            // Packed byte layout, high bit first: global table flag, three bits of color
            // resolution, sort flag, three bits of table size. For 0x91 that is flag set,
            // resolution 1, sort clear and size field 1, so sizeOfRGBTable() gives 2^(1+1) = 4
            // entries.
            byte1 = (byte) bstream.read();
            globalRGBTableFlag_ = Util_extractBitBoolean(byte1,7); // 1 Bit
            colorResolution_   = Util_extractBitsInt(byte1,4,3); // 3 Bits
            sortFlag_          = Util_extractBitBoolean(byte1,3); // 1 Bit
            sizeOfRGBTable_    = Util_extractBitsInt(byte1, 0, 3);
            // Single unsigned bytes from 0 to 255, or -1 at end of stream.
            backgroundColorIndex_ = bstream.read();
            pixelAspectRatio_     = bstream.read();
        }
    }


    /**
     * Reads the nine bytes after an image separator: left, top, width and height as two-byte
     * little-endian values, then a packed byte.
     */
    class ImageDescriptor {
        private int leftPosition_;
        private int topPosition_;
        private int width_;
        private int height_;
        private boolean localRGBTableFlag_;
        private boolean interlaceFlag_;
        private boolean sortFlag_;
        private int sizeOfRGBTable_;

        public int leftPosition() { return leftPosition_; }
        public int topPosition() { return topPosition_; }
        public int width() { return width_; }
        public int height() { return height_; }
        public boolean localRGBTableFlag() { return localRGBTableFlag_; }
        public boolean interlaceFlag() { return interlaceFlag_; }
        public boolean sortFlag() { return sortFlag_; }
        /**
         * As with the global table, a three-bit size field n gives 2^(n+1) entries, from 2 up to
         * 256.
         */
        public int sizeOfLocalRGBTable() { return (int) Math.pow(2, sizeOfRGBTable_ + 1); }
        public int codesize() { return sizeOfRGBTable_ + 1; }


        ImageDescriptor(BufferedInputStream bstream) throws IOException {
            byte word[] = new byte[2];
            bstream.read(word, 0, 2);
            leftPosition_ = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            topPosition_  = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            width_        = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            height_       = Util_bytesToInt(word);
            // Packed byte, high bit first: local table flag, interlace flag, sort flag, two bits
            // not read here, then the three-bit table size.
            byte byte1 = (byte) bstream.read();
            localRGBTableFlag_ = Util_extractBitBoolean(byte1,7); // 1 Bit
            interlaceFlag_     = Util_extractBitBoolean(byte1,6); // 1 Bit
            sortFlag_          = Util_extractBitBoolean(byte1,5); // 1 Bit
            sizeOfRGBTable_    = Util_extractBitsInt(byte1,0,3);  // 3 Bits
        }
    }

    // GraphicsBlock contains:
    //   GraphicsControl        Optional    Contains information about how the gfx or text block should be shown.
    //   ImageDescriptor                    The rectangular part of the screen this image is to render into.
    //   RGBxSizeSequence      Optional     The local RGB Table for this rectangle.
    //   LZW bytes                          Bytes of LZW image compression.
    // or contains:
    //      GraphicsControl
    //      PlainTextExtension
    class GraphicsBlock {
        private GraphicsControl      control_    = null;
        private ImageDescriptor      imageDescriptor_;
        private RGBxSizeSequence     localRGBTable_     = null;

        public GraphicsControl      control() { return control_; }
        public ImageDescriptor      imageDescriptor() { return imageDescriptor_; }
        public RGBxSizeSequence     localRGBTable() { return localRGBTable_; }
        /**
         * One color-table index per pixel, width*height bytes, in top-to-bottom row order once
         * de-interlaced.
         */
        public byte[]                pixels = null;
        
        public int width() { return imageDescriptor_.width(); }
        public int height() { return imageDescriptor_.height(); }

        GraphicsBlock(BufferedInputStream bstream, GraphicsControl control, boolean skipImageP) throws IOException {
            control_ = control;  // This may be null.
            imageDescriptor_ = new ImageDescriptor(bstream);
            // A flagged local table sits between the descriptor and the LZW data and must be
            // consumed before the code size byte.
            if (imageDescriptor_.localRGBTableFlag()) {
               localRGBTable_ = new RGBxSizeSequence(bstream, imageDescriptor_.sizeOfLocalRGBTable());
            }
            int width = imageDescriptor_.width();
            int height = imageDescriptor_.height();
            // The product is taken as long because two 16-bit dimensions can overflow int: 65535 x
            // 65535 is 4,294,836,225, above Integer.MAX_VALUE, and is rejected instead of
            // wrapping.
            long pixelCount = (long) width * (long) height;
            if (pixelCount > Integer.MAX_VALUE) {
                throw new IOException("Image dimensions " + width + "x" + height + " are too large.");
            }
            // The buffer is allocated even when decoding is skipped, so pixelsAsIndices returns an
            // array for every stored image.
            pixels = new byte[(int) pixelCount];
            int LZWMinCodeSize = bstream.read();  // The Code Size for the LZW decoder.
            
            if (skipImageP) {
                // Skipping walks the length-prefixed sub-blocks up to the zero terminator without
                // decoding them.
                Util_skipDataBlocks(bstream); 
            } else {
                // The constructor's code size of 0 is replaced, because inflate rebuilds its
                // working state from LZWMinCodeSize. BitFile reads each sub-block it starts in
                // full, so after the end code the stream sits at a length byte.
                new LZWInflator(bstream, 0).inflate(bstream, LZWMinCodeSize, pixels);
                Util_skipDataBlocks(bstream);  // The block terminator, and any block left after the end code.
                if (imageDescriptor_.interlaceFlag()) {  // Rows came in four passes; put each back in its place.
                    // Decoded rows arrive in pass order, so a copy is read sequentially and each
                    // row is written to its display position.
                    byte[] passRows = pixels.clone();
                    // Passes cover rows 0,8,16..., then 4,12,..., then 2,6,..., then 1,3,5,....
                    // For height 5 the decoded rows land at 0, 4, 2, 1, 3, and every row from 0 to
                    // height-1 is filled once.
                    int[] first = {0, 4, 2, 1}, step = {8, 8, 4, 2};
                    int row = 0;
                    for (int pass = 0; pass < 4; pass++)
                        for (int y = first[pass]; y < height; y += step[pass])
                            System.arraycopy(passRows, width * row++, pixels, width * y, width);
                }
            }
        }
    }


    /**
     * Parses the Graphic Control Extension body after its label: a size byte that must be 4, a
     * packed byte, a two-byte delay, the transparent index and a zero terminator.
     */
    class GraphicsControl {
        private int     disposalMethod_;
        private boolean userInputFlag_;
        private boolean transparentColorFlag_;
        private int     displayTime_;
        private int     transparentColorIndex_ = 0;

        public int     disposalMethod() { return disposalMethod_;}
        public boolean userInputFlag() { return userInputFlag_; }
        public boolean transparentColorFlag() { return transparentColorFlag_; }
        public int     displayTime() { return displayTime_; }
        public int     transparentColorIndex() { return transparentColorIndex_; }

        GraphicsControl(BufferedInputStream bstream) throws IOException, AWTException {
            byte[] word = new byte[2];
            byte byte1;
            byte1 = (byte) bstream.read();

            // The layout below is read at fixed offsets, so any size other than 4 stops parsing.
            if (byte1 != 4) {
                throw new AWTException
                ("GraphicsControl block size should have been 4, was " + byte1);
            }
            byte1 = (byte) bstream.read();
            // Bits 2-4 give the disposal method, bit 1 the user input flag and bit 0 the
            // transparency flag. For 0x09 that is disposal 2, no user input, transparent.
            disposalMethod_       = Util_extractBitsInt(byte1,2,3);// 3 Bits
            userInputFlag_        = Util_extractBitBoolean(byte1,1);// Whether explicit user input is required
            transparentColorFlag_ = Util_extractBitBoolean(byte1,0);// 1 Bit

            bstream.read(word, 0, 2);
            // Little-endian like every two-byte field here; in the GIF89a format the delay counts
            // hundredths of a second.
            displayTime_ = Util_bytesToInt(word);
            transparentColorIndex_ = bstream.read();

            // With the flag off the index is cleared, so a stored 0 on its own does not mean
            // transparency is on.
            if (! transparentColorFlag_) transparentColorIndex_ = 0;
            byte1 = (byte) bstream.read();   // GraphicsControl block end should be 0
            if (byte1 != 0) {
                throw new AWTException
                ("GraphicsControl end should have been 0, was " + byte1);
            }
        }
    }


    class CommentExtension  {
        private String data_;

        public String data() { return data_; }

        CommentExtension(BufferedInputStream bstream)
          throws IOException
        {
            // All sub-blocks are joined into one string with one char per byte.
            data_ = Util_readDataString(bstream);
        }

    }

    //     ---------- TextExtension ----------

    class TextExtension {
        /**
         * The control that came just before the plain-text label, or null.
         */
        private GraphicsControl control_;
        private int    gridLeftPosition_;
        private int    gridTopPosition_;
        private int    gridWidth_;
        private int    gridHeight_;
        private int    cellWidth_;
        private int    cellHeight_;
        private int    foregroundColorIndex_;
        private int    backgroundColorIndex_;
        private String data_;

        public GraphicsControl control() { return control_; }
        public int    gridLeftPosition() { return gridLeftPosition_; }
        public int    gridTopPosition() { return gridTopPosition_; }
        public int    gridWidth() { return gridWidth_; }
        public int    gridHeight() { return gridHeight_; }
        public int    cellWidth() { return cellWidth_; }
        public int    cellHeight() { return cellHeight_; }
        public int    foregroundColorIndex() { return foregroundColorIndex_; }
        public int    backgroundColorIndex() { return backgroundColorIndex_; }
        public String data() { return data_; }

        TextExtension(BufferedInputStream bstream, GraphicsControl control)
          throws IOException
        {
            byte word[] = new byte[2];

            control_ = control;
            // The size byte is discarded unchecked; the fields below are read at fixed positions
            // after it.
            bstream.read();  // Block size, 12.
            bstream.read(word, 0, 2);
            gridLeftPosition_ = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            gridTopPosition_  = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            gridWidth_        = Util_bytesToInt(word);
            bstream.read(word, 0, 2);
            gridHeight_       = Util_bytesToInt(word);
            // Cell sizes and both color indices are single unsigned bytes.
            cellWidth_        = bstream.read();
            cellHeight_       = bstream.read();
            foregroundColorIndex_ = bstream.read();
            backgroundColorIndex_ = bstream.read();
            // The text to render follows as ordinary sub-blocks.
            data_ = Util_readDataString(bstream);
        }
    }

    //     ---------- ApplicationExtension ----------

    class ApplicationExtension  {
        private String     identifier_;
        private String     data_;
        /**
         * Public raw bytes of the 3-byte code read right after the identifier; getApplicationData
         * compares it as a string.
         */
        public  byte[]     authenticationCode;

        public String     identifier() { return identifier_; }
        public String     data() { return data_; }

        ApplicationExtension(BufferedInputStream bstream)
          throws IOException, AWTException
        {
            byte id[];
            byte byte1;
            id = new byte[8];
            authenticationCode = new byte[3];
            byte1 = (byte) bstream.read();   // ApplicationExtension block length
            // Eleven is 8 identifier bytes plus 3 authentication bytes; any other length throws.
            if (byte1 != 11) {
                throw new AWTException
                ("ApplicationExtension block length should be 11, was " + byte1);
            }
            bstream.read(id, 0, 8);
            identifier_ = Util_bytesToString(id);
            bstream.read(authenticationCode, 0, 3);
            // Everything after the fixed part, up to the zero-length terminator, is joined into
            // one string with one char per byte.
            data_ = Util_readDataString(bstream);
        }
    }

    //     ---------- Utility methods ----------

    /* Bytes to a string */
    String Util_bytesToString(byte bytes[]) {
        StringBuffer buf = new StringBuffer(bytes.length);

        for (int i = 0; i < bytes.length; i++)  buf.append((char)bytes[i]);
        return buf.toString();
    }
    /* Bytes to an Int */
    int Util_bytesToInt(byte bytes[]) {
        int answer = 0;
        // Little-endian: byte i is shifted left by 8*i, and masking with 0xff stops sign
        // extension, so {0xFF, 0x00} gives 255 rather than -1.
        for (int i = 0; i < bytes.length; i++) answer |= (bytes[i] & 0xff)<<(i*8);

        return answer;
    }

    //--------------------------------------------------------------------------
    //   ExtractBitsInt
    //      Extract bits from the given Int at the given position.
    //
    //      val : The value of the Byte from which the bits are to be extracted.
    //   offset : The position, in bits, where the sub-Byte is to start.
    //    width : The width, in bits, of the sub-Byte.
    //--------------------------------------------------------------------------

    int Util_extractBitsInt(byte val, int offset, int width) {
         // The value will appear as 1 in the lowest bit.
        return (val >> offset) & ((int)Math.pow(2, width) - 1);
    }

    //--------------------------------------------------------------------------
    //   ExtractBitBoolean
    //      Extract a boolean from a bit of the given Int.
    //
    //      val : The value of the Byte from which the bit is to be extracted.
    //     pos. : The position of the bit to be extracted.
    //--------------------------------------------------------------------------

    boolean Util_extractBitBoolean(byte val, int pos) {
        // The byte is sign-extended before the shift, but only the masked low bit is kept, so
        // testing bit 7 of 0x91 gives true.
        if (1 == ((val >> pos)&0x01)) return true;
        return false;
    }

    /* Read Data Blocks into a String. */
    String Util_readDataString (BufferedInputStream bstream) throws IOException {
        // Each sub-block is a length byte from 1 to 255 followed by that many bytes. The loop
        // stops at the zero-length terminator, or at -1 when the stream ends where a length is
        // expected.
        int length;
        char ch;
        int i;
        StringBuffer data_ = new StringBuffer();
        for (length = bstream.read();  length > 0 ;  length = bstream.read()) {
            for (i = 0; i < length; i++) {
                ch = (char)bstream.read();
                data_.append(ch);
            }
        }
        return data_.toString();
    }
    
    /* Skip over data blocks. */
    void Util_skipDataBlocks (BufferedInputStream bstream) throws IOException {
        // Follows the same sub-block walk as Util_readDataString but discards the payload.
        long length;
        long actuallySkipped;
        for (length = bstream.read();  length > 0 ;  length = bstream.read()) {
            actuallySkipped = bstream.skip(length);  // It may not skip the full length requested.
            // Repeats until the current sub-block is fully passed; for a length of 200 where skip
            // returns 150, the next call asks for the remaining 50.
            while (actuallySkipped < length) {
                length -= actuallySkipped;
                actuallySkipped = bstream.skip(length);
                if (actuallySkipped == 0) {  // skip may stop short of the end; read tells which.
                    if (bstream.read() < 0) throw new EOFException("GIF data cut short.");
                    // The byte just read counts as one skipped, so the loop subtracts it and tries
                    // skip again.
                    actuallySkipped = 1;
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    //     ---------- class LZWInflator ----------
    //--------------------------------------------------------------------------

    private static final int RES_CODES  = 2;
    /**
     * NEXT_FIRST marks a root entry's missing prefix and, in previousFindIndex_, that no code has
     * been decoded since the last clear. RES_CODES counts the clear and end codes that follow the
     * roots.
     */
    private static final short NEXT_FIRST = -1;
    private static final int MAXBITS  = 12;
    /**
     * Codes are at most 12 bits, so the string table never holds more than 4096 entries.
     */
    private static final int MAXSTR   = (1 << MAXBITS);

    /**
     * Turns the LZW code stream of one image into pixel indices. inflate decodes a whole image in
     * one call and first rebuilds its own state. readPixels instead continues from the state the
     * constructor or an earlier call left, so it needs a constructor given the real code size.
     */
    class LZWInflator {
        private InputStream input_;
        private    int codesize_;
        private  short index_;
        private    int clearcode_;
        private    int endofinfo_;
        private    int numbits_;
        private    int limit_;
        private    int errcode_;
        private  short prefix_ = NEXT_FIRST;
        private BitFile bitFile_;
        private LZWStringTable strings_;
        private boolean freshlyResetP_ = true;
        private int nextPixel_ = 0;

        public  void inflate(InputStream input, int codesize, byte[] pixels) throws IOException {

            input_ = input;
            codesize_ = codesize;
            bitFile_ = new BitFile(input);
            strings_ = new LZWStringTable();

            // For a minimum code size of 8: clear code 256, end code 257, starting width 9 bits,
            // and limit 511, the largest code that width can hold.
            clearcode_ = 1 << codesize;
            endofinfo_ = clearcode_ + 1;
            numbits_ = codesize + 1;
            limit_ = (1 << numbits_) - 1;
            strings_.ClearTable(codesize);
            nextPixel_ = 0;

            boolean expectClearcodeP = true;
            // Reads until the end code, or until more pixels than the buffer holds have been
            // produced. When the buffer is exactly full, one more code is read, which is normally
            // the end code. FindCharString keeps counting past the end, which is what lets this
            // loop finish.
            while (nextPixel_ < pixels.length + 1) {
                index_ = (short)bitFile_.ReadBits(numbits_);
                // A clear code resets the table to its roots and the width to codesize+1.
                if (index_ == clearcode_) {
                    strings_.ClearTable(codesize_);
                    numbits_ = codesize_ + 1;
                    limit_ = (1 << numbits_) - 1;
                    expectClearcodeP = false;
                } else if (index_ == endofinfo_) {
                    // A short or long image is only reported on stderr; the pixels decoded so far
                    // stay in the buffer.
                    if (nextPixel_ != pixels.length) {
                        System.err.println("GIFDecode.LZWDepress: nextPixel = " + nextPixel_ +
                                           " whereas pixels.length = " + pixels.length);
                    }
                    return;
                } else {
                    // A data code is still decoded when a clear was expected, after only a
                    // message. That happens before the first clear code and after the width has
                    // reached 12 bits.
                    if (expectClearcodeP) {
                        System.err.println("GIFDecode.LZWDepress: Expected clearcode. index_=" + index_);
                    }
                    nextPixel_ = strings_.FindCharString(index_, pixels, nextPixel_);
                } // if ... else
                // Widen the code once the table has outgrown the current code size.
                if ((strings_.numStrings() > limit_) && (nextPixel_ < pixels.length)) {
                    // Each data code after the first adds one entry. With codesize 2 the table
                    // starts with 6 entries, and the width goes from 3 to 4 bits once it holds 8,
                    // the first index 3 bits cannot name. Past 12 bits the width stays at 12 and a
                    // clear is expected. Once the buffer is full the width is not raised.
                    if (++numbits_ > MAXBITS) { numbits_ = MAXBITS;  expectClearcodeP = true; }
                    limit_ = (1 << numbits_) - 1;
                }
            }
        }
        /**
         * Decodes until the fill position reaches boundExclusive and returns that position. A
         * string crossing the bound is written out whole, so the result can be past
         * boundExclusive.
         */
        public int readPixels(byte[] pixels, int nextPixel, int boundExclusive) throws IOException {
            while (nextPixel < boundExclusive) {
                index_ = (short)bitFile_.ReadBits(numbits_);
                if (index_ == clearcode_) {
                    // A clear code is accepted only right after a reset, when the table is already
                    // clear; anywhere else decoding stops and returns the current position.
                    if (! freshlyResetP_) {
                        System.err.println("GIFDecode.LZWDepress: Clearcode error detected. - ABORT");
                        return nextPixel;
                    }
                } else if (index_ == endofinfo_) {
                    if (nextPixel != pixels.length) {
                        System.err.println("GIFDecode.LZWDepress: nextPixel = " + nextPixel +
                                           " whereas boundExclusive = " + boundExclusive);
                    }
                    return nextPixel;
                } else {
                    if (freshlyResetP_) {
                        System.err.println("GIFDecode.LZWDepress: index_2 = " + index_ +
                                           " when clearcode_ was expected.");
                    }
                    nextPixel = strings_.FindCharString(index_, pixels, nextPixel);
                } // if ... else
                // Also set after an accepted clear code, so a second clear in a row stops
                // decoding.
                freshlyResetP_ = false;
                // Widen the code once the table has outgrown the current code size; reset past MAXBITS.
                if ((strings_.numStrings() > limit_)) {
                    // Unlike inflate, going past 12 bits here resets the table and width and marks
                    // that a clear code should come next.
                    if (++numbits_ > MAXBITS) {
                        strings_.ClearTable(codesize_);
                        numbits_ = codesize_ + 1;
                        freshlyResetP_ = true;
                    }
                    limit_ = (1 << numbits_) - 1;
                }
            }
            return nextPixel;
        }
        /**
         * Sets up the same state inflate would for this code size, with the reset flag on.
         * readPixels depends on this state, while inflate overwrites it.
         */
        public LZWInflator(InputStream input, int codesize) throws IOException {
            input_ = input;
            codesize_ = codesize;
            bitFile_ = new BitFile(input);
            strings_ = new LZWStringTable();

            clearcode_ = 1 << codesize;
            endofinfo_ = clearcode_ + 1;
            numbits_ = codesize + 1;
            limit_ = (1 << numbits_) - 1;
            strings_.ClearTable(codesize);
            nextPixel_ = 0;
            freshlyResetP_ = true;
        }
    }


    //     ---------- class LZWStringTable ----------

    class LZWStringTable {
        /**
         * Entry i stores its last character in strChr_[i] and the index of its prefix entry in
         * strNxt_[i], or NEXT_FIRST for a root, so each string is a chain read from its end back
         * to its first character.
         */
        byte strChr_[];              // LZWStringTable buffers
        short strNxt_[];             // LZWStringTable buffers
        short numStrings_;
        /**
         * Scratch space holding one string in reverse; a chain cannot be longer than the number of
         * entries, MAXSTR.
         */
        byte reverseChr_[];          // LZWStringTable buffers
        /**
         * The code decoded just before, whose string gets extended by the first character of the
         * next one.
         */
        short previousFindIndex_ = NEXT_FIRST;

        public LZWStringTable() {
            strChr_     = new byte[MAXSTR];  // LZWStringTable buffers
            strNxt_     = new short[MAXSTR];  // LZWStringTable buffers
            reverseChr_ = new byte[MAXSTR];  // LZWStringTable buffers
        }  // fields are all initialized.

        public short numStrings() { return numStrings_; }

        public void AddCharString(short index, byte b) {
            // A full table, or a prefix index not yet defined, is reported and the entry is
            // dropped, leaving numStrings_ unchanged.
            if (numStrings_ >= MAXSTR) {
                System.err.println("GIFDecoder.AddCharString numStrings_ " + numStrings_ + " is impossibly large.");
                return;
            }
            if (index >= numStrings_) {
                System.err.println("GIFDecoder.AddCharString index " + index + " is larger than numStrings_ " + numStrings_);
                return;
            }

            strChr_[numStrings_] = b;
            strNxt_[numStrings_] = index;
            numStrings_++;
        }

        /**
         * Writes the string for index into pixelIndices from startFill and returns the position
         * after it. Along the way it adds the entry formed by the previous string plus the first
         * character of this one.
         */
        public int FindCharString(short index, byte[] pixelIndices, int startFill) {
            int reverseIndex = 0;
            short tableIndex = index;
            boolean unknownEntryP = false;

            // An index beyond the next free entry is only reported; the chain walk still runs on
            // that slot.
            if (index > numStrings_) {
                System.err.println("GIFDecoder.FindCharString index " + index + " is too large.");
            }
            // Example with codesize 2 after a clear (6 entries): code 1 outputs 1. Code 6 is not
            // yet in the table, so entry 6 is linked to 1, and the walk collects a stale character
            // and then 1. Entry 6 is added as 1 followed by 1, the stale slot becomes 1, and 1 1
            // is output.
            if ((index == numStrings_) && (previousFindIndex_ != NEXT_FIRST)) {
                // There is no entry in the string table for index yet.
                // We just expect that the entry in the table is
                //      previousFindIndex_
                //      followed by (the first character of that string)
                //
                // We know that the first character of that string is the same as the first character
                // of the string beginning at previousFindIndex_, so we use that.
                unknownEntryP = true;
                strNxt_[numStrings_] = previousFindIndex_;
            }

            // Collects characters last to first, so reverseIndex ends as the string length and
            // reverseChr_[reverseIndex-1] is the first character.
            do {
                reverseChr_[reverseIndex++] = strChr_[tableIndex];
            }  while ((tableIndex = strNxt_[tableIndex]) != NEXT_FIRST);

            // No entry is added for the first code after a clear, because there is no previous
            // string to extend.
            if (previousFindIndex_ != NEXT_FIRST) {
                byte subsequentChar = reverseChr_[reverseIndex - 1];
                AddCharString(previousFindIndex_, subsequentChar);
                // In the unknown-entry case slot 0 held the stale strChr_ of the unfilled entry;
                // it must be the first character, which the new string ends with.
                if (unknownEntryP) { reverseChr_[0] = subsequentChar; }
            }
            previousFindIndex_ = index;

            while (reverseIndex > 0) {
                byte pixel = reverseChr_[--reverseIndex];
                // Writes outside the array are skipped but still counted, so the return value
                // shows how far past the end the data ran.
                if (startFill >= 0 && startFill < pixelIndices.length) {
                    pixelIndices[startFill] = pixel;
                }
                startFill++;
            }
            return startFill;
        }

        public void ClearTable(int codesize) {
            // After a clear there are 2^codesize roots plus the clear and end slots; for codesize
            // 8 that is 258 entries, so the first added code is 258.
            numStrings_ = 0;
            previousFindIndex_ = NEXT_FIRST;
            int w = (1 << codesize) + RES_CODES;
            for (int q = 0; q < w; q++) AddCharString(NEXT_FIRST, (byte) q);
        }
    }

    //--------------------------------------------------------------------------
    //     ---------- class BitFile ----------
    //--------------------------------------------------------------------------

    // Get bytes from input file and provide individual bits for decoder
    // Regularly reads byte to fill accumulator with mask - bits needed for decode.
    // Used by inflator.
    class BitFile {
        /**
         * Bytes arrive in sub-blocks of a length byte followed by up to 255 data bytes, read
         * straight from this stream.
         */
        InputStream input_;

        /**
         * Holds one sub-block; 256 bytes covers the largest length, 255.
         */
        byte buffer_[];

        /**
         * index_ is the byte being read in buffer_, bitsLeft_ is how many of its high bits are
         * still unread, and bytesRead_ is the length of the current sub-block.
         */
        int  index_;
        int  bitsLeft_;
        int  bytesRead_;

        public BitFile(InputStream input) {
            input_    = input;
            buffer_   = new byte[256];
            index_    = 0;
            bytesRead_= 0;
            // Starting with bytesRead_ at 0 makes the first ReadBits call load the first
            // sub-block.
            bitsLeft_ = 8;
        }

        /** -----------------------------------------------------------------------
         * Decoder calls this routine to read numbits bits from the stream.
         * @param numbits the number of bits to read
         * @return the value of the group of bits that were read.  The first
         * bit read from the stream is the LSB.
         */
        public int ReadBits(int numbits) throws IOException {
            int bitsRead = 0;  // number of bits already read
            int answer   = 0;  // result of the method call

            do {
                // Read ahead - load next byte if all bits have already been read from the current one.
                if ((index_ == bytesRead_ - 1 && bitsLeft_ == 0)  // At end of data, read more.
                    || index_ >= bytesRead_) {
                    // Each new sub-block starts with its length byte.
                    bytesRead_ = input_.read();
                    // End of stream gives -1, which becomes 255, and the 255 reads that follow
                    // each store 0xFF.
                    if (bytesRead_ < 0) {
                        bytesRead_ += 256;
                    }

                    for (int j = 0; j < bytesRead_; j++) {
                        buffer_[j] = (byte)(input_.read()&0xFF);
                    }

                    index_ = 0;
                    bitsLeft_ = 8;
                }

                if (numbits <= bitsLeft_) {
                    // All the remaining bits fit in what is left of this byte.
                    int bits = (buffer_[index_]>>(8-bitsLeft_))&((1<<numbits)-1);
                    // bitsRead places these bits above any taken from earlier bytes.
                    answer |= bits<<bitsRead;

                    // If precisely exactly numbits left, we can go to the next byte.
                    if (bitsLeft_ == numbits) {
                        index_++;  // Ready for new byte next time through.
                        bitsLeft_ = 8;
                    } else {
                        bitsLeft_ -= numbits;  // Just move the pointer, same index as before.
                    }

                    numbits = 0;
                } else { // Number to read doesn't fit into bits currently read.
                    // Take the remainder of this byte.
                    int bits = (buffer_[index_] >> (8 - bitsLeft_))&((1 << bitsLeft_) - 1);
                    answer |= bits << bitsRead;
                    bitsRead += bitsLeft_;
                    numbits  -= bitsLeft_;
                    index_++;
                    bitsLeft_ = 8;
                }
            // Click as often as necessary to shift in all the bits needed for the grab.
            } while (numbits != 0);

            return answer;
        }

    }
}
