package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard four-component product for the constant
 * term and a non-standard square for the iteration:
 * zr = r*r - i*i - j*j + k*k, zi = r*i*(j - k), zj = r*j*(k - i),
 * zk = r*k*(i - j).
 */

public class Loop42D extends JQLooper {

    /**
     * Custom four-component product and cubic-style square; escape is |Q|^2 > 10, else depth.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        FastQuaternion loop_0_add = new FastQuaternion(point);
        // The constant is this product of Z(0) and C plus T.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        for (int c = 1; c < depth; c++) {
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        }
        return depth;
    } // Loop42D()

    /**
     * Locals hold all four results until every input has been read.
     */
    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion q) {
        double rr = self.r * q.r - self.i * q.i - self.j * q.j + self.k * q.k;
        double ii = self.r * q.i + self.i * q.r - self.j * q.k - self.k * q.j;
        // k*q.k also appears with + sign in rr, so k enters both.
        double jj = self.r * q.j - self.i * q.k + self.j * q.r - self.k * q.k;
        double kk = self.r * q.k - self.i * q.j - self.j * q.i + self.k * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_times_equal()
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        // Every part is computed from the old values before any is assigned.
        double rr = self.r * self.r - self.i * self.i - self.j * self.j + self.k * self.k;  // =rr-ii-jj+kk
        // These terms are products of three factors, so when r = 0 the i, j and k parts vanish.
        double ii = self.r * self.i * (self.j - self.k);
        double jj = self.r * self.j * (self.k - self.i);
        // If i, j and k are all equal, all three imaginary parts become 0.
        double kk = self.r * self.k * (self.i - self.j);
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_sq_self()

} // public class Loop42D
