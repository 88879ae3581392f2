/*
 * Gives one point an escape-time count. A constant is built from coeff times point under a custom
 * four-component product, plus trans. Q0 then gets a custom square plus that constant at each
 * step, and the count is the first step whose squared magnitude exceeds 10, or depth if none does.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal using a non-standard four-component product for the constant
 * term and a non-standard square for the iteration:
 * zr = r*r + j*j, zi = 2*r*i, zj = 2*r*j - i*i - k*k, zk = 2*r*k.
 */

public class Loop42B extends JQLooper {

    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // The copy is needed because unique_times_equal overwrites its first argument, so point
        // itself stays unchanged.
        FastQuaternion loop_0_add = new FastQuaternion(point);
        loop_0_add.assign_from(unique_times_equal(loop_0_add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        for (int c = 1; c < depth; c++) {
            // The test comes before squaring, so a point already past 10 returns 1, and any depth
            // of 1 or less returns depth at once.
            if (Q0.magnitude_sq() > 10.0) {
                return c;
            }
            unique_sq_self(Q0).plus_equal(loop_0_add);
        }
        return depth;
    } // Loop42B()

    /**
     * Each new value is held in a local before any field is written, so every formula reads the
     * old components.
     */
    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion q) {
        double rr = self.r * q.r + self.i * q.k + self.j * q.j - self.k * q.i;
        double ii = self.r * q.i + self.i * q.r + self.j * q.k - self.k * q.j;
        double jj = self.r * q.j - self.i * q.i + self.j * q.r - self.k * q.k;
        double kk = self.r * q.k + self.i * q.j - self.j * q.i + self.k * q.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_times_equal()
    /**
     * Squares in place, for example (1,1,0,0) becomes (1,2,-1,0).
     */
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        double rr = self.r * self.r + self.j * self.j;                          // +j*j
        double ii = 2.0 * self.r * self.i;
        double jj = 2.0 * self.r * self.j - self.i * self.i - self.k * self.k;
        double kk = 2.0 * self.r * self.k;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    } // unique_sq_self()

}
