/*
 * A read-only message console window that appends text to a TextArea and, once the text passes
 * maxLength characters, drops the oldest part before appending. Its File menu (named "JQFile" when
 * applet_p is true) has Clear, which empties the text, and Close, which hides the frame; the
 * window's close button also only hides it, so the frame and its text can be shown again.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

//  Very simple message console frame, with a File menu
//    to clear or close it.
class MsgFrame extends Frame {
    private TextArea textArea_;
    private MsgFrame self_;

    /**
     * Trimming starts above maxLength and aims to leave about minLength characters once the new
     * message is added.
     */
    static final int maxLength = 1000;
    static final int minLength = 500;         

    public MsgFrame(String title, int width, int height, boolean applet_p) {
	super(title);
	setSize(width, height);

	// Kept so the window listener can hide this frame.
	self_ = this;

	addWindowListener(new MyWindowLNR());

	MenuBar menuBar = new MenuBar();
	this.setMenuBar(menuBar);

	Menu fileMenu = new Menu((applet_p) ? "JQFile" : "File", true);
	menuBar.add(fileMenu);

	MenuItem clearMenuItem = new MenuItem("Clear");
	clearMenuItem.addActionListener(new clearLNR());
	clearMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_Z));
	fileMenu.add(clearMenuItem);

	MenuItem closeMenuItem = new MenuItem("Close");
	closeMenuItem.addActionListener(new closeLNR());
	closeMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_W));
	fileMenu.add(closeMenuItem);

	textArea_ = new TextArea();
	textArea_.setEditable(false);

	this.setLayout(new BorderLayout(0, 0));
	add("Center", textArea_);
    }

    void addMessage(String message) {
	String s  = textArea_.getText();
	int n = s.length();
	// E.g. n = 1200 and a 50-character message: the start is 750, the last 450 characters stay,
	// and appending brings the text to 500; a message longer than 500 characters makes the start
	// n, emptying the area first.
	if (n > maxLength) {
	    s = s.substring(Math.min(message.length() + n - minLength, n), n);
	    textArea_.setText(s);
	}
	textArea_.append(message);
    }

    /**
     * Trims exactly as addMessage, measuring the message without its added newline.
     */
    void addMessageLn(String message) {
	String s  = textArea_.getText();
	int n = s.length();
	if (n > maxLength) {
	    s = s.substring(Math.min(message.length() + n - minLength, n), n);
	    textArea_.setText(s);
	}
	textArea_.append(message + "\n");
    }
    
    class clearLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    textArea_.setText("");
	}
    }

    class closeLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // Hides rather than disposes, so the text is kept.
	    setVisible(false);
	}
    }

    class MyWindowLNR implements WindowListener {
	public void windowOpened (WindowEvent e) { }
        public void windowClosing (WindowEvent e) {
	    self_.setVisible(false);
	}
        public void windowClosed (WindowEvent e) { }
        public void windowIconified (WindowEvent e) { }
	public void windowDeiconified (WindowEvent e) { }
        public void windowActivated (WindowEvent e) { }
        public void windowDeactivated (WindowEvent e) { }	
    }
}
