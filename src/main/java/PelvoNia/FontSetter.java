/*
 * Chooses one font for a group of AWT components. The constructor checks the preference list in
 * order against the installed font families and keeps the first match. setComponentFonts then
 * applies that font to every component in a Vector.
 */
package PelvoNia;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

class FontSetter {
  private Font        font_;
  private boolean fontFound_p_ = false;
  
  public FontSetter( String[]  fontPreferences,
                             int                   style,
                             int                   size  ) {
    GraphicsEnvironment  ge = GraphicsEnvironment.
                                                 getLocalGraphicsEnvironment();
    String[]  fontNames = ge.getAvailableFontFamilyNames();
    // The preference loop is the outer loop, so preference order wins over system order; names
    // must match exactly, including case.
    for (int pref=0; pref<fontPreferences.length; pref++) {
      for (int i=0; i<fontNames.length; i++) {
        if (fontPreferences[pref].equals( fontNames[i] )) {
          font_ = new Font( fontNames[i], style, size );
          fontFound_p_ = true;
          return;
        }
      }
    }
    // With no match it falls back to the first available family, and fontFound_p stays false.
    font_ = new Font( fontNames[0], style, size );
  }
  
  public boolean fontFound_p() { return fontFound_p_; }
  
  /**
   * Every element must be a Component, or the cast throws ClassCastException.
   */
  public void setComponentFonts( Vector  components ) {
    for (int i=0; i<components.size(); i++) {
      ((Component) (components.elementAt(i))).setFont( font_ );
    }
  }
  
}
