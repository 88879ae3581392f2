/*
 * Shows one fractal image on an AWT canvas, either computed by an image producer on a background
 * thread or loaded from a GIF, and turns mouse clicks and drags into new fractal parameters.
 * setParameters copies a spec into spec_, decides whether the current producer can be reused, and
 * passes the spec to it. threaded_paint_fractal then starts run, which waits on the producer's
 * drawing interlock and builds refresher_, the image that paint draws centred in the canvas. A
 * 256-entry palette is held both as Color objects and as parallel red, green and blue byte arrays,
 * from which updateColorModel builds the indexed model. GIF loading finishes asynchronously
 * through imageUpdate and finishLoadGIF, after which paint builds a producer from the loaded
 * image.
 */
package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;
import PelvoNia.GIFDecoderPkg.RGBxSizeSequence;
import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.awt.AWTException;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.net.URL;

// The JQCanvas is the drawing canvas for a fractal image.
class JQCanvas extends Canvas implements Runnable, MouseListener, ClipboardOwner, TransferCMap 
{
    /**
     * Bit depth of the indexed color model: 8 bits gives the 256 palette entries held in 'colors'.
     */
    static final int bitsPerByte = 8;
    static final int bitsPerInt = 4*bitsPerByte;
    // Item typeOfImagePreparation_ may take on the values below
    final static int COMPUTED=1, LOAD_GIF = 2, LOAD_PNG = 3;
    private JQCentral jQCentral_;
    private JQFrame jQFrame_;
    /**
     * Selects one of six starting presets in the constructor and appears in the drawing thread's
     * name.
     */
    int who_am_i_;
    /**
     * LOAD_GIF only while an asynchronous GIF load is pending; imageUpdate dispatches on it, and
     * stop, finishLoadGIF and createDummyProducer set it back to COMPUTED.
     */
    private int typeOfImagePreparation_ = COMPUTED;
    /**
     * Set by setParameters when the spec differs, the canvas has never been drawn, or a redraw was
     * forced; paint does nothing while this and ever_drawn_p are both false.
     */
    private boolean parameter_change_p_ = false;
    /**
     * Becomes true on the first paint that has an image, or when a GIF finishes loading;
     * mouseReleased ignores gestures until then.
     */
    private boolean ever_drawn_p = false;
    /**
     * One-shot flag: the next setParameters treats the parameters as changed even if they compare
     * equal, then clears it.
     */
    private boolean other_change_requires_redraw_p_ = false;
    public FractalSpec spec_;
    /**
     * Lower bound applied to both width and height in setParameters, so a requested width of 5
     * becomes 9.
     */
    static int min_pix_width_ = 9;
    // h_offset_ contains the number of points between the
    // upper lefthand corner of the canvas and the upper
    // lefthand corner of the drawn fractal.
    int h_offset_ = 0;
    /**
     * Vertical counterpart of h_offset_; setParameters and every paint recompute both as half the
     * spare canvas size, never below zero.
     */
    int v_offset_ = 0;
    /**
     * When set, paint rebuilds refresher_ from the producer once the last row has been drawn, then
     * clears the flag.
     */
    private boolean stop_requires_new_image = false;
    /**
     * -1 means no mouse press is pending; mouseReleased resets it after handling a release.
     */
    int drag_anchor_x=-1, drag_anchor_y=-1;
    /**
     * One-shot overlay requests: the next paint draws the box or cross and clears the flag.
     */
    boolean drawBox_p=false, drawCross_p=false;
    /**
     * Overlay corners in canvas coordinates with the offsets already added; the cross uses only
     * the low corner.
     */
    int box_low_x, box_hi_x, box_low_y, box_hi_y;
    /**
     * Palette size, used for the Color array, the byte arrays and the indexed model.
     */
    int colors=256;
    public Color[] color_map_ = new Color[colors];
    /**
     * Java bytes are signed, so channel values above 127 are stored as negatives;
     * setColorMapFromRGB reads them back through PosByte.asInt.
     */
    public byte[] reds = new byte[colors];
    byte[] greens = new byte[colors];
    byte[] blues = new byte[colors];
    /**
     * Either the same object as colorModel256 or a 24-bit direct model, chosen by
     * spec_.colorsIs256_p in updateColorModel.
     */
    ColorModel colorModel = null;
    IndexColorModel colorModel256 = null;
    // 'refresher_' is an image which when drawn makes the frame appear painted.
    Image refresher_=null;
    // Item fractalProducer_ converts the run time data into integers according
    // the the color map and them produces an image from the integers.
    Q1ImageProducer fractalProducer_ = null;
    /**
     * Thread running run(); a new one is created on each threaded_paint_fractal.
     */
    Thread runner_;
    public void set_other_change_requires_redraw_p(boolean val){
        other_change_requires_redraw_p_ = val;
    }
    public void set_stop_requires_new_image(boolean val){
        stop_requires_new_image = val;
    }
    /**
     * Builds the palette and color models first, then overwrites spec fields with the preset
     * chosen by who_am_i.
     */
    JQCanvas(JQCentral central, 
            JQFrame frame, 
            int who_am_i, 
            FractalSpec spec){
        jQCentral_ = central;
        jQFrame_= frame;
        who_am_i_ = who_am_i;
        spec_ = spec;
        SetUpColorMap();
        updateColorModel();
        // Default loop name; presets 2, 4, 5 and 6 replace it.
        spec_.which = "Loop22";
        // Identifiers outside 1 to 6 leave the spec as given apart from the loop name.
        if(who_am_i_ == 1){
            spec_.center.setR(-0.75);
            spec_.range = 2.5;
            spec_.pix_width = 100;
            spec_.pix_height = 100;
            spec_.depth = 255;
            spec_.panels = 1;
        } else if(who_am_i_ == 2){
            spec_.center.setR(0.3587762);
            spec_.center.setI(0.26421307);
            spec_.coeff.setR(2.0);
            spec_.range = 0.003054;
            spec_.pix_width = 600;
            spec_.pix_height = 600;
            spec_.which = "Loop25";
            spec_.depth = 510;
            spec_.panels = 1;
        } else if(who_am_i_ == 3){
            spec_.panels = 1;
            spec_.depth = colors;
            spec_.center.setR(-0.75);
            spec_.range = 3.0;
        } else if(who_am_i_ == 4){
            spec_.center.setR(0.18535);
            spec_.center.setI(0.202147);
            spec_.range = 0.00822;
            spec_.depth = 1024;
            spec_.which = "Loop23";
            spec_.coeff.setR(3.0);
            spec_.pix_width = 300;
            spec_.pix_height = 300;
            spec_.colorsIs256_p = true;
            spec_.color_cycles = 4.0;
            spec_.panels = 1;
        } else if(who_am_i_ == 5){
            spec_.center.setR(0.16022);
            spec_.center.setI(0.37655);
            spec_.range = 0.00025;
            spec_.depth = 512;
            spec_.which = "Loop25";
            spec_.coeff.setR(2.0);
            spec_.pix_width = 300;
            spec_.pix_height = 300;
            spec_.colorsIs256_p = true;
            spec_.color_cycles = 1;
            spec_.panels = 1;
        } else if(who_am_i_ == 6){
            spec_.hifi_p=true;
            spec_.center.setR(0.246373);
            spec_.center.setI(0.275996);
            spec_.range = 0.0003;
            spec_.depth = 5250;
            spec_.which = "Loop24";
            spec_.coeff.setR(2.5);
            spec_.pix_width = 300;
            spec_.pix_height = 300;
            spec_.colorsIs256_p = true;
            spec_.color_cycles = 1;
            spec_.panels = 1;
        }
        // The canvas handles its own mouse events; see mousePressed and mouseReleased.
        addMouseListener(this);
    }
    public int who_are_you(){
        return who_am_i_;
    }
    public FractalSpec spec(){
        return spec_;
    }
    public JQFrame parent(){
        return jQFrame_;
    }
    public void message(String msg,boolean expose){
        jQCentral_.message(msg,expose);
    }
    public boolean debugP(){
        return jQCentral_.debugP();
    }
    TransImage clipBoardTransferable_ = null;
    /**
     * Creates the TransImage once, then fetches the current clipboard contents with this canvas as
     * requestor. Returns false when there are no contents; otherwise prints the MIME type and
     * representation class of each offered flavor and returns true.
     */
    public boolean copyImageToSystemClipboard(){
        boolean debug = false;
        Toolkit tk = Toolkit.getDefaultToolkit();
        if(debug)System.out.println("JQCanval.copyImageToSystemClipboard pt1");
        Clipboard sysClip = tk.getSystemClipboard();
        if(debug)System.out.println("JQCanval.copyImageToSystemClipboard pt2");
        if(clipBoardTransferable_==null){
            clipBoardTransferable_ = new TransImage();
        }
        if(debug)System.out.println(
                "JQCanval.copyImageToSystemClipboard pt3");
        Transferable data = sysClip.getContents(this);
        if(debug)System.out.println(
                "JQCanval.copyImageToSystemClipboard pt4");
        if(data==null){
            System.out.println(
                    "JQCanval.copyImageToSystemClipboard Clipboard data was null.");
            return false;
        }
        DataFlavor[] flavors = data.getTransferDataFlavors();
        if(debug)System.out.println(
                "JQCanval.copyImageToSystemClipboard pt5");
        for(int i=0;i < flavors.length;i++){
            System.out.println(
                    "Clipboard supports "
                            +flavors[i].getMimeType()
                            +" which is "
                            +flavors[i].getRepresentationClass());
        }
        if(debug)System.out.println(
                "JQCanval.copyImageToSystemClipboard pt6");
        return true;
    }
    public void lostOwnership(Clipboard clipboard,Transferable contents){
    }
    /**
     * Transferable that offers no flavors and accepts none; getTransferData returns the current
     * refresher_ whatever flavor is asked for.
     */
    class TransImage implements Transferable{
        public DataFlavor[] getTransferDataFlavors(){
            return new DataFlavor[0];
        }
        public boolean isDataFlavorSupported(DataFlavor flavor){
            return false;
        }
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException,IOException{
            return refresher_;
        }
    }
    public ColorModel colorModel(){
        return colorModel;
    }
    public IndexColorModel colorModel256(){
        return colorModel256;
    }
    // Return the colorModel if it is a DirectColorModel (24 bit color),
    // or null when the 256 color model is the one in use.
    public DirectColorModel colorModelFull(){
        // Identity comparison works because updateColorModel assigns the very same object when
        // 256-color mode is on.
        if(colorModel==colorModel256){
            return null;
        }
        return (DirectColorModel)colorModel;
    }
    /**
     * Null until a producer exists.
     */
    public byte[] pixels(){
        if(fractalProducer_==null){
            return null;
        }
        return fractalProducer_.pixels();
    }
    public int[] intPixels(){
        if(fractalProducer_==null){
            return null;
        }
        return fractalProducer_.intPixels();
    }
    /**
     * The producer rewrites its stored indices through pixelMap; a new image is then made from it
     * and repainted.
     */
    public void remapPixelIndices(int[] pixelMap){
        if(fractalProducer_==null)
            return;
        fractalProducer_.remapPixelIndices(pixelMap);
        refresher_ = createImage(fractalProducer_);
        repaint();
    }
    /**
     * Indices of 256 and above return null; a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public Color getColorAt(int index){
        if(index < color_map_.length)
            return color_map_[index];
        return null;
    }
    // Invoke setIndexAndColor() in 'cmo' for all colors in the
    // current color map.
    public void transferColorMapTo(ColorMapOwner cmo){
        // The third argument is true only on the final entry, index 255, so the receiver can
        // recognize the last call.
        for(int i=0;i < color_map_.length;i++){
            cmo.setIndexAndColor(i,getColorAt(i),
                    i==(color_map_.length-1));
        }
    }
    /**
     * Always rebuilds the 8-bit indexed model from the byte arrays, so a palette change reaches
     * new images only after this runs. The direct model's masks are 0xff0000 for red, 0x00ff00 for
     * green and 0x0000ff for blue.
     */
    void updateColorModel(){
        colorModel256 = new java.awt.image.IndexColorModel(
                bitsPerByte,colors,reds,greens,blues);
        if(spec_.colorsIs256_p){
            colorModel = colorModel256;
        } else{
            int maskBase = 0xff;
            colorModel = new DirectColorModel(24,
                    maskBase<<16,
                    maskBase<<8,
                    maskBase);
        }
    }
    // Copy the colormap from the argument onto this
    // canvas. Update the display (image) if the update
    // parameter is true.
    protected void copyColorMapFrom(JQCanvas sourceCanvas,boolean repaint_p){
        // Only the last copied entry asks for a repaint, so for 256 entries the model and image
        // are rebuilt once, at index 255. Without repaint the model is still rebuilt at the end,
        // but no new image is made.
        Color[] sourceColorMap = sourceCanvas.color_map_;
        int numberToCopy = Math.min(sourceColorMap.length,
        color_map_.length);
        int bound = numberToCopy - 1;
        for(int i=0;i < numberToCopy;i++){
            setColorAtIndex(i,sourceColorMap[i],
                    repaint_p && (i==bound));
        }
        if(! repaint_p){
            updateColorModel();
        }
    }
    /**
     * Keeps the Color entry and the three byte arrays in step; an index of 256 or more changes
     * nothing and returns false.
     */
    boolean setColorAtIndex(int index,Color c,boolean repaint_p){
        if(index < color_map_.length){
            color_map_[index] = c;
            reds[index] = (byte)c.getRed();
            greens[index] = (byte)c.getGreen();
            blues[index] = (byte)c.getBlue();
            if(repaint_p){
                updateColorModel();
            }
            if(fractalProducer_ != null && repaint_p){
                refresher_ = createImage(fractalProducer_);
                repaint();
            }
            return true;
        }
        return false;
    }
    /**
     * Fills a saturated hue rainbow whose layout depends on spec_.version.
     */
    void SetUpColorMap(){
        Color rainbow1;
        float colors_f = colors;
        // Start the rainbow with a purple band offset from red.
        int purple_offset = (int)((5.0f*colors_f)/6.0) + 12;
        // Version 1.4: entry i gets hue ((i+225) mod 256)/256, so entry 31 wraps to hue 0 (red).
        // Entries 0 and 1 are then overwritten below.
        if(spec_.version == 1.4){
            int rotation = 0;
            for(int i=0;i < colors;i++){
                rotation = i+purple_offset;
                // A single subtraction is enough because i+225 never exceeds 480.
                if(rotation >= colors){
                    rotation -= colors;
                }
                color_map_[i] = Color.getHSBColor(rotation/colors_f,1f,1f);
                reds[i] = (byte)color_map_[i].getRed();
                greens[i] = (byte)color_map_[i].getGreen();
                blues[i] = (byte)color_map_[i].getBlue();
            }
        } else{
            // Other versions divide hues by 255 and fill entries 254 down to 0 in reverse. Step i
            // writes entry 254-i, so i=31 (rotation 256 wrapping to 0) puts red at entry 223;
            // entry 255 becomes black below.
            colors_f = colors - 1;
            // last color (adjacent to red, minus 1)
            int lastColoredIndex = ((int)colors_f) - 1;
            // fill RGB arrays with colors from the last by its decrements
            for(int i=0;i < colors-1;i++){
                int rgbIndex = lastColoredIndex - i;
                int rotation = i+purple_offset;
                if(rotation >= colors){
                    rotation -= colors;
                }
                rainbow1 = Color.getHSBColor(rotation/colors_f,1f,1f);
                color_map_[rgbIndex] = rainbow1;
                reds[rgbIndex] = (byte)rainbow1.getRed();
                greens[rgbIndex] = (byte)rainbow1.getGreen();
                blues[rgbIndex] = (byte)rainbow1.getBlue();
            }
        }
        if(spec_.version == 1.4){
            color_map_[0] = new Color(1,1,1); // near black
            reds[0] = 1; greens[0] = 1;blues[0] = 1; // near black
            color_map_[1] = new Color(0,0,0); // black
            reds[1] = 0; greens[1] = 0; blues[1] = 0; // black
        } else{
            color_map_[255] = new Color(0,0,0); // black
            reds[255] = 0; greens[255] = 0; blues[255] = 0; // black
        }
    }
    /**
     * The parameters shadow the fields, and every caller passes the fields themselves. The loop
     * runs over the length of the red array, then the indexed model is rebuilt.
     */
    private void setColorMapFromRGB(byte[]reds,byte[]greens,byte[]blues){
        for(int i=0;i < reds.length;i++){
            color_map_[i] = new Color(PosByte.asInt(reds[i]),PosByte
                    .asInt(greens[i]),PosByte.asInt(blues[i]));
        }
        updateColorModel();
    }
    /**
     * Copies the source canvas's indexed model into this canvas's byte arrays, then rebuilds the
     * Color entries and models from them.
     */
    public void set256ColorMapFromCanvas(JQCanvas sourceCanvas){
        IndexColorModel model256 = sourceCanvas.colorModel256();
        model256.getReds(reds);
        model256.getGreens(greens);
        model256.getBlues(blues);
        setColorMapFromRGB(reds,greens,blues);
    }
    public boolean imageExistsP(){
        return (refresher_ != null);
    }
    /**
     * Always encodes the producer's byte pixels with the 256-color indexed model, whichever model
     * the display uses.
     */
    public GIFEncoder createGIFEncoder() throws AWTException{
        return new GIFEncoder(spec_.pix_width,spec_.pix_height,pixels(),
                colorModel256());
    }
    /**
     * Resets the preparation type and asks any producer to stop its work.
     */
    public void stop(){
        typeOfImagePreparation_ = COMPUTED;
        if(fractalProducer_ != null){
            fractalProducer_.stop();
        }
    }
    public boolean everDrawnP(){
        return ever_drawn_p;
    }
    public void setEverDrawnPFalse(){
        ever_drawn_p = false;
    }
    /**
     * True only when a loop with this name exists, a trap frame exists, and that loop accepts trap
     * GIFs.
     */
    private boolean trapImageProducerP(String which){
        JQLooper looper = jQCentral_.findLoopObject(which);
        if(looper != null && jQCentral_.getTrapFrame() != null){
            return looper.acceptsTrapGif();
        }
        return false;
    }
    /**
     * The trap check takes precedence over rangeOver; otherwise rangeOver picks the producer
     * class. An unknown value is reported and specArg.rangeOver is reset to CENTER, so the spec is
     * corrected as well.
     */
    private Q1ImageProducer createImageProducer(FractalSpec specArg){
        if(trapImageProducerP(specArg.which)){
            return new TrapImageProducer(specArg,this,jQCentral_
                    .getTrapFrame());
        }
        if((specArg.rangeOver==FractalSpec.CENTER)){
            return new Q1ImageProducer(specArg,this);
        } else if(specArg.rangeOver==FractalSpec.COEFF){
            return new Q2ImageProducer(specArg,this);
        } else if(specArg.rangeOver==FractalSpec.TRANS){
            return new Q3ImageProducer(specArg,this);
        } else{
            jQCentral_.message(
                    "JQCanvas:: specArg.rangeOver had illegal value"
                            +specArg.rangeOver,true);
            specArg.rangeOver = FractalSpec.CENTER;
            return new Q1ImageProducer(specArg,this);
        }
    }
    /**
     * Makes the same choice of producer class, but builds it from an existing image, as after a
     * GIF load.
     */
    private Q1ImageProducer createImageProducer(Image refresher,
            FractalSpec specArg){
        if(trapImageProducerP(specArg.which)){
            return new TrapImageProducer(refresher,specArg,
                    this,jQCentral_.getTrapFrame());
        }
        if(specArg.rangeOver==FractalSpec.CENTER){
            return new Q1ImageProducer(refresher,specArg,this);
        } else if(specArg.rangeOver==FractalSpec.COEFF){
            return new Q2ImageProducer(refresher,specArg,this);
        } else if(specArg.rangeOver==FractalSpec.TRANS){
            return new Q3ImageProducer(refresher,specArg,this);
        } else{
            jQCentral_.message(
                    "JQCanvas:: specArg.rangeOver had illegal value"
                            +specArg.rangeOver,true);
            specArg.rangeOver = FractalSpec.CENTER;
            return new Q1ImageProducer(refresher,specArg,this);
        }
    }
    /**
     * When nothing changed (equal spec, already drawn, no forced redraw), spec_ is left as it is
     * and only passed on with a false flag. Otherwise the arguments are copied in and the producer
     * is discarded and rebuilt if the size, rangeOver, color mode or trap status changed.
     */
    public void setParameters(FractalSpec specArg){
        parameter_change_p_ = (! spec_.equal_p(specArg)
                || ! ever_drawn_p || other_change_requires_redraw_p_);
        other_change_requires_redraw_p_ = false;
        // Captured before assign_from overwrites them, so the comparisons below see the old
        // values.
        int old_pix_width = spec_.pix_width;
        int old_pix_height = spec_.pix_height;
        int old_rangeOver = spec_.rangeOver;
        boolean old_colorsIs256_p = spec_.colorsIs256_p;
        if(parameter_change_p_){
            spec_.assign_from(specArg);
            // spec_ contains no reference to 'specArg' after this point.
            refresher_ = null;
            if(spec_.pix_width < min_pix_width_)
                spec_.pix_width = min_pix_width_;
            if(spec_.pix_height < min_pix_width_)
                spec_.pix_height = min_pix_width_;
            Rectangle canvas_size = getBounds();
            if(old_pix_width != spec_.pix_width
                    || old_pix_height != spec_.pix_height
                    || old_rangeOver != spec_.rangeOver){
                fractalProducer_ = null;
            }
            // Reads the name from specArg; a null or empty name falls back to Loop22.
            spec_.which = ((specArg.which==null 
                    || specArg.which.length()==0)? "Loop22": specArg.which);
            if(old_colorsIs256_p != spec_.colorsIs256_p){
                updateColorModel();
                fractalProducer_ = null;
            }
            if(fractalProducer_ != null){
                if(fractalProducer_.trapImageProducerP() !=
                    trapImageProducerP(spec_.which)){
                    fractalProducer_ = null;
                }
            }
            // Null out 'fractalProducer_' as a signal to create a new one.
            if(fractalProducer_==null){
                // Requests a collection before a new producer is allocated.
                System.gc(); // recover unused memory
                fractalProducer_ = createImageProducer(spec_);
            }
            // Snap the number of points per pixel to 1, 2, 4 or 9.
            if(spec_.pts_per_pixel >= 9){
                spec_.pts_per_pixel = 9;
            } else if(spec_.pts_per_pixel >= 4){
                spec_.pts_per_pixel = 4;
            } else if(spec_.pts_per_pixel >= 2){
                spec_.pts_per_pixel = 2;
            } else{
                spec_.pts_per_pixel = 1;
            }
            // A 400-wide canvas showing a 300-wide image gives an offset of 50; an image wider
            // than the canvas gives 0.
            h_offset_ = Math.max(0,(canvas_size.width - spec_.pix_width)/2);
            v_offset_ = Math.max(0,(canvas_size.height
                    - spec_.pix_height)/2);
        }
        // Runs even when nothing changed, and before the producer receives the spec.
        spec_.correctScale();
        // Pass the parameters to the fractal producer, but don't
        // modify the parameters object that came from the GUI.
        fractalProducer_.setParameters(spec_,parameter_change_p_);
    }
    public JQCentral jQCentral(){
        return jQCentral_;
    }
    /**
     * Synchronized on this canvas, like the interlock check in run, so two draws cannot both set
     * the interlock.
     */
    public synchronized void threaded_paint_fractal(){
        // If a draw is already in progress,
        //   just toss this invocation of the method.
        if(drawing_p()){
            jQCentral_.message(
            "Draw on this canvas already in progress.",false);
            return;
        }
        // Version 2.0 selects the newer palette branches in the version checks elsewhere in this
        // class.
        spec_.version = 2.0; 
        // Reflect the fact that we are not doing
        // old-style calculations.
        String threadName = "image process "+who_am_i_;
        runner_ = new Thread(this,threadName);
        runner_.setPriority(Thread.MIN_PRIORITY);
        runner_.start();
    }
    /**
     * False when there is no producer.
     */
    public boolean drawing_p(){
        if((fractalProducer_ != null)
                && fractalProducer_.drawingFractalInterlock_p()){
            return true;
        }
        return false;
    }
    public void run(){
        // We are going to write a bunch of stuff on to the Canvas so
        // get a Graphics object
        Graphics gr = getGraphics();
        if(gr != null){
            // clear the canvas before drawing
            gr.clearRect(0,0,getSize().width,getSize().height);
        }
        // Interlaced images of odd height stop one row earlier, so for a 99-row image last_row is
        // 97, or 98 with hifi_p.
        int last_row = fractalProducer_.spec_.pix_height
                - 1
                - (fractalProducer_.spec_.hifi_p
                   || fractalProducer_.spec_.pix_height % 2 == 0 ? 0: 1);
        boolean justDidAdvance = false;
        // Draws when there is no image yet or the producer has not reached the last row; otherwise
        // it only advances any running sequence.
        if(refresher_ == null
                || fractalProducer_.last_row_drawn_ < last_row){
            if(jQCentral_.loggingP()){
                jQCentral_.writeToLog(spec_);
            }
            // The check and the setting of the interlock share one lock, so a concurrent call sees
            // the draw as in progress.
            synchronized(this){
                if(drawing_p()){
                    jQCentral_.message(
                            "Draw on this canvas already in progress..",
                            false);
                    return;
                }
                fractalProducer_.setDrawingFractalInterlock_p(true);
            }
            // Do the drawing and create the data structures
            // necessary for fast redraw.
            fractalProducer_.drawTheFractal();
            // Now we shall be waiting until fractalProducer_ gets
            // done with the serious (compute intensive) work
            // of building the fractal.
            while(fractalProducer_.drawingFractalInterlock_p()){
                try{
                    Thread.sleep(2000);
                } catch(Throwable exception){
                }
            }
            refresher_ = createImage(fractalProducer_);
            // Advances a sequence only when the producer reports the last row drawn.
            if(fractalProducer_.lastRowDrawnP()){
                jQFrame_.autoAdvance(spec_);
            }
        } else{
            jQFrame_.autoAdvance(spec_);
        }
        repaint();
    }
    public void paint( Graphics g ){
        // Nothing to show until a draw has been requested or a first image exists.
        if( ! ever_drawn_p && ! parameter_change_p_){
            return;
        }
        Rectangle canvas_size = getBounds();
        h_offset_ = Math.max(0,(canvas_size.width - spec_.pix_width)/2);
        v_offset_ = Math.max(0,(canvas_size.height - spec_.pix_height)/2);
        if(refresher_ != null){
            if(fractalProducer_ != null){
                // Same last-row formula as run, so completion is judged the same way in both
                // places.
                int last_row = fractalProducer_.spec_.pix_height - 1
                        - (fractalProducer_.spec_.hifi_p
                           || fractalProducer_.spec_.pix_height % 2 == 0 ? 0: 1);
                if( fractalProducer_.last_row_drawn_ == last_row 
                        && stop_requires_new_image){
                    stop_requires_new_image = false;
                    refresher_ = createImage(fractalProducer_);
                }
                // Drawn here only when a producer exists; the branch below handles the case with
                // no producer.
                g.drawImage(refresher_,h_offset_,v_offset_,this);
            }
            ever_drawn_p = true;
            jQFrame_.setEnableSaveMenu(ever_drawn_p);
            // Without a producer (e.g. after loading a GIF), draw the
            // image and build a producer from it.
            if(fractalProducer_ == null){
                g.drawImage(refresher_,h_offset_,v_offset_,this);
                // Builds a producer from the loaded image so that later palette edits and clicks
                // have pixel data to work on.
                createDummyProducer();
            }
        }
        // The box takes precedence over the cross, and each is cleared once drawn, so an overlay
        // shows only on the paint after its request.
        if(drawBox_p){
            drawBox(g);
        } else if(drawCross_p){
            drawCross(g);
        }
    }
    /**
     * Arguments are in image coordinates; the offsets are added now, so the box stays at this
     * canvas position even if the offsets change later.
     */
    public void drawBoxFlag(int lox,int loy,int hix,int hiy){
        drawBox_p = true;
        box_low_x = lox+h_offset_;
        box_low_y = loy+v_offset_;
        box_hi_x = hix+h_offset_;
        box_hi_y = hiy+v_offset_;
        repaint();
    }
    private void drawBox(Graphics g){
        // Draw a box shape on the canvas
        g.setColor(Color.white);
        g.drawLine(box_low_x,box_low_y,box_hi_x,box_low_y);
        g.drawLine(box_low_x,box_hi_y,box_hi_x,box_hi_y);
        g.drawLine(box_low_x,box_low_y,box_low_x,box_hi_y);
        g.drawLine(box_hi_x,box_low_y,box_hi_x,box_hi_y);
        drawBox_p = false;
    }
    public void drawCrossFlag(int x,int y){
        drawCross_p = true;
        box_low_x = x+h_offset_;
        box_low_y = y+v_offset_;
        repaint();
    }
    private void drawCross(Graphics g){ /**
         * Draw a cross shape on the canvas, taking care not to draw
         * outside the image regions
         */
        g.setColor(Color.white);
        int pwh = spec_.pix_width + h_offset_;
        int pwv = spec_.pix_height + v_offset_;
        // Each arm runs from 2 to 4 pixels out from the centre. With box_low_x 10 the horizontal
        // arms span 6 to 8 and 12 to 14, leaving a gap over the point.
        g.drawLine(box_low_x,Math.max(0,box_low_y-4),
                box_low_x,Math.max(0,box_low_y-2));
        g.drawLine(box_low_x,Math.min(pwv,box_low_y+4),
                box_low_x,Math.min(pwv,box_low_y+2));
        g.drawLine(Math.max(0,box_low_x-4),box_low_y,
                Math.max(0,box_low_x-2),box_low_y);
        g.drawLine(Math.min(pwh,box_low_x+4),box_low_y,
                Math.min(pwh,box_low_x+2),box_low_y);
        drawCross_p = false;
    }
    /**
     * Draws directly onto the canvas outside paint, in image coordinates. Returns false when
     * getGraphics yields null, which AWT does for a canvas that is not displayable.
     */
    public boolean keepCurrentDrawLine(int x1,int x2,int y,
            Color color){
        Graphics g = getGraphics();
        if(null == g){
            return false;
        }
        g.setColor(color);
        g.drawLine(h_offset_+x1,v_offset_+y,
                h_offset_+x2,v_offset_+y);
        g.dispose();
        return true;
    }
    public Image refresher(){
        return refresher_;
    }
    public void mouseClicked(MouseEvent e){
    }
    public void mouseEntered(MouseEvent e){
    }
    public void mouseExited(MouseEvent e){
    }
    public void mousePressed(MouseEvent evt){
            // Remember the location.
        drag_anchor_x = evt.getX();
        drag_anchor_y = evt.getY();
    }
    /**
     * Converts the gesture into a new spec. A drag zooms into the dragged box; a click is offered
     * to the central controller as a point, or else shows the palette entry of the clicked pixel.
     */
    public void mouseReleased(MouseEvent evt){
        if(jQFrame_.doingSequenceP()){
            // Don't register a mouse click if a sequence is
            // part way through.
            return;
        }
        // Indicate which canvas is active.
        jQCentral_.setActiveCanvas(this);
        int x = evt.getX(), y = evt.getY(), v_new_size, h_new_size;
        //  If no last mouse pressed event was asserted for the
        // mouse, then return without doing anything.
        if( drag_anchor_x < 0 ){
            drag_anchor_x = -1; // Set it and
            return;             // don't allow multiple mouseReleased()
        }                       // events to occur in response to the same
                                // mouse click.
        if( ! ever_drawn_p ){
            drag_anchor_x = -1;
            return;
        }
        // A copy, so the current spec stays untouched until the central controller applies new
        // parameters.
        FractalSpec new_parms = new FractalSpec(spec_);
        h_new_size = Math.abs(x - drag_anchor_x);
        v_new_size = Math.abs(y - drag_anchor_y);
        // We consider this a click unless the mouse was moved
        // substantially.
        boolean dragged_p = (h_new_size > 2 && v_new_size > 2);
        Dimension hVRatio = jQCentral_.getHVRatio();
        // Starting from the negative offsets turns the canvas midpoint into an image pixel
        // position: offset 50, press at 100, release at 140 gives -51 + 120 = 69.
        int center_x = -h_offset_ - 1;
        int center_y = -v_offset_ - 1;
        if(RatioDialog.offP(hVRatio)){
            // hVRatio says "turned off". The next statement also handles
            // the case where the mouse is dragging in the negative
            // coordinate direction.
            center_x += (x+drag_anchor_x)/2;
            center_y += (y+drag_anchor_y)/2;
        } else{ // hVRatio is on against a specified aspect ratio.
            // With a 4:3 ratio and a 50 by 20 drag, the multipliers are round(12.5)=13 and
            // round(6.67)=7; the larger, 13, gives a 52 by 39 box extending from the anchor toward
            // the release point.
            int width_mult = Math.round((float)h_new_size/hVRatio.width);
            int height_mult = Math.round(
                    (float)v_new_size/hVRatio.height);
            int max_mult = Math.max(width_mult,height_mult);
            h_new_size = max_mult*hVRatio.width;
            v_new_size = max_mult*hVRatio.height;
            // Modify 'center_x' and 'center_y' to measure the
            // center of the capture rectangle in pixels
            // relative to the canvas.
            if(x > drag_anchor_x){
                center_x += drag_anchor_x+h_new_size/2;
            } else{
                center_x += drag_anchor_x-h_new_size/2;
            }
            if(y > drag_anchor_y){
                center_y += drag_anchor_y+v_new_size/2;
            } else{
                center_y += drag_anchor_y-v_new_size/2;
            }
        }
            // Must compute 'h_inter_pixel_spaces' and
            // 'v_inter_pixel_spaces', the number of horizontal
            // and vertical spaces between the pixels of an image
            // compositing the panels together.
        int h_inter_pixel_spaces = spec_.pix_width*spec_.panels-1;
        int v_inter_pixel_spaces = spec_.pix_height*spec_.panels-1;
        int pix_rt_of_abs_center = center_x
                -(h_inter_pixel_spaces/2)
                +(spec_.panel_x*spec_.pix_width);
        int pix_above_abs_center = -center_y
                +(v_inter_pixel_spaces/2)
                -(spec_.panel_y*spec_.pix_height);
        // The producer's per-pixel steps incx and incy, scaled by the pixel offsets, move
        // whichever quantity the image ranges over.
        if(new_parms.rangeOver==FractalSpec.COEFF){ // Across coeffs
            new_parms.coeff.plus_equal(
                    fractalProducer_.incx.times_scalar( 
                            pix_rt_of_abs_center));
            new_parms.coeff.plus_equal(
                    fractalProducer_.incy.times_scalar( 
                            pix_above_abs_center));
        } else if(new_parms.rangeOver==FractalSpec.TRANS){ // Across trans
            new_parms.trans.plus_equal(
                    fractalProducer_.incx.times_scalar( 
                            pix_rt_of_abs_center));
            new_parms.trans.plus_equal(
                    fractalProducer_.incy.times_scalar( 
                            pix_above_abs_center));
        } else{ // Default, across centers
            new_parms.center.plus_equal(
                    fractalProducer_.incx.times_scalar( 
                            pix_rt_of_abs_center));
            new_parms.center.plus_equal(
                    fractalProducer_.incy.times_scalar( 
                            pix_above_abs_center));
        }
        new_parms.correctScale();
        drag_anchor_x = -1; // Reset drag indicator
        // The target size comes from the parameter frame, or from the current image when the frame
        // reports no positive size.
        if(dragged_p){
            double parmWidth = jQCentral_.parmFramePixelsWide();
            double parmHeight = jQCentral_.parmFramePixelsHigh();
            if(parmWidth <= 0.0 || parmHeight <= 0.0){
                parmWidth = spec_.pix_width;
                parmHeight = spec_.pix_height;
            }
            if(RatioDialog.offP(hVRatio)){
                // Gives the new image the same pixel area as the target: 300 by 300 with a 60 by
                // 40 drag gives sqrt(90000/2400)=6.124, so 367 by 245.
                double inflationD = Math.sqrt((parmWidth*parmHeight)
                    / ((float)h_new_size*v_new_size));
                new_parms.pix_width = (int)Math
                    .round(h_new_size*inflationD);
                new_parms.pix_height = (int)Math
                    .round(v_new_size*inflationD);
            } else{
                // With the ratio on, the multiplier is rounded to an integer: 300 by 300 with 4:3
                // gives sqrt(7500)=86.6, rounded to 87, so 348 by 261.
                double inflationD = Math.sqrt((parmWidth*parmHeight)
                    / ((float)hVRatio.width*hVRatio.height));
                new_parms.pix_width = hVRatio.width
                    * (int)Math.round(inflationD);
                new_parms.pix_height = hVRatio.height
                    * (int)Math.round(inflationD);
            }
            int h_half_size = h_new_size/2;
            int v_half_size = v_new_size/2;
            drawBoxFlag(center_x-h_half_size,
                        center_y-v_half_size,
                        center_x+h_half_size,
                        center_y+v_half_size);
            // Scales the range by the dragged width over the image's spaces: a 60-pixel drag on a
            // 300-pixel image gives range*60/299.
            new_parms.range = (h_new_size * new_parms.range)
                    / h_inter_pixel_spaces;
            jQCentral_.setParameters(new_parms);
            jQCentral_.setParmFramePanelFields(1,0,0);
        } else{ // Registered a click instead of a drag
            drawCrossFlag(center_x,center_y);
            int parmFramePanels = jQCentral_.parmFramePanels();
            boolean pointUsed_p = jQCentral_.receivePoint(this,new_parms);
            if(pointUsed_p){
                jQCentral_.message("JQCanvas.mouseReleased pointUsed_p",false);
                // When the panel counts match, the frame is reset to one panel with the range of a
                // single panel.
                if(parmFramePanels == spec_.panels){
                    jQCentral_.setParmFramePanelFields(1,0,0);
                    jQCentral_.setParmFrameRange(spec_.range/spec_.panels);
                } else if(parmFramePanels > 1){
                    jQCentral_.receivePoint(this,spec_);
                    double fractionRightOfLeftEdge = 0.5 +
                          ((double)pix_rt_of_abs_center
                          / (spec_.pix_width*spec_.panels));
                    double fractionDownFromTop = 0.5 -
                          ((double)pix_above_abs_center
                          / (spec_.pix_height*spec_.panels));
                    int x_panel = (int)(fractionRightOfLeftEdge 
                          * parmFramePanels);
                    int y_panel = (int)(fractionDownFromTop 
                          * parmFramePanels);
                    jQCentral_.setParmFramePanelFields(
                            parmFramePanels,x_panel,y_panel);
                }
            }else if(jQCentral_.activeCanvasP(this)){
                jQCentral_.message(
                "JQCanvas.mouseReleased pointUsed_p FALSE",false);
                // The user's click might have been a request to see
                // the color map entry for the color of the clicked pixel
                if(center_x < 0)
                    center_x = 0;
                if(center_y < 0)
                    center_y = 0;
                if(center_x >= spec_.pix_width)
                    center_x = spec_.pix_width-1;
                if(center_y >= spec_.pix_height)
                    center_y = spec_.pix_height-1;
                int color_map_index = fractalProducer_
                        .colorIndexAt(center_x,center_y);
                // Indices outside 0 to 255 show nothing.
                if(color_map_index < 0 
                        || color_map_index > colors-1){
                    // Index outside the color map: nothing to show.
                } else{
                    Color c = getColorAt(color_map_index);
                    jQCentral_.setFocusOfColorMapEditor(color_map_index,c,true);
                }
            }
        }
    }
    /**
     * Advances any running sequence and reports completion.
     */
    public void startProductionFinished(){
        jQFrame_.autoAdvance(spec_);
        jQCentral_.message("Image complete.",false);
    }
    /**
     * Prints the names of the set flags; ALLBITS together with WIDTH prints " ALLBITS WIDTH".
     */
    public void whichBits(int flags){
        // Disseminate the flags
        String abort = ((flags & ImageObserver.ABORT)!= 0? " ABORT": "");
        String allbits = ((flags & ImageObserver.ALLBITS)!=0? " ALLBITS"
            : "");
        String error = ((flags & ImageObserver.ERROR)!=0? " ERROR": "");
        String framebits = ((flags & ImageObserver.FRAMEBITS)!=0? " FRAMEBITS"
            : "");
        String height = ((flags & ImageObserver.HEIGHT)!=0? " HEIGHT": "");
        String properties = ((flags & ImageObserver.PROPERTIES)!=0? " PROPERTIES"
            : "");
        String somebits = ((flags & ImageObserver.SOMEBITS)!=0? " SOMEBITS"
            : "");
        String width = ((flags & ImageObserver.WIDTH)!=0? " WIDTH": "");
        System.out.println("JQCanvas::whichBits on update:"+abort+allbits+error
                +framebits+height+properties+somebits+width);
    }
    /**
     * Returning true asks AWT for further updates. Until ALLBITS arrives it keeps returning true;
     * once it arrives, a pending GIF load is finished and false ends the updates.
     */
    public boolean imageUpdate(Image img,int infoflags,int x,int y,int width,
            int height){
        super.imageUpdate(img,infoflags,x,y,width,height);
        if((infoflags & ImageObserver.ALLBITS)>0){
            switch(typeOfImagePreparation_){
                case LOAD_GIF:
                    finishLoadGIF();
                    break;
                default:
                    break;
            }
        } else{
            return true;
        }
        return false;
    }
    /**
     * The palette comes from the decoder's RGB triples: a 768-byte table gives 256 colors. With a
     * shorter table the entries beyond it keep their earlier values. prepareImage returns true
     * when the image is already complete; otherwise imageUpdate calls finishLoadGIF later. Always
     * returns true.
     */
    public boolean loadGIF(String pathname, FractalSpec args,
            RGBxSizeSequence rgbSequence){
        spec_ = args; // Note that spec_ is assigned the same
                      // reference which is given to the caller.
                      // Modifications of spec_ after that point
                      // affect the caller's object.
        int bound = rgbSequence.byteTable.length / 3;
        if(bound < colors){
            jQCentral_.message(
                  "JQCanvas::loadGIF only got "
                  +bound+" colors.",true);
        }
        for(int i = 0;i < bound;i++){
            int ix3 = 3*i;
            reds[i] = rgbSequence.byteTable[ix3];
            greens[i] = rgbSequence.byteTable[ix3 + 1];
            blues[i] = rgbSequence.byteTable[ix3 + 2];
        }
        setColorMapFromRGB(reds,greens,blues);
        updateColorModel();
        typeOfImagePreparation_ = LOAD_GIF;
        refresher_ = getToolkit().getImage(pathname);
        if(prepareImage(refresher_, this)){
            finishLoadGIF();
        }
        return true;
    }
    /**
     * Same steps as the path version, but the image is fetched from a URL.
     */
    public boolean loadGIF(URL url,FractalSpec args,
            RGBxSizeSequence rgbSequence){
        spec_ = args; // Note that spec_ is assigned the same
                   // reference which is given to the caller.
                   // Modifications of spec_ after that point
                   // affect the caller's object.
        int bound = rgbSequence.byteTable.length / 3;
        if(bound < colors){
            jQCentral_.message(
                  "JQCanvas::loadGIF only got "
                  +bound+" colors.",true);
        }
        for(int i = 0;i < bound;i++){
            int ix3 = 3*i;
            reds[i] = rgbSequence.byteTable[ix3];
            greens[i] = rgbSequence.byteTable[ix3 + 1];
            blues[i] = rgbSequence.byteTable[ix3 + 2];
        }
        setColorMapFromRGB(reds,greens,blues);
        updateColorModel();
        typeOfImagePreparation_ = LOAD_GIF;
        refresher_ = getToolkit().getImage(url);
        // Monitor progress of image preparation with
        // method imageUpdate().
        if(prepareImage(refresher_, this)){ 
            // It may have happened on the call.
            finishLoadGIF();
        }
        return true;
    }
    /**
     * Marks the canvas as drawn and enables saving. The size check only reports a mismatch and
     * keeps the spec as it is. Clearing the producer before repainting makes paint build one from
     * the loaded image.
     */
    private void finishLoadGIF(){
        typeOfImagePreparation_ = COMPUTED;
        parameter_change_p_ = false;
        ever_drawn_p = true;
        jQFrame_.setEnableSaveMenu(ever_drawn_p);
        stop_requires_new_image = false;
        int w = refresher_.getWidth(this);
        int h = refresher_.getHeight(this);
        if((h != spec_.pix_height)||(w != spec_.pix_width)){
            jQCentral_.message("JQCanvas has noted that the image is "
                +w+" by "+h+" but the draw parameters are " 
                +"set to "+spec_.pix_width+" by "+spec_.pix_height+".", true);
        }
        jQCentral_.updateColorMapEd(false, this);
        updateColorModel();
        fractalProducer_ = null;
        repaint();
    }
    /**
     * For version 1.4, entry 0 is forced back to the near-black (1,1,1) used by that palette
     * layout before the Color entries and models are rebuilt.
     */
    private void createDummyProducer(){
        System.gc();
        fractalProducer_ = createImageProducer(refresher_,spec_);
        if(spec_.version == 1.4){
            reds[0] = greens[0] = blues[0] = 1;
        }
        setColorMapFromRGB(reds, greens, blues); 
        updateColorModel();
        typeOfImagePreparation_ = COMPUTED;
        
    }
    /**
     * The 'colors' parameter hides the field and holds packed 0xRRGGBB values; indices must be at
     * least as long. Each color maps to the first palette entry whose bytes match, so duplicate
     * palette entries resolve to the lowest index.
     */
    public void colorArrayToIndexArray(int[] colors, byte[] indices){
        int index = 0;
        int searchStart = 0;
        int errors = 0;
        // Version 1.4 fixes element 0 at index 0 and never matches entry 0 for the others.
        if(spec_.version == 1.4){
            indices[0] = 0;
            index = 1;
            searchStart = 1;
        }
        for(;index < colors.length;index++){
            byte r = (byte)((colors[index] >> 16) & 0xff);
            byte g = (byte)((colors[index] >>  8) & 0xff);
            byte b = (byte)((colors[index]      ) & 0xff);
            int search;
            for(search = searchStart; search < reds.length; search++){
                if(reds[search]==r && greens[search]==g && blues[search]==b){
                    indices[index] = (byte)search;
                    break;
                }
            }
            if(search >= reds.length){
                errors++;
                if(errors <= 30){
                    jQCentral_.message("JQCanvas::colorArrayToIndexArray " 
                            +"failed to find ("
                            + r + ", " + g + ", " + b 
                            + ") at index=" + index, true);
                }
                // Unmatched colors become index 1 (black in 1.4), or -1, whose unsigned value 255
                // is black in the newer layout.
                if(spec_.version==1.4){
                    indices[index] = 1;
                }else{
                    indices[index] = -1;
                }
            }
        }
        // With 45 failures, 30 are reported one by one, followed by one summary saying "suppressed
        // 15 times".
        if(errors > 30){
            jQCentral_.message("JQCanvas::colorArrayToIndexArray failed... " +
                "suppressed "+(errors - 30)+" times.", true);
        }
    }
}
