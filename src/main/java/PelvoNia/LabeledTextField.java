/*
 * A panel that pairs an AWT text field with an optional label, checks the contents against one
 * chosen value kind (int, double, BigDecimal or identifier-like string) and colors the text black
 * when valid or red when not. The panel registers itself as key and text listener on its own
 * TextField: each text change reruns valueOk_p, and a typed newline becomes an ActionEvent sent to
 * listeners added through addActionListener. Validation stores the parsed result in int_value,
 * double_value or bigdecimal_value as a side effect, and the value getters revalidate before
 * reading those fields.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

//  Class to invite user for text input.  The text is colored
//   black/red according to whether the contents are a valid
//   value of the valueType or not.
//
class LabeledTextField
    extends Panel
    implements TextListener, KeyListener
    {
	/**
	 * Value kinds for value_type; each selects one branch of valueOk_p.
	 */
	public static final int IS_INT = 0;
	public static final int IS_DOUBLE = 1;
	public static final int IS_BIG = 2;
        public static final int IS_STRING = 3;

	private int valueType = IS_DOUBLE;

	/**
	 * Layout styles for style_type; NO_LABEL creates no Label, so the_label stays null.
	 */
	public static final int SIDE_BY_SIDE_1 = 0;
	public static final int SIDE_BY_SIDE_2 = 1;
	public static final int VERTICAL = 2;
        public static final int NO_LABEL = 3;

	private int styleType = VERTICAL;
	/**
	 * Last successful parse results; a failed parse leaves the earlier value unchanged, because
	 * the assignment never happens when the parse throws.
	 */
	int int_value;
	double double_value;
        BigDecimal bigdecimal_value;
	boolean is_ok_p = false;
    	boolean check_needed_p = true;
	Label the_label = null;

    	private TextField text_ = null;

	/**
	 * Each recognized style builds the TextField, hooks this panel to its key and text events, and
	 * lays out label and field; an unrecognized style only prints an error.
	 */
	public LabeledTextField(String label_string, int value_type, int style_type) {
	    valueType = value_type; styleType = style_type;
	    if (style_type == SIDE_BY_SIDE_1) {
		setLayout(new BorderLayout(2, 0));

		text_ = new TextField("0", 18);
		text_.addKeyListener(this);
		text_.addTextListener(this);
		
		// SIDE_BY_SIDE_1 ignores label_string and starts blank; callers fill it through set_label.
		the_label = new Label(" ", Label.CENTER);
		
		add("Center", the_label);
		add("East", text_);
	    }
	    else if (style_type == SIDE_BY_SIDE_2) {
		setLayout(new GridLayout(1,2,0,0));
		// This style starts at "1" with 9 columns, and the one-row GridLayout gives label and
		// field equal halves.
		text_ = new TextField("1", 9);
		text_.addKeyListener(this);
		text_.addTextListener(this);
		
		the_label = new Label(label_string, Label.CENTER);
		
		add(the_label);
		add(text_);
	    }
	    else if (style_type == VERTICAL) {
		setLayout(new BorderLayout(2, 2));
		text_ = new TextField("0", 18);
		text_.addKeyListener(this);
		text_.addTextListener(this);
		
		the_label = new Label(label_string, Label.CENTER);
		
		add("Center", the_label);
		add("South", text_);		
	    }
            else if (style_type == NO_LABEL) {
		setLayout(new BorderLayout(2, 2));
		text_ = new TextField("0", 18);
		text_.addKeyListener(this);
		text_.addTextListener(this);
		
		add("Center", text_);		
	    }
	    else
		System.err.println("LabeledTextField() - Illegal styleTypeArg.");

	    myActionListeners = new Vector<ActionListener>(1);
      	    myTextListeners = new Vector<TextListener>(1);

	    // Colors the initial text at once, e.g. the default "0" shows red for IS_STRING, since a
	    // digit cannot start a Java identifier.
	    valueOk_p();
	}

	public void setText(String new_value) {
	    text_.setText(new_value);
	}

    	public String getText() {
    	    return(text_.getText());
    	}

    	public boolean isBlank_p() {
    	    return (text_.getText().trim().length() == 0);
	}

	/**
	 * Returns true only when empty or whitespace-only text was replaced by "0".
	 */
	public boolean zeroIfBlank() {
	    if (isBlank_p()) {
		text_.setText("0");
		return true;
	    }
	    return false;
	}

      public void set_label(String new_label) {
         if (styleType != NO_LABEL) 	
           the_label.setText(new_label);
      }

	/**
	 * The null check covers NO_LABEL, which has no label.
	 */
	public void setFont(Font f) {
	    text_.setFont(f);
	    if (the_label != null)
		the_label.setFont(f);
	    super.setFont(f);
        }

    	private boolean intConvertible_p(String text) {
	    try {
		// Integer.valueOf rejects "1.0" and surrounding spaces, so such text turns red in an
		// IS_INT field.
		int_value = Integer.valueOf(text);
		return true;
	    } catch (NumberFormatException n) {		
	    	return false;
	    }
	}

    	private boolean doubleConvertible_p(String text) {
	    try {
		// Double.valueOf also accepts surrounding whitespace and forms such as "NaN" or
		// "Infinity".
		double_value = Double.valueOf(text);
		return true;
	    } catch (NumberFormatException except) {
	    	return false;
	    }
	}
    	private  boolean bigdecimalConvertible_p(String text) {
	    try {
		// The next line may throw an exception
		bigdecimal_value
		    = new BigDecimal(text);
		return true;
	    } catch (NumberFormatException except) {
	    	return false;
	    }
	}

	/**
	 * The result and the color come from the given text, but the color is applied to this field's
	 * TextField whatever text was passed.
	 */
	public boolean valueOk_p(String text) {
	    boolean ok_p = false;
	    if (valueType == IS_INT) {
		if ((text.length() > 0) && intConvertible_p(text))
		    ok_p = true;
	    }
            else if (valueType == IS_DOUBLE) { // IS_DOUBLE
		if ((text.length() > 0) && (doubleConvertible_p(text)))
		    ok_p = true;
	    }
	    else if (valueType == IS_BIG) { // IS_BIG
		// Exponent notation is rewritten before parsing, so a valid entry such as "1.5e3" is shown
		// in the field as "1500" and then parsed as a plain decimal. An entry still being typed,
		// such as "1.5e", is left as it is.
		if (   (   (text.indexOf('e') >= 0)
		        || (text.indexOf('E') >= 0) )
		    && bigdecimalConvertible_p(text) ) {
		    // Rewrite exponent notation as a plain decimal
		    // and show that in the field.
		    text = Utility.removeExponent(text);
		    text_.setText(text);
		}
		if ((text.length() > 0) && (bigdecimalConvertible_p(text)))
		    ok_p = true;
	    }
            else if (valueType == IS_STRING) { // IS_STRING
		// Only the first character is tested: "x1" and "a b" pass, "1x" fails; the length check
		// keeps charAt off an empty string.
		if ((text.length() > 0)
		     && (Character.isJavaIdentifierStart(text.charAt(0))) )
		    ok_p = true;
	    }
            else
                System.err.println("LabeledTextField valueOk_p - impossible valueType value.");
            
	    if (ok_p)
		text_.setForeground(Color.black);
	    else
		text_.setForeground(Color.red);
	    repaint();
	    return ok_p;
	}

    	public boolean valueOk_p() {
	    return valueOk_p(text_.getText());
	}

 
	// These methods return the parsed value if the contents
	// are valid; otherwise 0
    	public int intValue() {
	    // Returns int_value, which only an IS_INT field updates; call the getter that matches
	    // value_type.
	    if (valueOk_p()) {
	    	return int_value;
	    } else {
	    	return 0;
	    }
	}

    	public double doubleValue() {
	    if (valueOk_p()) {
	    	return double_value;
	    } else {
	    	return 0.0;
	    }
	}

    	public BigDecimal bigdecimalValue() {
	    if (valueOk_p()) {
	    	return bigdecimal_value;
	    } else {
	    	return new BigDecimal("0");
	    }
	}

 	/**
 	 * Revalidating on every edit keeps the color current while the user types.
 	 */
 	public void textValueChanged(TextEvent event) {
	    valueOk_p();
	}

	/**
	 * Key and text listeners go straight to the inner TextField, so they receive its events;
	 * action listeners are kept here instead.
	 */
	public synchronized void addKeyListener(KeyListener l) {
	    text_.addKeyListener(l);
	}
	
	public synchronized void addTextListener(TextListener l) {
	    text_.addTextListener(l);
	}

    	public synchronized void removeTextListener(TextListener l) {
            text_.removeTextListener(l);
	}

 	/**
 	 * Listeners notified by keyTyped when a newline is typed.
 	 */
 	private Vector myActionListeners;
 	private Vector myTextListeners;

	public synchronized void addActionListener(ActionListener l) {
	    myActionListeners.addElement(l);
	}
	
	public void keyPressed(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }
	
    	// Newline in the Text field defaults to the Action Listener rather
    	// than to the Key Listener.

    	public void keyTyped(KeyEvent event) {
	    ActionEvent e;
	    Enumeration iterator;
    	    // Other keys fall through to the TextField untouched.
    	    if (event.getKeyChar() != '\n') return;
	    // The enumeration is obtained under the same lock that addActionListener holds.
	    synchronized(this) {
	    	iterator = myActionListeners.elements();
    	    }
	    // One event, with this panel as source, is shared by all listeners, called in the order
	    // they were added.
	    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
		 			"Return Typed");
    	    try {
    		while (iterator.hasMoreElements()) {
    		    ((ActionListener)iterator.nextElement()).
 						actionPerformed(e);
		}
    	    } catch (NoSuchElementException exception) {
		System.err.println("The impossible has happened in Labeled_Text_Field.keyTyped.  " + exception);
    	    }
	}
    }
