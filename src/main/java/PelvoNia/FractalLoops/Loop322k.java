package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Variation of Loop322 where the k component of the point scales the
 * cross terms of the product and the square.
 */

public class Loop322k extends JQLooper {
    double fullk, halfk;

    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // These fields are set on each call and then read by the helpers, so one instance cannot
        // run two loops at once.
        fullk = (2 + point.k);        // factor used in unique_sq_self()
        // For example, point.k = 2 gives fullk = 4 and halfk = 3; k = 0 gives 2 for both.
        halfk = (2 + point.k*(0.5));  // factor used in unique_times_equal()

        FastQuaternion loop_0_add = new FastQuaternion(point);
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        for (int c = 1; c < depth; c++) {
            // The bound is 15, and k never changes in Q0, so point.k always counts in |Q|^2.
            if (Q0.magnitude_sq() > 15) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // Loop322k()

    /* A variation on times_equal() that only uses the r, i and j
     * components, with the terms involving r scaled by halfk.
     * The result is stored in self; self.k is left unchanged.
     */

    private FastQuaternion unique_times_equal(FastQuaternion self,
                                              FastQuaternion q) {
        double rr = self.r * q.r + self.i * q.j - self.j * q.i;
        // Only cross terms with r are scaled by halfk; the other terms are not.
        double ii = self.r * q.i * halfk + self.i * q.r * halfk - self.j * q.j;
        double jj = self.r * q.j * halfk - self.i * q.i + self.j * q.r * halfk;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        return self;
    } // unique_times_equal()
    /**
     * With fullk = 2 this equals Loop322's square, except that k is left unchanged.
     */
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        double rr = self.r * self.r;
        double ii = fullk * self.r * self.i - self.j * self.j;
        double jj = fullk * self.r * self.j - self.i * self.i;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        return self;
    } // unique_sq_self()
} // public class Loop322k
