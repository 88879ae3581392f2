package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard four-component product for the constant
 * term and a non-standard square for the iteration:
 * zr = r*r + j*j, zi = 2*r*i, zj = i*i + k*k - 2*r*j, zk = 2*r*k.
 */

public class Loop42A extends JQLooper {

    /**
     * Same structure as Loop429; this square adds j*j to r instead of subtracting it.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop

        FastQuaternion loop_0_add = new FastQuaternion(point);
        // The product's rr uses +j*q.j, matching the +j*j in the square.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        for (int c = 1; c < depth; c++) {
            // The bound is 10; a start already outside returns 1.
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        }
        return depth;
    } // Loop42A()

    /**
     * All four results are computed into locals before self is overwritten.
     */
    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion q) {
        double rr = self.r * q.r + self.i * q.k + self.j * q.j - self.k * q.i;
        double ii = self.r * q.i + self.i * q.r + self.j * q.k - self.k * q.j;
        double jj = -self.r * q.j + self.i * q.i - self.j * q.r + self.k * q.k;
        double kk = self.r * q.k + self.i * q.j - self.j * q.i + self.k * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_times_equal()
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        // Since r^2 + j^2 >= 0, the r part of the square is never negative.
        double rr = self.r * self.r + self.j * self.j;                          // +j*j
        double ii = 2.0 * self.r * self.i;
        // The r*j term is subtracted, so j changes sign under repeated squaring when i and k are
        // small.
        double jj = self.i * self.i + self.k * self.k - 2.0 * self.r * self.j;  // -rj
        double kk = 2.0 * self.r * self.k;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_sq_self()

} // public class Loop42A
