/*
 * Escape-time iteration Z ← Z⁴ + add under the Tetra table, where Z⁴ is formed by squaring twice
 * in place and add = point·coeff + trans is computed once. Z starts at point, and loop returns the
 * first step whose squared magnitude exceeds 10, or depth. The q*Init defaults are zero, one and
 * zero.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class TetraPower4 extends Tetra {

  public String formulaString() { return "Z(n+1) = Z(n)^4 + C*Z(0) + T - using Tetra mult table."; }

  public FastQuaternion q1Init() {
    return new FastQuaternion(0.,0.,0.,0.);
  }

  public FastQuaternion q2Init() {
    return new FastQuaternion(1.,0.,0.,0.);
  }

  public FastQuaternion q3Init() {
    return new FastQuaternion(0.,0.,0.,0.);
  }


 public String docString() { return
       " __________________________\n"
     + "  * ||  r |  i |  j |  k |\n"
     + "==========================\n"
     + "| r ||  r |  i |  j |  k |\n"
     + "__________________________\n"
     + "| i ||  i | -j |  k |  r |\n"
     + "__________________________\n"
     + "| j ||  j | -k | -r |  i |\n"
     + "__________________________\n"
     + "| k ||  k | -r | -i | -j | \n"
     + "__________________________";
 }

  public String q1String() { return "Z(0)"; }
  public String q2String() { return "C"; }
  public String q3String() { return "T"; }


   public int loop(FastQuaternion point,
                  FastQuaternion coeff, FastQuaternion trans,
                  int depth) {
    /* add = point*coeff + trans (Tetra product) */
    FastQuaternion add = new FastQuaternion(point);
    // A copy of point is passed because unique_times_equal writes its result into its first
    // argument.
    add.assign_from(unique_times_equal(add, coeff).plus(trans));
    FastQuaternion Q0 = new FastQuaternion(point);
    // The magnitude is tested before raising to the fourth power, so a start outside the radius
    // returns 1, and a depth of 1 or less returns depth without iterating.
    for(int i = 1; i < depth; i++) {
      if(Q0.magnitude_sq() > 10.)
        return i;
      // squaring twice gives the fourth power
      unique_sq_self(unique_sq_self(Q0)).plus_equal(add);
    }
    return depth;
  }

}
