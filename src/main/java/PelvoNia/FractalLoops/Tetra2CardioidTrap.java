/*
 * Runs the Tetra squaring iteration Z ← Z² + add with a cardioid-shaped trap around (−0.15, −0.15,
 * 0, 0). Each step takes the real part of Z minus that offset and the length of its other three
 * parts, and derives a polar angle from them. When the squared distance falls under 0.01·(1+cos
 * angle), it returns that distance scaled to 0..depth. Orbits with magnitude above 10, and orbits
 * that never hit the trap, return depth.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

  public class Tetra2CardioidTrap extends Tetra {
    final static double reduction = 0.01;
    final static double piOver2 = Math.PI/2.;
  
    public int loop(FastQuaternion point,
		    FastQuaternion coeff, FastQuaternion trans,
		    int depth) {
      FastQuaternion add = new FastQuaternion(point);
      add.assign_from(unique_times_equal(add, coeff).plus(trans));
      FastQuaternion Q0 = new FastQuaternion(point);
      double unrealMag,
	realPart,
	angle,
	bound,
        magnitude;
      FastQuaternion offset = new FastQuaternion(-.15,-.15,0.,0.),
	             QOffset = new FastQuaternion();
      for(int i = 1; i < depth; i++) {
	// QOffset is refilled each step with Q0 minus offset, reusing one object.
	QOffset.assign_from(Q0).minus_equal(offset);
	unrealMag = QOffset.i*QOffset.i + QOffset.j*QOffset.j + QOffset.k*QOffset.k;
	unrealMag = Math.sqrt(unrealMag);
	realPart = QOffset.r;
	// realPart zero would divide by zero in atan, so the angle is set directly to pi/2.
	if(realPart == 0.0)
	  angle = piOver2;
	else
	  if(realPart > 0.)
	    angle = Math.atan(unrealMag/realPart);
	  else
	    angle = Math.PI - Math.atan(unrealMag/realPart);
	// The bound is 0.02 along the positive real direction, 0.01 at angle π/2 and 0 on the negative
	// real axis.
	bound = reduction*(1. + Math.cos(angle));
	magnitude = unrealMag*unrealMag + realPart*realPart; //magnitude_sq!
	if(magnitude < bound) {
	  // Example: a squared distance of 0.005 against a bound of 0.01 with depth 100 returns 50.
	  return (int)(magnitude*depth/bound);
	}
	if(Q0.magnitude() > 10.) {
	  return depth;
	}
	unique_sq_self(Q0).plus_equal(add);
      }
      return depth;
    }
  }
