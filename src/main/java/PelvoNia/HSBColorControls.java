/*
 * Holds a colour in three text fields: hue in degrees, and saturation and brightness in percent.
 * setColor fills the fields from an RGB Color, and getColor reads them back into a Color. The
 * constructor registers this object as the watcher of each field before filling them.
 */
package PelvoNia;

import java.awt.Color;

class HSBColorControls implements ColorProducer {
  WatchedTextField f1, f2, f3;
  ColorEditor parent;
  
  /**
   * parent must be set before setTextFields, which hands it to each field.
   */
  HSBColorControls( ColorEditor target, WatchedTextField[] textFields,
                                                      Color c ) {
    parent = target;
    setTextFields( textFields );
    setColor( c );
  }
  
  void setTextFields( WatchedTextField[] textFields ) {
    f1 = textFields[0];
    f2 = textFields[1];
    f3 = textFields[2];
    f1.setWatcherAndParent( this, parent );
    f2.setWatcherAndParent( this, parent );
    f3.setWatcherAndParent( this, parent );
  }
  
  public Color getColor() {
    int v1, v2, v3;
    String s1 = f1.getText();
    String s2 = f2.getText();
    String s3 = f3.getText();
    try {
      v1 = Integer.parseInt( s1 );
    } catch (NumberFormatException e) { v1 = 0; }
    try {
      v2 = Integer.parseInt( s2 );
    } catch (NumberFormatException e) { v2 = 0; }
    try {
      v3 = Integer.parseInt( s3 );
    } catch (NumberFormatException e) { v3 = 0; }
    // Text that is not an integer counts as 0. For example, fields 120, 100 and 50 give hue 1/3,
    // full saturation and half brightness.
    return Color.getHSBColor( v1/360.0f, v2/100.0f, v3/100.0f );
  }
  
  public void setColor( Color c ) {
    float hsb[] = Color.RGBtoHSB
                              ( c.getRed(),
                              c.getGreen(),
                              c.getBlue(),
                              new float[3] );
    hsb[0] *= 360.0f;
    hsb[1] *= 100.0f;
    hsb[2] *= 100.0f;
    // The int casts truncate: pure red (255,0,0) writes 0, 100 and 100, but values between whole
    // units lose their fraction.
    f1.setText( String.valueOf((int) hsb[0]) );
    f2.setText( String.valueOf((int) hsb[1]) );
    f3.setText( String.valueOf((int) hsb[2]) );
  }
}
