/*
 * Counts how many steps a quaternion start point survives under a map that squares it twice with a
 * custom square rule and then adds a fixed offset, stopping early once its squared magnitude
 * passes 10.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Loop448 extends JQLooper {
    public int loop(FastQuaternion point, FastQuaternion coeff, FastQuaternion trans, int depth) {
        FastQuaternion add = new FastQuaternion(point);
        // The offset is built once per call: a copy of point goes through the custom product with
        // coeff, trans is added, and assign_from stores the sum back into add.
        add.assign_from(unique_times_equal(add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        // Loop until end of computation or magnitude exceeds range
        for (int i = 1; i < depth; ++i) {
            // For depth above 1, the test runs before each update, so a start point already past
            // the bound returns 1; a point that never passes it returns depth.
            if (Q0.magnitude_sq() > 10) {
                return i; // Just past the end of the jagged boundary
            }
            // Both squarings act on Q0 in place, because unique_sq_self returns its argument.
            unique_sq_self(unique_sq_self(Q0)).plus_equal(add);
        }

        return depth;
    }

    /**
     * This quaternion has it's terms complex conjugated.
     */
    private FastQuaternion unique_times_equal(FastQuaternion self, FastQuaternion point) {
        double rr = self.r * point.r + self.i * point.k - self.j * point.j - self.k * point.i;
        double ii = self.r * point.i + self.i * point.r + self.j * point.k - self.k * point.j;
        double jj = self.r * point.j - self.i * point.i + self.j * point.r - self.k * point.k;
        double kk = self.r * point.k + self.i * point.j - self.j * point.i + self.k * point.r;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    }

    /**
     * Note: this self has it's terms complex conjugated
     */
    private FastQuaternion unique_sq_self(FastQuaternion self) {
        // For example, (1,2,3,4) becomes (-8,4,-14,8).
        double rr = self.r * self.r - self.j * self.j;
        double ii = 2 * self.r * self.i;
        double jj = 2 * self.r * self.j - self.i * self.i - self.k * self.k;
        double kk = 2 * self.r * self.k;
        self.r = rr;
        self.i = ii;
        self.j = jj;
        self.k = kk;
        return self;
    }
    
}
