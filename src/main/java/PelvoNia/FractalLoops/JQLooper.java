/*
 * Base class for all loopers: loop is the only abstract method and maps a point and two parameter
 * quaternions to an integer. The other methods give defaults that subclasses override: labels for
 * the components and three inputs, initial input values, formula and documentation text, and
 * flags. bigLoop falls back to loop by converting each BigQuaternion with fastQuaternionValue,
 * unless a subclass overrides it together with bigLoop_p. Trap loopers such as CpxNTrapGIF and
 * CpxZ0 return true from acceptsTrapGif and do their work in trapLoop.
 */
package PelvoNia.FractalLoops;

import PelvoNia.BigQuaternion;
import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

abstract public
class JQLooper {
    public
    abstract int loop( FastQuaternion point, FastQuaternion coeff0,
		       FastQuaternion coeff1, int depth );
    public
    int bigLoop( BigQuaternion point, BigQuaternion coeff0, BigQuaternion coeff1,
	      int depth ) {
	// override when bigLoop_p() returns true
	return loop( point.fastQuaternionValue(),
		     coeff0.fastQuaternionValue(),
		     coeff1.fastQuaternionValue(), depth );
	}
    public boolean bigLoop_p() { return false; }
    public boolean acceptsTrapGif() { return false; }
    /**
     * The default returns 0 for every point; only loopers that also answer true to acceptsTrapGif
     * override it.
     */
    public
    int trapLoop( FastQuaternion point, FastQuaternion q2, FastQuaternion q3,
		  int depth, TrapFrame tf  ) { return 0; }
    public String rString() { return "real"; }
    public String iString() { return "i"; }
    public String jString() { return "j"; }
    public String kString() { return "k"; }
    public String q1String() { return "Q(0)"; }
    public String q2String() { return "Q2"; }
    public String q3String() { return "Q3"; }
    public String formulaString() {
	return "Q(n+1) = Q(n)^2 + Q2*Q(0) + Q3"; }
    public FastQuaternion q1Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public FastQuaternion q2Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public FastQuaternion q3Init() { return new FastQuaternion( 0.0, 0.0, 0.0, 0.0 ); }
    public String docString() { return "There is no documentation on this loop."; }
    /**
     * CpxNAtan overrides this to true because its loop returns a palette index up to 255 rather
     * than a step count.
     */
    public boolean outputsColorIndexP() { return false; }
    }
