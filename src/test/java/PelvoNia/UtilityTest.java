/*
 * Checks that Utility.removeExponent rewrites scientific notation as plain decimal text, and that
 * FractalSpec.toString writes its number fields in that plain form.
 */
package PelvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityTest {

  @Test
  public void removeExponentWritesPlainDecimals() {
    assertEquals( "0.00000015", Utility.removeExponent( "1.5E-7" ) );
    assertEquals( "125370", Utility.removeExponent( "1.2537e5" ) );
    assertEquals( "0.25", Utility.removeExponent( "0.25" ) );
    // An exponent that is not a number gives 0.0 rather than an error.
    assertEquals( "0.0", Utility.removeExponent( "1.5Ex" ) );
  }

  @Test
  public void specTextHoldsNoExponent() throws Throwable {
    FractalSpec spec = new FractalSpec();
    spec.center.setR( 1.5E-7 );
    spec.coeff.setI( 0.25 );
    String text = spec.toString( 3, "note" );
    assertTrue( text, text.contains( "(ct_r B0.00000015 )" ) );
    assertTrue( text, text.contains( "(co_i B0.25 )" ) );
    assertTrue( text, text.contains( "(log_id 3 )" ) );
  }
}
