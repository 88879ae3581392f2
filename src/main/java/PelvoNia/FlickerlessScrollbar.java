/*
 * An AWT scrollbar with a fixed 192 by 15 size that listens to its own adjustments. It reports
 * each changed value to the ColorEditor given in setWatcherAndParent, naming that call's
 * ColorProducer as the source.
 */
package PelvoNia;

import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class FlickerlessScrollbar extends Scrollbar
                                          implements AdjustmentListener {
  /**
   * Starts at -1, so the first adjustment to any other value is reported.
   */
  int previous_value = (-1);
  ColorProducer watcher = null;
  ColorEditor parent;
  int lastValueToOutsideWorld = (-1);
  boolean mouseInside = false;
  
  FlickerlessScrollbar( 
                                          int orientation,
                                          int value,
                                          int visible,
                                          int minimum,
                                          int maximum ) {
    super( orientation,
            value,
            visible,
            minimum,
            maximum );
    addAdjustmentListener(this);
  }
  
  
  /**
   * Must be called before the first adjustment event, because adjustmentValueChanged calls
   * parent.shareValue.
   */
  void setWatcherAndParent(  ColorProducer w,
                                          ColorEditor p ) {
    watcher = w;
    parent = p;
  }
  
  
  public void setValues( int value,
                                          int visible,
                                          int min,
                                          int max ) {
    super.setValues( value, visible, min, max );
    // lastValueToOutsideWorld follows values set from code only while mouseInside is false.
    if (! mouseInside) lastValueToOutsideWorld = value;
  }
  
  public void adjustmentValueChanged(AdjustmentEvent e) {
    int newValue = e.getValue();
    // Repeated events carrying the same value are dropped, so the editor hears only real changes.
    if (newValue != previous_value) {
      previous_value = newValue;
      parent.shareValue( watcher, true );
    }
  }
  
  public Dimension getMinimumSize() {
    return new Dimension(192,15);
  }

  public Dimension getPreferredSize() {
    return new Dimension(192,15);
  }

}
