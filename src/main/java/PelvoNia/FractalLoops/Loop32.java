package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Fractal on the r, i and j components only, where the squared i and j
 * terms are swapped between the i and j results. The k component is ignored.
 */

public class Loop32 extends JQLooper {

    /**
     * Three-component map in which each new i and j takes the other's square; k is never read.
     */
    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        // trans is a constant added in each loop
        final FastQuaternion loop_0_add = (coeff.times(point)).plus(trans);
        double zr = point.r, zi = point.i, zj = point.j;
        double zr_sq = zr*zr, zi_sq=zi*zi, zj_sq=zj*zj;
        // Escape happens when r^2 + i^2 + j^2 passes 4; otherwise depth is returned.
        for (int c = 1; c < depth; c++) {
            double zr_new = zr_sq - 2*zi*zj + loop_0_add.r;
            double zi_new = zj_sq + 2*zr*zi + loop_0_add.i;
            double zj_new = zi_sq + 2*zr*zj + loop_0_add.j;
            // All three new values are computed from the old ones before any of them is assigned.
            zr = zr_new;
            zi = zi_new;
            zj = zj_new;
            zr_sq = zr*zr;
            zi_sq = zi*zi;
            zj_sq = zj*zj;

            if ((zr_sq + zi_sq + zj_sq) > 4) {
                return c;
            }
        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // loop()
} // Loop32
