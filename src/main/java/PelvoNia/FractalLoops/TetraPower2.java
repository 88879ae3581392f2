/*
 * Escape-time iteration Z ← Z² + add under the Tetra table, where add = point·coeff + trans is
 * computed once and Z starts at point. loop returns the first step whose squared magnitude exceeds
 * 10, or depth. The q*Init defaults are zero, one and zero, and docString shows the table that
 * unique_times_equal and unique_sq_self implement.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class TetraPower2 extends Tetra {

  public String formulaString() { return "Z(n+1) = Z(n)^2 + C*Z(0) + T - using Tetra mult table."; }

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
    // unique_times_equal overwrites its first argument, so it works on add, a copy of point, which
    // leaves the caller's point unchanged.
    add.assign_from(unique_times_equal(add, coeff).plus(trans));
    FastQuaternion Q0 = new FastQuaternion(point);
    // The check runs before each update, so the starting point itself can escape at step 1, and a
    // depth of 1 or less returns depth at once.
    for(int i = 1; i < depth; i++) {
      if(Q0.magnitude_sq() > 10.)
        return i;
      // unique_sq_self returns Q0 itself, so plus_equal adds the constant into the same object.
      unique_sq_self(Q0).plus_equal(add);
    }
    return depth;
  }

}
