package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Mandelbrot-like fractal using a fifth power function in the complex plane
 * formed by the r and i components.
 */
public class Loop25 extends JQLooper {

    /**
     * The formula label says C2 while the other labels call the same input C.
     */
    public String formulaString() {
        return "Z(n+1) = Z(n)^5 + C2*Z(0) + T";
    }
    public FastQuaternion q1Init() {
        return new FastQuaternion(0,0,0,0);
    }

    /**
     * A real C of 1 makes the added constant Z(0) + T.
     */
    public FastQuaternion q2Init() {
        return new FastQuaternion(1,0,0,0); // no imaginary parts
    }
    public FastQuaternion q3Init() {
        return new FastQuaternion(0,0,0,0);
    }
    public String docString() {
        return " Mandelbrot-like fractal using 5th power in the complex plane";
    }

    public String q1String() {return "Z(0):r/i/-/-";}
    public String q2String() {return "C:r/i/-/-";}
    public String q3String() {return "T:r/i/-/-";}

    /**
     * Escape-time loop with z^5 on r/i; returns the count when |z|^2 > 4, else depth; j/k are
     * unused.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop
        final FastQuaternion loop_0_add = (coeff.times(point)).plus(trans);
        double zr = point.r, zi = point.i;
        final double tr = loop_0_add.r, ti = loop_0_add.i;
        // The cached squares let odd powers be built as square products times zr or zi.
        double zr_sq = zr*zr, zi_sq = zi*zi;
        for (int c = 1; c < depth; c++) {
            // zr^5 - 10*zr^3*zi^2 + 5*zr*zi^4 + tr
            final double zr_new = zr_sq*zr_sq*zr - 10*zr_sq*zi_sq*zr + 5*zi_sq*zi_sq*zr + tr;
            // 5*zr^4*zi - 10*zr^2*zi^3 + zi^5 + ti
            zi = 5*zr_sq*zr_sq*zi - 10*zr_sq*zi_sq*zi + zi_sq*zi_sq*zi + ti;

            zr = zr_new;
            zr_sq = zr*zr;
            zi_sq = zi*zi;

            // For example, z = 1.5 on the real axis gives about 7.6 after one step, so 1 is
            // returned.
            if ((zr_sq + zi_sq) > 4) {
                return c;
            }
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // 25 loop()
} // public class Loop25
