/*
 * Runs the same Phoenix recurrence, Z(n+1) = Z^A + C*Z^B + P*Z(n-1), but returns the step count at
 * which Z.magnitude() first exceeds K rather than a palette position. A result equal to depth
 * means the point never passed K, and a depth of 1 or less returns depth at once.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

/* Depth/escape counter for Phoenix Sets:

bailout distance (K) is in Q2.j
Power A is in Q3.j
Power B is in Q3.k
*/


public class PhoenixDepth extends JQLooper {
  public boolean outputsColorIndexP() {
    return(false);
    }
  public String formulaString() {
    return("Z(n+1) = Z(n)^A + C*Z(n)^B + P*Z(n-1); K is bound.");
    }
  public FastQuaternion q1Init() {
    return(new FastQuaternion(0.0, 0.0, 0.0, 0.0));
    }
  public FastQuaternion q2Init() {
    return(new FastQuaternion(0.5, 0.0, 2.0, 0.0));
    }
  public FastQuaternion q3Init() {
    return(new FastQuaternion(0.653, 0.0, 2.0, 0.0));
    }
  public String docString() {
    return("This is, I believe, the Phoenix formula in the complex plane.\n"
         + "This one returns the number of iterations till divergence\n"
         + "at |Z(n)| > K.");
    }
  public String q1String() {
    return("Z(0)//-/-");
    }
  public String q2String() {
    return("P//K/-");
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
    double bound = Q2.j;
    Complex Y = new Complex(0.0, 0.0);
    for(int i=1; i<depth; i++) {
      Complex newZ = Z.toPower(power1).plus_equal(
        Z.toPower(power2).times_equal(C)
        ).plus_equal(
        Y.times_equal(induct));
      Y = Z;
      Z = newZ;
      // Example: with K = 2.0 as in q2Init, a point whose magnitude first exceeds 2 after the
      // third update returns 3.
      if (Z.magnitude() > bound)
        return(i);
      }
    return(depth);
    }
  }
