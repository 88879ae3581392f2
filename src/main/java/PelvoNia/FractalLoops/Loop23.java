package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Mandelbrot-like fractal using a cubic function in the complex plane
 * formed by the r and i components.
 */
public class Loop23 extends JQLooper {

    /**
     * Starting point Z(0) defaults to zero.
     */
    public FastQuaternion q1Init() {
        return new FastQuaternion(0,0,0,0);
    }
    /**
     * A default C of 1 makes the constant term just Z(0) + T.
     */
    public FastQuaternion q2Init() {
        return new FastQuaternion(1,0,0,0);
    }
    public FastQuaternion q3Init() {
        return new FastQuaternion(0,0,0,0);
    }
    public String docString() {
        return " Mandelbrot-like fractal using 3rd power in the complex plane";
    }
    public String formulaString() {
        return "Z(n+1) = Z(n)^3 + C*Z(0) + T";
    }
    public String q1String() {return "Z(0)//-/-";}
    public String q2String() {return "C//-/-";}
    public String q3String() {return "T//-/-";}

    /**
     * Returns the iteration count at escape (|z|^2 > 4), or depth for interior points; j and k of
     * the point are ignored.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop
        final FastQuaternion loop_0_add = (coeff.times(point)).plus(trans);
        // j and k are never read, so only the complex plane r/i shapes the result.
        double zr = point.r, zi = point.i;
        final double tr = loop_0_add.r, ti = loop_0_add.i;
        // Squares are cached and refreshed after each step so the cube and the escape test share
        // them.
        double zr_sq = zr*zr, zi_sq = zi*zi;

        for (int c = 1; c < depth; c++) {
            // zr_new is held apart because the zi line still needs the old zr.
            final double zr_new = zr_sq*zr - 3*zr*zi_sq + tr; // zr^3 - 3*zr*zi^2 + tr
            zi = 3*zr_sq*zi - (zi*zi_sq) + ti;      // 3*zr^2*zi - zi^3 + ti
            zr = zr_new;
            zr_sq = zr*zr;
            zi_sq = zi*zi;

            // Testing after the update means a start already outside the radius still returns 1.
            if ((zr_sq + zi_sq) > 4) {
                return c;
            }
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // loop()
} // Loop23
