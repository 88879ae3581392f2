package PelvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import PelvoNia.GIFEncoderPkg.GIFEncoder;
import java.awt.Color;
import java.awt.Frame;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trap GIF drawing, run the way the program runs: started with a trap file, Parameters values
 * shown, then Draw > Start. Needs a display (xvfb-run).
 */
public class TrapJobsTest {
  static JQCentral withTrap;
  static final Color RED = new Color( 255, 0, 0 ), BLUE = new Color( 0, 0, 255 );

  /**
   * A 20x20 trap: top-left index 3, top-right 2 (transparent), bottom-left 0 (red), bottom-right 1.
   */
  @BeforeClass
  public static void openTrap() throws Exception {
    byte[] pixels = new byte[400];
    for( int row = 0; row < 20; row++ )
      for( int col = 0; col < 20; col++ )
        pixels[row*20 + col] = (byte)(row < 10 ? (col < 10 ? 3 : 2) : (col < 10 ? 0 : 1));
    byte[] r = { -1, 0, 0, -1 }, g = { 0, -1, 0, -1 }, b = { 0, 0, -1, -1 };
    GIFEncoder enc = new GIFEncoder( 20, 20, pixels, new IndexColorModel( 8, 4, r, g, b ) );
    enc.setTransparentPixel( (byte)2 );
    File gif = File.createTempFile( "trap", ".gif" );
    gif.deleteOnExit();
    FileOutputStream out = new FileOutputStream( gif );
    enc.JavaQuatWrite( out, "", false, 2.0 );
    out.close();
    withTrap = new JQCentral( new String[0] );
    withTrap.loadInitialImage( null, gif.getPath() );
  }

  static JQCanvas canvasOf( JQCentral jq ) {
    for( Frame f : Frame.getFrames() )
      if( f instanceof JQFrame && ((JQFrame)f).canvas().jQCentral() == jq )
        return ((JQFrame)f).canvas();
    return null;
  }

  /**
   * Power 1 with C = T = 0 keeps every orbit on its own point, so a 40x40 view of range 2 shows
   * the trap (size 1) in its middle half and "ret" (7) around it.
   */
  static JQCanvas draw( JQCentral jq, String which ) throws Exception {
    FractalSpec s = new FractalSpec();
    s.which = which;
    s.center = new BigQuaternion( 0.0, 0.0, 1.0, 7.0 );
    s.coeff = new BigQuaternion( 0.0, 0.0, 0.0, 0.0 );
    s.trans = new BigQuaternion( 0.0, 0.0, 0.0, 1.0 );
    s.range = 2.0;
    s.pix_width = s.pix_height = 40;
    s.depth = 3;   // an index equal to or above depth stays an index, not interior black
    jq.setParameters( s );
    jq.drawActiveCanvas();
    JQCanvas canvas = canvasOf( jq );
    for( int i = 0; i < 300 && (canvas.refresher() == null || canvas.drawing_p()); i++ )
      Thread.sleep( 100 );
    assertNotNull( "draw finished", canvas.refresher() );
    return canvas;
  }

  static int at( JQCanvas c, int x, int y ) { return c.pixels()[y*40 + x] & 0xFF; }

  @Test
  public void trapLoopDrawsTrapIndicesThenOrdinaryLoopGetsPlainProducer() throws Exception {
    assertNotNull( withTrap.getTrapFrame() );
    JQCanvas c = draw( withTrap, "CpxNTrapGIF" );
    assertTrue( c.fractalProducer_.trapImageProducerP() );
    assertEquals( 3, at( c, 14, 14 ) );   // top-left
    assertEquals( 7, at( c, 24, 14 ) );   // top-right is transparent: ret
    assertEquals( 2, at( c, 14, 24 ) );   // red, moved from 0 to 2
    assertEquals( 1, at( c, 24, 24 ) );
    assertEquals( 7, at( c, 0, 0 ) );     // off the trap
    for( byte p : c.pixels() )
      assertTrue( "index " + (p & 0xFF), "1237".indexOf( '0' + (p & 0xFF) ) >= 0 );

    c = draw( withTrap, "CpxN" );
    assertFalse( c.fractalProducer_ instanceof TrapImageProducer );
    assertEquals( 255, at( c, 14, 14 ) ); // Z stays 1: never escapes
  }

  @Test
  public void trapLoopWithoutTrapDrawsPlainly() throws Exception {
    JQCentral jq = new JQCentral( new String[0] );
    jq.loadInitialImage( null, null );
    JQCanvas c = draw( jq, "CpxNTrapGIF" );
    assertEquals( Q1ImageProducer.class, c.fractalProducer_.getClass() );
    for( byte p : c.pixels() )
      assertEquals( 0, p );              // its plain loop answers 0
  }

  @Test
  public void hitHonoursRotationAndTransparencyAfterMoveToZero() {
    TrapFrame trap = withTrap.getTrapFrame();
    assertEquals( BLUE, trap.getColorAt( 0 ) );   // transparent colour now at 0
    assertEquals( RED, trap.getColorAt( 2 ) );
    trap.setCenter( 0.0, 0.0 );
    assertTrue( trap.setRange( 1.0 ) );
    trap.setRotation( 0.0 );
    assertFalse( trap.hitP( 0.25, 0.25 ) );       // transparent quadrant
    assertTrue( trap.hitP( -0.25, -0.25 ) );
    assertEquals( 2, trap.hitColorMapIndex() );
    trap.setRotation( 180.0 );
    assertTrue( trap.hitP( 0.25, 0.25 ) );        // reads the opposite quadrant
    assertEquals( 2, trap.hitColorMapIndex() );
    assertFalse( trap.hitP( -0.25, -0.25 ) );
    assertFalse( trap.hitP( 0.6, 0.0 ) );         // off the image
  }
}
