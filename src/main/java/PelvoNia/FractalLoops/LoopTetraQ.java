package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class LoopTetraQ extends Tetra {
    
    int count = 0;
    
    public int loop(FastQuaternion point, FastQuaternion coeff, FastQuaternion trans, int depth) {
        FastQuaternion add1 = new FastQuaternion(point);
        add1.assign_from(unique_times_equal(add1, coeff));
        FastQuaternion add2 = coeff.times(point);
        FastQuaternion Q0 = new FastQuaternion(point);
// Loop until end of computation or magnitude exceeds range
        for (int i = 1; i < depth; ++i) {
            if (Q0.magnitude_sq() > 10) {
                return i; // Just past the end of the jagged boundary
            }
            // Each iteration applies two maps before the next escape test: the square plus add1,
            // then a square about trans plus add2. So an orbit can grow large between tests.
            unique_sq_self(Q0).plus_equal(add1);
            Q0.minus_equal(trans);
            Q0.times_equal(Q0).plus_equal(add2);
            Q0.plus_equal(trans);
        }
        return depth;
    }
    
}
