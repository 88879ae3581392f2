package PelvoNia;

import java.awt.Color;

/**
 * Edits a colour with three bars of 0 to 255: red, green and blue while the editor's RGB_p is
 * true, else hue, saturation and brightness scaled to 0 to 255.
 */
class SliderColorControls implements ColorProducer {
  FlickerlessScrollbar b1, b2, b3;
  ColorEditor parent;

  /**
   * parent is set first because setBars hands it to each bar and setColor reads parent.RGB_p.
   */
  SliderColorControls( ColorEditor target, FlickerlessScrollbar[] bars,
                                                      Color c ) {
    parent = target;
    setBars( bars );
    setColor( c );
  }

  void setBars( FlickerlessScrollbar[] bars ) {
    b1 = bars[0];
    b2 = bars[1];
    b3 = bars[2];
    b1.setWatcherAndParent( this, parent );
    b2.setWatcherAndParent( this, parent );
    b3.setWatcherAndParent( this, parent );
  }

  public Color getColor() {
    int v1 = b1.getValue();
    int v2 = b2.getValue();
    int v3 = b3.getValue();
    if (parent.RGB_p) return new Color( v1, v2, v3 );
    // Dividing by 255 turns bar value 255 into 1.0, and getHSBColor keeps only the fractional part
    // of the hue, so hue 255 shows the same as hue 0.
    return Color.getHSBColor( v1/255.0f, v2/255.0f, v3/255.0f );
  }

  public void setColor( Color c ) {
    int v1, v2, v3;
    if (parent.RGB_p) {
      v1 = c.getRed();
      v2 = c.getGreen();
      v3 = c.getBlue();
    }
    else {
      float hsb[] = Color.RGBtoHSB( c.getRed(), c.getGreen(), c.getBlue(),
                                    new float[3] );
      // RGBtoHSB gives hue in [0, 1), so hue 0.5 gives Math.round(127.5) = 128.
      v1 = Math.round( hsb[0]*255.0f );
      v2 = Math.round( hsb[1]*255.0f );
      v3 = Math.round( hsb[2]*255.0f );
    }
    // The bars are built with maximum 255, where a visible amount of 1 stops them at 254; a
    // maximum of 256 lets 255 be reached.
    b1.setValues( v1, 1, 0, 256 );
    b2.setValues( v2, 1, 0, 256 );
    b3.setValues( v3, 1, 0, 256 );
    // A drag is a change from the value shown now (the peer's own setValue goes through setValues).
    b1.previous_value = v1;
    b2.previous_value = v2;
    b3.previous_value = v3;
  }
}
