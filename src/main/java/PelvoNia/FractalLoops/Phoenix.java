/*
 * Iterates the Phoenix recurrence for one complex starting point and turns its escape into a color
 * index. loop reads Z(0) from the point, P from Q2 and C from Q3, and truncates Q3.j and Q3.k to
 * the integer exponents A and B. It keeps the previous Z so that P can multiply it. When
 * Z.magnitude() exceeds 2.0, atanIndex turns the direction of the last step into a fraction, and
 * loop scales that fraction by 256; points still bounded after depth steps get 255.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

public class Phoenix extends JQLooper {
  public boolean outputsColorIndexP() {
    return(true);
    }
  public String formulaString() {
    return("Z(n+1) = Z(n)^A + C*Z(n)^B + P*Z(n-1)");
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
    return("This is, I believe, the Phoenix formula in the complex plane.");
    }
  public String q1String() {
    return("Z(0)//-/-");
    }
  public String q2String() {
    return("P//-/-");
    }
  public String q3String() {
    return("C//A/B");
    }
  public int loop(
    FastQuaternion point, FastQuaternion Q2, FastQuaternion Q3, int depth) {
    Complex Z = new Complex(point.r, point.i);
    Complex induct = new Complex(Q2.r, Q2.i);
    Complex C = new Complex(Q3.r, Q3.i);
    int power1 = (int) Q3.j;
    int power2 = (int) Q3.k;
    Complex Y = new Complex(0.0, 0.0);
    // The loop runs depth-1 times, so a depth of 1 or less skips it and returns 255 at once; the
    // parity of i picks the half of the palette.
    for(int i=1; i<depth; i++) {
      Complex newZ = Z.toPower(power1).plus_equal(
        Z.toPower(power2).times_equal(C)
        ).plus_equal(
        Y.times_equal(induct));
      Y = Z;
      Z = newZ;
      // The last step runs from Y to Z; even i lands in indices 0 to 126 and odd i in 128 to 254,
      // so escaped points stay below 255, which marks bounded points.
      if (Z.magnitude() > 2.0)
        return((int) (256.0 * atanIndex(Y.r, Y.i, Z.r, Z.i, i%2 == 0)));
      }
    return(255);
    }
  // Color index from the angle of the step pt1 -> pt2, taken from the
  // absolute deltas, so the angle lies between 0 and PI/2.  Odd iterations
  // are shifted into the upper half of the color map.
  static double atanIndex(double pt1r, double pt1i, double pt2r, double pt2i,
      boolean even_p) {
    // A vertical step (deltaR 0) gets PI/2 directly, which also covers a zero-length step where
    // the quotient would be 0/0 and atan would give NaN.
    double deltaR = Math.abs(pt2r - pt1r);
    double angle = (deltaR == 0.0) ?
      Math.PI / 2.0
    :
      Math.atan(Math.abs(pt2i - pt1i) / deltaR);
    if (angle < 0.0) {
      angle += Math.PI;
      }
    // Example: a step from (0,0) to (5,5) has angle PI/4, so even gives 0.984375 * 0.25 =
    // 0.24609375, index 63 after the 256 scale, and odd adds 0.5 for index 191.
    if (even_p)
      return(0.984375 * (angle / Math.PI));
    else
      return(0.984375 * (angle / Math.PI) + 0.5);
    }

  /**
   * Prints the fraction for ten steps leaving the origin, first with even_p true and then false;
   * mirrored steps such as (5,8.6) and (5,-8.6) print the same value because the deltas are taken
   * as absolute values.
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
