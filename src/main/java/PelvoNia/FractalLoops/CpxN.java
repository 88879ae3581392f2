/*
 * Counts escape-time steps for the complex iteration z to z^A plus a fixed term, where z starts at
 * the real and i parts of Q1. The fixed term is built once as T + C*Z(0) from the real and i parts
 * of Q2 and Q3. The integer power A comes from Q3.j. The result is the step at which |z| first
 * exceeds 2, or depth if it never does.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

public
class CpxN extends JQLooper {
    public
    boolean outputsColorIndexP() { return false; }
    public
    FastQuaternion q1Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q2Init() { return new FastQuaternion( 1.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q3Init() { return new FastQuaternion( 0.0, 0.0, 2.0, 0.0 ); }
    public
    String docString() {
	return "Center power A=2 at (-0.75,0), higher powers at (0,0).";
    }
    public String formulaString() {
	return "Z(n+1) = Z(n)^A + C*Z(0) + T";
    }
    public String q1String() { return "Z(0)//-/-"; }
    public String q2String() { return "C//-/-"; }
    public String q3String() { return "T//A/-"; }
    public
    int loop( FastQuaternion Q1, FastQuaternion Q2,
	      FastQuaternion Q3, int depth ) {
	Complex Z = new Complex( Q1.r, Q1.i );
	Complex C = new Complex( Q2.r, Q2.i );
	Complex E = new Complex( Q3.r, Q3.i );
	E.plus_equal( C.times_equal(Z) );
	// The cast truncates toward zero, so a j value of 2.9 gives power 2.
	int power = (int)(Q3.j);

	// A point that already lies outside radius 2 is still stepped once before any test, so the
	// smallest result is 1.
	for ( int i = 1; i < depth; i++ ) {
	    Z.assign_from( Z.toPower(power).plus_equal(E) );
	    if ( Z.magnitude() > 2.0 ) return i;
	}
	return depth;
	}
    public
    static void main( String argv[] ) {
	System.out.println("break"); }
}
