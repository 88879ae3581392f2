/*
 * Holds the parameters of one fractal view. These are three BigQuaternion coordinates (center,
 * coeff, trans), the double axis vectors vx, vy and vz, a range with the coordinate it applies to,
 * image size, depth, panel tiling and colour settings. toString writes most of them as
 * parenthesized key-value text. The copy constructor and assignFrom copy field by field into
 * quaternion objects this spec owns, and equal_p compares them. centralCoordinates picks a
 * coordinate by rangeOver, and correctScale derives a decimal scale from the pixel spacing and
 * passes it to all three BigQuaternions.
 */
package PelvoNia;

import java.text.DateFormat;
import java.util.Date;

public class FractalSpec {
  public BigQuaternion center;
  public BigQuaternion coeff;
  public BigQuaternion trans;
  public FastQuaternion    vx;
  public FastQuaternion    vy;
  public FastQuaternion    vz;
  public double range       = 2.5;
  /**
   * Holds one of CENTER, COEFF or TRANS and chooses which quaternion centralCoordinates returns.
   */
  public int     rangeOver  = CENTER;
  public int     pix_width  = 100;
  public int     pix_height = 100;
  public int     depth      = 254;
  public String  which      = "Loop22";
  public int     panels     = 1;
  public int     panel_x    = 0;
  public int     panel_y    = 0;
  public boolean colorsIs256_p = true;
  public double  color_cycles = 1.0;
  public int     pts_per_pixel = 1;
  public boolean hifi_p         = false;
  public double  version        = 2.0;
  public double  hAxisScale     = 1.0;
  public ThumbNailProducer
                 thumbNail = null;
  public String  pathname = null;

  static final int CENTER = 0;
  static final int COEFF  = 1;
  static final int TRANS  = 2;  

  
  /**
   * Defaults: center real part -0.75, vx (1,0,0,0), vy (0,1,0,0), vz zero and coeff real part 1.
   */
  public FractalSpec() {
    center = new BigQuaternion();
    coeff  = new BigQuaternion();
    trans  = new BigQuaternion();
    vx     = new FastQuaternion();
    vy     = new FastQuaternion();
    vz     = new FastQuaternion();
    center.r     = -0.75;
    vx.r         = 1.0;
    vy.i         = 1.0;
    coeff.setR( 1.0 );
    thumbNail = null;
  }
  
  
/**
 * Builds "((log_id N )(ct_r B<value> )…(comment Created: <date>\n<comment_in> end_of_comment ))".
 * Each field sits in its own "(key value )" group with a space before the closing paren.
 * BigQuaternion values get a "B" prefix after passing through Utility.removeExponent. vz,
 * colorsIs256_p, hAxisScale, thumbNail and pathname are not written.
 */
public String toString( int log_id, 
                        String comment_in ) throws Throwable {
  StringBuffer buf = new StringBuffer();
  
  
  buf.append("(");     // Outer
  buf.append("(");
  buf.append("log_id ");
  buf.append(Integer.toString(log_id));
  buf.append(" ");     // log_id
  buf.append(")");
  buf.append("(");
  buf.append("ct_r B");
  buf.append(Utility.removeExponent(center.rToString()));
  buf.append(" ");     // ct_r
  buf.append(")");
  buf.append("(");
  buf.append("ct_i B");
  buf.append(Utility.removeExponent(center.iToString()));
  buf.append(" ");     // ct_i 
  buf.append(")");
  buf.append("(");
  buf.append("ct_j B");
  buf.append(Utility.removeExponent(center.jToString()));
  buf.append(" ");     // ct_j 
  buf.append(")");
  buf.append("(");
  buf.append("ct_k B");
  buf.append(Utility.removeExponent(center.kToString()));
  buf.append(" ");     // ct_k 
  buf.append(")");
  buf.append("(");
  buf.append("co_r B");
  buf.append(Utility.removeExponent(coeff.rToString()));
  buf.append(" ");     // co_r 
  buf.append(")");
  buf.append("(");
  buf.append("co_i B");
  buf.append(Utility.removeExponent(coeff.iToString()));
  buf.append(" ");     // co_i 
  buf.append(")");
  buf.append("(");
  buf.append("co_j B");
  buf.append(Utility.removeExponent(coeff.jToString()));
  buf.append(" ");     // co_j             
  buf.append(")");
  buf.append("(");
  buf.append("co_k B");
  buf.append(Utility.removeExponent(coeff.kToString()));
  buf.append(" ");     // co_k 
  buf.append(")");
  buf.append("(");
  buf.append("tr_r B");   
  buf.append(Utility.removeExponent(trans.rToString()));
  buf.append(" ");     // tr_r 
  buf.append(")");
  buf.append("(");
  buf.append("tr_i B");
  buf.append(Utility.removeExponent(trans.iToString()));
  buf.append(" ");     // tr_i 
  buf.append(")");
  buf.append("(");
  buf.append("tr_j B");
  buf.append(Utility.removeExponent(trans.jToString()));
  buf.append(" ");     // tr_j 
  buf.append(")");
  buf.append("(");
  buf.append("tr_k B");
  buf.append(Utility.removeExponent(trans.kToString()));
  buf.append(" ");     // tr_k 
  buf.append(")");
  buf.append("(");
  buf.append("vx_r ");   
  // The vx and vy components are plain double text with no B prefix and no exponent removal, so
  // small values can appear as, for example, 1.0E-5.
  buf.append(String.valueOf(vx.rToString()));
  buf.append(" ");     // vx_r 
  buf.append(")");
  buf.append("(");
  buf.append("vx_i ");   
  buf.append(String.valueOf(vx.iToString()));
  buf.append(" ");     // vx_i 
  buf.append(")");
  buf.append("(");
  buf.append("vx_j ");   
  buf.append(String.valueOf(vx.jToString()));
  buf.append(" ");     // vx_j 
  buf.append(")");
  buf.append("(");
  buf.append("vx_k ");   
  buf.append(String.valueOf(vx.kToString()));
  buf.append(" ");     // vx_k 
  buf.append(")");
  buf.append("(");
  buf.append("vy_r ");   
  buf.append(String.valueOf(vy.rToString()));
  buf.append(" ");     // vy_r 
  buf.append(")");
  buf.append("(");
  buf.append("vy_i ");   
  buf.append(String.valueOf(vy.iToString()));
  buf.append(" ");     // vy_i 
  buf.append(")");
  buf.append("(");
  buf.append("vy_j ");   
  buf.append(String.valueOf(vy.jToString()));
  buf.append(" ");     // vy_j 
  buf.append(")");
  buf.append("(");
  buf.append("vy_k ");   
  buf.append(String.valueOf(vy.kToString()));
  buf.append(" ");     // vy_k 
  buf.append(")");
  buf.append("(");
  buf.append("range ");
  buf.append(Double.toString(range));
  buf.append(" ");     // range 
  buf.append(")");
  buf.append("(");
  buf.append("hifi ");
  buf.append( hifi_p ? "T" : "F" );
  buf.append(" ");     // hifi 
  buf.append(")");
  buf.append("(");
  buf.append("version ");
  buf.append(Double.toString( version ));
  buf.append(" ");     // version 
  buf.append(")");
  buf.append("(");
  buf.append("rangeOver ");
  buf.append(Integer.toString(rangeOver));
  buf.append(" ");     // rangeOver 
  buf.append(")");
  buf.append("(");
  buf.append("panels ");
  buf.append(Integer.toString(panels));
  buf.append(" ");     // panels 
  buf.append(")");
  buf.append("(");
  buf.append("panel_x ");
  buf.append(Integer.toString(panel_x));
  buf.append(" ");     // panel_x 
  buf.append(")");
  buf.append("(");
  buf.append("panel_y ");
  buf.append(Integer.toString(panel_y));
  buf.append(" ");     // panel_y 
  buf.append(")");
  buf.append("(");
  buf.append("width ");
  buf.append(Integer.toString(pix_width));
  buf.append(" ");     // width 
  buf.append(")");
  buf.append("(");
  buf.append("height ");
  buf.append(Integer.toString(pix_height));
  buf.append(" ");     // height 
  buf.append(")");
  buf.append("(");
  buf.append("depth ");
  buf.append(Integer.toString(depth));
  buf.append(" ");     // depth 
  buf.append(")");
  buf.append("(");
  buf.append("id ");
  buf.append(which);
  buf.append(" ");     // id 
  buf.append(")");

  buf.append("(");
  buf.append("ccycles ");
  buf.append(Double.toString(color_cycles));
  buf.append(" ");     // ccycles 
  buf.append(")");
  
  buf.append("(");
  buf.append("pt_pix ");
  buf.append(Integer.toString(pts_per_pixel));
  buf.append(" ");     // pt_pix 
  buf.append(")");
  // This group stays open; the final "))" closes it and also closes the outer group opened first.
  buf.append("(");
  buf.append("comment ");
 
buf.append("Created: ");
// The creation stamp uses the default locale's medium date and short time styles, so its text
// varies with the locale.
DateFormat df = DateFormat.getDateTimeInstance( 
                                  DateFormat.MEDIUM,
                                  DateFormat.SHORT );
Date now = new Date();
buf.append(df.format(now));
 
buf.append("\n");
  
  // comment_in is appended as is; a null comment appends the text "null".
  buf.append( comment_in );
  
  buf.append(" end_of_comment ))");   // Closes the content
  return buf.toString();
}


/**
 * Allocates fresh quaternions and copies values into them, so the new spec shares no quaternion
 * object with arg. which is copied as a new String, thumbNail is shared by reference, and pathname
 * stays null.
 */
public FractalSpec( FractalSpec arg ) {
  center = new BigQuaternion();
  coeff  = new BigQuaternion();
  trans  = new BigQuaternion();
  vx     = new FastQuaternion();
  vy     = new FastQuaternion();
  vz     = new FastQuaternion();
  center.assign_from( arg.center );
  vx.assign_from( arg.vx );
  vy.assign_from( arg.vy );
  vz.assign_from( arg.vz );
  coeff.assign_from( arg.coeff );
  trans.assign_from( arg.trans );
  range       = arg.range;
  rangeOver   = arg.rangeOver;
  pix_width   = arg.pix_width;
  pix_height  = arg.pix_height;
  depth       = arg.depth;
  which       = new String( arg.which );
  panels      = arg.panels;
  panel_x     = arg.panel_x;
  panel_y     = arg.panel_y;
  colorsIs256_p = arg.colorsIs256_p;
  color_cycles  = arg.color_cycles;
  pts_per_pixel = arg.pts_per_pixel;
  hifi_p        = arg.hifi_p;
  version       = arg.version;
  hAxisScale    = arg.hAxisScale;
  thumbNail     = arg.thumbNail;
}


public void setThumbNail( ThumbNailProducer arg ) {
  thumbNail = arg;
  
}

/**
 * Delegates to assignFrom; both names do the same copy.
 */
public FractalSpec assign_from( FractalSpec arg ) {
  return assignFrom( arg );  
  
}

/**
 * Copies into the quaternion objects this spec already holds instead of replacing them, so any
 * reference to center, vx and the others sees the new values; pathname is not copied.
 */
public FractalSpec assignFrom( FractalSpec arg ) {
  center.assign_from( arg.center );
  coeff.assign_from( arg.coeff );
  trans.assign_from( arg.trans );
  vx.assign_from( arg.vx );
  vy.assign_from( arg.vy );
  vz.assign_from( arg.vz );
  range       = arg.range;
  rangeOver      = arg.rangeOver;
  pix_width   = arg.pix_width;
  pix_height  = arg.pix_height;
  depth       = arg.depth;
  which       = new String( arg.which );
  panels      = arg.panels;
  panel_x     = arg.panel_x;
  panel_y     = arg.panel_y;
  colorsIs256_p = arg.colorsIs256_p;
  color_cycles  = arg.color_cycles;
  pts_per_pixel = arg.pts_per_pixel;
  hifi_p        = arg.hifi_p;
  version       = arg.version;
  hAxisScale    = arg.hAxisScale;
  thumbNail     = arg.thumbNail;
  return this;
}


/**
 * Exact comparison of center, vx, vy, coeff, trans and the scalar settings; vz, thumbNail and
 * pathname are ignored. which matches when both are equal non-null strings, or when both are null.
 */
public boolean equal_p( FractalSpec  arg ) {
  return ( (center.equal_p( arg.center ))
      && (vx.equal_p( arg.vx ))
      && (vy.equal_p( arg.vy ))
      && (coeff.equal_p( arg.coeff ))
      && (trans.equal_p( arg.trans ))
      && (range == arg.range)
      && (rangeOver == arg.rangeOver)
      && (pix_width == arg.pix_width)
      && (pix_height == arg.pix_height)
      && (depth == arg.depth)
      && ((which != null && which.equals( (arg.which) ))
                    || (which == arg.which))
      && (panels == arg.panels)
      && (panel_x == arg.panel_x)
      && (panel_y == arg.panel_y)
      && (colorsIs256_p == arg.colorsIs256_p)
      && (color_cycles == arg.color_cycles)
      && (pts_per_pixel == arg.pts_per_pixel)
      && (hifi_p == arg.hifi_p)
      && (version == arg.version)
      && (hAxisScale == arg.hAxisScale));
}


  /**
   * Any rangeOver other than COEFF or TRANS selects center. The field itself is returned, so
   * changes made through it alter this spec.
   */
  BigQuaternion centralCoordinates() {
    if (rangeOver == COEFF) return coeff;
    else if (rangeOver == TRANS) return trans;
    else return center;
  }

/**
 * Gives one more decimal digit than the pixel spacing needs. With range 2.5 and pix_width 100 the
 * spacing is 0.025; -log10 gives about 1.60, ceil makes 2, and adding 1 yields 3, which is passed
 * to setScaleLessOrEqual on all three BigQuaternions and returned. Negative results, which appear
 * once the spacing reaches about 100, and pix_width 0 (infinite spacing) both end up clamped to 0.
 */
public int correctScale() {
  double currentPixSpacing = range / pix_width;
  int newScale = ((int) Math.ceil( -1.0 *
                    Math.log( currentPixSpacing ) /
                    Math.log( 10.0 ) ) ) + 1;
  if (newScale < 0) newScale = 0;
  center.setScaleLessOrEqual( newScale );
  coeff.setScaleLessOrEqual(  newScale );
  trans.setScaleLessOrEqual(  newScale );
  return (newScale);
}



}
