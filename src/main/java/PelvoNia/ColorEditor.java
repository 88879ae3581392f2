/*
 * Builds an AWT panel for editing one color: a swatch on top, three labelled sliders each with a
 * text field, and a bottom row of three text fields plus a mode button. Three control objects hold
 * the same color: slider controls on the bars, RGB controls and HSB controls, each bound to one
 * set of text fields. shareValue copies the color of one producer to the other two and to the
 * swatch, and may pass it on to the parent ColorMapEditor. setColor updates everything except the
 * parent, and the toggle button swaps which field set shows RGB and which shows HSB.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ColorEditor extends Panel implements ColorConsumerWithLabel,ActionListener {

   ColorMapEditor parent;

   Swatch       swatch; 

   Label        topLabel1;
   FlickerlessScrollbar bar1;
   WatchedTextField   sideText1;
   Label        botLabel1;
   WatchedTextField   botText1;

   Label        topLabel2;
   FlickerlessScrollbar bar2;
   WatchedTextField   sideText2;
   Label        botLabel2;
   WatchedTextField   botText2;

   Label        topLabel3;
   FlickerlessScrollbar bar3;
   WatchedTextField   sideText3;
   Label        botLabel3;
   WatchedTextField   botText3;

   Label        filler;
   Button       toggle;

   WatchedTextField [] sideText;
   WatchedTextField [] botText;
   
   String [] RGBStrings = {"Red", "Green", "Blue","RGB"};
   String [] HSBStrings = {"Hue", "Saturation", "Brightness","HSB"};
   String [] HSBShortStrings = {"Hue", "Sat.", "Bright.","HSB"};
  
   Label []  topLabels;
   Label []  botLabels;
   FlickerlessScrollbar [] bars;

   SliderColorControls sliderControls;
   RGBColorControls  rgbControls;
   HSBColorControls  hsbControls;

   /**
    * True while the fields beside the sliders show RGB and the bottom fields show HSB;
    * actionPerformed flips it.
    */
   boolean RGB_p;
   
   /**
    * Stays true until the first setLabel, so the large swatch font is applied only once.
    */
   boolean swatchUnlabeled_p_ = true;
   
   /**
    * Packed 0xRRGGBB value, read by new Color(int) for the toggle button's background.
    */
   static int CREAM = 0x00FFFF99;
   Color cream;

   
   public ColorEditor (ColorMapEditor target) {
      super();
      
     parent = target;

      Color theColor = new Color(0,0,0);
      RGB_p = true;
      
      // Collects the small labels, fields and button so the FontSetter at the end gives them all
      // the 9-point bold font; the swatch and bars are not included.
      Vector smallAlpha = new Vector(10);

      swatch = new Swatch (50);

      swatch.setBackground(theColor);
      
      topLabel1 = new Label(RGBStrings[0]);
      topLabel1.setAlignment(Label.CENTER);
      smallAlpha.addElement(topLabel1);
      bar1 = new FlickerlessScrollbar (Scrollbar.HORIZONTAL, theColor.getRed(),1,0,255);
      sideText1 = new WatchedTextField(3);
      smallAlpha.addElement(sideText1);
      botLabel1 = new Label(HSBStrings[0]);
      botLabel1.setAlignment(Label.CENTER);
      smallAlpha.addElement(botLabel1);
      botText1 = new WatchedTextField(3);
      smallAlpha.addElement(botText1);

      topLabel2 = new Label(RGBStrings[1]);
      topLabel2.setAlignment(Label.CENTER);
      smallAlpha.addElement(topLabel2);
      bar2 = new FlickerlessScrollbar (Scrollbar.HORIZONTAL, theColor.getGreen(),0,0,255);
      sideText2 = new WatchedTextField(3);
      smallAlpha.addElement(sideText2);
      botLabel2 = new Label(HSBStrings[1]);
      botLabel2.setAlignment(Label.CENTER);
      smallAlpha.addElement(botLabel2);
      botText2 = new WatchedTextField(3);
      smallAlpha.addElement(botText2);

      topLabel3 = new Label(RGBStrings[2]);
      topLabel3.setAlignment(Label.CENTER);
      smallAlpha.addElement(topLabel3);
      bar3 = new FlickerlessScrollbar (Scrollbar.HORIZONTAL, theColor.getBlue(),0,0,255);
      sideText3 = new WatchedTextField(3);
      smallAlpha.addElement(sideText3);
      botLabel3 = new Label(HSBStrings[2]);
      botLabel3.setAlignment(Label.CENTER);
      smallAlpha.addElement(botLabel3);
      botText3 = new WatchedTextField(3);
      smallAlpha.addElement(botText3);

      filler = new Label("sliders"); 
      filler.setAlignment(Label.CENTER);
      smallAlpha.addElement(filler);

      cream = new Color(CREAM);
      toggle = new Button(RGBStrings[3]);
      smallAlpha.addElement(toggle);
      toggle.setBackground(cream);
      toggle.addActionListener(this);

      // The arrays let the layout loops and the control objects address the three rows by index,
      // and index 0 to 2 follows the order of RGBStrings and HSBStrings.
      sideText = new WatchedTextField[3];
      sideText[0] = sideText1;
      sideText[1] = sideText2;
      sideText[2] = sideText3;
      
      botText = new WatchedTextField[3];
      botText[0] = botText1;
      botText[1] = botText2;
      botText[2] = botText3;
      
      topLabels = new Label[3];
      topLabels[0] = topLabel1;
      topLabels[1] = topLabel2;
      topLabels[2] = topLabel3;

      botLabels = new Label[3];
      botLabels[0] = botLabel1;
      botLabels[1] = botLabel2;
      botLabels[2] = botLabel3;
      
      bars = new FlickerlessScrollbar[3];
      bars[0] = bar1;
      bars[1] = bar2;
      bars[2] = bar3;

      sliderControls = new SliderColorControls(this,bars,theColor);
      rgbControls    = new RGBColorControls(this,sideText,theColor);
      hsbControls    = new HSBColorControls(this,botText,theColor);

      // Each slider row is a label above a bar and field; in BorderLayout the Center field takes
      // the width the bar leaves.
      Panel [] outerSliderBox = new Panel[3];
      for (int i=0; i<3; i++) {
         Panel innerSlider = new Panel();
         innerSlider.setLayout(new BorderLayout(2,2));
         innerSlider.add("West",bars[i]);
         innerSlider.add("Center",sideText[i]);
 
         outerSliderBox[i] = new Panel();
         outerSliderBox[i].setLayout(new GridLayout(2,1,2,2));
         outerSliderBox[i].add(topLabels[i]);
         outerSliderBox[i].add(innerSlider);
         } // end of for i

      // The fourth bottom box holds the filler label and the toggle button instead of a channel.
      Panel[] bottomBoxes = new Panel[4];
      for (int j=0; j<3; j++) {
         bottomBoxes[j] = new Panel();
         bottomBoxes[j].setLayout(new BorderLayout(2,2));   
         bottomBoxes[j].add("Center",botLabels[j]);
         bottomBoxes[j].add("South",botText[j]);
         } // end for j
      bottomBoxes[3] = new Panel();
      bottomBoxes[3].setLayout(new BorderLayout(2,2));
      bottomBoxes[3].add("Center", filler);
      bottomBoxes[3].add("South", toggle);

      Panel botBox = new Panel();
      botBox.setLayout(new GridLayout(1,4,2,2));
      botBox.add(bottomBoxes[0]);
      botBox.add(bottomBoxes[1]);
      botBox.add(bottomBoxes[2]);
      botBox.add(bottomBoxes[3]);
 
      // Five equal rows: swatch, three slider rows and the bottom row.
      setLayout(new GridLayout(5,1,0,0));
      add(swatch);
      add(outerSliderBox[0]);
      add(outerSliderBox[1]);
      add(outerSliderBox[2]);
      add(botBox);

      sliderControls.setBars(bars);
      rgbControls.setColor(theColor);
      // Binds rgbControls to the side fields and hsbControls to the bottom fields. It reads
      // rgbControls.getColor, so the color must already be set on the line above.
      set_rgb_configuration();
      
      String[] preferredFonts = {"Courier", "courier", "Dialog", "dialog", "Times", "times"};
	   FontSetter setter = new FontSetter(preferredFonts,Font.BOLD,9);
      setter.setComponentFonts(smallAlpha);
      }

   /**
    * Each channel above 128 becomes 0 and any other becomes 255, so (200,100,128) gives
    * (0,255,255).
    */
   private Color contrastingColor(Color c) {
	   int fRed = (c.getRed() > 128) ? 0 : 255;
	   int fGreen =  (c.getGreen() > 128) ? 0 : 255;
      int fBlue =   (c.getBlue() > 128) ? 0 : 255;
      return (new Color(fRed,fGreen,fBlue));
      }

   public void setLabel(String labelString) {
      if (swatchUnlabeled_p_) {
         Vector bigAlpha = new Vector(2);
         bigAlpha.addElement(swatch);
         String[] preferredFonts = {"Courier", "courier", "Dialog", "dialog", "Times", "times"};
	      FontSetter setter = new FontSetter(preferredFonts,Font.BOLD,20);
         setter.setComponentFonts(bigAlpha);
         swatchUnlabeled_p_ = false;
         }
      // The text color is chosen against the swatch's current background so the label stays
      // readable.
      Color bColor = swatch.getBackground();
      swatch.setForeground(contrastingColor(bColor));
      swatch.setText(labelString);
      }      

   void set_rgb_configuration() {
      // The color is read before the fields are rebound, so the same color is written into the
      // newly assigned fields.
      Color c = rgbControls.getColor();
      rgbControls.setTextFields(sideText);
      rgbControls.setColor(c);
      hsbControls.setTextFields(botText);
      hsbControls.setColor(c);
      sliderControls.setColor(c);
      for (int i=0; i<topLabels.length; i++) {
         topLabels[i].setText(RGBStrings[i]);
         botLabels[i].setText(HSBShortStrings[i]);
         } // end for i
      toggle.setLabel(RGBStrings[3]);
      }

   /**
    * Mirror of set_rgb_configuration: rgbControls moves to the bottom fields, hsbControls to the
    * side fields, and the bottom labels get the full RGB names.
    */
   void set_hsb_configuration() {
      Color c = rgbControls.getColor();
      rgbControls.setTextFields(botText);
      rgbControls.setColor(c);
      hsbControls.setTextFields(sideText);
      hsbControls.setColor(c);
      sliderControls.setColor(c);
      for (int i=0; i<topLabels.length; i++) {
         topLabels[i].setText(HSBStrings[i]);
         botLabels[i].setText(RGBStrings[i]);
         } // end for i
      toggle.setLabel(HSBStrings[3]);
      }

   /**
    * Skips the producer the color came from, compared by identity, so its own fields are not
    * rewritten. Passing false for parentTooP keeps the change inside this editor.
    */
   void shareValue(ColorProducer in, boolean parentTooP) {
      Color c = in.getColor();  
      if (in != rgbControls) {
         rgbControls.setColor(c);
         }
      if (in != hsbControls) {
         hsbControls.setColor(c);
         }
      if (in != sliderControls) {
         sliderControls.setColor(c);
         }
      swatch.setBackground(c);
      swatch.setForeground(contrastingColor(c));
      swatch.repaint();
      if (parentTooP) parent.setColor(c);
      }

  /**
   * Unlike shareValue with parentTooP true, this never calls parent.setColor, so a color set from
   * outside is not sent back to the parent.
   */
  public void setColor(Color c) {
      rgbControls.setColor(c);
      hsbControls.setColor(c);
      sliderControls.setColor(c);
      swatch.setBackground(c);
      swatch.setForeground(contrastingColor(c));
      swatch.repaint();
      }

  public void actionPerformed(ActionEvent event) { // only from the switch button
      // The flag is flipped before branching, so the branch applies the new mode.
      RGB_p = !RGB_p;
      if (RGB_p) {
         set_rgb_configuration();
         }
      else {
         set_hsb_configuration();
         }
      }
  } // end of ColorEditor
