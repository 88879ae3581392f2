/*
 * Iterates Z(n+1) = Z(n)^4 + Z(0)*C + T over quaternions. It returns the step at which the squared
 * norm first exceeds 2.0, or depth if it stays within. The constant Z(0)*C + T is formed once from
 * the quaternion product, and each pass works on cached squares of the four parts, so the power
 * costs a few multiplications.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/*
Quaternion multiplication table:

 __________________________
  * ||  r |  i |  j |  k |
==========================
| r ||  r |  i |  j |  k |
 __________________________
| i ||  i | -r |  k | -j |
 __________________________
| j ||  j | -k | -r |  i |
 __________________________
| k ||  k |  j | -i | -r |
 __________________________
*/

public class QuatPower4 extends JQLooper {
  public FastQuaternion q1Init() {
    return(new FastQuaternion(0.0, 0.0, 0.0, 0.0));
    }
  public FastQuaternion q2Init() {
    return(new FastQuaternion(1.0, 0.0, 0.0, 0.0));
    }
  public FastQuaternion q3Init() {
    return(new FastQuaternion(0.0, 0.0, 0.0, 0.0));
    }
  public String docString() {
    return("\nQuaternion multiplication table:\n"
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
         + " __________________________");
    }
  public String formulaString() {
    return("Z(n+1) = Z(n)^4 + C*Z(0) + T - using quaternion space");
    }
  public String q1String() {
    return("Z(0)");
    }
  public String q2String() {
    return("C");
    }
  public String q3String() {
    return("T");
    }
  public int loop(
    FastQuaternion point, FastQuaternion coeff,
    FastQuaternion trans, int depth) {
    // these are Z(0) * C + T, using quat multiplication.
    double add_r = (point.r * coeff.r) - (point.i * coeff.i)
      - (point.j * coeff.j) - (point.k * coeff.k) + trans.r;
    double add_i = (point.r * coeff.i) + (point.i * coeff.r)
      + (point.j * coeff.k) - (point.k * coeff.j) + trans.i;
    double add_j = (point.r * coeff.j) - (point.i * coeff.k)
      + (point.j * coeff.r) + (point.k * coeff.i) + trans.j;
    double add_k = (point.r * coeff.k) + (point.i * coeff.j)
      - (point.j * coeff.i) + (point.k * coeff.r) + trans.k;
    double r = point.r;
    double i = point.i;
    double j = point.j;
    double k = point.k;
    double rsq = r*r;
    double isq = i*i;
    double jsq = j*j;
    double ksq = k*k;
    for(int z=1; z<depth; z++) {
      // Example with C = 1, T = 0, Z(0) = (1,0,0,0) and depth above 2: the first check sees 1.0, r
      // becomes 1 + 1 = 2, and the second check sees 4.0 and returns 2.
      if (rsq + isq + jsq + ksq > 2.0)
        return(z);
      // Z^4 computed as (Z^2)^2; quatSq_r is the real part of Z^2.
      double quatSq_r = rsq - isq - jsq - ksq;
      // With S = quatSq_r and Z^2 = (S, 2r times the imaginary parts), squaring again gives a real
      // part S^2 - 4r^2(i^2+j^2+k^2), which is the bracketed sum, and imaginary parts 4*r*S times
      // i, j and k.
      double newr = quatSq_r * quatSq_r
        - 4.0 * (rsq*isq + rsq*jsq + rsq*ksq) + add_r;
      i = (4.0 * r * i * quatSq_r) + add_i;
      j = (4.0 * r * j * quatSq_r) + add_j;
      k = (4.0 * r * k * quatSq_r) + add_k;
      // r is overwritten only after i, j and k because all three products use the old r.
      r = newr;
      rsq = r*r;
      isq = i*i;
      jsq = j*j;
      ksq = k*k;
      }
    return(depth);
    }
  }
