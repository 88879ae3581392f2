/*
 * Shows a fractal's parameters in an AWT window and turns menu choices and field edits into calls
 * on the shared JQCentral object. takeValuesFrom fills the text fields and menu check items from a
 * FractalSpec. copyToSpec reads them back, but only when valuesOk_p accepts all the size,
 * quaternion and axis fields, so this pair is the path data takes between a spec and the user.
 * Most menu items and window events are small inner listener classes that forward straight to
 * jQCentral_. The D axis and the W axis are derived: edits to H, V, the degree boxes or the two
 * axis choices rerun setFirstAndSecondPerpendiculars and setWDisplay. Code that writes H or V
 * itself detaches the shared text listener first, so those recomputations never run on
 * half-written axes.
 */
package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

// subclass of Frame used to present and modify parameters of fractal.

public class ParmFrame extends Frame {

    // cheapo unit axis matrices for use in setting perpendicular axes...
    final FastQuaternion unitR = new FastQuaternion(1.0, 0.0, 0.0, 0.0);
    final FastQuaternion unitI = new FastQuaternion(0.0, 1.0, 0.0, 0.0);
    final FastQuaternion unitJ = new FastQuaternion(0.0, 0.0, 1.0, 0.0);
    final FastQuaternion unitK = new FastQuaternion(0.0, 0.0, 0.0, 1.0);

    /**
     * Axis tags used both as the items of the wLeft_ and wRight_ choices and as the changedAxis
     * argument of setWDisplay; getAxis matches them with equals, so the choice items and these
     * strings must stay identical.
     */
    final String strH = "H";
    final String strV = "V";
    final String strD = "D";
    final String strMemH = "MemH";
    final String strMemV = "MemV";
    final String strP1 = "P1";
    final String strP2 = "P2";

    /**
     * Shared controller; nearly every menu action, and every looper lookup, goes through it.
     */
    JQCentral jQCentral_;
    /**
     * Lets the inner listener classes refer to the frame, since this inside them is the listener
     * object.
     */
    private ParmFrame self_;
    FastQuaternion firstPerp_;// vx, vy, & vz must be orthogonal and
    FastQuaternion secondPerp_;// all normalized.  First and second
    // perpen. are rotated to find third.
    FastQuaternion memH_;// to copy/paste H & V axes
    FastQuaternion memV_;
    /**
     * Degrees last parsed from dText_ and wText_; a failed parse leaves the previous value in
     * place.
     */
    double dAxisDegrees_ = 0.0;
    double wAxisDegrees_ = 0.0;

    private CheckboxMenuItem colorMapFromTrapP_;
    private CheckboxMenuItem fastMI_, c256MI_;
    private CheckboxMenuItem Q1MI_, Q2MI_, Q3MI_;
    /**
     * Mirrors which Scan On item is checked. It starts at CENTER to match Q1 being checked in the
     * constructor, and setRangeOver uses it to skip work when the value is unchanged.
     */
    private int scanOn_ = FractalSpec.CENTER;
    private CheckboxMenuItem ppp1MI_, ppp2MI_, ppp4MI_, ppp9MI_;
    /**
     * Mirrors the checked Pts/Pixel item, starting at 1 like ppp1MI_; setPPPFalse spares the item
     * that matches it.
     */
    private int ppp_ = 1;
    /**
     * Width/height ratio from the ratio dialog; copyToSpec asks RatioDialog.offP whether it
     * applies.
     */
    private Dimension hVRatio_;
    private CheckboxMenuItem loggingMI_;

    private CheckboxMenuItem userCommentMI_;
    private CheckboxMenuItem write2URLMI_;
    /**
     * When true, takeValuesFrom also recomputes the perpendiculars, D and W after loading a spec.
     */
    private boolean dAndWUpdating_p_ = false;
    /**
     * When one of these flags is true, the matching scrollbar listener ignores one event and then
     * clears the flag.
     */
    private boolean disableDMutualUpdating_p_ = false;
    private boolean disableWMutualUpdating_p_ = false;

    /**
     * Titles of the three quaternion rows and the formula line, filled from the current looper by
     * setLoopersLabels.
     */
    Label   labelQ1_;
    Label   labelQ2_;
    Label   labelQ3_;
    Label   formula_;
    LabeledTextField    viewLTF;
    LabeledTextField    widthLTF;
    LabeledTextField    heightLTF;
    LabeledTextField    depthLTF;
    LabeledTextField    colorCyclesLTF;
    LabeledTextField    panelsLTF;
    LabeledTextField    hPanelLTF;
    LabeledTextField    vPanelLTF;
    LabeledTextField    Q1R;
    LabeledTextField    Q1i;
    LabeledTextField    Q1j;
    LabeledTextField    Q1k;
    LabeledTextField    Q2R;
    LabeledTextField    Q2i;
    LabeledTextField    Q2j;
    LabeledTextField    Q2k;
    LabeledTextField    Q3R;
    LabeledTextField    Q3i;
    LabeledTextField    Q3j;
    LabeledTextField    Q3k;
    LabeledTextField    HR;
    LabeledTextField    Hi;
    LabeledTextField    Hj;
    LabeledTextField    Hk;
    LabeledTextField    VR;
    LabeledTextField    Vi;
    LabeledTextField    Vj;
    LabeledTextField    Vk;
    LabeledTextField    DR;
    LabeledTextField    Di;
    LabeledTextField    Dj;
    LabeledTextField    Dk;
    LabeledTextField    WR;
    LabeledTextField    Wi;
    LabeledTextField    Wj;
    LabeledTextField    Wk;
    /**
     * Holds the space name; pressing Enter in it switches the looper through WatchedText.
     */
    TextField   looperText_;
    LabeledTextField MHR;
    LabeledTextField MHi;
    LabeledTextField MHj;
    LabeledTextField MHk;
    LabeledTextField MVR;
    LabeledTextField MVi;
    LabeledTextField MVj;
    LabeledTextField MVk;
    /**
     * The D and W degree controls: each scrollbar and its text field update each other through
     * ScrollLNR/DTextLNR and WScrollLNR/WTextLNR.
     */
    Scrollbar dScrollbar_;
    TextField dText_;
    Scrollbar wScrollbar_;
    TextField wText_;
    /**
     * Choose the two axes that W is rotated between, labelled W at 0 and W at 90.
     */
    Choice wLeft_;
    Choice wRight_;

    /**
     * One shared instance, so listenToHAndVAxes(false) removes exactly the listener that
     * listenToHAndVAxes(true) added.
     */
    HVTextLNR hVAxisListener_ = null;

    /**
     * Builds the menus and the four-band layout, then creates the perpendicular and memory
     * quaternions and runs one perpendicular computation; the frame is not made visible here.
     */
    public ParmFrame( JQCentral jQCentralArg ){
	super( "Parameters" );
	jQCentral_ = jQCentralArg;
	self_ = this;
	// Closing the window only hides it; see MyWindowLNR.
	addWindowListener( new MyWindowLNR() );

	MenuBar menuBar = new MenuBar();
	setMenuBar( menuBar );

	// construct menus
	String fileMenuName = jQCentral_.asAppletP() ? "JQFile" : "File";
	// Under an applet the menu is named JQFile instead of File; the true argument makes it a
	// tear-off menu.
	Menu fileMenu = new Menu( fileMenuName, true );
	MenuItem newFrameMI = new MenuItem( "New Window" );
	newFrameMI.addActionListener( new newFrameLNR() );
	fileMenu.add( newFrameMI );
	fileMenu.addSeparator();
	MenuItem openFileMI = new MenuItem( "Open JQ Image..." );
	openFileMI.addActionListener( new openFileLNR() );
	fileMenu.add( openFileMI );
	MenuItem openParmMI = new MenuItem( "Open JQ Parms..." );
	openParmMI.addActionListener( new openParmLNR() );
	fileMenu.add( openParmMI );
	MenuItem openLogMI = new MenuItem( "Open Log Entry..." );
	openLogMI.addActionListener( new openLogLNR() );
	fileMenu.add( openLogMI );
	MenuItem trapFileMI = new MenuItem( "Open Trap GIF..." );
	trapFileMI.addActionListener( new trapFileLNR() );
	fileMenu.add( trapFileMI );

	fileMenu.addSeparator();
	MenuItem saveAsFileMI = new MenuItem( "Save Image..." );
	saveAsFileMI.addActionListener( new saveAsFileLNR() );
	// Saving, logging, comments and Quit are disabled under an applet, while the open items and
	// the IO to URL switch stay available.
	saveAsFileMI.setEnabled( ! jQCentral_.asAppletP() );
	fileMenu.add( saveAsFileMI );
	MenuItem saveParamsFileMI =
	    new MenuItem( "Save Params..." );
	saveParamsFileMI.addActionListener( new saveArgsFLNR() );
	saveParamsFileMI.setEnabled( ! jQCentral_.asAppletP() );
	fileMenu.add( saveParamsFileMI );

	fileMenu.addSeparator();
	loggingMI_ = new CheckboxMenuItem( "Logging?" );
	loggingMI_.addItemListener( new loggingLNR() );
	loggingMI_.setState( false );
	loggingMI_.setEnabled( ! jQCentral_.asAppletP() );
	fileMenu.add( loggingMI_ );
	write2URLMI_ = new CheckboxMenuItem( "IO to URL?" );
	write2URLMI_.addItemListener( new write2URLLNR() );
	write2URLMI_.setState( false );
	fileMenu.add( write2URLMI_ );
	colorMapFromTrapP_ = new CheckboxMenuItem("Set Colors From Trap?");
	colorMapFromTrapP_.addItemListener( new ClrFmTrap() );
	// Trap colours start on, while logging, URL IO and comments start off.
	colorMapFromTrapP_.setState( true );
	fileMenu.add( colorMapFromTrapP_ );
	userCommentMI_ = new CheckboxMenuItem( "Comment on Save?" );
	userCommentMI_.addItemListener( new usrComLNR() );
	userCommentMI_.setState( false );
	userCommentMI_.setEnabled( ! jQCentral_.asAppletP() );
	fileMenu.add( userCommentMI_ );

	fileMenu.addSeparator();
	MenuItem closeMI = new MenuItem( "Close" );
	closeMI.addActionListener( new closeLNR() );
	fileMenu.add( closeMI );
	MenuItem quitMI = new MenuItem( "Quit" );
	quitMI.addActionListener( new quitLNR() );
	quitMI.setEnabled( ! jQCentral_.asAppletP() );
	fileMenu.add( quitMI );

	Menu drawMenu = new Menu("Draw", true);
	MenuItem startDrawMI = new MenuItem("Start");
	startDrawMI.addActionListener( new startDrawLNR() );
	drawMenu.add(startDrawMI);
	MenuItem stopDrawMI = new MenuItem( "Pause" );
	stopDrawMI.addActionListener( new stopDrawLNR() );
	drawMenu.add( stopDrawMI );

	Menu settingsMenu = new Menu("Settings", true);
	// These two have no item listeners; their states are read only when a spec is built, in
	// getCheckBoxValues.
	fastMI_ = new CheckboxMenuItem( "Draw Fast?" );
	fastMI_.setState( true );
	settingsMenu.add( fastMI_ );
	c256MI_ = new CheckboxMenuItem( "256 Colors?" );
	c256MI_.setState( true );
	settingsMenu.add( c256MI_ );

	settingsMenu.addSeparator();
	Menu scanOnMenu = new Menu("Scan On", true);
	settingsMenu.add( scanOnMenu );
	// The three Scan On items act as one radio group. soQ1LNR to soQ3LNR re-check a deselected
	// item and setRangeOver clears the others. Q1 is checked at start to match scanOn_.
	Q1MI_ = new CheckboxMenuItem( "Q1" );
	Q1MI_.addItemListener( new soQ1LNR() );
	Q1MI_.setState( true );
	scanOnMenu.add( Q1MI_ );
	Q2MI_ = new CheckboxMenuItem( "Q2" );
	Q2MI_.addItemListener( new soQ2LNR() );
	Q2MI_.setState( false );
	scanOnMenu.add( Q2MI_ );
	Q3MI_ = new CheckboxMenuItem( "Q3" );
	Q3MI_.addItemListener( new soQ3LNR() );
	Q3MI_.setState( false );
	scanOnMenu.add( Q3MI_ );

	Menu ptsPerPixelMenu = new Menu("Pts/Pixel", true);
	settingsMenu.add( ptsPerPixelMenu );
	// Same radio scheme as Scan On, driven by ppp1LNR to ppp9LNR and setPtsPerPixel, with 1
	// checked to match ppp_.
	ppp1MI_ = new CheckboxMenuItem( "1" );
	ppp1MI_.addItemListener( new ppp1LNR() );
	ppp1MI_.setState( true );
	ptsPerPixelMenu.add( ppp1MI_ );
	ppp2MI_ = new CheckboxMenuItem( "2" );
	ppp2MI_.addItemListener( new ppp2LNR() );
	ppp2MI_.setState( false );
	ptsPerPixelMenu.add( ppp2MI_ );
	ppp4MI_ = new CheckboxMenuItem( "4" );
	ppp4MI_.addItemListener( new ppp4LNR() );
	ppp4MI_.setState( false );
	ptsPerPixelMenu.add( ppp4MI_ );
	ppp9MI_ = new CheckboxMenuItem( "9" );
	ppp9MI_.addItemListener( new ppp9LNR() );
	ppp9MI_.setState( false );
	ptsPerPixelMenu.add( ppp9MI_ );

	MenuItem hVRatioMI = new MenuItem( "W/H Ratio..." );
	hVRatioMI.addActionListener( new HVRatioLNR() );
	settingsMenu.add( hVRatioMI );

	settingsMenu.addSeparator();
	MenuItem displayParmsMI = new MenuItem( "Show Arguments" );
	displayParmsMI.addActionListener( new dsplyParmsLNR() );
	settingsMenu.add( displayParmsMI );
	MenuItem defaultMI = new MenuItem( "Default Arguments" );
	defaultMI.addActionListener( new defaultLNR() );
	settingsMenu.add( defaultMI );
	MenuItem docMI = new MenuItem( "Loop documentation" );
	docMI.addActionListener( new docLNR() );
	settingsMenu.add( docMI );

	Menu adjustMenu = new Menu( "Adjust", true );
	MenuItem enlargeMI_ = new MenuItem( "Zoom..." );
	enlargeMI_.addActionListener( new EnlargeLNR() );
	adjustMenu.add( enlargeMI_ );
	MenuItem enlrgAgnMI_ = new MenuItem( "Zoom again" );
	enlrgAgnMI_.addActionListener( new EnlrgAgnLNR() );
	adjustMenu.add( enlrgAgnMI_ );

	adjustMenu.addSeparator();
	MenuItem rightMI_ = new MenuItem( "Right shift..." );
	rightMI_.addActionListener( new RightLNR() );
	adjustMenu.add( rightMI_ );
	MenuItem rightAgnMI_ = new MenuItem( "Right shift again" );
	rightAgnMI_.addActionListener( new RightAgnLNR() );
	adjustMenu.add( rightAgnMI_ );
	MenuItem downMI_ = new MenuItem( "Down shift..." );
	downMI_.addActionListener( new DownLNR() );
	adjustMenu.add( downMI_ );
	MenuItem downAgnMI_ = new MenuItem( "Down shift again" );
	downAgnMI_.addActionListener( new DownAgnLNR() );
	adjustMenu.add( downAgnMI_ );

	adjustMenu.addSeparator();
	MenuItem onWMI_ = new MenuItem( "W axis shift..." );
	onWMI_.addActionListener( new OnWLNR() );
	adjustMenu.add( onWMI_ );
	MenuItem onWAgnMI_ = new MenuItem( "W axis shift again" );
	onWAgnMI_.addActionListener( new OnWAgnLNR() );
	adjustMenu.add( onWAgnMI_ );

	Menu axisMenu = new Menu( "Axis", true );
	MenuItem swapHVMI = new MenuItem( "H <=> V" );
	swapHVMI.addActionListener( new swapHVLNR() );
	axisMenu.add( swapHVMI );
	MenuItem rot90LeftMI = new MenuItem( "Rot. 90 left" );
	rot90LeftMI.addActionListener( new Rotate90LLNR() );
	axisMenu.add( rot90LeftMI );
	MenuItem rot90RightMI = new MenuItem( "Rot. 90 right" );
	rot90RightMI.addActionListener( new Rotate90RLNR() );
	axisMenu.add( rot90RightMI );

	axisMenu.addSeparator();
	MenuItem w2HMI = new MenuItem( "W => H" );
	w2HMI.addActionListener( new W2HLNR() );
	axisMenu.add( w2HMI );
	MenuItem w2VMI = new MenuItem( "W => V" );
	w2VMI.addActionListener( new W2VLNR() );
	axisMenu.add( w2VMI );

	axisMenu.addSeparator();
	MenuItem h2MemHMI = new MenuItem( "H => Mem H" );
	h2MemHMI.addActionListener( new H2MemHLNR() );
	axisMenu.add( h2MemHMI );
	MenuItem v2MemVMI = new MenuItem( "V => Mem V" );
	v2MemVMI.addActionListener( new V2MemVLNR() );
	axisMenu.add( v2MemVMI );
	MenuItem memH2HMI = new MenuItem( "Mem H => H" );
	memH2HMI.addActionListener( new MemH2HLNR() );
	axisMenu.add( memH2HMI );
	MenuItem memV2VMI = new MenuItem( "Mem V => V" );
	memV2VMI.addActionListener( new MemV2VLNR() );
	axisMenu.add( memV2VMI );

	axisMenu.addSeparator();
	MenuItem scaleVMI = new MenuItem( "Scale V-axis" );
	scaleVMI.addActionListener( new ScaleVLNR() );
	axisMenu.add( scaleVMI );
	MenuItem mouseV2MI = new MenuItem( "Mouse V-axis" );
	mouseV2MI.addActionListener( new mouseV2LNR() );
	axisMenu.add( mouseV2MI );
	MenuItem mouseH2MI = new MenuItem( "Mouse H-axis" );
	mouseH2MI.addActionListener( new mouseH2LNR() );
	axisMenu.add( mouseH2MI );

	Menu windowsMenu = new Menu( "Windows", true );
	MenuItem colorMapMI = new MenuItem( "Color Map Editor" );
	colorMapMI.addActionListener( new ColorMapLNR() );
	windowsMenu.add( colorMapMI );
	MenuItem msgMI = new MenuItem( "Message Window" );
	msgMI.addActionListener( new MsgLNR() );
	windowsMenu.add( msgMI );
	MenuItem trapMI = new MenuItem( "Trap GIF Window" );
	trapMI.addActionListener( new TrapLNR() );
	windowsMenu.add( trapMI );

	// key shortcuts
	newFrameMI.setShortcut( new MenuShortcut( KeyEvent.VK_N ) );
	openFileMI.setShortcut( new MenuShortcut( KeyEvent.VK_O ) );
	saveAsFileMI.setShortcut( new MenuShortcut( KeyEvent.VK_S ) );
	trapFileMI.setShortcut( new MenuShortcut( KeyEvent.VK_T ) );
	closeMI.setShortcut( new MenuShortcut( KeyEvent.VK_W ) );
	startDrawMI.setShortcut( new MenuShortcut( KeyEvent.VK_D ) );
	stopDrawMI.setShortcut( new MenuShortcut( KeyEvent.VK_P ) );
	hVRatioMI.setShortcut( new MenuShortcut( KeyEvent.VK_R ) );
	colorMapMI.setShortcut( new MenuShortcut( KeyEvent.VK_E ) );
	msgMI.setShortcut( new MenuShortcut( KeyEvent.VK_M ) );

	menuBar.add( fileMenu );
	menuBar.add( drawMenu );
	menuBar.add( settingsMenu );
	menuBar.add( adjustMenu );
	menuBar.add( axisMenu );
	menuBar.add( windowsMenu );

	// layout panels
	setLayout( new GridLayout( 4, 1, 5, 5 ) ); // four panels
						   // with gaps
	Panel topGroup = new Panel();
	// The frame is a 4 by 1 grid: sizes and panels, then the quaternion rows, then the space name
	// with H/V/D, then the D and W controls.
	add( topGroup );
	topGroup.setLayout( new GridLayout( 2, 1, 0, 0 ) );
	Panel row1 = new Panel();
	topGroup.add( row1 );
	row1.setLayout( new GridLayout( 1, 4, 0, 0 ) );
	Panel row2 = new Panel();
	topGroup.add( row2 );
	row2.setLayout( new GridLayout( 1, 4, 0, 0 ) );
	depthLTF = new LabeledTextField( "Depth", LabeledTextField.IS_INT, LabeledTextField.VERTICAL );
	row1.add( depthLTF );
	viewLTF = new LabeledTextField( "Horiz. View",
					LabeledTextField.IS_DOUBLE, LabeledTextField.VERTICAL );
	row1.add( viewLTF );
	heightLTF = new LabeledTextField( "Height", LabeledTextField.IS_INT, LabeledTextField.VERTICAL );
	row1.add( heightLTF );
	widthLTF = new LabeledTextField( "Width", LabeledTextField.IS_INT, LabeledTextField.VERTICAL );
	row1.add( widthLTF );
	colorCyclesLTF = new LabeledTextField( "Color Cycles",
					       LabeledTextField.IS_DOUBLE, LabeledTextField.VERTICAL );
	row2.add( colorCyclesLTF );
	panelsLTF = new LabeledTextField( "Panels", LabeledTextField.IS_INT, LabeledTextField.VERTICAL );
	row2.add( panelsLTF );
	vPanelLTF = new LabeledTextField( "Y Panel", LabeledTextField.IS_INT, LabeledTextField.VERTICAL );
	row2.add( vPanelLTF );
	hPanelLTF = new LabeledTextField( "X Panel", LabeledTextField.IS_INT, LabeledTextField.VERTICAL );
	row2.add( hPanelLTF );

	// Collects the components that get the small bold font from FontSetter at the end of the
	// constructor; the capacity is only an initial size, and the Vector grows past it.
	Vector smallAlpha = new Vector( 45 );

	smallAlpha.addElement( viewLTF );
	smallAlpha.addElement( widthLTF );
	smallAlpha.addElement( heightLTF );
	smallAlpha.addElement( depthLTF );
	smallAlpha.addElement( colorCyclesLTF );
	smallAlpha.addElement( panelsLTF );
	smallAlpha.addElement( hPanelLTF );
	smallAlpha.addElement( vPanelLTF );

	Panel midGroup = new Panel();
	add( midGroup );
	midGroup.setLayout( new GridLayout( 4, 1, 0, 0 ) );
	formula_ = new Label( "*", Label.CENTER );
	midGroup.add( formula_ );
	Panel row4 = new Panel();
	midGroup.add( row4 );
	row4.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	Panel row5 = new Panel();
	midGroup.add( row5 );
	row5.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	Panel row6 = new Panel();
	midGroup.add( row6 );
	row6.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	row4.add( labelQ1_ = new Label( "Q1", Label.CENTER ) );
	row5.add( labelQ2_ = new Label( "Q2", Label.CENTER ) );
	row6.add( labelQ3_ = new Label( "Q3", Label.CENTER ) );

	// Quaternion fields are parsed as IS_BIG and read with bigdecimalValue in copyToSpec, while
	// the axis fields below are doubles.
	Q1R = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q1i = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q1j = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q1k = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q2R = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q2i = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q2j = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q2k = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q3R = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q3i = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q3j = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	Q3k = new LabeledTextField("", LabeledTextField.IS_BIG, LabeledTextField.NO_LABEL);
	row4.add(Q1R);	
	row4.add(Q1i);	
	row4.add(Q1j);	
	row4.add(Q1k);	
	row5.add(Q2R);	
	row5.add(Q2i);	
	row5.add(Q2j);	
	row5.add(Q2k);	
	row6.add(Q3R);	
	row6.add(Q3i);	
	row6.add(Q3j);	
	row6.add(Q3k);	
	smallAlpha.addElement( Q1R );
	smallAlpha.addElement( Q1i );
	smallAlpha.addElement( Q1j );
	smallAlpha.addElement( Q1k );
	smallAlpha.addElement( Q2R );
	smallAlpha.addElement( Q2i );
	smallAlpha.addElement( Q2j );
	smallAlpha.addElement( Q2k );
	smallAlpha.addElement( Q3R );
	smallAlpha.addElement( Q3i );
	smallAlpha.addElement( Q3j );
	smallAlpha.addElement( Q3k );



	Panel botGroup = new Panel();
	add( botGroup );
	botGroup.setLayout( new GridLayout( 4, 1, 0, 0 ) );
	Panel row65 = new Panel();
	botGroup.add( row65 );
	row65.setLayout( new BorderLayout( 0, 3 ) );

	Label temp;
	row65.add( "West", temp = new Label("Space Name",Label.CENTER));
	smallAlpha.addElement( temp );
	// WatchedText reacts to Enter according to its id, here by switching the looper.
	looperText_ = new WatchedText(this, "Loop22", 40, "looperText_");
	row65.add( "Center", looperText_ );
	smallAlpha.addElement( looperText_ );

	Panel row7 = new Panel();
	botGroup.add( row7 );
	row7.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	Panel row8 = new Panel();
	botGroup.add( row8 );
	row8.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	Panel row9 = new Panel();
	botGroup.add( row9 );
	row9.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	row7.add( temp = new Label( "H Axis", Label.CENTER ) );
	smallAlpha.addElement( temp );
	row8.add( temp = new Label( "V Axis", Label.CENTER ) );
	smallAlpha.addElement( temp );
	row9.add( temp = new Label( "D Axis", Label.CENTER ) );
	smallAlpha.addElement( temp );

	HR = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Hi = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Hj = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Hk = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	VR = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Vi = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Vj = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Vk = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	DR = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Di = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Dj = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Dk = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	row7.add(HR);	
	row7.add(Hi);	
	row7.add(Hj);	
	row7.add(Hk);	
	row8.add(VR);	
	row8.add(Vi);	
	row8.add(Vj);	
	row8.add(Vk);	
	row9.add(DR);	
	row9.add(Di);	
	row9.add(Dj);	
	row9.add(Dk);	
	smallAlpha.addElement(HR);	
	smallAlpha.addElement(Hi);	
	smallAlpha.addElement(Hj);	
	smallAlpha.addElement(Hk);	
	smallAlpha.addElement(VR);	
	smallAlpha.addElement(Vi);	
	smallAlpha.addElement(Vj);	
	smallAlpha.addElement(Vk);	
	smallAlpha.addElement(DR);	
	smallAlpha.addElement(Di);	
	smallAlpha.addElement(Dj);	
	smallAlpha.addElement(Dk);	

	// The listener is attached only after all eight H and V fields exist, because
	// listenToHAndVAxes touches each of them.
	hVAxisListener_ = new HVTextLNR();
	listenToHAndVAxes(true);

	Panel subbotGroup = new Panel();
	add( subbotGroup );
	subbotGroup.setLayout( new GridLayout( 4, 1, 0, 0 ) );
	Panel row11 = new Panel();
	subbotGroup.add( row11 );
	row11.setLayout( new BorderLayout( 0, 3 ) );
	row11.add( "West", temp = new Label(" Set D Axis  ",Label.CENTER));
	smallAlpha.addElement( temp );
	// Value 0, visible amount 10, range 0 to 100, so dragging reaches 0 to 90; larger degrees can
	// still be typed into dText_.
	dScrollbar_ = new Scrollbar( Scrollbar.HORIZONTAL,  0, 10, 0, 100 );
	dScrollbar_.addAdjustmentListener(new ScrollLNR());
	// dText_ has two paths: each change fires DTextLNR, and Enter runs
	// WatchedText.actionPerformed.
	dText_ = new WatchedText(this, "0", 3, "dText_" );
	dText_.addTextListener( new DTextLNR() );
	smallAlpha.addElement( dText_ );
	row11.add( "East", dText_ );
	row11.add( "Center", dScrollbar_ );

	Panel row12 = new Panel();
	subbotGroup.add( row12 );
	row12.setLayout( new GridLayout( 1, 5, 0, 0 ) );
	row12.add( temp = new Label( "W", Label.CENTER ) );
	smallAlpha.addElement( temp );

	WR = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Wi = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Wj = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	Wk = new LabeledTextField("", LabeledTextField.IS_DOUBLE, LabeledTextField.NO_LABEL);
	row12.add(WR);	
	row12.add(Wi);	
	row12.add(Wj);	
	row12.add(Wk);	
	smallAlpha.addElement( WR );
	smallAlpha.addElement( Wi );
	smallAlpha.addElement( Wj );
	smallAlpha.addElement( Wk );

	Panel row14 = new Panel();
	subbotGroup.add( row14 );
	row14.setLayout( new BorderLayout( 0, 3 ) );
	row14.add( "West", temp = new Label(" Set W Axis  ", Label.CENTER));
	smallAlpha.addElement( temp );
	wScrollbar_ = new Scrollbar( Scrollbar.HORIZONTAL,  0, 10, 0, 100 );
	wScrollbar_.addAdjustmentListener(new WScrollLNR());
	wText_ = new WatchedText(this, "0", 3, "wText_" );
	wText_.addTextListener( new WTextLNR() );
	smallAlpha.addElement( wText_ );
	row14.add( "East", wText_ );
	row14.add( "Center", wScrollbar_ );

	Panel row13 = new Panel();
	subbotGroup.add( row13 );
	row13.setLayout( new GridLayout( 1, 4, 0, 0 ) );
	wLeft_ = new Choice();
	wRight_ = new Choice();
	smallAlpha.addElement( wLeft_ );
	smallAlpha.addElement( wRight_ );
	// Both choices list the same seven tags in the same order, so an index means the same axis in
	// either one.
	wLeft_.add( strH );
	wRight_.add( strH );
	wLeft_.add( strV );
	wRight_.add( strV );
	wLeft_.add( strD );
	wRight_.add( strD );
	wLeft_.add( strMemH );
	wRight_.add( strMemH );
	wLeft_.add( strMemV );
	wRight_.add( strMemV );
	wLeft_.add( strP1 );
	wRight_.add( strP1 );
	wLeft_.add( strP2 );
	wRight_.add( strP2 );
	// Index 2 is D and index 0 is H, so W at 0 starts as D and W at 90 starts as H.
	wLeft_.select( 2 );
	wRight_.select( 0 );
	ChoiceLNR chListener = new ChoiceLNR();
	wLeft_.addItemListener( chListener );
	wRight_.addItemListener( chListener );
	row13.add( temp = new Label( "W at 0", Label.CENTER ) );
	smallAlpha.addElement( temp );
	row13.add( wLeft_ );
	row13.add( temp = new Label( "W at 90", Label.CENTER ) );
	smallAlpha.addElement( temp );
	row13.add( wRight_ );

	String[] preferredFonts = { "Courier", "courier",
				    "Dialog", "dialog",
				    "Times", "times" }; 
	FontSetter setter = new FontSetter( preferredFonts,
					    java.awt.Font.BOLD, 10 );
	// Applies the bold 10-point font from the preferred list to every component collected in
	// smallAlpha.
	setter.setComponentFonts( smallAlpha );

	// These must exist before setFirstAndSecondPerpendiculars, which writes into firstPerp_ and
	// secondPerp_ through assign_from rather than replacing them.
	firstPerp_ = new FastQuaternion();
	secondPerp_ = new FastQuaternion();
	memH_ = new FastQuaternion();
	memV_ = new FastQuaternion();
	setFirstAndSecondPerpendiculars();
	
	// Starts at -1 by -1 until the ratio dialog supplies a value; copyToSpec hands it to
	// RatioDialog.offP.
	hVRatio_ = new Dimension( -1, -1 );
	// Fixed size of 400 by 355 pixels; the user cannot resize the window.
	setSize( 400, 355 );
	setResizable( false );
    }

    /**
     * Sets the gate that decides whether takeValuesFrom recomputes D and W after loading a spec.
     */
    public void setDAndWUpdating( boolean newValue )
    {
	dAndWUpdating_p_ = newValue;
    }

    /**
     * Attaches or detaches hVAxisListener_ on all eight H and V fields. Callers that write these
     * fields turn it off first and back on afterwards, so each false must be followed by a true,
     * or axis edits stop updating D and W.
     */
    private void listenToHAndVAxes( boolean listenP )
    {
	if( listenP )
	{
	    HR.addTextListener( hVAxisListener_ );
	    Hi.addTextListener( hVAxisListener_ );
	    Hj.addTextListener( hVAxisListener_ );
	    Hk.addTextListener( hVAxisListener_ );
	    VR.addTextListener( hVAxisListener_ );
	    Vi.addTextListener( hVAxisListener_ );
	    Vj.addTextListener( hVAxisListener_ );
	    Vk.addTextListener( hVAxisListener_ );
	}
	else
	{
	    HR.removeTextListener( hVAxisListener_ );
	    Hi.removeTextListener( hVAxisListener_ );
	    Hj.removeTextListener( hVAxisListener_ );
	    Hk.removeTextListener( hVAxisListener_ );
	    VR.removeTextListener( hVAxisListener_ );
	    Vi.removeTextListener( hVAxisListener_ );
	    Vj.removeTextListener( hVAxisListener_ );
	    Vk.removeTextListener( hVAxisListener_ );
	} // end of else - i.e., removing listener
    } // end of listenToHAndVAxes()

    /**
     * Unchecks all three Scan On items, the current one included; callers check the right one
     * afterwards.
     */
    private void setScanOnFalse(){
	Q1MI_.setState( false );
	Q2MI_.setState( false );
	Q3MI_.setState( false );
    }

    /**
     * Unchecks each Pts/Pixel item except the one that matches ppp_, so callers set ppp_ first.
     * Example: with ppp_ = 4, items 1, 2 and 9 are cleared if checked and item 4 is left as it is.
     */
    private void setPPPFalse(){
	if( ppp_ != 1 && ppp1MI_.getState() )
	    ppp1MI_.setState( false );
	if( ppp_ != 2 && ppp2MI_.getState() )
	    ppp2MI_.setState( false );
	if( ppp_ != 4 && ppp4MI_.getState() )
	    ppp4MI_.setState( false );
	if( ppp_ != 9 && ppp9MI_.getState() )
	    ppp9MI_.setState( false );
    }

    /**
     * Keeps its own copy, so later changes to the caller's Dimension do not reach the frame.
     */
    public void setHVRatio( Dimension ratio ){
	hVRatio_ = new Dimension( ratio );
    }

    /**
     * Returns the stored Dimension itself, not a copy.
     */
    public Dimension getHVRatio(){ return hVRatio_; }

    /**
     * Shows the name, then updates the labels only if jQCentral_ finds a looper by that name; an
     * unknown name keeps the previous labels and formula.
     */
    public void setLooper( String arg ){
	looperText_.setText( arg );
	JQLooper looper = jQCentral_.findLoopObject( arg );
	if( looper != null )
	    setLoopersLabels( looper );
    }

    /**
     * Loads the fields from the canvas's spec through the FractalSpec overload.
     */
    public void takeValuesFrom( JQCanvas canvas ){
	takeValuesFrom( canvas.spec() );
    }

    public void setPanelFields( int panels, int h_panel, int v_panel )
    {
	panelsLTF.setText( String.valueOf( panels ) );
	hPanelLTF.setText( String.valueOf( h_panel ) );
	vPanelLTF.setText( String.valueOf( v_panel ) );
    }

    public void setRange( double range )
    {
	viewLTF.setText( String.valueOf( range ) );
    }

    /**
     * An invalid entry reads as 0 rather than throwing; pixelsWide and pixelsHigh follow the same
     * rule.
     */
    public int numberOfPanels(){
	return panelsLTF.valueOk_p() ? panelsLTF.intValue() : 0;
    }

    public int pixelsWide(){
	return widthLTF.valueOk_p() ? widthLTF.intValue() : 0;
    }

    public int pixelsHigh(){
	return heightLTF.valueOk_p() ? heightLTF.intValue() : 0;
    }

    /**
     * Multiplies the V axis by the factor and writes it back. A factor of 0 is ignored, and so is
     * the whole call when any V field is invalid. Because displayAsVAxis detaches the H/V
     * listener, the perpendiculars, D and W are not recomputed here.
     */
    public void scaleVAxis( double scale_factor )
    {
	if( vAxesOkp() && scale_factor != 0.0 )
	{
	    FastQuaternion vax = vAxis();
	    // vax comes fresh from the fields and is displayed after times_scalar_n without keeping
	    // that call's return value.
	    vax.times_scalar_n( scale_factor );
	    displayAsVAxis( vax );
	}
    }

    /**
     * Copies the looper's names for the three quaternions and its formula into the labels; the
     * fields themselves are left alone.
     */
    public void setLoopersLabels( JQLooper looper ){
	labelQ1_.setText( looper.q1String() );
	labelQ2_.setText( looper.q2String() );
	labelQ3_.setText( looper.q3String() );
	formula_.setText( looper.formulaString() );
    }

    /**
     * Writes the looper's initial Q1, Q2 and Q3 values into the twelve fields, replacing whatever
     * the user typed; the labels and axes are untouched.
     */
    public void setLooperDefaults( JQLooper looper ){
	FastQuaternion init;
	init = looper.q1Init();
	Q1R.setText( String.valueOf( init.r ) );
	Q1i.setText( String.valueOf( init.i ) );
	Q1j.setText( String.valueOf( init.j ) );
	Q1k.setText( String.valueOf( init.k ) );
	init = looper.q2Init();
	Q2R.setText( String.valueOf( init.r ) );
	Q2i.setText( String.valueOf( init.i ) );
	Q2j.setText( String.valueOf( init.j ) );
	Q2k.setText( String.valueOf( init.k ) );
	init = looper.q3Init();
	Q3R.setText( String.valueOf( init.r ) );
	Q3i.setText( String.valueOf( init.i ) );
	Q3j.setText( String.valueOf( init.j ) );
	Q3k.setText( String.valueOf( init.k ) );
    }

    /**
     * Loads every field and check item from a spec. The D fields show the spec's own vz rather
     * than a recomputed axis.
     */
    public void takeValuesFrom( FractalSpec specArg ){
	// Off for the whole load, so the half-loaded H and V fields never trigger a recomputation.
	listenToHAndVAxes( false );
	viewLTF.setText( String.valueOf( specArg.range ) );
	widthLTF.setText( String.valueOf( specArg.pix_width ) );
	heightLTF.setText( String.valueOf( specArg.pix_height ) );
	depthLTF.setText( String.valueOf( specArg.depth ) );
	colorCyclesLTF.setText( String.valueOf( specArg.color_cycles ) );
	panelsLTF.setText( String.valueOf( specArg.panels ) );
	hPanelLTF.setText( String.valueOf( specArg.panel_x ) );
	vPanelLTF.setText( String.valueOf( specArg.panel_y ) );
	Q1R.setText( specArg.center.rToString() );
	Q1i.setText( specArg.center.iToString() );
	Q1j.setText( specArg.center.jToString() );	
	Q1k.setText( specArg.center.kToString() );
	Q2R.setText( specArg.coeff.rToString() );
	Q2i.setText( specArg.coeff.iToString() );
	Q2j.setText( specArg.coeff.jToString() );
	Q2k.setText( specArg.coeff.kToString() );
	Q3R.setText( specArg.trans.rToString() );
	Q3i.setText( specArg.trans.iToString() );
	Q3j.setText( specArg.trans.jToString() );
	Q3k.setText( specArg.trans.kToString() );
	HR.setText( specArg.vx.rToString() );
	Hi.setText( specArg.vx.iToString() );
	Hj.setText( specArg.vx.jToString() );
	Hk.setText( specArg.vx.kToString() );
	VR.setText( specArg.vy.rToString() );
	Vi.setText( specArg.vy.iToString() );
	Vj.setText( specArg.vy.jToString() );
	Vk.setText( specArg.vy.kToString() );
	DR.setText( specArg.vz.rToString() );
	Di.setText( specArg.vz.iToString() );
	Dj.setText( specArg.vz.jToString() );
	Dk.setText( specArg.vz.kToString() );
	// Each setter here changes only the menu state it owns; setRangeOver and setPtsPerPixel skip
	// the work when the value already matches scanOn_ or ppp_.
	setHifi_p( specArg.hifi_p );
	setColorsIs256_p( specArg.colorsIs256_p );
	setRangeOver( specArg.rangeOver );
	setPtsPerPixel( specArg.pts_per_pixel );
	setLooper( specArg.which );
	listenToHAndVAxes( true );
	// With updating enabled, the perpendiculars and D are recomputed from the new H and V.
	// setWDisplay(null) runs only when that chain returns false, and null makes it refresh W
	// whichever axes are chosen.
	if( dAndWUpdating_p_ )
	{
	    boolean temp;
	    temp = setFirstAndSecondPerpendiculars() || setWDisplay( null );
	}
    } // end takeValuesFrom

    /**
     * True only when every size, panel, quaternion and H/V/D field validates; the W fields and the
     * two degree boxes are not checked.
     */
    private boolean valuesOk_p() {
	return viewLTF.valueOk_p() &&
	    widthLTF.valueOk_p() &&
	    heightLTF.valueOk_p() &&
	    depthLTF.valueOk_p() &&
	    colorCyclesLTF.valueOk_p() &&
	    panelsLTF.valueOk_p() &&
	    hPanelLTF.valueOk_p() &&
	    vPanelLTF.valueOk_p() &&
	    Q1R.valueOk_p() &&
	    Q1i.valueOk_p() &&
	    Q1j.valueOk_p() &&
	    Q1k.valueOk_p() &&
	    Q2R.valueOk_p() &&
	    Q2i.valueOk_p() &&
	    Q2j.valueOk_p() &&
	    Q2k.valueOk_p() &&
	    Q3R.valueOk_p() &&	
	    Q3i.valueOk_p() &&
	    Q3j.valueOk_p() &&
	    Q3k.valueOk_p() &&
	    HR.valueOk_p() && Hi.valueOk_p() 
	    && Hj.valueOk_p() && Hk.valueOk_p()
	    && VR.valueOk_p() && Vi.valueOk_p() 
	    && Vj.valueOk_p() && Vk.valueOk_p()
	    && DR.valueOk_p() && Di.valueOk_p() 
	    && Dj.valueOk_p() && Dk.valueOk_p();
    }

    /**
     * Both H and V must be valid; getAxis uses this check even when only one of the two is asked
     * for.
     */
    private boolean hAndVAxesOkp(){
	return HR.valueOk_p() && Hi.valueOk_p() 
	    && Hj.valueOk_p() && Hk.valueOk_p()
	    && VR.valueOk_p() && Vi.valueOk_p() 
	    && Vj.valueOk_p() && Vk.valueOk_p();
    }

    private boolean vAxesOkp(){
	return VR.valueOk_p() && Vi.valueOk_p() 
	    && Vj.valueOk_p() && Vk.valueOk_p();
    }

    // modify this method to override check box values in Frame spec.
    public void getCheckBoxValues( FractalSpec spec ){
	// The first checked Scan On item wins, in the order Q1, Q2, Q3; if none is checked,
	// spec.rangeOver keeps its old value. Pts/Pixel below works the same way in the order 1, 2, 4,
	// 9.
	if( Q1MI_.getState() )
	    spec.rangeOver = FractalSpec.CENTER;
	else if( Q2MI_.getState() )
	    spec.rangeOver = FractalSpec.COEFF;
	else if( Q3MI_.getState() )
	    spec.rangeOver = FractalSpec.TRANS;
	if( ppp1MI_.getState() )
	    spec.pts_per_pixel = 1;
	else if( ppp2MI_.getState() )
	    spec.pts_per_pixel = 2;
	else if( ppp4MI_.getState() )
	    spec.pts_per_pixel = 4;
	else if( ppp9MI_.getState() )
	    spec.pts_per_pixel = 9;
	// Fast drawing is the opposite of hifi: a checked Draw Fast? gives hifi_p = false.
	spec.hifi_p = ! fastMI_.getState();
	spec.colorsIs256_p = c256MI_.getState();
	String looper = looperText_.getText();
	// An empty space name does not reach the spec; instead the field is refilled from spec.which.
	if( looper == null || looper.length() < 1 )
	    looperText_.setText( spec.which );
	else
	    spec.which = looper;
    }

    // sets checkboxes from fractal spec values, through hard-coded
    // alternatives
    public void setCheckBoxValues( FractalSpec spec,
				   boolean pass2Central_p )
    {
	// Unlike setRangeOver, this always clears and resets the items, even when scanOn_ already
	// matches. A rangeOver outside the three known values leaves no item checked but is still
	// stored in scanOn_.
	setScanOnFalse();
	if( spec.rangeOver == FractalSpec.CENTER )
	    Q1MI_.setState( true );
	else if( spec.rangeOver == FractalSpec.COEFF )
	    Q2MI_.setState( true );
	else if( spec.rangeOver == FractalSpec.TRANS )
	    Q3MI_.setState( true );
	scanOn_ = spec.rangeOver;
	// ppp_ takes the spec's value, as scanOn_ does, so setPPPFalse clears every other item.
	ppp_ = spec.pts_per_pixel;
	setPPPFalse();
	// A value other than 1, 2, 4 or 9 leaves every item unchecked, since setPPPFalse has cleared
	// all of them.
	if( spec.pts_per_pixel == 1 )
	    ppp1MI_.setState( true );
	else if( spec.pts_per_pixel == 2 )
	    ppp2MI_.setState( true );
	else if( spec.pts_per_pixel == 4 )
	    ppp4MI_.setState( true );
	else if( spec.pts_per_pixel == 9 )
	    ppp9MI_.setState( true );
	fastMI_.setState( ! spec.hifi_p );
	c256MI_.setState( spec.colorsIs256_p );
	setLooper( spec.which );
	// The spec is passed on to jQCentral_ only when the caller asks for it.
	if( pass2Central_p )
	    jQCentral_.setCheckBoxValues4Frame( spec );
    }

    // can return false if values not ok.  Normally would return true.
    public boolean copyToSpec( FractalSpec specArg )
    {
	// Returns false and changes nothing in specArg when any checked field is invalid; otherwise
	// every field is written, and the check items are folded in last.
	if( valuesOk_p() )
	{
	    double parmWidth = widthLTF.intValue();
	    double parmHeight = heightLTF.intValue();
	    // With the ratio off, width and height go through as typed.
	    if( RatioDialog.offP( hVRatio_ ) )
	    {
		specArg.pix_width = widthLTF.intValue();
		specArg.pix_height = heightLTF.intValue();
	    }
	    else
	    {
		// Otherwise the typed area is roughly kept while the shape is forced to the ratio: a
		// whole-number multiplier is the square root of the typed area over the ratio area,
		// rounded. Example: 500 by 300 with ratio 16 by 9 gives sqrt(150000/144) = 32.27, rounded
		// to 32, so 512 by 288.
		double inflationD = Math.sqrt( parmWidth*parmHeight /
					       ((float)hVRatio_.width*
						hVRatio_.height) );
		specArg.pix_width = hVRatio_.width *
		    (int)Math.round(inflationD);	    
		specArg.pix_height = hVRatio_.height *
		    (int)Math.round(inflationD); 
		// The adjusted size is written back, so the fields show what will be drawn.
		widthLTF.setText( String.valueOf( specArg.pix_width ) );
		heightLTF.setText( String.valueOf( specArg.pix_height ) );
	    }
	    specArg.range = viewLTF.doubleValue();
	    specArg.depth = depthLTF.intValue();
	    specArg.color_cycles = colorCyclesLTF.doubleValue();
	    specArg.panels = panelsLTF.intValue();
	    specArg.panel_x = hPanelLTF.intValue();
	    specArg.panel_y = vPanelLTF.intValue();    
	    // The three quaternions keep BigDecimal precision; H, V and D below are stored as doubles.
	    specArg.center.setR( Q1R.bigdecimalValue() ); 
	    specArg.center.setI( Q1i.bigdecimalValue() );
	    specArg.center.setJ( Q1j.bigdecimalValue() );
	    specArg.center.setK( Q1k.bigdecimalValue() );
	    specArg.coeff.setR( Q2R.bigdecimalValue() );
	    specArg.coeff.setI( Q2i.bigdecimalValue() );
	    specArg.coeff.setJ( Q2j.bigdecimalValue() );
	    specArg.coeff.setK( Q2k.bigdecimalValue() );
	    specArg.trans.setR( Q3R.bigdecimalValue() );
	    specArg.trans.setI( Q3i.bigdecimalValue() );
	    specArg.trans.setJ( Q3j.bigdecimalValue() );
	    specArg.trans.setK( Q3k.bigdecimalValue() ); 
	    specArg.vx.setR( HR.doubleValue() );
	    specArg.vx.setI( Hi.doubleValue() );
	    specArg.vx.setJ( Hj.doubleValue() );
	    specArg.vx.setK( Hk.doubleValue() );
	    specArg.vy.setR( VR.doubleValue() );
	    specArg.vy.setI( Vi.doubleValue() );
	    specArg.vy.setJ( Vj.doubleValue() );
	    specArg.vy.setK( Vk.doubleValue() );
	    specArg.vz.setR( DR.doubleValue() );
	    specArg.vz.setI( Di.doubleValue() );
	    specArg.vz.setJ( Dj.doubleValue() );
	    specArg.vz.setK( Dk.doubleValue() );

	    // Runs last, so the check items and the space name override whatever specArg held for
	    // them.
	    getCheckBoxValues( specArg );
	    return true;
	}
	else // values not okay
	{
	    return false;
	}
    }

    public void setLogging( boolean logging_p ){
	loggingMI_.setState( logging_p );
    }

    /**
     * Builds a new quaternion from the H fields without validating them, so callers check
     * hAndVAxesOkp first; vAxis works the same way.
     */
    private FastQuaternion hAxis()
    {
	return new FastQuaternion( HR.doubleValue(), Hi.doubleValue(),
				   Hj.doubleValue(), Hk.doubleValue() ); 
    }

    private FastQuaternion vAxis(){
	return new FastQuaternion( VR.doubleValue(), Vi.doubleValue(),
				   Vj.doubleValue(), Vk.doubleValue() ); 
    }

    /**
     * Writes an axis into the H fields with the listener detached, so no recomputation runs while
     * only some components are new; callers recompute afterwards if they need to.
     */
    private void displayAsHAxis( FastQuaternion point )
    {
	listenToHAndVAxes( false );
	HR.setText( String.valueOf( point.r ) );
	Hi.setText( String.valueOf( point.i ) );
	Hj.setText( String.valueOf( point.j ) );
	Hk.setText( String.valueOf( point.k ) );
	listenToHAndVAxes( true );
    } 

    private void displayAsVAxis( FastQuaternion point )
    {
	listenToHAndVAxes( false );
	VR.setText( String.valueOf( point.r ) );
	Vi.setText( String.valueOf( point.i ) );
	Vj.setText( String.valueOf( point.j ) );
	Vk.setText( String.valueOf( point.k ) );
	listenToHAndVAxes( true );
    }

    /**
     * Replaces H and V together, so the listener never sees either half-written state, then
     * recomputes D once.
     */
    public void setHandVAxes(FastQuaternion newH, FastQuaternion newV)
    {
	listenToHAndVAxes( false );
	HR.setText( String.valueOf( newH.r ) );
	Hi.setText( String.valueOf( newH.i ) );
	Hj.setText( String.valueOf( newH.j ) );
	Hk.setText( String.valueOf( newH.k ) );
	VR.setText( String.valueOf( newV.r ) );
	Vi.setText( String.valueOf( newV.i ) );
	Vj.setText( String.valueOf( newV.j ) );
	Vk.setText( String.valueOf( newV.k ) );
	listenToHAndVAxes( true );

	// W is refreshed at most once: if the perpendicular chain returns false, setWDisplay is tried
	// for H, and then for V only if H is not one of the chosen axes.
	boolean btemp = setFirstAndSecondPerpendiculars() ||
	    setWDisplay( strH ) || setWDisplay( strV );
    }

    /**
     * Finds two unit quaternions perpendicular to H and V and to each other, rotates between them
     * by the D degrees to get D, then refreshes W if W uses D, P1 or P2. The result tells callers
     * whether to stop. It is true either after W was refreshed or when a step failed: invalid H/V,
     * no perpendicular found, or unreadable D degrees. It is false only when every step ran but
     * none of the setWDisplay calls for D, P1 or P2 refreshed W; callers then try setWDisplay for
     * their own axis.
     */
    private boolean setFirstAndSecondPerpendiculars()
    {
	if( hAndVAxesOkp() )
	{
	    FastQuaternion hAxis1 = hAxis();
	    FastQuaternion vAxis1 = vAxis(); 
	    // Tries the unit quaternions R, I, J, K in turn as starting points: each one is copied
	    // into firstPerp_ and made perpendicular to V and then to H. The || chain moves on to the
	    // next start whenever either normalizePerpendicularTo call returns false.
	    if( (firstPerp_.assign_from(unitR).
		 //  in case unit matrix = hAxis
		 normalizePerpendicularTo( vAxis1 ) &&
				            // then these methods
		 firstPerp_.normalizePerpendicularTo( hAxis1 )) ||
					    // can't fail.
		(firstPerp_.assign_from(unitI).
		 // in case unit matrix = hAxis
		 normalizePerpendicularTo( vAxis1 ) &&
		 firstPerp_.normalizePerpendicularTo( hAxis1 )) ||
		(firstPerp_.assign_from(unitJ).
		 // in case unit matrix = hAxis
		 normalizePerpendicularTo( vAxis1 ) &&
		 firstPerp_.normalizePerpendicularTo( hAxis1 )) ||
		(firstPerp_.assign_from(unitK).
		                           // in case unit matrix = hAxis
		normalizePerpendicularTo( vAxis1 ) &&
		firstPerp_.normalizePerpendicularTo( hAxis1 )) )
	    {
		// Without a second perpendicular no D can be built; returning true stops callers from also
		// refreshing W.
		if( ! setSecondPerpendicular() )
		    return true;
		// D is rebuilt first; P1 and P2 are offered to setWDisplay only if the refresh for D did
		// not happen.
		return rotateBetweenPerpendiculars() ||
		    setWDisplay( strP1 ) || setWDisplay( strP2 );
	    }
	    else // no first perpendicular could be set
	    {
		return true;
	    }
	}
	return true;
    } // setFirstAndSecondPerpendiculars

    /**
     * Rebuilds D from the current perpendiculars and the degrees in dText_, then refreshes W if D
     * is one of its axes. Returns true when dText_ cannot be read, so the || chain in
     * setFirstAndSecondPerpendiculars stops there.
     */
    private boolean rotateBetweenPerpendiculars()
    {
	if( setDAxisDegrees() )
	{
	    displayAsDAxis( FastQuaternion.rotate( dAxisDegrees_,
						   firstPerp_,
						   secondPerp_ ) );
	    return setWDisplay( strD );
	}
	return true;
    }

    /**
     * Parses dText_. Any failure, an empty field included, turns the text red and keeps the
     * previous dAxisDegrees_. Only DTextLNR sets the colour back to black, after a good parse.
     */
    private boolean setDAxisDegrees()
    {
	try {
	    Double value = new Double( dText_.getText() );
	    dAxisDegrees_ = value.doubleValue();
	    return true;
	} catch ( Throwable except ){
	    dText_.setForeground( Color.red );
	    return false;
	}
    }

    /**
     * Same search as for firstPerp_, but from K, J, I, R in that order, and the result must also
     * be perpendicular to firstPerp_. Returns false when no start passes all three calls.
     */
    private boolean setSecondPerpendicular()
    {
	FastQuaternion vAxis1 = vAxis();
	FastQuaternion hAxis1 = hAxis();
	return ( (secondPerp_.assign_from(unitK).
		  // in case unit matrix = hAxis
		  normalizePerpendicularTo( vAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( hAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( firstPerp_ )) ||
		 (secondPerp_.assign_from(unitJ).
		  // in case unit matrix = hAxis
		  normalizePerpendicularTo( vAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( hAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( firstPerp_ )) ||
		 (secondPerp_.assign_from( unitI ).
		  normalizePerpendicularTo( vAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( hAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( firstPerp_ )) ||
		 (secondPerp_.assign_from(unitR).
		  // in case unit matrix = hAxis
		  normalizePerpendicularTo( vAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( hAxis1 ) &&
		  secondPerp_.normalizePerpendicularTo( firstPerp_ )) );
    }

    /**
     * Writes D without detaching anything, since no listener watches the D fields.
     */
    private void displayAsDAxis( FastQuaternion point )
    {
	DR.setText( String.valueOf( point.r ) );
	Di.setText( String.valueOf( point.i ) );
	Dj.setText( String.valueOf( point.j ) );
	Dk.setText( String.valueOf( point.k ) );
    }

    private boolean dTextOkp()
    {
	return DR.valueOk_p() && Di.valueOk_p() &&
	    Dj.valueOk_p() && Dk.valueOk_p();
    }

    /**
     * Returns the D fields as a new quaternion, or a default-constructed one when any D field is
     * invalid; wAxis follows the same rule for W.
     */
    public FastQuaternion dAxis()
    {
	if( dTextOkp() )
	    return new FastQuaternion( DR.doubleValue(),
				       Di.doubleValue(),
				       Dj.doubleValue(),
				       Dk.doubleValue() ); 
	return new FastQuaternion();
    }

    /**
     * The W fields are written only here and are read back by wAxis, w2H and w2V.
     */
    private void displayAsWAxis( FastQuaternion point )
    {
	WR.setText( String.valueOf( point.r ) );
	Wi.setText( String.valueOf( point.i ) );
	Wj.setText( String.valueOf( point.j ) );
	Wk.setText( String.valueOf( point.k ) );
    }

    /**
     * Same as setDAxisDegrees, for wText_ and wAxisDegrees_.
     */
    private boolean setWAxisDegrees()
    {
	try {
	    Double value = new Double( wText_.getText() );
	    wAxisDegrees_ = value.doubleValue();
	    return true;
	} catch ( Throwable except ){
	    wText_.setForeground( Color.red );
	    return false;
	}
    }

    private boolean wTextOkp()
    {
	return WR.valueOk_p() && Wi.valueOk_p() &&
	    Wj.valueOk_p() && Wk.valueOk_p();
    }

    public FastQuaternion wAxis()
    {
	if( wTextOkp() )
	    return new FastQuaternion( WR.doubleValue(),
				       Wi.doubleValue(),
				       Wj.doubleValue(),
				       Wk.doubleValue() ); 
	return new FastQuaternion();
    }

    /**
     * Maps a choice tag to an axis, or null when the tag is unknown or the needed fields are
     * invalid. H and V are built fresh from the fields and D comes through dAxis, while MemH,
     * MemV, P1 and P2 return the stored objects themselves.
     */
    private FastQuaternion getAxis( String whichAxis )
    {
	if( whichAxis.equals(strH) )
	{
	    if( hAndVAxesOkp() )
		return hAxis();
	}
	else if( whichAxis.equals(strV) )
	{
	    if( hAndVAxesOkp() )
		return vAxis();
	}
	else if( whichAxis.equals(strD) )
	{
	    if( dTextOkp() )
		return dAxis();
	}
	else if( whichAxis.equals( strMemH ) )
	    return memH_;
	else if( whichAxis.equals( strMemV ) )
	    return memV_;
	else if( whichAxis.equals( strP1 ) )
	    return firstPerp_;
	else if( whichAxis.equals( strP2 ) )
	    return secondPerp_;
	// Reached for an unknown tag, and for H, V or D when validation failed.
	return null;
    } // getAxis

    /**
     * Recomputes W as the rotation between the two chosen axes by the W degrees, but only when
     * changedAxis is null or matches one of the two chosen tags. Returns true only when W was
     * written. Example: with D and H chosen, setWDisplay("V") returns false at once and W is left
     * alone.
     */
    private boolean setWDisplay( String changedAxis )
    {
	boolean proceed = changedAxis == null ||
	    changedAxis.equals( wLeft_.getSelectedItem() ) ||
	    changedAxis.equals( wRight_.getSelectedItem() );
	if( ! proceed )
	    return false;
	// Both axes are fetched fresh on each call, so W always follows their current values.
	FastQuaternion leftAxis = getAxis( wLeft_.getSelectedItem() );
	FastQuaternion rightAxis = getAxis( wRight_.getSelectedItem() );
	// If either axis is missing, for example because the H/V fields are invalid, W stays unchanged
	// and the method returns false.
	if( leftAxis != null && rightAxis != null )
	{
	    if( setWAxisDegrees() )
	    {
		displayAsWAxis( FastQuaternion.rotate( wAxisDegrees_,
						       leftAxis, rightAxis ) );
		return true;
	    }
	    return false;
	}
	return false;
    } // end setWDisplay

    class MyWindowLNR implements WindowListener {
	public void windowOpened( WindowEvent e ){ }
	/**
	 * Hides the frame without disposing it, so it can be shown again with its values intact.
	 */
	public void windowClosing( WindowEvent e ){ 
	    self_.setVisible( false );
	}
	public void windowClosed( WindowEvent e ){ }
	public void windowIconified( WindowEvent e ){ }
	public void windowDeiconified( WindowEvent e ){ }
	/**
	 * Tells jQCentral_ that this frame is active each time the window is activated.
	 */
	public void windowActivated( WindowEvent e ){ 
	    jQCentral_.activateParmFrame();
	}
	public void windowDeactivated( WindowEvent e ){ }
    }

    class newFrameLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.makeNewFrame( null );
	}
    }

    class openFileLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.openImage();
	}
    }

    /**
     * Reads parameters from a URL or a file according to the IO to URL flag, passing -1 as the
     * entry number.
     */
    class openParmLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.readParms( jQCentral_.write2URLP(), -1 );
	}
    }

    class openLogLNR implements ActionListener {
	public void actionPerformed( ActionEvent event ){
	    // The dialog starts with -1 filled in. A non-integer entry surfaces as
	    // NumberFormatException from getValue and is reported through jQCentral_.message, and
	    // nothing is read.
	    IntDialog numberBox =
		new IntDialog( "Enter log entry number", self_, "-1" );
	    try {
		int entry = numberBox.getValue();
		jQCentral_.readParms( jQCentral_.write2URLP(), entry );
	    } catch( NumberFormatException exc ){
		jQCentral_.message( "Error in reading entry number.", true );
		jQCentral_.message(
		    (exc.getMessage() == null) ?
		       exc.toString() : exc.getMessage(), true );
	    }
	}
    }

    class trapFileLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.openTrapImage();
	}
    }

    class saveAsFileLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.saveImage();
	}
    }

    /**
     * Mirrors the check item into jQCentral_, and only reports a state other than selected or
     * deselected; ClrFmTrap, loggingLNR and usrComLNR follow the same pattern.
     */
    class write2URLLNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		jQCentral_.setWrite2URLP( false );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		jQCentral_.setWrite2URLP( true );
	    else
		jQCentral_.message(
		    "ParmFrame.write2URLLNR logging unknown state.", false );
	}	
    }

    class ClrFmTrap implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		jQCentral_.setColorMapFromTrap( false );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		jQCentral_.setColorMapFromTrap( true );
	    else
		jQCentral_.message( "ParmFrame.soQ1LNR unknown state.",
				    false );
	}	
    }

    class loggingLNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		jQCentral_.toggleLogging( false );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		jQCentral_.toggleLogging( true );
	    else
		jQCentral_.message(
		    "JQFrame.loggingLNR logging unknown state.", false );
	}	
    }

    /**
     * Writes the parameters to a URL or a file according to the IO to URL flag, passing null as
     * the second argument.
     */
    class saveArgsFLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.writeParms( jQCentral_.write2URLP(), null );
	}
    }

    class usrComLNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		jQCentral_.setUserWantsToAddCommentP( false );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		jQCentral_.setUserWantsToAddCommentP( true );
	    else
		jQCentral_.message(
		    "JQFrame.usrComLNR logging unknown state.", false );
	}	
    }

    class quitLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.timeToQuit();
	}
    }

    /**
     * Hides this frame and removes it from jQCentral_, unlike the window close box, which only
     * hides it.
     */
    class closeLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    self_.setVisible( false );
	    jQCentral_.removeFrame( self_ );
	}
    }

    /**
     * Builds a fresh spec that carries only the check item values and the space name, hands it to
     * jQCentral_, then starts drawing the active canvas; the text fields are not read here.
     */
    class startDrawLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    FractalSpec spec = new FractalSpec();
	    // If the space name field is empty, getCheckBoxValues refills it from this new spec's
	    // which.
	    getCheckBoxValues( spec );
	    jQCentral_.setCheckBoxValues4Frame( spec );
	    jQCentral_.drawActiveCanvas();
	}
    }

    class stopDrawLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.pauseActiveCanvas();
	}
    }

    /**
     * Draw Fast? is checked exactly when hifi is off.
     */
    private void setHifi_p( boolean newHifi_p ){
	fastMI_.setState( ! newHifi_p );
    }

    private void setColorsIs256_p( boolean newC256_p ){
	c256MI_.setState( newC256_p );
    }

    /**
     * Checks the Scan On item for the new value and clears the others, doing nothing if scanOn_
     * already matches. Example: going from CENTER to COEFF clears Q1 and checks Q2; an unknown
     * value clears all three.
     */
    private void setRangeOver( int newRangeOver ){
	if( scanOn_ == newRangeOver )
	    return;
	scanOn_ = newRangeOver;	
	setScanOnFalse();
	if( newRangeOver == FractalSpec.CENTER &&
	    ! Q1MI_.getState() )
	    Q1MI_.setState( true );
	else if( newRangeOver == FractalSpec.COEFF &&
		 ! Q2MI_.getState() )
	    Q2MI_.setState( true );
	else if( newRangeOver == FractalSpec.TRANS &&
		 ! Q3MI_.getState() )
	    Q3MI_.setState( true );
    }

    /**
     * Same pattern for Pts/Pixel: setPPPFalse clears every item except the one for the new value,
     * then that item is checked. A value outside 1, 2, 4 and 9 leaves none checked and is
     * reported.
     */
    private void setPtsPerPixel( int newPtsPerPixel ){
	if( ppp_ == newPtsPerPixel )
	    return;
	ppp_ = newPtsPerPixel;
	setPPPFalse();
	if( newPtsPerPixel == 1 )
	    ppp1MI_.setState( true );
	else if( newPtsPerPixel == 2 )
	    ppp2MI_.setState( true );
	else if( newPtsPerPixel == 4 )
	    ppp4MI_.setState( true );
	else if( newPtsPerPixel == 9 )
	    ppp9MI_.setState( true );
	else
	    jQCentral_.message("ParmFrame.setPtsPerPixel received arg = " +
			       newPtsPerPixel, false );
    }

    /**
     * If the user unchecks the current item, it is re-checked, so one Scan On item always stays
     * checked; checking another item routes through setRangeOver, which clears the rest.
     * CheckboxMenuItem.setState fires no item event, so these calls cause no loop.
     */
    class soQ1LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		Q1MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setRangeOver( FractalSpec.CENTER );
	    else
		jQCentral_.message( "ParmFrame.soQ1LNR unknown state.", false);
	}	
    }

    class soQ2LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		Q2MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setRangeOver( FractalSpec.COEFF );
	    else
		jQCentral_.message( "ParmFrame.soQ2LNR unknown state.", false);
	}	
    }

    class soQ3LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		Q3MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setRangeOver( FractalSpec.TRANS );
	    else
		jQCentral_.message( "ParmFrame.soQ3LNR unknown state.", false);
	}	
    }

    /**
     * Radio behaviour for Pts/Pixel, as in soQ1LNR.
     */
    class ppp1LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		ppp1MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setPtsPerPixel( 1 );
	    else
		jQCentral_.message("ParmFrame.ppp1LNR  unknown state.", false);
	}	
    }

    class ppp2LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		ppp2MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setPtsPerPixel( 2 );
	    else
		jQCentral_.message("ParmFrame.ppp2LNR  unknown state.", false);
	}	
    }

    class ppp4LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		ppp4MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setPtsPerPixel( 4 );
	    else
		jQCentral_.message("ParmFrame.ppp4LNR  unknown state.", false);
	}	
    }

    class ppp9LNR implements ItemListener {
	public void itemStateChanged( ItemEvent event ){
	    if( event.getStateChange() == ItemEvent.DESELECTED )
		ppp9MI_.setState( true );
	    else if( event.getStateChange() == ItemEvent.SELECTED )
		setPtsPerPixel( 9 );
	    else
		jQCentral_.message("ParmFrame.ppp9LNR  unknown state.", false);
	}	
    }

    /**
     * Opens the ratio dialog with the current ratio and stores whatever getDimension returns;
     * copyToSpec applies it on the next copy.
     */
    class HVRatioLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    RatioDialog dialog =
		new RatioDialog( "Width/Height Ratio", jQCentral_,
				 hVRatio_ );
	    hVRatio_= dialog.getDimension();
	}
    }

    class dsplyParmsLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.setParameters( null );
	}
    }
    
    /**
     * Shows the current looper's documentation; an unknown space name does nothing.
     */
    class docLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    String arg = looperText_.getText();
	    JQLooper looper = jQCentral_.findLoopObject( arg );
	    if( looper != null )
		jQCentral_.message( looper.docString(), true );
	}
    }

    /**
     * Loads the current looper's initial quaternions into Q1 to Q3; nothing happens for an unknown
     * name.
     */
    class defaultLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    String arg = looperText_.getText();
	    JQLooper looper = jQCentral_.findLoopObject( arg );
	    if( looper != null )
		self_.setLooperDefaults( looper );
	}
    }

    /**
     * The percentage is stored in jQCentral_ before it is applied, so Zoom again repeats it
     * without the dialog. A non-integer entry is reported and nothing is stored.
     */
    class EnlargeLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    IntDialog   dialog =
		new IntDialog( "Zoom Percentage", self_,
			       String.valueOf(jQCentral_.enlargePercent()) );
	    try {
		jQCentral_.setEnlargePercent( dialog.getValue() );
		jQCentral_.adjustEnlarge( jQCentral_.enlargePercent() );
	    } catch ( NumberFormatException except ){
		jQCentral_.message( "Illegal percentage entered: " + except,
				    true );
		jQCentral_.message(
		    (except.getMessage() == null) ? 
		     except.toString() : except.getMessage(), true );
	    }
	}
    }

    class EnlrgAgnLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.adjustEnlarge( jQCentral_.enlargePercent() );
	}
    }

    class RightLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    IntDialog dialog =
		new IntDialog( "Shift Right pixels", self_,
			       String.valueOf(jQCentral_.rightPixels()) );
	    try {
		jQCentral_.setRightPixels( dialog.getValue() );
		// The stored count is passed negated: entering 20 calls adjustCenterRight(-20). Right
		// shift again repeats the same call.
		jQCentral_.adjustCenterRight( -jQCentral_.rightPixels() );
	    } catch ( NumberFormatException except ){
		jQCentral_.message( "Illegal # of pixels: " + except, true );
		jQCentral_.message(
		    (except.getMessage() == null) ? 
		     except.toString() : except.getMessage(), true );
	    }
	}
    }

    class RightAgnLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.adjustCenterRight( -jQCentral_.rightPixels() );
	}
    }

    class DownLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    IntDialog dialog =
		new IntDialog( "Shift Down pixels", self_,
			       String.valueOf( jQCentral_.downPixels() ) );
	    try {
		jQCentral_.setDownPixels( dialog.getValue() );
		// Here the stored count goes to adjustCenterUp as it is: entering 20 calls
		// adjustCenterUp(20).
		jQCentral_.adjustCenterUp( jQCentral_.downPixels() );
	    } catch ( NumberFormatException except ){
		jQCentral_.message( "Illegal # of pixels: " + except, true );
		jQCentral_.message(
		    (except.getMessage() == null) ? 
		     except.toString() : except.getMessage(), true );
	    }
	}
    }

    class DownAgnLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.adjustCenterUp( jQCentral_.downPixels() );
	}
    }

    /**
     * Same store-then-apply pattern, applied through adjustCenterOnW.
     */
    class OnWLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    IntDialog dialog =
		new IntDialog( "Shift pixels on W", self_,
			       String.valueOf( jQCentral_.onWPixels() ) );
	    try {
		jQCentral_.setOnWPixels( dialog.getValue() );
		jQCentral_.adjustCenterOnW( jQCentral_.onWPixels() );
	    } catch ( NumberFormatException except ){
		jQCentral_.message( "Illegal # of pixels: " + except, true );
		jQCentral_.message(
		    (except.getMessage() == null) ? 
		     except.toString() : except.getMessage(), true );
	    }
	}
    }
    
    class OnWAgnLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.adjustCenterOnW( jQCentral_.onWPixels() );
	}
    }

    /**
     * Multiplies the view range by height over width, reading both before the caller swaps them,
     * so it must run before the swap. Example: range 4.0 at 400 by 300 becomes 3.0. Nothing
     * changes if any of the three fields is invalid.
     */
    void setView4HVReversal(){
	if( viewLTF.valueOk_p() && widthLTF.valueOk_p() &&
	    heightLTF.valueOk_p() ){
	    double range = viewLTF.doubleValue();
	    int    width = widthLTF.intValue();
	    int    height = heightLTF.intValue();
	    double newRange = range * height/width;
	    viewLTF.setText( String.valueOf( newRange ) );
	}
    }

    /**
     * Swaps H and V as text without parsing, so invalid entries move too. H and V still span the
     * same plane, and D and W are not recomputed. The view is rescaled and the width and height
     * are swapped afterwards.
     */
    public void swapHV()
    {
	listenToHAndVAxes( false );
	String temp = HR.getText();
	HR.setText( VR.getText() );
	VR.setText( temp );
	temp = Hi.getText();
	Hi.setText( Vi.getText() );
	Vi.setText( temp );
	temp = Hj.getText();
	Hj.setText( Vj.getText() );
	Vj.setText( temp );
	temp = Hk.getText();
	Hk.setText( Vk.getText() );
	Vk.setText( temp );
	listenToHAndVAxes( true );
	
	// Must come before the width/height swap below, because setView4HVReversal reads the old width
	// and height.
	setView4HVReversal();

	temp = widthLTF.getText();
	widthLTF.setText(  heightLTF.getText() );
	heightLTF.setText( temp );
    }

    // if valid negative number begins with -, if positive (valid)
    // then will have same number w/o -, if not a valid number then
    // returns number unalloted
    String negateNumberString( String number ){
	if( number.charAt( 0 ) == '-' ) // will work even if is
	    return number.substring( 1 ); // Not a number (e.g.,NaN, -NaN)
	// Examples: "3" gives "-3", "-2.5" gives "2.5", and "0.0" stays "0.0", so a zero never becomes
	// -0.0.
	try {
	    double val = Double.valueOf( number ).doubleValue();
	    if( val == 0.0 )
		return number;
	}
	catch( Throwable e ) {
	    return number;
	}
	// if still OK then should return with -
	return "-" + number;
    }

    /**
     * The new H is the old V, and the new V is the old H negated through negateNumberString; the
     * view and pixel size are then adjusted as in swapHV.
     */
    public void rotate90R(){ // rotate 90' to the right

	listenToHAndVAxes( false );
	String temp = HR.getText();
	HR.setText( VR.getText() );
	VR.setText( negateNumberString( temp ) );
	temp = Hi.getText();
	Hi.setText( Vi.getText() );
	Vi.setText( negateNumberString( temp ) );
	temp = Hj.getText();
	Hj.setText( Vj.getText() );
	Vj.setText( negateNumberString( temp ) );
	temp = Hk.getText();
	Hk.setText( Vk.getText() );
	Vk.setText( negateNumberString( temp ) );
	listenToHAndVAxes( true );
	
	setView4HVReversal();

	temp = widthLTF.getText();
	widthLTF.setText(  heightLTF.getText() );
	heightLTF.setText( temp );
    }


    /**
     * Rotates H and V within their plane by the given degrees: new H = cos·H + sin·V and new V =
     * cos·V − sin·H. At 90 degrees this gives H ≈ V and V ≈ −H, the same mapping as rotate90R up
     * to rounding. Width, height, the view, D and W are all left unchanged here.
     */
    public void rotateClockwise( double rotationDegrees ) 
    {
	listenToHAndVAxes( false );
	double hr, hi, hj, hk, vr, vi, vj, vk;
	// Any field that does not parse aborts the rotation after reattaching the listener, so the
	// listener is never left off.
	try {
	    hr = Double.valueOf( HR.getText() ).doubleValue();
	    hi = Double.valueOf( Hi.getText() ).doubleValue();
	    hj = Double.valueOf( Hj.getText() ).doubleValue();
	    hk = Double.valueOf( Hk.getText() ).doubleValue();
	    vr = Double.valueOf( VR.getText() ).doubleValue();
	    vi = Double.valueOf( Vi.getText() ).doubleValue();
	    vj = Double.valueOf( Vj.getText() ).doubleValue();
	    vk = Double.valueOf( Vk.getText() ).doubleValue();
	} catch( Throwable e ){
	    listenToHAndVAxes( true );
	    jQCentral_.message("Error occurred when trying to read H and V axes.", false);
	    return;
	}
	double radians = rotationDegrees * Math.PI / 180.0;
	double cos = Math.cos( radians );
	double sin = Math.sin( radians );
	FastQuaternion hAxis = new FastQuaternion( hr, hi, hj, hk );
	FastQuaternion vAxis = new FastQuaternion( vr, vi, vj, vk );
	// Both contributions are taken from copies, so they come from the unrotated axes even if
	// times_scalar_n below changes hAxis and vAxis themselves.
	FastQuaternion vertContribToH =
	    new FastQuaternion( vAxis ).times_scalar_n( sin );
	FastQuaternion horizContribToV =
	    new FastQuaternion( hAxis ).times_scalar_n( -sin );
	FastQuaternion newHAxis = hAxis.times_scalar_n( cos ).
	    plus_equal( vertContribToH );
	FastQuaternion newVAxis = vAxis.times_scalar_n( cos ).
	    plus_equal( horizContribToV );
	// The listener is still off, so writing the eight fields one by one triggers no recomputation.
	HR.setText( String.valueOf( newHAxis.r ) );
	VR.setText( String.valueOf( newVAxis.r ) );
	Hi.setText( String.valueOf( newHAxis.i ) );
	Vi.setText( String.valueOf( newVAxis.i ) );
	Hj.setText( String.valueOf( newHAxis.j ) );
	Vj.setText( String.valueOf( newVAxis.j ) );
	Hk.setText( String.valueOf( newHAxis.k ) );
	Vk.setText( String.valueOf( newVAxis.k ) );

	listenToHAndVAxes( true );

    }


    /**
     * The new H is the old V negated and the new V is the old H, the reverse of rotate90R.
     */
    public void rotate90L(){ // rotate 90' to the left

	listenToHAndVAxes( false );
	String temp = HR.getText();
	HR.setText( negateNumberString( VR.getText() ) );
	VR.setText( temp );
	temp = Hi.getText();
	Hi.setText( negateNumberString( Vi.getText() ) );
	Vi.setText( temp );
	temp = Hj.getText();
	Hj.setText( negateNumberString( Vj.getText() ) );
	Vj.setText( temp );
	temp = Hk.getText();
	Hk.setText( negateNumberString( Vk.getText() ) );
	Vk.setText( temp );
	listenToHAndVAxes( true );
	
	setView4HVReversal();

	temp = widthLTF.getText();
	widthLTF.setText(  heightLTF.getText() );
	heightLTF.setText( temp );

    }

    /**
     * Copies W into H when all W fields are valid, then refreshes D, and refreshes W for H only if
     * that chain returns false.
     */
    public void w2H(){
	if( wTextOkp() )
	{
	    displayAsHAxis( wAxis() );
	    boolean btemp = setFirstAndSecondPerpendiculars() ||
		setWDisplay( strH );
	}
    }

    public void w2V(){
	if( wTextOkp() )
	{
	    displayAsVAxis( wAxis() );
	    boolean btemp = setFirstAndSecondPerpendiculars() ||
		setWDisplay( strV );
	}
    }

    /**
     * Stores a fresh copy of H in memH_ when H and V validate. The perpendicular chain then runs,
     * and W is refreshed for MemH only if that chain returned false.
     */
    public void h2MemH(){
	if( hAndVAxesOkp() )
	{
	    memH_ = hAxis();
	    boolean btemp = setFirstAndSecondPerpendiculars() ||
		setWDisplay( strMemH );
	}
    }

    /**
     * Unlike h2MemH, only W is refreshed here, and only if MemV is one of the chosen axes.
     */
    public void v2MemV(){
	if( hAndVAxesOkp() )
	{
	    memV_ = vAxis();
	    setWDisplay( strMemV );
	}
    }

    /**
     * No validation: memH_ is shown as stored, which is a default-constructed quaternion until H
     * => Mem H has run.
     */
    public void memH2H(){
	displayAsHAxis( memH_ );
	boolean btemp = setFirstAndSecondPerpendiculars() ||
	    setWDisplay( strH );
    }

    /**
     * Same as memH2H, for V and memV_.
     */
    public void memV2V(){
	displayAsVAxis( memV_ );
	boolean btemp = setFirstAndSecondPerpendiculars() ||
	    setWDisplay( strV );
    }

    class swapHVLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    swapHV();
	}
    }

    class Rotate90RLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    rotate90R();
	}
    }

    class Rotate90LLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    rotate90L();
	}
    }

    /**
     * The dialog defaults to -1, so accepting it reverses the V axis; a factor of 0 is ignored by
     * scaleVAxis.
     */
    class ScaleVLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    IntDialog dialog =
		new IntDialog( "Scale V Axis by...", self_, "-1" );
	    try {
		scaleVAxis( dialog.getDoubleValue() );
	    } catch ( NumberFormatException except ){
		jQCentral_.message( "Illegal V scale factor: " + except, true );
		jQCentral_.message(
		    (except.getMessage() == null) ? 
		     except.toString() : except.getMessage(), true );
	    }
	}
    }

    class W2HLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    w2H();
	}
    }

    class W2VLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    w2V();
	}
    }

    class H2MemHLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    h2MemH();
	}
    }

    class V2MemVLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    v2MemV();
	}
    }

    class MemH2HLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    memH2H();
	}
    }

    class MemV2VLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    memV2V();
	}
    }

    class mouseH2LNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.mouseNewHAxis();
	}
    }

    class mouseV2LNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.mouseNewVAxis();
	}
    }

    class ColorMapLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.updateColorMapEd( true, null );
	}
    }

    class MsgLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.setMessagesVisible( true );
	}
    }

    class TrapLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    jQCentral_.showTrapFrame();
	}
    }

    /**
     * Acts only when the event's value equals the scrollbar's current value, so events left behind
     * by a drag that has moved on are dropped. The perpendiculars are refreshed before dText_
     * receives the value, so D here still uses the old degrees. The new value reaches D through
     * DTextLNR when the text change is reported.
     */
    class ScrollLNR implements AdjustmentListener {
	public void adjustmentValueChanged( AdjustmentEvent event ){
	    // A set flag swallows exactly one event and is then cleared.
	    if( disableDMutualUpdating_p_ == false )
	    {
		int eventValue = event.getValue();
		int currentValue = dScrollbar_.getValue();
		if( eventValue == currentValue )
		{
		    setFirstAndSecondPerpendiculars();
		    dText_.setText( String.valueOf(eventValue) );
		}
	    }
	    else
		disableDMutualUpdating_p_ = false;
	}
    }

    /**
     * Runs on each change to dText_. It recomputes the perpendiculars, then, if the text parses,
     * restores black, moves the scrollbar and rebuilds D. Scrollbar.setValue fires no adjustment
     * event and clamps to the 0 to 90 range, while the int cast truncates: 45.7 moves the
     * scrollbar to 45, but D uses 45.7.
     */
    class DTextLNR implements TextListener {
	public void textValueChanged( TextEvent event ){
	    setFirstAndSecondPerpendiculars();
	    try {
		Double value = new Double( dText_.getText() );
		dText_.setForeground( Color.black ); // normal display
		dScrollbar_.setValue( (int) value.doubleValue() );
		rotateBetweenPerpendiculars();
	    } catch ( Throwable except ){
		// Red marks unparseable text; the scrollbar and D keep their last values.
		dText_.setForeground( Color.red );
	    }
	}
    }

    /**
     * Same as ScrollLNR, for the W scrollbar and wText_.
     */
    class WScrollLNR implements AdjustmentListener {
	public void adjustmentValueChanged( AdjustmentEvent event ){
	    if( disableWMutualUpdating_p_ == false )
	    {
		int eventValue = event.getValue();
		int currentValue = wScrollbar_.getValue();
		if( eventValue == currentValue )
		{
		    setFirstAndSecondPerpendiculars();
		    wText_.setText( String.valueOf(eventValue) );
		}
	    }
	    else
		disableWMutualUpdating_p_ = false;
	}
    }

    /**
     * Same as DTextLNR, except that W is forced to refresh with setWDisplay(null) after the
     * scrollbar moves.
     */
    class WTextLNR implements TextListener {
	public void textValueChanged( TextEvent event ){
	    setFirstAndSecondPerpendiculars();
	    try {
		Double value = new Double( wText_.getText() );
		wText_.setForeground( Color.black ); // normal display
		wScrollbar_.setValue( (int) value.doubleValue() );
		setWDisplay( null );
	    } catch ( Throwable except ){
		wText_.setForeground( Color.red );
	    }
	}
    }

    /**
     * Any change to either axis choice refreshes W for the new pair.
     */
    class ChoiceLNR implements ItemListener { // setWDisplay
	public void itemStateChanged( ItemEvent e ){ 
	    setWDisplay( null );
	}
    }

    /**
     * Attached to every H and V field, so each edit there recomputes the perpendiculars, D and,
     * where the chain reaches it, W.
     */
    class HVTextLNR implements TextListener {
	public void textValueChanged( TextEvent e ){ 
	    self_.setFirstAndSecondPerpendiculars();
	}
    }

    /**
     * Writes a line to standard output for each text change it receives.
     */
    class LooperLNR implements TextListener {
	public void textValueChanged( TextEvent event ){ 
	    System.out.println("ParmFrame$LooperLNR looper changed.");
	}
    }

    /**
     * Returns false on every call; the validation that copyToSpec uses is valuesOk_p.
     */
    private boolean valuesOK_p() {
	return false;
    }

    // text field that reacts to Enter according to its id
    static class WatchedText extends TextField implements ActionListener {
	/**
	 * Selects the Enter behaviour in actionPerformed.
	 */
	String id_;
	/**
	 * The frame whose fields and methods the Enter handler uses; this class is static, so it needs
	 * an explicit reference.
	 */
	private final ParmFrame owner;
  
	/**
	 * Registers itself as its own action listener, so Enter in the field calls actionPerformed
	 * below.
	 */
	WatchedText( ParmFrame owner, String initialValue, int cols,
		     String id ){
	    super( initialValue, cols );
            this.owner = owner;
	    id_ = id;
	    addActionListener( this );
	}
  
	public void actionPerformed( ActionEvent event ){
	    // The looper field tells jQCentral_ about the new name first, then updates this frame's
	    // labels through setLooper.
	    if( id_.equals( "looperText_" ) )
	    {
		String which = owner.looperText_.getText();
		owner.jQCentral_.setLooper4ParmFrame( which );
		owner.setLooper( which );
	    }
	    else
	    {
		// Any other id, dText_ and wText_ here, recomputes the perpendiculars and D, and refreshes
		// W only if that chain returns false.
		boolean temp =
		owner.setFirstAndSecondPerpendiculars() ||
		owner.setWDisplay( null );
	    }
	}
    }
}
