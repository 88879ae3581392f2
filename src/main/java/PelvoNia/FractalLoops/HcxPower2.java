/*
 * Counts escape steps for q to q^2 + delta in a four-part hypercomplex algebra whose
 * multiplication table is given in docString. delta is point*coeff, using that table, plus trans,
 * and it is computed once. The two private helpers do the table's product and square in place on
 * their first argument, and loop reuses one mutable Q0 for the whole run. Bailout is a squared
 * magnitude above 10.
 */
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
	FastQuaternion deltaQ = new FastQuaternion( point );
	// deltaQ is a copy of point, so multiplying it in place leaves point unchanged.
	deltaQ.assign_from( unique_times_equal( deltaQ, coeff ).plus(trans) );
	FastQuaternion Q0 = new FastQuaternion( point );
	for ( int i = 1; i < depth; i++ ) {
	    // The test comes before the update, so a start point already past the bailout returns 1
	    // and the final squared value is never tested.
	    if ( Q0.magnitude_sq() > 10.0 ) return i;
	    unique_sq_self(Q0).plus_equal(deltaQ);
	    }
	return depth;
	}
    /**
     * Applies the table's product, where i*i = j*j = -r, k*k = r, i*j = k, i*k = -j and j*k = -i.
     * All four results go into locals before target is written, because target is also an input
     * and writing it early would corrupt the later terms.
     */
    private
    FastQuaternion unique_times_equal( FastQuaternion target,
				       FastQuaternion q2 ) {
	double newR = target.r * q2.r - target.i * q2.i
		    - target.j * q2.j + target.k * q2.k;
	double newI = target.r * q2.i + target.i * q2.r
		    - target.j * q2.k - target.k * q2.j;
	double newJ = target.r * q2.j - target.i * q2.k
		    + target.j * q2.r - target.k * q2.i;
	double newK = target.r * q2.k + target.i * q2.j
		    + target.j * q2.i + target.k * q2.r;
	// assign result to target
	target.r = newR;
	target.i = newI;
	target.j = newJ;
	target.k = newK;
	return target;
    }
    /**
     * Writes target squared over target, with the same locals-first order; in this table, i times
     * j equals j times i, so the cross terms double, for example newI = 2(r*i - j*k).
     */
    private
    FastQuaternion unique_sq_self( FastQuaternion target ) {
	double newR = target.r * target.r - target.i * target.i
		    - target.j * target.j + target.k * target.k;
	double newI = 2.0 * ( target.r * target.i - target.j * target.k );
	double newJ = 2.0 * ( target.r * target.j - target.k * target.i );
	double newK = 2.0 * ( target.r * target.k + target.i * target.j );
	// assign result to target
	target.r = newR;
	target.i = newI;
	target.j = newJ;
	target.k = newK;
	return target;
	}
}
