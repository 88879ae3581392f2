package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard product on the r, i and j components,
 * applied both to the constant term and to the iteration.
 */
public class Loop323 extends JQLooper {

    /**
     * A custom r/i/j product builds the constant and also squares Q0 each step; escape is |Q|^2 >
     * 10.
     */
    public int loop(final FastQuaternion point, final FastQuaternion coeff,
                    final FastQuaternion trans, final int depth) {
        // trans is a constant added in each loop

        final FastQuaternion loop_0_add = new FastQuaternion(point);
        // The constant's k is point.k + trans.k, and Q0 keeps point.k throughout.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);

        for (int c = 1; c < depth; c++) {
            // The test comes before the update, so a start already outside returns 1.
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            unique_times_equal(Q0, Q0).plus_equal(loop_0_add);
        }
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // Loop323()

    /* A variation on times_equal() that only uses the r, i and j
     * components. The result is stored in self; self.k is left unchanged.
     */

    private FastQuaternion unique_times_equal(FastQuaternion self,
                                              FastQuaternion q) {
        // rr has no r*r term, so the new r comes only from i and j.
        double rr = self.i * q.j  + self.j * q.i  - self.i * q.i;
        double ii = self.r * q.i + self.i * q.r - self.j * q.j;
        // The -r*q.r term makes jj go negative as r grows.
        double jj = self.r * q.j + self.j * q.r  - self.r * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        return self;
    } // unique_times_equal()

}
