/*
 * Colors points by an image trap over the quadratic iteration z to z^2 + delta. delta is the r and
 * i parts of Q2*Z(0) + Q3. The TrapFrame gets its center from Q2.j and Q2.k, its rotation from
 * Q3.j and its size from Q3.k, and then each step is tested first against the image and then for
 * escape. A hit returns the trap's color index. Escape past radius 2, or reaching depth, returns
 * the background index taken from Q1.k.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

public
class CpxZ0 extends JQLooper {
    public
    int loop( FastQuaternion Q1, FastQuaternion Q2, FastQuaternion Q3,
	      int depth ) { return 0; }
    // the plain loop is unused; this looper works through trapLoop
    public boolean acceptsTrapGif() { return true; }
    public String rString() { return "real"; }
    public String iString() { return "i"; }
    public String jString() { return "-/rmid/cclk"; }
    public String kString() { return "bg/imid/size"; }
    public
    int trapLoop( FastQuaternion Q1, FastQuaternion Q2, FastQuaternion Q3,
	      int depth, TrapFrame trap ) {
	trap.setCenter( Q2.j, Q2.k );
	trap.setRotation( Q3.j );
	// A size of zero falls back to 1.0.
	double size = ( Q3.k == 0.0 ) ? 1.0 : Q3.k;
	boolean rangeOk = trap.setRange( size );
	if ( !rangeOk ) return (int)(Q1.k);

	// The divisor 1.41 is about sqrt(2).
	double uBound = size / 1.41;
	// The vertical bound is scaled by the image's height-to-width ratio, so a box for a wide image
	// is shorter than it is wide.
	double vBound = size * trap.height() / (trap.width() * 1.41);

	FastQuaternion Z = new FastQuaternion( Q1 );
	// Zeroing j and k keeps the bg value from Q1.k out of the product; only S.r and S.i are used
	// after this.
	Z.j = 0.0;
	Z.k = 0.0;
	FastQuaternion S = Q2.times( Z ).plus( Q3 );
	double deltar = S.r;
	double deltai = S.i;
	double zr = Q1.r;
	double zi = Q1.i;
	double zrsq = zr*zr;
	double zisq = zi*zi;
	double zrK;
	double dx, dy;
	for ( int i = 1; i < depth; i++ ) {
	    zrK = zrsq - zisq + deltar;
	    zi = 2.0 * zr * zi + deltai;
	    zr = zrK;
	    zrsq = zr*zr;
	    zisq = zi*zi;
	    // check within range
	    dx = zr - Q2.j;
	    dy = zi - Q2.k;
	    // The trap is tested before escape, so a step that lands on the image while leaving radius
	    // 2 still counts as a hit.
	    if ( ( Math.abs(dx) <= uBound ) &&
		 ( Math.abs(dy) <= vBound ) &&
		 trap.hitP(zr, zi) ) return trap.hitColorMapIndex();
	    // check escape
	    if ( zrsq + zisq >= 4.0 ) return (int)(Q1.k);
	    }
	return (int)(Q1.k);
	}
}
