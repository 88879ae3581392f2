package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class LoopTetra2 extends Tetra {
    
    public int loop(FastQuaternion point, FastQuaternion coeff, FastQuaternion trans, int depth) {
        FastQuaternion add = new FastQuaternion(point);
        add.assign_from(unique_times_equal(add, coeff).plus(trans));
        FastQuaternion Q0 = new FastQuaternion(point);
        // Loop until end of computation or magnitude exceeds range
        for (int i = 1; i < depth; ++i) {
            if (Q0.magnitude_sq() > 10) {
                return i; // Just past the end of the jagged boundary
            }
            // Each step squares Q0 in place and adds the fixed add. Q0 starts at point, and if
            // |Q0|² never exceeds 10, depth is returned.
            unique_sq_self(Q0).plus_equal(add);
        }
        return depth;
    }
    
}
