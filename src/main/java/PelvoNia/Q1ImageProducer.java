/*
 * Computes a quaternion fractal pixel by pixel into a byte colour-index buffer, plus an RGB int
 * buffer when not in 256-colour mode, and hands the result to AWT ImageConsumers. drawTheFractal
 * starts a thread whose run() calls hifiScan, which computes every row, or scan, which computes
 * every second row of each block of eight and fills the rows between them guided by the values
 * recorded above and below. Each sample comes from the JQLooper set in setParameters, may be
 * supersampled, and is turned into a colour by pixout or frDrawline. Those methods write the pixel
 * buffers and report to the parent canvas, whose refusal sets stop_p_. last_row_drawn_ and the
 * guide rows persist between runs, so an interrupted scan resumes where it stopped.
 */
package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements ImageProducer so AWT can pull the finished pixels, and Runnable so the fractal is
 * computed on its own thread rather than the caller's.
 */
class Q1ImageProducer implements ImageProducer, Runnable {
    final static int bitsPerByte = 8;
    final static int bitsPerInt = 32;
    
    /**
     * Used as the modulus for colour cycling and as a factor of clump, so changing it shifts every
     * escaping pixel's colour; index 255 is kept for interior black in 256-colour mode.
     */
    double NON_BLACKS = 255;    //  Number of non-black color indices; 254 for version 1.4 fractals.

    /**
     * Canvas that receives status messages, supplies palette colours and colour models, and is
     * told of every drawn span through keepCurrentDrawLine.
     */
    JQCanvas parent;
    /**
     * Consumers queued before any image exists; once ever_drawn_p is true, addConsumer serves new
     * consumers at once instead of queueing them.
     */
    Vector consumers = new Vector();
    /**
     * Passed unchanged to every consumer; nothing in this class adds entries.
     */
    Hashtable properties = new Hashtable();
    /**
     * width and height come from the spec at construction; every buffer is row-major, so pixel (x,
     * y) lives at x + y * width.
     */
    int width;
    int height;
    byte pixels_[];     //  Always used, either filled directly from fractal calculation or filled
                        //  from digesting 32-bit int[] pixels_.
    int intPixels_[];   //  Used if fractal calculation is done in colorsIs256_p==false mode.
    
    protected boolean stop_p_ = false; //  Set to true during computation, if user interrupts, e.g. by a change of parameters.
    /**
     * Guard that makes scan and hifiScan return at once while a draw is running; only run() clears
     * it.
     */
    protected boolean draw_in_progress_p_ = false;
    boolean drawingFractalInterlock_p_ = false; 
    /**
     * Set by setParameters; run() then resets last_row_drawn_ to -1 so the next draw starts over.
     */
    boolean parameter_change_p_ = false;
    boolean ever_drawn_p = false;       // Drawing has happened after creation => continuing from previous calc OK.
    /**
     * -1 means nothing drawn yet; otherwise scans resume after this row, and in interlaced mode
     * its value modulo 8 tells scan which rows of the current block remain.
     */
    int last_row_drawn_ = -1;
    /**
     * Public and replaced wholesale by setParameters, so readers see whichever spec was set last.
     */
    public FractalSpec spec_;
    /**
     * Double-precision copies of the spec's center, coeff and trans, refreshed in both
     * constructors and setParameters.
     */
    FastQuaternion specPoint = null, specCoeff = null, specTrans = null;
    static int min_pix_width_ = 9;
    /**
     * Interlaced scanning records ldivc values for block rows base+0, +2, +4, +6 and +8 in guide
     * rows 0 to 4; the odd rows are filled between them but never recorded.
     */
    static int guide_row_count = 5;
    BigQuaternion lox, hiy, incx, incy;    //   Computed parameters at full resolution.
    FastQuaternion loxFast,hiyFast,incxFast,incyFast;   //   The same, but double-precision.
    /**
     * Loops per colour step, set by computeLoxEtc as depth / (color_cycles * NON_BLACKS); with
     * depth 510, one cycle and 255 non-blacks, clump is 2, so 101 loops give ldivc 50.
     */
    double clump;
    /**
     * One row of ldivc values per guide row and one column per image column; the guided fills
     * compare freshly computed pixels with these.
     */
    Array2 guide;
    /**
     * Only set in setParameters, so that must run before any drawing method calls loop_once or
     * bigLoop_p.
     */
    JQLooper loop_function;

    FastQuaternion yFast=null, xFast=null, leftFast=null, pointFast=null, coeffFast=null, transFast=null;    //  Reused scratch values, so they are not recreated every pixel.

    /**
     * Allocates zeroed buffers and leaves last_row_drawn_ at -1 and ever_drawn_p false, so nothing
     * is drawn until setParameters supplies a looper and a change, after which the first scan
     * calls computeLoxEtc.
     */
    Q1ImageProducer(FractalSpec spec, JQCanvas canvas) {   //  For 1st-time construction from dialog interaction.
        parent = canvas;
        spec_ = new FractalSpec(spec);
        specPoint = spec_.center.fastQuaternionValue();
        specCoeff = spec_.coeff.fastQuaternionValue();
        specTrans = spec_.trans.fastQuaternionValue();
        if (spec_.version == 1.4) {
            NON_BLACKS = 254.0;
        }
        width = spec_.pix_width;
        height = spec_.pix_height;
        
        yFast = new FastQuaternion();
        xFast = new FastQuaternion();
        leftFast = new FastQuaternion();
        pointFast = new FastQuaternion();
        coeffFast = new FastQuaternion();
        transFast = new FastQuaternion();
        
        this.pixels_ = new byte[width * height];
        for (int i = 0; i < pixels_.length; i++)
            pixels_[i] = 0;

        // The int buffer is needed only for smooth colouring, where pixout and frDrawline write
        // RGB values directly.
        if (!spec_.colorsIs256_p) {
            intPixels_ = new int[width * height];
            for (int i = 0; i < intPixels_.length; i++)
                intPixels_[i] = 0;
        }
        // Guide rows are as wide as the image so each column has one recorded value.
        guide = new Array2(guide_row_count,width);
        lox = new BigQuaternion();
        hiy = new BigQuaternion();
        incx = new BigQuaternion();
        incy = new BigQuaternion();
        loxFast = new FastQuaternion();
        hiyFast = new FastQuaternion();
        incxFast = new FastQuaternion();
        incyFast = new FastQuaternion();
    }

    /**
     * Rebuilds a producer around an image already on screen: its pixels are grabbed and converted
     * to indices, the mapping is computed, and every row is marked drawn, so a later run() only
     * continues a scan rather than starting over.
     */
    Q1ImageProducer(Image refresher, FractalSpec spec, JQCanvas canvas)  {   //  For construction from an already existing image.
        parent = canvas;
        spec_ = new FractalSpec(spec);
        specPoint = spec_.center.fastQuaternionValue();
        specCoeff = spec_.coeff.fastQuaternionValue();
        specTrans = spec_.trans.fastQuaternionValue();
        if (spec_.version == 1.4) {
            NON_BLACKS = 254.0;
        }
        width = spec_.pix_width;
        height = spec_.pix_height;

        yFast = new FastQuaternion();
        xFast = new FastQuaternion();
        leftFast = new FastQuaternion();
        pointFast = new FastQuaternion();
        coeffFast = new FastQuaternion();
        transFast = new FastQuaternion();

        intPixels_ = new int[width * height];
        try {
            // Grabs the whole width by height area into intPixels_ with scanline stride width,
            // matching the row-major layout.
            PixelGrabber pg = new PixelGrabber(refresher,0,0,width,height,intPixels_,0,width);
            // grabPixels waits at most 10000 milliseconds; a false result means the grab did not
            // finish in time, which is only reported, not fatal.
            if (!pg.grabPixels(10000))
                parent.message("Q1ImageProducer failed to grab pixels from image after 10 seconds.",false);
            // The status bits are checked separately because a grab that returns in time may still
            // have ended with an error.
            if ((pg.status() & ImageObserver.ERROR) != 0)
                parent.message("Error while fetching image",true);
        } catch (Exception e) {
            parent.message("Error while reading image",true);
            e.printStackTrace();
        } catch (Throwable e) {
            parent.message("Throw-type Error while reading image",true);
        }
        
        //   Finished reading the image, now convert pixel color values to indices
        pixels_ = new byte[width * height];
        // Must run before intPixels_ is released below, since the indices are derived from the
        // grabbed RGB values.
        parent.colorArrayToIndexArray(intPixels_,pixels_);
        if( spec_.colorsIs256_p ) {
            // In 256-color mode the grabbed RGB values are only needed for the indices, so the int
            // buffer is then released.
            intPixels_ = null;
            System.gc();
        }
            
        guide = new Array2(guide_row_count,width);
        lox = new BigQuaternion();
        hiy = new BigQuaternion();
        incx = new BigQuaternion();
        incy = new BigQuaternion();
        loxFast = new FastQuaternion();
        hiyFast = new FastQuaternion();
        incxFast = new FastQuaternion();
        incyFast = new FastQuaternion();

        // Computes lox, hiy and the increments now, because last_row_drawn_ is set past -1 below
        // and the scans call computeLoxEtc only when it is -1.
        computeLoxEtc();
        stop_p_ = false;
        draw_in_progress_p_ = false;
        parameter_change_p_ = false;
        ever_drawn_p = true;
        // Marks every row as drawn, so hifiScan has no rows left to draw.
        last_row_drawn_ = height - 1;
    }

    /**
     * Reads a signed byte as 0..255; for example the byte -1 gives 256 - 1 = 255.
     */
    int intify(byte b) {
        return b<0 ? 256 + (int)b : (int)b;
    }

    /**
     * Version 1.4 counts down, so depth 100 and loops 30.7 give 70; other versions truncate and
     * cap at depth, giving 30.
     */
    int reverseLoops256(int depth,double loops) {  //  Version 1.4 fractals count loops in reverse.
        if (spec_.version == 1.4) {
            return depth - (int)loops;
        } else
                    return Math.min(depth,(int)loops);
    }

    /**
     * Same rule but keeps the fraction for smooth colouring: depth 100 and loops 30.7 give 69.3
     * for version 1.4, 30.7 otherwise.
     */
    double reverseLoopsMillions(int depth, double loops) {  //  Version 1.4 fractals count loops in reverse.
        if (spec_.version == 1.4) {
            return (double)depth - loops;
        } else
            return Math.min((double)depth,loops);
    }

    /**
     * Always false here; loop_once, big_loop_once and loopsAreColorIndexP are protected hooks
     * through which a subclass can change how each sample is obtained.
     */
    public boolean trapImageProducerP() {
        return false;
    }

    /**
     * One sample of the loop, used by call_loop_function; TrapImageProducer samples trapLoop here.
     */
    protected int loop_once(FastQuaternion point,FastQuaternion coeff,FastQuaternion trans, int depth) {
        return loop_function.loop(point,coeff,trans, depth);
    }

    /**
     * Arbitrary-precision counterpart of loop_once, used whenever the looper's bigLoop_p is true.
     */
    protected int big_loop_once(BigQuaternion point,BigQuaternion coeff,BigQuaternion trans,int depth) {
        return loop_function.bigLoop(point,coeff,trans,depth);
    }

    /**
     * True when loop results are color map indices rather than loop counts.
     */
    protected boolean loopsAreColorIndexP() {
        return loop_function.outputsColorIndexP();
    }

    /**
     * The flag is only stored here; run() clears it when a draw ends.
     */
    public void setDrawingFractalInterlock_p(boolean drawing_p) {
	    drawingFractalInterlock_p_ = drawing_p;
    }

    public boolean drawingFractalInterlock_p() {
	    return drawingFractalInterlock_p_;
    }

    /**
     * Returns the live array, so callers see later writes and remaps.
     */
    public byte[] pixels() {
        return pixels_;
    }

    public int[] intPixels() {
        return intPixels_;
    }

    /**
     * pixelMap must have at least 256 entries, one for each byte value read as 0..255; only
     * pixels_ is remapped, intPixels_ is left as it is.
     */
    public void remapPixelIndices(int[] pixelMap) {

        for (int i = 0; i < pixels_.length; i++) {
            int oldIndex = pixels_[i];
            if (oldIndex < 0)
                oldIndex += 256;
            int newIndex = pixelMap[oldIndex];
            // Stores 0..255 back in signed form: 200 becomes -56, which reads back as 200.
            pixels_[i] = (byte)(newIndex > 127 ? newIndex - 256 : newIndex);
        }
    }

    /**
     * Samples a pixel once, or several times for anti-aliasing: 2 gives two samples, 3 or 4 (and
     * any other value up to 4) a 2 by 2 grid at half-pixel steps, and above 4 a 3 by 3 grid at
     * third-pixel steps. The sample nearest the mean is returned. For samples 10, 12, 40, 42 the
     * mean is 26 and 12 wins, because 40 ties at distance 14 and only a strictly closer value
     * replaces the current pick.
     */
    public double call_loop_function(FastQuaternion point_in,FastQuaternion coeff,FastQuaternion trans, int depth) {
        if (spec_.pts_per_pixel == 1) { //  Handle most common case explicitly
            return loop_once(point_in,coeff,trans, depth);
        } //   Else, handle anti-aliasing ....

        FastQuaternion pointA = new FastQuaternion(point_in);

        Vector answers = new Vector(9);
        double loops = 0;

        if (spec_.pts_per_pixel == 2) {
            FastQuaternion halfx = incxFast.times_scalar(0.5);
            FastQuaternion halfy = incyFast.times_scalar(0.5);
            loops = loop_once(pointA,coeff,trans, depth);
            answers.addElement(new Double(loops));
            // plus_equal returns its receiver, so the chain moves pointA by half of incx and then
            // half of incy for the second sample.
            pointA.plus_equal(halfx).plus_equal(halfy);
            loops = loop_once(pointA,coeff,trans, depth);
            answers.addElement(new Double(loops));
        } else if (spec_.pts_per_pixel <= 4) {
            FastQuaternion halfx = incxFast.times_scalar(0.5);
            FastQuaternion halfy = incyFast.times_scalar(0.5);
            FastQuaternion point2 = pointA.plus(halfx);
            // Runs for i = 0 and 1, taking two samples per sub-row and stepping both points by
            // half of incy between sub-rows, for four samples in all.
            for (int i = 0; true; i++) {
                loops = loop_once(pointA,coeff,trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_once(point2,coeff,trans, depth);
                answers.addElement(new Double(loops));
                if (i == 1)
                    break;
                pointA.plus_equal(halfy); 
                point2.plus_equal(halfy);
            }
        } else if (spec_.pts_per_pixel > 4) {
            // Three sub-rows of three samples each make nine samples, which matches the vector's
            // initial capacity.
            FastQuaternion thirdx = incxFast.times_scalar(0.333333333333);
            FastQuaternion thirdy = incyFast.times_scalar(0.333333333333);
            FastQuaternion point2 = pointA.plus(thirdx);
            FastQuaternion point3 = point2.plus(thirdx);
            for (int i = 0; true; i++) {
                loops = loop_once(pointA,coeff,trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_once(point2,coeff,trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_once(point3,coeff,trans, depth);
                answers.addElement(new Double(loops));
                if (i == 2)
                    break;
                pointA.plus_equal(thirdy); 
                point2.plus_equal(thirdy); 
                point3.plus_equal(thirdy);
            }
        }

        //   Process sample points.  We choose the value closest to the average rather than the average itself,
        //   which would give blurry results.
        int numAnswers = answers.size();
        if (numAnswers <= 0) {
            parent.message("Q1ImageProducer::call_loop_function error: "+spec_.pts_per_pixel,true);
            return loop_once(pointA,coeff,trans, depth);
        }

        // The sum is reused as the mean, and the first sample is the starting pick, so ties keep
        // the earlier sample.
        loops = 0;
        for (int j = 0; j < numAnswers; j++) {  //  Accumulate the average.
            loops += ((Double)answers.elementAt(j)).doubleValue();
        }
        double average = loops / numAnswers;
        loops = ((Double)answers.firstElement()).doubleValue();     //  Initialize to 1st entry.
        for (int k = 1; k < numAnswers; k++) {
            if (Math.abs(((Double)answers.elementAt(k)).doubleValue() - average) < Math.abs(loops - average))
                loops = ((Double)answers.elementAt(k)).doubleValue();
        }
        // Rounded in 256-colour mode because the colouring methods then truncate the value to an
        // int.
        if (spec_.colorsIs256_p)
            return Math.round(loops);
        else
            return loops;
    }

    /**
     * BigQuaternion version of call_loop_function with the same sampling grids and nearest-to-mean
     * choice, except that any pts_per_pixel of 1 or less takes a single sample here.
     */
    public double call_big_loop_function(BigQuaternion point_in,BigQuaternion coeff,BigQuaternion trans,int depth) {
        if (spec_.pts_per_pixel <= 1) { //  Handle most common case explicitly
            return big_loop_once(point_in,coeff,trans,depth);
        } //   Else, handle anti-aliasing ....
        
        BigQuaternion pointA = new BigQuaternion(point_in);
        Vector answers = new Vector(9);
        double loops = 0;

        if (spec_.pts_per_pixel == 2) {
            BigQuaternion halfx = incx.times_scalar(0.5);
            BigQuaternion halfy = incy.times_scalar(0.5);
            loops = big_loop_once(pointA,coeff,trans,depth);
            answers.addElement(new Double(loops));
            pointA.plus_equal(halfx).plus_equal(halfy);
            loops = big_loop_once(pointA,coeff,trans,depth);
            answers.addElement(new Double(loops));
        } 
        else if (spec_.pts_per_pixel <= 4) {
            BigQuaternion halfx = incx.times_scalar(0.5);
            BigQuaternion halfy = incy.times_scalar(0.5);
            BigQuaternion point2 = pointA.plus(halfx);
            for (int i = 0; true; i++) {
                loops = big_loop_once(pointA,coeff,trans,depth);
                answers.addElement(new Double(loops));
                loops = big_loop_once(point2,coeff,trans,depth);
                answers.addElement(new Double(loops));
                if (i == 1)
                    break;
                pointA.plus_equal(halfy); 
                point2.plus_equal(halfy);
            }
        } 
        // The branches exclude one another by value, so this separate if picks the same grid as an
        // else-if would.
        if (spec_.pts_per_pixel > 4) {
            BigQuaternion thirdx = incx.times_scalar(0.333333333333);
            BigQuaternion thirdy = incy.times_scalar(0.333333333333);
            BigQuaternion point2 = pointA.plus(thirdx);
            BigQuaternion point3 = point2.plus(thirdx);
            for (int i = 0; true; i++) {
                loops = big_loop_once(pointA,coeff,trans,depth);
                answers.addElement(new Double(loops));
                loops = big_loop_once(point2,coeff,trans,depth);
                answers.addElement(new Double(loops));
                loops = big_loop_once(point3,coeff,trans,depth);
                answers.addElement(new Double(loops));
                if (i == 2)
                    break;
                pointA.plus_equal(thirdy); 
                point2.plus_equal(thirdy); 
                point3.plus_equal(thirdy);
            }
        }

        //   Process sample points.  We choose the value closest to the average rather than the average itself,
        //   which would give blurry results.
        int numAnswers = answers.size();
        if (numAnswers <= 0) {
            parent.message("Q1ImageProducer::call_big_loop_function error: "+spec_.pts_per_pixel,true);
            return big_loop_once(pointA,coeff,trans,depth);
        }
        loops = 0;
        for (int j = 0; j < numAnswers; j++) {  //  Accumulate the average.
            loops += ((Double)answers.elementAt(j)).doubleValue();
        }
        double average = loops / numAnswers;
        loops = ((Double)answers.firstElement()).doubleValue();     //  Initialize to 1st entry.
        for (int k = 1; k < numAnswers; k++) {
            if (Math.abs(((Double)answers.elementAt(k)).doubleValue() - average) < Math.abs(loops - average)) {
                loops = ((Double)answers.elementAt(k)).doubleValue();
            }
        }
        if (spec_.colorsIs256_p)
            return Math.round(loops);
        else
            return loops;
    }

    /**
     * Returns ldivc, the value recorded into guide row gdidx when record_p is set. Guided fills
     * compare this value, not the color, so two pixels match only when their ldivc values are
     * equal.
     */
    double pixout(int x,int y,int loops,int gdidx,boolean record_p) {   //  Output loop function algorithmic number via color set.

        // The int ldivc computed here is both recorded in the guide and returned, so guided fills
        // compare colour steps, not raw loop counts.
        int depth = spec_.depth;
        boolean loops_is_ColorIndex = loopsAreColorIndexP();
        
        int ldivc;
        // A looper that outputs colour indices bypasses clumping; interior points keep ldivc equal
        // to depth so frDrawline can recognise them again.
        if (loops_is_ColorIndex) { 
            ldivc = loops; //    ldivc represents a direct color index number, not a loops count.
        } else if (loops  == depth) {
            ldivc = depth;
        } else {
            // Divides loops into colour steps, capped at NON_BLACKS * color_cycles; with clump 2,
            // 101 loops give floor(50.5) = 50.
            ldivc = (int) Math.min(((int) NON_BLACKS) * spec_.color_cycles, (int)Math.floor(((double)loops)/clump));
        }
        if (record_p)
            guide.aset(gdidx,x,ldivc);
        int colorIndex = 1;    //    Output a color number in the range 0..255
        if( loops_is_ColorIndex ) {
            colorIndex = Math.min(loops,255);
        } else if (loops  == depth) {
            colorIndex = 255; //  Interior black.
        } else {
            // Escaping points cycle through indices 0..NON_BLACKS-1; ldivc 50 gives index 50, and
            // ldivc 300 with 255 non-blacks gives 45.
            colorIndex = (int) (ldivc % NON_BLACKS);
        }
        // Row-major position, matching the layout the consumers receive.
        int i = x + y * width;
        pixels_[i] = (byte)colorIndex;

        Color indexColor = parent.getColorAt(colorIndex);
        // A false reply from the canvas sets stop_p_, which the row and scan loops poll to abandon
        // the draw.
        if (!parent.keepCurrentDrawLine(x,x,y,indexColor) && !stop_p_) {
            // The user has selected a new fractal before drawing completed = interrupt/interdict :
            stop_p_ = true; // Force run() to terminate:
        }
        return ldivc;
    }

    /**
     * Paints the inclusive span xleft..xright of row yndx with the colour for a recorded ldivc.
     * Version 1.4 maps ldivc 0 to index 1 and other values to ((ldivc - 1) % NON_BLACKS) + 2, so
     * with 254 non-blacks ldivc 1 gives 2 and ldivc 255 wraps back to 2. Other versions map depth
     * to 255 and cycle the rest modulo NON_BLACKS.
     */
    void frDrawline(int xleft,int xright,int yndx,int ldivc) {
        boolean loops_is_ColorIndex = loopsAreColorIndexP();
        int colorIndex = 1;
        if( loops_is_ColorIndex ) {
            colorIndex = ldivc;
        } else if (spec_.version == 1.4) {
            if (ldivc == 0) ; // colorIndex == 1
            else colorIndex = ((ldivc - 1) % (int)NON_BLACKS) + 2;
        } else if (ldivc == spec_.depth)
        colorIndex = 255; //  Interior black.
            else
                colorIndex = (int)(ldivc % NON_BLACKS);
        // end is inclusive, which is why rowFancy passes xright - 1.
        int start = xleft + yndx * width;
        int end = xright + yndx * width;
        for (int i = start; i <= end; i++) {
            pixels_[i] = (byte)colorIndex;
        }
        Color indexColor = parent.getColorAt(colorIndex);
        parent.keepCurrentDrawLine(xleft,xright,yndx,indexColor);
    }

    /////////////////////////////////////////////////////////   Partial smooth coloring ..........................

    private double findFullColorIndex(double ldivc) {
        // Maps a fractional ldivc into the range just above 1 to NON_BLACKS + 1: IEEEremainder
        // returns a value between about -NON_BLACKS/2 and +NON_BLACKS/2, negatives are shifted up,
        // and an exact multiple becomes NON_BLACKS. With 255, ldivc 400 gives -110, then 145, then
        // 146; ldivc 0 gives 1.
        double remainder = 0;

        if (ldivc != 0.0) {
            remainder = Math.IEEEremainder(ldivc,NON_BLACKS);
            if (remainder < 0.0)
                remainder += NON_BLACKS;
            else if (remainder == -0.0)
                remainder = 0.0;
            if (remainder == 0.0) // Bring it down to a legal index
                remainder = NON_BLACKS;
        }
        return remainder + 1;
    }

    //   Interpolates in HSB space between the two palette colors around a fractional color index.
    private Color interpolatedColor(double fullColorIndex) {

        // With 146.25 the two palette entries are 146 and 147; with an exact integer both indices
        // are equal and the colour is that entry unchanged.
        int highIndex = (int)Math.ceil(fullColorIndex);
        int lowIndex;
        //  Past the last non-black color, wrap around from the last color to #2.
        if ((fullColorIndex <= NON_BLACKS) || !(highIndex == 2)) {       
            lowIndex = (int)Math.floor(fullColorIndex);
        } else {
            lowIndex = ((int) NON_BLACKS) + 1;
        }
        IndexColorModel map256 = parent.colorModel256();

        int r1,g1,b1;
        int r2,g2,b2;

        r1 = map256.getRed(lowIndex);
        g1 = map256.getGreen(lowIndex);
        b1 = map256.getBlue(lowIndex);

        r2 = map256.getRed(highIndex);
        g2 = map256.getGreen(highIndex);
        b2 = map256.getBlue(highIndex);

        float hsb1[] = Color.RGBtoHSB(r1,g1,b1,new float[3]);
        float hsb2[] = Color.RGBtoHSB(r2,g2,b2,new float[3]);

        // The fractional part is the blend weight: 146.25 gives 0.25, a quarter of the way from
        // the low entry toward the high one.
        double interpol = Math.IEEEremainder(fullColorIndex,1.0);
        
        if (interpol < 0.0)
            interpol += 1.0;
        else if (interpol == -0.0)
            interpol = 0.0;
    
        // Hue, saturation and brightness are each blended linearly and clamped to 0..1 before the
        // colour is rebuilt.
        float newh = (float)Math.max(0,Math.min(1,hsb1[0] + (hsb2[0]-hsb1[0])*interpol));
        float news = (float)Math.max(0,Math.min(1,hsb1[1] + (hsb2[1]-hsb1[1])*interpol));
        float newb = (float)Math.max(0,Math.min(1,hsb1[2] + (hsb2[2]-hsb1[2])*interpol));
        return Color.getHSBColor(newh,news,newb);
    }
    
    /**
     * Smooth-colour version: in 256-colour mode it defers to the int version. Otherwise ldivc
     * stays fractional, capped at NON_BLACKS * color_cycles, and is 0 for zero loops. With clump
     * 2, 101 loops give 50.5, a full index of 51.5, a colour halfway between entries 51 and 52,
     * and a stored byte index of round(51.5) = 52.
     */
    double pixout(int x, int y, double loops, int gdidx, boolean record_p) {
        if (spec_.colorsIs256_p) {
            return pixout(x,y,(int)loops,gdidx,record_p);
        }
        double ldivc = 0;
        if (loops != 0.0) { 
            ldivc = Math.min( (NON_BLACKS) * spec_.color_cycles, loops / clump );
        }
        if (record_p) {  //  For smooth color interpolation we keep the fractional value in the guide.
            guide.aset(gdidx,x, ldivc);
        }
        double colorIndex = findFullColorIndex(ldivc);
        Color newColor = interpolatedColor(colorIndex);
        int r3 = newColor.getRed();
        int g3 = newColor.getGreen();
        int b3 = newColor.getBlue();
        int i = x + y * width;
        // Packs 0xRRGGBB with the alpha byte left at zero.
        intPixels_[i] = (r3<<16) + (g3<<8) + b3;
        pixels_[i] = (byte)Math.round(colorIndex);      
        if (!parent.keepCurrentDrawLine(x,x,y,newColor)) 
            stop_p_ = true;
        return ldivc;
    }

    /**
     * Fills the inclusive span with one interpolated colour, writing both the RGB and the rounded
     * index buffers; in 256-colour mode it defers to the int version.
     */
    void frDrawline(int xleft,int xright,int yndx,double ldivc) {
        if (spec_.colorsIs256_p) {
            frDrawline(xleft,xright,yndx,(int)ldivc);
            return;
        }
        double colorIndex = findFullColorIndex(ldivc);
        Color newColor = interpolatedColor(colorIndex);

        int r3 = newColor.getRed();
        int g3 = newColor.getGreen();
        int b3 = newColor.getBlue();
        int pixel_value  = (r3<<16) + (g3<<8) + b3;
        int start = xleft + yndx * width;
        int end = xright + yndx * width;
        for (int i = start; i <= end; i++) {
            intPixels_[i] = pixel_value;
            pixels_[i] = (byte)Math.round(colorIndex);
        }
        parent.keepCurrentDrawLine(xleft,xright,yndx,newColor);
    }


    /**
     * Computes every pixel of row yndx with no guide comparison and records ldivc in guide row
     * gdidx when record_p is set. Each point is lox + x * incx + (hiy - yndx * incy). A stop
     * returns before last_row_drawn_ is updated, so a resumed draw recomputes this whole row.
     */
    void rowSimple(int yndx,int gdidx,boolean record_p) {
        if ( loop_function.bigLoop_p() ) {
            BigQuaternion y = hiy.minus(incy.times_scalar(yndx));
            for (int x = 0; x < spec_.pix_width; x++) {
                BigQuaternion pointA = lox.plus(incx.times_scalar(x)).plus(y);
                        double loops = call_big_loop_function(pointA, spec_.coeff, spec_.trans, spec_.depth);
                if (spec_.colorsIs256_p)
                    pixout(x, yndx, reverseLoops256(spec_.depth, loops), gdidx, record_p);
                else
                    pixout(x, yndx, reverseLoopsMillions(spec_.depth, loops), gdidx, record_p);
                if (stop_p_)
                return;
            }
        } else {        //  Lower level and much faster using FastQuaternions
            // Coeff and trans are reloaded into the scratch objects for each row.
            coeffFast.assign_from(specCoeff);
            transFast.assign_from(specTrans);            
            // pointFast briefly holds yndx * incy to build the row offset; it is overwritten for
            // each pixel below, so these steps must stay in this order.
            pointFast.assign_from(incyFast).times_scalar_n(yndx);
            yFast.assign_from(hiyFast).minus_equal(pointFast);
            leftFast.assign_from(loxFast).plus_equal(yFast);
            for (int x = 0;  x < spec_.pix_width;  x++) {
                xFast.assign_from(incxFast).times_scalar_n(x);
                pointFast.assign_from(leftFast).plus_equal(xFast);
                double loops = call_loop_function(pointFast, coeffFast, transFast, spec_.depth);
                if (spec_.colorsIs256_p)
                    pixout(x, yndx, reverseLoops256(spec_.depth, loops), gdidx, record_p);
                else
                    pixout(x, yndx, reverseLoopsMillions(spec_.depth, loops), gdidx, record_p);
                if (stop_p_)
                    return;
            }
        }
        // Set only after the whole row succeeded, so resuming never skips a partly drawn row.
        last_row_drawn_ = yndx;

        try {
            // A sleep of one nanosecond after each row yields the processor to other threads.
            Thread.sleep(0, 1); //   Yield to other threads.
        } catch (Throwable excpt) {
        }
    }


    /**
     * Computes pixels leftward from x down to xleft and stops at the first pixel whose ldivc
     * equals both guide rows gdtop and gdbot. Returns that x, so the span to its right is the one
     * left to fill. record_p stores results in the middle guide row only when a row lies strictly
     * between the guides.
     */
    int guidedFillLeft(BigQuaternion y,int xleft,int x,int yndx,int gdtop, int gdbot) {
        double ldivc;
        // The middle guide row receives this row's values; guides 0 and 4 give 2, while adjacent
        // guides such as 0 and 1 make record_p false, so nothing is recorded.
        int gdfill = (int)Math.floor((gdtop + gdbot) / 2);
        boolean record_p = gdtop < gdbot - 1 ;
        // Pre-incremented because the loop decrements before computing, so the first pixel
        // computed is the x passed in.
        x++;
        if ( loop_function.bigLoop_p() ) {
            BigQuaternion pointA = lox.plus(incx.times_scalar(x)).plus(y);
            do {
                x--;
                pointA.minus_equal(incx);
                double loops = call_big_loop_function(pointA,spec_.coeff,spec_.trans,spec_.depth);
                if (spec_.colorsIs256_p)
                    ldivc = pixout(x,yndx,reverseLoops256(spec_.depth,loops),gdfill,record_p);
                else
                    ldivc = pixout(x,yndx,reverseLoopsMillions(spec_.depth,loops),gdfill,record_p);
            } while (x > xleft && (ldivc != guide.aref(gdtop,x) || ldivc != guide.aref(gdbot,x)));
            return(x);
        }
        // leftFast holds lox plus the row offset y, so each pixel adds only x * incx.
        leftFast.assign_from(loxFast).plus_equal(y.fastQuaternionValue());
        coeffFast.assign_from(specCoeff);
        transFast.assign_from(specTrans);
        do {
            x--;
            xFast.assign_from(incxFast).times_scalar_n(x);
            pointFast.assign_from(leftFast).plus_equal(xFast);
            double loops = call_loop_function(pointFast,coeffFast,transFast,spec_.depth);
            if (spec_.colorsIs256_p) 
                ldivc = pixout(x,yndx,reverseLoops256(spec_.depth,loops),gdfill,record_p);
            else
                ldivc = pixout(x,yndx,reverseLoopsMillions(spec_.depth,loops),gdfill,record_p);
        } while (x > xleft && (ldivc != guide.aref(gdtop,x) || ldivc != guide.aref(gdbot,x)));
        return(x);
    }

    /**
     * Computes pixels rightward from x until one matches both guides at its own column and at each
     * neighbouring column, where the image edges count as matches, or until the last column.
     * Returns one past that pixel, which then serves as the reference value for getRightMax.
     */
    int guidedFillRight(BigQuaternion y,int x,int yndx,int gdtop, int gdbot,int xmax_plus_1) {
        double ldivc;
        int gdfill = (int)Math.floor((gdtop + gdbot) / 2);
        boolean record_p = gdtop < gdbot - 1 ;
        boolean behind_ok,ahead_ok;
        x--;
        if (loop_function.bigLoop_p()) {    
            BigQuaternion pointA = lox.plus(incx.times_scalar(x)).plus(y);
            do {
                x++;
                pointA.plus_equal(incx);
                double loops = call_big_loop_function(pointA,spec_.coeff,spec_.trans,spec_.depth);
                if ( spec_.colorsIs256_p)
                    ldivc = pixout(x,yndx,reverseLoops256(spec_.depth,loops),gdfill,record_p);
                else
                    ldivc = pixout(x,yndx,reverseLoopsMillions(spec_.depth,loops),gdfill,record_p);
                // Column 0 has no left neighbour, so the behind test passes there.
                behind_ok = (x == 0) || 
                ((ldivc == guide.aref(gdtop,x-1)) && (ldivc == guide.aref(gdbot,x-1)));
                ahead_ok = (x == xmax_plus_1 - 1) ||
                ((ldivc == guide.aref(gdtop,x+1)) && (ldivc == guide.aref(gdbot,x+1)));
            } while (x < xmax_plus_1 - 1 && !(behind_ok && ldivc == guide.aref(gdtop,x) && (ldivc == guide.aref(gdbot,x)) && ahead_ok) );
        } else {    //  Lower level and much faster => use FastQuaternions.
            leftFast.assign_from(loxFast).plus_equal(y.fastQuaternionValue());
            coeffFast.assign_from(specCoeff);
            transFast.assign_from(specTrans);
            do {
                x++;
                xFast.assign_from(incxFast).times_scalar_n(x);
                pointFast.assign_from(leftFast).plus_equal(xFast);                
                double loops = call_loop_function(pointFast,coeffFast,transFast,spec_.depth);
                if (spec_.colorsIs256_p)
                    ldivc = pixout(x,yndx,reverseLoops256(spec_.depth,loops),gdfill,record_p);
                else
                    ldivc = pixout(x,yndx,reverseLoopsMillions(spec_.depth,loops),gdfill,record_p);
                behind_ok = (x == 0) || 
                ((ldivc == guide.aref(gdtop,x-1)) && (ldivc == guide.aref(gdbot,x-1)));
                ahead_ok = (x == xmax_plus_1 - 1) ||
                ((ldivc == guide.aref(gdtop,x+1)) && (ldivc == guide.aref(gdbot,x+1)));
            } while (x < xmax_plus_1 - 1 && !(behind_ok && ldivc == guide.aref(gdtop,x) && (ldivc == guide.aref(gdbot,x)) && ahead_ok) );
        }
        // If the loop ended on the last column this returns xmax_plus_1, which ends rowFancy's
        // loop.
        return(x + 1);
    }

    /**
     * Computes one pixel at column x and records it in the middle guide row only when the guides
     * are not adjacent; gdfill stays 0 in that case but is then unused.
     */
    double singlePoint(BigQuaternion y,int x,int yndx,int row_x_m1,int gdbot) {
        int gdfill = 0;
        boolean record_p = (row_x_m1 < gdbot - 1) ;
        if (record_p) {
            gdfill = (int)Math.floor((row_x_m1 + gdbot) / 2);
        }
        double loops;

        if ( loop_function.bigLoop_p()) {
            BigQuaternion pointA = lox.plus(incx.times_scalar(x)).plus(y);
            loops = call_big_loop_function(pointA,spec_.coeff,spec_.trans,spec_.depth);
        } else {
            // Builds x * incx + lox + y in the scratch point without allocating.
            pointFast.assign_from(incxFast).times_scalar_n(x).plus_equal(loxFast).plus_equal(y.fastQuaternionValue());
            coeffFast.assign_from(specCoeff);
            transFast.assign_from(specTrans);
            loops = call_loop_function(pointFast,coeffFast,transFast,spec_.depth);
        }
        if (spec_.colorsIs256_p) 
            return pixout(x,yndx,reverseLoops256(spec_.depth,loops),gdfill,record_p);
        else
            return pixout(x,yndx,reverseLoopsMillions(spec_.depth,loops),gdfill,record_p);
    }

    /**
     * Extends right from xleft while the top guide keeps the value of column xleft - 1 and the
     * bottom guide equals the top, returning the last column that passed. If the top guide holds 7
     * at columns 10 to 15 and the bottom differs at 14, xleft 11 yields 13. xleft is at least 1
     * here because guidedFillRight returns one past a computed column.
     */
    int getRightMax(int row_x_m1,int gdbot,int xleft,int xmax_plus_1) {
        double value = guide.aref(row_x_m1,xleft-1);
        while (xleft < xmax_plus_1 && guide.aref(row_x_m1,xleft) == value) {
            if (guide.aref(row_x_m1,xleft) == guide.aref(gdbot,xleft))
                xleft++;
            else
                return(xleft-1);
        }
        return(xleft - 1);
    }

    /**
     * Fills row yndx between guide rows row_x_m1 above and gdbot below, over columns xmin up to
     * but not including xmax_plus_1. It computes pixels until they agree with both guides, finds
     * how far the guides stay uniform, computes back leftward from there to the first agreeing
     * pixel, and fills the gap with the guide value instead of computing it.
     */
    void rowFancy(int yndx,int row_x_m1,int gdbot,int xmin,int xmax_plus_1) {
        boolean record_p = row_x_m1 < gdbot - 1;
        if (stop_p_)
            return;

        // The row between the two guides receives values only when record_p holds; rows between
        // adjacent guides are not recorded.
        int gdfill = (int)Math.floor((row_x_m1 + gdbot) / 2);
        BigQuaternion y = hiy.minus(incy.times_scalar(yndx));
        int xleft = xmin;
        while (xleft < xmax_plus_1) {
            xleft = guidedFillRight(y,xleft,yndx,row_x_m1,gdbot,xmax_plus_1);
            if (xleft < xmax_plus_1) {
                int right_max = getRightMax(row_x_m1,gdbot,xleft,xmax_plus_1);
                int xright = guidedFillLeft(y,xleft,right_max,yndx,row_x_m1,gdbot);
                double ldivc = guide.aref(row_x_m1,xleft);
                // Spans narrower than three columns are filled without checking: xleft 20 and
                // xright 22 paint columns 20 and 21.
                if (xright-xleft < 3) {
                    frDrawline(xleft,xright-1,yndx,ldivc);
                    if (record_p) {
                        for (int x = xleft; x < xright; x++) {
                            guide.aset(gdfill,x,ldivc);
                        }
                    }
                } else {
                    int mid_x = (xleft + xright) / 2;
                    // The sample is taken at mid_x. If it differs from the guide value, the span
                    // is split at mid_x and each half is handled recursively.
                    double mid_ldivc = singlePoint(y,mid_x,yndx,row_x_m1,gdbot);
                    if (ldivc == mid_ldivc) {
                        frDrawline(xleft,xright-1,yndx,(ldivc));
                        if (record_p) {
                            for (int x = xleft; x < xright; x++) {
                                guide.aset(gdfill,x,ldivc);
                            }
                        }
                    } else {
                        // Each half is refilled with the same guided procedure, so disagreeing
                        // regions are computed at finer spans.
                        rowFancy(yndx,row_x_m1,gdbot,xleft,mid_x);
                        rowFancy(yndx,row_x_m1,gdbot,mid_x,xright);
                    }
                }
                // guidedFillRight starts by recomputing right_max itself, so the scan resumes
                // exactly there.
                xleft = right_max;
            }
        }
        // Set even when the row ends early on a stop, because the row order inside a block, not
        // completeness, is what scan reads back from this value.
        last_row_drawn_ = yndx;

        try {
            Thread.sleep(0, 1); //   Yield to other threads.
        } catch (Throwable excpt) {
        }

    }


    /**
     * Fills rows min_yndx+1 to min_yndx+8 coarse to fine; row min_yndx must already be in guide
     * row 0. Row +8 is computed fully into guide 4, then row +4 is guided by 0 and 4, rows +2 and
     * +6 by 0, 2 and 2, 4, and the odd rows by the nearest recorded rows, unrecorded. scan's
     * resume switch follows this same order.
     */
    void doEight(int min_yndx) {
        rowSimple(min_yndx + 8,4,true);
        rowFancy(min_yndx + 4,0,4,0,spec_.pix_width);
        rowFancy(min_yndx + 2,0,2,0,spec_.pix_width);
        rowFancy(min_yndx + 6,2,4,0,spec_.pix_width);
        rowFancy(min_yndx + 1,0,1,0,spec_.pix_width);
        rowFancy(min_yndx + 3,1,2,0,spec_.pix_width);
        rowFancy(min_yndx + 5,2,3,0,spec_.pix_width);
        rowFancy(min_yndx + 7,3,4,0,spec_.pix_width);
    }

    protected void computeLoxEtc() {
        // The pixel spacing divides the range over the gaps between pixels, so with width 400 and
        // one panel the range spans 399 steps.
        int h_inter_pixel_spaces = spec_.pix_width * spec_.panels - 1;
        int v_inter_pixel_spaces = spec_.pix_height * spec_.panels - 1;
        incx.assign_from(spec_.vx.times_scalar(spec_.range/h_inter_pixel_spaces).bigQuaternionValue()); 
        incy.assign_from(spec_.vy.times_scalar(spec_.range/h_inter_pixel_spaces).bigQuaternionValue());
        // The left edge sits half the gaps left of center, shifted a full panel width per panel_x;
        // with 399 gaps integer division gives -199 before floor sees it.
        int lox_pixels_rt_of_mid = (int)Math.floor(-h_inter_pixel_spaces / 2) + spec_.panel_x * spec_.pix_width;
        lox.assign_from(spec_.center.plus(incx.times_scalar(lox_pixels_rt_of_mid)));
        // The top row sits half the vertical gaps above, minus a full panel height per panel_y.
        int hiy_pixels_above_mid = (int)Math.floor(v_inter_pixel_spaces / 2) - spec_.panel_y * spec_.pix_height;
        hiy.assign_from(incy.times_scalar(hiy_pixels_above_mid));
        // Fresh double-precision copies are taken each time, so they always match the big values
        // just computed.
        loxFast = lox.fastQuaternionValue();
        hiyFast = hiy.fastQuaternionValue();
        incxFast = incx.fastQuaternionValue();
        incyFast = incy.fastQuaternionValue();

        clump = spec_.depth / (spec_.color_cycles * NON_BLACKS); //   Should be range checked too.
    }

    /**
     * Draws rows in order from last_row_drawn_ + 1 with no guides. On a stop it records the
     * previous row as the last one drawn, so the interrupted row is redone, and tells the parent a
     * new image is required. draw_in_progress_p_ is left set for run() to clear.
     */
    protected void hifiScan() {

        if (draw_in_progress_p_)
            return; // We are already busy; Do nothing.

        draw_in_progress_p_ = true;

        if (last_row_drawn_ == -1) { // Virgin draw .
            computeLoxEtc();
        }
        int row;
        for (row = last_row_drawn_ + 1; row < spec_.pix_height; row++) {
            rowSimple(row,0,false);
            if (stop_p_) { // Please stop the show.
                last_row_drawn_ = row - 1;
                parent.set_stop_requires_new_image(true);
                break;
            }
        }
    }

    protected void scan() { //  Either starting from scratch, or resuming a previous interrupted scan.
        if (draw_in_progress_p_)
            return; // We are already busy; Do nothing.
        draw_in_progress_p_ = true;
        int last_floor_eight;

        // A fresh draw computes row 0 into guide row 0, which is the top guide of the first block.
        if (last_row_drawn_ == -1) {
            // Virgin draw .
            computeLoxEtc();
            rowSimple(0,0,true);
            last_floor_eight = 0;   
        } else {
            // Recovers the block and its progress from the last row drawn. For 22 the block is (22
            // - 1) / 8 = 2, based at row 16, and 22 % 8 = 6 jumps to case 6, drawing rows 17, 19,
            // 21 and 23, which follow row 22 in doEight's order. For 24, row +8 was done, case 0
            // follows with row 20.
            last_floor_eight = (int)Math.floor((last_row_drawn_ - 1) / 8);
            int base_row = 8 * last_floor_eight;
            int last_mod_eight = last_row_drawn_ % 8;
            // A finished or stopped draw does nothing more here; run() clears the flags afterward.
            if ( lastRowDrawnP() || stop_p_ )
                return;
            // A block is finished only if all eight of its rows exist; otherwise scan_8 handles
            // the remainder as leftover rows.
            if ((base_row + 8) <= spec_.pix_height) {
                // The cases fall through on purpose, drawing every row that comes after the
                // interrupted one in doEight's order.
                switch (last_mod_eight) {   //  Finish the interrupted block of eight, falling through the remaining rows.
                case 0:
                    rowFancy(base_row + 4,0,4,0,spec_.pix_width);
                case 4:
                    rowFancy(base_row + 2,0,2,0,spec_.pix_width);
                case 2:
                    rowFancy(base_row + 6,2,4,0,spec_.pix_width);
                case 6:
                    rowFancy(base_row + 1,0,1,0,spec_.pix_width);
                case 1:
                    rowFancy(base_row + 3,1,2,0,spec_.pix_width);
                case 3:
                    rowFancy(base_row + 5,2,3,0,spec_.pix_width);
                case 5:
                    rowFancy(base_row + 7,3,4,0,spec_.pix_width);
                }
                // The interrupted block is now complete, so scanning continues with the next one.
                last_floor_eight++;
            }
        }
        if (!stop_p_)
            scan_8(last_floor_eight);
        if (stop_p_)
            parent.set_stop_requires_new_image(true);
    }

    /**
     * Draws complete blocks of eight from which_eight on, then the rows left under the last block.
     * The guide rows are shared state, so the block's bottom row, recorded in guide row 4, is
     * passed to copy_row with row 0 before the next block starts.
     */
    void scan_8(int which_eight) {
        for ( ; which_eight < (int)Math.floor((spec_.pix_height - 1) / 8); which_eight++) {
            doEight(which_eight * 8);
            if (stop_p_)
                return;
            guide.copy_row(4,0,spec_.pix_width);
        }

        //   Rows left over after the last full block of eight.
        int rowsLeft = spec_.pix_height - (which_eight * 8) - 1;
        switch (rowsLeft) {
        case 1:
            rowSimple(which_eight * 8 + 1,0,false);
            break;
        case 2:
            rowSimple(which_eight * 8 + 2,1,true);
            rowFancy(which_eight * 8 + 1,0,1,0,spec_.pix_width);
            break;

        case 3:
            rowSimple(which_eight * 8 + 2,1,true);
            rowFancy(which_eight * 8 + 1,0,1,0,spec_.pix_width);
            rowSimple(which_eight * 8 + 3,0,false);
            break;

        case 4:
            rowSimple(which_eight * 8 + 4,2,true);
            rowFancy(which_eight * 8 + 2,0,2,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 1,0,1,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 3,1,2,0,spec_.pix_width);
            break;    

        case 5:
            rowSimple(which_eight * 8 + 4,2,true);
            rowFancy(which_eight * 8 + 2,0,2,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 1,0,1,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 3,1,2,0,spec_.pix_width);
            rowSimple(which_eight * 8 + 5,0,false);
            break;    

        case 6:
            rowSimple(which_eight * 8 + 4,2,true);
            rowFancy(which_eight * 8 + 2,0,2,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 1,0,1,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 3,1,2,0,spec_.pix_width);
            rowSimple(which_eight * 8 + 6,3,true);
            rowFancy(which_eight * 8 + 5,2,3,0,spec_.pix_width);
            break;

        case 7:
            rowSimple(which_eight * 8 + 4,2,true);
            rowFancy(which_eight * 8 + 2,0,2,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 1,0,1,0,spec_.pix_width);
            rowFancy(which_eight * 8 + 3,1,2,0,spec_.pix_width);
            rowSimple(which_eight * 8 + 6,3,true);
            rowFancy(which_eight * 8 + 5,2,3,0,spec_.pix_width);
            rowSimple(which_eight * 8 + 7,0,false);
            break;
        } // end of scan_8
    }

    /**
     * Reports completion: with nothing drawn it answers true, and for hifi or even heights the
     * last row is height - 1. For odd heights in interlaced mode the leftover order ends on height
     * - 2: with height 101 case 4 draws 100, 98, 97 and finally 99.
     */
    public boolean lastRowDrawnP() {
        if (last_row_drawn_ == -1)
            return true;
        if( spec_.hifi_p || (spec_.pix_height % 2 == 0) )
            return (last_row_drawn_ == spec_.pix_height - 1);
        else
            return (last_row_drawn_ == spec_.pix_height - 2);
    }

    /**
     * Each call starts a new minimum-priority thread named after the parent; draw_in_progress_p_
     * makes an overlapping scan return at once.
     */
    protected synchronized void drawTheFractal() {
        Thread runner_ = new Thread(this,"FIP "+parent.who_are_you());
        runner_.setPriority(Thread.MIN_PRIORITY);
        runner_.start();
    }

    public void run() {
        // Nothing is drawn until the producer has drawn once or a parameter change is pending.
        if (!ever_drawn_p && !parameter_change_p_)
            return;
        if (parameter_change_p_)
            last_row_drawn_ = -1;
        // Flags are cleared before scanning so a stop requested earlier does not end the new draw
        // at once.
        parameter_change_p_ = false;
        stop_p_ = false;
        if (spec_.hifi_p)
            hifiScan();
        else // Do cute interlacing...
            scan();

        // Clearing these after the scan lets the next drawTheFractal start a scan.
        ever_drawn_p = true;    //  Now that we have drawn this once, we are protected.
        stop_p_ = false;
        draw_in_progress_p_ = false;
        setDrawingFractalInterlock_p(false);
    }




    /**
     * Returns the stored index as 0..255 for pixel (x, y).
     */
    public int colorIndexAt(int x,int y) {
        return intify(pixels_[x + this.width * y]);
    }

    /**
     * Only sets the flag; drawing ends when the row loops next check it.
     */
    public void stop() {     // Sets the flag stopping drawing at the next opportunity.
        stop_p_ = true;
    }

    /**
     * Takes the caller's spec object itself. With change_p true the next run() redraws from row
     * -1; with false ever_drawn_p becomes true so run() resumes the current scan. The looper is
     * looked up by spec_.which, so this must precede the first draw.
     */
    public void setParameters(FractalSpec spec, boolean change_p) {
        spec_ = spec;
        specPoint = spec_.center.fastQuaternionValue();
        specCoeff = spec_.coeff.fastQuaternionValue();
        specTrans = spec_.trans.fastQuaternionValue();
        parameter_change_p_ = change_p;
        ever_drawn_p = !change_p;

        loop_function = parent.jQCentral().findLoopObject(spec_.which);
    }

    //
    //  ImageProducer API.
    //

    protected void produce(ImageConsumer ic) { 
        // A negative width marks a failed setup, so the consumer only gets an error completion.
        if (this.width < 0) {
            //   Initializing failed, discard this consumer
            ic.imageComplete(ImageConsumer.IMAGEERROR);
            return;
        }

        ic.setDimensions(this.width,this.height);
        ic.setProperties(this.properties);
        ic.setColorModel(parent.colorModel);
        ic.setHints(ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        // The byte buffer is sent in 256-colour mode and the RGB buffer otherwise, both with the
        // parent's colour model and stride width.
        if (this.spec_.colorsIs256_p)
            ic.setPixels(0,0,width,height,parent.colorModel,pixels_,0,width);
        else
            ic.setPixels(0,0,width,height,parent.colorModel,intPixels_,0,width);

        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }


    /**
     * addConsumer either serves ic at once or queues it. Queued consumers are then served from
     * last to first and removed, and the bounds check keeps elementAt within the shrinking vector.
     * If the queue is empty after addConsumer, the method returns without calling
     * parent.startProductionFinished.
     */
    public synchronized void startProduction(ImageConsumer ic) {

        if (ic != null) {
            addConsumer(ic);

            ImageConsumer ico = null;

            if (this.consumers.size() == 0)
                return;

            for (int i = this.consumers.size(); i > 0; i--) {
                if (i - 1 < this.consumers.size()) {
                    ico = (ImageConsumer)this.consumers.elementAt(i - 1);
                    produce(ico);
                    this.consumers.removeElement(ico);
                }
            }
        }
        parent.startProductionFinished();       //   Signals no more consumers to be added.
    }



    /**
     * Resends the whole frame with top-down hints, but nothing if the buffer for the current
     * colour mode is null.
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        //   Just resend the whole image.
        
        if (spec_.colorsIs256_p ?  (pixels_ == null) : (intPixels_ == null))
            return;

        ic.setDimensions(width,height);
        ic.setProperties(properties);
        ic.setColorModel(parent.colorModel());
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        if (spec_.colorsIs256_p)
            ic.setPixels(0,0,width,height,parent.colorModel,pixels_,0,width);
        else
            ic.setPixels(0,0,width,height,parent.colorModel,intPixels_,0,width);

    }

    /**
     * Once drawn, a consumer is served immediately and never queued; before that it is queued
     * once, and duplicates are ignored.
     */
    public synchronized void addConsumer(ImageConsumer ic) {
        if (ever_drawn_p) {
            produce(ic);        //   Just resend existing image as single frame
        } else {
            if (!this.consumers.contains(ic))
                this.consumers.addElement(ic);
        }
    }

    /**
     * Only queued consumers count, so one already served immediately reports false.
     */
    public synchronized boolean isConsumer(ImageConsumer ic) {
        return this.consumers.contains(ic);
    }

    public synchronized void removeConsumer(ImageConsumer ic) {
        this.consumers.removeElement(ic);
    }
}
