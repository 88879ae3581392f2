package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Escape-time loop where r/i iterate as a cubic complex map and j/k as a quadratic complex map,
 * each with its own constant from C*Z(0) + T.
 */
public class Loop22_23 extends JQLooper {
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop
        final FastQuaternion loop_0_add = (coeff.times(point)).plus(trans);
        double zr = point.r, zi = point.i;
        final double tr = loop_0_add.r, ti = loop_0_add.i;
        double zr_sq = zr*zr, zi_sq = zi*zi;
        double zj = point.j, zk = point.k;
        final double tj = loop_0_add.j, tk = loop_0_add.k;
        double zj_sq = zj*zj, zk_sq = zk*zk;


        // Returns the first count at which the summed squared magnitude passes 4, or depth if it
        // never does; depth <= 1 returns depth without iterating.
        for (int c = 1; c < depth; c++) {
            // r/i: cube in the complex plane
            double zr_new = zr_sq*zr - 3*zr*zi_sq + tr;
            zi = 3*zr_sq*zi - (zi*zi_sq) + ti;
            zr = zr_new;
            zr_sq = zr*zr;
            zi_sq = zi*zi;
            // j/k: square in a second complex plane
            final double zj_new = zj_sq - zk_sq + tj;
            // zj is still the old value here, which is why zj_new is written back only afterwards.
            zk = 2*zj*zk + tk;
            zj = zj_new;
            zj_sq = zj*zj;
            zk_sq = zk*zk;

            // All four components count toward escape, so a growing j/k pair stops the loop even
            // while r/i stays bounded.
            if ((zr_sq + zi_sq + zj_sq + zk_sq) > 4) {
                return c;
            }
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // loop()
} // Loop22_23
