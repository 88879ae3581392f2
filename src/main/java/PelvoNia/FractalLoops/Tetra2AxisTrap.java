/*
 * Orbit-trap variant of the Tetra squaring iteration Z ← Z² + add. Each step checks whether Z lies
 * near r = −0.1 or i = −0.1 while |j|+|k| is under a bound. A hit returns the distance scaled to
 * the range 0..depth; a squared magnitude above 10 returns the step, and otherwise depth is
 * returned.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

  public class Tetra2AxisTrap extends Tetra {
  
    public int loop(FastQuaternion point,
		    FastQuaternion coeff, FastQuaternion trans,
		    int depth) {
      // trans.k carries the trap bound and is cleared before use
      double bound = trans.k;
      // The bound travels in trans.k, which is zeroed on the caller's object, so it must be set
      // again before each call.
      trans.k = 0.0;
      FastQuaternion add = new FastQuaternion(point);
      add.assign_from(unique_times_equal(add, coeff).plus(trans));
      FastQuaternion Q0 = new FastQuaternion(point);
      // Points whose r equals i print a trace of every step to standard output.
      boolean traceit = point.r == point.i;
      for(int i = 1; i < depth; i++) {
	if(traceit) System.out.print("Tetra2AxisTrap i = " + i + " Q0 = " + Q0 + " ");
	boolean othersSmall = Math.abs(Q0.j) + Math.abs(Q0.k) < bound;
	if(othersSmall && Math.abs(Q0.r + .1) < bound) {
	  if(traceit) System.out.println("Tetra2AxisTrap success R i = " + i + " Q0 = " + Q0);
	  // Example: with bound 0.05, Q0.r = −0.08 and depth 100, this returns |0.02·100/0.05| = 40.
	  return (int)Math.abs((Q0.r + .1)*depth/bound);
	}
	if(othersSmall && Math.abs(Q0.i + .1) < bound) {
	  if(traceit) System.out.println("Tetra2AxisTrap success I i = " + i + " Q0 = " + Q0);
	  return (int)Math.abs((Q0.i + .1)*depth/bound);
	}
	if(Q0.magnitude_sq() > 10.) {
	  if(traceit) System.out.println("Tetra2AxisTrap MAG exit1 i = " + i + " Q0 = " + Q0);
	  return i;
	}
	unique_sq_self(Q0).plus_equal(add);
      }
      if(traceit) System.out.println("Tetra2AxisTrap exit Bottom.");
      return depth;
    }
  }
