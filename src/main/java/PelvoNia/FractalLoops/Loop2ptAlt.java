package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * Each counted iteration makes two squarings: first shifted by -T, then by +T.
 */
public class Loop2ptAlt extends JQLooper {

    public int loop(final FastQuaternion point,
                    final FastQuaternion coeff, final FastQuaternion trans,
                    final int depth) {
        final FastQuaternion loop_0_add = coeff.times(point);
        // A copy, because the loop changes zn in place.
        FastQuaternion zn = new FastQuaternion(point);

        for (int c = 1; c < depth; c++) {
            // Checked only once per pair of squarings, so growth between the two steps is not
            // seen.
            if (zn.magnitude_sq() > 4.0) {
                return c;
            }
            // two squaring steps per iteration, shifted by -trans and +trans
            zn.minus_equal(trans);
            zn.times_equal(zn).plus_equal(loop_0_add);

            zn.plus_equal(trans);
            zn.times_equal(zn).plus_equal(loop_0_add);

        } // for
        /* We arrive here if c == depth  ie. in the interior */
        return depth;
    } // loop()
} // Loop2ptAlt
