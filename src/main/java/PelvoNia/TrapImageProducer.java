package PelvoNia;

import java.awt.Image;

/**
 * Draws a loop that takes a trap GIF: each sample is looper.trapLoop against the trap window, and
 * its result is a color map index, never a loop count. The loops place, size and rotate the trap
 * themselves (setCenter, setRotation, setRange), so nothing is set up here before a draw.
 */
class TrapImageProducer extends Q1ImageProducer {
    /**
     * Handed unchanged to every trapLoop call for the loops to place, size and rotate the trap.
     */
    TrapFrame trapFrame_;

    TrapImageProducer(FractalSpec spec, JQCanvas canvas, TrapFrame trapFrame) {
        super(spec,canvas);
        trapFrame_ = trapFrame;
    }

    TrapImageProducer(Image refresher, FractalSpec spec, JQCanvas canvas, TrapFrame trapFrame) {
        super(refresher,spec,canvas);
        trapFrame_ = trapFrame;
    }

    public boolean trapImageProducerP() {
        return true;
    }

    protected int loop_once(FastQuaternion point,FastQuaternion coeff,FastQuaternion trans, int depth) {
        // The result goes back as the entry index itself, with no count-to-colour step.
        return loop_function.trapLoop(point,coeff,trans,depth,trapFrame_);
    }

    // trapLoop has no BigQuaternion form, so the hifi path drops to double precision.
    protected int big_loop_once(BigQuaternion point,BigQuaternion coeff,BigQuaternion trans,int depth) {
        return loop_function.trapLoop(point.fastQuaternionValue(),coeff.fastQuaternionValue(),
                                      trans.fastQuaternionValue(),depth,trapFrame_);
    }

    protected boolean loopsAreColorIndexP() {
        return true;
    }

    // An index is neither reversed nor capped at depth as a loop count would be.
    int reverseLoops256(int depth,double loops) {
        // The cast truncates, so 37.9 gives entry 37; depth plays no part here.
        return (int)loops;
    }
}
