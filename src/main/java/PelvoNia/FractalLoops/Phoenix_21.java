/*
 * Iterates the Phoenix recurrence with the exponents fixed at 2 and 1. The complex products are
 * written out as arithmetic on plain doubles instead of Complex objects. loop starts from Z(0) at
 * the point with the previous value at zero, reads C from Q3 and P from Q2, and on escape passes
 * the last step to atanIndex for a color index. Points that stay bounded get 255.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/* Phoenix formula specialized to the case A=2 and B=1.

The real and imaginary parts are computed directly instead of through
general complex powers.
*/

public class Phoenix_21 extends JQLooper {
  public boolean outputsColorIndexP() {
    return(true);
    }
  public String formulaString() {
    return("Z(n+1) = Z(n)^2 + C*Z(n) + P*Z(n-1)");
    }
  public FastQuaternion q1Init() {
    return(new FastQuaternion(0.0, 0.0, 0.0, 0.0));
    }
  public FastQuaternion q2Init() {
    return(new FastQuaternion(0.5, 0.0, 0.0, 0.0));
    }
  public FastQuaternion q3Init() {
    return(new FastQuaternion(0.653, 0.0, 2.0, 0.0));
    }
  public String docString() {
    return("This is, I believe, the Phoenix formula in the complex plane.\n"
         + "Specialized to the case where A=2 and B=1");
    }
  public String q1String() {
    return("Z(0)//-/-");
    }
  public String q2String() {
    return("P//-/-");
    }
  public String q3String() {
    return("C//-/-");
    }
  public int loop(
    FastQuaternion point, FastQuaternion Q2, FastQuaternion Q3, int depth) {
    double r = point.r;
    double i = point.i;
    double prev_r = 0.0;
    double prev_i = 0.0;
    double temp_r;
    double temp_i;
    for(int count=1; count<depth; count++) {
      // new = z^2 + c*z + p*(last z) (last z is 0+0i when entering loop)
      temp_r = r*r - i*i + Q3.r*r - Q3.i*i + Q2.r*prev_r - Q2.i*prev_i;
      // The real part above is r*r - i*i from Z^2, plus Q3.r*r - Q3.i*i from C*Z, plus Q2.r*prev_r
      // - Q2.i*prev_i from P*Z(n-1); the imaginary part pairs the cross terms the same way, with
      // 2ri from Z^2.
      temp_i = 2.0*r*i + Q3.r*i + Q3.i*r + Q2.r*prev_i + Q2.i*prev_r;
      // Both new parts wait in the temps until here because each formula needs the old r and i;
      // overwriting r first would corrupt temp_i.
      prev_r = r;
      prev_i = i;
      r = temp_r;
      i = temp_i;
      // Compares the squared modulus with 2.0, so a point escapes once |Z| passes about 1.414; for
      // example, (1.2, 0.5) gives 1.44 + 0.25 = 1.69 and continues, while (1.3, 0.6) gives 1.69 +
      // 0.36 = 2.05 and escapes.
      if (r*r + i*i > 2.0)
        return((int) (256.0 * atanIndex(prev_r, prev_i, r, i, count%2 == 0)));
      }
    return(255);
    }
  /**
   * Absolute deltas put the angle in [0, PI/2], so even steps give at most 0.4921875 (index 126)
   * and odd steps start at 0.5 (index 128); for example, (0,0) to (10,0) has angle 0, giving index
   * 0 or 128, while (0,0) to (0,10) takes the deltaR 0 branch, giving 126 or 254.
   */
  static double atanIndex(double pt1r, double pt1i, double pt2r, double pt2i,
      boolean even_p) {
    double deltaR = Math.abs(pt2r - pt1r);
    double angle = (deltaR == 0.0) ?
      Math.PI / 2.0
    :
      Math.atan(Math.abs(pt2i - pt1i) / deltaR);
    if (angle < 0.0) {
      angle += Math.PI;
      }
    if (even_p)
      return(0.984375 * (angle / Math.PI));
    else
      return(0.984375 * (angle / Math.PI) + 0.5);
    }

  /**
   * Prints the fraction for ten directions with both parities; (-5,5) prints the same as (5,5).
   */
  public static void main(String[] args) {
    System.out.println("for (0, 0) - (0, 10) atanIndex = "
      + atanIndex(0, 0, 0, 10, true) + "index = "
      + 256.0 * atanIndex(0, 0, 0, 10, true));
    System.out.println("for (0, 0) - (8.6, 5) atanIndex = "
      + atanIndex(0, 0, 8.6, 5, true));
    System.out.println("for (0, 0) - (5, 5) atanIndex = "
      + atanIndex(0, 0, 5, 5, true));
    System.out.println("for (0, 0) - (5, 8.6) atanIndex = "
      + atanIndex(0, 0, 5, 8.6, true));
    System.out.println("for (0, 0) - (10, 0) atanIndex = "
      + atanIndex(0, 0, 10, 0, true) + "index = "
      + 256.0 * atanIndex(0, 0, 10, 0, true));
    System.out.println("for (0, 0) - (-10, 0) atanIndex = "
      + atanIndex(0, 0, -10, 0, true));
    System.out.println("for (0, 0) - (5, -8.6) atanIndex = "
      + atanIndex(0, 0, 5, -8.6, true));
    System.out.println("for (0, 0) - (-5, 5) atanIndex = "
      + atanIndex(0, 0, -5, 5, true));
    System.out.println("for (0, 0) - (8.6, -5) atanIndex = "
      + atanIndex(0, 0, 8.6, -5, true));
    System.out.println("for (0, 0) - (0, -10) atanIndex = "
      + atanIndex(0, 0, 0, -10, true));
    System.out.println("break");
    System.out.println("for (0, 0) - (0, 10) atanIndex = "
      + atanIndex(0, 0, 0, 10, false) + "index = "
      + 256.0 * atanIndex(0, 0, 0, 10, false));
    System.out.println("for (0, 0) - (8.6, 5) atanIndex = "
      + atanIndex(0, 0, 8.6, 5, false));
    System.out.println("for (0, 0) - (5, 5) atanIndex = "
      + atanIndex(0, 0, 5, 5, false));
    System.out.println("for (0, 0) - (5, 8.6) atanIndex = "
      + atanIndex(0, 0, 5, 8.6, false));
    System.out.println("for (0, 0) - (10, 0) atanIndex = "
      + atanIndex(0, 0, 10, 0, false) + "index = "
      + 256.0 * atanIndex(0, 0, 10, 0, false));
    System.out.println("for (0, 0) - (-10, 0) atanIndex = "
      + atanIndex(0, 0, -10, 0, false));
    System.out.println("for (0, 0) - (5, -8.6) atanIndex = "
      + atanIndex(0, 0, 5, -8.6, false));
    System.out.println("for (0, 0) - (-5, 5) atanIndex = "
      + atanIndex(0, 0, -5, 5, false));
    System.out.println("for (0, 0) - (8.6, -5) atanIndex = "
      + atanIndex(0, 0, 8.6, -5, false));
    System.out.println("for (0, 0) - (0, -10) atanIndex = "
      + atanIndex(0, 0, 0, -10, false));
    }

  }
