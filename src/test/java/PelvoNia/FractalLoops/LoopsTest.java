package PelvoNia.FractalLoops;

import static org.junit.Assert.assertEquals;

import PelvoNia.FastQuaternion;
import PelvoNia.JQCentral;
import PelvoNia.TrapFrame;
import PelvoNia.GIFEncoderPkg.GIFEncoder;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Loops run on plain points, checked against their documented formulas worked by hand.
 */
public class LoopsTest {

  /**
   * Takes the components in the order r, i, j, k.
   */
  static FastQuaternion q( double r, double i, double j, double k ) {
    return new FastQuaternion( r, i, j, k );
  }

  /**
   * The docString table has i*j = j*i = +k, so both the product and the square carry +k for i and j.
   */
  @Test
  public void hcxPower2FollowsItsTable() {
    HcxPower2 loop = new HcxPower2();
    // Z(0) = i, C = j, T = 3k: C*Z(0) + T = 4k, Z(1) = -1 + 4k, |Z(1)|^2 = 17 > 10 at step 2.
    assertEquals( 2, loop.loop( q( 0, 1, 0, 0 ), q( 0, 0, 1, 0 ), q( 0, 0, 0, 3 ), 10 ) );
    // Z(0) = i + j, C = 0, T = 2k: Z(0)^2 = -2 + 2k, Z(1) = -2 + 4k, |Z(1)|^2 = 20 > 10 at step 2.
    assertEquals( 2, loop.loop( q( 0, 1, 1, 0 ), q( 0, 0, 0, 0 ), q( 0, 0, 0, 2 ), 10 ) );
  }

  /**
   * The product has j*j = +r, so the square of 2j is +4.
   */
  @Test
  public void loopTetraRNSquaresJToPlusR() {
    // Z(0) = 2j, C = 0, T = 1: Z(1) = 4 + 1 = 5, |Z(1)|^2 = 25 > 10 at step 2.
    assertEquals( 2, new LoopTetraRN().loop( q( 0, 0, 2, 0 ), q( 0, 0, 0, 0 ), q( 1, 0, 0, 0 ), 10 ) );
  }

  /**
   * With size 0 the range falls back to 1.0, and an orbit near the trap centre hits it.
   */
  @Test
  public void cpxZ0ZeroSizeFallsBackToOne() throws Exception {
    // A 4x4 trap of index 3, no transparency.
    byte[] r = { 0, 0, 0, -1 }, g = { 0, 0, 0, -1 }, b = { 0, 0, 0, -1 };
    // Every pixel is index 3, so a hit anywhere on the trap answers 3.
    byte[] pixels = new byte[16];
    java.util.Arrays.fill( pixels, (byte)3 );
    File gif = File.createTempFile( "loops", ".gif" );
    gif.deleteOnExit();
    FileOutputStream out = new FileOutputStream( gif );
    new GIFEncoder( 4, 4, pixels, new IndexColorModel( 8, 4, r, g, b ) ).JavaQuatWrite( out, "", false, 2.0 );
    out.close();
    // The trap window is built on a JQCentral with no arguments, apart from the program's own
    // windows.
    TrapFrame trap = new TrapFrame( new JQCentral( new String[0] ) );
    trap.openGIFImage( gif.getPath(), false, false );
    // Z(0) = 0.1, C = T = 0, background 7, centre (0, 0): Z(1) = 0.01 lies on the trap.
    assertEquals( 3, new CpxZ0().trapLoop( q( 0.1, 0, 0, 7 ), q( 0, 0, 0, 0 ), q( 0, 0, 0, 0 ), 5, trap ) );
    // Disposed so the trap window does not outlive the test.
    trap.dispose();
  }
}
