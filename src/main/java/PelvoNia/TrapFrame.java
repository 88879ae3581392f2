/*
 * Shows a GIF "trap" image in an AWT window and lets points in the complex plane be tested against
 * its pixels. openGIFImage decodes the file and fits the display into 600x400. It also loads the
 * GIF colour table into the shared reds_/greens_/blues_ arrays and moves any transparent colour to
 * index 0. TrapCanvas draws a downsampled copy made by TpShowProd, and a mouse release there
 * focuses the colour map editor on the clicked index. For hit testing, call openGIFImage, then
 * setCenter, setRange and optionally setRotation; hitP then maps a complex point to a pixel, and
 * hitColorMapIndex reads the index it last found.
 */
package PelvoNia;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFDecoderPkg.RGBxSizeSequence;
import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements TransferCMap through transferColorMapTo, which hands all 256 colour entries to a
 * ColorMapOwner.
 */
public class TrapFrame extends Frame implements TransferCMap {
   static final int bitsPerByte = 8;
   /**
    * 1 << 8 gives 256, the size of every colour array and of the IndexColorModel.
    */
   static final int indexedColors = 1 << bitsPerByte;
   // Display size of the trap canvas.
   static int showWidth  = 600;
   static int showHeight = 400;
   private JQCentral jQCentral_ = null;
   private TrapCanvas canvas_ = null;
   private Image refresher_ = null;
   private TrapFrame self_;
   private int width_ = 0, height_ = 0;
   private double radius_ = 0.0;
   /**
    * Row-major pixel indices, one byte per pixel, width_ * height_ long; Java bytes are signed, so
    * indices 128 to 255 are stored as negative values.
    */
   private byte[] pixels_;
   private int colorMapSize_ = 0;
   /**
    * Each array always has 256 entries, whatever size the GIF's colour table is; unused entries
    * are zeroed when a GIF is loaded.
    */
   private byte[] reds_, greens_, blues_;
   private IndexColorModel colorModel256_ = null;
   /**
    * Signed byte like pixels_, compared directly against pixel bytes in hitP; only meaningful
    * while transparentPixelP_ is true.
    */
   private byte transparentPixel_ = (byte) 0;
   private boolean transparentPixelP_ = true;
   private boolean ready_ = false;
   private boolean colorsIs256p_ = true;
   private String pathname_ = null;
   private MenuItem trans0MI_ = null;
   /**
    * Raw pixel byte last read by hitP; hitColorMapIndex converts it to the 0..255 range.
    */
   private byte colorMapHit_ = 0;
   // The following are values for detecting hits
   private int realCenterPix_ = 0, imagCenterPix_ = 0;
   private double realCenter_ = 0.0, imagCenter_ = 0.0;
   /**
    * Complex-plane units per trap pixel, used for both axes; set by setRange.
    */
   private double rangePerPixel_ = 1.0;
   private double rotation_ = 0.0;
   /**
    * Rotation matrix used by hitP when rotation_ is nonzero; the defaults are the identity.
    */
   private double real2real_ = 1.0, imag2real_ = 0.0, real2imag_ = 0.0, imag2imag_ = 1.0;
   // For temporary debugging
   private int debugCount_ = 0;
   public TrapFrame(JQCentral parent) {
      super();
      self_ = this;
      jQCentral_ = parent;
      canvas_ = new TrapCanvas(this);
      setLayout(new BorderLayout(0,0));
      add("Center",canvas_);
      addWindowListener(new MyWindowLNR());
      setResizable(true);
      // 3 chunks
      reds_ = new byte[indexedColors];
      greens_ = new byte[indexedColors];
      blues_ = new byte[indexedColors];
      // Menu
      MenuBar mbar = new MenuBar();
      setMenuBar(mbar);
      // File menu
      String fileMenuName = (jQCentral_.asAppletP() ? "JQFile" : "File");
      Menu mn = new Menu(fileMenuName,true);
      mbar.add(mn);
      // Open
      MenuItem mi = new MenuItem("Open ...");
      mi.addActionListener(new trapFileLNR());
      mi.setShortcut(new MenuShortcut((int) 'T'));
      mn.add(mi);
      // Save As
      mi = new MenuItem("Save As...");
      mi.addActionListener(new saveLNR());
      mi.setShortcut(new MenuShortcut((int) 'S'));
      mi.setEnabled(! jQCentral_.asAppletP());
      mn.add(mi);
      mn.addSeparator();
      // Edit Color Map
      mi = new MenuItem("Edit Color Map");
      mi.addActionListener(new cMapLNR());
      mi.setShortcut(new MenuShortcut((int) 'E'));
      mn.add(mi);
      // Transparent to 0
      trans0MI_ = new MenuItem("Move Transp. to 0");
      trans0MI_.addActionListener(new trans0LNR());
      trans0MI_.setShortcut(new MenuShortcut((int) '0'));
      mn.add(trans0MI_);
      mn.addSeparator();
      // Close
      mi = new MenuItem("Close");
      mi.addActionListener(new closeLNR());
      mi.setShortcut(new MenuShortcut((int)'W'));
      mn.add(mi);
   }
   public boolean readyP() { return ready_; }
   public int width() { return width_; }
   public int height() { return height_; }
   public double radius() {
	   // Computed once per opened image and cached: half the image diagonal, e.g. 600x400 gives
	   // sqrt(520000)/2, about 360.6. Zero means not yet computed.
	   if (radius_ == 0.0) radius_ = Math.sqrt(width_ * width_ + height_ * height_) / 2;
	   return radius_;
   }
   public String pathname() { return pathname_; }
   public void setColorAtIndex(int index, Color c, boolean repaint_p) {
      // Indices of 256 and above are ignored. Without repaint_p, colorModel256_ is not rebuilt, so
      // the new colour stays invisible until a later call with repaint_p true or another rebuild.
      if (index < indexedColors) {
         reds_[index] = (byte) c.getRed();
         greens_[index] = (byte) c.getGreen();
         blues_[index] = (byte) c.getBlue();
         if (repaint_p) {
            // repaint reaches paint below, which rebuilds the shown image from the new colour
            // model.
            updateColorModel();
            repaint();
         }
      }
   }
   public Color getColorAt(int i) {
      // Adds 256 to negative bytes to get unsigned components, e.g. a stored byte of -1 becomes
      // 255.
      int r = reds_[i], g = greens_[i], b = blues_[i];
      if (r < 0) r += 256;
      if (g < 0) g += 256;
      if (b < 0) b += 256;
      return new Color(r,g,b);
   }
   public void transferColorMapTo(ColorMapOwner owner) {
      // The third argument is true only on the final call, for index 255.
      for (int i = 0; i < reds_.length; i++)
         owner.setIndexAndColor(i,getColorAt(i),i == (reds_.length - 1));
   }
   private void updateColorModel() {
      colorModel256_ = new IndexColorModel(bitsPerByte,indexedColors,reds_,greens_,blues_);
   }
   public void paint(Graphics g) {
      // Every repaint of the frame builds a fresh image through showImage, so colour edits reach
      // the screen this way; nothing is drawn before an image and its colour model exist.
      if ((pixels_ != null) && (colorModel256_ != null))
         canvas_.showImage(pixels_,width_,height_,colorModel256_);
   } // paint
   private void swapPixelIndices(byte index1, byte index2) {
      // A single pass that exchanges two indices; the else keeps a pixel just changed to index1
      // from being changed back. With index1 0 and index2 5, every 5 becomes 0 and every 0 becomes
      // 5. Equal indices leave the array unchanged.
      for (int j = 0; j < pixels_.length; j++) {
         if (pixels_[j] == index2) pixels_[j] = index1;
         else if (pixels_[j] == index1) pixels_[j] = index2;
      }
   }
   /**
    * Swaps colour entries i and j in all three arrays; used together with swapPixelIndices so that
    * the image looks the same after an index move.
    */
   private void swapRGBs(int i, int j) {
      byte temp = reds_[i];
      reds_[i] = reds_[j];
      reds_[j] = temp;
      temp = greens_[i];
      greens_[i] = greens_[j];
      greens_[j] = temp;
      temp = blues_[i];
      blues_[i] = blues_[j];
      blues_[j] = temp;
   }
   public void openGIFImage(String pathname, boolean is_url_p, boolean copyColorMapToFractalP) {
      GIFDecoder gifDecoder = null;
      InputStream stream = null;
      FractalSpec args = null;
      JQIO inUtility = new JQIO(jQCentral_,this);
      if (jQCentral_.debugP()) {
         // Prints 255 and its byte cast, which Java gives as -1.
         int two55 = (1 << bitsPerByte) - 1;
         System.out.println("TrapFrame.openGIFImage (byte)"+two55+"="+((byte) two55));
      }
      if ((pathname == null) || (pathname.length() == 0)) {
         // A missing pathname is asked for by dialog, as a URL or as a file path depending on
         // is_url_p.
         if (is_url_p) pathname = inUtility.urlStringFromDialog(pathname_);
         else pathname = inUtility.pathFromDialog(true);
      }
      if ((pathname == null) || (pathname.length() == 0)) {
         jQCentral_.message("No action taken.",false);
         return;
      }
      pathname_ = pathname;
      // Until the load succeeds, ready_ stays false, so setRange refuses to work. Setting radius_
      // back to 0 makes radius() recompute it for the new size.
      ready_ = false;
      width_ = -1;
      height_ = -1;
      radius_ = 0.0;
      // Read header.  Don't read image yet.
      final boolean READIMAGE = false;
      try {
         stream = inUtility.toInputStream(pathname,is_url_p,false);
         if (stream == null)
           throw new IOException("NOT FOUND: "+pathname);
         gifDecoder = new GIFDecoder(stream,READIMAGE);
         height_ = gifDecoder.getHeight();
         width_ = gifDecoder.getWidth();
         if ((width_ < 0) || (height_ < 0))
          throw new IOException("ZERO SIZE: "+pathname);
         // Fits the image into 600x400 without enlarging it. A 1200x600 GIF gives ratios 0.5 and
         // 0.667, so the ratio is 0.5 and the display is 600x300; a 300x200 GIF gets ratio 2.0 but
         // stays 300x200. showWidth and showHeight are static, so all TrapFrame instances share
         // whatever size was set last.
         final double wRatio = 600.0 / width_, hRatio = 400.0 / height_;
         final double ratio = Math.min(wRatio,hRatio);
         showWidth = Math.min(width_,(int) (ratio * width_));
         showHeight = Math.min(height_,(int) (ratio * height_));
         if (ratio < 1.0)
            jQCentral_.message("Trap displayed at reduced size: "+((float) ratio),false);
         // The canvas, not the frame with its menu bar, gets the display size.
         canvas_.setPreferredSize(new Dimension(showWidth,showHeight));
         pack();
         // loadGIFColorMap must run before showImage, because it builds the colorModel256_ that
         // the image producer uses.
         pixels_ = gifDecoder.pixelsAsIndices();
         loadGIFColorMap(gifDecoder,copyColorMapToFractalP);
         canvas_.showImage(pixels_,width_,height_,colorModel256_);
         show();
         ready_ = true;
      } catch (Throwable e) {
         jQCentral_.message("TrapFrame.openGIFImage"+(e.getMessage() == null ? e.toString() : e.getMessage()),true);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Throwable e) { }
         }
      }
   } // openGIFImage
   public void remapPixelIndices(int[] pixelMap) {
      int newIndex, oldIndex;
      // Converts each signed byte to 0..255, looks it up in pixelMap and stores the result back as
      // a signed byte. pixelMap needs an entry for every index that occurs in the image.
      for (int i = 0; i < pixels_.length; i++) {
         oldIndex = pixels_[i];
         if (oldIndex < 0)
            oldIndex += 256;
         newIndex = pixelMap[oldIndex];
         pixels_[i] = (byte) ((newIndex > 127) ? (newIndex - 256) : newIndex);
      }
      // The transparent index is remapped too, so the same colour stays transparent; the colour
      // arrays and colorModel256_ are left unchanged here.
      if (transparentPixelP_) {
         int transparentIntPixel = (transparentPixel_ < 0 ? transparentPixel_ + 256
                                                          : (int) transparentPixel_);
         transparentPixel_ = (byte) pixelMap[transparentIntPixel];
      }
   } // remapPixelIndices
   private void loadGIFColorMap(GIFDecoder gifDecoder, boolean copyColorMapToCanvasP) {
      int transparentIntPixel = -1; // will be negative unless there is a transparent color
      RGBxSizeSequence colorTable = gifDecoder.globalRGBTable();
      // The assignment records whether the GIF has a transparent colour, and the menu item that
      // moves it to index 0 follows that state.
      if ((transparentPixelP_ = gifDecoder.transparentPixelP())) {
         transparentIntPixel = gifDecoder.transparentPixelIndex();
         transparentPixel_ = (byte) transparentIntPixel;
         trans0MI_.setEnabled(true);
      } else {
         trans0MI_.setEnabled(false);
      }
      if (colorTable != null) {
         // The table holds RGB triples, so 48 bytes give 16 colours.
         colorMapSize_ = colorTable.byteTable.length / 3;
         int i = 0, ix3;
         for (i = 0; i < colorMapSize_; i++) {
            ix3 = i * 3;
            reds_[i] = colorTable.byteTable[ix3];
            greens_[i] = colorTable.byteTable[ix3 + 1];
            blues_[i] = colorTable.byteTable[ix3 + 2];
         }
         jQCentral_.message("Trap GIF contains "+colorMapSize_+" colors.  "+
                            (transparentPixelP_ ? "Transparent index = "+transparentIntPixel
                                                : "There is no transparent pixel."),false);
         // Clear out rest of color map
         for (i = colorMapSize_; i < indexedColors; i++)
            reds_[i] = greens_[i] = blues_[i] = (byte) 0;
         // Put transparent index first, if present.
         if (transparentPixelP_ && (transparentIntPixel > 0)) {
            jQCentral_.message("Transparent index is being moved to 0.",false);
            swapRGBs(0,transparentIntPixel);
            swapPixelIndices(transparentPixel_,(byte) 0);
            transparentPixel_ = (byte) 0;
         }
         colorModel256_ = new IndexColorModel(bitsPerByte,indexedColors,reds_,greens_,blues_);
         // Put these "on canvas"?
         if (copyColorMapToCanvasP) {
            for (i = 0; i < indexedColors; i++)
               jQCentral_.setIndexAndColor(i,getColorAt(i),(i == (indexedColors - 1)));
            jQCentral_.updateColorMapEd(false,this);
         }
      } // endif (colorTable is not null)
   } // loadGIFColorMap
   private boolean writeGIF() {
      boolean interlace_p = false;
      double version = 2.0;
      JQIO outUtility = new JQIO(jQCentral_,this);
      OutputStream stream = null;
      String comment = "";
      String pathname = outUtility.pathFromDialog(false);
      if ((pathname == null) || (pathname.length() == 0)) {
         jQCentral_.message("Write Trap GIF image - No action taken.",false);
         return false;
      }
      // The chosen path is recorded in JQCentral before the write is attempted.
      jQCentral_.setTrapPathname(pathname);
      try {
         stream = outUtility.toOutputStream(pathname,false,false);
         if (stream == null)
            throw new IOException("NOT FOUND: "+pathname);
         GIFEncoder gifWriter =
           new GIFEncoder(width_,height_,pixels_,colorModel256_);
         // Without this call the written GIF would carry no transparency; the index written is the
         // current one, possibly moved to 0.
         if (transparentPixelP_)
            gifWriter.setTransparentPixel(transparentPixel_);
         // Writes a non-interlaced image with an empty comment and version value 2.0.
         gifWriter.JavaQuatWrite(stream,comment,interlace_p,version);
         jQCentral_.message("Trap Image Saved.",false);
      } catch (Throwable e) {
         jQCentral_.message("Error on stream or encode: "+e,true);
         jQCentral_.message(e.getMessage() == null ? e.toString()
                                                   : e.getMessage(),true);
         return false;
      } finally {
         try {
            if (stream != null) stream.flush();
         } catch (Throwable e) { }
         try {
            stream.close();
         } catch (Throwable e) { }
      }
      return true;
   } // writeGIF
   /**
    * Static nested class holding an explicit frame reference; it keeps its own copy of the
    * full-size dimensions and pixels for mapping mouse clicks.
    */
   static class TrapCanvas extends Canvas implements ImageObserver,
                                                     MouseListener {
      private int width_;
      private int height_;
      private byte[] pixels_;
      private final TrapFrame frame;
      TrapCanvas(TrapFrame frame) {
         super();
         this.frame = frame;
         addMouseListener(this);
      }
      public void showImage(byte[] pixels, int width, int height, ColorModel colorModel256) {
         width_ = width;
         height_ = height;
         pixels_ = pixels;
         // The producer downsamples to the current showWidth x showHeight, and the resulting image
         // is stored in the frame's refresher_, which paint draws.
         TpShowProd producer = frame.new TpShowProd(pixels,width,height,colorModel256);
         frame.refresher_ = createImage(producer);
         // If the image is already fully prepared it is repainted at once; otherwise imageUpdate
         // repaints it when ALLBITS arrives.
         if (frame.canvas_.prepareImage(frame.refresher_,this))
           repaint();
      }
      public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
         super.imageUpdate(img,infoflags,x,y,width,height);
         if ((infoflags & ImageObserver.ALLBITS) > 0) {
            repaint();
            // Returning false tells AWT that this image needs no more notifications.
            return false; // no more calls
         }
         return true; // if not allbits
      }
      public void paint(Graphics g) {
         g.drawImage(frame.refresher_,0,0,this);
      }
      public void mouseClicked(MouseEvent e) { }
      public void mouseEntered(MouseEvent e) { }
      public void mouseExited(MouseEvent e) { }
      public void mousePressed(MouseEvent evt) { }
      public void mouseReleased(MouseEvent evt) {
         // Maps the click from display coordinates back to full-image pixels. For a 1200x800 image
         // shown at 600x400, a click at (100,50) gives column 200, row 100 and index 100*1200+200
         // = 120200.
         final double widthExpansion = ((double) width_) / showWidth;
         final double heightExpansion = ((double) height_) / showHeight;
         final int col = (int) (evt.getX() * widthExpansion);
         final int row = (int) (evt.getY() * heightExpansion);
         final int pixIndex = (row * width_) + col;
         // Catches clicks on canvas area outside the drawn image, which map past the end of the
         // pixel array.
         if ((pixIndex < 0) || (pixIndex >= pixels_.length)) {
            frame.jQCentral_.message("Illegal pixel index into trap image: "+pixIndex,true);
            frame.jQCentral_.message("  Legal values are [0, "+(pixels_.length - 1)+"].",false);
         } else {
            int color_map_index = pixels_[pixIndex];
            if (color_map_index < 0)
               color_map_index += 256;
            // code here to get color at index
            Color c = frame.getColorAt(color_map_index);
            // update color map editor
            frame.jQCentral_.setFocusOfColorMapEditor(color_map_index,c,true);
         }
      } // mouseReleased

   } // TrapCanvas
   class TpShowProd implements ImageProducer {
      /**
       * addConsumer delivers the whole image at once instead of storing the consumer in this
       * vector.
       */
      Vector consumers = new Vector();
      Hashtable properties = new Hashtable();
      /**
       * These initializers read the static display size when the producer is created, so later
       * resizes do not affect an existing producer.
       */
      int width_ = showWidth;
      int height_ = showHeight;
      byte[] localPixelSet;
      byte[] pixels_;
      ColorModel colorModel_;
      TpShowProd(byte[] allPixels, int allWidth, int allHeight, ColorModel colorModel) {
         // Nearest-neighbour sampling: with allWidth 1200 and a width of 600 the ratio is 2.0, so
         // display column 3 takes source column 6; rows are sampled the same way.
         final double widthRatio = (double) allWidth / width_;
         final double heightRatio = (double) allHeight / height_;
         localPixelSet = new byte[width_ * height_];
         pixels_ = allPixels;
         colorModel_ = colorModel;
         int i = 0;
         for (int h = 0; h < height_; h++) {
            final int allRowOffset = ((int) (h * heightRatio)) * allWidth;
            for (int w = 0; w < width_; w++) {
               final int allHoriz = (int) (w * widthRatio);
               localPixelSet[i++] = allPixels[allRowOffset + allHoriz];
            } // for w
         } // for h
      } // constructor
      protected void produce(ImageConsumer ic) {
         ic.setDimensions(width_,height_);
         ic.setProperties(properties);
         ic.setColorModel(colorModel_);
         // The whole image is sent in one setPixels call, followed by STATICIMAGEDONE, so
         // consumers get a single complete static frame.
         ic.setHints(ic.SINGLEPASS | ic.SINGLEFRAME);
         ic.setPixels(0,0,width_,height_,colorModel_,localPixelSet,0,width_);
         ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
      } // produce()
      public synchronized void startProduction(ImageConsumer ic) {
         if (ic != null) {
            addConsumer(ic);
            int temp;
            // Drains any recorded consumers from the most recent one back, producing for each and
            // removing it.
            while ((temp = consumers.size()) > 0) {
               ic = (ImageConsumer)consumers.elementAt(temp - 1);
               produce(ic);
               consumers.removeElement(ic);
            }
         } // ic
      } // startProduction
      public void requestTopDownLeftRightResend(ImageConsumer ic) {
         // Resends the same downsampled pixels with the TOPDOWNLEFTRIGHT hint added.
         if (colorsIs256p_ && (pixels_ != null)) {
            ic.setDimensions(width_,height_);
            ic.setProperties(properties);
            ic.setColorModel(colorModel_);
            ic.setHints(ic.TOPDOWNLEFTRIGHT | ic.SINGLEPASS | ic.SINGLEFRAME);
            if (colorsIs256p_)
               ic.setPixels(0,0,width_,height_,colorModel_,localPixelSet,0,width_);
            ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
         }
      }
      public synchronized void addConsumer(ImageConsumer ic) {
         produce(ic);
      }
      public synchronized boolean isConsumer(ImageConsumer ic) {
         return consumers.contains(ic);
      }
      public synchronized void removeConsumer(ImageConsumer ic) {
         consumers.removeElement(ic);
      }
   } // class TpShowProd
   public void setCenter(double real, double imaginary) {
      realCenter_ = real;
      imagCenter_ = imaginary;
      // Reads width_ and height_ now, so this must follow a successful openGIFImage; a 600x400
      // image puts the centre at pixel (300,200).
      realCenterPix_ = (int) (width_ / 2.0);
      imagCenterPix_ = (int) (height_ / 2.0);
   }
   public boolean setRange(double range) {
      // The range covers the image width, so range 2.0 over 400 pixels gives 0.005 per pixel. On
      // failure each failing condition is reported and the previous scale is kept.
      if ((range != 0.0) && ready_ && (width_ > 0))
      {
         // Assume trap GIF is square
         rangePerPixel_ = range / width_;
         return true;
      }
      if (range == 0.0) jQCentral_.message("Error setting range for trap GIF.  Given range is 0.",true);
      if (! ready_)   jQCentral_.message("Error setting range for trap GIF.  Trap GIF not ready.",true);
      if (width_ <= 0) jQCentral_.message("Error setting range for trap GIF.  Trap GIF width is "+width_,true);
      return false;
   }
   public void setRotation(double degrees) {
	   rotation_ = degrees;
	   // At 0 degrees the coefficients are left as they are, because hitP then takes its unrotated
	   // path.
	   if (degrees != 0.0) {
		   // Builds [cos -sin; sin cos]; at 90 degrees this is about [0 -1; 1 0].
		   double angle = (Math.PI * degrees) / 180.0;
		   real2real_ = Math.cos(angle);
		   imag2real_ = (-(Math.sin(angle)));
		   real2imag_ = (Math.sin(angle));
	       imag2imag_ = Math.cos(angle);
	   }
   }
   public boolean hitP(double real, double imaginary) {
      int deltaRealPix, deltaImagPix;
      if (rotation_ == 0.0) {
    	  deltaRealPix = (int) (((real - realCenter_) / rangePerPixel_));
    	  // Subtracting from the centre flips the imaginary axis, since pixel rows grow downward.
    	  // With centre (0,0), 0.005 per pixel and a 600x400 trap, the point (0.5, 0.25) gives
    	  // offsets (100, -50) and pixel (400,150). The int cast truncates toward zero.
    	  deltaImagPix = (int) (((imagCenter_ - imaginary) / rangePerPixel_));
      }
      else {
    	  // Rotate the offset from the center into trap pixel coordinates.
    	  double deltaReal = real - realCenter_;
    	  double deltaImag = imagCenter_ - imaginary;
    	  deltaRealPix = (int) ((deltaReal * real2real_ + deltaImag * imag2real_) / rangePerPixel_);
    	  // At 90 degrees the offsets (100, -50) become (50, 100).
    	  deltaImagPix = (int) ((deltaReal * real2imag_ + deltaImag * imag2imag_) / rangePerPixel_);
      }
      int realHitPix = realCenterPix_ + deltaRealPix;
      if ((realHitPix >= 0) && (realHitPix < width_)) {
         int imagHitPix = imagCenterPix_ + deltaImagPix;
         if ((imagHitPix >= 0) && (imagHitPix < height_)) {
            int pixelIndex = (imagHitPix * width_) + realHitPix;
            // colorMapHit_ is updated for every in-bounds point, including transparent ones, but
            // not for points outside the image.
            colorMapHit_ = pixels_[pixelIndex];
            if (transparentPixelP_ && (colorMapHit_ == transparentPixel_))
               return false;
            return true;
         }
         else
            return false;
      }
      else
         return false;
   } // hitP
   // Returns colorMapHit_ if non-negative.
   // Otherwise, returns colorMapHit_ + 256
   public int hitColorMapIndex() {
      // Gives the index from the last hitP call that landed inside the image, such as 254 for a
      // stored byte of -2; it is 0 before any hit.
      int answer = colorMapHit_;
      if (answer < 0)
         return answer + 256;
      else
         return answer;
   }
   class MyWindowLNR implements WindowListener {
      /**
       * Opening, restoring or activating this window makes the trap frame the target and refreshes
       * the colour map editor with its colours; closing or iconifying it clears the target flag.
       */
      public void windowOpened(WindowEvent e) { jQCentral_.setTrapFrameIsTargetP(true); jQCentral_.updateColorMapEd(false,self_); }
      /**
       * Closing only hides the window, so the frame and its loaded image stay available.
       */
      public void windowClosing(WindowEvent e) { self_.setVisible(false); jQCentral_.setTrapFrameIsTargetP(false); }
      public void windowClosed(WindowEvent e) { jQCentral_.setTrapFrameIsTargetP(false); }
      public void windowIconified(WindowEvent e) { jQCentral_.setTrapFrameIsTargetP(false); }
      public void windowDeiconified(WindowEvent e) { jQCentral_.setTrapFrameIsTargetP(true); jQCentral_.updateColorMapEd(false,self_); }
      public void windowActivated(WindowEvent e) { jQCentral_.setTrapFrameIsTargetP(true); jQCentral_.updateColorMapEd(false,self_); }
      // Stays the target while the colour map editor is in front; another window's activation
      // hands the target back.
      public void windowDeactivated(WindowEvent e) { }
   }
   class trapFileLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Open new trap GIF
         jQCentral_.openTrapImage();
      }
   }
   class cMapLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.updateColorMapEd(true,self_);
      }
   }

   class trans0LNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.message("Transparent index is being moved to 0.",false);
         // Converts the signed transparent byte to 0..255 for use as an array index; if it is
         // already 0, the swaps below change nothing.
         int transparentIntPixel = (transparentPixel_ < 0 ? transparentPixel_ + 256
                                                          : (int) transparentPixel_);
         swapRGBs(0,transparentIntPixel);
         swapPixelIndices(transparentPixel_,(byte) 0);
         transparentPixel_ = (byte) 0;
         // After the swap the colour model is rebuilt. Both changed entries are then pushed to
         // JQCentral, and only the second push passes true.
         updateColorModel();
         jQCentral_.setIndexAndColor(0,getColorAt(0),false);
         jQCentral_.setIndexAndColor(transparentIntPixel,getColorAt(transparentIntPixel),true);
      } // actionPerformed
   } // class trans0LNR
   class saveLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         writeGIF();
      }
   }
   class closeLNR implements ActionListener {
      /**
       * Hides the frame without disposing it, so it can be shown again with its state intact.
       */
      public void actionPerformed(ActionEvent e) { setVisible(false); }
   }
}
