package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard four-component product for the constant
 * term and a non-standard square for the iteration:
 * zr = r*r - k*k, zi = 2*r*i, zj = j*j - i*i, zk = 2*j*k.
 */

public class Loop42C extends JQLooper {

    /**
     * Custom product for the constant, custom square for the iteration; escape is |Q|^2 > 10.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop

        FastQuaternion loop_0_add = new FastQuaternion(point);
        // The constant is built from every component of Z(0) and C, plus T.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        for (int c = 1; c < depth; c++) {
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        }
        return depth;
    } // Loop42C()

    /**
     * Here ii uses only the r and i parts and kk only the j and k parts.
     */
    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion q) {
        double rr = self.r * q.r - self.i * q.j + self.j * q.i - self.k * q.k;
        double ii = self.r * q.i + self.i * q.r;
        double jj = self.r * q.k - self.i * q.i + self.j * q.j - self.k * q.r;
        double kk = self.j * q.k + self.k * q.j;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_times_equal()
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        // The r part loses k*k, which couples r to the j/k pair.
        double rr = self.r * self.r - self.k * self.k;                          // rr-kk
        double ii = 2.0 * self.r * self.i;
        // jj is not multiplied by r, so j grows from j alone even when r is 0.
        double jj = self.j * self.j - self.i * self.i;
        // k grows with j rather than with r, unlike the other variants.
        double kk = 2.0 * self.j * self.k;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_sq_self()

} // public class Loop42C
