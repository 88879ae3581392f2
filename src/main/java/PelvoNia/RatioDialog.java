/*
 * A modal dialog that edits a width:height ratio, with an Enabled/Disabled toggle, OK and CANCEL.
 * The constructor loads the given Dimension into the fields and shows the dialog, and getDimension
 * is read after OK or CANCEL hides it. A disabled ratio is encoded as a non-positive width or
 * height, both in the value passed in and in the one getDimension returns.
 */
package PelvoNia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class RatioDialog extends Dialog {
    private LabeledTextField widthField_;
    private LabeledTextField heightField_;

    private Dimension answer_;
    /**
     * Static, so all dialogs share it: loadValues overwrites it on each opening, and getDimension
     * returns it after a cancel.
     */
    private static Dimension oldValue_ = new Dimension(1, 1);

    private Button offButton_;  // enabled/disabled display/setting field

    private boolean enabled_p_ = false;
    private boolean cancelled_p_ = false;


    public RatioDialog(String title, Frame jQFrame, Dimension inputValue) {
	super(jQFrame, title, true);

	// Collects each component whose font FontSetter sets at the end.
	Vector smallAlpha = new Vector(10); // for FontSetter

	setLayout(new GridLayout(2, 1, 0, 10));

	widthField_ = new LabeledTextField("Width", LabeledTextField.IS_INT, LabeledTextField.SIDE_BY_SIDE_2);
	smallAlpha.addElement(widthField_);
	heightField_ = new LabeledTextField("Height", LabeledTextField.IS_INT, LabeledTextField.SIDE_BY_SIDE_2);
	smallAlpha.addElement(heightField_);

	Panel textBox = new Panel();
	textBox.setLayout(new GridLayout(1, 2, 4, 4));
	// Height is added before width, so it appears on the left.
	textBox.add(heightField_);
	textBox.add(widthField_);

	Panel buttonBox = new Panel();
	buttonBox.setLayout(new GridLayout(1, 4, 4, 4));

	offButton_ = new Button();
	smallAlpha.addElement(offButton_);
	offButton_.addActionListener(new OffLNR());
	buttonBox.add(offButton_);

	// The empty label leaves a gap between the toggle and OK in the four-column row.
	buttonBox.add(new Label());

	Button oK = new Button("OK");
	smallAlpha.addElement(oK);
	oK.addActionListener(new OKLNR());
	buttonBox.add(oK);

	Button cancel = new Button("CANCEL");
	smallAlpha.addElement(cancel);
	cancel.addActionListener(new CancelLNR());
	buttonBox.add(cancel);

	add(textBox);
	add(buttonBox);

	setSize(300, 90);

	// Set fonts for all components.
	String [] preferredFonts = {"Courier", "courier",
				    "Dialog", "dialog",
				    "Times", "times"};
	FontSetter setter = new FontSetter(preferredFonts, 
					   Font.BOLD, 9);
	setter.setComponentFonts(smallAlpha);
	
	loadValues(inputValue);
	validate();
	// show() on a modal dialog returns only once the dialog is hidden, so getDimension can be
	// called right after construction.
	show();
    }
    //----------------------------------------------------------------------


    public Dimension getDimension() {
	// Three outcomes: a cancel gives back oldValue_, a disabled toggle or an unreadable field
	// gives (−1, −1), and otherwise the typed numbers come back with 0 turned into −1. Example:
	// fields 0 and 5 give (−1, 5), which offP treats as off.
	if (cancelled_p_) {
	    return oldValue_;
	} else if (!(enabled_p_)
		   || !(widthField_.valueOk_p())
		   || !(heightField_.valueOk_p())) 
	{
	    return new Dimension(-1, -1);
	} else {
	    // zero maps to -1
	    int width = widthField_.intValue();
	    if (width == 0) {
		width = -1;
	    } else if (!(enabled_p_) && (width > 0)) {
		// change sign to negate ratio (this is kludgey)
		width *= -1;
	    }
	    int height = heightField_.intValue();
	    if (height == 0) {
		height = -1;
	    }
	    return new Dimension(width, height);
	}
    }
    //----------------------------------------------------------------------
    
    private void loadValues(Dimension valuesIn) {
	oldValue_ = new Dimension(valuesIn);
	cancelled_p_ = false;

	// Enabled only when both values are positive; the fields then show absolute values, with 0
	// shown as 1. Example: (−3, 2) loads as disabled with 3 and 2, and (0, 4) loads as disabled
	// with 1 and 4.
	enabled_p_ = !(offP(valuesIn)); // turn on if valuesIn is positive

	offButton_.setLabel(enabled_p_ ? "Enabled" : "Disabled");
	offButton_.setBackground(enabled_p_ ? Color.green : Color.red);

	// good absolute values
	int width;
	if (valuesIn.width < 0) {
	    width = -valuesIn.width;
	} else if (valuesIn.width == 0) {
	    width = 1;
	} else {
	    width = valuesIn.width;
	}
	int height;
	if (valuesIn.height < 0) {
	    height = -valuesIn.height;
	} else if (valuesIn.height == 0) {
	    height = 1;
	} else {
	    height = valuesIn.height;
	}
	widthField_.setText(Integer.toString(width));
	heightField_.setText(Integer.toString(height));
    }
    //----------------------------------------------------------------------
    
    public static boolean offP(Dimension values) {
	// A single zero or negative side turns the whole ratio off.
	return (values.width <= 0) || (values.height <= 0);
    }
    //----------------------------------------------------------------------
    

    class OffLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // Changes only the flag and the button's look; the text in the fields stays as typed.
	    enabled_p_ = !(enabled_p_);
	    offButton_.setLabel(!(enabled_p_) ? "Disabled" : "Enabled");
	    offButton_.setBackground(enabled_p_ ? Color.green : Color.red);
	}
    }

    class OKLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    setVisible(false);
	}
    }

    class CancelLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    setVisible(false);
	    // Makes getDimension return oldValue_ instead of the values in the fields.
	    cancelled_p_ = true;
	}
    }
}
