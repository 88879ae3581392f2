/*
 * Renders quaternion fractal images in which each pixel's loop count can come from several
 * sub-pixel samples, reduced to the sample nearest their mean. It extends Q1ImageProducer and
 * overrides the per-point calls, row drawing, guided fills, geometry set-up and scan.
 * computeLoxEtc fills lox, hiy, incx, incy and their fast copies, which every drawing method
 * reads, so scan runs it before the first row. Each drawing method takes the BigQuaternion path
 * when loop_function.bigLoop_p() is true, and otherwise reuses shared FastQuaternion scratch
 * fields, so these methods must not run concurrently. Every result goes through pixout.
 */
package PelvoNia;

import java.awt.Image;
import java.util.Vector;

// super-sampling enabled

class Q2ImageProducer extends Q1ImageProducer {

	Q2ImageProducer( FractalSpec spec, JQCanvas parent )
		{super(spec, parent);}
    Q2ImageProducer( Image img, FractalSpec spec, JQCanvas parent )
		{super(img, spec, parent);}

    /**
     * Returns one loop value for a pixel. It samples the pixel at offsets from coeff_in on a grid
     * whose cell count depends on spec_.pts_per_pixel, then returns the sample closest to the
     * samples' mean rather than the mean itself.
     */
    public double call_loop_function( FastQuaternion point, FastQuaternion coeff_in, 
									  FastQuaternion trans, int depth ) {
	if ( spec_.pts_per_pixel == 1 )
	    return loop_function.loop(point, coeff_in, trans, depth);
	double loops;
	// plus_equal below advances this working value, not coeff_in, between samples.
	FastQuaternion coeff = new FastQuaternion(coeff_in);
	Vector answers = new Vector(9);
	Double loopd;
	// With two samples, the second is taken half a pixel step diagonally from the first.
	if ( spec_.pts_per_pixel == 2 ) {
	    FastQuaternion halfx = incxFast.times_scalar(.5);
	    FastQuaternion halfy = incyFast.times_scalar(.5);
	    // answer 1
	    loops = loop_function.loop(point, coeff, trans,depth);
	    loopd = new Double(loops);
	    answers.addElement(loopd);
	    // answer2
	    coeff.plus_equal(halfx);
	    coeff.plus_equal(halfy);
	    loops = loop_function.loop(point, coeff, trans,depth);
	    loopd = new Double(loops);
	    answers.addElement(loopd);
	} else if ( spec_.pts_per_pixel <= 4 ) {
	    FastQuaternion halfx = incxFast.times_scalar(.5);
	    FastQuaternion halfy = incyFast.times_scalar(.5);
	    FastQuaternion coeff2 = coeff.plus(halfx);
	    for ( int i=0; i<2; i++ ) {
		loops = loop_function.loop(point, coeff, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		loops = loop_function.loop(point, coeff2, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		coeff.plus_equal(halfy);
		coeff2.plus_equal(halfy);
	    }
	} else if ( spec_.pts_per_pixel > 4 ) {
	    FastQuaternion thirdx = incxFast.times_scalar(.333333333333 );
	    FastQuaternion thirdy = incyFast.times_scalar(.333333333333 );
	    FastQuaternion coeff2 = coeff.plus(thirdx);
	    FastQuaternion coeff3 = coeff2.plus(thirdx);
	    for ( int i=0; i<3; i++ ) {
		loops = loop_function.loop(point, coeff, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		loops = loop_function.loop(point, coeff2, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		loops = loop_function.loop(point, coeff3, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		coeff.plus_equal(thirdy);
		coeff2.plus_equal(thirdy);
		coeff3.plus_equal(thirdy);
	    }
	}
	int num_answers = answers.size();
	if ( num_answers <= 0 ) {
	    parent.message("Q2ImageProducer::call_loop_function error: "+spec_.pts_per_pixel,
			   true);
	    return loop_function.loop(point, coeff, trans, depth);
	}

	// find the average:
	loops = 0;
	for ( int i=0; i<num_answers; i++ ) {
	    loops += ((Double)answers.elementAt(i)).doubleValue();
	}
	double average = loops/ num_answers;
	// Starts the search with the first sample. The strict < below keeps the earlier sample on
	// ties. Example: samples 10, 12 and 20 average 14, with distances 4, 2 and 6, so 12 is
	// returned.
	loops = ((Double) answers.firstElement()).doubleValue();

	// now find the one closest to the average:
	double loopst;
	double best_answer_diff = Math.abs(loops-average);
	for ( int i=1; i<num_answers; i++ ) {
	    loopst = ((Double) answers.elementAt(i)).doubleValue();
	    if ( Math.abs(loopst-average) < best_answer_diff ) {
		loops = ((Double) answers.elementAt(i)).doubleValue();
		best_answer_diff = Math.abs(loops-average);
	    }
	}
	// In 256-colour mode the chosen value is rounded to a whole loop count.
	if ( spec_.colorsIs256_p )
	    return (double) Math.round(loops);
	return loops;
    }
    /**
     * Mirrors call_loop_function for multiprecision points. It uses bigLoop and the BigQuaternion
     * steps incx/incy instead of the fast copies.
     */
    public double call_big_loop_function( BigQuaternion point, BigQuaternion coeff_in, 
				   BigQuaternion trans, int depth ) {
	if ( spec_.pts_per_pixel == 1 )
	    return loop_function.bigLoop(point, coeff_in, trans, depth);
	double loops;
	BigQuaternion coeff = new BigQuaternion(coeff_in);
	Vector answers = new Vector(9);
	Double loopd;
	if ( spec_.pts_per_pixel == 2 ) {
	    BigQuaternion halfx = incx.times_scalar(.5);
	    BigQuaternion halfy = incy.times_scalar(.5);
	    // answer 1
	    loops = loop_function.bigLoop(point, coeff, trans,depth);
	    loopd = new Double(loops);
	    answers.addElement(loopd);
	    // answer2
	    coeff.plus_equal(halfx);
	    coeff.plus_equal(halfy);
	    loops = loop_function.bigLoop(point, coeff, trans,depth);
	    loopd = new Double(loops);
	    answers.addElement(loopd);
	} else if ( spec_.pts_per_pixel <= 4 ) {
	    BigQuaternion halfx = incx.times_scalar(.5);
	    BigQuaternion halfy = incy.times_scalar(.5);
	    BigQuaternion coeff2 = coeff.plus(halfx);
	    for ( int i=0; i<2; i++ ) {
		loops = loop_function.bigLoop(point, coeff, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		loops = loop_function.bigLoop(point, coeff2, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		coeff.plus_equal(halfy);
		coeff2.plus_equal(halfy);
	    }
	} else if ( spec_.pts_per_pixel > 4 ) {
	    BigQuaternion thirdx = incx.times_scalar(.333333333333 );
	    BigQuaternion thirdy = incy.times_scalar(.333333333333 );
	    BigQuaternion coeff2 = coeff.plus(thirdx);
	    BigQuaternion coeff3 = coeff2.plus(thirdx);
	    for ( int i=0; i<3; i++ ) {
		loops = loop_function.bigLoop(point, coeff, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		loops = loop_function.bigLoop(point, coeff2, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		loops = loop_function.bigLoop(point, coeff3, trans,depth);
		loopd = new Double(loops);
		answers.addElement(loopd);
		coeff.plus_equal(thirdy);
		coeff2.plus_equal(thirdy);
		coeff3.plus_equal(thirdy);
	    }
	}
	int num_answers = answers.size();
	if ( num_answers <= 0 ) {
	    parent.message("Q2ImageProducer::call_big_loop_function error: "+spec_.pts_per_pixel,
			   true);
	    return loop_function.bigLoop(point, coeff, trans, depth);
	}

	// find the average:
	loops = 0;
	for ( int i=0; i<num_answers; i++ ) {
	    loops += ((Double)answers.elementAt(i)).doubleValue();
	}
	double average = loops/ num_answers;
	loops = ((Double) answers.firstElement()).doubleValue();

	// now find the one closest to the average:
	double loopst;
	double best_answer_diff = Math.abs(loops-average);
	for ( int i=1; i<num_answers; i++ ) {
	    loopst = ((Double) answers.elementAt(i)).doubleValue();
	    if ( Math.abs(loopst-average) < best_answer_diff ) {
		loops = ((Double) answers.elementAt(i)).doubleValue();
		best_answer_diff = Math.abs(loops-average);
	    }
	}
	if ( spec_.colorsIs256_p )
	    return (double) Math.round(loops);
	return loops;
    }

    /**
     * Draws row yndx left to right. Pixel x uses lox + incx*x + (hiy - incy*yndx), so rows move
     * down as yndx grows.
     */
    void rowSimple( int yndx, int gdidx, boolean record_p) {
	double getone;
	if ( loop_function.bigLoop_p() ) {
	    BigQuaternion Y = hiy.minus(incy.times_scalar(yndx));
	    BigQuaternion pt;
	    for ( int x=0; x< spec_.pix_width; x++ ) {
		pt = lox.plus(incx.times_scalar(x)).plus(Y);
		getone = call_big_loop_function(spec_.center, pt, spec_.trans, spec_.depth);
		if ( spec_.colorsIs256_p )
		    getone = pixout( x, yndx, reverseLoops256(spec_.depth, getone), gdidx, record_p );
		else 
		    getone = pixout( x, yndx, reverseLoopsMillions(spec_.depth, getone), 
				     gdidx, record_p );
		// Returning here skips the update of last_row_drawn_, so a row that was stopped part way
		// is never recorded as drawn.
		if (stop_p_) return;
	    }
	}
	else { 
	    // coeffFast briefly holds incy*yndx for computing yFast, then is reset to the row's left
	    // edge.
	    coeffFast.assign_from(incyFast).times_scalar_n(yndx);
	    yFast.assign_from(hiyFast).minus_equal(coeffFast);
	    leftFast.assign_from(loxFast).plus_equal(yFast);
	    coeffFast.assign_from(leftFast);
	    pointFast.assign_from(specPoint);
	    transFast.assign_from(specTrans);
	    for ( int x=0; x< spec_.pix_width; x++ ) {
		xFast.assign_from(incxFast).times_scalar_n(x);
		coeffFast.assign_from(leftFast).plus_equal(xFast);
		getone = call_loop_function(pointFast, coeffFast, transFast, spec_.depth);
		if (spec_.colorsIs256_p)
		    getone = pixout( x, yndx, reverseLoops256(spec_.depth, getone), gdidx, record_p );
		else 
		    getone = pixout( x, yndx, reverseLoopsMillions(spec_.depth, getone), 
				     gdidx, record_p );
		if (stop_p_) return;
	    }
	}
	last_row_drawn_ = yndx;
	// A short sleep lets other threads run between rows.
	try { Thread.sleep(0,1);}catch(Throwable excpt) {}
    }
    /**
     * Recomputes pixels leftward from x and returns the last column drawn. It stops at xleft, or
     * at the first pixel whose value equals the guide values in rows gdtop and gdbot of its own
     * column. x is bumped first because the loop decrements before computing.
     */
    int guidedFillLeft( BigQuaternion Y, int xleft, int x, int yndx, int gdtop, int gdbot ) {
	// Middle guide row. Example: gdtop 0 and gdbot 4 give 2. record_p is true only when a row lies
	// strictly between gdtop and gdbot, so for 3 and 4 it is false.
	int gdfill =(int)Math.floor( (gdtop+gdbot)/2);
	boolean record_p = (gdtop<gdbot-1);
	double ldivc;
	++x;
	if ( loop_function.bigLoop_p() ) {
	    // Starts one step right of the first pixel because the loop subtracts incx before each
	    // evaluation.
	    BigQuaternion pt = lox.plus(incx.times_scalar(x)).plus(Y);
	    do {
		--x;
		pt.minus_equal(incx);
		double getone = call_big_loop_function(spec_.center, pt, spec_.trans, spec_.depth);
		if (spec_.colorsIs256_p)
		    ldivc = pixout(
				   x, yndx, reverseLoops256(spec_.depth, getone), gdfill, record_p);
		else 
		    ldivc = pixout(
				   x, yndx,reverseLoopsMillions(spec_.depth, getone), gdfill, record_p);
	    } while(x>xleft && (ldivc != guide.aref(gdtop, x) || ldivc != guide.aref(gdbot,x)));
	}
	else {
	    // multiints:
	    pointFast.assign_from(specPoint);
	    // The fast path converts the row offset Y once per call and rebuilds each coefficient from
	    // leftFast.
	    leftFast.assign_from(loxFast).plus_equal(Y.fastQuaternionValue());
	    transFast.assign_from(specTrans);
	    do {
		--x;
		xFast.assign_from(incxFast).times_scalar_n(x);
		coeffFast.assign_from(leftFast).plus_equal(xFast);
		double getone = call_loop_function(pointFast,coeffFast,transFast,spec_.depth);
		if (spec_.colorsIs256_p)
		    ldivc = pixout(
				   x, yndx, reverseLoops256(spec_.depth, getone), gdfill, record_p);
		else 
		    ldivc = pixout(
				   x, yndx, reverseLoopsMillions(spec_.depth, getone), gdfill, record_p);
	    } while(x>xleft && (ldivc != guide.aref(gdtop, x) || ldivc != guide.aref(gdbot,x)));
	}
	return x;
    }
    /**
     * Recomputes pixels rightward from x. It stops at the last column, xmax_plus_1-1, or where a
     * pixel matches both guide rows in its own column and in the columns just before and after. It
     * returns one past the last column drawn.
     */
    int guidedFillRight( BigQuaternion Y, int x, int yndx, int gdtop, int gdbot, int xmax_plus_1 ) {
	int gdfill =(int)  Math.floor( (gdtop+gdbot)/2);
	boolean record_p = (gdtop<gdbot-1);
	double ldivc, getone;
	boolean behind_ok;
	boolean ahead_ok;
	--x;
	if ( loop_function.bigLoop_p() ) {
	    BigQuaternion pt = lox.plus(incx.times_scalar(x)).plus(Y);
	    do {
		++x;
		pt.plus_equal(incx);
		getone = call_big_loop_function(spec_.center, pt, spec_.trans, spec_.depth);
		if (spec_.colorsIs256_p)
		    ldivc = pixout( x, yndx, reverseLoops256(spec_.depth, getone), gdfill, record_p );
		else
		    ldivc = pixout( x, yndx, reverseLoopsMillions(spec_.depth, getone), gdfill, record_p );
		// Column 0 has no left neighbour and the last column has no right neighbour, so each
		// counts as matching on that side.
		behind_ok = ( x==0 || (ldivc == guide.aref(gdtop,x-1) && ldivc == guide.aref(gdbot,x-1)));
		ahead_ok =  ( x==xmax_plus_1-1 || (ldivc == guide.aref(gdtop,x+1) && ldivc == guide.aref(gdbot,x+1)));
	    } while(x<xmax_plus_1-1 && (!behind_ok || (ldivc != guide.aref(gdtop,x) || ldivc != guide.aref(gdbot,x))
		    || !ahead_ok));
	}
	else {
	    // multiints:
	    pointFast.assign_from(specPoint);
	    leftFast.assign_from(loxFast).plus_equal(Y.fastQuaternionValue());
	    transFast.assign_from(specTrans);
	    do {
		++x;
		xFast.assign_from(incxFast).times_scalar_n(x);
		coeffFast.assign_from(leftFast).plus_equal(xFast);
		getone = call_loop_function(pointFast, coeffFast, transFast, spec_.depth);
		if (spec_.colorsIs256_p)
		    ldivc = pixout( x, yndx, reverseLoops256(spec_.depth, getone), gdfill, record_p );
		else
		    ldivc = pixout( x, yndx, reverseLoopsMillions(spec_.depth, getone), gdfill, record_p );
		behind_ok = ( x==0 || (ldivc == guide.aref(gdtop,x-1) && ldivc == guide.aref(gdbot,x-1)));
		ahead_ok =  ( x==xmax_plus_1-1 || (ldivc == guide.aref(gdtop,x+1) && ldivc == guide.aref(gdbot,x+1)));
	    } while(x<xmax_plus_1-1 && (!behind_ok || (ldivc != guide.aref(gdtop,x) || ldivc != guide.aref(gdbot,x))
		    || !ahead_ok));
	}
	return (x+1);
    }
    /**
     * Computes and draws the single pixel at column x. When record_p is false, gdfill stays 0.
     */
    double singlePoint( BigQuaternion Y, int x, int yndx, int gdtop, int gdbot ) {
	double getone;
	int gdfill=0;
	boolean record_p = gdtop<gdbot-1;
	if ( record_p )
	    gdfill = (int) Math.floor((gdtop+gdbot)/2);
	if (loop_function.bigLoop_p()) {
	    BigQuaternion pt = lox.plus(incx.times_scalar(x)).plus(Y);
	    getone = call_big_loop_function(spec_.center, pt, spec_.trans, spec_.depth);
	}
	else {
	    // multiints:
	    pointFast.assign_from(specPoint);
	    // The coefficient is built as incx*x + lox + Y in one chain on the shared scratch value.
	    coeffFast.assign_from(incxFast).times_scalar_n(x).plus_equal(loxFast).plus_equal(Y.fastQuaternionValue());
	    transFast.assign_from(specTrans);
	    getone = call_loop_function(pointFast, coeffFast,transFast, spec_.depth);
	}
	if (spec_.colorsIs256_p)
	    return pixout(x, yndx, reverseLoops256(spec_.depth, getone), gdfill, record_p);
	else
	    return pixout(
			  x, yndx, reverseLoopsMillions(spec_.depth,getone), gdfill, record_p);
    
    }
    /**
     * Sets the pixel grid for this panel within a possibly multi-panel image. Both steps divide
     * spec_.range by the horizontal space count, so vertical steps share the horizontal scale.
     */
    protected void computeLoxEtc() {  // OVERRIDE

	// Gaps between pixel centres across all panels. Example: pix_width 100 and panels 2 give 199.
	int h_inter_pixel_spaces = spec_.pix_width * spec_.panels - 1;
	int v_inter_pixel_spaces = spec_.pix_height * spec_.panels - 1;
	incx.assign_from(spec_.vx.times_scalar(spec_.range / h_inter_pixel_spaces).bigQuaternionValue());
	incy.assign_from(spec_.vy.times_scalar(spec_.range / h_inter_pixel_spaces).bigQuaternionValue());
	// Java int division truncates, so 199 / -2 is -99. Panel 0 then starts 99 steps left of
	// spec_.coeff, and panel 1 starts at -99 + 100 = 1.
	int lox_pixels_rt_of_mid = (h_inter_pixel_spaces / -2 + spec_.panel_x * spec_.pix_width );
	lox.assign_from(spec_.coeff.plus(incx.times_scalar(lox_pixels_rt_of_mid)));
	// flip the y, old version of incy still needed:
	int hiy_pixels_above_mid = v_inter_pixel_spaces / 2 - spec_.panel_y * spec_.pix_height;
	// hiy leaves out spec_.coeff because lox already includes it, and each pixel adds both lox and
	// hiy's row offset.
	hiy.assign_from(incy.times_scalar(hiy_pixels_above_mid));

	// for multiprec, we will also compute the fast versions:
	loxFast = lox.fastQuaternionValue();
	hiyFast = hiy.fastQuaternionValue();
	incxFast = incx.fastQuaternionValue();
	incyFast = incy.fastQuaternionValue();
	clump = spec_.depth/(spec_.color_cycles*NON_BLACKS);
    }
    /**
     * Draws the image incrementally in interlaced blocks of eight rows. The draw_in_progress_p_
     * flag makes a call that overlaps a running scan return at once.
     */
    protected void scan() {
	if (draw_in_progress_p_) return;
	draw_in_progress_p_ = true;
	int last_floor_eight;
	// The first call sets up geometry and draws row 0 before any block is filled.
	if (last_row_drawn_ == -1 ) {
	    computeLoxEtc();
	    rowSimple(0, 0, true);
	    last_floor_eight = 0;
	}
	else {
	    // Integer division runs before Math.floor. For last_row_drawn_ 0 or 4 this gives block 0.
	    last_floor_eight = (int) Math.floor( (last_row_drawn_-1)/ 8);
	    int base_row = 8 * last_floor_eight;  // 4 high grid first
	    int last_mod_eight = last_row_drawn_ % 8;
	    // Stops if a stop was requested, or if the interlaced drawing already reached its end.
	    if ( lastRowDrawnP() || stop_p_ ) {
		draw_in_progress_p_ = false;
		return;
	    }

	    if ( base_row + 8 <= spec_.pix_height ) {
		// The cases deliberately fall through, so drawing resumes after the last row finished and
		// completes the block in the order 4, 2, 6, 1, 3, 5, 7. Example: last_row_drawn_ 4
		// continues with rows 2, 6, 1, 3, 5 and 7.
		switch( last_mod_eight ) {
		case 0: rowFancy( base_row + 4, 0, 4, 0, spec_.pix_width );
		case 4: rowFancy( base_row + 2, 0, 2, 0, spec_.pix_width);
		case 2: rowFancy( base_row + 6, 2, 4, 0, spec_.pix_width);
		case 6: rowFancy( base_row + 1, 0, 1, 0, spec_.pix_width);
		case 1: rowFancy( base_row + 3, 1, 2, 0, spec_.pix_width);
		case 3: rowFancy( base_row + 5, 2, 3, 0, spec_.pix_width);
		case 5: rowFancy( base_row + 7, 3, 4, 0, spec_.pix_width);
		}
		// The block is finished only when all eight rows fit in pix_height, and scan_8 then starts
		// at the next block.
		++last_floor_eight;
	    }
	}
	if ( !stop_p_ )
	    scan_8( last_floor_eight);
	// After a stop, the parent is told that a fresh image is needed.
	if (stop_p_)
	    parent.set_stop_requires_new_image( true );
	draw_in_progress_p_ = false;
    }
}
