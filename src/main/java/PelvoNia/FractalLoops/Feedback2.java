/*
 * Counts escape steps for z to z^2 + delta with radius 2, where delta starts as the r and i parts
 * of coeff*point + trans. After each step that does not escape, delta is changed.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class Feedback2 extends JQLooper {
    public
    int loop( FastQuaternion point, FastQuaternion coeff,
	      FastQuaternion trans, int depth ) {
	FastQuaternion S = coeff.times( point ).plus( trans );
	double deltar = S.r;
	double deltai = S.i;
	double free = coeff.j;
	double deltasq = coeff.k;
	double zr = point.r;
	double zi = point.i;
	double zrsq = zr*zr;
	double zisq = zi*zi;
	double zrK;
	for ( int i = 1; i < depth; i++ ) {
	    zrK = zrsq - zisq + deltar;
	    zi = 2.0 * zr * zi + deltai;
	    zr = zrK;
	    zrsq = zr*zr;
	    zisq = zi*zi;
	    if ( zrsq + zisq > 4.0 ) return i;
	    // The feedback rule is delta = delta*coeff.j + z*coeff.k, so with j = 1 and k = 0 delta
	    // stays fixed and this reduces to Loop22.
	    deltar = deltar * free + zr * deltasq;
	    deltai = deltai * free + zi * deltasq;
	    }
	return depth;
	}
}
