package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Each step adds Q0^2, C*Z(0) and (Q0 - T)^2 + T; T is not added on its own.
 */
public class Loop2pt extends JQLooper {

    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        final FastQuaternion loop_0_add = coeff.times(point);
        // A copy keeps the caller's point unchanged by the in-place updates.
        FastQuaternion Q0 = new FastQuaternion(point);
        FastQuaternion point2 = new FastQuaternion();

        for (int c = 1; c < depth; c++) {
            // The test runs before the update, so a start already beyond |Q|^2 = 4 returns 1.
            if (Q0.magnitude_sq() > 4.0) {
                return c;
            }
            // point2 = (Q0 - trans)^2 + trans
            point2.assign_from(Q0);
            point2.minus_equal(trans).times_equal(point2).plus_equal(trans);

            Q0.times_equal(Q0).plus_equal(loop_0_add).plus_equal(point2);
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // loop()
} // Loop2pt
