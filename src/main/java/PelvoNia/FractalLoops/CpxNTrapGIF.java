/*
 * Colors points by an image trap. It iterates z to z^n + C*Z(0) + T and returns the trap's color
 * index at the first step where z lands on a hit of the loaded image. If no step hits within
 * depth, it returns the ret value from Q1.k. The TrapFrame is given its center from Q2.j and Q2.k,
 * its rotation from Q3.j and its size from Q3.k before any iteration, and the calls that read the
 * trap's radius and hits rely on those settings.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

public
class CpxNTrapGIF extends JQLooper {
    public
    int loop( FastQuaternion Q1, FastQuaternion Q2,
	      FastQuaternion Q3, int depth ) { return 0; }
    // the plain loop is unused; this looper works through trapLoop
    public boolean acceptsTrapGif() { return true; }
    public String formulaString() {
	return "Z(n+1) = Z(n)^n + C*Z(0) + T"; }
    public
    FastQuaternion q1Init() { return new FastQuaternion( 0.0, 0.0, 4.0, 0.0 ); }
    public
    FastQuaternion q2Init() { return new FastQuaternion( 1.0, 0.0, 0.0, 0.0 ); }
    public
    FastQuaternion q3Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.18 ); }
    public
    String docString() {
	return "This is an Image Trap loop.\n" +
	"Load a GIF file for the trap.  Transparency is honored.\n" +
	"Ret is the color map index returned if the depth is reached." +
	"R and Imid set the position of the image.\n" +
	"Cclk is a degrees rotation of the image.\n" +
	"Size is the size of the embedded image.";
	}
    public String q1String() { return "Z(0)//n/ret"; }
    public String q2String() { return "C//Rmid/Imid"; }
    public String q3String() { return "T//cclk/size"; }
    public
    int trapLoop( FastQuaternion Q1, FastQuaternion Q2, FastQuaternion Q3,
	      int depth, TrapFrame trap ) {
	trap.setCenter( Q2.j, Q2.k );
	trap.setRotation( Q3.j );
	// A size of zero falls back to 0.18.
	double size = ( Q3.k == 0.0 ) ? 0.18 : Q3.k;
	boolean rangeOk = trap.setRange( size );
	// If the trap rejects the size, the point gets the ret color without iterating.
	if ( !rangeOk ) return (int)(Q1.k);
	// A cheap square bounding test with half-width size times the trap radius, so hitP is only
	// called when z is near the image center.
	double uBound = size * trap.radius();
	Complex Z = new Complex( Q1.r, Q1.i );
	Complex C = new Complex( Q2.r, Q2.i );
	Complex E = new Complex( Q3.r, Q3.i );
	E.plus_equal( C.times_equal(Z) );
	// The power is truncated to an integer, so 4.0 gives z^4.
	int power = (int)(Q1.j);
	double dx, dy;
	for ( int i = 1; i < depth; i++ ) {
	    // z = z**n + e
	    Z.assign_from( Z.toPower(power).plus_equal(E) );
	    // check within range
	    dx = Z.r - Q2.j;
	    dy = Z.i - Q2.k;
	    // There is no escape test, so a point that misses the trap runs the full depth before
	    // returning ret.
	    if ( ( Math.abs(dx) > uBound ) ||
		 ( Math.abs(dy) > uBound ) ) continue;
	    if ( trap.hitP(Z.r, Z.i) ) return trap.hitColorMapIndex();
	    }
	return (int)(Q1.k);
	}
}
