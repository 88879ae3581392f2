/*
 * Runs the same z^2 + delta escape count as Loop22, but after each step that does not escape it
 * recomputes delta from coeff and the current z, so the added term changes from step to step.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class Loop22T extends JQLooper {
    public
    int loop( FastQuaternion point, FastQuaternion coeff,
	      FastQuaternion trans, int depth ) {
	FastQuaternion S = coeff.times( point ).plus( trans );

	double deltar = S.r;
	double deltai = S.i;
	double zr = point.r;
	double zi = point.i;

	double zrsq = zr*zr;
	double zisq = zi*zi;
	double zrK;
	for ( int i = 1; i < depth; i++ ) {
	    // z = z**2 + e
	    zrK = zrsq - zisq + deltar;
	    zi = 2.0 * zr * zi + deltai;
	    zr = zrK;
	    zrsq = zr*zr;
	    zisq = zi*zi;
	    if ( zrsq + zisq > 4.0 ) return i;

	    // deltar is overwritten here before the next line reads it, so the new deltai uses the
	    // updated deltar.
	    deltar = coeff.r * (deltar + zr) + coeff.i * (deltai + zi);
	    deltai = coeff.i * (deltar + zr) + coeff.r * (deltai + zi);
	    }
	return depth;
	}
}
