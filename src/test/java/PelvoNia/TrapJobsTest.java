/*
 * Builds small four-quadrant trap GIFs with GIFEncoder and checks how the program loads, draws and
 * edits them. The checks cover drawing with a trap loop, hit testing under rotation, the Open Trap
 * GIF menu and its colour copying, moving the transparent index, saving and reopening, and colour
 * edits sent to the trap or the canvas. One shared JQCentral with a 20 x 20 trap serves the
 * drawing and hit tests, while the menu tests start their own through Ui.start. draw sets a spec
 * whose orbits stay on their own points, so each pixel shows what the trap holds at that point.
 */
package PelvoNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFEncoderPkg.GIFEncoder;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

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
   * A w x h trap: top-left index 3, top-right 2 (transparent), bottom-left 0 (red), bottom-right 1.
   */
  static File gif( int w, int h ) throws Exception {
    byte[] pixels = new byte[w*h];
    for( int row = 0; row < h; row++ )
      for( int col = 0; col < w; col++ )
        pixels[row*w + col] = (byte)(row < h/2 ? (col < w/2 ? 3 : 2) : (col < w/2 ? 0 : 1));
    // Palette entries 0 to 3 are red, green, blue and white, -1 being 255 as a byte.
    byte[] r = { -1, 0, 0, -1 }, g = { 0, -1, 0, -1 }, b = { 0, 0, -1, -1 };
    GIFEncoder enc = new GIFEncoder( w, h, pixels, new IndexColorModel( 8, 4, r, g, b ) );
    // Blue, index 2, is marked transparent; the assertions below show loading moves it to index 0
    // and red to 2.
    enc.setTransparentPixel( (byte)2 );
    File gif = File.createTempFile( "trap", ".gif" );
    gif.deleteOnExit();
    FileOutputStream out = new FileOutputStream( gif );
    enc.JavaQuatWrite( out, "", false, 2.0 );
    out.close();
    return gif;
  }

  @BeforeClass
  public static void openTrap() throws Exception {
    withTrap = new JQCentral( new String[0] );
    // The GIF path passed as the second argument is loaded as this instance's trap.
    withTrap.loadInitialImage( null, gif( 20, 20 ).getPath() );
  }

  /**
   * Several JQCentral instances share the JVM, so the frame is picked by its canvas's owner; null
   * comes back when none matches.
   */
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
    canvas.runner_.join( 30000 );   // the draw thread ends once the image is made
    // Fails here when the draw has not produced a refresher within the 30-second join.
    assertNotNull( "draw finished", canvas.refresher() );
    return canvas;
  }

  /**
   * Reads one pixel of the 40-wide image as 0 to 255.
   */
  static int at( JQCanvas c, int x, int y ) { return c.pixels()[y*40 + x] & 0xFF; }

  @Test
  public void trapLoopDrawsTrapIndicesThenOrdinaryLoopGetsPlainProducer() throws Exception {
    assertNotNull( withTrap.getTrapFrame() );
    JQCanvas c = draw( withTrap, "CpxNTrapGIF" );
    assertTrue( c.fractalProducer_.trapImageProducerP() );
    // The trap fills pixels 10 to 29 of each axis, so 14 and 24 fall in its left or top and right
    // or bottom halves.
    assertEquals( 3, at( c, 14, 14 ) );   // top-left
    assertEquals( 7, at( c, 24, 14 ) );   // top-right is transparent: ret
    assertEquals( 2, at( c, 14, 24 ) );   // red, moved from 0 to 2
    assertEquals( 1, at( c, 24, 24 ) );
    assertEquals( 7, at( c, 0, 0 ) );     // off the trap
    // Each pixel must be 1, 2, 3 or 7: the three opaque trap indices or the value for a point off
    // the trap or on its transparent part.
    for( byte p : c.pixels() )
      assertTrue( "index " + (p & 0xFF), "1237".indexOf( '0' + (p & 0xFF) ) >= 0 );

    // The same spec with the plain loop gets no trap producer, and orbits that never escape come
    // out as 255.
    c = draw( withTrap, "CpxN" );
    assertFalse( c.fractalProducer_ instanceof TrapImageProducer );
    assertEquals( 255, at( c, 14, 14 ) ); // Z stays 1: never escapes
  }

  @Test
  public void trapLoopWithoutTrapDrawsPlainly() throws Exception {
    // No trap is loaded, so the trap loop falls back to the ordinary producer, and every pixel is
    // 0.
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
    // With centre 0 and range 1 the image spans -0.5 to 0.5, so (0.6, 0) misses; positive y reads
    // the top rows, making (0.25, 0.25) the transparent top-right and (-0.25, -0.25) the
    // bottom-left red, now index 2.
    trap.setCenter( 0.0, 0.0 );
    assertTrue( trap.setRange( 1.0 ) );
    trap.setRotation( 0.0 );
    assertFalse( trap.hitP( 0.25, 0.25 ) );       // transparent quadrant
    assertTrue( trap.hitP( -0.25, -0.25 ) );
    assertEquals( 2, trap.hitColorMapIndex() );
    // A 180-degree rotation sends each point to the opposite quadrant before the lookup.
    trap.setRotation( 180.0 );
    assertTrue( trap.hitP( 0.25, 0.25 ) );        // reads the opposite quadrant
    assertEquals( 2, trap.hitColorMapIndex() );
    assertFalse( trap.hitP( -0.25, -0.25 ) );
    assertFalse( trap.hitP( 0.6, 0.0 ) );         // off the image
  }

  static void openByMenu( JQCentral jq, File f ) {
    // Ui.answerFile gives the path to the file dialog the menu opens.
    Ui.answerFile( f.getPath() );
    Ui.menu( jq.parmFrame_, "File", "Open Trap GIF..." );
    Ui.pause( 500 );  // the trap window's activation events
  }

  static Color[] colors( TransferCMap m ) {
    return new Color[] { m.getColorAt( 0 ), m.getColorAt( 1 ), m.getColorAt( 2 ), m.getColorAt( 3 ) };
  }

  static String messages( JQCentral jq ) { return ((TextArea) jq.msgFrame_.getComponent( 0 )).getText(); }

  @Test
  public void openTrapShowsScaledTellsColorsAndCopiesThemOnlyWhenAsked() throws Exception {
    JQCentral jq = Ui.start();
    JQCanvas canvas = canvasOf( jq );
    Color[] before = colors( canvas );
    // Set Colors From Trap? is a toggle: this choice turns copying off, and the later one turns it
    // back on.
    Ui.menu( jq.parmFrame_, "File", "Set Colors From Trap?" );   // off
    openByMenu( jq, gif( 1200, 400 ) );
    TrapFrame trap = jq.getTrapFrame();
    assertTrue( trap.isShowing() );
    // The 1200 x 400 trap is shown at half size, 600 x 200, while the 20 x 20 one later is shown
    // at its own size.
    assertEquals( new Dimension( 600, 200 ), trap.getComponent( 0 ).getSize() );
    assertTrue( messages( jq ), messages( jq ).contains( "contains 256 colors.  Transparent index = 2" ) );
    assertArrayEquals( before, colors( canvas ) );
    assertFalse( Arrays.equals( before, colors( trap ) ) );

    Ui.menu( jq.parmFrame_, "File", "Set Colors From Trap?" );   // on
    openByMenu( jq, gif( 20, 20 ) );
    assertEquals( new Dimension( 20, 20 ), trap.getComponent( 0 ).getSize() );
    assertArrayEquals( colors( trap ), colors( canvas ) );

    // Close only hides the trap window, and the Windows menu shows it again.
    Ui.menu( trap, "File", "Close" );
    assertFalse( trap.isShowing() );
    Ui.menu( jq.parmFrame_, "Windows", "Trap GIF Window" );
    assertTrue( trap.isShowing() );
  }

  /** Moves the transparent index to 3 as a colour sort would, then back to 0 by the menu. */
  @Test
  public void moveTranspToZeroThenSaveAsReadsBackTheSame() throws Exception {
    JQCentral jq = Ui.start();
    openByMenu( jq, gif( 20, 20 ) );
    TrapFrame trap = jq.getTrapFrame();
    jq.setTrapFrameIsTargetP( true );
    trap.remapPixelIndices( new int[] { 3, 1, 2, 0 } );
    Ui.menu( trap, "File", "Move Transp. to 0" );
    assertEquals( Color.WHITE, trap.getColorAt( 0 ) );
    assertEquals( BLUE, trap.getColorAt( 3 ) );
    File a = File.createTempFile( "saved", ".gif" ), b = File.createTempFile( "again", ".gif" );
    a.deleteOnExit();
    b.deleteOnExit();
    Ui.answerFile( a.getPath() );
    Ui.menu( trap, "File", "Save As..." );
    GIFDecoder dec = new GIFDecoder( new FileInputStream( a ), false );
    assertEquals( 0, dec.transparentPixelIndex() );
    byte[] p = dec.pixelsAsIndices();
    // Indices 0, 19, 200 and 399 are the four corners of the 20 x 20 image: the end of row 0, the
    // start of row 10 and the last pixel.
    assertArrayEquals( new byte[] { 3, 0, 2, 1 }, new byte[] { p[0], p[19], p[200], p[399] } );
    // The first 12 bytes are four RGB triples, -1 being 255: white, green, red, then blue.
    assertArrayEquals( new byte[] { -1, -1, -1, 0, -1, 0, -1, 0, 0, 0, 0, -1 },
                       Arrays.copyOf( dec.globalRGBTable().byteTable, 12 ) );

    Ui.answerFile( a.getPath() );
    Ui.menu( trap, "File", "Open ..." );         // the trap window's own Open
    Ui.answerFile( b.getPath() );
    Ui.menu( trap, "File", "Save As..." );
    // Reopening the saved file through the trap window's own Open and saving it again must give a
    // byte-identical file.
    assertArrayEquals( Files.readAllBytes( a.toPath() ), Files.readAllBytes( b.toPath() ) );
  }

  @Test
  public void colorEditsGoToTheTargetAndATrapClickFocusesItsEntry() throws Exception {
    JQCentral jq = Ui.start();
    Ui.menu( jq.parmFrame_, "File", "Set Colors From Trap?" );   // off: canvas keeps its own
    openByMenu( jq, gif( 20, 20 ) );
    TrapFrame trap = jq.getTrapFrame();
    JQCanvas canvas = canvasOf( jq );
    Color[] own = colors( trap );
    Ui.menu( trap, "File", "Edit Color Map" );
    Ui.pause( 500 );
    // The editor opened from the trap window shows the trap's four colours, not the canvas's.
    assertArrayEquals( own, Arrays.copyOf( jq.colorMapEditor_.mapBox.colors, 4 ) );

    Color grey = new Color( 9, 9, 9 ), pink = new Color( 250, 9, 99 );
    jq.setTrapFrameIsTargetP( true );
    // setIndexAndColor writes to the map the target flag selects, so grey goes to the trap alone
    // and pink to the canvas alone.
    jq.setIndexAndColor( 1, grey, true );
    jq.setTrapFrameIsTargetP( false );
    jq.setIndexAndColor( 3, pink, true );
    assertEquals( grey, trap.getColorAt( 1 ) );
    assertFalse( grey.equals( canvas.getColorAt( 1 ) ) );
    assertEquals( pink, canvas.getColorAt( 3 ) );
    assertFalse( pink.equals( trap.getColorAt( 3 ) ) );

    jq.setTrapFrameIsTargetP( true );
    Component tc = trap.getComponent( 0 );
    // A release at (5, 15) on the 20 x 20 trap falls in the bottom-left quadrant, red at index 2
    // after loading, and focuses the editor on that entry; y 25 lies below the image, and the
    // message gives its index 25 * 20 + 5 = 505.
    tc.getMouseListeners()[0].mouseReleased( new MouseEvent( tc, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 15, 1, false ) );
    assertEquals( 2, jq.colorMapEditor_.colorMapIndex );
    tc.getMouseListeners()[0].mouseReleased( new MouseEvent( tc, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 25, 1, false ) );
    assertTrue( messages( jq ).contains( "Illegal pixel index into trap image: 505" ) );
  }
}
