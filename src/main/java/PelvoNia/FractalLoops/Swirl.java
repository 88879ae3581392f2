/*
 * Runs the complex iteration z ← z² + add on the r and i components, with add = coeff·point +
 * trans. After each step, a z that lies inside a disc about a centre is rotated about that centre.
 * It returns the step at which |z|² exceeds 100, or depth.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

 public class Swirl extends JQLooper {
  
   public int loop(FastQuaternion point,
		   FastQuaternion coeff, FastQuaternion trans,
		   int depth) {
      // point.j and point.k give the swirl centre, coeff.j the swirl radius squared
      FastQuaternion add = coeff.times(point).plus(trans);
      double z_r = point.r,
	z_i = point.i,
	add_r = add.r,
	add_i = add.i,
	zrsq = z_r*z_r,
	zisq = z_i*z_i,
	swirl_r = point.j,
	swirl_i = point.k,
	real,
	magnitude,
	twist_r,
	twist_i,
	delta_r,
	delta_i;
      for(int i = 1; i < depth; i++) {
	real = zrsq - zisq + add_r;
	z_i = 2.*z_r*z_i + add_i;
	z_r = real;
	delta_r = z_r - swirl_r;
	delta_i = z_i - swirl_i;
	magnitude = delta_r*delta_r + delta_i*delta_i;
	if(magnitude < coeff.j && coeff.j > 0.0) {
	    // The angle falls linearly from 2π at the centre to 0 at the disc edge; at squared
	    // distance coeff.j/2 it is π, which reflects z through the centre.
	    magnitude = 2.*Math.PI*(coeff.j - magnitude)/coeff.j;
	  twist_r = Math.cos(magnitude);
	  twist_i = Math.sin(magnitude);
	  z_r = delta_r*twist_r - delta_i*twist_i + swirl_r;
	  z_i = delta_r*twist_i + delta_i*twist_r + swirl_i;
	}
	zrsq = z_r*z_r;
	zisq = z_i*z_i;
	if(zrsq + zisq > 100.)
	  return i;
      }
      return depth;
    }
  }
