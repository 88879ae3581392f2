/*
 * Counts escape-time steps of Z ← Z^5 + point·coeff + trans under ordinary quaternion
 * multiplication, with Z starting at point. loop computes the constant term once. It then forms
 * the fifth power as a closed-form fourth power times Z, and returns the first step whose squared
 * magnitude exceeds 2, or depth if none does. The q*Init defaults are zero, one and zero for Z(0),
 * C and T. The string methods label these and show the multiplication table.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class QuatPower5 extends JQLooper {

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
       "\nQuaternion multiplication table:\n"
     + "  __________________________\n"
     + "   * ||  r |  i |  j |  k |\n"
     + " ==========================\n"
     + " | r ||  r |  i |  j |  k |\n"
     + " __________________________\n"
     + " | i ||  i | -r |  k | -j |\n"
     + " __________________________\n"
     + " | j ||  j | -k | -r |  i |\n"
     + " __________________________\n"
     + " | k ||  k |  j | -i | -r | \n"
     + " __________________________";
  }


  public String formulaString() { return "Z(n+1) = Z(n)^5 + C*Z(0) + T - using quaternion space"; }
  public String q1String() { return "Z(0)"; }
  public String q2String() { return "C"; }
  public String q3String() { return "T"; }


   public int loop(FastQuaternion point,
                   FastQuaternion coeff, FastQuaternion trans,
                   int depth) {
    double add_r = point.r*coeff.r - point.i*coeff.i - point.j*coeff.j - point.k*coeff.k + trans.r,
     add_i = point.r*coeff.i + point.i*coeff.r + point.j*coeff.k - point.k*coeff.j + trans.i,
     add_j = point.r*coeff.j - point.i*coeff.k + point.j*coeff.r + point.k*coeff.i + trans.j,
     add_k = point.r*coeff.k + point.i*coeff.j - point.j*coeff.i + point.k*coeff.r + trans.k;
    double r = point.r,
     i = point.i,
     j = point.j,
     k = point.k;
     // The squared magnitude is tested before each update, so a start with squared magnitude above
     // 2 returns 1, and a depth of 1 or less returns depth without iterating.
     for(int z = 1; z < depth; z++) {
      double rsq = r*r, isq = i*i, jsq = j*j, ksq = k*k;
      if(rsq + isq + jsq + ksq > 2.)
        return z;
      // Fourth power in closed form: Z² has real part s = r²−|v|² and vector part 2r·v, so
      // squaring again gives real part s²−4r²|v|² and vector part 4rs·v. For Z = (1,1,0,0), s = 0
      // and the result is (−4,0,0,0).
      double quatSq_r = rsq - isq - jsq - ksq,
        new4r = quatSq_r*quatSq_r - 4.*rsq*(isq + jsq + ksq),
        new4i = 4.*r*i*quatSq_r,
        new4j = 4.*r*j*quatSq_r,
        new4k = 4.*r*k*quatSq_r,
        r5 = r*new4r - i*new4i - j*new4j - k*new4k + add_r,
        i5 = r*new4i + i*new4r + j*new4k - k*new4j + add_i,
        j5 = r*new4j - i*new4k + j*new4r + k*new4i + add_j;
       // k is written first because its formula reads the old r, i and j; the new r, i and j wait
       // in temporaries until after it.
       k = r*new4k + i*new4j - j*new4i + k*new4r + add_k;
       j = j5;
       i = i5;
       r = r5;
    }
    return depth;
  }

}
