package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class HcxPower2 extends JQLooper {
    public
    FastQuaternion q1Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q2Init() { return new FastQuaternion( 1.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q3Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public
    String docString() {
	return
"\n" +
"Hypercomplex multiplication table:\n" +
"  __________________________\n" +
"   * ||  r |  i |  j |  k |\n" +
" ==========================\n" +
" | r ||  r |  i |  j |  k |\n" +
" __________________________\n" +
" | i ||  i | -r |  k | -j |\n" +
" __________________________\n" +
" | j ||  j |  k | -r | -i |\n" +
" __________________________\n" +
" | k ||  k | -j | -i |  r | \n" +
" __________________________";
	}
    public String formulaString() {
	return "Z(n+1) = Z(n)^2 + C*Z(0) + T - using hypercomplex space"; }
    public String q1String() { return "Z(0)"; }
    public String q2String() { return "C"; }
    public String q3String() { return "T"; }
    public
    int loop( FastQuaternion point, FastQuaternion coeff, FastQuaternion trans,
	      int depth ) {
	// deltaQ starts as a copy because unique_times_equal overwrites its target. Its value is
	// Z(0)*C + T in this hypercomplex product.
	FastQuaternion deltaQ = new FastQuaternion( point );
	deltaQ.assign_from( unique_times_equal( deltaQ, coeff ).plus(trans) );
	FastQuaternion Q0 = new FastQuaternion( point );
	for ( int i = 1; i < depth; i++ ) {
	    // The escape test runs before each step, so Z(0) itself is checked and the first update
	    // happens only after it passes.
	    if ( Q0.magnitude_sq() > 10.0 ) return i;
	    // Q0 is squared in place and then shifted by deltaQ.
	    unique_sq_self(Q0).plus_equal(deltaQ);
	    }
	return depth;
	}
    /**
     * Overwrites target with target*q2 using the table in docString, where k*k=+r, which makes the
     * product commutative. The return value is the same object as target.
     */
    private
    FastQuaternion unique_times_equal( FastQuaternion target,
				       FastQuaternion q2 ) {
	FastQuaternion Q1 = target;	
	double newR = Q1.r * q2.r - Q1.i * q2.i
		    - Q1.j * q2.j + Q1.k * q2.k;
	double newI = Q1.r * q2.i + Q1.i * q2.r
		    - Q1.j * q2.k - Q1.k * q2.j;
	double newJ = Q1.r * q2.j - Q1.i * q2.k
		    + Q1.j * q2.r - Q1.k * q2.i;
	double newK = Q1.r * q2.k + Q1.i * q2.j
		    + Q1.j * q2.i + Q1.k * q2.r;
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
	double newR = Q1.r * Q1.r - Q1.i * Q1.i
		    - Q1.j * Q1.j + Q1.k * Q1.k;
	double newI = 2.0 * ( Q1.r * Q1.i - Q1.j * Q1.k );
	double newJ = 2.0 * ( Q1.r * Q1.j - Q1.k * Q1.i );
	double newK = 2.0 * ( Q1.r * Q1.k + Q1.i * Q1.j );
	// assign result to Q1
	Q1.r = newR;
	Q1.i = newI;
	Q1.j = newJ;
	Q1.k = newK;
	return Q1;
	}
}
