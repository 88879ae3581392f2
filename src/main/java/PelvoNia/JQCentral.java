package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;
import PelvoNia.GIFDecoderPkg.GIFDecoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * The hub every window talks to: it owns the Parameters, Message, Color Map Editor and Trap GIF
 * windows and the fractal windows, and knows which canvas is active. It is a Frame that is never
 * shown, so dialogs can be owned by it.
 */
public class JQCentral extends Frame implements ColorMapOwnerParent {
    // Values for mouseAxis_: what the next click on an image sets.
    static final int NO_AXIS = 0, H_AXIS = 1, V_AXIS = 2;

    private boolean asApplet_p_;
    private boolean debug_p_ = false;
    ParmFrame parmFrame_;
    MsgFrame msgFrame_;
    ColorMapEditor colorMapEditor_ = null;
    TrapFrame trapFrame_ = null;
    private Vector frames_ = new Vector();
    private int framesMade_ = 0;
    JQCanvas activeCanvas_ = null;
    // The Settings menu values Draw > Start hands on; the draw starts from this copy.
    private FractalSpec drawSpec_ = null;
    private int enlargePercent_ = 200;
    private int rightPixels_ = 50;
    private int downPixels_ = 50;
    private int onWPixels_ = 10;
    private int mouseAxis_ = NO_AXIS;
    private boolean awaitingPoint_p_ = false;
    private boolean trapFrameIsTarget_p_ = false;
    private boolean colorMapFromTrap_p_ = true;
    private boolean logging_p_ = false;
    private String logPathname_ = null;
    private int logId_ = 0;
    private boolean write2URL_p_ = false;
    private boolean userComment_p_ = false;

    /**
     * The applet passes null; the program's start passes its arguments.
     */
    public JQCentral( String[] args ){
	super( "JQCentral" );
	// Only the applet passes null. main always passes an array, even an empty one.
	asApplet_p_ = (args == null);
	// Made first, since message() writes to it.
	msgFrame_ = new MsgFrame( "Messages", 400, 200, asApplet_p_ );
	msgFrame_.setLocation( 0, 400 );
	parmFrame_ = new ParmFrame( this );
    }

    /**
     * Starts the program: java PelvoNia.JQCentral [image [trap]], each a file path or a URL.
     */
    public static void main( String[] args ){
	JQCentral theWorks = new JQCentral( args );
	theWorks.loadInitialImage( args.length > 0 ? args[0] : null,
				   args.length > 1 ? args[1] : null );
    }

    public void loadInitialImage( String urlString, String trapString ){
	showParmFrame();
	// The fresh default window becomes the active canvas, so the image opened below loads into it.
	makeNewFrame( null );
	if( trapString != null ){
	    trapFrame().openGIFImage( trapString, urlP( trapString ), colorMapFromTrap_p_ );
	    setTrapPathname( trapString );
	}
	if( urlString != null )
	    openImage( urlString, urlP( urlString ) );
    }

    private static boolean urlP( String name ){
	return name.indexOf( "://" ) >= 0;
    }

    public boolean asAppletP(){ return asApplet_p_; }

    public boolean debugP(){ return debug_p_; }

    public void message( String s, boolean alert ){
	msgFrame_.addMessageLn( s );
	if( alert ){
	    Toolkit.getDefaultToolkit().beep();
	    setMessagesVisible( true );
	}
    }

    public void setMessagesVisible( boolean visible ){
	msgFrame_.setVisible( visible );
	if( visible )
	    msgFrame_.toFront();
    }

    // ------------------------------------------------------------ windows

    public void showParmFrame(){
	parmFrame_.setVisible( true );
	parmFrame_.toFront();
    }

    /**
     * While the Parameters window is in front, colour edits go to the active image.
     */
    public void activateParmFrame(){
	trapFrameIsTarget_p_ = false;
    }

    private TrapFrame trapFrame(){
	if( trapFrame_ == null ){
	    trapFrame_ = new TrapFrame( this );
	    trapFrame_.setLocation( 420, 400 );
	}
	return trapFrame_;
    }

    public void showTrapFrame(){
	if( trapFrame_ == null ){
	    message( "No trap GIF has been opened.", true );
	    return;
	}
	trapFrame_.setVisible( true );
	trapFrame_.toFront();
    }

    /**
     * The trap window once a trap GIF is loaded, else null.
     */
    public TrapFrame getTrapFrame(){
	return (trapFrame_ != null && trapFrame_.readyP()) ? trapFrame_ : null;
    }

    public void makeNewFrame( FractalSpec spec ){
	// framesMade_ never goes down, so every window gets a new number and its own cascade offset.
	// The third window sits at (470, 60).
	framesMade_++;
	JQFrame frame = new JQFrame( this, framesMade_,
				     spec == null ? new FractalSpec() : spec );
	frames_.addElement( frame );
	frame.setLocation( 380 + 30*framesMade_, 30*(framesMade_ - 1) );
	setActiveCanvas( frame.canvas() );
	frame.sizeToImage();
	frame.setVisible( true );
    }

    public void removeFrame( Frame frame ){
	// A frame not in frames_, such as one closed twice, is ignored.
	if( ! frames_.removeElement( frame ) )
	    return;
	JQFrame jQFrame = (JQFrame)frame;
	// Drawing stops before the window goes away.
	jQFrame.canvas().stop();
	jQFrame.dispose();
	// The active canvas falls back to the most recently added remaining window, or null when none
	// is left.
	if( activeCanvas_ == jQFrame.canvas() )
	    activeCanvas_ = frames_.isEmpty() ? null
		: ((JQFrame)frames_.lastElement()).canvas();
    }

    public void timeToQuit(){
	System.exit( 0 );
    }

    // ------------------------------------------------------------ active canvas

    /**
     * A newly active canvas shows its values in the Parameters window.
     */
    public void setActiveCanvas( JQCanvas canvas ){
	// Any activation makes colour edits go to a canvas again, even when the canvas is already
	// active.
	trapFrameIsTarget_p_ = false;
	// Returning early keeps unapplied edits in the Parameters window when the same window is
	// activated again.
	if( canvas == activeCanvas_ )
	    return;
	activeCanvas_ = canvas;
	parmFrame_.takeValuesFrom( canvas );
    }

    public boolean activeCanvasP( JQCanvas canvas ){
	return canvas == activeCanvas_;
    }

    private boolean noActiveCanvas(){
	if( activeCanvas_ != null )
	    return false;
	message( "There is no fractal window: use File > New Window.", true );
	return true;
    }

    public void setCheckBoxValues4Frame( FractalSpec spec ){
	// Kept as a new FractalSpec rather than spec itself. The next Start uses it once.
	drawSpec_ = new FractalSpec( spec );
    }

    public void drawActiveCanvas(){
	if( noActiveCanvas() )
	    return;
	if( activeCanvas_.drawing_p() ){ // its spec stays for a Start after this draw
	    message( "Draw on this canvas already in progress.", false );
	    return;
	}
	// Without menu values, the draw works on a new spec made from the canvas's spec. The canvas
	// takes it only at setParameters.
	FractalSpec spec = (drawSpec_ != null) ? drawSpec_
	    : new FractalSpec( activeCanvas_.spec() );
	// Used once: cleared even if a check below stops the draw.
	drawSpec_ = null;
	if( ! parmFrame_.copyToSpec( spec ) ){
	    message( "A Parameters field is not a number (shown in red): nothing drawn.", true );
	    return;
	}
	// Only checks that the loop name exists; findLoopObject has already reported a bad one.
	if( findLoopObject( spec.which ) == null )
	    return;
	activeCanvas_.setParameters( spec );
	// The window is resized before painting, since the new spec may change the image size.
	activeCanvas_.parent().sizeToImage();
	activeCanvas_.threaded_paint_fractal();
    }

    public void pauseActiveCanvas(){
	if( noActiveCanvas() )
	    return;
	activeCanvas_.set_stop_requires_new_image( true );
	activeCanvas_.stop();
    }

    public void setLooper4ParmFrame( String which ){
	JQLooper looper = findLoopObject( which );
	if( looper != null )
	    message( which + ": " + looper.formulaString(), false );
    }

    /**
     * The loop of that name in PelvoNia.FractalLoops, or null with a message.
     */
    public JQLooper findLoopObject( String which ){
	try {
	    // The class comes from the name alone and needs a no-argument constructor. setAccessible
	    // allows a non-public one.
	    java.lang.reflect.Constructor maker =
		Class.forName( "PelvoNia.FractalLoops." + which ).getDeclaredConstructor();
	    maker.setAccessible( true );
	    return (JQLooper)maker.newInstance();
	} catch( Throwable e ){
	    message( "There is no loop named \"" + which + "\".", true );
	    return null;
	}
    }

    // ------------------------------------------------------------ Parameters window

    /**
     * Shows the spec in the Parameters window; null shows the active canvas's spec.
     */
    public void setParameters( FractalSpec spec ){
	if( spec == null ){
	    if( noActiveCanvas() )
		return;
	    spec = activeCanvas_.spec();
	}
	parmFrame_.takeValuesFrom( spec );
    }

    /**
     * A click on a canvas. True when the Parameters window took the point; false while the colour
     * map editor waits for a point.
     */
    public boolean receivePoint( JQCanvas canvas, FractalSpec spec ){
	// Axis mode takes the click before anything else. The direction runs from the canvas's centre
	// to the clicked point.
	if( mouseAxis_ != NO_AXIS ){
	    FastQuaternion axis = spec.centralCoordinates()
		.minus( canvas.spec().centralCoordinates() ).fastQuaternionValue();
	    // A zero direction cannot be normalised. mouseAxis_ stays set, so the next click tries
	    // again.
	    if( axis.magnitude() == 0.0 ){
		message( "Click away from the centre to set an axis.", true );
		return true;
	    }
	    axis.normalize_n();
	    // The axis not being set is made perpendicular to the new one.
	    FastQuaternion other = new FastQuaternion( mouseAxis_ == H_AXIS ? spec.vy : spec.vx );
	    if( ! other.normalizePerpendicularTo( axis ) ){
		message( "That direction lies along the other axis: the axes are left as they were.", true );
		return true;
	    }
	    if( mouseAxis_ == H_AXIS )
		parmFrame_.setHandVAxes( axis, other );
	    else
		parmFrame_.setHandVAxes( other, axis );
	    // The mode lasts for one accepted click.
	    mouseAxis_ = NO_AXIS;
	    return true;
	}
	if( awaitingPoint_p_ )
	    return false;
	setParameters( spec );
	return true;
    }

    public void mouseNewHAxis(){
	mouseAxis_ = H_AXIS;
	message( "Click on an image: the direction from its centre becomes the H axis.", false );
    }

    public void mouseNewVAxis(){
	mouseAxis_ = V_AXIS;
	message( "Click on an image: the direction from its centre becomes the V axis.", false );
    }

    public void setParmFramePanelFields( int panels, int h_panel, int v_panel ){
	parmFrame_.setPanelFields( panels, h_panel, v_panel );
    }

    public void setParmFrameRange( double range ){
	parmFrame_.setRange( range );
    }

    public int parmFramePanels(){ return parmFrame_.numberOfPanels(); }

    public int parmFramePixelsWide(){ return parmFrame_.pixelsWide(); }

    public int parmFramePixelsHigh(){ return parmFrame_.pixelsHigh(); }

    public Dimension getHVRatio(){ return parmFrame_.getHVRatio(); }

    // ------------------------------------------------------------ Adjust menu

    public int enlargePercent(){ return enlargePercent_; }
    public void setEnlargePercent( int percent ){ enlargePercent_ = percent; }
    public int rightPixels(){ return rightPixels_; }
    public void setRightPixels( int pixels ){ rightPixels_ = pixels; }
    public int downPixels(){ return downPixels_; }
    public void setDownPixels( int pixels ){ downPixels_ = pixels; }
    public int onWPixels(){ return onWPixels_; }
    public void setOnWPixels( int pixels ){ onWPixels_ = pixels; }

    /**
     * The Parameters values, or null with a message when a field does not parse.
     */
    private FractalSpec parmFrameSpec(){
	FractalSpec spec = new FractalSpec();
	if( parmFrame_.copyToSpec( spec ) )
	    return spec;
	message( "A Parameters field is not a number (shown in red): nothing changed.", true );
	return null;
    }

    /**
     * Zooms in by the percentage: 200 halves the horizontal view.
     */
    public void adjustEnlarge( int percent ){
	// Zero would divide by zero and a negative percent would flip the range. With range 4.0, 200
	// gives 2.0 and 50 gives 8.0.
	if( percent <= 0 ){
	    message( "Illegal percentage: " + percent, true );
	    return;
	}
	FractalSpec spec = parmFrameSpec();
	if( spec != null )
	    parmFrame_.setRange( spec.range * 100.0 / percent );
    }

    /**
     * Moves the centre of the scanned quaternion by pixels of the current view along the axis.
     */
    private void moveCenter( FastQuaternion axis, FractalSpec spec, int pixels ){
	// The range spans pix_width * panels pixels, so it has one fewer gap. With range 4.0, width
	// 401 and one panel, a pixel is 0.01, and 50 pixels move the centre 0.5.
	double pixelSize = spec.range / (spec.pix_width * spec.panels - 1);
	spec.centralCoordinates().plus_equal( axis.times_scalar( pixelSize * pixels ) );
	parmFrame_.takeValuesFrom( spec );
    }

    public void adjustCenterRight( int pixels ){
	FractalSpec spec = parmFrameSpec();
	if( spec != null )
	    moveCenter( spec.vx, spec, pixels );
    }

    public void adjustCenterUp( int pixels ){
	FractalSpec spec = parmFrameSpec();
	if( spec != null )
	    moveCenter( spec.vy, spec, pixels );
    }

    public void adjustCenterOnW( int pixels ){
	FractalSpec spec = parmFrameSpec();
	if( spec != null )
	    moveCenter( parmFrame_.wAxis(), spec, pixels );
    }

    // ------------------------------------------------------------ colour map

    /**
     * Where colour edits go: the trap window while it is the target, else the active canvas.
     */
    private TransferCMap colorTarget(){
	// The trap window is the target only once a trap GIF is loaded. Otherwise edits go to the
	// active canvas, which may be null.
	if( trapFrameIsTarget_p_ && getTrapFrame() != null )
	    return trapFrame_;
	return activeCanvas_;
    }

    public void setIndexAndColor( int index, Color c, boolean doImage_p ){
	TransferCMap target = colorTarget();
	// Without the null test, a null target would equal a null trapFrame_.
	if( target == trapFrame_ && target != null )
	    trapFrame_.setColorAtIndex( index, c, doImage_p );
	else if( activeCanvas_ != null ){
	    activeCanvas_.setColorAtIndex( index, c, doImage_p );
	    // The full-colour image keeps its colours until it is drawn again.
	    if( ! activeCanvas_.spec().colorsIs256_p )
		activeCanvas_.set_other_change_requires_redraw_p( true );
	}
    }

    /**
     * Loads the editor with the colours of source (null: the active canvas), opening it when
     * show is true.
     */
    public void updateColorMapEd( boolean show, TransferCMap source ){
	// The editor is made only when it is to be shown. Until then there is nothing to load.
	if( colorMapEditor_ == null ){
	    if( ! show )
		return;
	    colorMapEditor_ = new ColorMapEditor( this, 256 );
	    colorMapEditor_.setLocation( 0, 620 );
	}
	if( source == null )
	    source = activeCanvas_;
	// The editor now holds the source's colours, so its edits go back to the source.
	trapFrameIsTarget_p_ = (source != null && source == trapFrame_);
	if( source != null )
	    source.transferColorMapTo( colorMapEditor_ );
	if( show ){
	    colorMapEditor_.setVisible( true );
	    colorMapEditor_.toFront();
	}
    }

    public void setFocusOfColorMapEditor( int index, Color c, boolean completely_p ){
	if( colorMapEditor_ != null )
	    colorMapEditor_.setIndexAndColor( index, c, completely_p );
    }

    public void remapPixelIndices( int[] pixelMap ){
	TransferCMap target = colorTarget();
	if( target == null )
	    return;
	target.remapPixelIndices( pixelMap );
	// Only the trap window is repainted here.
	if( target == trapFrame_ )
	    trapFrame_.repaint();
    }

    public void sendColorMapToMemory( int memory ){
	TransferCMap target = colorTarget();
	if( target == null )
	    return;
	for( int i = 0; i < 256; i++ )
	    colorMapEditor_.receiveMemoryColor( memory, i, target.getColorAt( i ) );
    }

    public void setAwaitingPoint( boolean state ){
	awaitingPoint_p_ = state;
    }

    public void setTrapFrameIsTargetP( boolean target_p ){
	trapFrameIsTarget_p_ = target_p;
    }

    public void setColorMapFromTrap( boolean fromTrap_p ){
	colorMapFromTrap_p_ = fromTrap_p;
    }

    // ------------------------------------------------------------ files

    private JQIO jQIO(){
	return new JQIO( this, parmFrame_ );
    }

    /**
     * A file path or a URL from the user, or null after "No action taken.".
     */
    private String nameFromUser( JQIO io, boolean url_p, boolean forReading ){
	// An empty URL counts as a cancel.
	String name = url_p ? io.urlStringFromDialog() : io.pathFromDialog( forReading );
	if( name == null || name.length() == 0 ){
	    message( "No action taken.", false );
	    return null;
	}
	return name;
    }

    private void reportFailure( String what, Throwable e ){
	// An exception with no message is reported by its toString, which names its class.
	message( what + ": " + (e.getMessage() == null ? e.toString() : e.getMessage()), true );
    }

    /**
     * The comment for a save: asked for while "Comment on Save?" is checked, else empty.
     */
    private String userComment(){
	if( ! userComment_p_ )
	    return "";
	return new IntDialog( "Comment", parmFrame_, "" ).textField_.getText();
    }

    public void openImage(){
	String name = nameFromUser( jQIO(), write2URL_p_, true );
	if( name != null )
	    openImage( name, write2URL_p_ );
    }

    /**
     * Reads a JQ Image (a GIF holding its FractalSpec text) into the active fractal window.
     */
    private void openImage( String name, boolean url_p ){
	InputStream stream = null;
	try {
	    stream = jQIO().toInputStream( name, url_p, false );
	    GIFDecoder decoder = new GIFDecoder( stream, true );
	    // This matches the identifier and code GIFEncoder writes for version 2.0. -1 takes the
	    // last entry of the text.
	    String text = decoder.getApplicationData( "PelvoNia", "2.0" );
	    FractalSpec spec = (text == null) ? null : JQIO.parseSpec( text, -1 );
	    if( spec == null )
		throw new IOException( name + " is not a JQ Image." );
	    spec.pathname = name;
	    if( activeCanvas_ == null )
		makeNewFrame( null );
	    // Any draw on the canvas stops before the image replaces its contents.
	    activeCanvas_.stop();
	    if( url_p )
		activeCanvas_.loadGIF( new URL( name ), spec, decoder.globalRGBTable() );
	    else
		activeCanvas_.loadGIF( name, spec, decoder.globalRGBTable() );
	    parmFrame_.takeValuesFrom( spec );
	    activeCanvas_.parent().sizeToImage();
	} catch( Throwable e ){
	    reportFailure( "Open JQ Image", e );
	} finally {
	    // Close failures are ignored so they do not replace the report of an earlier failure.
	    try {
		if( stream != null ) stream.close();
	    } catch( Throwable e ){ }
	}
    }

    public void saveImage(){
	if( noActiveCanvas() )
	    return;
	if( ! activeCanvas_.imageExistsP() ){
	    message( "Draw the image before saving it.", true );
	    return;
	}
	JQIO io = jQIO();
	String name = nameFromUser( io, false, false );
	if( name == null )
	    return;
	OutputStream stream = null;
	try {
	    FractalSpec spec = activeCanvas_.spec();
	    // Log id 0. The comment is asked for before the file is opened.
	    String text = spec.toString( 0, userComment() );
	    stream = io.toOutputStream( name, false, false );
	    activeCanvas_.createGIFEncoder().JavaQuatWrite( stream, text, false, spec.version );
	    message( "Image saved to " + name, false );
	} catch( Throwable e ){
	    reportFailure( "Save Image", e );
	} finally {
	    try {
		if( stream != null ) stream.close();
	    } catch( Throwable e ){ }
	}
    }

    /**
     * Reads parameters into the Parameters window: entry -1 is the last entry of the text,
     * otherwise the one with that log_id.
     */
    public void readParms( boolean url_p, int entry ){
	JQIO io = jQIO();
	String name = nameFromUser( io, url_p, true );
	if( name == null )
	    return;
	InputStream stream = null;
	try {
	    stream = io.toInputStream( name, url_p, false );
	    FractalSpec spec = io.readSpec( stream, entry );
	    if( spec == null )
		message( "There is no entry " + entry + " in " + name, true );
	    else {
		parmFrame_.takeValuesFrom( spec );
		message( "Parameters read from " + name, false );
	    }
	} catch( Throwable e ){
	    reportFailure( "Open JQ Parms", e );
	} finally {
	    try {
		if( stream != null ) stream.close();
	    } catch( Throwable e ){ }
	}
    }

    /**
     * Writes the spec (null: the active image's) as text.
     */
    public void writeParms( boolean url_p, FractalSpec spec ){
	if( spec == null ){
	    if( noActiveCanvas() )
		return;
	    spec = activeCanvas_.spec();
	}
	JQIO io = jQIO();
	String name = nameFromUser( io, url_p, false );
	if( name == null )
	    return;
	try {
	    // writeText closes the stream, which for an http URL sends the POST.
	    writeText( io.toOutputStream( name, url_p, false ), spec.toString( 0, userComment() ) );
	    message( "Parameters saved to " + name, false );
	} catch( Throwable e ){
	    reportFailure( "Save Params", e );
	}
    }

    /**
     * Closes the stream even when writing fails. Characters above 255 go out as '?'.
     */
    private void writeText( OutputStream stream, String text ) throws IOException {
	try {
	    stream.write( text.getBytes( "ISO-8859-1" ) );
	} finally {
	    stream.close();
	}
    }

    public boolean loggingP(){ return logging_p_; }

    /**
     * Turning logging on asks for the log file; cancelling clears the check.
     */
    public void toggleLogging( boolean on_p ){
	// Cleared first, so a cancelled dialog leaves logging off. Each new log file numbers its
	// entries from 0.
	logging_p_ = false;
	if( on_p ){
	    logPathname_ = nameFromUser( jQIO(), false, false );
	    logging_p_ = (logPathname_ != null);
	    logId_ = 0;
	}
	parmFrame_.setLogging( logging_p_ );
    }

    public void writeToLog( FractalSpec spec ){
	try {
	    // Each entry opens, appends and closes the file. If opening fails, the id is not used.
	    // Once the text is built, the id is spent.
	    writeText( jQIO().toOutputStream( logPathname_, false, true ),
		       spec.toString( logId_++, "" ) );
	} catch( Throwable e ){
	    reportFailure( "Logging", e );
	}
    }

    public boolean write2URLP(){ return write2URL_p_; }

    public void setWrite2URLP( boolean url_p ){ write2URL_p_ = url_p; }

    public void setUserWantsToAddCommentP( boolean comment_p ){ userComment_p_ = comment_p; }

    public void openTrapImage(){
	// The trap's colours, when copied, go to the active image.
	trapFrameIsTarget_p_ = false;
	// A null name makes the trap window ask the user.
	trapFrame().openGIFImage( null, write2URL_p_, colorMapFromTrap_p_ );
	// After a cancel or failure the title stays as it was.
	if( trapFrame_.readyP() )
	    setTrapPathname( trapFrame_.pathname() );
    }

    /**
     * The trap window's title names its file.
     */
    public void setTrapPathname( String pathname ){
	// Creates the trap window when there is none yet.
	trapFrame().setTitle( "Trap GIF " + pathname );
    }
}
