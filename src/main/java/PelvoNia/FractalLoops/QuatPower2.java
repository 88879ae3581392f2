/*
 * Iterates the quaternion map Z(n+1) = Z(n)^2 + Z(0)*C + T. It returns the step at which the
 * squared norm passes 2.0, or depth if it never does. The constant term is built once before the
 * loop, using the quaternion product from the table, so each pass only squares Z and adds it.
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

public class QuatPower2 extends JQLooper {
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
    return("Z(n+1) = Z(n)^2 + C*Z(0) + T - using quaternion space");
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
    // The check comes first on the cached squares, so a start with squared norm above 2.0 returns
    // 1 at once; with C = 1, T = 0 and Z(0) = (0.5,0,0,0), r runs 0.5, 0.75, 1.0625, 1.6289, whose
    // square of 2.65 returns 4.
    for(int z=1; z<depth; z++) {
      if (rsq + isq + jsq + ksq > 2.0)
        return(z);
      // Squaring a quaternion gives a real part of r^2 minus the other three squares and scales
      // each imaginary part by 2r, because the cross products of the imaginary parts cancel; newr
      // holds the real part so the three lines below still use the old r.
      double newr = rsq - isq - jsq - ksq + add_r;
      i = (2.0 * r * i) + add_i;
      j = (2.0 * r * j) + add_j;
      k = (2.0 * r * k) + add_k;
      r = newr;
      rsq = r*r;
      isq = i*i;
      jsq = j*j;
      ksq = k*k;
      }
    return(depth);
    }
  }
