/*
 * Renders rows of a quaternion fractal image: it turns each pixel's loop_function result into a
 * color through pixout, and can supersample a pixel with 2, 4 or 9 offset samples. computeLoxEtc
 * sets lox, hiy, incx, incy and their FastQuaternion copies, and scan calls it before the first
 * row is drawn. Every pixel point is then built as lox + x·incx + (hiy − yndx·incy). scan draws
 * row 0 with rowSimple, then works through blocks of eight rows with rowFancy and scan_8, resuming
 * from last_row_drawn_ after a stop. guidedFillLeft, guidedFillRight and singlePoint compute
 * pixels of one row and compare them with the same columns of two guide rows, gdtop and gdbot.
 * Each method takes the BigQuaternion route or the FastQuaternion route according to
 * loop_function.bigLoop_p(), and the fast routes share scratch fields such as transFast, leftFast
 * and xFast.
 */
package PelvoNia;

import java.awt.Image;
import java.util.Vector;

// Supersample each pixel (2, 4 or 9 samples) and keep the loop_function
// result closest to the average of the samples.
class Q3ImageProducer extends Q1ImageProducer {

    Q3ImageProducer(FractalSpec arg, JQCanvas p) {
        super(arg, p);
    }

    Q3ImageProducer(Image refresher, FractalSpec arg, JQCanvas p) {
        super(refresher, arg, p);
    }
    //---------------------------------------------------------------------

    public double call_loop_function(FastQuaternion point, FastQuaternion coeff,
            FastQuaternion trans_in, 
            int depth) {
        // Returns one loop_function result for the pixel whose corner is trans_in. With
        // pts_per_pixel of 1 or less, the single sample at that corner is returned as is, without
        // the rounding that supersampled results get below.
        if (spec_.pts_per_pixel <= 1) {
            return loop_function.loop(point, coeff, trans_in, depth);
        }
        // The branches below move trans with plus_equal, so they step this new quaternion built
        // from trans_in rather than trans_in itself.
        FastQuaternion trans = new FastQuaternion(trans_in);
        // Holds each sample as a Double; capacity 9 fits the largest grid.
        Vector answers = new Vector(9);
        double loops = 0.0D;
        // Two samples: the corner, and the point half a step along incx and half a step along
        // incy. Adding incy moves toward the previous row, since rowSimple subtracts yndx·incy.
        if (spec_.pts_per_pixel == 2) {
            FastQuaternion halfx = incxFast.times_scalar(0.5D);
            FastQuaternion halfy = incyFast.times_scalar(0.5D);
            loops = loop_function.loop(point, coeff, trans, depth);
            answers.addElement(new Double(loops));
            trans.plus_equal(halfx).plus_equal(halfy);
            loops = loop_function.loop(point, coeff, trans, depth);
            answers.addElement(new Double(loops));
        } else if (spec_.pts_per_pixel <= 4) {
            // Half-pixel steps, built from incxFast and incyFast as set by computeLoxEtc.
            FastQuaternion halfx = incxFast.times_scalar(0.5D);
            FastQuaternion halfy = incyFast.times_scalar(0.5D);
            FastQuaternion trans2 = trans.plus(halfx);
            // Values 3 and 4 both take a 2×2 grid: (0,0) and (½,0) on the first pass, then (0,½)
            // and (½,½). The loop breaks at i == 1 before shifting, so halfy is added only once
            // and there are 4 samples.
            for (int i = 0;;) {
                loops = loop_function.loop(point, coeff, trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_function.loop(point, coeff, trans2, depth);
                answers.addElement(new Double(loops));
                if (i == 1) {
                    break;
                }
                trans.plus_equal(halfy);
                trans2.plus_equal(halfy);
                ++i;
            }
        } else if (spec_.pts_per_pixel > 4) {
            FastQuaternion thirdx = incxFast.times_scalar(0.333333333333D);
            FastQuaternion thirdy = incyFast.times_scalar(0.333333333333D);
            FastQuaternion trans2 = trans.plus(thirdx);
            FastQuaternion trans3 = trans2.plus(thirdx);
            for (int i = 0;;) {
                loops = loop_function.loop(point, coeff, trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_function.loop(point, coeff, trans2, depth);
                answers.addElement(new Double(loops));
                loops = loop_function.loop(point, coeff, trans3, depth);
                answers.addElement(new Double(loops));
                if (i == 2) {
                    break;
                }
                trans.plus_equal(thirdy);
                trans2.plus_equal(thirdy);
                trans3.plus_equal(thirdy);
                ++i;
            }
        } 

        int numAnswers = answers.size();

        if (numAnswers <= 0) {
            parent.message("Q3ImageProducer::call_loop_function error: "
                    + spec_.pts_per_pixel, true);
            return loop_function.loop(point, coeff, trans, depth);
        } else {
            // examine these results
            loops = 0.0D; // average
            for (int j = 0; j < numAnswers; ++j) {
                loops += ((Double) (answers.elementAt(j))).doubleValue();
            }
            double average = loops / ((double) numAnswers);
            // Takes the sample nearest the mean, not the mean itself, so the result is always one
            // of the real loop results. Ties keep the earlier sample because the test is strict.
            // Example: samples 10, 12, 40 and 42 give an average of 26 and distances 16, 14, 14
            // and 16, so 12 is kept over 40.
            loops = ((Double) (answers.firstElement())).doubleValue(); // closest to average
            for (int k = 1; k < numAnswers; ++k) {
                if (Math.abs(((Double) (answers.elementAt(k))).doubleValue() - average) 
                    < Math.abs(loops - average)) {
                    loops = ((Double) (answers.elementAt(k))).doubleValue(); 
                }
            }
            // For 256-color output the chosen value is rounded to a whole number; Math.round
            // returns a long, which is widened back to double.
            if (spec_.colorsIs256_p) {
                return Math.round(loops);
            }
            return loops;
        }
    }
    //---------------------------------------------------------------------
    // BigQuaternion version of call_loop_function.

    public double call_big_loop_function(BigQuaternion point,
            BigQuaternion coeff,
            BigQuaternion trans_in, int depth) {
        // Same sampling as call_loop_function, but with the BigQuaternion steps incx and incy
        // instead of incxFast and incyFast. The loop results are still doubles, so averaging and
        // selection work the same way.
        if (spec_.pts_per_pixel <= 1) {
            return loop_function.bigLoop(point, coeff, trans_in, depth);
        }
        // Stepped in place by plus_equal below, like trans in call_loop_function.
        BigQuaternion trans = new BigQuaternion(trans_in);

        Vector answers = new Vector(9);
        double loops = 0.0D;
        if (spec_.pts_per_pixel == 2) {
            BigQuaternion halfx = incx.times_scalar(0.5D);
            BigQuaternion halfy = incy.times_scalar(0.5D);
            loops = loop_function.bigLoop(point, coeff, trans, depth);
            answers.addElement(new Double(loops));
            trans.plus_equal(halfx).plus_equal(halfy);
            loops = loop_function.bigLoop(point, coeff, trans, depth);
            answers.addElement(new Double(loops));
        } else if (spec_.pts_per_pixel <= 4) {
            BigQuaternion halfx = incx.times_scalar(0.5D);
            BigQuaternion halfy = incy.times_scalar(0.5D);
            BigQuaternion trans2 = trans.plus(halfx);
            for (int i = 0;;) {
                loops = loop_function.bigLoop(point, coeff, trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_function.bigLoop(point, coeff, trans2, depth);
                answers.addElement(new Double(loops));
                if (i == 1) {
                    break;
                }
                trans.plus_equal(halfy);
                trans2.plus_equal(halfy);
                ++i;
            }
        } else if (spec_.pts_per_pixel > 4) {
            BigQuaternion thirdx = incx.times_scalar(0.333333333333D);
            BigQuaternion thirdy = incy.times_scalar(0.333333333333D);
            BigQuaternion trans2 = trans.plus(thirdx);
            BigQuaternion trans3 = trans2.plus(thirdx);
            for (int i = 0;;) {
                loops = loop_function.bigLoop(point, coeff, trans, depth);
                answers.addElement(new Double(loops));
                loops = loop_function.bigLoop(point, coeff, trans2, depth);
                answers.addElement(new Double(loops));
                loops = loop_function.bigLoop(point, coeff, trans3, depth);
                answers.addElement(new Double(loops));
                if (i == 2) {
                    break;
                }
                trans.plus_equal(thirdy);
                trans2.plus_equal(thirdy);
                trans3.plus_equal(thirdy);
                ++i;
            }
        }

        int numAnswers = answers.size();

        if (numAnswers <= 0) {
            parent.message("Q3ImageProducer::call_big_loop_function error: "
                    + spec_.pts_per_pixel, true);
            return loop_function.bigLoop(point, coeff, trans, depth);
        } else {
            // examine these results
            loops = 0.0D; // average
            for (int j = 0; j < numAnswers; ++j) {
                loops += ((Double) (answers.elementAt(j))).doubleValue();
            }
            double average = loops / ((double) numAnswers);
            loops = ((Double) (answers.firstElement())).doubleValue(); // closest to average
            for (int k = 1; k < numAnswers; ++k) {
                if (Math.abs(((Double) (answers.elementAt(k))).doubleValue() - average) 
                    < Math.abs(loops - average)) {
                    loops = ((Double) (answers.elementAt(k))).doubleValue();
                }
            }
            if (spec_.colorsIs256_p) {
                return Math.round(loops);
            }
            return loops;
        }
    }
    //---------------------------------------------------------------------
    // Generate and record a full row of data.

    void rowSimple(int yndx, int gdidx, boolean record_p) {
        // Computes every column of row yndx with no guide checks and writes each pixel through
        // pixout with gdidx and record_p. stop_p_ is tested after each pixel; an early return
        // leaves last_row_drawn_ unchanged, so the row is not counted as finished.
        int x;
        double loops;
        if (loop_function.bigLoop_p()) {
            BigQuaternion point;
            // Row offset: row 0 sits at hiy and each later row is one more incy below it. point is
            // rebuilt as lox + x·incx + y for each column.
            BigQuaternion y = hiy.minus(incy.times_scalar(yndx));
            for (x = 0; x < spec_.pix_width; ++x) {
                point = lox.plus(
                        incx.times_scalar(x)).plus(y);
                loops = call_big_loop_function(spec_.center, spec_.coeff,
                        point, spec_.depth);
                if (spec_.colorsIs256_p) {
                    pixout
                        (x, yndx, reverseLoops256(spec_.depth, loops), gdidx, record_p);
                } else {
                    pixout
                        (x, yndx, reverseLoopsMillions(spec_.depth, loops), gdidx, record_p);
                }
                if (stop_p_) {
                    return;
                }
            } // end-of: for x
        } else {
            // The fast route builds the same point in shared scratch fields. transFast first holds
            // yndx·incyFast, yFast becomes the row offset, and leftFast = lox + y stays fixed for
            // the row while transFast is rebuilt for each x. guidedFillLeft, guidedFillRight and
            // singlePoint overwrite these fields too, so nothing in them lasts across calls.
            transFast.assign_from(incyFast).times_scalar_n(yndx);
            yFast.assign_from(hiyFast).minus_equal(transFast);
            leftFast.assign_from(loxFast).plus_equal(yFast);
            transFast.assign_from(leftFast);
            // pointFast and coeffFast are loaded once per row from specPoint and specCoeff.
            pointFast.assign_from(specPoint);
            coeffFast.assign_from(specCoeff);
            for (x = 0; x < spec_.pix_width; ++x) {
                xFast.assign_from(incxFast).times_scalar_n(x);
                transFast.assign_from(leftFast).plus_equal(xFast);
                loops = call_loop_function(pointFast, coeffFast,
                        transFast, spec_.depth);
                if (spec_.colorsIs256_p) {
                    pixout(x, yndx, reverseLoops256(spec_.depth, loops),
                            gdidx, record_p);
                    if (stop_p_) {
                        return;
                    }
                } else {
                    pixout
                        (x, yndx, reverseLoopsMillions(spec_.depth, loops), gdidx, record_p);
                    if (stop_p_) {
                        return;
                    }
                }
            } // end-of: for x
        }

        // remember the finished row and yield briefly
        last_row_drawn_ = yndx;
        // Any Throwable from the sleep, including InterruptedException, is caught and ignored, so
        // an interrupt does not end the drawing.
        try {
            Thread.sleep(0L, 1);
        } catch (Throwable excpt) {
        }
    }
    //---------------------------------------------------------------------

    int guidedFillLeft(
            BigQuaternion y, int xleft, int x, int yndx, int gdtop, int gdbot) 
        {
        // Walks row yndx leftward from column x, one pixel per pass. It stops at the first column
        // whose pixout value equals both guide rows in that column, or on reaching xleft, and
        // returns that last computed column. At least one pixel is always computed, even if x is
        // already at or left of xleft.
        double ldivc;
        // gdfill, passed to pixout, is the row midway between the guides; (gdtop + gdbot) / 2 is
        // already integer division. Example: guides 0 and 8 give 4 with record_p true, while
        // guides 3 and 4 give 3 with record_p false.
        int gdfill = (int) Math.floor((gdtop + gdbot) / 2);
        boolean record_p = gdtop < gdbot - 1;	// record only if guide rows are not adjacent
        // Pre-incremented because each pass decrements before computing, so the first pixel
        // computed is the column x that was passed in. The big route likewise starts point one
        // incx to the right and steps it back.
        ++x;
        if (loop_function.bigLoop_p()) {

            BigQuaternion point = lox.plus(incx.times_scalar(x)).plus(y);
            do {
                double loops;
                --x;
                point.minus_equal(incx);
                loops = call_big_loop_function(spec_.center, spec_.coeff,
                        point, spec_.depth);
                if (spec_.colorsIs256_p) {
                    ldivc = 
                        pixout(x, yndx, reverseLoops256(spec_.depth, loops),
                                gdfill, record_p);
                } else {
                    ldivc = 
                        pixout(x, yndx, reverseLoopsMillions(spec_.depth, loops),
                                gdfill, record_p);
                }
            } while (x > xleft
                    && (ldivc != guide.aref(gdtop, x)
                    || ldivc != guide.aref(gdbot, x)));

            return x; // after do
        } else {
            pointFast.assign_from(specPoint);
            coeffFast.assign_from(specCoeff);
            // leftFast is the row's left end, lox + y. Each pass rebuilds transFast from it and
            // x·incxFast, so x alone fixes the point.
            leftFast.assign_from(loxFast).plus_equal(y.fastQuaternionValue());
            do {
                --x;
                xFast.assign_from(incxFast).times_scalar_n(x);
                transFast.assign_from(leftFast).plus_equal(xFast);
                double loops = call_loop_function(pointFast, coeffFast,
                        transFast, spec_.depth);
                if (spec_.colorsIs256_p) {
                    ldivc =
                        pixout
                        (x, yndx, reverseLoops256(spec_.depth, loops),
                                gdfill,record_p);
                } else {
                    ldivc = 
                        pixout(x, yndx, reverseLoopsMillions(spec_.depth, loops),
                                gdfill, record_p);
                }
            } while (x > xleft
                    && (ldivc != guide.aref(gdtop, x)
                    || ldivc != guide.aref(gdbot, x)));

            return x; // after do
        }
    }
    //---------------------------------------------------------------------

    int guidedFillRight(
            BigQuaternion y, int x, int yndx, int gdtop, int gdbot, int xmax_plus_1) 
        {
        // Mirrors guidedFillLeft going right, but it stops only after a pixel whose value matches
        // both guide rows in its own column and in the columns just before and after it, or at
        // column xmax_plus_1 − 1. It returns one past the last computed column, whereas
        // guidedFillLeft returns the last computed column itself.
        double ldivc;
        boolean behind_ok, ahead_ok;
        int gdfill = (int) Math.floor((gdtop + gdbot) / 2);
        boolean record_p = gdtop < gdbot - 1;	// record only if guide rows are not adjacent
        // Pre-decremented so the first pass computes column x itself.
        --x;
        if (loop_function.bigLoop_p()) {
            BigQuaternion point = lox.plus(incx.times_scalar(x)).plus(y);
            do {
                double loops;
                ++x;
                point.plus_equal(incx);
                loops = call_big_loop_function(spec_.center,
                        spec_.coeff, point, spec_.depth);
                if (spec_.colorsIs256_p) {
                    ldivc = 
                        pixout(x, yndx, reverseLoops256(spec_.depth, loops),
                                gdfill, record_p);
                } else {
                    ldivc = 
                        pixout(x, yndx, reverseLoopsMillions(spec_.depth, loops),
                                gdfill, record_p);
                }
                // The neighbours x − 1 and x + 1 are read from the guides only inside the row. At
                // x == 0 or at the last column, || short-circuits and that side counts as
                // matching.
                behind_ok = (x == 0)
                        || (ldivc
                        == guide.aref(gdtop, x - 1)
                        && ldivc
                        == guide.aref(gdbot, x - 1));
                ahead_ok =
                        (x == xmax_plus_1 - 1)
                        || (ldivc
                        == guide.aref(gdtop, x + 1)
                        && ldivc
                        == guide.aref(gdbot, x + 1));
            } while (x < xmax_plus_1 - 1
                    && (!(behind_ok)
                    || ldivc
                    != guide.aref(gdtop, x)
                    || ldivc
                    != guide.aref(gdbot, x) || !ahead_ok));
            return x + 1; // after do
        } else {
            pointFast.assign_from(specPoint);
            coeffFast.assign_from(specCoeff);
            leftFast.assign_from(loxFast).plus_equal(y.fastQuaternionValue());
            do {
                double loops;
                ++x;
                xFast.assign_from(incxFast).times_scalar_n(x);
                transFast.assign_from(leftFast).plus_equal(xFast);
                loops = call_loop_function(pointFast, coeffFast,
                        transFast, spec_.depth);

                if (spec_.colorsIs256_p) {
                    ldivc = pixout
                    (x, yndx, reverseLoops256(spec_.depth, loops),
                            gdfill, record_p);
                } else {
                    ldivc = pixout
                    (x, yndx, reverseLoopsMillions(spec_.depth, loops),
                            gdfill, record_p);
                }
                behind_ok = (x == 0)
                        || (ldivc
                        == guide.aref(gdtop, x - 1)
                        && ldivc
                        == guide.aref(gdbot, x - 1));
                ahead_ok =
                        (x == xmax_plus_1 - 1)
                        || (ldivc
                        == guide.aref(gdtop, x + 1)
                        && ldivc
                        == guide.aref(gdbot, x + 1));
            } while (x < xmax_plus_1 - 1
                    && (!(behind_ok)
                    || ldivc
                    != guide.aref(gdtop, x)
                    || ldivc
                    != guide.aref(gdbot, x) || !ahead_ok));
            return x + 1; // after do
        }
    }
    //---------------------------------------------------------------------
    // A single point surrounded by filled areas; split the difference on the
    // color filler.

    double singlePoint(
            BigQuaternion y, int x, int yndx, int gdtop, int gdbot) 
    {
        // Computes and writes one pixel at column x of row yndx and returns pixout's value. Unlike
        // the fill methods, gdfill stays 0 when the guides are adjacent instead of taking their
        // midpoint.
        int gdfill = 0;
        boolean record_p = gdtop < gdbot - 1;	// record only if guide rows are not adjacent
        if (record_p) {
            gdfill = (int) Math.floor((gdtop + gdbot) / 2);
        }
        double loops;
        double retval;

        if (loop_function.bigLoop_p()) {
            BigQuaternion point = lox.plus(incx.times_scalar(x)).plus(y);
            loops = call_big_loop_function(spec_.center, spec_.coeff, 
                                           point, spec_.depth);
        } else {
            pointFast.assign_from(specPoint);
            coeffFast.assign_from(specCoeff);
            // transFast = x·incxFast + lox + y, the same point as the big route.
            transFast.assign_from(incxFast).times_scalar_n(x).plus_equal(loxFast).
                plus_equal(y.fastQuaternionValue());
            loops = call_loop_function(pointFast, coeffFast, 
                                       transFast, spec_.depth);
        }
        if (spec_.colorsIs256_p) {
            retval = pixout(x, yndx, reverseLoops256(spec_.depth, loops), gdfill, record_p);
        } else {
            retval = pixout(x, yndx, reverseLoopsMillions(spec_.depth, loops), gdfill, record_p);
        }
        return retval;
    }

    //---------------------------------------------------------------------
    // Set up lox, hiy, incx and incy; their fast versions are also done here.

    protected void computeLoxEtc() {
        // Gaps between pixel centers across all panels: pix_width 100 and panels 2 give 199, so
        // 199 steps of incx add up to vx·range.
        int h_inter_pixel_spaces = spec_.pix_width * spec_.panels - 1;
        int v_inter_pixel_spaces = spec_.pix_height * spec_.panels - 1;

        incx
        .assign_from(spec_.vx.times_scalar
                (spec_.range / ((double) (h_inter_pixel_spaces)))
                .bigQuaternionValue());
        // incy is divided by the horizontal gap count as well, so the vertical and horizontal
        // steps share one scale factor.
        incy
        .assign_from(spec_.vy.times_scalar
                (spec_.range / ((double) (h_inter_pixel_spaces)))
                .bigQuaternionValue());

        // pixels right of middle; this does *not* depend on spec_.trans
        int lox_pixels_rt_of_mid = h_inter_pixel_spaces / -2
                + spec_.panel_x * spec_.pix_width;

        // lox = trans + lox_pixels_rt_of_mid * incx;
        lox.assign_from
                (spec_.trans.plus
                (incx.times_scalar(lox_pixels_rt_of_mid)));

        // pixels above middle
        int hiy_pixels_above_mid
                = v_inter_pixel_spaces / 2 - spec_.panel_y * spec_.pix_height;

        // hiy leaves out spec_.trans, because each point is lox + x·incx + y and lox already
        // carries trans. Example: 199 / -2 truncates to −99, so panel_x 0 starts 99 steps left of
        // trans and panel_x 1 with pix_width 100 starts 1 step right. A vertical count of 199 puts
        // hiy 99 steps of incy up for panel_y 0 and −1 for panel_y 1.
        hiy.assign_from(incy.times_scalar(hiy_pixels_above_mid));

        // The FastQuaternion routes read these copies, not the BigQuaternion originals, so they
        // must be refreshed whenever lox, hiy, incx or incy change.
        loxFast = lox.fastQuaternionValue();
        hiyFast = hiy.fastQuaternionValue();
        incxFast = incx.fastQuaternionValue(); // fast Quaternion variables
        incyFast = incy.fastQuaternionValue(); // used in call_loop_function

        clump = spec_.depth / (spec_.color_cycles * NON_BLACKS);
    }
    //---------------------------------------------------------------------
    // Draw the image in blocks of eight rows, resuming where the last
    // call stopped.

    protected void scan() {
        // draw_in_progress_p_ keeps a second call from drawing while one is running; every return
        // path after it is set clears it again.
        if (draw_in_progress_p_) {
            return;
        }
        draw_in_progress_p_ = true;
        int last_floor_eight;
        // −1 marks a fresh image: the geometry is set up and row 0 is drawn whole with rowSimple,
        // with guide index 0 and recording on.
        if (last_row_drawn_ == -1) {
            computeLoxEtc();
            rowSimple(0, 0, true);
            last_floor_eight = 0;
        } else {
            // Finds the eight-row block to resume in. The − 1 makes a row that is a multiple of 8
            // belong to the block above it, as that block's bottom edge. Example: last_row_drawn_
            // 16 gives 15 / 8 = 1, base_row 8 and last_mod_eight 0, so drawing resumes at row 12.
            // last_row_drawn_ 12 gives base_row 8 and mod 4, so it resumes at row 10.
            last_floor_eight = (int) Math.floor((last_row_drawn_ - 1) / 8);
            int base_row = 8 * last_floor_eight;
            int last_mod_eight = last_row_drawn_ % 8;
            // Stop when drawing was stopped by request, or when the interlaced drawing already
            // reached its end.
            if (lastRowDrawnP() || stop_p_) {
                draw_in_progress_p_ = false;
                return;
            }
            // Finishes only a block that fits wholly within pix_height; otherwise last_floor_eight
            // goes to scan_8 unchanged.
            if (base_row + 8 <= spec_.pix_height) {
                // fall through: finish the interlaced rows of this block
                switch (last_mod_eight) {
                    // Each case falls through to the next, so rows follow the order 4, 2, 6, 1, 3,
                    // 5, 7 inside the block, starting just after the last one drawn. A remainder
                    // of 7 matches no case because the block is already complete.
                    case 0:
                        rowFancy(base_row + 4, 0, 4, 0, spec_.pix_width);
                    case 4:
                        rowFancy(base_row + 2, 0, 2, 0, spec_.pix_width);
                    case 2:
                        rowFancy(base_row + 6, 2, 4, 0, spec_.pix_width);
                    case 6:
                        rowFancy(base_row + 1, 0, 1, 0, spec_.pix_width);
                    case 1:
                        rowFancy(base_row + 3, 1, 2, 0, spec_.pix_width);
                    case 3:
                        rowFancy(base_row + 5, 2, 3, 0, spec_.pix_width);
                    case 5:
                        rowFancy(base_row + 7, 3, 4, 0, spec_.pix_width);
                        break;
                    default:
                        break;
                }
                // This block is finished, so scan_8 continues from the next one.
                last_floor_eight++;
            }
        }
        if (!stop_p_) {
            scan_8(last_floor_eight);
        }
        // A stop that arrived during this call is reported to parent here.
        if (stop_p_) {
            parent.set_stop_requires_new_image(true);
        }
        draw_in_progress_p_ = false;
    }
}
