package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard product on the r, i and j components.
 */

public class Loop321 extends JQLooper {

    /**
     * Both the constant and the iteration use the custom r/i/j product; the escape bound is 10,
     * not 4.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop

        final FastQuaternion loop_0_add = new FastQuaternion(point);
        // The constant is this product of Z(0) and C plus T; its k becomes point.k + trans.k.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);

        for (int c = 1; c < depth; c++) {
            // magnitude_sq includes k, which never changes in Q0, so a large point.k can force an
            // escape at once.
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            // Passing Q0 as both operands is valid because all inputs are read before self is
            // written.
            unique_times_equal(Q0, Q0).plus_equal(loop_0_add);
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // Loop321()

    /* A variation on times_equal() that only uses the r, i and j
     * components. The result is stored in self; self.k is left unchanged.
     */

    private FastQuaternion unique_times_equal(FastQuaternion self,
                                              FastQuaternion q) {
        // The new values go into locals first because self may be the same object as q.
        double rr =  self.r * q.r - self.i * q.j - self.j * q.i;
        double ii =  self.r * q.i + self.i * q.r - self.j * q.j;
        double jj =  self.r * q.j - self.i * q.i + self.j * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        return self;
    } // unique_times_equal()

} // Loop321
