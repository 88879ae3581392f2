/*
 * Runs the same z^A + C*Z(0) + T iteration as CpxN, but returns a color-map index instead of a
 * step count. The color comes from the direction of the step that carried z past radius 2. loop
 * keeps the previous z so that atanIndex can measure the angle of that last step, and the step
 * number's parity picks one of two bands. Points that never escape within depth get index 255.
 * main prints atanIndex for sample steps in eight directions, once for each parity.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

public
class CpxNAtan extends JQLooper {
    public
    boolean outputsColorIndexP() { return true; }
    public String formulaString() {
	return "Z(n+1) = Z(n)^A + C*Z(0) + T";
    }
    public
    FastQuaternion q1Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q2Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q3Init() { return new FastQuaternion( 0.0, 0.0, 2.0, 0.0 ); }
    public
    String docString() {
	return "This is like CpxN but with an Atan coloring.";
    }
    public String q1String() { return "Z(0)//-/-"; }
    public String q2String() { return "C//-/-"; }
    public String q3String() { return "T//A/-"; }
    public
    int loop( FastQuaternion Q1, FastQuaternion Q2, FastQuaternion Q3,
	      int depth ) {
	Complex Z = new Complex( Q1.r, Q1.i );
	Complex C = new Complex( Q2.r, Q2.i );
	Complex E = new Complex( Q3.r, Q3.i );
	E.plus_equal( C.times_equal(Z) );
	// Holds z from before the current update so the escaping step's direction can be measured.
	Complex last_Z = new Complex( 0.0, 0.0 );
	int power = (int)(Q3.j);
	for ( int i = 1; i < depth; i++ ) {
	    // The copy must be taken before the next line overwrites Z in place.
	    last_Z.assign_from( Z );
	    Z.assign_from( Z.toPower(power).plus_equal(E) );
	    // color by the angle of the escaping step
	    if ( Z.magnitude() > 2.0 )
		return (int)( 256.0 * atanIndex( last_Z.r, last_Z.i, Z.r, Z.i,
						 i % 2 == 0 ) );
	}
	// Escaping steps give indexes from 0 to 126 for even steps and 128 to 254 for odd steps, so
	// 255 is never produced by an escape and marks points that did not escape.
	return 255;
	}
    /**
     * Maps a step from (r1,i1) to (r2,i2) to a fraction by taking the arctangent of |di|/|dr|,
     * dividing by pi and scaling by 0.984375, which is 252/256. Because both differences are taken
     * as absolute values, the angle lies in [0, pi/2] and the even result lies in [0, 0.4921875].
     * Odd steps add 0.5, giving [0.5, 0.9921875]. Worked example: a step from (0,0) to (5,5) gives
     * atan(1) = pi/4, then 0.984375 * 0.25 = 0.24609375, and times 256 that is index 63.
     */
    static
    double atanIndex( double r1, double i1, double r2, double i2, boolean even_p ) {
	double atan;
	// This holds the real-axis difference.
	double deltaR = Math.abs( r2 - r1 );
	// Avoids dividing by zero; if both differences were zero, 0/0 would give NaN.
	if ( deltaR == 0.0 ) {
	    // vertical step
	    atan = Math.PI / 2.0;
	} else {
	    atan = Math.atan( Math.abs(i2 - i1) / deltaR
			      );
	    }
	if ( atan < 0.0 ) atan += Math.PI;
        if ( even_p ) return 0.984375 * ( atan / Math.PI );
	else return 0.984375 * ( atan / Math.PI ) + 0.5;
    }
    /**
     * Prints test values: a step straight up should give pi/2, which is 0.4921875 or index 126,
     * and a horizontal step should give 0.
     */
    public
    static void main( String argv[] ) {
	System.out.println(
	       "for (0, 0) - (0, 10) atanIndex = " +
	       atanIndex( 0.0, 0.0, 0.0, 10.0, true) +
	       "index = " + 256.0 * atanIndex( 0.0, 0.0, 0.0, 10.0, true) );
	System.out.println(
	       "for (0, 0) - (8.6, 5) atanIndex = " +
	       atanIndex( 0.0, 0.0, 8.6, 5.0, true) );
	System.out.println(
	       "for (0, 0) - (5, 5) atanIndex = " +
	       atanIndex( 0.0, 0.0, 5.0, 5.0, true) );
	System.out.println(
	       "for (0, 0) - (5, 8.6) atanIndex = " +
	       atanIndex( 0.0, 0.0, 5.0, 8.6, true) );
	System.out.println(
	       "for (0, 0) - (10, 0) atanIndex = " +
	       atanIndex( 0.0, 0.0, 10.0, 0.0, true)
	       + "index = " + 256.0 * atanIndex( 0.0, 0.0, 10.0, 0.0, true) );
	System.out.println(
	       "for (0, 0) - (-10, 0) atanIndex = " +
	       atanIndex( 0.0, 0.0, -10.0, 0.0, true) );
	System.out.println(
	       "for (0, 0) - (5, -8.6) atanIndex = " +
	       atanIndex( 0.0, 0.0, 5.0, -8.6, true) );
	System.out.println(
	       "for (0, 0) - (-5, 5) atanIndex = " +
	       atanIndex( 0.0, 0.0, -5.0, 5.0, true) );
	System.out.println(
	       "for (0, 0) - (8.6, -5) atanIndex = " +
	       atanIndex( 0.0, 0.0, 8.6, -5.0, true) );
	System.out.println(
	       "for (0, 0) - (0, -10) atanIndex = " +
	       atanIndex( 0.0, 0.0, 0.0, -10.0, true) );
	System.out.println("break");
	System.out.println(
	       "for (0, 0) - (0, 10) atanIndex = " +
	       atanIndex( 0.0, 0.0, 0.0, 10.0, false) +
	       "index = " + 256.0 * atanIndex( 0.0, 0.0, 0.0, 10.0, false) );
	System.out.println(
	       "for (0, 0) - (8.6, 5) atanIndex = " +
	       atanIndex( 0.0, 0.0, 8.6, 5.0, false) );
	System.out.println(
	       "for (0, 0) - (5, 5) atanIndex = " +
	       atanIndex( 0.0, 0.0, 5.0, 5.0, false) );
	System.out.println(
	       "for (0, 0) - (5, 8.6) atanIndex = " +
	       atanIndex( 0.0, 0.0, 5.0, 8.6, false) );
	System.out.println(
	       "for (0, 0) - (10, 0) atanIndex = " +
	       atanIndex( 0.0, 0.0, 10.0, 0.0, false)
	       + "index = " + 256.0 * atanIndex( 0.0, 0.0, 10.0, 0.0, false) );
	System.out.println(
	       "for (0, 0) - (-10, 0) atanIndex = " +
	       atanIndex( 0.0, 0.0, -10.0, 0.0, false) );
	System.out.println(
	       "for (0, 0) - (5, -8.6) atanIndex = " +
	       atanIndex( 0.0, 0.0, 5.0, -8.6, false) );
	System.out.println(
	       "for (0, 0) - (-5, 5) atanIndex = " +
	       atanIndex( 0.0, 0.0, -5.0, 5.0, false) );
	System.out.println(
	       "for (0, 0) - (8.6, -5) atanIndex = " +
	       atanIndex( 0.0, 0.0, 8.6, -5.0, false) );
	System.out.println(
	       "for (0, 0) - (0, -10) atanIndex = " +
	       atanIndex( 0.0, 0.0, 0.0, -10.0, false) );
    }
}
