/*
 * Counts escape-time steps for the quadratic complex iteration z to z^2 + delta. z starts at
 * point, and delta is the r and i parts of coeff*point + trans. With coeff 1 and trans 0 this
 * gives the Mandelbrot set; with coeff 0, trans acts as the fixed Julia constant.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public
class Loop22 extends JQLooper {
    public
    FastQuaternion q1Init() { return new FastQuaternion( -0.75, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q2Init() { return new FastQuaternion( 1.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q3Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public
    String docString() {
	return " Mandelbrot and Julia fractal in the complex plane";
	}
    public String formulaString() {
	return "Z(n+1) = Z(n)^2 + C*Z(0) + T";
    }
    public String q1String() { return "Z(0)//-/-"; }
    public String q2String() { return "C//-/-"; }
    public String q3String() { return "T//-/-"; }
    public
    int loop( FastQuaternion point, FastQuaternion coeff,
	      FastQuaternion trans, int depth ) {
	FastQuaternion S = coeff.times( point ).plus( trans );
	double deltar = S.r;
	double deltai = S.i;
	double zr = point.r;
	double zi = point.i;
	// The squares are kept between steps so each one is computed once and reused for both the
	// update and the escape test.
	double zrsq = zr*zr;
	double zisq = zi*zi;
	double zrK;
	for ( int i = 1; i < depth; i++ ) {
	    zrK = zrsq - zisq + deltar;
	    zi = 2.0 * zr * zi + deltai;
	    zr = zrK;
	    zrsq = zr*zr;
	    zisq = zi*zi;
	    // Worked example: point (1,0), coeff 1 and trans 0 give delta 1. Step 1 gives z = 2, and 4
	    // is not above 4; step 2 gives z = 5, and 25 is above 4, so the result is 2.
	    if ( zrsq + zisq > 4.0 ) return i;
	    }
	return depth;
	}
}
