/*
 * Iterates a custom quaternion square plus a fixed offset from a start point and reports the step
 * at which its squared magnitude first exceeds 10, capped at depth.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class LoopTetraRN extends JQLooper {
    
    public int loop(FastQuaternion point, FastQuaternion coeff, FastQuaternion trans, int depth) {
        FastQuaternion add = new FastQuaternion(point);
        // add becomes the custom product of point and coeff plus trans, computed once rather than
        // on each step.
        add.assign_from(unique_times_equal(add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
// Loop until end of computation or magnitude exceeds range
        for (int i = 1; i < depth; ++i) {
            if (Q0.magnitude_sq() > 10) {
                // The check precedes the update, so a start point already outside returns 1 when
                // depth exceeds 1.
                return i; // Just past the end of the jagged boundary
            }
            unique_sq_self(Q0).plus_equal(add);
        }
        return depth;
    }
    
    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion point) {
        // With point (1,0,0,0), self (1,2,3,4) becomes (1,2,-3,4), flipping only j.
        double rr = self.r * point.r + self.i * point.k + self.j * point.j - self.k * point.i;
        double ii = self.r * point.i + self.i * point.r + self.j * point.k - self.k * point.j;
        double jj = -self.r * point.j + self.i * point.i - self.j * point.r + self.k * point.k;
        double kk = self.r * point.k + self.i * point.j - self.j * point.i + self.k * point.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    }
    
    /**
     * For example, (1,2,3,4) gives (10,4,14,8).
     */
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        // The real part adds r and j squared, so it stays non-negative at every step.
        double rr = self.r * self.r + self.j * self.j;
        double ii = 2 * self.r * self.i;
        double jj = -2 * self.r * self.j + self.i * self.i + self.k * self.k;
        double kk = 2 * self.r * self.k;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    }
    
}
