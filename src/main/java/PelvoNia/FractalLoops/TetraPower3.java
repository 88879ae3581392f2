/*
 * Escape-time iteration Z ← Z·Z² + add under the Tetra table, written out in scalar variables
 * rather than through the Tetra helpers. The leading declarations expand add = point·coeff + trans
 * exactly as unique_times_equal(point, coeff) plus trans would. Z starts at point, and loop
 * returns the first step whose squared magnitude exceeds 10, or depth. The defaults and labels
 * match the other Tetra power loopers.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class TetraPower3 extends Tetra {

  public String formulaString() { return "Z(n+1) = Z(n)^3 + C*Z(0) + T - using Tetra mult table."; }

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
     + "| k ||  k | -r | -i | -j |\n"
     + "__________________________\n"
     + "Z^3 here is Z(Z^2).  For (Z^2)Z interchange i and k.";
 }

  public String q1String() { return "Z(0)"; }
  public String q2String() { return "C"; }
  public String q3String() { return "T"; }


 public int loop(FastQuaternion point,
                  FastQuaternion coeff, FastQuaternion trans,
                  int depth) {
    /* add = point*coeff + trans (Tetra product) */
    double r = point.r,
     i = point.i,
     j = point.j,
     k = point.k,
     add_r = r*coeff.r + i*coeff.k - j*coeff.j - k*coeff.i + trans.r,
     add_i = r*coeff.i + i*coeff.r + j*coeff.k - k*coeff.j + trans.i,
     add_j = r*coeff.j - i*coeff.i + j*coeff.r - k*coeff.k + trans.j,
     add_k = r*coeff.k + i*coeff.j - j*coeff.i + k*coeff.r + trans.k,
     rr, ii, threersqLESSjsq;
    for(int count = 1; count < depth; count++) {
      double rsq = r*r,
        jsq = j*j,
        isq_ksq = i*i + k*k;
      if(rsq + jsq + isq_ksq > 10.)
        return count;
      // Expanding Z·Z² with Z² = (r²−j², 2ri, 2rj−i²−k², 2rk) gives real part r(r²−3j²) +
      // j(i²+k²), and the other parts share the factor 3r²−j². Example: Z = (1,0,1,0) yields
      // (−2,0,2,0), matching (1+j)³ with j·j = −r.
      rr = r*(rsq - 3.*jsq) + j*isq_ksq + add_r;
      threersqLESSjsq = 3.*rsq - jsq;
      ii = i*threersqLESSjsq + k*isq_ksq + add_i;
      // j and k are overwritten directly because their formulas read the old r and i, which are
      // replaced only afterwards from rr and ii.
      j = j*threersqLESSjsq - 3.*r*isq_ksq + add_j;
      k = k*threersqLESSjsq - i*isq_ksq + add_k;
      r = rr;
      i = ii;
    }
    return depth;
  }

}
