package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A fractal window: one JQCanvas, sized to show its image, with a menu to save it.
 */
class JQFrame extends Frame {
    private JQCentral jQCentral_;
    private JQCanvas canvas_;
    private MenuItem saveMI_;
    // Nothing in the program starts a sequence of images yet, so this stays false.
    private boolean doingSequence_p_ = false;

    JQFrame( JQCentral central, int who_am_i, FractalSpec spec ){
	super( "Fractal " + who_am_i );
	jQCentral_ = central;
	canvas_ = new JQCanvas( central, this, who_am_i, spec );
	setLayout( new BorderLayout( 0, 0 ) );
	add( "Center", canvas_ );
	MenuBar menuBar = new MenuBar();
	setMenuBar( menuBar );
	// Named "JQFile" when run as an applet, "File" otherwise.
	Menu fileMenu = new Menu( central.asAppletP() ? "JQFile" : "File", true );
	menuBar.add( fileMenu );
	saveMI_ = new MenuItem( "Save Image..." );
	saveMI_.addActionListener( new saveLNR() );
	// Stays disabled until setEnableSaveMenu turns it on.
	saveMI_.setEnabled( false );
	fileMenu.add( saveMI_ );
	addWindowListener( new MyWindowLNR() );
    }

    public JQCanvas canvas(){ return canvas_; }

    /**
     * Enabled once something is drawn; an applet never saves.
     */
    public void setEnableSaveMenu( boolean enable_p ){
	// When running as an applet, the item stays disabled whatever is passed.
	saveMI_.setEnabled( enable_p && ! jQCentral_.asAppletP() );
    }

    public boolean doingSequenceP(){ return doingSequence_p_; }

    /**
     * Would draw the next image of a sequence; with no sequence running there is none.
     */
    public void autoAdvance( FractalSpec spec ){
    }

    /**
     * Sizes the window so its canvas shows the whole image.
     */
    public void sizeToImage(){
	// addNotify creates the native window, so getInsets returns real border sizes instead of
	// zeros. A 400x300 image with 8-pixel side borders, a 30 top and an 8 bottom gives 416x338.
	addNotify();
	Insets insets = getInsets();
	FractalSpec spec = canvas_.spec();
	setSize( spec.pix_width + insets.left + insets.right,
		 spec.pix_height + insets.top + insets.bottom );
	validate();
    }

    class saveLNR implements ActionListener {
	public void actionPerformed( ActionEvent e ){
	    // saveImage saves the active canvas, so this window's canvas is made active first.
	    jQCentral_.setActiveCanvas( canvas_ );
	    jQCentral_.saveImage();
	}
    }

    class MyWindowLNR extends WindowAdapter {
	public void windowActivated( WindowEvent e ){
	    jQCentral_.setActiveCanvas( canvas_ );
	}
	public void windowClosing( WindowEvent e ){
	    // removeFrame stops the drawing and disposes of this window.
	    jQCentral_.removeFrame( JQFrame.this );
	}
    }
}
