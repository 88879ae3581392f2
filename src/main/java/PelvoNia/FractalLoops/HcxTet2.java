package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class HcxTet2 extends JQLooper {
    public
    int loop( FastQuaternion point, FastQuaternion coeff, FastQuaternion trans,
	      int depth ) {
	// The offset is fixed once as Z(0)*C + T under this class's own product.
	FastQuaternion deltaQ = new FastQuaternion( point );
	deltaQ.assign_from( unique_times_equal( deltaQ, coeff ).plus(trans) );
	FastQuaternion Q0 = new FastQuaternion( point );
	for ( int i = 1; i < depth; i++ ) {
	    if ( Q0.magnitude_sq() > 10.0 ) return i;
	    unique_sq_self(Q0).plus_equal(deltaQ);
	    }
	return depth;
	}
    /**
     * This is a product in which j*j=+r and i*i=-j. It overwrites target and returns the same
     * object.
     */
    private
    FastQuaternion unique_times_equal( FastQuaternion target,
				       FastQuaternion q2 ) {
	FastQuaternion Q1 = target;	
	double newR = Q1.r * q2.r + Q1.j * q2.j
		    - Q1.i * q2.k + Q1.k * q2.j;
	double newI = Q1.r * q2.i + Q1.i * q2.r
		    - Q1.j * q2.k - Q1.k * q2.j;
	double newJ = Q1.r * q2.j + Q1.j * q2.r
		    - Q1.i * q2.i + Q1.k * q2.k;
	double newK = Q1.r * q2.k + Q1.k * q2.r
		    - Q1.i * q2.j - Q1.j * q2.i;
	// assign result to Q1
	Q1.r = newR;
	Q1.i = newI;
	Q1.j = newJ;
	Q1.k = newK;
	return Q1;
    }
    private
    FastQuaternion unique_sq_self( FastQuaternion target ) {
	FastQuaternion Q1 = target;	
	// In this square the i and k squares feed into j instead of r.
	double newR = Q1.r * Q1.r - Q1.j * Q1.j;
	double newI = 2.0 * ( Q1.r * Q1.i - Q1.j * Q1.k );
	double newJ = 2.0 * Q1.r * Q1.j - Q1.i * Q1.i + Q1.k * Q1.k;
	double newK = 2.0 * ( Q1.r * Q1.k - Q1.i * Q1.j );
	// assign result to Q1
	Q1.r = newR;
	Q1.i = newI;
	Q1.j = newJ;
	Q1.k = newK;
	return Q1;
	}
}
