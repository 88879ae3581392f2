package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard square on the r, i and j components:
 * zr = r*r, zi = 2*r*i - j*j, zj = 2*r*j - i*i, zk = 0.
 */

public class Loop322 extends JQLooper {

    /**
     * Escape occurs when |Q|^2 passes 10; point.k counts only until the first squaring clears it.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth){
        // trans is a constant added in each loop

        FastQuaternion loop_0_add = new FastQuaternion(point);
        // The constant uses a product whose r term has +i*j and -j*i cross terms.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        for (int c = 1; c < depth; c++) {
            if (Q0.magnitude_sq() > 10) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // Loop322()

    /* A variation on times_equal() that only uses the r, i and j
     * components. The result is stored in self; self.k is left unchanged.
     */

    private FastQuaternion unique_times_equal(FastQuaternion self,
                                              FastQuaternion q) {
        // Locals hold the results so that self.r stays unchanged while ii and jj read it.
        double rr = self.r * q.r + self.i * q.j - self.j * q.i;
        double ii = self.r * q.i + self.i * q.r - self.j * q.j;
        double jj = self.r * q.j - self.i * q.i + self.j * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        return self;
    } // unique_times_equal()
    /**
     * The iteration squares with this custom rule, while the constant uses the custom product.
     */
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        double rr = self.r * self.r;
        double ii = 2.0 * self.r * self.i - self.j * self.j;
        double jj = 2.0 * self.r * self.j - self.i * self.i;
        // k is zeroed on every squaring, so after the first step only the constant's k stays in
        // Q0.
        double kk = 0.0;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_sq_self()
} // public class Loop322
