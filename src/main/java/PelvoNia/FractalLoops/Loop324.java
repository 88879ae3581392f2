package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard product on the r, i and j components,
 * applied both to the constant term and to the iteration.
 */
public class Loop324 extends JQLooper {

    /**
     * Same scheme as Loop323, using a different r/i/j product.
     */
    public int loop(final FastQuaternion point, final FastQuaternion coeff,
                    final FastQuaternion trans, final int depth) {
        // trans is a constant added in each loop

        final FastQuaternion loop_0_add = new FastQuaternion(point);
        // The constant is that product of Z(0) and C plus T; k is carried over unchanged.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);

        for (int c = 1; c < depth; c++) {
            // k stays fixed at point.k in Q0 and adds a constant amount to every test.
            if (Q0.magnitude_sq() > 10) {
                return c;
            }
            unique_times_equal(Q0, Q0).plus_equal(loop_0_add);
        }
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // Loop324()

    /* A variation on times_equal() that only uses the r, i and j
     * components. The result is stored in self; self.k is left unchanged.
     */

    private FastQuaternion unique_times_equal(FastQuaternion self,
                                              FastQuaternion q) {
        // The results go into locals first because Q0 is passed as both self and q.
        double rr = self.r * q.r + self.i * q.j - self.j * q.i;
        double ii = self.r * q.i + self.i * q.r - self.j * q.j;
        // The +i*i sign here makes jj differ from the product in Loop322.
        double jj = self.r * q.j + self.i * q.i + self.j * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        return self;
    } // unique_times_equal()
}
