/*
 * Counts escape steps for a four-part iteration. r and i evolve like a complex square, j and k
 * evolve like a second complex square, and i and k are both scaled by r+j. Each part adds its own
 * constant, point times coeff plus trans taken component by component. Bailout is a squared
 * magnitude above 10.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class Cross2 extends JQLooper {
    public
    int loop( FastQuaternion point, FastQuaternion coeff,
	      FastQuaternion trans, int depth ) {
	double deltar = point.r * coeff.r + trans.r;
	double deltai = point.i * coeff.i + trans.i;
	double deltaj = point.j * coeff.j + trans.j;
	double deltak = point.k * coeff.k + trans.k;
	FastQuaternion Q0 = new FastQuaternion( point );
	double reK, rj;
	for ( int i = 1; i < depth; i++ ) {
	    reK = Q0.r * Q0.r - Q0.i * Q0.i + deltar;
	    // rj is taken before any part is updated, and r is written last, so every new value uses
	    // the old components.
	    rj = Q0.r + Q0.j;
	    Q0.i = Q0.i * rj + deltai;
	    Q0.j = Q0.j * Q0.j - Q0.k * Q0.k + deltaj;
	    Q0.k = Q0.k * rj + deltak;
	    Q0.r = reK;
	    if ( Q0.magnitude_sq() > 10.0 ) return i;
	    }
	return depth;
	}
}
