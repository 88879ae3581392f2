/*
 * Iterates a three-component map that squares Z in the r–i plane and then squares the result in
 * the r–j plane. It returns the step at which r²+i²+j² first exceeds 10, or depth; the k
 * components are ignored.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

  public class Seq3DSq extends JQLooper {
  
    public int loop(FastQuaternion point,
		    FastQuaternion coeff, FastQuaternion trans,
		    int depth) {
      FastQuaternion add = coeff.times(point).plus(trans);
      double z_r = point.r,
	z_i = point.i,
	z_j = point.j,
	add_r = add.r,
	add_i = add.i,
	add_j = add.j,
	zrsq = z_r*z_r,
	zisq = z_i*z_i,
	zjsq = z_j*z_j,
	real;
      for(int i = 1; i < depth; i++) {
	real = zrsq - zisq;
	z_i = 2.*z_r*z_i + add_i;
	z_r = real;
	zrsq = z_r*z_r;
	// add_r is added only after the second squaring, while add_i and add_j are each added in their
	// own plane.
	real = zrsq - zjsq + add_r;
	z_j = 2.*z_r*z_j + add_j;
	z_r = real;
	zrsq = z_r*z_r;
	zisq = z_i*z_i;
	zjsq = z_j*z_j;
	if(zrsq + zisq + zjsq > 10.)
	  return i;
      }
      return depth;
    }
  }
