package PelvoNia;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Square of the current colour (its background) with a label drawn centred in its foreground
 * colour and font.
 */
class Swatch extends Canvas {
  int size_;
  String text_ = "";

  Swatch( int size ) {
    size_ = size;
  }

  void setText( String s ) {
    text_ = s;
    repaint();
  }

  public void paint(Graphics g) {
    g.setColor( getForeground() );
    g.setFont( getFont() );
    FontMetrics fm = g.getFontMetrics();
    Dimension d = getSize();
    int x = (d.width - fm.stringWidth( text_ )) / 2;
    // drawString takes the baseline, so the line's height is centred and the ascent is added back.
    int y = (d.height - fm.getHeight()) / 2 + fm.getAscent();
    g.drawString( text_, x, y );
  }

  /**
   * Minimum and preferred sizes are the same fixed square, so layouts can't stretch it.
   */
  public Dimension getMinimumSize() {
    return new Dimension(size_,size_);
  }

  public Dimension getPreferredSize() {
    return new Dimension(size_,size_);
  }

}
