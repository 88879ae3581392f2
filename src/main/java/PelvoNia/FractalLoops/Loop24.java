package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Mandelbrot-like fractal using a quartic function in the complex plane
 * formed by the r and i components.
 */
public class Loop24 extends JQLooper {

    /**
     * Z(0) defaults to zero.
     */
    public FastQuaternion q1Init() {
        return new FastQuaternion(0,0,0,0);
    }
    /**
     * C = 1 leaves the constant as Z(0) + T.
     */
    public FastQuaternion q2Init() {
        return new FastQuaternion(1,0,0,0);
    }
    public FastQuaternion q3Init() {
        return new FastQuaternion(0,0,0,0);
    }
    public String docString() {
        return " Mandelbrot-like fractal using 4th power in the complex plane";
    }
    public String formulaString() {
        return "Z(n+1) = Z(n)^4 + C*Z(0) + T";
    }
    public String q1String() {return "Z(0)//-/-";}
    public String q2String() {return "C//-/-";}
    public String q3String() {return "T//-/-";}
    /**
     * Escape-time loop on r/i only; returns the count when |z|^2 > 4, else depth.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop
        final FastQuaternion loop_0_add = (coeff.times(point)).plus(trans);
        double zr = point.r, zi = point.i;
        final double tr = loop_0_add.r, ti = loop_0_add.i;
        // The cached squares supply every even power; for example zr^4 is zr_sq*zr_sq.
        double zr_sq = zr*zr, zi_sq = zi*zi;

        for (int c = 1; c < depth; c++) {
            // zr^4 - 6*(zr*zi)^2 + zi^4 + tr
            final double zr_new = zr_sq*zr_sq - 6*zr_sq*zi_sq + zi_sq*zi_sq + tr;

            // 4*zr^3*zi - 4*zr*zi^3 + ti
            zi = 4*zr_sq*zr*zi - 4*zi_sq*zr*zi + ti;

            zr = zr_new;
            zr_sq = zr*zr;
            zi_sq = zi*zi;

            // With z = 2 and a zero constant, the first step gives 16, so c = 1 is returned.
            if ((zr_sq + zi_sq) > 4) {
                return c;
            }
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // loop()
} // Loop24
