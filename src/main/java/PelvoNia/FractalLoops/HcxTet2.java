/*
 * Counts escape steps for a four-part iteration with the same structure as HcxPower2, but with its
 * own product and square formulas. deltaQ = point*coeff + trans is computed once. Q0 is then
 * squared in place and deltaQ is added until its squared magnitude exceeds 10 or depth is reached.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class HcxTet2 extends JQLooper {
    public
    int loop( FastQuaternion point, FastQuaternion coeff, FastQuaternion trans,
	      int depth ) {
	FastQuaternion deltaQ = new FastQuaternion( point );
	deltaQ.assign_from( unique_times_equal( deltaQ, coeff ).plus(trans) );
	FastQuaternion Q0 = new FastQuaternion( point );
	// As in HcxPower2, the bailout is tested before each update, so an outside start point returns
	// 1.
	for ( int i = 1; i < depth; i++ ) {
	    if ( Q0.magnitude_sq() > 10.0 ) return i;
	    unique_sq_self(Q0).plus_equal(deltaQ);
	    }
	return depth;
	}
    /**
     * Computes all four products into locals before writing target, since target is also read as
     * an input.
     */
    private
    FastQuaternion unique_times_equal( FastQuaternion target,
				       FastQuaternion q2 ) {
	double newR = target.r * q2.r + target.j * q2.j
		    - target.i * q2.k + target.k * q2.j;
	double newI = target.r * q2.i + target.i * q2.r
		    - target.j * q2.k - target.k * q2.j;
	double newJ = target.r * q2.j + target.j * q2.r
		    - target.i * q2.i + target.k * q2.k;
	double newK = target.r * q2.k + target.k * q2.r
		    - target.i * q2.j - target.j * q2.i;
	// assign result to target
	target.r = newR;
	target.i = newI;
	target.j = newJ;
	target.k = newK;
	return target;
    }
    /**
     * Squares target in place with these formulas, again computing every new part before any field
     * is overwritten.
     */
    private
    FastQuaternion unique_sq_self( FastQuaternion target ) {
	double newR = target.r * target.r - target.j * target.j;
	double newI = 2.0 * ( target.r * target.i - target.j * target.k );
	double newJ = 2.0 * target.r * target.j - target.i * target.i + target.k * target.k;
	double newK = 2.0 * ( target.r * target.k - target.i * target.j );
	// assign result to target
	target.r = newR;
	target.i = newI;
	target.j = newJ;
	target.k = newK;
	return target;
	}
}
