package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard four-component product for the constant
 * term and a non-standard square for the iteration:
 * zr = r*r - j*j, zi = 2*r*i, zj = i*i + k*k - 2*r*j, zk = 2*r*k.
 */

public class Loop429 extends JQLooper {

    /**
     * The four-component custom product builds the constant, and a custom square iterates; escape
     * is |Q|^2 > 10.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop

        FastQuaternion loop_0_add = new FastQuaternion(point);
        // All four components of the constant come from this product plus T.
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        // The test comes before each update, so the count is the number of squarings made before
        // escape.
        for (int c = 1; c < depth; c++) {
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        }
        return depth;
    } // Loop429()

    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion q) {
        // All four results are built from the old values before any field is written.
        double rr = self.r * q.r + self.i * q.k - self.j * q.j - self.k * q.i;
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
        // The results go into locals so each line reads only the old components.
        double rr = self.r * self.r - self.j * self.j;
        double ii = 2.0 * self.r * self.i;
        // Unlike the other terms, jj gains from i and k, so a point with only an i part still
        // grows a j part.
        double jj = self.i * self.i + self.k * self.k - 2.0 * self.r * self.j;
        double kk = 2.0 * self.r * self.k;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_sq_self()
} // public class Loop429
