/*
 * Runs the program's main with no arguments and passes if a Parameters window and a fractal window
 * are both showing among all frames.
 */
package PelvoNia;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.Test;

public class StartTest {

  @Test
  public void mainOpensParametersAndAFractalWindow() {
    JQCentral.main( new String[0] );
    boolean parms = false, fractal = false;
    for (Frame f : Frame.getFrames()) {
      parms |= f instanceof ParmFrame && f.isShowing();
      fractal |= f instanceof JQFrame && f.isShowing();
    }
    assertTrue( "Parameters window", parms );
    assertTrue( "fractal window", fractal );
  }
}
